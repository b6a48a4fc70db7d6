// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the remote form of interactive ads.
package com.hpplay.sdk.source;

import android.os.RemoteException;

import com.hpplay.sdk.source.browse.api.AdInfo;

public interface InteractiveAdCallback {
    void onAdLoaded(AdInfo adInfo) throws RemoteException;
}
