/*
 * A Binder stub for a one-method callback. A subclass implements onResult, and onTransact turns
 * incoming transactions into calls to it. Transaction 1 reads one int and passes true when it is
 * non-zero.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for the authorization prompt: code 1 carries whether the user allowed this app
 * to use the connection service.
 */
public interface IAuthorizationCallback extends IInterface {

    void onResult(boolean status);

    abstract class AuthorizationCallbackStub extends Binder implements IAuthorizationCallback {
        private static final String DESCRIPTOR = "com.vivo.obvezo.IAuthorizationCallback";

        public AuthorizationCallbackStub() {
            // Registering the descriptor lets queryLocalInterface in this process return this
            // object directly.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers Binder's standard interface query with the descriptor string.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == 1) {
                // Throws SecurityException when the parcel carries a different interface
                // descriptor.
                data.enforceInterface(DESCRIPTOR);
                onResult(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
