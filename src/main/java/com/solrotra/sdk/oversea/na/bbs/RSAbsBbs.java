package com.solrotra.sdk.oversea.na.bbs;

import android.content.Context;

import com.solrotra.sdk.oversea.na.api.RastarCallback;

/**
 * Base for forum (BBS) platforms; every hook is a no-op unless a subclass overrides it.
 */
public abstract class RSAbsBbs {

    public void startNaverWidget(Context context) {}

    public void stopNaverWidget(Context context) {}

    public void startNaverHome(Context context) {}

    public void startNaverWrite(Context context) {}

    public void startNaverImageWrite(Context context, String imageUrl) {}

    public void startNaverVideoWrite(Context context, String videoUrl) {}

    public void stopNaver(Context context) {}

    /**
     * This base keeps no callback, so nothing reaches it unless a subclass overrides this and
     * stores it.
     */
    public void setNaverCallback(RastarCallback callback) {}
}
