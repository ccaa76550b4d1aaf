/*
 * Shows a full-window dialog that loads an agreement page into a WebView and reports the user's
 * choice to a listener. show() stores the URL and listener before the dialog is shown, onCreate
 * copies the host Activity's full-screen flag and system UI bits onto the dialog window, and init
 * builds the views and loads the page. Refuse and Agree call the listener with BUTTON_NEGATIVE or
 * BUTTON_POSITIVE and then dismiss. The back key, allowed by setCancelable(true), closes the
 * dialog without calling the listener.
 */
package com.solrotra.sdk.oversea.en.user.agreement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.utils.SDKScreenUtils;

/**
 * 用户协议的弹窗
 */

public class AgreementDialog extends Dialog implements View.OnClickListener {
    private WebView webView;
    private ProgressBar progressBar;
    private TextView tipsView;
    /**
     * show() is the only way to build the dialog, since the constructor is private, and it always
     * overwrites this default with its own argument.
     */
    private String url = ApiUrl.API_USER_PROTOCOL;

    private Button refuseButton;
    private Button agreeButton;

    /**
     * May be null; the buttons then only dismiss.
     */
    private DialogInterface.OnClickListener clickListener;

    private AgreementDialog(Context context) {
        super(context);
        // The theme is set on the dialog's context here, before init inflates the layout from that
        // context in onCreate.
        getContext().setTheme(R.style.rastar_sdk_dialog_theme);
    }

    /**
     * The URL is set before show() because init(), which runs from onCreate, loads it then. A null
     * or empty URL here replaces the default and makes the dialog dismiss itself once shown.
     */
    public static AgreementDialog show(Context context, String url, DialogInterface.OnClickListener clickListener) {
        AgreementDialog dialog = new AgreementDialog(context);
        dialog.setUrl(url);
        dialog.setOnButtonClickListener(clickListener);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            Context themedContext = getContext();
            // 如果context被ContextThemeWrapper包装过，取其base context以找到宿主Activity
            if (getContext() instanceof ContextThemeWrapper) {
                themedContext = ((ContextThemeWrapper) getContext()).getBaseContext();
            }

            // 跟随宿主Activity的全屏状态和系统UI标记
            if (themedContext instanceof Activity) {
                final Activity activity = (Activity) themedContext ;
                boolean isFullScreen = SDKScreenUtils.isFullScreen(activity) ;
                if (isFullScreen) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                WindowManager.LayoutParams activityWlp = activity.getWindow().getAttributes() ;
                WindowManager.LayoutParams dialogWlp = window.getAttributes() ;

                // OR-ing keeps the dialog's own flags and adds the Activity's, so system bars the
                // Activity asks to hide are also asked hidden for the dialog.
                dialogWlp.systemUiVisibility |= activityWlp.systemUiVisibility ;

                window.setAttributes(dialogWlp);
            }
            // The dialog fills the window. This is set after the flags so the layout uses the final
            // attributes.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        // The back key cancels, but taps outside the content are ignored.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        init();
    }

    public void init() {
        setContentView(R.layout.rastar_sdk_dialog_agreements);
        progressBar = findViewById(R.id.rs_pb_dialog_agreements_progress);
        webView = findViewById(R.id.rs_dialog_agreements_web_view);
        tipsView = findViewById(R.id.rs_tv_user_dialog_agreements_tips);

        refuseButton = findViewById(R.id.rs_btn_agreements_refuse);
        agreeButton = findViewById(R.id.rs_btn_agreements_agree);

        refuseButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        tipsView.setOnClickListener(this);
        // Settings are applied before any load, so they hold for the first page.
        configureWebSettings(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            // A failed page load hides the progress bar and shows the tips view instead of a blank
            // page; a failed image or script does not.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (!request.isForMainFrame()) return;
                progressBar.setVisibility(View.GONE);
                tipsView.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is driven directly by the 0 to 100 progress value; onPageFinished or a
                // main-frame error hides it.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
        // The tips view starts hidden and appears only after a main-frame load error.
        tipsView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            // With no URL there is nothing to show, so the dialog closes without calling the
            // button listener, once it counts as showing (a dismiss during onCreate does nothing).
            webView.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        // Zoom, overview mode and a wide viewport let a page wider than the screen be scaled to
        // fit the dialog.
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        // WebStorage。既是htmle5中WebStorage的api
        settings.setDomStorageEnabled(true);
        // 开启数据库本地存储功能
        settings.setDatabaseEnabled(true);
        // 设置开启Application Caches,该功能对于在没有网络的情况下，Webview可以打开缓存之前访问过的网页
        settings.setAppCacheEnabled(true);
        // The application cache is kept in the application's cache directory.
        settings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        // 禁止对多窗口的支持
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == refuseButton.getId()) {
            // The listener runs before dismiss, so it sees the dialog still showing; with no
            // listener the button only closes it.
            if (clickListener != null) {
                clickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
            dismiss();
        } else if (v.getId() == agreeButton.getId()) {
            if (clickListener != null) {
                clickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            dismiss();
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOnButtonClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
