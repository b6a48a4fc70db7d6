// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the remote form of an HTTP answer, with its binder stub.
package com.hpplay.sdk.source;

import android.os.Binder;
import android.os.RemoteException;

public interface HttpResponseCallback {
    void onResponseCallback(int code, String body) throws RemoteException;

    abstract class ResponseReceiverStub extends Binder implements HttpResponseCallback {
    }
}
