/*
 * Defines a Binder interface through which this process registers an observer, queries device
 * information and asks for a connection, with Proxy2 doing the marshalling for remote binders.
 * asInterface returns a same-process implementation when one is registered under the service
 * descriptor and otherwise wraps the binder in Proxy2. Each proxy call writes the descriptor token
 * and its arguments, then sends a blocking transaction. It then either reads the reply or, if the
 * peer does not handle the code, forwards the call to a default implementation when one is set.
 */
package app.connect.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ObdeToService extends IInterface {
    void registerObserver(ObdeToObserver obdeToObserver) throws RemoteException;

    String queryDeviceInfo(String str) throws RemoteException;

    void requestConnect(String str, String str2, CallbackResult callbackResult) throws RemoteException;

    public static abstract class Stub extends Binder implements ObdeToService {

        public static class Proxy2 implements ObdeToService {
            /**
             * Shared by every Proxy2 instance and read through Stub.getDefaultImpl as the fallback
             * when a transaction goes unhandled.
             */
            public static ObdeToService defaultImpl;
            private IBinder remote;

            public Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void registerObserver(ObdeToObserver obdeToObserver) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.obvezo.obdeto.IObdeToService");
                    // A null observer is sent as a null binder rather than failing, and the peer
                    // receives null.
                    IBinder iBinder = null;
                    if (obdeToObserver != null) {
                        iBinder = obdeToObserver.asBinder();
                    }
                    obtain.writeStrongBinder(iBinder);
                    // Transaction codes 6, 7 and 4 used in this class must match the numbering in
                    // the peer's dispatch; a mismatch calls a different method there.
                    if (this.remote.transact(6, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().registerObserver(obdeToObserver);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public String queryDeviceInfo(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.obvezo.obdeto.IObdeToService");
                    obtain.writeString(str);
                    if (this.remote.transact(7, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        // The string is read only after readException, which rethrows an exception
                        // the peer wrote in place of a result.
                        return obtain2.readString();
                    }
                    return Stub.getDefaultImpl().queryDeviceInfo(str);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void requestConnect(String str, String str2, CallbackResult callbackResult) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.obvezo.obdeto.IObdeToService");
                    // The two strings go first and the callback binder last; the peer must read
                    // them in this order.
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    IBinder iBinder = null;
                    if (callbackResult != null) {
                        // The CallbackResult's binder is sent so the peer can report the outcome
                        // back through onCallbackResult.
                        iBinder = callbackResult.asBinder();
                    }
                    obtain.writeStrongBinder(iBinder);
                    if (this.remote.transact(4, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().requestConnect(str, str2, callbackResult);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public static ObdeToService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.vivo.obvezo.obdeto.IObdeToService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ObdeToService)) {
                return new Proxy2(iBinder);
            }
            return (ObdeToService) queryLocalInterface;
        }

        public static ObdeToService getDefaultImpl() {
            return Proxy2.defaultImpl;
        }
    }
}
