/*
 * Calls methods by name through reflection and returns their result. When no signature is given,
 * it is derived from the runtime classes of the arguments, with wrapper classes mapped to
 * primitives. The short overload can therefore find a method declared with int for an Integer
 * argument, but not one declared with Integer. Every failure, including a missing method or an
 * exception thrown by the target, yields null, the same result as a void method.
 */
package com.solrotra.sdk.oversea.na.framework.webwrapper;

import java.lang.reflect.Method;

/**
 * 反射调用的辅助方法
 */
public class ReflectionUtils {

    /**
     * 根据数组获取他的 class type 类型
     * @param parameters  参数
     * @return 参数类型数组
     */
    private static Class<?>[] getTypeClass(Object[] parameters) {
        // A null array yields null types, which getDeclaredMethod treats as an empty parameter
        // list; each element must be non-null because its getClass is read.
        Class<?> types[] = null;
        if (parameters != null) {
            int len = parameters.length;
            types = new Class[len];
            if (len > 0) {
                for (int i = 0; i < len; i++)
                    types[i] = rawType(parameters[i].getClass());
            }
        }
        return types;
    }

    /**
     * 实现包装类型向 基本类型 之间的转化
     *
     * @param boxedType 基本类型的对象
     * @return 基本的数据类型
     */
    public static Class<?> rawType(Class<?> boxedType) {
        // Only the eight wrapper classes are mapped, for example Integer.class becomes int.class;
        // every other class, including String, is returned unchanged.
        if (boxedType.equals(Boolean.class))
            return Boolean.TYPE;
        else if (boxedType.equals(Integer.class))
            return Integer.TYPE;
        else if (boxedType.equals(Float.class))
            return Float.TYPE;
        else if (boxedType.equals(Double.class))
            return Double.TYPE;
        else if (boxedType.equals(Short.class))
            return Short.TYPE;
        else if (boxedType.equals(Long.class))
            return Long.TYPE;
        else if (boxedType.equals(Byte.class))
            return Byte.TYPE;
        else if (boxedType.equals(Character.class))
            return Character.TYPE;
        else
            return boxedType;
    }

    /**
     * 通过反射调用指定的方法传入参数
     *
     * @param object         要调用方法的类对象
     * @param clazz          类的clazz
     * @param methodName     要调用的方法
     * @param parameterTypes 这个方法的参数列表
     * @param parameters     参数
     * @return 返回值
     */
    public static Object invoke(Object object, Class<?> clazz, String methodName, Class<?>[] parameterTypes, Object[] parameters) {
        Object obj = null;
        try {
            // getDeclaredMethod searches only clazz itself, not its superclasses, so the short
            // overload, which passes object.getClass(), cannot reach inherited methods.
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            // Makes private and package-private methods callable as well.
            method.setAccessible(true);
            obj = method.invoke(object, parameters);
        } catch (Throwable e) {
        }
        return obj;
    }

    public static Object invoke(Object object, String methodName, Object[] parameters){
        return invoke(object,object.getClass(),methodName,getTypeClass(parameters),parameters);
    }
}
