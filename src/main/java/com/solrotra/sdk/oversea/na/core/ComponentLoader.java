/*
 * Builds a fresh component object for a channel and module pair. It asks the RastarSdkCore
 * singleton whether the pair is registered, takes the class name stored in the matching
 * RSComponent, and instantiates that class by reflection through its no-argument constructor.
 */
package com.solrotra.sdk.oversea.na.core;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ComponentLoader {

    /**
     * Each call creates a new instance, so state held by a component does not carry over between
     * calls; returns null when the pair is unregistered or any reflection step fails.
     */
    public static Object createComponent(String channel, String module) {
        if (RastarSdkCore.getInstance().isComponentSupported(channel, module)) {
            RSComponent component = RastarSdkCore.getInstance().getComponent(channel, module);
            if (component != null) {
                String className = component.getValue();
                try {
                    Class<?> classObj = Class.forName(className);
                    Constructor<?> constructor = classObj.getDeclaredConstructor();
                    // Allows a private or package-private no-argument constructor to be invoked.
                    constructor.setAccessible(true);
                    return constructor.newInstance();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached both for unregistered pairs and after any caught reflection failure.
        Log.e("rs_sdk_na", String.format("Not supported component type, module: %s, channel: %s", module, channel));
        return null;
    }
}
