package com.vivo.ic.webview;

/**
 * Stand-in for the vendor web-view SDK's JavaScript bridge (not served by any registry): the page
 * calls these by name with a data string and a callback id.
 */
public abstract class CommonJsBridge {
    public abstract void webViewFull(String data, String callbackId);

    public abstract void share(String data, String callbackId);

    public abstract void login(String data, String callbackId);
}
