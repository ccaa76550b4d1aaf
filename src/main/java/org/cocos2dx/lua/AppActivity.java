/*
 * Bridges Lua and the SDK inside one activity. onCreate stores the instance in sActivity, builds
 * RastarSDK and starts its init, and initSuccess copies the app id into gid. The static methods
 * that Lua calls record the callback ids they receive, then post the matching RastarSDK call to
 * the UI thread through sActivity, so onCreate must have run before any of them. Answers to Lua go
 * the other way, on the GL thread, as letUserLogout shows. Lifecycle, new-intent, result and
 * permission events are passed to RastarSDKProxy after the superclass has handled them.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;

import myshare.MyShare;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.sdk.RastarSDK;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity. It starts the SDK, forwards the host's lifecycle and results to it, and
 * gives Lua one static method per RastarSDK call; each keeps the Lua function ids that the call's
 * results are reported to (CallBackReceiver reads them) and runs the call on the UI thread.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate and read by every static Lua entry point. A newer activity instance replaces
     * the older one here.
     */
    private static AppActivity sActivity;
    private RastarSDK rastarSDK;

    /** Game id sent to Lua with the login token; the SDK's app id once init succeeds. */
    public static String gid = "";
    /**
     * Each callback id stays -1 until Lua passes one, and each call overwrites the previous id, so
     * only the latest login, cancel, pay or exit function is kept.
     */
    public static int luaVerifyFunctionID = -1;
    public static int luaLoginCancelFuncID = -1;
    public static int luaPayCallbackFunctionID = -1;
    public static int luaExitFunctionID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        rastarSDK = new RastarSDK(this);
        new MyShare(this);
        // Init runs last, after sActivity and rastarSDK are both set.
        rastarSDK.initSDK();
    }

    public RastarSDK getRastarSDK() {
        return rastarSDK;
    }

    public void initSuccess() {
        rastarSDK.initSuccess();
        // gid takes the app id only after RastarSDK.initSuccess has run, so before that it is
        // still the empty string.
        gid = rastarSDK.appID;
    }

    /** The user is logged out (or the switch failed): Lua goes back to its login screen. */
    public void letUserLogout() {
        // Cocos2dx runs Lua on the GL thread, so the call is posted there instead of being made on
        // the UI thread.
        runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("gf_userLogout", ""));
    }

    @Override
    protected void onStart() {
        super.onStart();
        RastarSDKProxy.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        RastarSDKProxy.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RastarSDKProxy.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RastarSDKProxy.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        RastarSDKProxy.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RastarSDKProxy.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RastarSDKProxy.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the proxy and the photo handler, and each one checks the
        // request code to recognise its own results.
        RastarSDKProxy.getInstance().onActivityResult(requestCode, resultCode, data);
        rastarSDK.onSelectPhotoActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RastarSDKProxy.getInstance().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //---------------------------------------- called from Lua ----------------------------------------//

    private static void onUiThread(Runnable action) {
        // runOnUiThread runs the action at once when the caller is already on the UI thread and
        // posts it otherwise. Calls from Lua arrive on the GL thread, so they are posted.
        sActivity.runOnUiThread(action);
    }

    /** {"appID", "cchID", "mdID", "sdkVersion", "deviceID"} as read when init succeeded. */
    public static String getSDKInfo() {
        // Read on the calling thread rather than posted, so Lua gets the values back
        // synchronously.
        RastarSDK sdk = sActivity.rastarSDK;
        JSONObject info = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a field not yet read is missing
            // from the string rather than written as null.
            info.put("appID", sdk.appID).put("cchID", sdk.cchID).put("mdID", sdk.mdID)
                    .put("sdkVersion", sdk.sdkVersion).put("deviceID", sdk.deviceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    public static void login(int verifyFunctionId, int cancelFunctionId) {
        // Both ids are stored before the login is posted, so a result that arrives on the UI
        // thread already finds them.
        luaVerifyFunctionID = verifyFunctionId;
        luaLoginCancelFuncID = cancelFunctionId;
        onUiThread(() -> sActivity.rastarSDK.login());
    }

    public static void userSwitch(int cancelFunctionId) {
        // Switching replaces only the cancel id and keeps the verify id left by the last login.
        luaLoginCancelFuncID = cancelFunctionId;
        onUiThread(() -> sActivity.rastarSDK.userSwitch());
    }

    public static void openSdkCustomerService() {
        onUiThread(() -> sActivity.rastarSDK.openSdkCustomerService());
    }

    public static void pay(String money, String orderNo, String orderName, String extraData, String roleID,
                           String roleName, String roleLevel, String zoneID, String zoneName, int payFunctionId) {
        // Only the pay callback id is stored; the order values go straight to RastarSDK.pay.
        luaPayCallbackFunctionID = payFunctionId;
        onUiThread(() -> sActivity.rastarSDK.pay(money, orderNo, orderName, extraData, roleID, roleName, roleLevel, zoneID, zoneName));
    }

    public static void submitRoleData(String roleID, String roleName, String roleLevel, String zoneID, String zoneName, int type) {
        // Built on the Lua thread with five fields set. The rest stay unset, so timeCreate remains
        // -1.
        RoleInfo roleInfo = roleInfo(roleID, roleName, roleLevel, zoneID, zoneName);
        onUiThread(() -> sActivity.rastarSDK.submitRoleData(roleInfo, type));
    }

    public static void submitExtendsRoleData(String roleID, String roleName, String roleLevel, String zoneID, String zoneName, int type) {
        RoleInfo roleInfo = roleInfo(roleID, roleName, roleLevel, zoneID, zoneName);
        onUiThread(() -> sActivity.rastarSDK.submitExtendsRoleData(roleInfo, type));
    }

    private static RoleInfo roleInfo(String roleID, String roleName, String roleLevel, String zoneID, String zoneName) {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId(roleID);
        roleInfo.setRoleName(roleName);
        roleInfo.setRoleLevel(roleLevel);
        roleInfo.setServerId(zoneID);
        roleInfo.setServerName(zoneName);
        return roleInfo;
    }

    /** Shows the exit dialog; leaving the game reports to exitFunctionId. */
    public static void exit(int exitFunctionId) {
        // exit and exitGame share luaExitFunctionID, so whichever ran last decides which function
        // gets the exit report.
        luaExitFunctionID = exitFunctionId;
        onUiThread(() -> sActivity.rastarSDK.exit());
    }

    public static void exitGame(int exitFunctionId) {
        luaExitFunctionID = exitFunctionId;
        onUiThread(() -> sActivity.rastarSDK.exitGame());
    }

    public static void pullYsdkBbs() {
        onUiThread(() -> sActivity.rastarSDK.pullYsdkBbs());
    }

    public static void pullYsdkQQVip() {
        onUiThread(() -> sActivity.rastarSDK.pullYsdkQQVip());
    }

    public static void finalizeSDK() {
        onUiThread(() -> sActivity.rastarSDK.finalizeSDK());
    }

    public static void translateTextByGoogle(String text, String extraData, String targetCode, int functionId) {
        // Unlike login and pay, the function id goes to RastarSDK with the call instead of being
        // stored here.
        onUiThread(() -> sActivity.rastarSDK.translateTextByGoogle(text, extraData, targetCode, functionId));
    }

    public static void detectTextByGoogle(String text) {
        onUiThread(() -> sActivity.rastarSDK.detectTextByGoogle(text));
    }

    public static void supportTextLanguage() {
        onUiThread(() -> sActivity.rastarSDK.supportTextLanguage());
    }

    public static void showFloatBall() {
        onUiThread(() -> sActivity.rastarSDK.showFloatBall());
    }

    public static void hideFloatBall() {
        onUiThread(() -> sActivity.rastarSDK.hideFloatBall());
    }

    public static void openFlowWindow(int type) {
        onUiThread(() -> sActivity.rastarSDK.openFlowWindow(type));
    }

    public static void launchAppDetail(String appPkg, String marketPkg) {
        onUiThread(() -> sActivity.rastarSDK.launchAppDetail(appPkg, marketPkg));
    }

    public static void submitAppsFlyerData(String eventName, String info) {
        onUiThread(() -> sActivity.rastarSDK.submitAppsFlyerData(eventName, info));
    }

    public static void showSelectPhotoDialog(String path, int halfSize, int maxByte, int functionId) {
        onUiThread(() -> sActivity.rastarSDK.showSelectPhotoDialog(path, halfSize, maxByte, functionId));
    }

    public static void querySku(String productIds, String itemType, String separator, int functionId) {
        // The function id is passed along with the query, as with translation and photo selection.
        onUiThread(() -> sActivity.rastarSDK.querySku(productIds, itemType, separator, functionId));
    }
}
