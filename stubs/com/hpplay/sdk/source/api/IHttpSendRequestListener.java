// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): an HTTP request the SDK asks the app to send.
package com.hpplay.sdk.source.api;

public interface IHttpSendRequestListener {
    void doSendRequest(int what, int arg1, String arg2, IHttpResponseReceiver receiver);
}
