// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): receives the answer to an HTTP request.
package com.hpplay.sdk.source.api;

public interface IHttpResponseReceiver {
    void onResponseCallback(int code, String body);
}
