/*
 * Defines the binder callback through which a list of UpnpCirculationDeviceInfo objects, an int
 * and a string reach another process. asInterface turns an IBinder into either the local object or
 * a proxy. The proxy writes the arguments into a Parcel, using ParcelableListWriter for the list,
 * and sends them as transaction 1, so the receiving side must read them back in the same order.
 */
package com.vivo.upnpserver.circulation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface BrowserListListener extends IInterface {


    abstract class BrowserListListenerStub extends Binder
            implements BrowserListListener {

        /**
         * Returns null for a null binder. Returns the object itself when the binder lives in this
         * process and was registered under the IBrowserListListener descriptor. Otherwise it
         * returns a new proxy that forwards every call over the binder.
         */
        public static BrowserListListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iMirror = obj.queryLocalInterface("com.vivo.upnpserver.circulation.IBrowserListListener");
            if (((iMirror != null)) && ((iMirror instanceof BrowserListListener))) {
                return (BrowserListListener) iMirror;
            }
            return new BrowserListListenerProxy(obj);
        }

        private static class BrowserListListenerProxy implements BrowserListListener {
            /**
             * The only state of the proxy; asBinder hands back this same binder, so a proxy can be
             * passed on or compared by its binder.
             */
            private IBinder mRemote;

            BrowserListListenerProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onBrowseResult(
                    List<UpnpCirculationDeviceInfo> mirrorDeviceInfoList,
                    int result,
                    String errorMsg
            ) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, so they go back
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    // The token goes first so the receiving stub can check that the caller speaks
                    // this interface before it reads the arguments.
                    data.writeInterfaceToken("com.vivo.upnpserver.circulation.IBrowserListListener");
                    ParcelableListWriter.writeList(data, mirrorDeviceInfoList, 0);
                    data.writeInt(result);
                    data.writeString(errorMsg);
                    // Flags 0 make this a two-way call that blocks until the remote side replies;
                    // readException then rethrows any exception reported in the reply.
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        static class ParcelableListWriter {
            /**
             * The raw List is handed to the generic helper unchecked, so every element is treated
             * as a Parcelable.
             */
            static void writeList(Parcel dest, List list, int flags) {
                writeParcelableList(dest, list, flags);
            }

            private static <T extends Parcelable> void writeParcelableList(
                    Parcel dest,
                    List<T> list,
                    int flags
            ) {
                // The layout is a count, or -1 for a null list, followed by one entry per element;
                // an empty list writes just 0.
                if (list == null) {
                    dest.writeInt(-1);
                    return;
                }

                final int n = list.size();
                dest.writeInt(n);
                for (int i = 0; i < n; i++) {
                    writeParcelable(dest, list.get(i), flags);
                }
            }

            private static <T extends Parcelable> void writeParcelable(
                    Parcel dest,
                    T parcelable,
                    int flags
            ) {
                // Each entry is a 1 marker followed by the object's own fields, or a lone 0 for a
                // null element. For a list [device, null] the stream is 2, 1, the device fields,
                // 0.
                if (parcelable != null) {
                    dest.writeInt(1);
                    parcelable.writeToParcel(dest, flags);
                } else {
                    dest.writeInt(0);
                }
            }
        }
    }

    void onBrowseResult(List<UpnpCirculationDeviceInfo> availableDevices, int defaultDeviceIndex, String cachedDevices) throws RemoteException;
}
