/*
 * Defines a Binder IPC contract for registering module callbacks with a link service and sending
 * it commands. A client calls Stub.asInterface on a service binder. In the same process it gets
 * the local ILink object; elsewhere it gets a Proxy that writes each call into a Parcel and
 * transacts it. On the service side, Stub.onTransact reads the Parcel back in the same order and
 * dispatches to the abstract methods a subclass supplies. register and unregister are one-way and
 * return without waiting, while trigger blocks for a string reply or a propagated exception.
 */
package com.vivo.linkservice.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILink extends IInterface {
    /**
     * The proxy writes this as the interface token and the stub checks it, so both ends must use
     * the same string.
     */
    String DESCRIPTOR = "com.vivo.linkservice.service.ILink";

    /**
     * Default implementation for ILink.
     */
    public static class Default implements ILink {
        /**
         * Every call here does nothing. trigger returns null and asBinder returns null, so this
         * object is not backed by a binder.
         */
        @Override public void register(int moduleId, IModuleCallback callback) {}
        @Override public void unregister(int moduleId, IModuleCallback callback) {}
        @Override public String trigger(int cmd, int moduleId, int linkId, String serviceName, String data) {
            return null;
        }
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements ILink {

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, which is how
            // asInterface avoids a proxy within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.vivo.linkservice.service.ILink interface,
         * generating a proxy if needed.
         */
        public static ILink asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local interface of another type falls through to a new Proxy rather than a failing
            // cast.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ILink))) {
                return (ILink) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only application transaction codes carry an interface token. System codes such as
            // INTERFACE_TRANSACTION are handled without one.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }


            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // No reply is written because the proxy sends this call one-way with a null reply
                // Parcel.
                case TRANSACTION_register:
                    int moduleId = data.readInt();
                    IModuleCallback callback = IModuleCallback.Stub.asInterface(data.readStrongBinder());
                    this.register(moduleId, callback);
                    return true;
                case TRANSACTION_unregister:
                    int moduleId1 = data.readInt();
                    IModuleCallback callback1 = IModuleCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregister(moduleId1, callback1);
                    return true;
                // Reads must follow the proxy's write order: three ints, then two strings.
                case TRANSACTION_trigger:
                    int cmd = data.readInt();
                    int moduleId2 = data.readInt();
                    int linkId = data.readInt();
                    String name = data.readString();
                    String jsonData = data.readString();
                    String linkData = this.trigger(cmd, moduleId2, linkId, name, jsonData);
                    // writeNoException must come before the result, since the proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(linkData);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }

        }

        private static class Proxy implements ILink {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void register(int moduleId, IModuleCallback listener) throws RemoteException {

                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(moduleId);
                    data.writeStrongInterface(listener);
                    // FLAG_ONEWAY makes transact return without waiting for the service, so an
                    // exception thrown by register on the other side is not reported here.
                    remote.transact(Stub.TRANSACTION_register, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void unregister(int moduleId, IModuleCallback listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(moduleId);
                    data.writeStrongInterface(listener);
                    remote.transact(Stub.TRANSACTION_unregister, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public String trigger(int cmd, int moduleId, int linkId, String type, String content) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String linkData;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(cmd);
                    data.writeInt(moduleId);
                    data.writeInt(linkId);
                    data.writeString(type);
                    data.writeString(content);
                    // Flag 0 makes this a blocking call. readException rethrows a remote exception
                    // before the string is read.
                    remote.transact(Stub.TRANSACTION_trigger, data, reply, 0);
                    reply.readException();
                    linkData = reply.readString();
                } finally {
                    // Both Parcels are recycled even if transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return linkData;
            }
        }

        /**
         * Codes are fixed offsets from FIRST_CALL_TRANSACTION, so both peers must agree on the
         * order of these three values.
         */
        static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregister = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_trigger = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    /**
     * Register a module to the link service
     * @param moduleId id of the module
     * @param callback register's callback
     */
    public void register(int moduleId, IModuleCallback callback) throws RemoteException;

    /**
     * unregister a module from the link service
     * @param moduleId id of the module
     * @param callback the callback you registered
     */
    public void unregister(int moduleId, IModuleCallback callback) throws RemoteException;


    /**
     * the call to access the link service provided by module
     * @param moduleId id of the module
     * @param serviceName name of the service
     */
    public String trigger(int cmd, int moduleId, int linkId, String serviceName, String jsonData) throws RemoteException;

}
