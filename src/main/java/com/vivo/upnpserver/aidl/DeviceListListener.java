/*
 * Defines the client callback for single device additions and removals, together with the Binder
 * code needed to call it. asInterface turns a received IBinder into a usable listener: the local
 * object itself when the binder lives in this process, or otherwise a Proxy2 that turns each call
 * into a transaction. Proxy2 writes the interface token, then the DeviceInfo behind a presence
 * marker, and waits for the reply.
 */
package com.vivo.upnpserver.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface DeviceListListener
        extends IInterface {
    void onDeviceAdded(DeviceInfo paramDeviceInfo)
            throws RemoteException;

    void onDeviceRemoved(DeviceInfo paramDeviceInfo)
            throws RemoteException;

    abstract class Stub
            extends Binder
            implements DeviceListListener {
        public static DeviceListListener asInterface(IBinder paramIBinder) {
            if (paramIBinder == null) {
                return null;
            }
            // queryLocalInterface returns non-null only for a binder in this process that is
            // registered under this descriptor, and in that case no marshalling happens at all.
            IInterface localIInterface = paramIBinder.queryLocalInterface("com.vivo.upnpserver.aidl.IDeviceListListener");
            if ((localIInterface != null) && ((localIInterface instanceof DeviceListListener))) {
                return (DeviceListListener) localIInterface;
            }
            return new Proxy2(paramIBinder);
        }

        private static class Proxy2
                implements DeviceListListener {
            private IBinder remote;

            Proxy2(IBinder paramIBinder) {
                this.remote = paramIBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onDeviceAdded(DeviceInfo paramDeviceInfo)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.vivo.upnpserver.aidl.IDeviceListListener");
                    DeviceListListener.ParcelableWriter.writeParcelable(localParcel1, paramDeviceInfo, 0);
                    // Codes 1 and 2 tell the receiving side whether the device was added or
                    // removed; flag 0 makes the call wait for the reply, so readException can
                    // rethrow an exception the remote side wrote.
                    this.remote.transact(1, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // transact or readException throws.
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public void onDeviceRemoved(DeviceInfo paramDeviceInfo)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.vivo.upnpserver.aidl.IDeviceListListener");
                    DeviceListListener.ParcelableWriter.writeParcelable(localParcel1, paramDeviceInfo, 0);
                    this.remote.transact(2, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }
        }
    }

    class ParcelableWriter {
        static void writeParcelable(Parcel paramParcel, Parcelable paramParcelable, int paramInt) {
            writeParcelableOrNull(paramParcel, paramParcelable, paramInt);
        }

        private static <T extends Parcelable> void writeParcelableOrNull(Parcel paramParcel, T paramT, int paramInt) {
            // A non-null object is written as 1 followed by its fields, and null is written as a
            // lone 0, which lets the reader tell the two cases apart.
            if (paramT != null) {
                paramParcel.writeInt(1);
                paramT.writeToParcel(paramParcel, paramInt);
                return;
            }
            paramParcel.writeInt(0);
        }
    }
}
