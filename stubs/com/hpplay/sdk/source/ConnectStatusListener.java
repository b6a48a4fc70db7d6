// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the remote form of connect results.
package com.hpplay.sdk.source;

import android.os.RemoteException;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public interface ConnectStatusListener {
    void onConnect(LelinkServiceInfo info, int extra) throws RemoteException;

    void onDisconnect(LelinkServiceInfo info, int what, int extra) throws RemoteException;
}
