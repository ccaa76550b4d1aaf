/*
 * Shows a web page in a dialog that fills the screen, under a title bar with a close button, with
 * a progress bar while loading and a retry view on failure. The static show sets title and url
 * first and then shows the dialog. onCreate runs on that first show: it matches the window to the
 * host activity's full-screen and system UI flags and calls initView, which reads title and url
 * once and starts loading. Setting them after the first show does not reload the page.
 */
package com.solrotra.sdk.oversea.en.module.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.framework.utils.SDKScreenUtils;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebview;

/**
 * <p/>
 * Description    : WebView 占满整个屏幕
 */
public class FullWebviewDialog extends Dialog implements View.OnClickListener {

    private RSTitleBar titleBar;
    private SdkWebview webView;
    private ProgressBar progressBar;
    private TextView retryView;

    public static FullWebviewDialog show(Context context, String title, String url) {
        FullWebviewDialog dialog = new FullWebviewDialog(context);
        // setTitle here is the String overload defined below, which stores the title for the title
        // bar rather than setting the window title.
        dialog.setTitle(title);
        dialog.setUrl(url);
        dialog.show();
        return dialog;
    }


    public FullWebviewDialog(Context context) {
        super(context);
        // The theme is applied to the dialog's context before onCreate inflates any views.
        getContext().setTheme(R.style.rastar_sdk_dialog_theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            Context context = getContext();
            // Dialog wraps its context in a ContextThemeWrapper, so the base context is unwrapped
            // to reach the Activity. If it is not an Activity, the flag and system UI copying are
            // skipped.
            if (getContext() instanceof ContextThemeWrapper) {
                context = ((ContextThemeWrapper) context).getBaseContext();
            }
            if (context instanceof Activity) {
                if (SDKScreenUtils.isFullScreen((Activity) context)) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                WindowManager.LayoutParams activityParams = ((Activity) context).getWindow().getAttributes();
                WindowManager.LayoutParams currentParams = window.getAttributes();
                // OR-ing in the activity's systemUiVisibility keeps the activity's system UI flags
                // in force while the dialog window has focus, without dropping flags the dialog
                // already had.
                currentParams.systemUiVisibility |= activityParams.systemUiVisibility;
                window.setAttributes(currentParams);
            }

            // Sizing the window to MATCH_PARENT both ways makes the dialog cover the screen
            // instead of wrapping its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        initView();
    }

    public void initView() {
        setContentView(R.layout.rastar_sdk_full_webview_dialog);

        titleBar = findViewById(R.id.rs_tb_full_webview_dialog_title);
        titleBar.setRightClickListener(this);

        webView = findViewById(R.id.rs_wv_full_webview_dialog);
        progressBar = findViewById(R.id.rs_pb_full_webview_dialog);
        retryView = findViewById(R.id.rs_tv_full_webview_dialog_user_tips);

        configureWebSettings(webView);
        retryView.setOnClickListener(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new load hides the retry view; an error of the page itself (not of an image
                // or script in it) hides the progress bar and shows it again.
                progressBar.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Returning early for non-main-frame requests keeps a page showing when only one
                // of its assets fails.
                if (!request.isForMainFrame()) return;
                progressBar.setVisibility(View.GONE);
                retryView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressBar.setVisibility(View.GONE);
                retryView.setVisibility(View.VISIBLE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });

        titleBar.setTitle(title);
        // An empty or null url shows the retry view at once and nothing is loaded; tapping it then
        // does nothing, since onClick also checks the url.
        if (TextUtils.isEmpty(url)) {
            retryView.setVisibility(View.VISIBLE);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title bar's right button, registered in initView, closes the dialog.
        if (id == RSTitleBar.rightButtonId) {
            dismiss();
        } else if (id == R.id.rs_tv_full_webview_dialog_user_tips) {
            if (!TextUtils.isEmpty(url)) {
                // reload repeats the WebView's current load rather than loading url again; it runs
                // only when a url was set.
                webView.reload();
            }
        }
    }

    /**
     * Read only by initView and onClick; both are null until the setters run.
     */
    private String title;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(WebView webView) {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setSupportZoom(true);                                   //支持缩放
            webSettings.setLoadWithOverviewMode(true);                          //自适应屏幕
            webSettings.setUseWideViewPort(true);                               //可任意比例缩放视图
            webSettings.setDefaultTextEncodingName("utf-8");                    //设置编码规则
            webSettings.setLoadsImagesAutomatically(true);                      //支持自动加载图片
            webSettings.setJavaScriptEnabled(true);                             //支持 Javascript
            webSettings.setDomStorageEnabled(true);                             //开启 DOM storage
            webSettings.setDatabaseEnabled(true);                               //开启 Database storage
            webSettings.setAppCacheEnabled(true);                               //开启 AppCache Support
            webSettings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath()); //设置 AppCache 存放位置
            webSettings.setSupportMultipleWindows(false);                       //设置 WebView 禁止打开新窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);         //设置 JavaScript 允许 window.open()
        }
    }
}
