/*
 * Runs translation, language detection and the supported-language list through the game. The Lua
 * entry points answer either through a numbered Lua function or as a toast, and the direct proxy
 * call answers with a RastarResult. Each test waits with runUntil, since the replies come from
 * HTTP calls to the BackendServer.
 */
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Translation through TranslateManager and ApiClient against the stand-in server's translation endpoints. */
@RunWith(RobolectricTestRunner.class)
public class TranslateJobTest extends GameTestBase {

    /**
     * Holds the results from proxy callbacks in arrival order; await(n) blocks until at least n
     * have come.
     */
    private final List<RastarResult> results = new ArrayList<>();

    private void await(int count) throws InterruptedException {
        runUntil(() -> results.size() >= count);
    }

    @Test
    public void translationFromLuaReturnsIdsAndTranslatedText() throws Exception {
        launchAndInit();
        // 42 comes back unchanged as the ids field, and 21 is the Lua function number, so the
        // reply arrives as #21(...) with the text translated into es.
        AppActivity.translateTextByGoogle("hello friend", "42", "es", 21);
        runUntil(() -> receivedStart("#21(") != null);
        assertEquals("#21({\"ids\":\"42\",\"data\":\"hola amigo\"})", receivedStart("#21("));
    }

    @Test
    public void detectionAndLanguageListFromLuaShowTheirResults() throws Exception {
        launchAndInit();
        AppActivity.detectTextByGoogle("hola amigo");
        runUntil(() -> ShadowToast.shownToastCount() == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\"code\":200,\"data\":\"es\""));
        AppActivity.supportTextLanguage();
        runUntil(() -> ShadowToast.shownToastCount() == 2);
        // The escaped quotes show that the language list arrives as a JSON string nested inside
        // the toast's JSON text.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("{\\\"language\\\":\\\"ko\\\"}"));
    }

    @Test
    public void translationTheServerRefusesAnswers400() throws Exception {
        launchAndInit();
        // With empty ids and the target xx the request is refused, and the code and message below
        // are the SDK's failure result.
        RastarSDKProxy.getInstance().translateText("hello", "", "xx", results::add);
        await(1);
        assertEquals(400, results.get(0).code);
        assertEquals("Translate text failed", results.get(0).msg);
    }
}
