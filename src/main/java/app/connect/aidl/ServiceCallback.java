/*
 * Defines a single-call interface that sends an int event code and a string to a remote peer as
 * transaction 1. asInterface returns a same-process implementation when one is registered under
 * DESCRIPTOR and otherwise a Proxy2. Proxy2 writes the token, the int and the string, waits for
 * the reply, and falls back to a default implementation only when the peer leaves the call
 * unhandled.
 */
package app.connect.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ServiceCallback extends IInterface {
    void onServiceEvent(int i, String str) throws RemoteException;

    public static abstract class Stub extends Binder implements ServiceCallback {
        private static final String DESCRIPTOR = "com.vivo.obvezo.obdeto.IServiceCallback";

        public static class Proxy2 implements ServiceCallback {
            public static ServiceCallback defaultImpl;
            private IBinder remote;

            public Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onServiceEvent(int i, String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The literal matches DESCRIPTOR, which asInterface looks up; the two must
                    // stay equal or the peer's token check fails.
                    obtain.writeInterfaceToken("com.vivo.obvezo.obdeto.IServiceCallback");
                    obtain.writeInt(i);
                    obtain.writeString(str);
                    if (this.remote.transact(1, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onServiceEvent(i, str);
                    }
                } finally {
                    // Recycling in finally returns both parcels to the pool whether the call
                    // succeeds, throws or is forwarded.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public static ServiceCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ServiceCallback)) {
                return new Proxy2(iBinder);
            }
            return (ServiceCallback) queryLocalInterface;
        }

        public static ServiceCallback getDefaultImpl() {
            return Proxy2.defaultImpl;
        }
    }
}
