/*
 * Carries a list of JoviDeviceInfo objects across a Binder to a listener. asInterface returns the
 * object in this process that is registered under the listener descriptor, or else wraps the
 * binder in a proxy. The proxy's notifyDeviceList writes the descriptor token and the list into a
 * Parcel and sends it as transaction code 1. ParcelListWriter lays the list out as a count, then a
 * presence flag and body for each element.
 */
package com.vivo.upnpserver.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface DeviceListListener2 extends IInterface {
  public abstract void notifyDeviceList(List<JoviDeviceInfo> deviceInfos)
      throws RemoteException;

  abstract static class DeviceListListenerStub extends Binder implements
      DeviceListListener2 {
    public static DeviceListListener2 asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      // Finds an object in this process attached to the binder under this descriptor; null means
      // the binder is remote or registered under another name.
      IInterface iInterface = binder
          .queryLocalInterface("com.vivo.upnpserver.aidl.IJoviDeviceListListener");
      if (iInterface != null && iInterface instanceof DeviceListListener2) {
        return (DeviceListListener2) iInterface;
      }
      return new DeviceListListenerProxy(binder);
    }

    private static class DeviceListListenerProxy implements DeviceListListener2 {
      private IBinder remote;

      DeviceListListenerProxy(IBinder iBinder) {
        remote = iBinder;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void notifyDeviceList(List<JoviDeviceInfo> deviceInfos)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.vivo.upnpserver.aidl.IJoviDeviceListListener");
          ParcelListWriter.writeList(data, deviceInfos, 0);
          // Flags 0 make the call synchronous, so this blocks until the remote side replies;
          // readException then rethrows any exception the remote side wrote into the reply.
          remote.transact(1, data, reply, 0);
          reply.readException();
        } finally {
          // Runs even when transact or readException throws, so both pooled parcels are handed
          // back.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  class ParcelListWriter {
    private static <T extends android.os.Parcelable> void writeParcelable(
        Parcel out, T value, int parcelableFlags) {
      if (value != null) {
        out.writeInt(1);
        value.writeToParcel(out, parcelableFlags);
      } else {
        out.writeInt(0);
      }
    }

    private static <T extends android.os.Parcelable> void writeListItems(
        Parcel out, List<T> value, int parcelableFlags) {
      // -1 marks a null list and 0 an empty one; e.g. [a, null] is written as 2, 1, a's body, 0.
      if (value == null) {
        out.writeInt(-1);
      } else {
        int N = value.size();
        out.writeInt(N);
        for (int i = 0; i < N; i++) {
          writeParcelable(out, value.get(i), parcelableFlags);
        }
      }
    }

    /**
     * The raw List is passed on unchecked, so every non-null element must implement Parcelable or
     * the cast fails at runtime.
     */
    static void writeList(Parcel out, List value,
        int parcelableFlags) {
      ParcelListWriter.writeListItems(out, value, parcelableFlags);
    }
  }
}
