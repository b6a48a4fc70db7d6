package android.app;

import android.content.ClipData;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.inputmethod.CursorAnchorInfo;

/**
 * Stand-in for the vendor framework's drag-and-share controller binder (hidden vendor API, served
 * nowhere): the activity manager calls it when a PC or pad drags into this phone. Callers implement
 * Stub and hand it to setEasyShareController by reflection; no vendor framework calls it here.
 */
public interface IEasyShareController extends IInterface {
    void setDragController(IDragController controller) throws RemoteException;

    void notifyDragStartedFromPC(int x, int y, ClipData data) throws RemoteException;

    void notifyDragResult(int action, boolean result, String message) throws RemoteException;

    void notifyPwdMode(boolean isInPwd) throws RemoteException;

    void notifyTaskSecure(boolean isSecure) throws RemoteException;

    boolean notifyShouldHandleDrop(int x, int y, ClipData data, String lastWindow) throws RemoteException;

    void notifyDropStartedFromPC(int x, int y, ClipData data, String lastWindow) throws RemoteException;

    void notifyInterceptMotionEventInForceBrightnessOffState(MotionEvent event) throws RemoteException;

    void notifyForceBrightnessOffStateChanged(boolean isOff) throws RemoteException;

    void notifyPrimaryClip(ClipData data) throws RemoteException;

    void notifyClientReady(boolean ready) throws RemoteException;

    void notifyCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo) throws RemoteException;

    abstract class Stub extends Binder implements IEasyShareController {
        public Stub() {
            attachInterface(this, "android.app.IEasyShareController");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
