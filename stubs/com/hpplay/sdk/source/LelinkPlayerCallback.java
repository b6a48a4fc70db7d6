// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the remote form of player events.
package com.hpplay.sdk.source;

import android.os.RemoteException;

public interface LelinkPlayerCallback {
    void onStart() throws RemoteException;

    void onPause() throws RemoteException;

    void onLoading() throws RemoteException;

    void onInfo(int type, int extra) throws RemoteException;

    void onError(int what, int extra) throws RemoteException;

    void onCompletion() throws RemoteException;

    void onPositionUpdate(long duration, long position) throws RemoteException;

    void onSeekComplete(int position) throws RemoteException;

    void onStop() throws RemoteException;

    void onVolumeChanged(float percent) throws RemoteException;
}
