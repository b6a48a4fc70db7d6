/*
 * Binder interface for a remote NFC adapter service with two boolean queries. Stub.asInterface
 * returns the in-process implementation when the binder has one. Otherwise it wraps the binder in
 * Proxy2, which sends each query as a blocking transaction and reads an int reply as a boolean.
 */
package nfc.adapter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface VivoNfcAdapter extends IInterface {
    boolean isEnabled() throws RemoteException;

    boolean isSecureNfcEnabled() throws RemoteException;

    public static abstract class Stub extends Binder implements VivoNfcAdapter {
        /**
         * A null binder gives null. A local object is returned only when it implements this
         * interface; every other case gets a new Proxy2 on each call.
         */
        public static VivoNfcAdapter asInterface(IBinder obj) {

            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface("com.vivo.nfc.IVivoNfcAdapter");

            if ((iin != null) && (iin instanceof VivoNfcAdapter)) {

                return (VivoNfcAdapter) iin;
            }
            return new Proxy2(obj);
        }

        /**
         * Holds only the remote binder; each call marshals through freshly obtained Parcels.
         */
        private static class Proxy2 implements VivoNfcAdapter {
            private android.os.IBinder remote;

            Proxy2(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    // The interface token is written first so the receiving side can check the
                    // descriptor.
                    _data.writeInterfaceToken("com.vivo.nfc.IVivoNfcAdapter");

                    this.remote.transact(1, _data, _reply, 0);

                    // readException rethrows an exception the remote side reported before the
                    // result is read.
                    _reply.readException();
                    // Any non-zero int reads as true.
                    _result = 0 != _reply.readInt();

                } finally {
                    // Both parcels are recycled in finally, even when transact or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public android.os.IBinder asBinder() {

                // Returns the wrapped remote binder, not this proxy.
                return this.remote;
            }

            @Override
            public boolean isSecureNfcEnabled() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.vivo.nfc.IVivoNfcAdapter");

                    // Uses transaction code 3, with the same exception-then-int reply layout as
                    // isEnabled.
                    this.remote.transact(3, _data, _reply, 0);

                    _reply.readException();
                    _result = 0 != _reply.readInt();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }

}
