package com.solrotra.sdk.oversea.na.module.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Translation through TranslateManager and ApiClient against the stand-in server's translation endpoints. */
@RunWith(RobolectricTestRunner.class)
public class TranslateJobTest extends GameTestBase {

    private final List<RastarResult> results = new ArrayList<>();

    private void await(int count) throws InterruptedException {
        runUntil(() -> results.size() >= count);
    }

    @Test
    public void translationFromLuaReturnsIdsAndTranslatedText() throws Exception {
        launchAndInit();
        AppActivity.translateTextByGoogle("hello friend", "42", "es", 21);
        runUntil(() -> receivedStart("#21(") != null);
        assertEquals("#21({\"ids\":\"42\",\"data\":\"hola amigo\"})", receivedStart("#21("));
    }

    /** Lua's detect and language calls show their results in RastarSDK's empty toast; the SDK call gives them. */
    @Test
    public void detectionNamesTheLanguageAndTheListHoldsIt() throws Exception {
        launchAndInit();
        RastarSDKProxy.getInstance().detectText("hola amigo", results::add);
        await(1);
        RastarSDKProxy.getInstance().supportLanguage(results::add);
        await(2);
        assertEquals(200, results.get(0).code);
        assertEquals("es", results.get(0).data);
        assertEquals(200, results.get(1).code);
        assertTrue(results.get(1).data.contains("{\"language\":\"ko\"}"));
    }

    @Test
    public void translationTheServerRefusesAnswers400() throws Exception {
        launchAndInit();
        RastarSDKProxy.getInstance().translateText("hello", "", "xx", results::add);
        await(1);
        assertEquals(400, results.get(0).code);
        assertEquals("Translate text failed", results.get(0).msg);
    }
}
