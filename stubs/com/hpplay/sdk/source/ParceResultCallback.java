// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the remote form of a QR code's receiver.
package com.hpplay.sdk.source;

import android.os.RemoteException;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public interface ParceResultCallback {
    void onParceResult(int resultCode, LelinkServiceInfo info) throws RemoteException;
}
