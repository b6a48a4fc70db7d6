// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): where the SDK sends its HTTP requests through the app.
package com.hpplay.sdk.source.http;

import com.hpplay.sdk.source.api.IHttpSendRequestListener;

public class HttpRequestManager {
    private static final HttpRequestManager INSTANCE = new HttpRequestManager();
    private IHttpSendRequestListener listener;

    public static HttpRequestManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setHttpSendRequestListener(IHttpSendRequestListener l) {
        listener = l;
    }
}
