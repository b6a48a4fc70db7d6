/*
 * Defines connect events that another process can deliver over Binder, two of them carrying a
 * DeviceInfo. DeviceListenerStub is the receiving side: a subclass implements the events, and
 * onTransact unmarshals each incoming code and its DeviceInfo into a call. Its Proxy is the
 * sending side: it writes the token and any DeviceInfo into a Parcel, sends it under the matching
 * code and waits for the reply. asInterface returns the local object when the binder lives in this
 * process, and a Proxy otherwise.
 */
package com.vivo.upnpserver.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Callback that a client of IUpnpSdkService implements; the binder classes are those AIDL makes for it. */
public interface ConnectListener2 extends IInterface {
    void onConnect(DeviceInfo deviceInfo) throws RemoteException;

    void onDisconnect(DeviceInfo deviceInfo) throws RemoteException;

    void onConnectCancel() throws RemoteException;

    abstract class DeviceListenerStub extends Binder implements ConnectListener2 {
        /**
         * Both sides must use this same token and these codes. A change on one side only makes
         * enforceInterface reject calls or sends them to the wrong method.
         */
        private static final String DESCRIPTOR = "com.vivo.upnpserver.sdk.IConnectListener";

        static final int TRANSACTION_onConnect = 1;
        static final int TRANSACTION_onDisconnect = 2;
        static final int TRANSACTION_onConnectCancel = 3;

        public DeviceListenerStub() {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // finds it when the binder is local.
            attachInterface(this, DESCRIPTOR);
        }

        public static ConnectListener2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ConnectListener2) {
                return (ConnectListener2) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // Only call codes carry the token the proxy writes, so only they are checked;
                // INTERFACE_TRANSACTION and other system codes skip the check.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onConnect:
                    // readTypedObject reads the presence flag that writeTypedObject wrote, so a
                    // null DeviceInfo sent by the proxy arrives as null.
                    onConnect(data.readTypedObject(DeviceInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDisconnect:
                    onDisconnect(data.readTypedObject(DeviceInfo.CREATOR));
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

        private static class Proxy implements ConnectListener2 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onConnect(DeviceInfo deviceInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes a null marker or the object's parcel form; flag 0 is a plain write,
                    // not a return value.
                    data.writeTypedObject(deviceInfo, 0);
                    // Flag 0 makes the call synchronous, so this blocks until the listener
                    // returns. readException then rethrows any exception the remote side reported.
                    remote.transact(TRANSACTION_onConnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDisconnect(DeviceInfo deviceInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(deviceInfo, 0);
                    remote.transact(TRANSACTION_onDisconnect, data, reply, 0);
                    reply.readException();
                } finally {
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
