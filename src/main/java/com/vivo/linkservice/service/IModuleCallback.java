/*
 * Defines a callback interface with no methods of its own; ILink passes it across processes only
 * as a binder. Stub.asInterface returns the local object when the binder lives in this process.
 * Otherwise it wraps the binder in Proxy2, which only exposes the binder.
 */
package com.vivo.linkservice.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IModuleCallback extends IInterface {
    public static abstract class Stub extends Binder implements IModuleCallback {
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Attaching under DESCRIPTOR is what lets queryLocalInterface return this object
            // within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.vivo.linkservice.service.IModuleCallback interface,
         * generating a proxy if needed.
         */
        public static IModuleCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IModuleCallback))) {
                return (IModuleCallback) iin;
            }
            return new Proxy2(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            // The descriptor query is the only transaction answered here; every other code goes to
            // Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy2 implements IModuleCallback {

            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

        }

        /**
         * Both ends must use the same string, or the in-process lookup and the descriptor query
         * will not match.
         */
        private static final java.lang.String DESCRIPTOR = "com.vivo.linkservice.service.IModuleCallback";
    }
}
