/*
 * Binder proxy glue for a single-callback listener that reports the outcome of a media-sink push.
 * asInterface either returns the in-process object or wraps the binder in Proxy2. Proxy2 writes
 * the descriptor, a flagged ResultInfo and a flagged Bundle, in that order, and makes one blocking
 * transaction with code 1. It then reads optional updated copies of both arguments back from the
 * reply in the same order.
 */
package com.vivo.upnpserver.circulation;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface OnMediaSinkPushListener extends IInterface {
   void onMediaSinkPushResult(ResultInfo resultInfo, Bundle extras) throws RemoteException;

   public abstract static class Stub extends Binder implements OnMediaSinkPushListener {
      public static OnMediaSinkPushListener asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("com.vivo.upnpserver.circulation.IOnMediaSinkPushListener");
            // A null binder yields null. A same-process object of this type is returned as is, so
            // its callbacks run without marshalling.
            return (OnMediaSinkPushListener)(localInterface != null && localInterface instanceof OnMediaSinkPushListener?(OnMediaSinkPushListener)localInterface:new OnMediaSinkPushListener.Stub.Proxy2(binder));
         }
      }

      private static class Proxy2 implements OnMediaSinkPushListener {
         private IBinder remote;

         Proxy2(IBinder remote) {
            this.remote = remote;
         }

         @Override
         public IBinder asBinder() {
            return this.remote;
         }

         @Override
         public void onMediaSinkPushResult(ResultInfo resultInfo, Bundle extras) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.vivo.upnpserver.circulation.IOnMediaSinkPushListener");
               // The two flagged values go out in a fixed order, resultInfo then extras. Their
               // reply copies are read back in that same order below.
               OnMediaSinkPushListener.ParcelWriter.writeParcelable(data, resultInfo, 0);
               OnMediaSinkPushListener.ParcelWriter.writeParcelable(data, extras, 0);
               this.remote.transact(1, data, reply, 0);
               reply.readException();
               // The reply flags are read one after the other. When the first is 0, nothing was
               // written for resultInfo, so the next readInt is directly the extras flag.
               if (reply.readInt() != 0) {
                  resultInfo.readFromParcel(reply);
               }

               if (reply.readInt() != 0) {
                  extras.readFromParcel(reply);
               }
            } finally {
               // Both pooled parcels are recycled even if the transaction or readException throws.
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
            // A 1 means an object follows; a null value is written as a single 0 with nothing
            // after it.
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
