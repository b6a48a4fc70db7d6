/*
 * Delivers updated device lists between processes over Binder. asInterface gives a caller the
 * in-process StatusListenerStub or a Proxy. The Proxy writes the token and the list and sends code
 * 1. The stub's onTransact checks the token, rebuilds the list with UpnpDeviceInfo.CREATOR and
 * calls onDeviceListUpdate. The call waits for the receiver's reply before returning.
 */
package com.vivo.upnpserver.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/** Callback that a client of IUpnpSdkService implements; the binder classes are those AIDL makes for it. */
public interface DeviceListListener extends IInterface {
    void onDeviceListUpdate(List<UpnpDeviceInfo> devices) throws RemoteException;

    abstract class StatusListenerStub extends Binder implements DeviceListListener {
        /**
         * Must equal the descriptor the remote side writes, or enforceInterface rejects each call.
         */
        private static final String DESCRIPTOR = "com.vivo.upnpserver.sdk.IDeviceListListener";

        static final int TRANSACTION_onDeviceListUpdate = 1;

        public StatusListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DeviceListListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In-process binders return the stub directly, which skips parcel marshaling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DeviceListListener) {
                return (DeviceListListener) local;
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
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onDeviceListUpdate:
                    // A count of -1 yields a null list, and each element's 0 marker yields a null
                    // entry. For example, 2, 1, fields, 0 gives [device, null].
                    onDeviceListUpdate(data.createTypedArrayList(UpnpDeviceInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements DeviceListListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onDeviceListUpdate(List<UpnpDeviceInfo> devices) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the count, -1 for null, then each element behind a 1 or 0 marker,
                    // which is the layout createTypedArrayList expects.
                    data.writeTypedList(devices);
                    remote.transact(TRANSACTION_onDeviceListUpdate, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so the parcels go back to the pool even if transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
