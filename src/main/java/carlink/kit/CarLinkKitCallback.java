/*
 * Defines a binder callback interface for the car link kit together with its wire format: a Stub
 * that unpacks incoming transactions and calls the matching method, and a Proxy that packs calls
 * into Parcels and sends them to a remote binder. Each method has a fixed transaction code from 1
 * to 24, and the Proxy writes arguments in exactly the order onTransact reads them, so both sides
 * must change together. Nullable Parcelables travel behind an int presence flag handled by
 * CarLinkKitParcelUtils. Codes 10, 13, 15, 17 and 19 to 24 are sent two-way and wait for a reply;
 * the others are one-way.
 */
package carlink.kit;

import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.view.KeyEvent;

/**
 * Implemented by receivers of these events and, for remote binders, by the proxy that asInterface
 * returns, so any method may run either in-process or as a binder transaction.
 */
public interface CarLinkKitCallback extends IInterface {
    boolean onVerify(Bundle extras);

    Bundle queryInfo(String action, String name, Bundle extras);

    boolean onKeyEvent(KeyEvent event, Bundle extras);

    void onCommand(String action, String name, Bundle extras);

    /**
     * The callback argument crosses as a binder, so the receiver gets an object it can call back
     * through.
     */
    void onRequest(String action, String name, Bundle extras, CarLinkKitCallback callback);

    void onSessionState(boolean first, boolean second, boolean third, Bundle extras);

    void onMessage(String message, Bundle extras);

    void onSharedMemory(String name, SharedMemory memory, int size, String type, Bundle extras);

    void onDataEvent(String event, Bundle extras);

    void onStateChanged(int state);

    void onReadyChanged(boolean ready);

    void onErrorCode(int code);

    void onNotice(String notice);

    void onDisconnect();

    void onFocusChanged(boolean focused);

    void onStart();

    void onDisplayChanged(boolean first, boolean second);

    void onModeChanged(boolean enabled, Bundle extras);

    void onViewportChanged(Rect rect);

    void onConfigChanged(Bundle config);

    void onEnabledChanged(boolean enabled);

    void onTimedEvent(boolean flag, long time);

    void onSize(int first, int second, int third, Bundle extras);

    void onStatus(Bundle status);

    /**
     * A receiver subclasses this and implements the callback methods; onTransact routes each
     * incoming code to them.
     */
    public abstract class CarLinkKitCallbackStub extends Binder implements CarLinkKitCallback {
        public CarLinkKitCallbackStub() {
            // Registers this object under the descriptor so queryLocalInterface on the same binder
            // finds it, which lets asInterface skip parceling inside one process.
            this.attachInterface(((IInterface) this), "com.vivo.carlink.kit.CarLinkKitCallback");
        }

        /**
         * Turns a binder received from elsewhere into a CarLinkKitCallback; a null binder gives
         * null.
         */
        public static CarLinkKitCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface local = binder.queryLocalInterface("com.vivo.carlink.kit.CarLinkKitCallback");
                // A local object of the right type is returned as it is, so calls reach it
                // directly with no Parcel round trip.
                if (local != null && local instanceof CarLinkKitCallback) {
                    return ((CarLinkKitCallback) local);
                }
                // Any other binder, usually one from another process, is wrapped in a proxy that
                // sends each call as a transaction.
                return new CarLinkKitCallbackProxy(binder);
            }
        }

        @Override  // android.os.IInterface
        public IBinder asBinder() {
            // The stub is its own binder.
            return this;
        }

        @Override  // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes from 1 to 0xFFFFFF carry the interface token, so system codes
            // above that range, such as the descriptor query, skip the check. enforceInterface
            // throws SecurityException on a mismatched token before any argument is read.
            if(code >= 1 && code <= 0xFFFFFF) {
                data.enforceInterface("com.vivo.carlink.kit.CarLinkKitCallback");
            }

            switch(code) {
                case 1: {
                    // Reads in the proxy's write order: name, flagged SharedMemory, size, type,
                    // flagged Bundle.
                    this.onSharedMemory(data.readString(), CarLinkKitParcelUtils.<SharedMemory>readParcelable(data, SharedMemory.CREATOR), data.readInt(), data.readString(), CarLinkKitParcelUtils.<Bundle>readParcelable(data, Bundle.CREATOR));
                    return true;
                }
                case 2: {
                    this.onDataEvent(data.readString(), CarLinkKitParcelUtils.<Bundle>readParcelable(data, Bundle.CREATOR));
                    return true;
                }
                case 3: {
                    this.onStatus(CarLinkKitParcelUtils.<Bundle>readParcelable(data, Bundle.CREATOR));
                    return true;
                }
                case 4: {
                    this.onStateChanged(data.readInt());
                    return true;
                }
                case 5: {
                    // Booleans travel as ints; any non-zero value counts as true, though the proxy
                    // only writes 1 or 0.
                    this.onReadyChanged(data.readInt() != 0);
                    return true;
                }
                case 6: {
                    this.onMessage(data.readString(), CarLinkKitParcelUtils.<Bundle>readParcelable(data, Bundle.CREATOR));
                    return true;
                }
                case 7: {
                    // Reading into locals first keeps the three flags in wire order ahead of the
                    // Bundle.
                    boolean first = data.readInt() != 0;
                    boolean second = data.readInt() != 0;
                    boolean third = data.readInt() != 0;

                    this.onSessionState(first, second, third, CarLinkKitParcelUtils.<Bundle>readParcelable(data, Bundle.CREATOR));
                    return true;
                }
                case 8: {
                    this.onCommand(data.readString(), data.readString(), CarLinkKitParcelUtils.<Bundle>readParcelable(data, Bundle.CREATOR));
                    return true;
                }
                case 9: {
                    // The callback binder comes last, after the Bundle; a null binder becomes a
                    // null callback through asInterface.
                    this.onRequest(data.readString(), data.readString(), CarLinkKitParcelUtils.<Bundle>readParcelable(data, Bundle.CREATOR), CarLinkKitCallback.CarLinkKitCallbackStub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case 10: {
                    Bundle result = this.queryInfo(data.readString(), data.readString(), CarLinkKitParcelUtils.<Bundle>readParcelable(data, Bundle.CREATOR));
                    // The reply starts with the no-exception header that the proxy checks with
                    // readException, then the Bundle behind its presence flag.
                    reply.writeNoException();
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, passed on to the
                    // Bundle's writeToParcel.
                    CarLinkKitParcelUtils.<Bundle>writeParcelable(reply, result, 1);
                    return true;
                }
                case 11: {
                    this.onErrorCode(data.readInt());
                    return true;
                }
                case 12: {
                    this.onNotice(data.readString());
                    return true;
                }
                case 13: {
                    boolean handled = this.onKeyEvent(CarLinkKitParcelUtils.<KeyEvent>readParcelable(data, KeyEvent.CREATOR), CarLinkKitParcelUtils.<Bundle>readParcelable(data, Bundle.CREATOR));

                    reply.writeNoException();
                    // The boolean answer goes back as 1 or 0 after the header, and the proxy turns
                    // it back with != 0.
                    reply.writeInt(handled ? 1 : 0);
                    return true;
                }
                case 14: {
                    this.onDisconnect();
                    return true;
                }
                case 15: {
                    // Same reply layout as code 13: the header, then 1 or 0.
                    boolean verified = this.onVerify(CarLinkKitParcelUtils.<Bundle>readParcelable(data, Bundle.CREATOR));

                    reply.writeNoException();
                    reply.writeInt(verified ? 1 : 0);
                    return true;
                }
                case 16: {
                    this.onFocusChanged(data.readInt() != 0);
                    return true;
                }
                case 17: {
                    boolean first = data.readInt() != 0;
                    boolean second = data.readInt() != 0;

                    this.onDisplayChanged(first, second);
                    // Nothing is returned, but this empty reply lets the two-way proxy call
                    // readException and return only after this handler has finished; codes 19 to
                    // 24 work the same way.
                    reply.writeNoException();
                    return true;
                }
                case 18: {
                    this.onStart();
                    return true;
                }
                case 19: {
                    boolean enabled = data.readInt() != 0;

                    // The int flag has to be read before the Bundle because the proxy writes it
                    // first.
                    Bundle extras = CarLinkKitParcelUtils.<Bundle>readParcelable(data, Bundle.CREATOR);
                    this.onModeChanged(enabled, extras);
                    reply.writeNoException();
                    return true;
                }
                case 20: {
                    this.onViewportChanged(CarLinkKitParcelUtils.<Rect>readParcelable(data, Rect.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 21: {
                    this.onConfigChanged(CarLinkKitParcelUtils.<Bundle>readParcelable(data, Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 22: {
                    this.onEnabledChanged(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case 23: {
                    boolean flag = data.readInt() != 0;

                    // flag is read into a local first so the int comes before the long, matching
                    // the proxy's writeInt then writeLong.
                    this.onTimedEvent(flag, data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case 24: {
                    // Java evaluates arguments left to right, so the three ints are read as first,
                    // second, third in the order the proxy wrote them.
                    this.onSize(data.readInt(), data.readInt(), data.readInt(), CarLinkKitParcelUtils.<Bundle>readParcelable(data, Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 1598968902: {
                    // Binder.INTERFACE_TRANSACTION: reply with the interface descriptor
                    reply.writeString("com.vivo.carlink.kit.CarLinkKitCallback");
                    return true;
                }
                default: {
                    // Codes not listed here go to Binder's own onTransact.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side of a remote callback. Each method builds a data Parcel with the interface
         * token and arguments and passes it to call with its fixed code.
         */
        private static class CarLinkKitCallbackProxy implements CarLinkKitCallback {
            /**
             * The binder of the receiving side; every transaction goes through it.
             */
            private IBinder remote;

            CarLinkKitCallbackProxy(IBinder remote) {
                super();
                this.remote = remote;
            }

            @Override  // android.os.IInterface
            public IBinder asBinder() {
                // Returns the remote binder rather than this, so writeStrongInterface on a proxy
                // forwards the original remote object.
                return this.remote;
            }

            /**
             * Writes the arguments in the order onTransact reads them. Codes that onTransact answers
             * with a reply are sent two-way, the others one-way.
             */
            private Parcel call(int code, Parcel data, boolean twoWay) {
                // One-way calls get no reply Parcel, so call returns null and callers may use the
                // result only when twoWay is true.
                Parcel reply = twoWay ? Parcel.obtain() : null;
                try {
                    // Flag 0 blocks until the remote onTransact returns. FLAG_ONEWAY returns once
                    // the transaction is queued, so remote results and exceptions are never seen
                    // here.
                    this.remote.transact(code, data, reply, twoWay ? 0 : IBinder.FLAG_ONEWAY);
                    if (reply != null) {
                        // Rethrows here an exception that the remote side recorded in its reply
                        // header.
                        reply.readException();
                    }
                    return reply;
                } catch (RemoteException e) {
                    if (reply != null) {
                        // The caller never receives the reply on this path, so it is recycled
                        // here.
                        reply.recycle();
                    }
                    // RemoteException is wrapped in an unchecked exception because the interface
                    // methods declare no checked exceptions.
                    throw new IllegalStateException(e);
                } finally {
                    // data is recycled whether the transaction succeeded or failed, so callers
                    // must not touch it after call returns.
                    data.recycle();
                }
            }

            @Override
            public void onSharedMemory(String name, SharedMemory memory, int size, String type, Bundle extras) {
                // Parcelables are written with flags 0 behind a presence flag. A null extras, for
                // example, writes a single int 0, and the stub reads it back as null.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                data.writeString(name);
                CarLinkKitParcelUtils.writeParcelable(data, memory, 0);
                data.writeInt(size);
                data.writeString(type);
                CarLinkKitParcelUtils.writeParcelable(data, extras, 0);
                call(1, data, false);
            }

            @Override
            public void onDataEvent(String event, Bundle extras) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                data.writeString(event);
                CarLinkKitParcelUtils.writeParcelable(data, extras, 0);
                call(2, data, false);
            }

            @Override
            public void onStatus(Bundle status) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                CarLinkKitParcelUtils.writeParcelable(data, status, 0);
                call(3, data, false);
            }

            @Override
            public void onStateChanged(int state) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                data.writeInt(state);
                call(4, data, false);
            }

            @Override
            public void onReadyChanged(boolean ready) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                data.writeInt(ready ? 1 : 0);
                call(5, data, false);
            }

            @Override
            public void onMessage(String message, Bundle extras) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                data.writeString(message);
                CarLinkKitParcelUtils.writeParcelable(data, extras, 0);
                call(6, data, false);
            }

            @Override
            public void onSessionState(boolean first, boolean second, boolean third, Bundle extras) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                data.writeInt(first ? 1 : 0);
                data.writeInt(second ? 1 : 0);
                data.writeInt(third ? 1 : 0);
                CarLinkKitParcelUtils.writeParcelable(data, extras, 0);
                call(7, data, false);
            }

            @Override
            public void onCommand(String action, String name, Bundle extras) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                data.writeString(action);
                data.writeString(name);
                CarLinkKitParcelUtils.writeParcelable(data, extras, 0);
                call(8, data, false);
            }

            @Override
            public void onRequest(String action, String name, Bundle extras, CarLinkKitCallback callback) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                data.writeString(action);
                data.writeString(name);
                CarLinkKitParcelUtils.writeParcelable(data, extras, 0);
                // A null callback writes a null binder, which the stub's asInterface turns back
                // into null.
                data.writeStrongInterface(callback);
                call(9, data, false);
            }

            @Override
            public Bundle queryInfo(String action, String name, Bundle extras) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                data.writeString(action);
                data.writeString(name);
                CarLinkKitParcelUtils.writeParcelable(data, extras, 0);
                // This caller owns the reply; the finally block recycles it even if reading the
                // Bundle throws.
                Parcel reply = call(10, data, true);
                try {
                    // Reads the presence flag written after the header, then the Bundle, or null
                    // when the flag is 0.
                    return CarLinkKitParcelUtils.readParcelable(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void onErrorCode(int code) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                data.writeInt(code);
                call(11, data, false);
            }

            @Override
            public void onNotice(String notice) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                data.writeString(notice);
                call(12, data, false);
            }

            @Override
            public boolean onKeyEvent(KeyEvent event, Bundle extras) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                CarLinkKitParcelUtils.writeParcelable(data, event, 0);
                CarLinkKitParcelUtils.writeParcelable(data, extras, 0);
                Parcel reply = call(13, data, true);
                try {
                    // Reads the int that follows the header; any non-zero value is true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void onDisconnect() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                call(14, data, false);
            }

            @Override
            public boolean onVerify(Bundle extras) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                CarLinkKitParcelUtils.writeParcelable(data, extras, 0);
                Parcel reply = call(15, data, true);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void onFocusChanged(boolean focused) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                data.writeInt(focused ? 1 : 0);
                call(16, data, false);
            }

            @Override
            public void onDisplayChanged(boolean first, boolean second) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                data.writeInt(first ? 1 : 0);
                data.writeInt(second ? 1 : 0);
                // Sent two-way only to wait for the remote handler to finish. The reply holds
                // nothing but its header and is released at once, as in the methods below.
                call(17, data, true).recycle();
            }

            @Override
            public void onStart() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                call(18, data, false);
            }

            @Override
            public void onModeChanged(boolean enabled, Bundle extras) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                data.writeInt(enabled ? 1 : 0);
                CarLinkKitParcelUtils.writeParcelable(data, extras, 0);
                call(19, data, true).recycle();
            }

            @Override
            public void onViewportChanged(Rect rect) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                CarLinkKitParcelUtils.writeParcelable(data, rect, 0);
                call(20, data, true).recycle();
            }

            @Override
            public void onConfigChanged(Bundle config) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                CarLinkKitParcelUtils.writeParcelable(data, config, 0);
                call(21, data, true).recycle();
            }

            @Override
            public void onEnabledChanged(boolean enabled) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                data.writeInt(enabled ? 1 : 0);
                call(22, data, true).recycle();
            }

            @Override
            public void onTimedEvent(boolean flag, long time) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                data.writeInt(flag ? 1 : 0);
                data.writeLong(time);
                // writeInt has to come before writeLong to match the stub's reads for code 23.
                call(23, data, true).recycle();
            }

            @Override
            public void onSize(int first, int second, int third, Bundle extras) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.carlink.kit.CarLinkKitCallback");
                data.writeInt(first);
                data.writeInt(second);
                data.writeInt(third);
                CarLinkKitParcelUtils.writeParcelable(data, extras, 0);
                call(24, data, true).recycle();
            }
        }

    }

    /**
     * Shared null-aware Parcelable encoding for both directions: a 1 followed by the object's
     * fields, or a lone 0 for null. Its private methods stay reachable from the stub and proxy
     * because all of them are nested in the same top-level interface.
     */
    class CarLinkKitParcelUtils {
        private static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            // Any non-zero flag means an object follows; the creator then reads its fields from
            // the current position.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        /**
         * The flags value goes straight to writeToParcel: 0 for arguments, 1 for the queryInfo
         * reply.
         */
        private static <T extends Parcelable> void writeParcelable(Parcel parcel, T parcelable, int i) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, i);
            } else {
                parcel.writeInt(0);
            }
        }
    }

}
