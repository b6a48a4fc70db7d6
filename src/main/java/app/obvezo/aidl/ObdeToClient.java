package app.obvezo.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.connect.aidl.ObdeToService;

/**
 * The connect center's client binder (com.vivo.obvezo): it hands out the connect service that
 * observers register with and connections are requested through. The binder classes are those
 * AIDL makes.
 */
public interface ObdeToClient extends IInterface {
    ObdeToService getConnectService() throws RemoteException;

    abstract class Stub extends Binder implements ObdeToClient {
        private static final String DESCRIPTOR = "com.vivo.obvezo.IObdeToClient";
        static final int TRANSACTION_getConnectService = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ObdeToClient asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ObdeToClient) {
                return (ObdeToClient) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_getConnectService) {
                data.enforceInterface(DESCRIPTOR);
                ObdeToService service = getConnectService();
                reply.writeNoException();
                reply.writeStrongBinder(service != null ? service.asBinder() : null);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ObdeToClient {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public ObdeToService getConnectService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getConnectService, data, reply, 0);
                    reply.readException();
                    return ObdeToService.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
