/*
 * Defines a Binder IPC contract for keyguard events and both of its ends. Stub runs in the
 * receiving process, decodes each incoming transaction code from 1 to 12 and calls the matching
 * listener method. Proxy2 runs in the sending process and turns each call into a parcel carrying
 * the interface token and the arguments, sent under that method's code. ParcelUtils holds the
 * null-marker encoding that both ends share. Each code number and each argument order must match
 * exactly between a Proxy2 method and its Stub case, or the receiver reads the wrong fields.
 */
package app.keyguard.ipc;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.vivo.upnpserver.keyguard.KeyguardDeviceInfo;
import com.vivo.upnpserver.keyguard.KeyguardInfo;
import com.vivo.upnpserver.keyguard.KeyguardPositionInfo;

import java.util.List;

/**
 * Calls made through Proxy2 are synchronous, because they use flags 0 and wait for a reply, so a
 * failure on the receiving side reaches the caller as an exception.
 */
public interface UpnpKeyguardListener extends IInterface {
    void onDevicesChanged(List<KeyguardDeviceInfo> deviceList) throws RemoteException;

    void onDismissed() throws RemoteException;

    void onKeyguardInfoChanged(KeyguardInfo keyguardInfo) throws RemoteException;

    void onKeyguardShown() throws RemoteException;

    void onLockStateChanged(boolean isLock) throws RemoteException;

    void onPositionChanged(KeyguardPositionInfo position) throws RemoteException;

    void onShowStateChanged(boolean isShow) throws RemoteException;

    void onSizeChanged(int width, int height) throws RemoteException;

    void onStateChanged(int keyguardState) throws RemoteException;

    void onUnlocked() throws RemoteException;

    void onWallpaperChanged(Bitmap bitmap) throws RemoteException;

    void onMessage(String json) throws RemoteException;

    /**
     * The constructor registers this object as the local interface under the descriptor, so that
     * asInterface, called in the same process, hands back this object with no Binder round trip.
     */
    abstract class Stub extends Binder implements UpnpKeyguardListener {
        public Stub() {
            attachInterface(this, "com.vivo.upnpserver.keyguard.IUpnpKeyguardListener");
        }

        /**
         * Returns null for a null binder. If the binder's local interface is a listener, that
         * object is returned as is. Otherwise the binder belongs to another process and is wrapped
         * in a Proxy2 that forwards every call over it.
         */
        public static UpnpKeyguardListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.vivo.upnpserver.keyguard.IUpnpKeyguardListener");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof UpnpKeyguardListener)) {
                return new Proxy2(binder);
            }
            return (UpnpKeyguardListener) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            boolean z = false;
            // Codes FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION carry the interface token
            if (i >= 1 && i <= 16777215) {
                // enforceInterface throws a SecurityException when the caller's leading token is
                // not this descriptor, so a parcel written for another interface is never decoded
                // here.
                parcel.enforceInterface("com.vivo.upnpserver.keyguard.IUpnpKeyguardListener");
            }
            // INTERFACE_TRANSACTION: reply with the descriptor
            if (i == 1598968902) {
                parcel2.writeString("com.vivo.upnpserver.keyguard.IUpnpKeyguardListener");
                return true;
            }
            switch (i) {
                case 1:
                    onKeyguardInfoChanged(ParcelUtils.readParcelable(parcel, KeyguardInfo.CREATOR));
                    parcel2.writeNoException();
                    return true;
                case 2:
                    onWallpaperChanged(ParcelUtils.readParcelable(parcel, Bitmap.CREATOR));
                    parcel2.writeNoException();
                    return true;
                case 3:
                    onPositionChanged(ParcelUtils.readParcelable(parcel, KeyguardPositionInfo.CREATOR));
                    parcel2.writeNoException();
                    return true;
                case 4:
                    onLockStateChanged(parcel.readInt() != 0);
                    parcel2.writeNoException();
                    return true;
                case 5:
                    onStateChanged(parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                case 6:
                    // Any nonzero int counts as true, which matches the 1 or 0 that
                    // onShowStateChanged writes. Case 4 decodes the same way inline.
                    if (parcel.readInt() != 0) {
                        z = true;
                    }
                    onShowStateChanged(z);
                    parcel2.writeNoException();
                    return true;
                case 7:
                    // Java evaluates arguments left to right, so the first int read becomes the
                    // width and the second the height. This matches the proxy, which writes width
                    // first.
                    onSizeChanged(parcel.readInt(), parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                case 8:
                    // createTypedArrayList reads a count and then one marker-prefixed element per
                    // entry, the layout ParcelUtils.writeTypedList produces. A count of -1 yields
                    // a null list.
                    onDevicesChanged(parcel.createTypedArrayList(KeyguardDeviceInfo.CREATOR));
                    parcel2.writeNoException();
                    return true;
                case 9:
                    onUnlocked();
                    parcel2.writeNoException();
                    return true;
                case 10:
                    onDismissed();
                    parcel2.writeNoException();
                    return true;
                case 11:
                    onKeyguardShown();
                    parcel2.writeNoException();
                    return true;
                case 12:
                    onMessage(parcel.readString());
                    parcel2.writeNoException();
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        /**
         * Each method takes two pooled parcels, writes the token and its arguments, and calls
         * transact. It then rethrows any remote exception through readException. The finally block
         * recycles both parcels, even when transact or readException throws.
         */
        private static class Proxy2 implements UpnpKeyguardListener {
            private IBinder remote;

            Proxy2(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public void onDevicesChanged(List<KeyguardDeviceInfo> list) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel parcelObtain1 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.upnpserver.keyguard.IUpnpKeyguardListener");
                    // For two devices the data becomes 2, 1, device, 1, device, and a null list
                    // becomes just -1.
                    ParcelUtils.writeTypedList(obtain, list, 0);
                    // Code 8 must stay equal to the case in onTransact that calls
                    // onDevicesChanged.
                    this.remote.transact(8, obtain, parcelObtain1, 0);
                    // If the receiver wrote an exception instead of writeNoException,
                    // readException rethrows it here in the caller's thread.
                    parcelObtain1.readException();
                } finally {
                    parcelObtain1.recycle();
                    obtain.recycle();
                }
            }

            public void onDismissed() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel parcelObtain1 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.upnpserver.keyguard.IUpnpKeyguardListener");
                    this.remote.transact(10, obtain, parcelObtain1, 0);
                    parcelObtain1.readException();
                } finally {
                    parcelObtain1.recycle();
                    obtain.recycle();
                }
            }

            public void onKeyguardInfoChanged(KeyguardInfo keyguardInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel parcelObtain1 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.upnpserver.keyguard.IUpnpKeyguardListener");
                    // The object is written after a leading 1, and a null object is sent as a
                    // single 0. Stub's readParcelable then passes null to the implementation.
                    ParcelUtils.writeParcelable(obtain, keyguardInfo, 0);
                    this.remote.transact(1, obtain, parcelObtain1, 0);
                    parcelObtain1.readException();
                } finally {
                    parcelObtain1.recycle();
                    obtain.recycle();
                }
            }

            public void onKeyguardShown() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel parcelObtain1 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.upnpserver.keyguard.IUpnpKeyguardListener");
                    this.remote.transact(11, obtain, parcelObtain1, 0);
                    parcelObtain1.readException();
                } finally {
                    parcelObtain1.recycle();
                    obtain.recycle();
                }
            }

            public void onLockStateChanged(boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel parcelObtain1 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.upnpserver.keyguard.IUpnpKeyguardListener");
                    // The boolean is sent as 1 or 0, because the stub reads an int and treats
                    // nonzero as true.
                    obtain.writeInt(z ? 1 : 0);
                    this.remote.transact(4, obtain, parcelObtain1, 0);
                    parcelObtain1.readException();
                } finally {
                    parcelObtain1.recycle();
                    obtain.recycle();
                }
            }

            public void onPositionChanged(KeyguardPositionInfo keyguardPositionInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel parcelObtain1 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.upnpserver.keyguard.IUpnpKeyguardListener");
                    ParcelUtils.writeParcelable(obtain, keyguardPositionInfo, 0);
                    this.remote.transact(3, obtain, parcelObtain1, 0);
                    parcelObtain1.readException();
                } finally {
                    parcelObtain1.recycle();
                    obtain.recycle();
                }
            }

            public void onShowStateChanged(boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel parcelObtain1 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.upnpserver.keyguard.IUpnpKeyguardListener");
                    obtain.writeInt(z ? 1 : 0);
                    this.remote.transact(6, obtain, parcelObtain1, 0);
                    parcelObtain1.readException();
                } finally {
                    parcelObtain1.recycle();
                    obtain.recycle();
                }
            }

            public void onSizeChanged(int i, int i2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel parcelObtain1 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.upnpserver.keyguard.IUpnpKeyguardListener");
                    obtain.writeInt(i);
                    // Height goes second, so the stub's left-to-right reads hand it to the second
                    // parameter.
                    obtain.writeInt(i2);
                    this.remote.transact(7, obtain, parcelObtain1, 0);
                    parcelObtain1.readException();
                } finally {
                    parcelObtain1.recycle();
                    obtain.recycle();
                }
            }

            public void onStateChanged(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel parcelObtain1 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.upnpserver.keyguard.IUpnpKeyguardListener");
                    obtain.writeInt(i);
                    this.remote.transact(5, obtain, parcelObtain1, 0);
                    parcelObtain1.readException();
                } finally {
                    parcelObtain1.recycle();
                    obtain.recycle();
                }
            }

            public void onUnlocked() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel parcelObtain1 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.upnpserver.keyguard.IUpnpKeyguardListener");
                    this.remote.transact(9, obtain, parcelObtain1, 0);
                    parcelObtain1.readException();
                } finally {
                    parcelObtain1.recycle();
                    obtain.recycle();
                }
            }

            public void onWallpaperChanged(Bitmap bitmap) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel parcelObtain1 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.upnpserver.keyguard.IUpnpKeyguardListener");
                    // The bitmap's own writeToParcel serialises it after the presence marker, and
                    // case 2 rebuilds it with Bitmap.CREATOR.
                    ParcelUtils.writeParcelable(obtain, bitmap, 0);
                    this.remote.transact(2, obtain, parcelObtain1, 0);
                    parcelObtain1.readException();
                } finally {
                    parcelObtain1.recycle();
                    obtain.recycle();
                }
            }

            // This proxy does not forward onMessage to the remote side
            public void onMessage(String json) {
                throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * A class nested in an interface is implicitly public and static, so Stub and Proxy2 share one
     * encoding without holding any instance.
     */
    class ParcelUtils {
        // A size of -1 marks a null list
        private static <T extends Parcelable> void writeTypedList(Parcel parcel, List<T> list, int flags) {
            if (list == null) {
                parcel.writeInt(-1);
                return;
            }
            int size = list.size();
            parcel.writeInt(size);
            for (int i = 0; i < size; i++) {
                writeParcelable(parcel, list.get(i), flags);
            }
        }

        // A leading 1 marks a present value, 0 marks null
        private static <T extends Parcelable> void writeParcelable(Parcel parcel, T t, int i) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, i);
                return;
            }
            parcel.writeInt(0);
        }

        /**
         * Reads the presence marker. A nonzero value lets the creator build the object from the
         * bytes that follow. A zero returns null and reads nothing more.
         */
        private static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return (T) creator.createFromParcel(parcel);
            }
            return null;
        }
    }
}
