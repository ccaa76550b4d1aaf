/*
 * Stand-in for the NAVER/BBS channel component, which opens the Naver forum SDK. No forum is shown:
 * each call answers at once through the callback set with setNaverCallback, with the StatusCode the
 * forum SDK reports for it (6004 started, 6005 stopped, 6002 article posted). The facade makes a
 * new component for every call, so the callback is kept for the process, as the forum SDK keeps its
 * listeners.
 */
package com.solrotra.sdk.oversea.naver.bbs;

import android.content.Context;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.bbs.RSAbsBbs;

public class RSNaverBbs extends RSAbsBbs {

    private static RastarCallback naverCallback;

    @Override
    public void setNaverCallback(RastarCallback callback) {
        naverCallback = callback;
    }

    @Override
    public void startNaverWidget(Context context) {
        answer(StatusCode.SDK_BBS_NAVER_SDK_START, "started", "widget");
    }

    @Override
    public void stopNaverWidget(Context context) {
        answer(StatusCode.SDK_BBS_NAVER_SDK_STOP, "stopped", "widget");
    }

    @Override
    public void startNaverHome(Context context) {
        answer(StatusCode.SDK_BBS_NAVER_SDK_START, "started", "home");
    }

    @Override
    public void startNaverWrite(Context context) {
        answer(StatusCode.SDK_BBS_NAVER_POSTED_ARTICLE, "posted", "");
    }

    @Override
    public void startNaverImageWrite(Context context, String imageUrl) {
        answer(StatusCode.SDK_BBS_NAVER_POSTED_ARTICLE, "posted", imageUrl);
    }

    @Override
    public void startNaverVideoWrite(Context context, String videoUrl) {
        answer(StatusCode.SDK_BBS_NAVER_POSTED_ARTICLE, "posted", videoUrl);
    }

    @Override
    public void stopNaver(Context context) {
        answer(StatusCode.SDK_BBS_NAVER_SDK_STOP, "stopped", "home");
    }

    private static void answer(int code, String msg, String data) {
        RastarResult.onResult(naverCallback, code, msg, data);
    }
}
