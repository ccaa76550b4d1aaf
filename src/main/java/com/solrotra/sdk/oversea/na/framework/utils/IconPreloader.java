package com.solrotra.sdk.oversea.na.framework.utils;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.squareup.picasso.Picasso;

public final class IconPreloader {
    private IconPreloader() {
    }

    /** Warms Picasso's cache so the menu shows the icon at once; skips empty URLs, never throws. */
    public static void preload(String url) {
        Activity activity = RastarSdkCore.getInstance().getActivity();
        // Without a main activity Picasso has no context, so nothing is preloaded.
        if (TextUtils.isEmpty(url) || activity == null) return;
        try {
            // fetch downloads into the cache without a target. The catch covers a malformed url or
            // a failing Picasso.
            Picasso.with(activity).load(Uri.parse(url)).fetch();
        } catch (Exception e) {
            LogUtils.e("preload icon " + url + " failed: " + e);
        }
    }
}
