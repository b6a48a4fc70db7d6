/*
 * Client-side Binder plumbing for a listener with three callbacks. asInterface turns an IBinder
 * into either the in-process ConnectDeviceListener or a Proxy2 that packs each callback into a
 * Parcel and sends it with IBinder.transact. Each proxy call writes the interface descriptor
 * first, then any argument through ParcelWriter. It then makes a blocking transaction and rethrows
 * any exception the remote side reported in the reply. ParcelWriter puts a 1 or 0 presence flag in
 * front of each Parcelable so the receiver can tell a value from null.
 */
package com.vivo.upnpserver.circulation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ConnectDeviceListener extends IInterface {
   void onConnectFinished() throws RemoteException;

   void onDeviceChanged(UpnpCirculationDeviceInfo deviceInfo) throws RemoteException;

   void onDisconnected() throws RemoteException;

   public abstract static class Stub extends Binder implements ConnectDeviceListener {
      public static ConnectDeviceListener asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("com.vivo.upnpserver.circulation.IConnectDeviceListener");
            // queryLocalInterface returns an object only when the binder was attached in this
            // process under the same descriptor. In that case calls go straight to that object.
            // Otherwise, and also when the local object has another type, every call crosses the
            // process boundary through Proxy2.
            return (ConnectDeviceListener)(localInterface != null && localInterface instanceof ConnectDeviceListener?(ConnectDeviceListener)localInterface:new ConnectDeviceListener.Stub.Proxy2(binder));
         }
      }

      private static class Proxy2 implements ConnectDeviceListener {
         private IBinder remote;

         Proxy2(IBinder remote) {
            this.remote = remote;
         }

         @Override
         public IBinder asBinder() {
            return this.remote;
         }

         @Override
         public void onConnectFinished() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.vivo.upnpserver.circulation.IConnectDeviceListener");
               // Flags 0 makes this a blocking two-way call. The remote dispatch picks the method
               // from code 2, so this number cannot change on one side alone.
               this.remote.transact(2, data, reply, 0);
               // readException throws on the caller's thread if the remote side wrote an exception
               // into the reply header.
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         @Override
         public void onDeviceChanged(UpnpCirculationDeviceInfo deviceInfo) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.vivo.upnpserver.circulation.IConnectDeviceListener");
               ConnectDeviceListener.ParcelWriter.writeParcelable(data, deviceInfo, 0);
               this.remote.transact(1, data, reply, 0);
               reply.readException();
               // A nonzero flag means the reply carries deviceInfo's state, which readFromParcel
               // copies into the caller's own object. A 0 leaves that object as it was.
               if (reply.readInt() != 0) {
                  deviceInfo.readFromParcel(reply);
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         @Override
         public void onDisconnected() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.vivo.upnpserver.circulation.IConnectDeviceListener");
               this.remote.transact(4, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }
      }
   }

   public static class ParcelWriter {
      private static <T extends Parcelable> void writeParcelableOrNull(Parcel parcel, T parcelable, int flags) {
         if (parcelable != null) {
            // The leading 1 or 0 is the presence flag a reader checks before calling a creator.
            // Writing null as a single 0 keeps the rest of the stream aligned.
            parcel.writeInt(1);
            parcelable.writeToParcel(parcel, flags);
         } else {
            parcel.writeInt(0);
         }

      }

      static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
         writeParcelableOrNull(parcel, parcelable, flags);
      }
   }
}
