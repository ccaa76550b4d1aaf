package org.cocos2dx.lua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.BackendServer;
import standin.PlayStore;

/**
 * What every job test shares: a new process (the SDK's singletons not yet built), the stand-in
 * backend server with the app pointed at it, the game launched as the host launches it, and
 * Lua's view of it through the bridge stand-in.
 */
public abstract class GameTestBase {

    /** The SDK's lazily built singletons: a new process has none of them yet. */
    private static final String[] SINGLETONS = {
            "com.solrotra.sdk.oversea.na.api.RastarSDKProxy",
            "com.solrotra.sdk.oversea.na.core.RastarSdkCore",
            "com.solrotra.sdk.oversea.na.core.RSProperties",
            "com.solrotra.sdk.oversea.na.core.SdkConfig",
            "com.solrotra.sdk.oversea.na.user.RastarSdkUser",
            "com.solrotra.sdk.oversea.en.user.LoginUser",
            "com.solrotra.sdk.oversea.na.pay.RastarSdkPay",
            "com.solrotra.sdk.oversea.na.pay.analyze.PayAnalyzer",
            "com.solrotra.sdk.oversea.google.pay.GooglePayManager",
            "com.solrotra.sdk.oversea.na.track.RastarSdkTrack",
            "com.solrotra.sdk.oversea.na.push.RastarSdkPush",
            "com.solrotra.sdk.oversea.firebase.push.PushServiceManager",
            "com.solrotra.sdk.oversea.na.bbs.RastarSdkBbs",
            "com.solrotra.sdk.oversea.na.module.translate.TranslateManager",
            "com.solrotra.sdk.oversea.en.module.floatwindow.FloatManager",
            "com.solrotra.sdk.oversea.na.module.floatwindow.FloatWindowManager",
            "com.solrotra.sdk.oversea.na.framework.permission.PermissionManager",
    };

    protected BackendServer server;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startServer() throws Exception {
        // Static fields outlive a test, so SDK singletons built by an earlier test are dropped
        // before anything new is made.
        endProcess();
        // Also static: calls left from an earlier test would end this test's waits at once.
        Cocos2dxLuaJavaBridge.RECEIVED.clear();
        PlayStore.reset();
        GoogleApiAvailability.setAvailable(true);
        server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Needs the running server's URL, so it has to come after start.
        BackendServer.pointAppAt(app, server.initUrl());
    }

    /** As if the process ended: the SDK's singletons are dropped; what the app stored stays. */
    protected static void endProcess() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                // Only a static field of the class's own type, the holder of its instance, is
                // cleared; other statics stay, and a final holder would make set throw.
                if (Modifier.isStatic(field.getModifiers()) && field.getType().getName().equals(name)) {
                    field.setAccessible(true);
                    // The receiver is null because the field is static.
                    field.set(null, null);
                }
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The host starts the game: AppActivity through create, start and resume. */
    protected void launch() {
        controller = Robolectric.buildActivity(AppActivity.class).create().start().resume();
        activity = controller.get();
    }

    /** The game is closed and started again on the same device. */
    protected void restart() throws Exception {
        // The old activity is torn down while the SDK's singletons still exist, and only then are
        // they dropped.
        controller.pause().stop().destroy();
        endProcess();
        Cocos2dxLuaJavaBridge.RECEIVED.clear();
        // Toasts shown before the restart would otherwise still count.
        ShadowToast.reset();
        launchAndInit();
    }

    /** Launches the game and waits for init to reach Lua. */
    protected void launchAndInit() throws InterruptedException {
        launch();
        runUntil(() -> received("gf_afterSdkInit()"));
    }

    /** Lua's login, with verify callback 1 and cancel callback 2; waits for the verify callback. */
    protected void login() throws InterruptedException {
        AppActivity.login(1, 2);
        // Any argument to callback 1 ends the wait; a call to cancel callback 2 does not, and the
        // wait times out instead.
        runUntil(() -> receivedStart("#1(") != null);
    }

    protected static boolean received(String call) {
        return Cocos2dxLuaJavaBridge.RECEIVED.contains(call);
    }

    /** How many requests the stand-in server had on this endpoint. */
    protected int hitCount(String path) {
        return (int) server.hits().stream().filter(hit -> hit.path.equals(path)).count();
    }

    /** The first call Lua received that starts with the given text, or null. */
    protected static String receivedStart(String prefix) {
        for (String call : Cocos2dxLuaJavaBridge.RECEIVED) {
            if (call.startsWith(prefix)) return call;
        }
        return null;
    }

    /** Runs the main looper, its clock included, while the HTTP client works on its own thread. */
    protected static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Wall-clock limit of 30 s; on timeout the message lists what Lua did receive.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out; Lua received " + Cocos2dxLuaJavaBridge.RECEIVED);
            // Each round moves Android's clock 200 ms while only about 10 ms of real time pass, so
            // delays posted by the code run about 20 times faster.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Real time for the HTTP thread to answer and post its result to the main looper.
            Thread.sleep(10);
        }
    }
}
