/*
 * Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity. The engine (its GL
 * surface and the Lua VM in libcocos2dlua.so) is not part of this project, so this is a plain
 * Activity whose runOnGLThread runs the task on the main thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    /**
     * cocos2d-x queues the task on its GL render thread instead.
     */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
