/*
 * Routes Naver community calls through a lazily created singleton that holds no component of its
 * own. Each method asks ComponentLoader for the "NAVER"/"BBS" component, casts it to RSAbsBbs and
 * forwards the same arguments; when the loader returns null the call is dropped without error or
 * callback.
 */
package com.solrotra.sdk.oversea.na.bbs;

import android.content.Context;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.core.ComponentLoader;

public class RastarSdkBbs extends RSAbsBbs {

    /**
     * Set on the first getInstance call and never cleared.
     */
    private static RastarSdkBbs mInstance = null;

    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private RastarSdkBbs() {
    }

    public static RastarSdkBbs getInstance() {

        // Holding the class lock during the null check keeps two threads making the first call
        // from each building an instance.
        synchronized (RastarSdkBbs.class) {
            if (mInstance == null) {
                mInstance = new RastarSdkBbs();
            }
        }
        return mInstance;
    }

    @Override
    public void startNaverWidget(Context context) {
        // The lookup is repeated in every method instead of being cached; a result that is not an
        // RSAbsBbs makes the cast throw ClassCastException.
        RSAbsBbs rs = (RSAbsBbs) ComponentLoader.createComponent("NAVER", "BBS");
        if (rs != null) {
            rs.startNaverWidget(context);
        }
    }

    @Override
    public void stopNaverWidget(Context context) {
        RSAbsBbs rs = (RSAbsBbs) ComponentLoader.createComponent("NAVER", "BBS");
        if (rs != null) {
            rs.stopNaverWidget(context);
        }
    }

    @Override
    public void startNaverHome(Context context) {
        RSAbsBbs rs = (RSAbsBbs) ComponentLoader.createComponent("NAVER", "BBS");
        if (rs != null) {
            rs.startNaverHome(context);
        }
    }

    @Override
    public void startNaverWrite(Context context) {
        RSAbsBbs rs = (RSAbsBbs) ComponentLoader.createComponent("NAVER", "BBS");
        if (rs != null) {
            rs.startNaverWrite(context);
        }
    }

    @Override
    public void startNaverImageWrite(Context context, String imageUrl) {
        RSAbsBbs rs = (RSAbsBbs) ComponentLoader.createComponent("NAVER", "BBS");
        if (rs != null) {
            // The URL is forwarded unchanged, with no null or format check here.
            rs.startNaverImageWrite(context, imageUrl);
        }
    }

    @Override
    public void startNaverVideoWrite(Context context, String videoUrl) {
        RSAbsBbs rs = (RSAbsBbs) ComponentLoader.createComponent("NAVER", "BBS");
        if (rs != null) {
            rs.startNaverVideoWrite(context, videoUrl);
        }
    }

    @Override
    public void stopNaver(Context context) {
        RSAbsBbs rs = (RSAbsBbs) ComponentLoader.createComponent("NAVER", "BBS");
        if (rs != null) {
            rs.stopNaver(context);
        }
    }

    @Override
    public void setNaverCallback(RastarCallback listener) {
        RSAbsBbs rs = (RSAbsBbs) ComponentLoader.createComponent("NAVER", "BBS");
        if (rs != null) {
            // The listener goes only to the component returned by this lookup; this class keeps no
            // copy of it.
            rs.setNaverCallback(listener);
        }
    }
}
