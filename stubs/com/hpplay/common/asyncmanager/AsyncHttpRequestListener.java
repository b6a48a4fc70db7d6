// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): told when an HTTP task has ended.
package com.hpplay.common.asyncmanager;

public interface AsyncHttpRequestListener {
    void onRequestResult(AsyncHttpParameter request);
}
