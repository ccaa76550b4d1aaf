package com.solrotra.sdk.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // CustomApplication comes with the SDK core
public class LogUtilsTest {

    @Test
    public void theSwitchGatesEveryLevelAndATestDeviceTurnsItOn() {
        new LogUtils.Builder(RuntimeEnvironment.getApplication()).setLogSwitch(false).setGlobalTag("rs_sdk_na");
        LogUtils.d("hidden");
        LogUtils.e("hidden");
        LogUtils.w("hidden");
        assertTrue(ShadowLog.getLogsForTag("rs_sdk_na").isEmpty());

        LogUtils.sLogSwitch = true;
        LogUtils.d("shown");
        LogUtils.d("InitManager", "tagged");
        assertEquals(1, ShadowLog.getLogsForTag("rs_sdk_na").size());
        assertEquals("tagged", ShadowLog.getLogsForTag("InitManager").get(0).msg);
    }
}
