package com.solrotra.sdk.oversea.na.framework.webwrapper;

/**
 * Webview 相关回调
 */
public interface SdkWebCallback {

    /**
     * 页面开始加载
     * @param url url
     */
    void loadStart(String url);

    /**
     * 页面加载结束
     * @param url url
     */
    void loadFinish(String url);

    /**
     * 页面加载出错
     * @param url url
     */
    void loadError(String url, String errorCode);

    /**
     * 拦截 url
     * @param url url
     */
    void shouldOverrideUrlLoading(String url);

    /**
     * 加载进度
     * @param progress 进度
     */
    void loading(int progress);
}
