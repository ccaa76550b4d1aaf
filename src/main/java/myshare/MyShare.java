/*
 * Bridges Lua share requests to the SDK proxy's share call. Lua passes a JSON string and callback
 * function IDs to shareToPlatform, which stores the IDs in public static fields, builds photo or
 * link content and hands it to the SDK with the callback fetched by initApp. The outcome arrives
 * later: CallBackReceiver calls the stored IDs for share results and resets both to -1. The
 * constructor must run before initApp, since initApp reads the SDK callback through the stored
 * activity.
 */
package myshare;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.share.model.RSShareContent;
import com.solrotra.sdk.oversea.na.share.model.RSShareLinkContent;
import com.solrotra.sdk.oversea.na.share.model.RSSharePhotoContent;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

public class MyShare {

    private static AppActivity context = null;
    private static boolean is_init = false;
    private static boolean is_share = false;
    private static RastarCallback shareCallback = null;
    /**
     * Lua function ID for a successful share, where -1 means no callback; set per request here and
     * cleared by CallBackReceiver once a share result arrives.
     */
    public static int shareCallbackId = -1;
    public static int shareFailCallbackId = -1;

    public MyShare(AppActivity context) {
        MyShare.context = context;
    }

    public static void initApp(String param) {
        // The guard turns repeated calls into no-ops, so the SDK callback is fetched only once;
        // param is not read.
        if(!is_init){
            is_init = true;
            // Share results are delivered through the SDK's common callback
            shareCallback = context.getRastarSDK().getRastarCallback();
        }

    }

    public static void oneKeyShare(int iCallLua, int iCallLuaFailed, String strParameter) {
    }


    public static void shareToPlatform(int iCallLua, String strParameter, String platformName) {
        try {
            JSONObject infoObj = new JSONObject(strParameter);
            logUtils("shareToPlatform: onBegin platformName=" + platformName);

            int type = 0;
            shareCallbackId = iCallLua;


            // optString turns a JSON number into text, so both "type":"2" and "type":2 give 2; a
            // non-numeric value throws NumberFormatException, caught below, and nothing is shared.
            if (infoObj.has("type"))
                type = Integer.parseInt(infoObj.optString("type"));

            // Reset on each call so a fail ID from an earlier request cannot fire for this one
            // when failCallback is absent.
            shareFailCallbackId = -1;
            if (infoObj.has("failCallback"))
                shareFailCallbackId = Integer.parseInt(infoObj.optString("failCallback"));

            // Facebook
            if (platformName.equals("Facebook")) {
                switch (type) {
                    case 2: {
                        String picturePath;
                        if (infoObj.has("image")) {
                            picturePath = infoObj.optString("image");
                            Uri photoUri = Uri.fromFile(new File(picturePath));
                            RSSharePhotoContent shareContent = new RSSharePhotoContent.Builder().setPhotoUri(photoUri).build();
                            shareToFacebook(context, shareContent, shareCallback);
                        } else if (infoObj.has("image_url")) {
                            picturePath = infoObj.optString("image_url");
                            Uri photoUri = Uri.parse(picturePath);
                            RSSharePhotoContent shareContent = new RSSharePhotoContent.Builder().setPhotoUri(photoUri).build();
                            shareToFacebook(context, shareContent, shareCallback);
                        } else
                            return;

                        logUtils("shareToPlatform picture --> " + picturePath );
                        break;
                    }

                    // Type 4 shares a link built from "url"; any type other than 2 or 4 shares
                    // nothing.
                    case 4: {
                        String url = infoObj.optString("url");
                        logUtils("shareToPlatform url --> " + url );
                        RSShareLinkContent linkContent = new RSShareLinkContent.Builder().setLinkUri(Uri.parse(url)).build();
                        shareToFacebook(context, linkContent, shareCallback);
                        break;
                    }
                    default:
                        break;
                }
                is_share =true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No platforms are reported: the empty JSONObject serialises to "{}".
     */
    public static String getSharePlatformInfo() {
        JSONObject infoObj = new JSONObject();
        return infoObj.toString();
    }

    private static void setPlatformInfo(String platformName, String appId, String appSecret, String redirectUrl) {
    }

    private static void showToastUtils(String message) {
    }

    private static void logUtils(String str) {

        Log.d("MyShare",str);
    }

    // 分享到的回调
    private static void callBack(final int callbackId, final String param) {

        // Runs the Lua function on the UI thread and then releases it, so an ID can be called back
        // only once; -1 is skipped.
        if (callbackId != -1) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackId, param);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackId);
                }
            });
        }
    }

    /**
     * Sharing goes through the SDK proxy with the "FACEBOOK" platform key.
     */
    private static void shareToFacebook(Activity context, RSShareContent content, RastarCallback callback){
        RastarSDKProxy.getInstance().share(context,content, "FACEBOOK",callback);
    }
}
