/*
 * Server-side Binder dispatch for the circulation service. A concrete subclass of Stub supplies
 * the 28 service methods, and onTransact maps each transaction code from 1 to 28 onto exactly one
 * of them. For each call it checks the interface token, reads the arguments from the data parcel
 * in a fixed order and calls the method. It then writes a no-exception header and any return value
 * to the reply. Listener arguments arrive as strong binders and are wrapped by each listener
 * type's asInterface, so listeners in this process are used directly. ParcelHelper frames nullable
 * Parcelables with a 1/0 presence flag in both directions.
 */
package com.vivo.upnpserver.circulation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface UpnpCirculationService2 extends IInterface {
   void connectDevice(int type, UpnpCirculationDeviceInfo deviceInfo, String param, String extra);

   String getCurrentUrl();

   String getDeviceName();

   UpnpCirculationDeviceInfo getConnectedDeviceInfo();

   UpnpCirculationDeviceInfo getLocalDeviceInfo();

   boolean isPlaying();

   boolean isSameDevice(UpnpCirculationDeviceInfo first, UpnpCirculationDeviceInfo second);

   void pause();

   void playVideo(VideoInfo videoInfo);

   void registerCirculationListener(BrowserListListener listener);

   void registerConnectListener(ConnectDeviceListener listener);

   void registerDeviceStateListener(CirculationListener listener);

   void registerMediaSinkPushListener(OnMediaSinkPushListener listener);

   void registerPushListener(OnPushListener listener);

   void seekPosition(CirculationPositionInfo positionInfo);

   void sendCommand(int command, String arg1, String arg2, String arg3);

   void setCurrentUrl(String url);

   void setDeviceAlias(String alias);

   void setVolume(int volume);

   void startCirculation(UpnpCirculationDeviceInfo source, UpnpCirculationDeviceInfo target, int type, String url, String extra);

   void startDeviceSearch();

   void stop();

   void unregisterCirculationListener(BrowserListListener listener);

   void unregisterConnectListener(ConnectDeviceListener listener);

   void unregisterDeviceStateListener(CirculationListener listener);

   void unregisterMediaSinkPushListener(OnMediaSinkPushListener listener);

   void unregisterPushListener(OnPushListener listener);

   void updatePlayUrl(String url, String extra);

   public abstract static class Stub extends Binder implements UpnpCirculationService2 {
      public Stub() {
         // attachInterface records this object under the descriptor. That lets queryLocalInterface
         // on this binder hand the object straight to callers in the same process.
         this.attachInterface(this, "com.vivo.upnpserver.circulation.IUpnpCirculationService");
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // user transaction codes must carry this interface's token
         if (code >= 1 && code <= 16777215) {
            // A mismatched token makes enforceInterface throw, so the call is rejected before any
            // argument is read.
            data.enforceInterface("com.vivo.upnpserver.circulation.IUpnpCirculationService");
         }

         // INTERFACE_TRANSACTION: answer with the interface descriptor
         if (code == 1598968902) {
            reply.writeString("com.vivo.upnpserver.circulation.IUpnpCirculationService");
            return true;
         } else {
            switch(code) {
            case 1:
               this.startDeviceSearch();
               reply.writeNoException();
               return true;
            case 2:
               this.stop();
               reply.writeNoException();
               return true;
            case 3:
               // The arguments are read in a fixed order: an int type, a flagged device info that
               // is null when its flag is 0, then param and extra as strings. Reading them in a
               // different order would misinterpret the bytes.
               this.connectDevice(data.readInt(), (UpnpCirculationDeviceInfo)UpnpCirculationService2.ParcelHelper.readParcelable(data, UpnpCirculationDeviceInfo.CREATOR), data.readString(), data.readString());
               reply.writeNoException();
               return true;
            case 4:
               // The boolean is sent as an int, 1 for true and 0 for false.
               int playing = this.isPlaying() ? 1 : 0;
               reply.writeNoException();
               // writeNoException comes before the result so the caller's readException finds the
               // header first.
               reply.writeInt(playing);
               return true;
            case 5:
               UpnpCirculationDeviceInfo connectedInfo = this.getConnectedDeviceInfo();
               reply.writeNoException();
               // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the object as a
               // return value. A null result is written as a lone 0.
               UpnpCirculationService2.ParcelHelper.writeParcelable(reply, connectedInfo, 1);
               return true;
            case 6:
               UpnpCirculationDeviceInfo localInfo = this.getLocalDeviceInfo();
               reply.writeNoException();
               UpnpCirculationService2.ParcelHelper.writeParcelable(reply, localInfo, 1);
               return true;
            case 7:
               Parcelable.Creator<UpnpCirculationDeviceInfo> creator = UpnpCirculationDeviceInfo.CREATOR;
               // Both device infos share one creator and are read source first, then target,
               // followed by the int type and the url and extra strings.
               this.startCirculation((UpnpCirculationDeviceInfo)UpnpCirculationService2.ParcelHelper.readParcelable(data, creator), (UpnpCirculationDeviceInfo)UpnpCirculationService2.ParcelHelper.readParcelable(data, creator), data.readInt(), data.readString(), data.readString());
               reply.writeNoException();
               return true;
            case 8:
               Parcelable.Creator<UpnpCirculationDeviceInfo> infoCreator = UpnpCirculationDeviceInfo.CREATOR;
               // Each flagged device info can come back as null. How a null is compared is left to
               // the isSameDevice implementation.
               int sameDevice = this.isSameDevice((UpnpCirculationDeviceInfo)UpnpCirculationService2.ParcelHelper.readParcelable(data, infoCreator), (UpnpCirculationDeviceInfo)UpnpCirculationService2.ParcelHelper.readParcelable(data, infoCreator)) ? 1 : 0;
               reply.writeNoException();
               reply.writeInt(sameDevice);
               return true;
            case 9:
               String deviceName = this.getDeviceName();
               reply.writeNoException();
               reply.writeString(deviceName);
               return true;
            case 10:
               // The command int is read first, then exactly three strings, matching sendCommand's
               // parameter order.
               this.sendCommand(data.readInt(), data.readString(), data.readString(), data.readString());
               reply.writeNoException();
               return true;
            case 11:
               String currentUrl = this.getCurrentUrl();
               reply.writeNoException();
               reply.writeString(currentUrl);
               return true;
            case 12:
               this.pause();
               reply.writeNoException();
               return true;
            case 13:
               // A 0 flag delivers a null CirculationPositionInfo to seekPosition.
               this.seekPosition((CirculationPositionInfo)UpnpCirculationService2.ParcelHelper.readParcelable(data, CirculationPositionInfo.CREATOR));
               reply.writeNoException();
               return true;
            case 14:
               this.setVolume(data.readInt());
               reply.writeNoException();
               return true;
            case 15:
               this.setDeviceAlias(data.readString());
               reply.writeNoException();
               return true;
            case 16:
               this.setCurrentUrl(data.readString());
               reply.writeNoException();
               return true;
            case 17:
               this.updatePlayUrl(data.readString(), data.readString());
               reply.writeNoException();
               return true;
            case 18:
               this.playVideo((VideoInfo)UpnpCirculationService2.ParcelHelper.readParcelable(data, VideoInfo.CREATOR));
               reply.writeNoException();
               return true;
            case 19:
               // Code 19 unregisters the device-state listener and code 24 registers it. Register
               // and unregister codes are interleaved, so each number must match the caller's
               // table exactly.
               this.unregisterDeviceStateListener(CirculationListener.CirculationListenerStub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case 20:
               this.registerCirculationListener(BrowserListListener.BrowserListListenerStub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case 21:
               // For a null binder, OnPushListener.Stub.asInterface returns null, and
               // registerPushListener receives that null.
               this.registerPushListener(OnPushListener.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case 22:
               this.unregisterMediaSinkPushListener(OnMediaSinkPushListener.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case 23:
               this.registerConnectListener(ConnectDeviceListener.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case 24:
               this.registerDeviceStateListener(CirculationListener.CirculationListenerStub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case 25:
               this.unregisterCirculationListener(BrowserListListener.BrowserListListenerStub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case 26:
               this.unregisterPushListener(OnPushListener.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case 27:
               this.registerMediaSinkPushListener(OnMediaSinkPushListener.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case 28:
               this.unregisterConnectListener(ConnectDeviceListener.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            default:
               // Codes outside 1 to 28 fall through to Binder.onTransact, which returns false for
               // codes it does not recognise.
               return super.onTransact(code, data, reply, flags);
            }
         }
      }
   }

   public static class ParcelHelper {
      private static <T> T readParcelableOrNull(Parcel parcel, Parcelable.Creator<T> creator) {
         // The presence int is read first. On 0 the method returns null without touching the
         // creator, so the read position moves past just that one int.
         return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
      }

      private static <T extends Parcelable> void writeParcelableOrNull(Parcel parcel, T parcelable, int flags) {
         if (parcelable != null) {
            parcel.writeInt(1);
            parcelable.writeToParcel(parcel, flags);
         } else {
            parcel.writeInt(0);
         }

      }

      /**
       * The raw-typed entry points accept any Creator or Parcelable. Callers cast the result at
       * the call site, as onTransact does.
       */
      static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
         return readParcelableOrNull(parcel, creator);
      }

      static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
         writeParcelableOrNull(parcel, parcelable, flags);
      }
   }
}
