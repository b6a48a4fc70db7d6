package vivo.app.vivocast;

import android.content.ClipData;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.inputmethod.CursorAnchorInfo;

/**
 * Stand-in for the vendor framework's vivo.app.vivocast.IVivoSystemEventCallback (the cast service's system event callback, not in android-all): the callback
 * interface with a local Binder stub; the stand-in services call it in process.
 */
public interface IVivoSystemEventCallback extends IInterface {
    void notifyTaskSecure(boolean secure) throws RemoteException;

    void notifyPwdMode(boolean pwdMode) throws RemoteException;

    void notifyPowerModeChanged(boolean powerMode) throws RemoteException;

    void notifyDisplayStateChanged(boolean displayState) throws RemoteException;

    void customAction(Bundle bundle) throws RemoteException;

    void notifySnapshots() throws RemoteException;

    void onTransitionEvent(int event, int toState, int transition, int fromRotation, int toRotation, Bundle configuration) throws RemoteException;

    void onWakeTimeout(long timeStamp) throws RemoteException;

    abstract class Stub extends Binder implements IVivoSystemEventCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
