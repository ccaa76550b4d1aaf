/*
 * Calls each forum entry point on RastarSDKProxy in turn and checks that the one Naver callback
 * got a result for every call, before any looper idling and in call order.
 */
package com.solrotra.sdk.oversea.na.bbs;

import static org.junit.Assert.assertEquals;

import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;

import org.cocos2dx.lua.GameTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The forum calls (no Lua entry): RastarSDKProxy to RastarSdkBbs to the NAVER/BBS component. */
@RunWith(RobolectricTestRunner.class)
public class ForumJobTest extends GameTestBase {

    @Test
    public void forumCallsAnswerThroughTheNaverCallback() throws Exception {
        launchAndInit();
        List<String> got = new ArrayList<>();
        RastarSDKProxy proxy = RastarSDKProxy.getInstance();
        proxy.setNaverCallback(r -> got.add(r.code + ":" + r.data));
        proxy.startNaverHome(activity);
        proxy.startNaverWidget(activity);
        proxy.stopNaverWidget(activity);
        proxy.startNaverWrite(activity);
        proxy.startNaverImageWrite(activity, "shot.png");
        proxy.startNaverVideoWrite(activity, "v1");
        proxy.stopNaver(activity);
        // Each entry is code:data. Stopping the widget reports widget and stopNaver reports home,
        // while the three write calls share one code with the file name, the video id or, for the
        // plain write, empty data.
        assertEquals(List.of("6004:home", "6004:widget", "6005:widget", "6002:", "6002:shot.png", "6002:v1",
                "6005:home"), got);
    }
}
