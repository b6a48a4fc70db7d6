package app.obvezo.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISceneSync extends IInterface {

    void setSceneActive(boolean active) throws RemoteException;

    abstract class SceneSyncStub extends Binder implements ISceneSync {

        /**
         * A null binder gives null. A binder in this process gives its local object. Any other
         * binder gets wrapped in a proxy that marshals each call.
         */
        public static ISceneSync asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.vivo.obvezo.ISceneSync");
            if (((iin != null) && (iin instanceof ISceneSync))) {
                return ((ISceneSync) iin);
            }
            return new SceneSyncProxy(binder);
        }

        /**
         * Fallback used by the proxy when the remote side does not handle a transaction. It stays
         * null unless assigned.
         */
        public static ISceneSync getDefaultImpl() {
            return SceneSyncProxy.sDefaultImpl;
        }

        public static class SceneSyncProxy implements ISceneSync {
            public IBinder mRemote;
            public static ISceneSync sDefaultImpl;

            public SceneSyncProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setSceneActive(boolean active) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.obvezo.ISceneSync");
                    // The boolean travels as an int, 1 for true and 0 for false.
                    data.writeInt(((active) ? 1 : 0));
                    // Code 3 with flags 0 is a synchronous call that waits for the reply parcel.
                    boolean handled = mRemote.transact(3, data, reply, 0);
                    // When the remote returns false and a default implementation exists, the call
                    // goes there instead and no reply is read.
                    if (!handled && SceneSyncStub.getDefaultImpl() != null) {
                        SceneSyncStub.getDefaultImpl().setSceneActive(active);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels are recycled on every path, including the early return and
                    // thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
