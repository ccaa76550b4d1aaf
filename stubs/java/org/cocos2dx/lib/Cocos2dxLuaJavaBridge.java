/*
 * Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxLuaJavaBridge, whose methods are
 * natives into the Lua VM. There is no Lua here: each call is printed and kept in RECEIVED, as
 * "name(value)" for a global function or "#id(value)" for a Lua function id, so that a run and a
 * test can read what Lua received.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxLuaJavaBridge {

    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return receive("#" + luaFunctionId + "(" + value + ")");
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return receive(luaFunctionName + "(" + value + ")");
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        // Only logs; cocos2d-x releases the Lua function held under this id.
        System.out.println("Lua released #" + luaFunctionId);
        return 0;
    }

    private static int receive(String call) {
        System.out.println("Lua received " + call);
        RECEIVED.add(call);
        return 0;
    }
}
