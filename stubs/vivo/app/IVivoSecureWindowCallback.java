package vivo.app;

import android.content.ClipData;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.inputmethod.CursorAnchorInfo;

/**
 * Stand-in for the vendor framework's vivo.app.IVivoSecureWindowCallback (the secure window callback, not in android-all): the callback
 * interface with a local Binder stub; the stand-in services call it in process.
 */
public interface IVivoSecureWindowCallback extends IInterface {
    void notifySecureWindow(boolean in) throws RemoteException;

    void notifyPwdMode(boolean pwdMode) throws RemoteException;

    abstract class Stub extends Binder implements IVivoSecureWindowCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
