/*
 * Defines the Binder interface through which a client obtains the connect service and issues
 * connection, scan, payload and authorization requests, together with the Stub and Proxy that
 * carry those calls across processes. asInterface gives a caller the local object when the binder
 * lives in its own process, and otherwise wraps the binder in a Proxy. Each Proxy method flattens
 * its arguments into a Parcel and sends a numbered transaction. Both sides must agree on the
 * descriptor string, each transaction code and each argument order. The Messenger-taking calls
 * return no value over the binder itself.
 */
package app.obvezo.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import aidl.IAuthorizationCallback;

import app.connect.aidl.ObdeToService;

/**
 * The connect center's client binder (com.vivo.obvezo): it hands out the connect service that
 * observers register with and connections are requested through. The binder classes are those
 * AIDL makes.
 * The same binder serves the connect SDK (connect/client/ConnectClientImpl): each call takes a
 * Messenger that the service answers with a Bundle ("res" status, 0 = success; "extra" result).
 */
public interface ObdeToClient extends IInterface {
    ObdeToService getConnectService() throws RemoteException;

    /**
     * Each call below writes the Messenger first and then its other arguments in the order
     * declared here, and the receiving side must read them back in that same order.
     */
    void acceptConnection(Messenger reply, String serviceId, String deviceId, IPayloadCallback callback) throws RemoteException;

    void checkAppAuthorization(Messenger reply) throws RemoteException;

    void connect(Messenger reply, String serviceId, String deviceId, String optionsJson, IConnectionCallback callback) throws RemoteException;

    void disconnect(Messenger reply, String serviceId, String deviceId) throws RemoteException;

    void getDeviceId(Messenger reply) throws RemoteException;

    void openAuthorization(Messenger reply, IAuthorizationCallback callback) throws RemoteException;

    void rejectConnection(Messenger reply, String serviceId, String deviceId) throws RemoteException;

    void setCommonOptions(Messenger reply, String optionsJson) throws RemoteException;

    /**
     * dataAmount goes over as an int and the file descriptor after a presence flag of 1; the proxy
     * writes a 0 flag when the file is null.
     */
    void sendPayload(Messenger reply, String deviceId, String serviceId, String payloadJson, int dataAmount, ParcelFileDescriptor file) throws RemoteException;

    void setConnectionCallback(Messenger reply, String optionsJson, IConnectionCallback callback) throws RemoteException;

    void startScan(Messenger reply, String serviceId, String optionsJson, IScanCallback callback) throws RemoteException;

    void stopScan(Messenger reply, String serviceId) throws RemoteException;

    /** The connect SDK's name for the stub. */
    abstract class ObdeToClientStub extends Stub {
        /**
         * Delegates to Stub.asInterface, so a lookup through either class name gives the same
         * local object or Proxy.
         */
        public static ObdeToClient asInterface(IBinder binder) {
            return Stub.asInterface(binder);
        }
    }

    abstract class Stub extends Binder implements ObdeToClient {
        /**
         * The descriptor is the interface token: proxies write it at the start of each request and
         * the stub checks it with enforceInterface, so both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.vivo.obvezo.IObdeToClient";
        /**
         * Transaction codes are the wire identity of each method; changing one on only one side
         * delivers a call to the wrong method or to none.
         */
        static final int TRANSACTION_getConnectService = 1;
        static final int TRANSACTION_acceptConnection = 10;
        static final int TRANSACTION_checkAppAuthorization = 11;
        static final int TRANSACTION_connect = 12;
        static final int TRANSACTION_disconnect = 13;
        static final int TRANSACTION_getDeviceId = 14;
        static final int TRANSACTION_openAuthorization = 15;
        static final int TRANSACTION_rejectConnection = 16;
        static final int TRANSACTION_setCommonOptions = 17;
        static final int TRANSACTION_sendPayload = 18;
        static final int TRANSACTION_setConnectionCallback = 19;
        static final int TRANSACTION_startScan = 20;
        static final int TRANSACTION_stopScan = 21;

        public Stub() {
            // attachInterface records this object under the descriptor, so queryLocalInterface on
            // this binder in the same process finds it and asInterface skips the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ObdeToClient asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns the object only when the binder was created in this
            // process; a binder from another process gives null and is wrapped in a Proxy, while a
            // null binder returns null straight away.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ObdeToClient) {
                return (ObdeToClient) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's query for the interface name, answered with
            // the descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_getConnectService) {
                // enforceInterface reads the token the proxy wrote and throws if it names another
                // interface, before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                ObdeToService service = getConnectService();
                // writeNoException must come before the result, because the proxy's readException
                // reads that status first; a null service is sent as a null binder.
                reply.writeNoException();
                reply.writeStrongBinder(service != null ? service.asBinder() : null);
                return true;
            }
            // Any other code is passed to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ObdeToClient {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public ObdeToService getConnectService() throws RemoteException {
                // Parcels come from the framework's pool, so both are recycled in finally even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getConnectService, data, reply, 0);
                    // readException rethrows an exception the remote side reported, before the
                    // binder is read.
                    reply.readException();
                    // The returned binder goes through ObdeToService's own asInterface, so a
                    // same-process service is used directly.
                    return ObdeToService.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /** Writes the token, the messenger and args (String, Integer, IInterface, ParcelFileDescriptor), then calls. */
            private void call(int code, Messenger messenger, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeMessengerOrNullToParcel accepts a null Messenger as well as a real one.
                    Messenger.writeMessengerOrNullToParcel(messenger, data);
                    // Each argument is written by its runtime type: an Integer as an int, a
                    // callback as its binder, a ParcelFileDescriptor as flag 1 then the
                    // descriptor, and anything else cast to String. For example, sendPayload(m,
                    // "d", "s", "{}", 5, fd) writes token, messenger, "d", "s", "{}", 5, 1, fd.
                    for (Object arg : args) {
                        if (arg instanceof Integer) {
                            data.writeInt((Integer) arg);
                        } else if (arg instanceof IInterface) {
                            data.writeStrongBinder(((IInterface) arg).asBinder());
                        } else if (arg instanceof ParcelFileDescriptor) {
                            data.writeInt(1);
                            ((ParcelFileDescriptor) arg).writeToParcel(data, 0);
                        } else if (arg == null && code == TRANSACTION_sendPayload) {
                            data.writeInt(0);
                        } else {
                            data.writeString((String) arg);
                        }
                    }
                    // Flags 0 makes the call synchronous: transact blocks until the remote
                    // onTransact has returned.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void acceptConnection(Messenger m, String serviceId, String deviceId, IPayloadCallback callback) throws RemoteException {
                // Arguments reach call in declared order, which fixes their order in the parcel.
                call(TRANSACTION_acceptConnection, m, serviceId, deviceId, callback);
            }

            @Override
            public void checkAppAuthorization(Messenger m) throws RemoteException {
                call(TRANSACTION_checkAppAuthorization, m);
            }

            @Override
            public void connect(Messenger m, String serviceId, String deviceId, String optionsJson, IConnectionCallback callback) throws RemoteException {
                call(TRANSACTION_connect, m, serviceId, deviceId, optionsJson, callback);
            }

            @Override
            public void disconnect(Messenger m, String serviceId, String deviceId) throws RemoteException {
                call(TRANSACTION_disconnect, m, serviceId, deviceId);
            }

            @Override
            public void getDeviceId(Messenger m) throws RemoteException {
                call(TRANSACTION_getDeviceId, m);
            }

            @Override
            public void openAuthorization(Messenger m, IAuthorizationCallback callback) throws RemoteException {
                call(TRANSACTION_openAuthorization, m, callback);
            }

            @Override
            public void rejectConnection(Messenger m, String serviceId, String deviceId) throws RemoteException {
                call(TRANSACTION_rejectConnection, m, serviceId, deviceId);
            }

            @Override
            public void setCommonOptions(Messenger m, String optionsJson) throws RemoteException {
                call(TRANSACTION_setCommonOptions, m, optionsJson);
            }

            @Override
            public void sendPayload(Messenger m, String deviceId, String serviceId, String payloadJson, int dataAmount, ParcelFileDescriptor file) throws RemoteException {
                // dataAmount autoboxes to Integer, so call writes it with writeInt.
                call(TRANSACTION_sendPayload, m, deviceId, serviceId, payloadJson, dataAmount, file);
            }

            @Override
            public void setConnectionCallback(Messenger m, String optionsJson, IConnectionCallback callback) throws RemoteException {
                call(TRANSACTION_setConnectionCallback, m, optionsJson, callback);
            }

            @Override
            public void startScan(Messenger m, String serviceId, String optionsJson, IScanCallback callback) throws RemoteException {
                call(TRANSACTION_startScan, m, serviceId, optionsJson, callback);
            }

            @Override
            public void stopScan(Messenger m, String serviceId) throws RemoteException {
                call(TRANSACTION_stopScan, m, serviceId);
            }
        }
    }
}
