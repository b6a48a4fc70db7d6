/*
 * Defines a Binder contract together with its server side and its client side. KeyguardServiceStub
 * receives a transaction code and a Parcel, reads the arguments in the order the proxy wrote them,
 * calls the matching abstract method, and writes a no-exception marker followed by any return
 * value. Proxy, which asInterface hands out when the binder lives in another process, does the
 * reverse: it writes the interface token and arguments, sends a synchronous transaction, rethrows
 * any remote exception and reads the result. Both sides depend on the same descriptor and the same
 * codes 1 to 22, so a change to either must be made on both ends together.
 */
package app.keyguard.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.vivo.upnpserver.keyguard.KeyguardDeviceInfo;
import com.vivo.upnpserver.keyguard.KeyguardInfo;

import java.util.List;

/**
 * Binder interface of KeyguardUpnpService, the lock-screen media card. KeyguardServiceHelper binds it
 * through asInterface; the service implements KeyguardServiceStub.
 */
public interface KeyguardService extends IInterface {
    /**
     * Carried as a single int under code 1; the reply holds only the exception marker.
     */
    void setLevel(int level) throws RemoteException;

    /**
     * The int result is written after the no-exception marker, and the proxy reads it back in that
     * order.
     */
    int getCount() throws RemoteException;

    /**
     * One int argument under code 3; nothing comes back besides success or a remote exception.
     */
    void setMode(int mode) throws RemoteException;

    /**
     * The value crosses the wire unchanged as an int; neither the stub nor the proxy checks its
     * range.
     */
    void setVolume(int percent) throws RemoteException;

    /**
     * Booleans travel as an int, 1 for true and 0 for false, and the proxy treats any nonzero
     * value as true.
     */
    boolean isSecure() throws RemoteException;

    /**
     * Like setLevel, a single int with no return value.
     */
    void setTimeout(int timeout) throws RemoteException;

    /**
     * Declared void, so the reply carries only the exception marker and the caller gets no value
     * back.
     */
    void getKeyguardVisibility() throws RemoteException;

    /**
     * Same 1/0 encoding as isSecure, under code 8.
     */
    boolean isLocked() throws RemoteException;

    /**
     * Same 1/0 encoding, under code 9.
     */
    boolean isActive() throws RemoteException;

    /**
     * Sent as a typed object, so a null result from the implementation reaches the caller as null
     * instead of failing.
     */
    KeyguardInfo getKeyguardInfo() throws RemoteException;

    /**
     * Rebuilt on the caller's side with KeyguardDeviceInfo.CREATOR; as with getKeyguardInfo, null
     * survives the trip.
     */
    KeyguardDeviceInfo getDeviceInfo() throws RemoteException;

    /**
     * The caller gets a new list rebuilt entry by entry from the parcel, not the service's own
     * list; a null list comes back as null.
     */
    List<KeyguardDeviceInfo> getDeviceList() throws RemoteException;

    /**
     * The name goes as a Parcel string, and null is allowed.
     */
    void setName(String name) throws RemoteException;

    /**
     * This and the next five calls take no arguments and return nothing; each is a blocking round
     * trip that returns only after the service method has finished.
     */
    void start() throws RemoteException;

    void stop() throws RemoteException;

    void reset() throws RemoteException;

    void pause() throws RemoteException;

    void refresh() throws RemoteException;

    /**
     * Like start, only the token is sent and only the exception marker comes back.
     */
    void disconnect() throws RemoteException;

    /**
     * Returns an int the same way getCount does, under code 20.
     */
    int getStatus() throws RemoteException;

    /**
     * The listener travels as its binder; the stub turns it back into a UpnpKeyguardListener
     * through that type's Stub.asInterface before calling the implementation.
     */
    void unregisterCallback(UpnpKeyguardListener callback) throws RemoteException;

    /**
     * Sent the same way as unregisterCallback, under code 22.
     */
    void registerCallback(UpnpKeyguardListener callback) throws RemoteException;

    abstract class KeyguardServiceStub extends Binder implements KeyguardService {
        /**
         * Interface token that every proxy call writes first and the stub checks; it must be
         * identical in both processes, or enforceInterface rejects the call with a
         * SecurityException.
         */
        private static final String DESCRIPTOR = "com.vivo.upnpserver.keyguard.IKeyguardService";

        /**
         * Codes start at 1, which equals IBinder.FIRST_CALL_TRANSACTION, and follow the
         * declaration order; Stub and Proxy both use these constants, so renumbering breaks calls
         * from peers built with the old numbers.
         */
        static final int TRANSACTION_setLevel = 1;
        static final int TRANSACTION_getCount = 2;
        static final int TRANSACTION_setMode = 3;
        static final int TRANSACTION_setVolume = 4;
        static final int TRANSACTION_isSecure = 5;
        static final int TRANSACTION_setTimeout = 6;
        static final int TRANSACTION_getKeyguardVisibility = 7;
        static final int TRANSACTION_isLocked = 8;
        static final int TRANSACTION_isActive = 9;
        static final int TRANSACTION_getKeyguardInfo = 10;
        static final int TRANSACTION_getDeviceInfo = 11;
        static final int TRANSACTION_getDeviceList = 12;
        static final int TRANSACTION_setName = 13;
        static final int TRANSACTION_start = 14;
        static final int TRANSACTION_stop = 15;
        static final int TRANSACTION_reset = 16;
        static final int TRANSACTION_pause = 17;
        static final int TRANSACTION_refresh = 18;
        static final int TRANSACTION_disconnect = 19;
        static final int TRANSACTION_getStatus = 20;
        static final int TRANSACTION_unregisterCallback = 21;
        /**
         * 22 is the highest code; any higher code falls through to the default branch of
         * onTransact.
         */
        static final int TRANSACTION_registerCallback = 22;

        public KeyguardServiceStub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in the same
            // process return it directly, so local callers skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static KeyguardService asInterface(IBinder binder) {
            // A null binder, e.g. from a failed or dropped bind, gives null rather than a proxy.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Same-process case: the object is used directly, and calls run on the caller's thread
            // with no marshalling.
            if (local instanceof KeyguardService) {
                return (KeyguardService) local;
            }
            // Otherwise every call goes through a Proxy over the given binder.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The stub object is its own binder.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry the interface token; system codes such as
            // INTERFACE_TRANSACTION arrive without it, so checking them would fail.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers a descriptor query with DESCRIPTOR; no token is required for it.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setLevel: {
                    // Arguments are read in exactly the order the proxy wrote them after the
                    // token; a different type or order would misparse the rest of the parcel.
                    setLevel(data.readInt());
                    // The no-exception marker goes first and any result after it, matching the
                    // proxy's readException followed by its read.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCount: {
                    int result = getCount();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setMode: {
                    setMode(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setVolume: {
                    setVolume(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isSecure: {
                    boolean result = isSecure();
                    reply.writeNoException();
                    // The boolean is written as 1 or 0, which the proxy compares against zero.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setTimeout: {
                    setTimeout(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getKeyguardVisibility: {
                    getKeyguardVisibility();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isLocked: {
                    boolean result = isLocked();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isActive: {
                    boolean result = isActive();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getKeyguardInfo: {
                    KeyguardInfo result = getKeyguardInfo();
                    reply.writeNoException();
                    // The flag marks the parcelable as a return value so it may release what it
                    // holds; writeTypedObject writes a null marker first, so a null result is
                    // allowed.
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getDeviceInfo: {
                    KeyguardDeviceInfo result = getDeviceInfo();
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getDeviceList: {
                    List<KeyguardDeviceInfo> result = getDeviceList();
                    reply.writeNoException();
                    // The list size is written first, and a null list writes -1 so the proxy can
                    // rebuild null.
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_setName: {
                    setName(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_start: {
                    start();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reset: {
                    reset();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refresh: {
                    refresh();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnect: {
                    disconnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getStatus: {
                    int result = getStatus();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    // The binder read from the parcel is wrapped back into a listener before the
                    // implementation sees it.
                    unregisterCallback(UpnpKeyguardListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    registerCallback(UpnpKeyguardListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Any other code goes to Binder, which handles its own system codes and
                    // returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side of the contract; it holds only the remote binder, so every call is a round
         * trip that can throw RemoteException when the remote process has died.
         */
        private static class Proxy implements KeyguardService {
            /**
             * Binder of the service process, returned as is by asBinder.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setLevel(int level) throws RemoteException {
                // Both parcels come from the shared Parcel pool and go back to it in the finally
                // block, whether or not the call throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first so the stub's enforceInterface can check it before any
                    // argument is read.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(level);
                    // Flags of 0 make the call synchronous: transact blocks until the stub has run
                    // and filled the reply.
                    remote.transact(TRANSACTION_setLevel, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply; without it a remote
                    // failure would look like success.
                    reply.readException();
                } finally {
                    // The reply is recycled only after readException and any result reads, since
                    // it must stay valid until then.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCount, data, reply, 0);
                    reply.readException();
                    // The int is read before the finally block recycles the reply, because Java
                    // evaluates the return value first.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mode);
                    remote.transact(TRANSACTION_setMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setVolume(int percent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The value is written as is, with no range check on this side.
                    data.writeInt(percent);
                    remote.transact(TRANSACTION_setVolume, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSecure() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isSecure, data, reply, 0);
                    reply.readException();
                    // Any nonzero int means true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTimeout(int timeout) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(timeout);
                    remote.transact(TRANSACTION_setTimeout, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getKeyguardVisibility() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Nothing but the token is written, and nothing is read after readException.
                    remote.transact(TRANSACTION_getKeyguardVisibility, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLocked() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isLocked, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isActive, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public KeyguardInfo getKeyguardInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getKeyguardInfo, data, reply, 0);
                    reply.readException();
                    // Reads the null marker first; a 0 marker returns null, otherwise
                    // KeyguardInfo.CREATOR builds the object.
                    return reply.readTypedObject(KeyguardInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public KeyguardDeviceInfo getDeviceInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getDeviceInfo, data, reply, 0);
                    reply.readException();
                    // Same typed read as getKeyguardInfo, using the KeyguardDeviceInfo creator.
                    return reply.readTypedObject(KeyguardDeviceInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<KeyguardDeviceInfo> getDeviceList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getDeviceList, data, reply, 0);
                    reply.readException();
                    // A size of -1 gives null; otherwise a new list of that many entries is built,
                    // each by the creator.
                    return reply.createTypedArrayList(KeyguardDeviceInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setName(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The string may be null; the stub reads it back with readString, which then
                    // returns null.
                    data.writeString(name);
                    remote.transact(TRANSACTION_setName, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void start() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, and the call returns only once the service's start
                    // has finished and replied.
                    remote.transact(TRANSACTION_start, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_reset, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_pause, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void refresh() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_refresh, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disconnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A dead remote process shows up here as a RemoteException thrown by transact.
                    remote.transact(TRANSACTION_disconnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getStatus, data, reply, 0);
                    reply.readException();
                    // Read after readException, in the same order the stub wrote them.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(UpnpKeyguardListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeStrongInterface writes the listener's binder, or a null binder when the
                    // listener is null.
                    data.writeStrongInterface(callback);
                    remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(UpnpKeyguardListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same binder encoding as unregisterCallback, under the registration code.
                    data.writeStrongInterface(callback);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
