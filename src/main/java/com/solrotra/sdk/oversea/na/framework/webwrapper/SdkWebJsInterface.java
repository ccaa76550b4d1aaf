/*
 * Object exposed to page JavaScript; each @JavascriptInterface method can be called from script,
 * logs the call, and then acts. Navigation methods drive jsWebview on the UI thread through
 * jsContext.runOnUiThread. Query methods return device or app data as ints or strings, and contact
 * methods start intents from jsContext. Both fields are public and replaceable through setters;
 * most methods read jsContext with no null check, so it must be set before the page calls in. The
 * account and payment entry points only write a log line.
 */
package com.solrotra.sdk.oversea.na.framework.webwrapper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.SDKDeviceUtils;

import java.util.List;

/**
 * JS接口类
 */
public class SdkWebJsInterface {

    public String queryUrl;//暂不明确用意
    public boolean isJumpWeixinPay = false;//暂不明确用意
    /**
     * WebView that the navigation methods act on; may be replaced with setWebview.
     */
    public WebView jsWebview;
    public Activity jsContext;

    public SdkWebJsInterface(Activity context, WebView webview) {
        jsWebview = webview;
        jsContext = context;
    }

    public void setWebview(WebView webview) {
        jsWebview = webview;
    }

    public void setContext(Activity context) {
        jsContext = context;
    }

    //----------------------------------- WEB跟APP通信base ------------------------------------

    /**
     * 停止加载页面
     */
    @JavascriptInterface
    public void enClose() {
        printLog("enClose");
        // Bridge calls arrive on a WebView background thread, and WebView methods must run on the
        // UI thread, hence the hop through the activity.
        jsContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (jsWebview != null) {
                    jsWebview.stopLoading();
                }
            }
        });
    }

    /**
     * 页面化返回
     */
    @JavascriptInterface
    public void goBack() {
        printLog("goBack");
        jsContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // At the start of history the call is a no-op instead of leaving the page.
                if (jsWebview.canGoBack()) {
                    jsWebview.goBack();
                }
            }
        });
    }

    /**
     * 页面前进
     */
    @JavascriptInterface
    public void goForward() {
        printLog("goForward");
        jsContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (jsWebview.canGoForward()) {
                    jsWebview.goForward();
                }
            }
        });
    }

    /**
     * 获取web当前 view 的方向
     *
     * @return 0为竖屏, 1为横屏
     */
    @JavascriptInterface
    public int getWebOrientation() {
        printLog("getWebOrientation");
        // Returns 1 for landscape, but also when jsContext is null or the orientation is
        // undefined; only a known portrait gives 0.
        if (jsContext != null && jsContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            return 0;
        else
            return 1;
    }

    /**
     * 检查 app 是否安装
     *
     * @param packageName 包名
     * @return 0未安装, 1已安装
     */
    @JavascriptInterface
    public int isAppInstalled(String packageName) {
        printLog("isAppInstalled");
        // Converts the boolean to 1 or 0 so script gets a plain number.
        return AppUtils.isInstallApp(jsContext, packageName) ? 1 : 0;
    }

    /**
     * 根据包名安装 App
     *
     * @param packageName 包名
     */
    @JavascriptInterface
    public void installApp(String packageName) {
        printLog("installApp");
        AppUtils.installAppSilent(jsContext, packageName);
    }

    /**
     * 根据包名运行 App
     *
     * @param packageName 包名
     */
    @JavascriptInterface
    public void launchApp(String packageName) {
        printLog("launchApp");
        AppUtils.launchApp(jsContext, packageName);
    }

    /**
     * 获取 MAC 地址
     *
     * @return Mac地址
     */
    @JavascriptInterface
    public String getMacAddress() {
        printLog("getMacAddress");
        return SDKDeviceUtils.getMacAddress(jsContext);
    }

    /**
     * 获取设备 IMEI 码
     *
     * @return IMEI
     */
    @JavascriptInterface
    public String getDeviceIMEI() {
        printLog("getDeviceIMEI");
        return SDKDeviceUtils.getPhoneIMEI(jsContext, true);
    }

    /**
     * 显示 Toast 提示
     *
     * @param text 展示内容
     */
    @JavascriptInterface
    public void showToast(String text) {
        printLog("showToast");
        Toast.makeText(jsContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copy 文本
     *
     * @param text 需要复制的内容
     */
    @JavascriptInterface
    public void copyText(String text) {
        printLog("copyText");
        // Null or empty text is skipped; otherwise the trimmed text is placed on the clipboard
        // under the label "code".
        if (!TextUtils.isEmpty(text)) {
            //获取剪贴板管理器
            ClipboardManager cm = (ClipboardManager) jsContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("code", text.trim()));
        }
    }

    /**
     * 加入 QQ 群
     *
     * @param key 群Key
     * @return 是否成功打开
     */
    @JavascriptInterface
    public boolean joinQQGroup(String key) {
        printLog("joinQQGroup");
        Intent intent = new Intent();
        // The key is appended to the URI as given; if no app handles the intent, startActivity
        // throws, a toast is shown and false is returned.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            jsContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            showToast("未安装手Q或安装的版本不支持");
        }
        return false;
    }

    /**
     * 打开 QQ 应用
     *
     * @param qqNum Qq号
     */
    @JavascriptInterface
    public void openQQ(String qqNum) {
        printLog("openQQ");
        // Copies the number, tells the user, then launches the app by package name through
        // AppUtils.
        copyText(qqNum);
        showToast("已复制QQ号码到剪贴板");
        launchApp("com.tencent.mobileqq");
    }

    /**
     * 打开微信应用
     *
     * @param wechatNum 微信号码
     */
    @JavascriptInterface
    public void openWechat(String wechatNum) {
        printLog("openWechat");
        copyText(wechatNum);
        showToast("已复制微信号码到剪贴板");
        launchApp("com.tencent.mm");
    }

    /**
     * 打开邮箱
     *  @param em 邮箱
     *
     */
    @JavascriptInterface
    public void openMail(String em) {
        printLog("openMail");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The address is appended after the mailto scheme; without a mail app the
        // ActivityNotFoundException is logged and nothing else happens.
        intent.setData(Uri.parse("mailto:" + em));
        try {
            jsContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开拨打电话
     *
     * @param phoneNum 电话号码
     */
    @JavascriptInterface
    public void openPhone(String phoneNum) {
        printLog("openPhone");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        intent.setData(Uri.parse("tel:" + phoneNum));
        jsContext.startActivity(intent);
    }

    /**
     * 获取 SDK Version
     *
     * @return SDK 版本
     */
    @JavascriptInterface
    public String getSdkVersion() {
        printLog("getSdkVersion");
        return RastarSdkCore.getInstance().getSDKVersion();
    }

    /**
     * 获取 SDK DeviceID
     *
     * @return SDK DeviceID
     */
    @JavascriptInterface
    public String getSdkDeviceID() {
        printLog("getSdkDeviceID");
        return SDKDeviceUtils.getSDKDeviceId(jsContext);
    }

    /**
     * 同步SDK帐号信息
     *
     * @param uid   用户ID
     * @param token 登录Token
     */
    @JavascriptInterface
    public void syncSdkAccount(String uid, String token) {
        // Only the uid is written to the log; the token is not used.
        printLog("syncSdkAccount(" + uid + ")");
    }

    /**
     * SDK 游客账号转正式
     *
     * @param token       Token
     * @param accountName 帐号
     */
    @JavascriptInterface
    public void formalizeSdkVisitorAccount(String token, String accountName) {
        printLog("formalizeSdkVisitorAccount(" + accountName + ")");
    }

    @JavascriptInterface
    public void formalizeSdkVisitorAccount() {
        // Script calls with no arguments reach this overload, which also only logs.
        printLog("formalizeSdkVisitorAccount()");
    }

    /**
     * 登出账号
     */
    @JavascriptInterface
    public void logoutSdkAccount() {
        printLog("logoutSdkAccount");
    }

    /**
     * 支付关闭回调
     */
    @JavascriptInterface
    public void payClose() {
        printLog("payClose");
    }

    /**
     * 支付成功回调
     */
    @JavascriptInterface
    public void paySuccess() {
        printLog("paySuccess");
    }

    /**
     * 支付失败回调
     */
    @JavascriptInterface
    public void payFail() {
        printLog("payFail");
    }

    /**
     * 查询支付状态回调
     *
     * @param orderInfo 订单号
     */
    @JavascriptInterface
    public void payQuery(String orderInfo) {
        printLog("payQuery");
        // Delegates to payQueryLocal, which at present only logs.
        payQueryLocal(orderInfo);
    }

    /**
     * 银联支付回调
     *
     * @param jsonOrderInfo 订单信息
     */
    @JavascriptInterface
    public void payUpomp(String jsonOrderInfo) {
        printLog("payUpomp：" + jsonOrderInfo);
    }

    /**
     * Not annotated, so page script cannot call it; only Java code can.
     */
    public void payDismiss(int toastResId) {
        printLog("payDismiss");
    }

    /**
     * 微信支付回调
     *
     * @param orderId 订单号
     */
    @JavascriptInterface
    public void payWeixin(String orderId) {
        printLog("payWeixin：" + orderId);
    }

    /**
     * 本地查询订单支付状态
     *
     * @param orderId 订单号
     */
    private void payQueryLocal(String orderId) {
        printLog("payQueryLocal");
    }

    /**
     * 输出 LOG
     *
     * @param message 打印信息
     */
    private void printLog(String message) {
        // Every bridge call is logged at warning level under the tag webjs.
        Log.w("webjs", "[WebviewJS接口调用]--->" + message);
    }

    /**
     * 检查是否有可处理该 Intent 的 App
     *
     * @param context context
     * @param intent  intent
     * @return true 存在, false 不存在
     */
    private boolean checkApkExist(Context context, Intent intent) {
        // Returns true when at least one activity resolves the intent; flags 0 means no extra
        // match filtering.
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return list.size() > 0;
    }


}
