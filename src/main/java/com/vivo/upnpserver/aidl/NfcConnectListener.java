/*
 * Delivers one JoviNfcConnInfo to a listener across processes. asInterface returns the local
 * object when this process registered one under the NFC descriptor, and otherwise wraps the binder
 * in a proxy. The proxy writes that descriptor, then the info with a leading presence flag, and
 * issues transaction code 1 synchronously. Each interface declares its own nested ParcelWriter;
 * this one uses the same layout as the one in DeviceStatusListener2.
 */
package com.vivo.upnpserver.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface NfcConnectListener extends IInterface {
  public abstract void notifyNfcConnect(JoviNfcConnInfo info)
      throws RemoteException;

  abstract static class NfcConnectListenerStub extends Binder implements
      NfcConnectListener {
    public static NfcConnectListener asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface iInterface = binder
          .queryLocalInterface("com.vivo.upnpserver.aidl.INfcConnectListener");
      // A matching local object is returned directly, so calls on it skip parceling and run on the
      // caller's thread.
      if (iInterface != null && iInterface instanceof NfcConnectListener) {
        return (NfcConnectListener) iInterface;
      }
      return new NfcConnectListenerProxy(binder);
    }

    private static class NfcConnectListenerProxy implements NfcConnectListener {
      private IBinder remote;

      NfcConnectListenerProxy(IBinder iBinder) {
        remote = iBinder;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void notifyNfcConnect(JoviNfcConnInfo info)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // The token goes first so the receiver can check the interface before reading the info.
          data.writeInterfaceToken("com.vivo.upnpserver.aidl.INfcConnectListener");
          ParcelWriter.writeParcelable(data, info, 0);
          remote.transact(1, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  class ParcelWriter {
    private static <T extends android.os.Parcelable> void writeNullableParcelable(
        Parcel out, T value, int parcelableFlags) {
      if (value != null) {
        out.writeInt(1);
        value.writeToParcel(out, parcelableFlags);
      } else {
        out.writeInt(0);
      }
    }

    /**
     * Accepts any Parcelable, not only JoviNfcConnInfo, and passes flags 0 straight to
     * writeToParcel.
     */
    static void writeParcelable(Parcel out,
        Parcelable value, int parcelableFlags) {
      ParcelWriter.writeNullableParcelable(out, value, parcelableFlags);
    }
  }
}
