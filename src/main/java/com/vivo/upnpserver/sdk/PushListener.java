/*
 * Defines the callbacks a media push service fires at its client, and the binder plumbing that
 * carries those calls between processes. A holder of a remote IBinder goes through
 * SessionCallbackStub.asInterface and gets a Proxy. Each Proxy method writes the interface token
 * and its arguments into a Parcel and transacts a fixed code. On the receiving side, the Stub's
 * onTransact checks the token, decodes the arguments for that code, and invokes the matching
 * abstract method the client implements. Both sides depend on the shared DESCRIPTOR and the
 * numbered transaction codes matching exactly.
 */
package com.vivo.upnpserver.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Callback that a client of IUpnpSdkService implements; the binder classes are those AIDL makes for it. */
public interface PushListener extends IInterface {
    void onPushResult(boolean success) throws RemoteException;

    void onPlayStateChange(boolean playing) throws RemoteException;

    void onPptPlay() throws RemoteException;

    void updatePositionInfo(PositionInfo positionInfo) throws RemoteException;

    void onPptStop() throws RemoteException;

    void onComplete() throws RemoteException;

    void onNext() throws RemoteException;

    void onStopPush() throws RemoteException;

    void onPre() throws RemoteException;

    void onSeekResult(boolean success) throws RemoteException;

    void onVideoPreviewPlay() throws RemoteException;

    void showPlaylist() throws RemoteException;

    /**
     * Base class a receiver extends: a Binder whose onTransact turns incoming transactions into
     * calls on its own PushListener methods, which the subclass implements.
     */
    abstract class SessionCallbackStub extends Binder implements PushListener {
        /**
         * Identifies the interface on both ends. Proxies write it as the interface token and
         * onTransact enforces it, so a sender using another descriptor is rejected before any
         * method runs.
         */
        private static final String DESCRIPTOR = "com.vivo.upnpserver.sdk.IPushListener";

        /**
         * Codes 1 through 12 start at FIRST_CALL_TRANSACTION (1), so all of them fall in the range
         * where onTransact enforces the token. A Proxy and a Stub built from different numberings
         * would dispatch a call to the wrong method.
         */
        static final int TRANSACTION_onPushResult = 1;
        static final int TRANSACTION_onPlayStateChange = 2;
        static final int TRANSACTION_onPptPlay = 3;
        static final int TRANSACTION_updatePositionInfo = 4;
        static final int TRANSACTION_onPptStop = 5;
        static final int TRANSACTION_onComplete = 6;
        static final int TRANSACTION_onNext = 7;
        static final int TRANSACTION_onStopPush = 8;
        static final int TRANSACTION_onPre = 9;
        static final int TRANSACTION_onSeekResult = 10;
        static final int TRANSACTION_onVideoPreviewPlay = 11;
        static final int TRANSACTION_showPlaylist = 12;

        /**
         * Registering this object under its descriptor lets queryLocalInterface on this binder
         * return it, which asInterface relies on for in-process calls.
         */
        public SessionCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when the binder lives in this
         * process, so no parcelling happens. Otherwise it returns a Proxy that marshals each call.
         */
        public static PushListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PushListener) {
                return (PushListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onPushResult:
                    // Booleans travel as ints: the Proxy sends 1 for true and 0 for false, and any
                    // nonzero value decodes as true here.
                    onPushResult(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPlayStateChange:
                    onPlayStateChange(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPptPlay:
                    onPptPlay();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updatePositionInfo:
                    // readTypedObject first reads a presence marker, so a null PositionInfo sent
                    // by the Proxy arrives as null rather than as an empty object.
                    updatePositionInfo(data.readTypedObject(PositionInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPptStop:
                    onPptStop();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onComplete:
                    onComplete();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onNext:
                    onNext();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStopPush:
                    onStopPush();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPre:
                    onPre();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onSeekResult:
                    onSeekResult(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onVideoPreviewPlay:
                    onVideoPreviewPlay();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_showPlaylist:
                    showPlaylist();
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling, which serves other system
                    // transactions and returns false for codes it does not recognize.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements PushListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not this object, so passing the proxy on
                // hands over the real endpoint.
                return remote;
            }

            @Override
            public void onPushResult(boolean success) throws RemoteException {
                // Both parcels come from the pool and go back in finally, even when transact or
                // readException throws. Neither may be used after recycling.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(success ? 1 : 0);
                    // Flag 0 makes this a two-way call: the thread blocks until the receiver's
                    // onTransact finishes. readException then throws if the receiver wrote an
                    // exception header, and otherwise returns.
                    remote.transact(TRANSACTION_onPushResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPlayStateChange(boolean playing) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 and false as 0, matching the != 0 decode in onTransact.
                    data.writeInt(playing ? 1 : 0);
                    remote.transact(TRANSACTION_onPlayStateChange, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPptPlay() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Calls without arguments send only the interface token, which onTransact
                    // still enforces.
                    remote.transact(TRANSACTION_onPptPlay, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updatePositionInfo(PositionInfo positionInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedObject writes 0 for null, otherwise 1 followed by
                    // PositionInfo.writeToParcel's two ints. Flags 0 means no special write
                    // options.
                    data.writeTypedObject(positionInfo, 0);
                    remote.transact(TRANSACTION_updatePositionInfo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPptStop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onPptStop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onComplete() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onComplete, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNext() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onNext, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStopPush() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onStopPush, data, reply, 0);
                    // A RemoteException from transact, for example when the remote process has
                    // died, reaches the caller after the finally block has recycled both parcels.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPre() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onPre, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSeekResult(boolean success) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(success ? 1 : 0);
                    remote.transact(TRANSACTION_onSeekResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVideoPreviewPlay() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onVideoPreviewPlay, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showPlaylist() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_showPlaylist, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
