/*
 * Binder proxy glue for a listener that receives one ResultInfo after a push. asInterface returns
 * the local object when the binder lives in this process and a Proxy2 otherwise.
 * Proxy2.onPushResult sends the flagged ResultInfo with transaction code 1. If the reply carries a
 * nonzero flag, it refreshes the caller's object from the reply.
 */
package com.vivo.upnpserver.circulation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface OnPushListener extends IInterface {
   void onPushResult(ResultInfo resultInfo) throws RemoteException;

   public abstract static class Stub extends Binder implements OnPushListener {
      public static OnPushListener asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("com.vivo.upnpserver.circulation.IOnPushListener");
            // Only a local object that really implements OnPushListener is used directly. Anything
            // else, including a binder from another process, is wrapped in a proxy.
            return (OnPushListener)(localInterface != null && localInterface instanceof OnPushListener?(OnPushListener)localInterface:new OnPushListener.Stub.Proxy2(binder));
         }
      }

      private static class Proxy2 implements OnPushListener {
         private IBinder remote;

         Proxy2(IBinder remote) {
            this.remote = remote;
         }

         @Override
         public IBinder asBinder() {
            return this.remote;
         }

         @Override
         public void onPushResult(ResultInfo resultInfo) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.vivo.upnpserver.circulation.IOnPushListener");
               OnPushListener.ParcelWriter.writeParcelable(data, resultInfo, 0);
               // This is a synchronous transaction because flags is 0, so the caller waits until
               // the remote listener has returned.
               this.remote.transact(1, data, reply, 0);
               reply.readException();
               // A nonzero flag means updated ResultInfo state follows in the reply and is copied
               // into the caller's instance.
               if (reply.readInt() != 0) {
                  resultInfo.readFromParcel(reply);
               }
            } finally {
               // The finally block hands both parcels back to the pool on success and on failure
               // alike.
               reply.recycle();
               data.recycle();
            }

         }
      }
   }

   public static class ParcelWriter {
      private static <T extends Parcelable> void writeParcelableOrNull(Parcel parcel, T parcelable, int flags) {
         if (parcelable != null) {
            parcel.writeInt(1);
            // The 1 marker comes first, so a reader can tell this object apart from a null, which
            // is encoded as just 0.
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
