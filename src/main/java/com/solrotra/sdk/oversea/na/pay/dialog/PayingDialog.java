/*
 * Shows a payment web page in a dialog and turns the page's outcome into an SDK result.
 * setCallbackAndUrl supplies the url and callback before the dialog is shown; onCreate then builds
 * the view and loads the page, while a loading dialog tracks progress. The page reports the
 * outcome through the script object payUtils, whose methods post a status code to a Handler.
 * handleMessage then stops the page, closes the dialog and dispatches to a success, failure or
 * cancel handler. Each of these handlers reports the result and asks PayAnalyzer to schedule an
 * order status check.
 */
package com.solrotra.sdk.oversea.na.pay.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.R;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.SDKScreenUtils;
import com.solrotra.sdk.oversea.na.framework.view.debug.DebugDialog;
import com.solrotra.sdk.oversea.na.framework.view.loading.LoadingDialog;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebCallback;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebChromeClient;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebJsInterface;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebview;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebviewClient;
import com.solrotra.sdk.oversea.na.pay.analyze.PayAnalyzer;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;

public class PayingDialog extends Dialog implements Handler.Callback, View.OnClickListener {    
    private SdkWebview webView;
    private String url;
    private RastarCallback callback;
    private SdkWebChromeClient chromeClient;
    private SdkWebviewClient webViewClient;
    private LoadingDialog loadingDialog;
    /**
     * Connects page load events to the loading dialog and, on a load error, to a failure result.
     */
    private SdkWebCallback webCallback = new SdkWebCallback() {
        @Override
        public void loadStart(String url) {
            showLoading();
        }

        @Override
        public void loading(int percentage) {
            // Progress is shown with spaces around it, so 45 becomes " 45 %", and only while the
            // loading dialog is visible.
            updateLoadingText(" " + percentage + " %");
        }

        @Override
        public void loadFinish(String url) {
            try {
                hideLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void loadError(String url, String msg) {
            if (callback != null) {
                // A load error reports SDK_PAY_FAIL but, unlike the results sent by the page, does
                // not schedule an order check.
                callback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, "network exception. load payinfo error."));
            }
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Placed in finally so the toast with the load error message appears even if
                // dismiss throws.
                showToast(msg);
            }
        }

        @Override
        public void shouldOverrideUrlLoading(String url) {

        }
    };

    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the dialog; the script bridge posts its results here.
     */
    private final Handler handler = new Handler(this);

    public PayingDialog(Context context) {
        super(context);
    }

    /**
     * Must be called before the dialog is first shown, because onCreate loads url straight away.
     */
    public void setCallbackAndUrl(RastarCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(R.style.rastar_sdk_dialog_theme);
        Window window = getWindow();
        if (window != null) {
            Activity activity = RastarSdkCore.getInstance().getActivity();
            // Follows the host activity: fullscreen is added or cleared to match it, and its
            // system UI visibility flags are OR'd into this window so bars it hides stay hidden.
            if (SDKScreenUtils.isFullScreen(activity)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (activity != null) {
                WindowManager.LayoutParams parentParams = activity.getWindow().getAttributes();
                WindowManager.LayoutParams params = window.getAttributes();
                params.systemUiVisibility = params.systemUiVisibility | parentParams.systemUiVisibility;
                window.setAttributes(params);
            }
        }
        initView();
    }

    public void initView() {
        setContentView(R.layout.rastar_sdk_pay_pay_ing_dialog);
        webView = findViewById(R.id.rs_ppid_webview);
        // A touch outside does not close the dialog, but the back key cancels it, and the cancel
        // listener then reports SDK_PAY_CANCEL.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtils.d("in paying. user cancel pay. on click back key down.");
                callback.onResult(new RastarResult(StatusCode.SDK_PAY_CANCEL, null, "user cancel pay."));
            }
        });

        initWebView();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Whatever the code, the page is stopped and the dialog closed first; codes other than the
        // three pay codes do nothing more.
        try {
            if (webView != null) {
                webView.stopLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isShowing()) {
            dismiss();
        }

        switch (msg.what) {
            case StatusCode.SDK_PAY_SUCCESS:
                handlePaySuccess();
                break;
            case StatusCode.SDK_PAY_FAIL:
                handlePayFail("pay fail.");
                break;
            case StatusCode.SDK_PAY_CANCEL:
                handlePayCancel("pay cancel.");
                break;
            default:
                break;
        }
        return true;
    }

    @SuppressLint("AddJavascriptInterface")
    private void initWebView() {
        chromeClient = new SdkWebChromeClient(getContext(), webCallback);
        webViewClient = new SdkWebviewClient(getContext(), webCallback);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        // Exposes PayJsInterface to the page under the name payUtils, so the page can call its
        // annotated methods from script.
        webView.addJavascriptInterface(new PayJsInterface(RastarSdkCore.getInstance().getActivity()), "payUtils");
        webView.getSettings().setDomStorageEnabled(true);//开启 DOM storage API 功能
        String oldUA = webView.getSettings().getUserAgentString();//获取默认的userAgent
        // Appends a fixed suffix to the default user agent and keeps the original value in front.
        webView.getSettings().setUserAgentString(oldUA + "/RaStar/OverSea/Android");//拼接自己额userAgent

        // This first loading dialog can be cancelled with the back key but not by an outside
        // touch. hideLoading clears it, and later ones come from showLoading with default
        // settings.
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        webView.loadUrl(url);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Cleared even when it was not showing, so the next loadStart builds a new one.
            loadingDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateLoadingText(String text) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setLoadingMessage(text);
        }
    }

    /**
     * With no callback, only a toast is shown and no success event is tracked; the order check is
     * scheduled in both cases.
     */
    private void handlePaySuccess() {
        if (callback != null) {
            //成功
            callback.onResult(new RastarResult(StatusCode.SDK_PAY_SUCCESS, null, "pay successfully."));

            //上报计费点
            RastarSdkTrack.getInstance().channelEventTracking("pay_success", null);
        } else {
            showToast("pay successfully");
        }
        //开启订单查询
        PayAnalyzer.getInstance().scheduleOrderCheck();
    }

    private void handlePayFail(String msg) {
        if (callback != null) {
            //失败
            callback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, msg));
        } else {
            showToast(msg);
        }

        // A failure also raises a debug dialog and an error report before the order check is
        // scheduled.
        DebugDialog.showDebugDialog(
                getContext(),
                "error_pay",
                msg
        );

        //上报错误点
        RastarSdkTrack.getInstance().collectError("error_pay", msg);
        //开启订单查询
        PayAnalyzer.getInstance().scheduleOrderCheck();
    }

    private void handlePayCancel(String msg) {
        if (callback != null) {
            // The callback always gets the fixed text "pay cancel.", while the toast shows msg.
            callback.onResult(new RastarResult(StatusCode.SDK_PAY_CANCEL, null, "pay cancel."));
        } else {
            showToast(msg);
        }

        //开启订单查询
        PayAnalyzer.getInstance().scheduleOrderCheck();
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public class PayJsInterface extends SdkWebJsInterface {
        public PayJsInterface(Activity activity) {
            super(activity, webView);
        }

        @JavascriptInterface
        @Override
        public void payClose() {
            super.payClose();
            // Script interface methods run on a WebView background thread, so the result is posted
            // to the handler rather than handled here.
            handler.sendEmptyMessage(StatusCode.SDK_PAY_CANCEL);
        }

        @JavascriptInterface
        @Override
        public void paySuccess() {
            super.paySuccess();
            handler.sendEmptyMessage(StatusCode.SDK_PAY_SUCCESS);
        }

        @JavascriptInterface
        @Override
        public void payFail() {
            super.payFail();
            handler.sendEmptyMessage(StatusCode.SDK_PAY_FAIL);
        }

        @Override
        public void payDismiss(int responseCode) {
            super.payDismiss(responseCode);
            // Forwards the raw response code as the message; handleMessage acts on it only if it
            // equals one of the three pay status codes.
            handler.sendEmptyMessage(responseCode);
        }

        @JavascriptInterface
        public void chooseLanguage(String resultData) {
        }
    }

}
