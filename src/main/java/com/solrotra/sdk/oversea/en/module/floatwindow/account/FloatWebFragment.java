/*
 * Shows a web page inside a fragment and lets that page call back into the app through a script
 * bridge. newInstance stores the caller's bundle as arguments, and onCreate registers a file-pick
 * result handler with RSCallbackManager. onCreateView runs initViews, which wires the title bar,
 * the SdkWebview and the progress bar, then builds the chrome client and the bridge. onViewCreated
 * then loads the "url" argument. The title bar is visible only in portrait orientation, and that
 * visibility is set both when the views are created and on each configuration change.
 */
package com.solrotra.sdk.oversea.en.module.floatwindow.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebCallback;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebChromeClient;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebJsInterface;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebview;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebviewClient;

public class FloatWebFragment extends BaseFragment {

    private SdkWebview webView;
    private ProgressBar progressBar;
    private SdkWebChromeClient chromeClient;
    private RSTitleBar titleBar;

    /**
     * Only loading reacts to page events: progress 0 shows the bar and 100 hides it, while values
     * in between leave it as it is. This instance is handed to SdkWebChromeClient in initWebView,
     * which is how progress reaches the bar.
     */
    private SdkWebCallback webCallback = new SdkWebCallback() {
        @Override
        public void loadStart(String s) {

        }

        @Override
        public void loading(int i) {
            // progressBar stays null until initViews has run, so a report that arrives earlier is
            // ignored instead of throwing.
            if (progressBar != null) {
                if (i == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (i == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void shouldOverrideUrlLoading(String s) {

        }

        @Override
        public void loadFinish(String s) {

        }

        @Override
        public void loadError(String s, String s1) {

        }
    };

    /**
     * The same constant is used to register the result handler and is passed to
     * chromeClient.onActivityResult, so the registration and the forwarded call always carry the
     * same request code.
     */
    private static final int REQUEST_CODE_PICK_FILE = RSCallbackManagerImpl.RequestCodeOffset.PICK_FILE.toRequestCode();

    /**
     * With a null bundle the fragment has no arguments, and onViewCreated then loads nothing.
     */
    public static FloatWebFragment newInstance(Bundle bundle) {

        FloatWebFragment fragment = new FloatWebFragment();
        if (null != bundle) {
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate, before initWebView creates chromeClient, so a result
        // that arrives while chromeClient is null is dropped. Either way the handler returns true.
        RSCallbackManager.getInstance().registerCallbackImpl(REQUEST_CODE_PICK_FILE, new RSCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent intent) {
                if (null != chromeClient) {
                    chromeClient.onActivityResult(REQUEST_CODE_PICK_FILE, resultCode, intent);
                }
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rastar_sdk_fragment_float_web, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (null != arguments) {
            // A missing or empty "url" leaves the web view blank. webView is already set here
            // because onCreateView runs initViews before this method.
            String url = arguments.getString("url", "");
            if (!TextUtils.isEmpty(url)) {
                LogUtils.d(String.format("Loading url: %s", url));
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the title bar, and any other orientation hides it.
        titleBar.setVisibility(Configuration.ORIENTATION_PORTRAIT == newConfig.orientation ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only a click whose view id is RSTitleBar.rightButtonId closes the fragment; other clicks go to the
        // base class alone.
        if (v.getId() == RSTitleBar.rightButtonId) {
            exit();
        }
    }

    private void initViews(View view) {
        titleBar = view.findViewById(R.id.rs_tb_float_web);
        webView = view.findViewById(R.id.rs_fw_wv_fragment_web);
        progressBar = view.findViewById(R.id.rs_fw_pb_fragment_progress);
        initWebView();
        // onConfigurationChanged fires only on later changes, so the starting orientation has to
        // be applied here as well.
        titleBar.setVisibility(Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("AddJavascriptInterface")
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webView.setWebViewClient(new SdkWebviewClient(getActivity()));

        // WebSettings 设置
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webView.setEnableHardwareAccelerated(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setWebChromeClient(chromeClient);
        webView.setEnableHardwareAccelerated(false);

        // This instance receives webCallback for progress and also gets the forwarded file-pick
        // results, so it must be the one installed on the web view.
        chromeClient = new SdkWebChromeClient(getActivity(), webCallback);
        webView.setWebViewClient(new SdkWebviewClient(getActivity()));
        webView.setWebChromeClient(chromeClient);

        String defaultUserAgent = webView.getSettings().getUserAgentString();
        // The suffix is appended to the device's default agent string rather than replacing it.
        webView.getSettings().setUserAgentString(defaultUserAgent + "/RaStar/OverSea/Android");
        // Page script reaches the bridge under the name "webUtils", for example
        // webUtils.enRefresh().
        webView.addJavascriptInterface(new FloatWebJsInterface(getActivity()), "webUtils");
        webView.setBackgroundColor(0);
    }

    /**
     * Reads the outer webView field when it is constructed, so it must be created after initViews
     * has assigned webView. The cast requires the given context to be an Activity.
     */
    class FloatWebJsInterface extends SdkWebJsInterface {
        public FloatWebJsInterface(Context context) {
            super((Activity) context, webView);
        }

        @JavascriptInterface
        public void enRefresh() {
            // Calling this from the page only writes a log line and changes no state.
            LogUtils.d("FlowatRestarWebView: enRefresh");
        }

        @Override
        @JavascriptInterface
        public void enClose() {
            // The base class handles the close, and the log line is written after it returns.
            super.enClose();
            LogUtils.d("wap 调用enClose");
        }
    }
}
