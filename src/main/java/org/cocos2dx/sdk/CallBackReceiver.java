/*
 * Receives SDK results and turns each status code into Lua calls, toasts or activity actions.
 * Login, exit and pay results call Lua functions whose IDs live in AppActivity static fields,
 * share results use the IDs MyShare stored, and init and switch success call Lua global functions
 * by name. Account events also set the shared RastarSDK.is_logout flag. Lua calls run on the GL
 * thread, and per-request IDs are released after one use.
 */
package org.cocos2dx.sdk;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.rastargames.auroralegend.R;

import myshare.MyShare;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收各种回调类
 */

public class CallBackReceiver implements RastarCallback {

    private AppActivity cocos2dxActivity = null;
    private float payMoney;
    private final String TAG = "CallbackReceiver";
    private JSONObject payExtInfo = null;
    public CallBackReceiver(AppActivity activity) {
        cocos2dxActivity = activity;
    }

    @Override
    public void onResult(RastarResult result) {

        // Codes not listed here are ignored.
        switch (result.code) {
            case StatusCode.SDK_INIT_SUCCESS:

                cocos2dxActivity.initSuccess();
                // Marks the activity initialised, then calls gf_afterSdkInit on the GL thread,
                // where the Lua engine runs.
                cocos2dxActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("gf_afterSdkInit", "");
                    }
                });
                break;
            case StatusCode.SDK_INIT_FAIL: // retry after a delay
                // new Handler() binds to the calling thread's Looper. After 2000 ms it shows a
                // toast and calls initSDK again; if that attempt also reports SDK_INIT_FAIL, this
                // case schedules another retry.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cocos2dxActivity, R.string.sdk_init_failure, Toast.LENGTH_SHORT).show();
                        cocos2dxActivity.getRastarSDK().initSDK();

                    }
                }, 2000);
                break;
            case StatusCode.SDK_EXIT_SUCCESS: // game exit
                // Clears the logout flag and queues the Lua exit callback, then finishes the
                // activity and ends the process with exit status 1.
                RastarSDK.is_logout = false;
                luaCallback(AppActivity.luaExitFunctionID,"");
                cocos2dxActivity.finish();
                System.exit(1);
                break;

            case StatusCode.SDK_LOGIN_SUCCESS:
                try {
                    // Repackages the login data for Lua's verify function: token, bindInfo, utime
                    // in whole seconds (1700000000999 ms becomes 1700000000) and the game id. If
                    // result.data is not valid JSON the exception is caught and no Lua call is
                    // made.
                    JSONObject dataObj = new JSONObject(result.data);
                    JSONObject jsonObject = new JSONObject();
                    String token = dataObj.optString("accessToken");
                    String bindInfo = dataObj.optString("bindInfo");
                    Log.d("bindInfo data of CallBackReceiver.java", bindInfo);
                    jsonObject.put("token", token);
                    jsonObject.put("bindInfo", bindInfo);
                    jsonObject.put("utime", System.currentTimeMillis() / 1000);
                    jsonObject.put("gid", AppActivity.gid);
                    luaCallback(AppActivity.luaVerifyFunctionID, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case StatusCode.SDK_LOGIN_FAIL:
                Log.d("SDK_LOGIN_FAIL", result.toString());
                // The toast is posted to the UI thread; the failure then reaches Lua through the
                // same function as a cancelled login.
                cocos2dxActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cocos2dxActivity, R.string.sdk_login_failure, Toast.LENGTH_LONG).show();
                    }
                });
                luaCallback(AppActivity.luaLoginCancelFuncID,"");
                break;

            case StatusCode.SDK_LOGIN_CANCEL:

                RastarSDK.is_logout = false;
                luaCallback(AppActivity.luaLoginCancelFuncID,"");
                break;
            case StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS:

                RastarSDK.is_logout = false;
                // The payload is sent even if parsing result.data fails: it then holds whatever
                // was put before the exception, at least "{}". jsonObject is never reassigned, so
                // the Runnable can capture it.
                JSONObject jsonObject = new JSONObject();
                JSONObject dataObj;
                try {
                    dataObj = new JSONObject(result.data);
                    String token = dataObj.optString("accessToken");
                    jsonObject.put("token", token);
                    jsonObject.put("utime", System.currentTimeMillis() / 1000);
                    jsonObject.put("gid", AppActivity.gid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                cocos2dxActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("gf_userSwitchSucc", jsonObject.toString());
                    }
                });
                break;

            case StatusCode.SDK_SWITCH_ACCOUNT_FAIL:
                RastarSDK.is_logout = false;
                cocos2dxActivity.letUserLogout();
                break;
            case StatusCode.SDK_SWITCH_ACCOUNT_CANCEL:
                RastarSDK.is_logout = false;
                luaCallback(AppActivity.luaLoginCancelFuncID,"");
                break;
            case StatusCode.SDK_LOGOUT:

                // Only logout sets the flag to true; exit, login cancel and each account-switch
                // outcome reset it to false.
                RastarSDK.is_logout = true;
                cocos2dxActivity.letUserLogout();
                break;

            case StatusCode.SDK_SHARE_SUCCESS:

                // Both IDs are cleared after every share result, so a later result cannot reach a
                // Lua function from an earlier request; luaCallback releases only the one it
                // calls.
                luaCallback(MyShare.shareCallbackId,result.toString());
                MyShare.shareCallbackId = -1;
                MyShare.shareFailCallbackId = -1;
                break;

            case StatusCode.SDK_SHARE_FAILED:
                // Without a failCallback in the request the ID is -1 and Lua is not called.
                luaCallback(MyShare.shareFailCallbackId,result.toString());
                MyShare.shareCallbackId = -1;
                MyShare.shareFailCallbackId = -1;
                break;

            case StatusCode.SDK_SHARE_CANCEL:
                // A cancelled share notifies no Lua function.
                MyShare.shareCallbackId = -1;
                MyShare.shareFailCallbackId = -1;
                break;

            case StatusCode.SDK_PAY_SUCCESS:
                // Lua gets "0" for success and "1" for both failure and cancel, so it cannot tell
                // those two apart.
                luaCallback(AppActivity.luaPayCallbackFunctionID, "0");
                break;
            case StatusCode.SDK_PAY_FAIL:
                luaCallback(AppActivity.luaPayCallbackFunctionID, "1");
                Log.d("CallBackReceiver","Do sdk pay fail. ==> "+ result.toString());
                break;
            case StatusCode.SDK_PAY_CANCEL:
                luaCallback(AppActivity.luaPayCallbackFunctionID, "1");
                break;
            default:
                break;
        }
    }

    /**
     * On invalid JSON the exception is caught and payExtInfo keeps its previous value.
     */
    public void setExtInfo(String extInfo) {
        try {
            payExtInfo = new JSONObject(extInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void setPayMoney(float money) {
        payMoney = money;

    }

    /**
     * Posts to the GL thread, calls the Lua function with arg, then releases it, so each ID serves
     * one call; -1 marks an absent callback and is skipped.
     */
    public void luaCallback(final int luaFunctionId, final String arg) {
        if (luaFunctionId != -1) {
            cocos2dxActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, arg);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                }
            });
        }
    }

    private void showToastUtils(String str) {
    }

    private void logUtils(String str) {
    }

}
