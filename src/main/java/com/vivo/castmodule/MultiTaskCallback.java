/*
 * Binder callback that receives events as an int plus an optional Bundle. Stub registers itself
 * under the descriptor string, and onTransact answers interface queries with that string,
 * unmarshals code 1 into onEvent, and hands every other code to Binder.
 */
package com.vivo.castmodule;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface MultiTaskCallback extends IInterface {
    void onEvent(int i, Bundle bundle);

    public static abstract class Stub extends Binder implements MultiTaskCallback {
        public Stub() {
            attachInterface(this, "com.vivo.multitask.IVivoMultiTaskCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes in the user call range 1 to 0xFFFFFF require the caller's interface token to
            // match; enforceInterface throws SecurityException otherwise.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.vivo.multitask.IVivoMultiTaskCallback");
            }
            // 1598968902 is Binder's INTERFACE_TRANSACTION code, which asks for the descriptor.
            if (code == 1598968902) {
                reply.writeString("com.vivo.multitask.IVivoMultiTaskCallback");
                return true;
            } else if (code == 1) {
                onEvent(data.readInt(), (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR));
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

    static abstract class ParcelHelper {
        private static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            // Follows the nullable Parcelable convention: a leading int of 0 means null, anything
            // else means the object follows.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }
}
