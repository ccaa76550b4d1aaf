package com.solrotra.sdk.oversea.na.framework.webwrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * The SDK's web view: JavaScript is on, as the pages talk to the SDK through the JS interfaces
 * that the screens add.
 */
public class SdkWebview extends WebView {

    public SdkWebview(Context context) {
        super(context);
        init();
    }

    public SdkWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SdkWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so JavaScript is on however the view is made.
     */
    private void init() {
        getSettings().setJavaScriptEnabled(true);
    }

    public void setEnableHardwareAccelerated(boolean enable) {
        // Hardware layer when enabled, otherwise software; a null paint adds no layer effects.
        setLayerType(enable ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }
}
