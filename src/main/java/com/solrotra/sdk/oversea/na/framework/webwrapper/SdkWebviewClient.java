package com.solrotra.sdk.oversea.na.framework.webwrapper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reports page loads to an SdkWebCallback. Pages load inside the view; links of other schemes
 * (market:, mailto:, apps) are handed to the app that opens them.
 */
public class SdkWebviewClient extends WebViewClient {

    private final Context context;
    private final SdkWebCallback callback;

    public SdkWebviewClient(Context context) {
        // The callback may be null; every report below checks for it.
        this(context, null);
    }

    public SdkWebviewClient(Context context, SdkWebCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (callback != null) {
            callback.loadStart(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callback != null) {
            callback.loadFinish(url);
        }
    }

    /**
     * Called for the main page only, so a failed image or script does not count as an error.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (callback != null) {
            callback.loadError(failingUrl, description);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (callback != null) {
            // The callback is only notified; the decision below does not depend on it.
            callback.shouldOverrideUrlLoading(url);
        }
        // Returning false lets the WebView load http and https itself; a null url is left to the
        // WebView too.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the link start from a context that may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // no app opens this link; the page stays as it is
        }
        // A non-web scheme is never loaded by the WebView, even when no app took it.
        return true;
    }
}
