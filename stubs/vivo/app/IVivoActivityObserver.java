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
 * Stand-in for the vendor framework's vivo.app.IVivoActivityObserver (an activity observer of the activity manager, not in android-all): the callback
 * interface with a local Binder stub; the stand-in services call it in process.
 */
public interface IVivoActivityObserver extends IInterface {
    void activityResumed(int pid, int uid, ComponentName component, int displayId) throws RemoteException;

    void activityPaused(int pid, int uid, ComponentName component, int displayId) throws RemoteException;

    void activityStopped(int pid, int uid, ComponentName component, int displayId) throws RemoteException;

    void activityFinished(int pid, int uid, ComponentName component, int displayId) throws RemoteException;

    void activityDisplayChanged(int pid, int uid, ComponentName component, int displayId, boolean flag) throws RemoteException;

    void activityDied(int pid, int uid, String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IVivoActivityObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
