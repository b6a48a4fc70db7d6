/*
 * Defines three cast events that another process can deliver over Binder. EventListenerStub is the
 * receiving side: a subclass implements the events, and onTransact turns each incoming transaction
 * code back into a call. Its Proxy is the sending side: it marshals each call into a Parcel, sends
 * it under the same descriptor and code, and waits for the reply. asInterface picks between the
 * two, so a caller in the same process gets the object itself and skips marshalling.
 */
package com.vivo.upnpserver.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Callback that a client of IUpnpSdkService implements; the binder classes are those AIDL makes for it. */
public interface CastListener extends IInterface {
    void onSuccess() throws RemoteException;

    void onCastFail() throws RemoteException;

    void onCastDisconnect() throws RemoteException;

    abstract class EventListenerStub extends Binder implements CastListener {
        /**
         * Both sides must use this same token and these codes. A change on one side only makes
         * enforceInterface reject calls or routes them to the wrong method.
         */
        private static final String DESCRIPTOR = "com.vivo.upnpserver.sdk.ICastListener";

        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onCastFail = 2;
        static final int TRANSACTION_onCastDisconnect = 3;

        public EventListenerStub() {
            // Registers this object under the descriptor, which is what lets queryLocalInterface
            // in asInterface find it when the binder is local.
            attachInterface(this, DESCRIPTOR);
        }

        public static CastListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CastListener) {
                return (CastListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call codes carry the token written by the proxy, so only they are checked;
            // INTERFACE_TRANSACTION and other system codes are not.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess:
                    onSuccess();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCastFail:
                    onCastFail();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCastDisconnect:
                    onCastDisconnect();
                    reply.writeNoException();
                    return true;
                // Any other code goes to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements CastListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous, so this blocks until the listener
                    // returns. readException then rethrows any exception the remote side reported.
                    remote.transact(TRANSACTION_onSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCastFail() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onCastFail, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCastDisconnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onCastDisconnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
