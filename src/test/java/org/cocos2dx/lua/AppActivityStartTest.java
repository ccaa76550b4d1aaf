/*
 * Runs the game's start and its Lua-facing AppActivity calls end to end. launch or launchAndInit
 * from GameTestBase brings the activity up against the BackendServer, and the tests read what Lua
 * was sent from Cocos2dxLuaJavaBridge.RECEIVED or through received. Paths that end the process run
 * inside endsInExit, which turns System.exit into an exception. Starts for a result (album,
 * camera, crop) are taken from the shadow activity and answered with receiveResult. writePng
 * writes files where an outside app would have saved an image.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.rastargames.auroralegend.R;
import com.solrotra.sdk.oversea.en.module.dialog.ExitDialog;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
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
        // gid and the SDK info come from the config asset read during init, and appID matches gid.
        assertEquals("1001", AppActivity.gid);
        // RastarSDK holds what the config asset gives, for Lua.
        JSONObject info = new JSONObject(AppActivity.getSDKInfo());
        assertEquals("1001", info.getString("appID"));
        assertEquals("1", info.getString("cchID"));
        assertEquals("1", info.getString("mdID"));
        assertEquals("3.0.9", info.getString("sdkVersion"));
        // The device id is produced at runtime, so only its presence is checked.
        assertFalse(info.optString("deviceID").isEmpty());
    }

    @Test
    public void initWithServerDownReports1002AndRetries() throws Exception {
        // Stopping the server before launch makes every init request fail.
        server.stop();
        launch();
        // CallBackReceiver shows the failure toast for each 1002 and then starts init again.
        runUntil(() -> ShadowToast.shownToastCount() >= 2);
        // The toast must carry the sdk_init_failure string, and no retry may have reached Lua's
        // after-init function.
        assertEquals(activity.getString(R.string.sdk_init_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(Cocos2dxLuaJavaBridge.RECEIVED.contains("gf_afterSdkInit()"));
    }

    /** 1003 ends the process with System.exit(1); here that call is stopped and checked. */
    private static void endsInExit(Runnable action) throws InterruptedException {
        // checkPermission is left empty so that installing the manager and every other action
        // stays allowed; only checkExit throws, with the status in its message.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            action.run();
            // The condition never holds, so runUntil keeps running posted work until the exit
            // throws out of it.
            runUntil(() -> false);
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            // Removing the manager in finally restores normal exit handling for later tests,
            // whether or not the exit came.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void exitGameFromLuaEndsInLuaExitCallback() throws Exception {
        launchAndInit();
        // exitGame(7) reaches Lua function 7 before the exit is stopped, and the activity is also
        // finishing.
        endsInExit(() -> AppActivity.exitGame(7));
        assertTrue(Cocos2dxLuaJavaBridge.RECEIVED.contains("#7()"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedInitPermissionEndsTheGame() throws Exception {
        // Added before launch, so refusing this permission during init must end the game instead
        // of completing init.
        RastarSDKProxy.getInstance().addGameInitPermissions(
                new RSPermissionWrapper(Manifest.permission.RECORD_AUDIO, "Microphone", "for voice chat", true));
        launch();
        runUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(com.solrotra.sdk.oversea.en.R.id.rs_btn_permission_statement_confirm).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A denial without the rationale flag brings up the settings dialog, and the wait that
        // follows looks for its refuse button.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        runUntil(() -> ShadowDialog.getLatestDialog().findViewById(com.solrotra.sdk.oversea.en.R.id.rs_btn_permission_setting_refuse) != null);
        endsInExit(() -> ShadowDialog.getLatestDialog()
                .findViewById(com.solrotra.sdk.oversea.en.R.id.rs_btn_permission_setting_refuse).performClick());
        assertTrue(activity.isFinishing());
        assertFalse(received("gf_afterSdkInit()"));
    }

    @Test
    public void exitDialogContinueKeepsTheGameAndExitEndsInLuaExitCallback() throws Exception {
        launchAndInit();
        AppActivity.exit(5);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Continue only closes the dialog: the activity does not finish and Lua function 5 is not
        // called.
        dialog.findViewById(com.solrotra.sdk.oversea.en.R.id.rs_btn_exit_continue_game).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing() || activity.isFinishing() || received("#5()"));

        AppActivity.exit(6);
        // The second exit must show a new dialog object; waiting for a different instance avoids
        // pressing the closed one.
        runUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        endsInExit(() -> ShadowDialog.getLatestDialog()
                .findViewById(com.solrotra.sdk.oversea.en.R.id.rs_btn_exit_confirm_exit).performClick());
        assertTrue(received("#6()"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogPictureOpensItsPage() throws Exception {
        // The server is set to send an exit dialog with a picture and a link. Tapping the picture
        // opens the link with ACTION_VIEW and closes the dialog without calling Lua.
        server.setExitDialog(server.url("web/exit_picture"), server.url("web/event"));
        launchAndInit();
        AppActivity.exit(5);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.solrotra.sdk.oversea.en.R.id.rs_iv_exit_image).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.url("web/event"), page.getDataString());
        assertFalse(dialog.isShowing() || received("#5()"));
    }

    private static void writePng(String path, int size) throws Exception {
        try (OutputStream out = new FileOutputStream(path)) {
            // Writes a blank square PNG whose side is the given number of pixels, standing for
            // what an album, camera or crop app would have saved.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lua asks for its avatar at the path (108 px, 50 000 bytes) and taps the given choice. */
    private ShadowActivity.IntentForResult choosePhoto(String path, int choice) throws Exception {
        launchAndInit();
        // 9 is the Lua function that receives the result code, which cropAndSave expects as #9(0).
        AppActivity.showSelectPhotoDialog(path, 108, 50_000, 9);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The click may post the start, so the wait uses peek, which leaves the request in place
        // for the get that follows.
        runUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult();
    }

    /** The crop app writes its square into the file behind the Uri it was given; Lua gets "0". */
    private void cropAndSave(Uri source, String path) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The crop is started with request code 60 on the same Uri the image came from, and its
        // output Uri names the file the crop app must fill.
        assertEquals(60, crop.requestCode);
        assertEquals(source, crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cropped square is 108 px, the side Lua asked for.
        writePng(output.getPath(), 108);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(Cocos2dxLuaJavaBridge.RECEIVED.contains("#9(0)"));
        File saved = new File(activity.getFilesDir(), path);
        // The saved file is looked up under the activity's files folder at Lua's relative path; it
        // must be non-empty and within the byte limit.
        assertTrue(saved.length() > 0 && saved.length() <= 50_000);
    }

    /** Lua's avatar comes from the album, cropped and saved at the path Lua gave. */
    private void photoFromAlbum(String path) throws Exception {
        ShadowActivity.IntentForResult album = choosePhoto(path, R.id.choosePhoto);
        // 31 is the album's request code; at 300 px the picked image is larger than the crop
        // target.
        assertEquals(31, album.requestCode);
        File picked = new File(activity.getCacheDir(), "picked.png");
        writePng(picked.getPath(), 300);
        // The album returns the picked file's Uri as data, and that Uri must come back as the
        // crop's input.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        cropAndSave(Uri.fromFile(picked), path);
    }

    @Test
    public void photoFromAlbumIsCroppedAndSavedForLua() throws Exception {
        photoFromAlbum("img/head.jpg");
    }

    @Test
    public void photoNamedWithoutAFolderIsSavedInTheFilesFolder() throws Exception {
        // With no folder in the path, the file must land directly in the files folder, where
        // cropAndSave looks for it.
        photoFromAlbum("head.jpg");
    }

    @Test
    public void photoFromTheCameraIsCroppedAndSavedForLua() throws Exception {
        ShadowActivity.IntentForResult camera = choosePhoto("img/head.jpg", R.id.takePhoto);
        // 30 is the camera's request code.
        assertEquals(30, camera.requestCode);
        // The camera writes into the Uri it was given and returns no data.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(photo.getPath(), 300);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        cropAndSave(photo, "img/head.jpg");
    }

    @Test
    public void storePageOpensInTheMarketApp() throws Exception {
        launch();
        // An empty package name starts nothing; only the second call is recorded, as the final
        // null check confirms.
        AppActivity.launchAppDetail("", "com.android.vending");
        AppActivity.launchAppDetail("com.rastargames.auroralegend", "com.android.vending");
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.rastargames.auroralegend", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        // The market intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
