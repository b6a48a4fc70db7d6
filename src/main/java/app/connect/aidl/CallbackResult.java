/*
 * Defines a one-method Binder interface that reports an integer result code and a message string
 * across processes. Stub is the receiving side: its constructor registers it under DESCRIPTOR so
 * asInterface can hand the same object back to callers in this process, and onTransact unpacks
 * incoming calls into onCallbackResult. Proxy2 is the sending side, packing the two arguments into
 * a Parcel and sending them as transaction 1. A process-wide fallback, set once through
 * setDefaultImpl, takes over when the remote binder does not handle the transaction.
 */
package app.connect.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CallbackResult extends IInterface {
    void onCallbackResult(int resultCode, String resultMsgStr) throws RemoteException;

    public static abstract class Stub extends Binder implements CallbackResult {
        /**
         * Must match the token the remote peer writes; enforceInterface in onTransact rejects
         * parcels that carry a different token.
         */
        private static final String DESCRIPTOR = "com.vivo.obvezo.obdeto.ICallbackResult";
        public static final int TRANSACTION_onCallbackResult = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy2 implements CallbackResult {
            public static CallbackResult defaultImpl;
            private IBinder remote;

            public Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onCallbackResult(int i, String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.obvezo.obdeto.ICallbackResult");
                    obtain.writeInt(i);
                    obtain.writeString(str);
                    // Flags 0 make this a blocking two-way call. The fallback runs only when
                    // transact returns false and a default implementation is set; otherwise any
                    // exception the remote side wrote into the reply is rethrown here.
                    if (this.remote.transact(1, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onCallbackResult(i, str);
                    }
                } finally {
                    // Both parcels go back to the pool even if transact or readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public static CallbackResult asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A hit means the binder lives in this process, so the Stub itself is returned and
            // calls skip marshalling; anything else is wrapped in a Proxy2.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof CallbackResult)) {
                return new Proxy2(iBinder);
            }
            return (CallbackResult) queryLocalInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == 1) {
                parcel.enforceInterface(DESCRIPTOR);
                // Arguments are read in the order Proxy2 wrote them: the int first, then the
                // string.
                onCallbackResult(parcel.readInt(), parcel.readString());
                parcel2.writeNoException();
                return true;
            } else if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
        }

        public static boolean setDefaultImpl(CallbackResult callbackResult) {
            // After one successful call, any later call throws whatever its argument; a null
            // argument on the first call returns false and leaves the slot empty.
            if (Proxy2.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (callbackResult == null) {
                return false;
            } else {
                Proxy2.defaultImpl = callbackResult;
                return true;
            }
        }

        public static CallbackResult getDefaultImpl() {
            return Proxy2.defaultImpl;
        }
    }
}
