/*
 * Binder glue for a callback with one call, onResult. Stub checks the token and hands the
 * unparcelled bundle to onResult; Proxy sends a bundle to a binder in another process and waits
 * for the call to finish.
 */
package obdeto;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Reply channel of the connect center: a command that comes with one gets its result bundle back
 * through onResult. The binder classes are those AIDL makes for it.
 */
public interface ObdeToCallback extends IInterface {
    void onResult(Bundle result) throws RemoteException;

    abstract class ObdeToCallbackStub extends Binder implements ObdeToCallback {
        private static final String DESCRIPTOR = "com.vivo.obvezo.obdeto.IObdeToCallback";
        /**
         * Code 1 is FIRST_CALL_TRANSACTION; both sides must use it.
         */
        static final int TRANSACTION_onResult = 1;

        public ObdeToCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ObdeToCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ObdeToCallback) {
                return (ObdeToCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before any token check, because this system code carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onResult) {
                // Throws when the caller wrote a different interface token.
                data.enforceInterface(DESCRIPTOR);
                onResult(data.readTypedObject(Bundle.CREATOR));
                reply.writeNoException();
                return true;
            }
            // Any other code goes to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ObdeToCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // transact with flags 0 blocks until the remote onResult returns; readException
                // then rethrows what it threw, and finally recycles both parcels even on failure.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null bundle is sent as a 0 marker and arrives at onResult as null.
                    data.writeTypedObject(result, 0);
                    remote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
