/*
 * Sends one JoviDeviceConnInfo to a listener over Binder. asInterface returns the object in this
 * process registered under the status-listener descriptor, or otherwise a proxy. The proxy's
 * notifyConnectionChanged writes the descriptor token, then the info as a presence flag plus body,
 * and sends it as transaction code 1, waiting for the reply.
 */
package com.vivo.upnpserver.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface DeviceStatusListener2 extends IInterface {
  public abstract void notifyConnectionChanged(JoviDeviceConnInfo info)
      throws RemoteException;

  abstract static class DeviceStatusListenerStub extends Binder implements
      DeviceStatusListener2 {
    public static DeviceStatusListener2 asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      // Null here means the binder belongs to another process or holds a different descriptor, so
      // calls go through the proxy.
      IInterface iInterface = binder
          .queryLocalInterface("com.vivo.upnpserver.aidl.IJoviDeviceStatusListener");
      if (iInterface != null && iInterface instanceof DeviceStatusListener2) {
        return (DeviceStatusListener2) iInterface;
      }
      return new DeviceStatusListenerProxy(binder);
    }

    private static class DeviceStatusListenerProxy implements DeviceStatusListener2 {
      private IBinder remote;

      DeviceStatusListenerProxy(IBinder iBinder) {
        remote = iBinder;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void notifyConnectionChanged(JoviDeviceConnInfo info)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.vivo.upnpserver.aidl.IJoviDeviceStatusListener");
          ParcelWriter.writeParcelable(data, info, 0);
          remote.transact(1, data, reply, 0);
          // Rethrows an exception that the remote side recorded in the reply; the finally block
          // then recycles both parcels.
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
      // Writes 1 and then the object, or only 0 for null, so the reader can tell a null info apart
      // from a present one.
      if (value != null) {
        out.writeInt(1);
        value.writeToParcel(out, parcelableFlags);
      } else {
        out.writeInt(0);
      }
    }

    static void writeParcelable(Parcel out,
        Parcelable value, int parcelableFlags) {
      ParcelWriter.writeNullableParcelable(out, value, parcelableFlags);
    }
  }
}
