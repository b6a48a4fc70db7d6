/*
 * Declares the Binder contract that clients call to query devices, select one, check the network
 * and register or unregister callbacks, along with a Stub that decodes incoming transactions.
 * onTransact checks the interface token, maps each of 18 transaction codes to one method, and
 * writes a no-exception header followed by any result. Results use fixed encodings from
 * ListParcelableWriter: booleans as 1 or 0, single objects behind a presence marker, and lists as
 * a count followed by marked items. AIDLDeviceService supplies the implementation by subclassing
 * Stub.
 */
package com.vivo.upnpserver.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface DeviceStatusController extends IInterface {
    DeviceConnInfo getConnectedDeviceInfo();

    List<DeviceInfo> getDeviceList();

    boolean isNetworkAvailable();

    List<JoviDeviceInfo> queryAllDevices();

    void registerDeviceListListener(DeviceListListener paramIDeviceListListener);

    void registerDeviceStatusListener(DeviceStatusListener paramIDeviceStatusListener);

    void registerJoviDeviceListListener(DeviceListListener2 paramIDeviceListListener);

    void registerJoviDeviceStatusListener(DeviceStatusListener2 paramIDeviceStatusListener);

    void registerNfcConnectListener(NfcConnectListener paramINfcConnectListener);

    void selectDevice(String paramString);

    void selectJoviDevice(String paramString);

    void unregisterDeviceListListener(DeviceListListener paramIDeviceListListener);

    void unregisterDeviceStatusListener(DeviceStatusListener paramIDeviceStatusListener);

    void unregisterJoviDeviceListListener(DeviceListListener2 paramIDeviceListListener);

    void unregisterJoviDeviceStatusListener(DeviceStatusListener2 paramIDeviceStatusListener);

    void unregisterNfcConnectListener(NfcConnectListener paramINfcConnectListener);

    void stopMirroring();

    void connectNfcDevice(String deviceId);

    abstract class Stub extends Binder implements DeviceStatusController {
        /**
         * attachInterface registers this object under the descriptor, so queryLocalInterface in
         * the same process returns it directly.
         */
        public Stub() {
            attachInterface(this, "com.vivo.upnpserver.aidl.IDeviceStatusController");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
                throws RemoteException {
            // Every code from 1 to 16777215, a range covering all 18 method codes, must carry the
            // matching interface token, or enforceInterface throws before any method runs.
            if ((paramInt1 >= 1) && (paramInt1 <= 16777215)) {
                paramParcel1.enforceInterface("com.vivo.upnpserver.aidl.IDeviceStatusController");
            }
            // This code is answered with the descriptor string alone and never reaches the method
            // switch.
            if (paramInt1 == 1598968902) {
                paramParcel2.writeString("com.vivo.upnpserver.aidl.IDeviceStatusController");
                return true;
            }
            // These numbers form the wire contract with clients, so renumbering a case breaks
            // every client built against the old numbers.
            switch (paramInt1) {
                default:
                    // Any code not listed falls through to Binder's default handling.
                    return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);

                case 18:
                    // Listener arguments arrive as binders and pass through asInterface, so a null
                    // binder becomes a null listener.
                    unregisterNfcConnectListener(NfcConnectListener.NfcConnectListenerStub.asInterface(paramParcel1.readStrongBinder()));
                    paramParcel2.writeNoException();
                    return true;

                case 17:
                    registerNfcConnectListener(NfcConnectListener.NfcConnectListenerStub.asInterface(paramParcel1.readStrongBinder()));
                    paramParcel2.writeNoException();
                    return true;

                case 16:
                    // The id string is read and passed on even when it is null.
                    connectNfcDevice(paramParcel1.readString());
                    paramParcel2.writeNoException();
                    return true;

                case 15:
                    unregisterJoviDeviceListListener(DeviceListListener2.DeviceListListenerStub.asInterface(paramParcel1.readStrongBinder()));
                    paramParcel2.writeNoException();
                    return true;

                case 14:
                    registerJoviDeviceListListener(DeviceListListener2.DeviceListListenerStub.asInterface(paramParcel1.readStrongBinder()));
                    paramParcel2.writeNoException();
                    return true;

                case 13:
                    selectJoviDevice(paramParcel1.readString());
                    paramParcel2.writeNoException();
                    return true;

                case 12:
                    unregisterJoviDeviceStatusListener(DeviceStatusListener2.DeviceStatusListenerStub.asInterface(paramParcel1.readStrongBinder()));
                    paramParcel2.writeNoException();
                    return true;

                case 11:
                    registerJoviDeviceStatusListener(DeviceStatusListener2.DeviceStatusListenerStub.asInterface(paramParcel1.readStrongBinder()));
                    paramParcel2.writeNoException();
                    return true;

                case 10: {
                    // writeNoException must come before the result because the client reads the
                    // exception header first; the list is then written with flag 1.
                    List<JoviDeviceInfo> allDevices = queryAllDevices();
                    paramParcel2.writeNoException();
                    ListParcelableWriter.writeList(paramParcel2, allDevices, 1);
                    return true;
                }

                case 9:
                    stopMirroring();
                    paramParcel2.writeNoException();
                    return true;

                case 8: {
                    // The boolean is sent as an int, 1 for true and 0 for false.
                    int networkAvailable = isNetworkAvailable() ? 1 : 0;
                    paramParcel2.writeNoException();
                    paramParcel2.writeInt(networkAvailable);
                    return true;
                }

                case 7:
                    selectDevice(paramParcel1.readString());
                    paramParcel2.writeNoException();
                    return true;

                case 6:
                    unregisterDeviceListListener(com.vivo.upnpserver.aidl.DeviceListListener.Stub.asInterface(paramParcel1.readStrongBinder()));
                    paramParcel2.writeNoException();
                    return true;

                case 5:
                    registerDeviceListListener(com.vivo.upnpserver.aidl.DeviceListListener.Stub.asInterface(paramParcel1.readStrongBinder()));
                    paramParcel2.writeNoException();
                    return true;

                case 4: {
                    List<DeviceInfo> deviceList = getDeviceList();
                    paramParcel2.writeNoException();
                    ListParcelableWriter.writeList(paramParcel2, deviceList, 1);
                    return true;
                }

                case 3:
                    unregisterDeviceStatusListener(DeviceStatusListener.Stub.asInterface(paramParcel1.readStrongBinder()));
                    paramParcel2.writeNoException();
                    return true;

                case 2:
                    registerDeviceStatusListener(DeviceStatusListener.Stub.asInterface(paramParcel1.readStrongBinder()));
                    paramParcel2.writeNoException();
                    return true;

                case 1: {
                    DeviceConnInfo connInfo = getConnectedDeviceInfo();
                    paramParcel2.writeNoException();
                    // When no device is connected, the reply after the header is a single 0;
                    // otherwise it is 1 followed by the uuid and the status.
                    ListParcelableWriter.writeParcelable(paramParcel2, connInfo, 1);
                    return true;
                }
            }
        }
    }

    class ListParcelableWriter {
        static void writeList(Parcel paramParcel, List paramList, int paramInt) {
            writeParcelableList(paramParcel, paramList, paramInt);
        }

        static void writeParcelable(Parcel paramParcel, Parcelable paramParcelable, int paramInt) {
            writeParcelableItem(paramParcel, paramParcelable, paramInt);
        }

        /**
         * Uses the same marker scheme as the writer in DeviceListListener: 1 followed by the
         * fields, or a lone 0 for null.
         */
        private static <T extends Parcelable> void writeParcelableItem(Parcel paramParcel, T paramT, int paramInt) {
            if (paramT != null) {
                paramParcel.writeInt(1);
                paramT.writeToParcel(paramParcel, paramInt);
                return;
            }
            paramParcel.writeInt(0);
        }

        /**
         * For example, a two-item list writes 2 and then, for each item, 1 plus its fields; a null
         * item writes 0 in its place, and a null list writes -1 with no items.
         */
        private static <T extends Parcelable> void writeParcelableList(Parcel paramParcel, List<T> paramList, int paramInt) {
            if (paramList == null) {
                paramParcel.writeInt(-1);
                return;
            }
            int j = paramList.size();
            paramParcel.writeInt(j);
            int i = 0;
            while (i < j) {
                Parcelable localParcelable = (Parcelable) paramList.get(i);
                writeParcelableItem(paramParcel, localParcelable, paramInt);
                i += 1;
            }
        }
    }
}
