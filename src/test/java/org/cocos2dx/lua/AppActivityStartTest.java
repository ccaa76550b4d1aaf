package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.rastargames.auroralegend.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.Permission;


/**
 * The start, as the host runs it: CustomApplication, then AppActivity through create, start and
 * resume, against the stand-in backend server; what Lua receives is read from the bridge stand-in.
 * This class is also the README's run command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityStartTest extends GameTestBase {

    @Test
    public void initEndsInLuaAfterSdkInit() throws Exception {
        launchAndInit();
        assertEquals("1001", AppActivity.gid);
    }

    @Test
    public void initWithServerDownReports1002AndRetries() throws Exception {
        server.stop();
        launch();
        // CallBackReceiver shows the failure toast for each 1002 and then starts init again.
        runUntil(() -> ShadowToast.shownToastCount() >= 2);
        assertEquals(activity.getString(R.string.sdk_init_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(Cocos2dxLuaJavaBridge.RECEIVED.contains("gf_afterSdkInit()"));
    }

    @Test
    public void exitGameFromLuaEndsInLuaExitCallback() throws Exception {
        launchAndInit();
        // 1003 ends the process with System.exit(1); here that call is stopped and checked.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            AppActivity.exitGame(7);
            runUntil(() -> false);
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(Cocos2dxLuaJavaBridge.RECEIVED.contains("#7()"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoFromAlbumIsCroppedAndSavedForLua() throws Exception {
        launchAndInit();
        AppActivity.showSelectPhotoDialog("img/head.jpg", 108, 50_000, 9);
        ShadowDialog.getLatestDialog().findViewById(R.id.choosePhoto).performClick();
        ShadowActivity shadow = shadowOf(activity);
        runUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(31, album.requestCode);
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(60, crop.requestCode);
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // The crop app writes its square into the file behind the Uri it was given.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(Cocos2dxLuaJavaBridge.RECEIVED.contains("#9(0)"));
        File saved = new File(activity.getFilesDir(), "img/head.jpg");
        assertTrue(saved.length() > 0 && saved.length() <= 50_000);
    }
}
