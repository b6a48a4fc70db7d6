package android.app;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor framework's process observer binder (hidden vendor API, served nowhere):
 * the activity manager reports process and foreground changes to it once it is registered through
 * registerVivoProcessObserver by reflection; no vendor framework calls it here.
 */
public interface IVivoProcessObserver extends IInterface {
    void onProcessCreated(int pid, int uid, String packageName, String processName) throws RemoteException;

    void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities, String packageName,
            String processName, ComponentName activity) throws RemoteException;

    /** Older form without the names; observers written for the named form need not implement it. */
    default void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) throws RemoteException {
    }

    void onForegroundServicesChanged(int pid, int uid, int serviceTypes, String packageName, String processName)
            throws RemoteException;

    default void onForegroundServicesChanged(int pid, int uid, int serviceTypes) throws RemoteException {
    }

    void onProcessDied(int pid, int uid, String packageName, String processName) throws RemoteException;

    default void onProcessDied(int pid, int uid) throws RemoteException {
    }

    abstract class Stub extends Binder implements IVivoProcessObserver {
        public Stub() {
            attachInterface(this, "android.app.IVivoProcessObserver");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
