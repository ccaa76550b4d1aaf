/*
 * Connects the Lua game layer to the RastarSDKProxy platform SDK for setup, login, payment, role
 * reporting, event tracking, text translation, store links, an avatar photo picker and in-app
 * product queries. Results go back to Lua by function id, either through luaCallback here, which
 * runs the function on the GL thread and then releases it, or through the CallBackReceiver made in
 * initSDK. initSDK must run before pay, the photo result handler and querySku, because they cast
 * mCallback to CallBackReceiver. The photo flow shares static fields: showSelectPhotoDialog stores
 * the target path, crop size, byte limit and Lua id, and onSelectPhotoActivityResult reads them as
 * the activity passes on the camera or gallery result and then the crop result.
 */
package org.cocos2dx.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.util.IabHelper;
import com.google.util.IabResult;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.rastargames.auroralegend.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.utils.PhotoUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RastarSDK {
    /**
     * Static, so every RastarSDK instance shares one activity; each constructor call replaces it,
     * and all SDK, dialog, toast and thread calls below use the latest one.
     */
    private static AppActivity sGameActivity         = null;
    private static String      mFilePath             = "";
    private static String      mFilename             = "";
    /**
     * Crop size handed to PhotoUtils.startPhotoCrop; replaced by halfSize on each
     * showSelectPhotoDialog call.
     */
    private static int         photoSize             = 108;
    /**
     * Lua function id that receives the photo result; -1 until showSelectPhotoDialog sets it.
     */
    private static int         mLuaFunctionCb        = -1;               //LUA回调脚本
    /**
     * Byte limit handed to PhotoUtils.savePhotoBitmap; the default 3 * 1024 is 3072, and each
     * showSelectPhotoDialog call replaces it with maxByte.
     */
    private static int         limitByte             = 3 * 1024;         //限制文件大小
    /**
     * URI from PhotoUtils.doTakePhoto, kept until the camera result with request code 30 arrives.
     */
    private static Uri         mFileUri;
    /**
     * File in the external cache directory, named after the requested file name, that receives the
     * camera picture and the crop output before the image is saved.
     */
    private static File                          tmpFile       = null;
    /**
     * Assigned only in initSDK; pay, onSelectPhotoActivityResult and querySku cast it to
     * CallBackReceiver, so they depend on initSDK having run.
     */
    RastarCallback                mCallback;

    /**
     * These ids are copied from the SDK in initSuccess and are null until then.
     */
    public  String             appID;
    public  String             cchID;
    public  String             mdID;
    public  String             sdkVersion;
    public  String             deviceID;
    /**
     * Callers pass the ordinal as an int, so 0 is CREATE_ROLE and 6 is FINISH_GUIDE; reordering
     * the constants changes what each caller's number means.
     */
    public enum SubmitType {
        CREATE_ROLE,   // 创建角色
        ENTER_GAME,  // 进入游戏
        ROLE_UPGRADE,  // 角色升级
        ROLE_UPDATE,   // 角色数据更新
        ROLE_HONOR,    // 角色荣誉
        ROLE_TASK,     // 角色任务
        FINISH_GUIDE   // 新手引导完成
    }

    public static final String appkey = "YOUR_APP_KEY";

    /**
     * While true, login does nothing; initSuccess resets it to false, and since it is public
     * static, other code can set it.
     */
    public static boolean      is_logout       = false;

    public RastarSDK(AppActivity activity){
        sGameActivity = activity;
    }

    public void initSDK(){
        // The same receiver goes to the SDK as its callback and stays in mCallback, so later calls
        // can hand it payment data and Lua ids.
        mCallback = new CallBackReceiver(sGameActivity);
        RastarSDKProxy.getInstance().init(sGameActivity, appkey, mCallback);
    }

    public void initSuccess(){
        // If getInstance returns null, the id fields keep their previous values and is_logout is
        // left unchanged.
        if (RastarSDKProxy.getInstance() == null){
            logUtils("游戏参数获取失败");
        }else{
            appID = RastarSDKProxy.getInstance().getAppID();
            cchID = RastarSDKProxy.getInstance().getCCHID();
            mdID = RastarSDKProxy.getInstance().getMDID();
            sdkVersion = RastarSDKProxy.getInstance().getSDKVersion();
            deviceID = RastarSDKProxy.getInstance().getSDKDeviceId();
            is_logout = false;
        }
    }

    public void login()
    {
        logUtils("login --> begin:" + is_logout);
        if (!is_logout) {
            RastarSDKProxy.getInstance().userLogin();
            logUtils("login --> end");
        }
    }

    public void userSwitch(){
        RastarSDKProxy.getInstance().userSwitchAccount() ;
    }

    public void openSdkCustomerService(){
        RastarSDKProxy.getInstance().openServiceCenter(sGameActivity);
    }

    /**
     * orderName fills the goods name, goods description and order name alike; the filled PayInfo
     * goes to the SDK, then extraData and the amount go to the receiver.
     */
    public void pay(String money, String orderNo, String orderName, String extraData, String roleID, String roleName, String roleLevel, String zoneID, String zoneName){
        PayInfo payInfo = new PayInfo();

        payInfo.setGoodsName(orderName);
        payInfo.setGoodsDesc(orderName);
        payInfo.setMoney(money);
        payInfo.setOrderId(orderNo);
        payInfo.setOrderName(orderName);
        payInfo.setOrderExt(extraData);

        payInfo.setRoleId(roleID);
        payInfo.setRoleName(roleName);
        payInfo.setRoleLevel(roleLevel);
        payInfo.setServerId(zoneID);
        payInfo.setServerName(zoneName);

        // Currency stays USD unless extraData parses as a JSON object with a currency key:
        // {"currency":"EUR"} gives EUR, while non-JSON extraData prints a stack trace and keeps
        // USD.
        String currency = "USD";
        try {
            JSONObject extData = new JSONObject(extraData);
            if (extData.has("currency"))
            {
                currency = extData.optString("currency");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payInfo.setCurrency(currency);
        RastarSDKProxy.getInstance().userPay(payInfo);

        // These steps run after userPay, so a money string that Float.parseFloat rejects, such as
        // "9,99", throws NumberFormatException only after the payment request was sent.
        CallBackReceiver cb = ((CallBackReceiver)mCallback);
        cb.setExtInfo(extraData);
        cb.setPayMoney(Float.parseFloat(money));
        Log.i("pay", "orderName:"+orderName+" money:"+money+" orderNo:"+orderNo+" extraData:"+extraData+" currency:"+currency);
    }

    public void submitRoleData(RoleInfo roleInfo, int type){
        // type is a SubmitType ordinal; below 0 or above 6 it throws
        // ArrayIndexOutOfBoundsException. ROLE_HONOR and ROLE_TASK have no case and send nothing,
        // and ROLE_UPDATE goes through roleUpgrade like ROLE_UPGRADE.
        SubmitType submitType = SubmitType.values()[type];
        switch (submitType) {
            case CREATE_ROLE:   //创建角色
                RastarSDKProxy.getInstance().roleCreate(roleInfo);
                break;
            case ENTER_GAME:   //进入游戏
                RastarSDKProxy.getInstance().roleEnterGame(roleInfo);
                break;
            case ROLE_UPGRADE:  //角色升级
                RastarSDKProxy.getInstance().roleUpgrade(roleInfo);
                break;
            case ROLE_UPDATE:   //角色数据更新
                RastarSDKProxy.getInstance().roleUpgrade(roleInfo);
                break;
            case FINISH_GUIDE:  //新手完成
                // Tutorial completion is sent as a tracking event with no value map, and roleInfo
                // is not used for it.
                RastarSDKProxy.getInstance().eventTracking("af_tutorial completion",null);
                break;
        }
    }

    public void submitExtendsRoleData(RoleInfo roleInfo, int type){
        SubmitType submitType = SubmitType.values()[type];
        switch (submitType) {
            default:
                break;
        }
    }

    public void exit(){
        RastarSDKProxy.getInstance().showExitDialog() ;
    }

    public void exitGame(){
        RastarSDKProxy.getInstance().userExit();
    }

    public void pullYsdkBbs(){
    }

    public void pullYsdkQQVip(){
    }

    public void finalizeSDK(){

    }

    public RastarCallback getRastarCallback(){
        return mCallback;
    }

    public void translateTextByGoogle(String txt, final String extraData, String targetCode, final int functionId){
        // On this path only a toast is shown; the Lua function is neither called nor released.
        if(null == txt || txt.isEmpty() || null == targetCode || targetCode.isEmpty()) {
            showToast("文本和目标语言不能为空");
            return;
        }

        // The result comes later through the callback, so this method returns before Lua hears
        // anything.
        RastarSDKProxy.getInstance().translateText(txt, "", targetCode, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                // Only code 200 reaches Lua, and it returns {"ids": extraData, "data":
                // result.data}; on any other code the Lua callback is never called or released.
                if (result.code == 200) {
                    try {
                        final JSONObject traObject = new JSONObject();
                        traObject.put("ids",extraData);
                        traObject.put("data",result.data);
                        luaCallback(functionId, traObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void detectTextByGoogle(String txt) {
        if (null == txt || txt.isEmpty()) {
            showToast("文本不能为空");
            return;
        }


        // The detection result is shown only as a toast built from the result's toString and never
        // reaches Lua.
        RastarSDKProxy.getInstance().detectText(txt, new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                showToast("detectTextByGoogle --> result:" + result);
            }
        });
    }

    public void supportTextLanguage() {
        RastarSDKProxy.getInstance().supportLanguage(new RastarCallback(){
            @Override
            public void onResult(@NonNull RastarResult result) {
                // Like detection, this result is only shown as a toast and is not passed to Lua.
                showToast("supportTextLanguage --> result:"+result);
            }
        });
    }

    public void showFloatBall(){
        RastarSDKProxy.getInstance().showFloatBall();
    }

    public void hideFloatBall(){
        RastarSDKProxy.getInstance().hideFloatBall();
    }

    public void openFlowWindow(int type){
        // type is an ordinal of RSFunctionViewType and must lie in that enum's range, or the
        // lookup throws ArrayIndexOutOfBoundsException.
        RastarSDKProxy.getInstance().openFlowWindow(RSFunctionViewType.values()[type]);
    }

    /**
     * 跳转应用详情页面，不会自动关闭游戏
     *
     * @param appPkg     应用包名
     * @param marketPkg  应用商店包名，传null的时候，系统会弹出选择框，提供用户选择
     */
    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            // A null or empty package name returns without opening anything.
            if (appPkg == null || appPkg.isEmpty())
                return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setPackage limits the intent to that one store app; if no activity can handle it,
            // startActivity throws ActivityNotFoundException, which the catch below prints and
            // drops.
            if (marketPkg != null && !marketPkg.isEmpty())
                intent.setPackage(marketPkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sGameActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void submitAppsFlyerData(String eventName,String info){
        try {
            // Flattens the top-level keys of info into a string map: {"level":5,"gold":"10"} gives
            // level "5" and gold "10", since optString turns every value into text, and a nested
            // object arrives as its JSON text.
            HashMap<String, Object> values = new HashMap<>();
            JSONObject dataObj = new JSONObject(info);
            Iterator<String> iterator = dataObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = dataObj.optString(key);
                if (value != null) {
                    values.put(key,value);
                }
            }
            logUtils("eventName: " + eventName);
            RastarSDKProxy.getInstance().eventTracking(eventName,values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(sGameActivity, msg, Toast.LENGTH_SHORT).show();
    }

    private void logUtils(String msg) {
    }

    private void luaCallback(final int luaFunctionId, final String arg) {
        // -1 means no callback. The call is posted with runOnGLThread, and the function is
        // released right after its one call, so each id gets at most one result.
        if (luaFunctionId != -1) {
            sGameActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, arg);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                }
            });
        }
    }

    //唤起相机
    public void showSelectPhotoDialog(String path, int halfSize, int maxByte, int functionId) {
        // These statics are read later by onSelectPhotoActivityResult, so a second call before the
        // first result arrives replaces the target path and the Lua id.
        mLuaFunctionCb = functionId;
        limitByte = maxByte;
        photoSize = halfSize;
        // The path is split at its last '/': "img/head.png" gives mFilename "head.png" and
        // mFilePath "img". A path without '/', such as "head.png", gives mFilePath "".
        int index = path.lastIndexOf('/');
        mFilename = path.substring(index + 1, path.length());
        mFilePath = path.substring(0, Math.max(index, 0));
        // Both "img" and "/img" become "/img", and an empty path becomes "/", so the save path
        // built later always begins with a slash under getFilesDir.
        if (!mFilePath.startsWith("/")) {
            mFilePath = "/" + mFilePath;
        }
        tmpFile = new File(sGameActivity.getExternalCacheDir(), mFilename);
        // The dialog is built inside runOnUiThread, so this method returns before the dialog
        // appears.
        sGameActivity.runOnUiThread(() -> {

            final Dialog dialog = new Dialog(sGameActivity,R.style.ChoosePhotoDialogStyle);

            View dialogView = LayoutInflater.from(sGameActivity).inflate(R.layout.czjy_choose_photo_dialog, null);
            TextView choosePhoto = dialogView.findViewById(R.id.choosePhoto);
            TextView takePhoto = dialogView.findViewById(R.id.takePhoto);
            // One listener serves both rows and tells them apart by view id; the dialog closes
            // right after the click, before the permission answer arrives.
            View.OnClickListener listener = v -> {
                switch (v.getId()) {
                    case R.id.choosePhoto:  //选择本地照片
                        RSPermissionWrapper storagePermission = new RSPermissionWrapper(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Allow Aurora Legend to access photos, media and files on your device.", "for storing game data.", true);
                        RastarSDKProxy.getInstance().checkSelfPermissions(sGameActivity, new RastarCallback() {
                            @Override
                            public void onResult(@NonNull RastarResult rastarResult) {
                                // Only a permission success opens the gallery with request code
                                // 31; any other result ends the flow with no Lua callback.
                                switch (rastarResult.code) {
                                    case StatusCode.SDK_REQUEST_PERMISSION_SUCCESS:
                                        PhotoUtils.doSelectFromAlbum(sGameActivity, 31);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, storagePermission);
                        break;
                    case R.id.takePhoto:    //使用相机拍照
                        RSPermissionWrapper cameraPermission = new RSPermissionWrapper(Manifest.permission.CAMERA, "Allow Aurora Legend to access photos, media and files on your device.", "for storing game data.", true);
                        RastarSDKProxy.getInstance().checkSelfPermissions(sGameActivity, new RastarCallback() {
                            @Override
                            public void onResult(@NonNull RastarResult rastarResult) {
                                // On success the URI is kept in mFileUri because case 30 of
                                // onSelectPhotoActivityResult crops from it rather than from the
                                // returned intent.
                                switch (rastarResult.code) {
                                    case StatusCode.SDK_REQUEST_PERMISSION_SUCCESS:
                                        mFileUri = PhotoUtils.doTakePhoto(sGameActivity, tmpFile, 30);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, cameraPermission);
                        break;
                }
                dialog.dismiss();
            };
            choosePhoto.setOnClickListener(listener);
            takePhoto.setOnClickListener(listener);
            dialog.setContentView(dialogView);

            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.y = 20;//设置Dialog距离底部的距离
            //将属性设置给窗体
            dialogWindow.setAttributes(lp);
            dialog.show();
        });

    }

    public void handleSelectPhotoRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){

    }

    /**
     * The camera (30) or gallery (31) result starts a crop into tmpFile with code 60, and the crop
     * result (60) saves the image and sends Lua "0" on success or "1" otherwise. Any result code
     * other than RESULT_OK, such as a cancel, returns with no Lua call.
     */
    public void onSelectPhotoActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            // tmpFile is null until showSelectPhotoDialog has run, so this case reports failure to
            // Lua at once.
            if (tmpFile == null) {
                ((CallBackReceiver) mCallback).luaCallback(mLuaFunctionCb, "1");
                return;
            }
            switch (requestCode) {
                case 30: //相机
                    if (mFileUri != null) {
                        PhotoUtils.startPhotoCrop(sGameActivity, photoSize, mFileUri, tmpFile, 60);
                        //说明启动过相机，临时变量也可以清空了。
                        mFileUri = null;
                    }
                    break;

                case 31: //图库
                    // The gallery returns the picked image as the intent's data URI; without an
                    // intent nothing happens and Lua is not called.
                    if (data != null) {
                        PhotoUtils.startPhotoCrop(sGameActivity, photoSize, data.getData(), tmpFile, 60);
                    }
                    break;

                case 60: //切图
                    String response = "1";
                    if (data != null && tmpFile.exists()) {
                        // For a requested path "img/head.png" the image is saved as /img/head.png
                        // under the app's files directory.
                        File save = new File(sGameActivity.getFilesDir(), mFilePath + "/" + mFilename);
                        // limitByte comes from the maxByte passed by Lua; the result stays "1"
                        // unless savePhotoBitmap reports success.
                        if (PhotoUtils.savePhotoBitmap(sGameActivity, Uri.fromFile(tmpFile), save, limitByte)) {
                            response = "0";
                        }
                    }
                    ((CallBackReceiver) mCallback).luaCallback(mLuaFunctionCb, response);
                    break;
            }
        }
    }

    /**
     * productIds is split by separator, so "a,b" with "," gives the list [a, b]; the details the
     * helper returns for those products of itemType go to Lua as text under functionId.
     */
    public void querySku(String productIds, final String itemType, final String separator, final int functionId)
    {
        sGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Setup runs on a new thread started from the UI thread, and the setup listener
                // starts one more thread, so querySkuDetails runs on its own thread rather than on
                // the one that delivers the setup result.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final IabHelper helper = new IabHelper(sGameActivity, null);
                        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                            public void onIabSetupFinished(final IabResult result) {
                                new Thread(new Runnable() {
                                    public void run() {
                                        Log.d("QuerySku", "Setup finished.");

                                        if (!result.isSuccess()) {
                                            // Oh noes, there was a problem.
                                            Log.e("QuerySku","Problem setting up in-app billing: " + result);
                                            helper.dispose();
                                        }
                                        else {
                                            Log.d("QuerySku", "Setup successful. Querying inventory.");
                                            // separator is used as a regular expression by
                                            // String.split, so characters such as "|" or "." must
                                            // be escaped by the caller.
                                            List<String> skus = Arrays.asList(productIds.split(separator));
                                            try {
                                                String skuDetails = helper.querySkuDetails(itemType, skus);
                                                ((CallBackReceiver) mCallback).luaCallback(functionId, skuDetails);
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                                ((CallBackReceiver) mCallback).luaCallback(functionId, "");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                ((CallBackReceiver) mCallback).luaCallback(functionId, "");
                                            } finally {
                                                // The helper is disposed on every path after setup
                                                // succeeds; a failed query gives Lua an empty string.
                                                // If setup fails, it is disposed above and Lua gets
                                                // no callback.
                                                helper.dispose();
                                            }
                                        }
                                    }
                                }).start();
                            }
							});
						}
					}).start();
			}
		});
	}
}
