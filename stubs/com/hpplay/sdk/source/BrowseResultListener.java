// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the remote form of browse results.
package com.hpplay.sdk.source;

import android.os.RemoteException;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

public interface BrowseResultListener {
    void onResult(int resultCode, List<LelinkServiceInfo> services) throws RemoteException;
}
