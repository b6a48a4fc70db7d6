/*
 * Binder glue for a callback interface with five calls. Stub reads each incoming transaction,
 * checks its interface token and dispatches by code to the abstract method, writing any result
 * after the no-exception marker. Proxy does the reverse for a binder in another process: it writes
 * the token and the arguments in the same order that onTransact reads them. Both sides must keep
 * the codes and the argument order in step.
 */
package obdeto;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder that the AI engine calls with scan results, commands and events once it has bound
 * FoundDeviceService (ScanResultStub implements it). The binder classes are those AIDL makes.
 */
public interface IScanResultCallback extends IInterface {
    void onDeviceInfo(Bundle bundle) throws RemoteException;

    void onCommand(String cmd, Bundle bundle, ObdeToCallback callback) throws RemoteException;

    void onEvent(String cmd, Bundle bundle) throws RemoteException;

    Bundle onRequest(String cmd, Bundle bundle) throws RemoteException;

    int getVersion() throws RemoteException;

    abstract class Stub extends Binder implements IScanResultCallback {
        private static final String DESCRIPTOR = "com.vivo.aiengine.find.device.sdk.IScanResultCallback";
        /**
         * Codes 1 to 5 lie between FIRST_CALL_TRANSACTION and LAST_CALL_TRANSACTION, so onTransact
         * checks the token for each of them.
         */
        static final int TRANSACTION_onDeviceInfo = 1;
        static final int TRANSACTION_onCommand = 2;
        static final int TRANSACTION_onEvent = 3;
        static final int TRANSACTION_onRequest = 4;
        static final int TRANSACTION_getVersion = 5;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // finds it and asInterface returns the stub itself.
            attachInterface(this, DESCRIPTOR);
        }

        public static IScanResultCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IScanResultCallback) {
                return (IScanResultCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user calls carry the interface token; system codes such as
            // INTERFACE_TRANSACTION do not, so checking them would fail. enforceInterface throws
            // when the token differs.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onDeviceInfo:
                    onDeviceInfo(data.readTypedObject(Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCommand: {
                    String cmd = data.readString();
                    Bundle bundle = data.readTypedObject(Bundle.CREATOR);
                    // A null callback binder stays null; a binder from another process becomes a
                    // proxy, so onResult goes back to the caller.
                    onCommand(cmd, bundle, ObdeToCallback.ObdeToCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onEvent: {
                    String cmd = data.readString();
                    onEvent(cmd, data.readTypedObject(Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRequest: {
                    String cmd = data.readString();
                    Bundle result = onRequest(cmd, data.readTypedObject(Bundle.CREATOR));
                    reply.writeNoException();
                    // The no-exception marker comes first because the proxy's readException reads
                    // it before the result; a null result is written as a 0 marker and read back
                    // as null.
                    reply.writeTypedObject(result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    int version = getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                }
                default:
                    // Other codes, including unknown ones, go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IScanResultCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Runs the call synchronously (flags 0) and rethrows what the remote side threw. On
             * success the caller owns the reply and must recycle it; on failure it is recycled
             * here. data is recycled in every case, so callers hand it over and do not touch it
             * again.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Every call starts with the token that onTransact checks with enforceInterface.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onDeviceInfo(Bundle bundle) throws RemoteException {
                Parcel data = start();
                data.writeTypedObject(bundle, 0);
                // A void call has nothing to read, so the reply is recycled at once.
                call(TRANSACTION_onDeviceInfo, data).recycle();
            }

            @Override
            public void onCommand(String cmd, Bundle bundle, ObdeToCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeString(cmd);
                data.writeTypedObject(bundle, 0);
                // Writes the callback's binder, or null, which onTransact reads back with
                // readStrongBinder.
                data.writeStrongInterface(callback);
                call(TRANSACTION_onCommand, data).recycle();
            }

            @Override
            public void onEvent(String cmd, Bundle bundle) throws RemoteException {
                Parcel data = start();
                data.writeString(cmd);
                data.writeTypedObject(bundle, 0);
                call(TRANSACTION_onEvent, data).recycle();
            }

            @Override
            public Bundle onRequest(String cmd, Bundle bundle) throws RemoteException {
                Parcel data = start();
                data.writeString(cmd);
                data.writeTypedObject(bundle, 0);
                Parcel reply = call(TRANSACTION_onRequest, data);
                // The reply is recycled even when reading the bundle throws.
                try {
                    return reply.readTypedObject(Bundle.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getVersion() throws RemoteException {
                // No arguments follow the token; the reply holds one int.
                Parcel reply = call(TRANSACTION_getVersion, start());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
