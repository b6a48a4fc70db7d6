/*
 * Passes connect outcomes between processes over Binder. A caller gets a ConnectResultListener
 * through asInterface, which returns either the in-process stub or a Proxy. The Proxy packs each
 * call into a Parcel with the interface token and sends it. The receiving stub's onTransact checks
 * the token, unpacks the argument and calls the subclass's onConnectResult or onConnectCancel.
 * Both sides depend on the same descriptor and on codes 1 and 2.
 */
package com.vivo.upnpserver.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Callback that a client of IUpnpSdkService implements; the binder classes are those AIDL makes for it. */
public interface ConnectResultListener extends IInterface {
    void onConnectResult(ConnInfo connInfo) throws RemoteException;

    void onConnectCancel() throws RemoteException;

    abstract class ProgressListenerStub extends Binder implements ConnectResultListener {
        /**
         * Proxy writes this token and onTransact enforces it, so a peer built with a different
         * string fails the enforceInterface check.
         */
        private static final String DESCRIPTOR = "com.vivo.upnpserver.sdk.IConnectResultListener";

        /**
         * These wire codes are shared with the remote side, so renumbering them breaks callers
         * built against these values.
         */
        static final int TRANSACTION_onConnectResult = 1;
        static final int TRANSACTION_onConnectCancel = 2;

        public ProgressListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ConnectResultListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // When the binder lives in this process, this returns the stub itself, so calls run
            // directly without parceling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ConnectResultListener) {
                return (ConnectResultListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION lies outside this range and carries no token, so it skips the
            // check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onConnectResult:
                    // readTypedObject reads the presence marker first, and a 0 delivers a null
                    // ConnInfo.
                    onConnectResult(data.readTypedObject(ConnInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onConnectCancel:
                    onConnectCancel();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ConnectResultListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onConnectResult(ConnInfo connInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(connInfo, 0);
                    // Flags 0 makes the call synchronous, and readException then rethrows any
                    // exception the receiver reported.
                    remote.transact(TRANSACTION_onConnectResult, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnectCancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onConnectCancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
