/*
 * Defines the receiving side of an observer interface through which a remote peer asks this
 * process about devices, services, scanning and configuration, and notifies it of device changes.
 * The nested Stub registers itself under the interface descriptor, and its onTransact maps
 * transaction codes 1 to 14 onto the abstract methods, which a subclass implements. Each case
 * checks the interface token, reads the arguments in the order the caller wrote them, and calls
 * the method. It then writes a no-exception marker followed by any return value. Binder arguments
 * for scanning, stop requests and service dispatch arrive as proxies the implementation can call
 * back.
 */
package app.connect.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface ObdeToObserver extends IInterface {
    /**
     * Implementations may change the list; Stub sends the altered list back to the caller after
     * the returned string.
     */
    String onCheckBoundDeviceExist(List<String> list);

    int onCheckServiceIfInUsing(String str, String str2);

    List<String> onCheckSupportServiceList();

    void onDeviceChange(int i, String str);

    String onDynamicNameRequest(List<String> list);

    String onGetCommonBleConfigs();

    String onGetDeviceConnection(String str);

    String onGetPropertyInfo(String str);

    String onGetServiceSwitchState(List<String> list);

    /**
     * The argument is a ScanResult2 proxy, or null, through which the implementation delivers
     * found devices.
     */
    void onRequestStartScan(ScanResult2 scanResult2);

    void onResquestStopScan(CallbackResult callbackResult);

    void onServiceDispatch(String str, ServiceCallback serviceCallback);

    List<String> onSupportOptionRequestByDevice(String str, String str2);

    List<String> onSupportServiceRequestByDevice(String str);

    public static abstract class Stub extends Binder implements ObdeToObserver {
        public Stub() {
            // Registering under this descriptor lets queryLocalInterface find this object for
            // same-process callers; the string must equal the one each case enforces.
            attachInterface(this, "com.vivo.obvezo.obdeto.IObdeToObserver");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // This one code is answered with the descriptor string alone; every other code goes
            // through the switch.
            if (i != 1598968902) {
                switch (i) {
                    case 1:
                        parcel.enforceInterface("com.vivo.obvezo.obdeto.IObdeToObserver");
                        // createStringArrayList returns null when the caller sent a null list, so
                        // implementations must accept null.
                        ArrayList<String> createStringArrayList = parcel.createStringArrayList();
                        String onCheckBoundDeviceExist = onCheckBoundDeviceExist(createStringArrayList);
                        parcel2.writeNoException();
                        parcel2.writeString(onCheckBoundDeviceExist);
                        // The list is written after the result, so the caller must read the string
                        // first and the list second; this mirrors the list back as an in-out
                        // argument.
                        parcel2.writeStringList(createStringArrayList);
                        return true;
                    case 2:
                        parcel.enforceInterface("com.vivo.obvezo.obdeto.IObdeToObserver");
                        onDeviceChange(parcel.readInt(), parcel.readString());
                        parcel2.writeNoException();
                        return true;
                    case 3:
                        parcel.enforceInterface("com.vivo.obvezo.obdeto.IObdeToObserver");
                        // readStrongBinder yields null for a null binder, and asInterface then
                        // passes null to the implementation; a binder from this process comes back
                        // as the original object.
                        onRequestStartScan(ScanResult2.Stub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        return true;
                    case 4:
                        parcel.enforceInterface("com.vivo.obvezo.obdeto.IObdeToObserver");
                        onResquestStopScan(CallbackResult.Stub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        return true;
                    case 5:
                        parcel.enforceInterface("com.vivo.obvezo.obdeto.IObdeToObserver");
                        List<String> onCheckSupportServiceList = onCheckSupportServiceList();
                        parcel2.writeNoException();
                        parcel2.writeStringList(onCheckSupportServiceList);
                        return true;
                    case 6:
                        parcel.enforceInterface("com.vivo.obvezo.obdeto.IObdeToObserver");
                        // Same in-out pattern as case 1: the result string first, then the
                        // possibly changed list.
                        ArrayList<String> createStringArrayList2 = parcel.createStringArrayList();
                        String onDynamicNameRequest = onDynamicNameRequest(createStringArrayList2);
                        parcel2.writeNoException();
                        parcel2.writeString(onDynamicNameRequest);
                        parcel2.writeStringList(createStringArrayList2);
                        return true;
                    case 7:
                        parcel.enforceInterface("com.vivo.obvezo.obdeto.IObdeToObserver");
                        List<String> onSupportServiceRequestByDevice = onSupportServiceRequestByDevice(parcel.readString());
                        parcel2.writeNoException();
                        parcel2.writeStringList(onSupportServiceRequestByDevice);
                        return true;
                    case 8:
                        parcel.enforceInterface("com.vivo.obvezo.obdeto.IObdeToObserver");
                        // The two strings are read in sequence, so argument order must match the
                        // caller's writes.
                        List<String> onSupportOptionRequestByDevice = onSupportOptionRequestByDevice(parcel.readString(), parcel.readString());
                        parcel2.writeNoException();
                        parcel2.writeStringList(onSupportOptionRequestByDevice);
                        return true;
                    case 9:
                        parcel.enforceInterface("com.vivo.obvezo.obdeto.IObdeToObserver");
                        int onCheckServiceIfInUsing = onCheckServiceIfInUsing(parcel.readString(), parcel.readString());
                        parcel2.writeNoException();
                        // The int result is always written, zero included; the reply holds only
                        // the no-exception marker and this value.
                        parcel2.writeInt(onCheckServiceIfInUsing);
                        return true;
                    case 10:
                        parcel.enforceInterface("com.vivo.obvezo.obdeto.IObdeToObserver");
                        String onGetDeviceConnection = onGetDeviceConnection(parcel.readString());
                        parcel2.writeNoException();
                        parcel2.writeString(onGetDeviceConnection);
                        return true;
                    case 11:
                        parcel.enforceInterface("com.vivo.obvezo.obdeto.IObdeToObserver");
                        String onGetPropertyInfo = onGetPropertyInfo(parcel.readString());
                        parcel2.writeNoException();
                        parcel2.writeString(onGetPropertyInfo);
                        return true;
                    case 12:
                        parcel.enforceInterface("com.vivo.obvezo.obdeto.IObdeToObserver");
                        // Unlike cases 1 and 6, the list is not written back, so changes the
                        // implementation makes stay local.
                        String onGetServiceSwitchState = onGetServiceSwitchState(parcel.createStringArrayList());
                        parcel2.writeNoException();
                        parcel2.writeString(onGetServiceSwitchState);
                        return true;
                    case 13:
                        parcel.enforceInterface("com.vivo.obvezo.obdeto.IObdeToObserver");
                        // The name string precedes the callback binder in the parcel.
                        onServiceDispatch(parcel.readString(), ServiceCallback.Stub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        return true;
                    case 14:
                        parcel.enforceInterface("com.vivo.obvezo.obdeto.IObdeToObserver");
                        String onGetCommonBleConfigs = onGetCommonBleConfigs();
                        parcel2.writeNoException();
                        parcel2.writeString(onGetCommonBleConfigs);
                        return true;
                    default:
                        // Codes outside 1 to 14 go to Binder's own handling.
                        return super.onTransact(i, parcel, parcel2, i2);
                }
            } else {
                parcel2.writeString("com.vivo.obvezo.obdeto.IObdeToObserver");
                return true;
            }
        }
    }
}
