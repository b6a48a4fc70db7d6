// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the remote form of an HTTP request to send.
package com.hpplay.sdk.source;

import android.os.RemoteException;

public interface HttpSendRequestCallback {
    void doSendRequest(int what, int arg1, String arg2, HttpResponseCallback receiver) throws RemoteException;
}
