package com.vivo.ic.webview;

import android.content.Context;
import android.webkit.WebViewClient;

import java.util.HashMap;

/**
 * Stand-in for the vendor web-view SDK's client (not served by any registry): it adds the page's
 * JavaScript bridge to the web view and asks the subclass for the account values a page may read.
 */
public abstract class HtmlWebViewClient extends WebViewClient {
    protected final Context context;
    protected final CommonWebView webView;

    public HtmlWebViewClient(Context context, IBridge bridge, CommonWebView webView) {
        this.context = context;
        this.webView = webView;
        CommonJsBridge jsBridge = buildJsInterface();
        if (webView != null && jsBridge != null) {
            webView.addJavascriptInterface(jsBridge, "AppWebClient");
        }
    }

    protected abstract CommonJsBridge buildJsInterface();

    public abstract String getElapsedtime();

    public abstract boolean isLogin();

    public abstract String getToken();

    public abstract String getOpenId();

    public abstract String getValueForCookies(HashMap<String, String> cookies);

    public abstract String getUserName();

    public abstract String getUfsid();

    public abstract String getAaid();

    public abstract String getOaid();

    public abstract String getImei();

    public abstract String getVaid();
}
