package com.solrotra.sdk.oversea.na.module.floatwindow;

import com.solrotra.sdk.oversea.en.module.floatwindow.FloatManager;

/**
 * Keeps the float ball off screen while the float window is shown.
 */
public class FloatWindowManager {

    /**
     * Made lazily on first use and never replaced.
     */
    private static FloatWindowManager instance;

    /**
     * Synchronized, so two threads never build two instances.
     */
    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /**
     * The window is visible: the ball is taken off screen but stays wanted.
     */
    public void onActivityStart() {
        FloatManager.getInstance().onPause();
    }

    public void onActivityStop() {
        // Must pair with onActivityStart, so the ball comes back once the window stops.
        FloatManager.getInstance().onResume();
    }
}
