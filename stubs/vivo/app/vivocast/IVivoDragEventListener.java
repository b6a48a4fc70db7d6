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
 * Stand-in for the vendor framework's vivo.app.vivocast.IVivoDragEventListener (the cast service's drag listener, not in android-all): the callback
 * interface with a local Binder stub; the stand-in services call it in process.
 */
public interface IVivoDragEventListener extends IInterface {
    void customAction(Bundle extras) throws RemoteException;

    void notifyClientReady(boolean isClientReady) throws RemoteException;

    void notifyCursorAnchorInfo(CursorAnchorInfo info) throws RemoteException;

    void notifyDragResult(int action, boolean result, String lastWindow) throws RemoteException;

    void notifyDragStartedFromRemote(float x, float y, ClipData data) throws RemoteException;

    void notifyDragState(int event, int x, int y, ClipData data) throws RemoteException;

    void notifyDropStartedFromRemote(int x, int y, ClipData data) throws RemoteException;

    void notifyPrimaryClip(ClipData data) throws RemoteException;

    void notifyShouldHandleDrop(int x, int y, ClipData data, boolean secure) throws RemoteException;

    abstract class Stub extends Binder implements IVivoDragEventListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
