package com.solrotra.sdk.oversea.na.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.solrotra.sdk.oversea.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceCenterActivityTest {

    @Test
    public void showsTheUrlWithJavaScriptAndClosesOnTheCloseButton() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceCenterActivity.class)
                .putExtra("url", "https://service.test/center");
        ServiceCenterActivity activity = Robolectric.buildActivity(ServiceCenterActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.rs_fw_wv_fragment_web);
        assertEquals("https://service.test/center", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        activity.findViewById(R.id.rs_ibtn_title_bar_right).performClick();
        assertTrue(activity.isFinishing());
    }
}
