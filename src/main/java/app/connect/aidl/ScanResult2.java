/*
 * Defines a single-call interface that delivers a list of ScanDevice objects to a remote peer as
 * transaction 1. asInterface returns a same-process implementation when the binder has one under
 * DESCRIPTOR and otherwise a Proxy2, which marshals the list and waits for the reply.
 */
package app.connect.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.obvezo.obdeto.bean.ScanDevice;

import java.util.List;

public interface ScanResult2 extends IInterface {
    void onScanResult(List<ScanDevice> list) throws RemoteException;

    public static abstract class Stub extends Binder implements ScanResult2 {
        private static final String DESCRIPTOR = "com.vivo.obvezo.obdeto.IScanResult";

        public static class Proxy2 implements ScanResult2 {
            public static ScanResult2 defaultImpl;
            private IBinder remote;

            public Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onScanResult(List<ScanDevice> list) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // writeTypedList writes the element count and then each ScanDevice through its
                    // Parcelable writing, so ScanDevice must implement Parcelable; a null list is
                    // written as a count of -1.
                    obtain.writeTypedList(list);
                    // An unhandled transaction is forwarded to the default implementation when one
                    // is set; otherwise a peer exception is rethrown here.
                    if (this.remote.transact(1, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onScanResult(list);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public static ScanResult2 asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ScanResult2)) {
                return new Proxy2(iBinder);
            }
            return (ScanResult2) queryLocalInterface;
        }

        public static ScanResult2 getDefaultImpl() {
            return Proxy2.defaultImpl;
        }
    }
}
