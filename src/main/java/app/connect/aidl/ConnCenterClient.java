/*
 * Declares a Binder interface whose single call fetches another binder, an ObdeToService, from a
 * remote peer. asInterface hands back a same-process object when one is registered under
 * DESCRIPTOR and otherwise wraps the binder in Proxy2. Proxy2 sends transaction 1 carrying only
 * the interface token and turns the returned binder into an ObdeToService through that interface's
 * asInterface.
 */
package app.connect.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ConnCenterClient extends IInterface {
    ObdeToService getConnectService() throws RemoteException;

    public static abstract class Stub extends Binder implements ConnCenterClient {
        private static final String DESCRIPTOR = "com.vivo.obvezo.obdeto.IConnCenterClient";

        public static class Proxy2 implements ConnCenterClient {
            public static ConnCenterClient defaultImpl;
            private IBinder remote;

            public Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public ObdeToService getConnectService() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // If the peer does not handle the call and a default implementation exists,
                    // the call is forwarded to it instead; otherwise a remote exception is
                    // rethrown before the binder is read.
                    if (this.remote.transact(1, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        // A null binder in the reply yields null, since asInterface returns null
                        // for it.
                        return ObdeToService.Stub.asInterface(obtain2.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getConnectService();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public static ConnCenterClient asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ConnCenterClient)) {
                return new Proxy2(iBinder);
            }
            return (ConnCenterClient) queryLocalInterface;
        }

        public static ConnCenterClient getDefaultImpl() {
            return Proxy2.defaultImpl;
        }
    }
}
