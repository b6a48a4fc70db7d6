/*
 * Binder contract for a single remote call that returns a MutexModel. asInterface hands back the
 * service object itself when it lives in this process; otherwise it wraps the binder in Proxy,
 * which marshals the call through Parcels.
 */
package virtualbutton;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.virtualbutton.service.MutexModel;

/**
 * Client side of the virtual button service that FloatingBallManager binds: one call, the current
 * state and position, so the floating ball keeps clear of it.
 */
public interface VirtualButtonService extends IInterface {
    MutexModel getStatusAndPosition() throws RemoteException;

    abstract class Stub extends Binder implements VirtualButtonService {
        private static final String DESCRIPTOR = "virtualbutton.VirtualButtonService";
        /**
         * The service side must use the same code and DESCRIPTOR for the call to be recognised.
         */
        static final int TRANSACTION_getStatusAndPosition = IBinder.FIRST_CALL_TRANSACTION;

        public static VirtualButtonService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the service lives in the same process, so no marshalling is
            // needed.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof VirtualButtonService) {
                return (VirtualButtonService) local;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements VirtualButtonService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public MutexModel getStatusAndPosition() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The remote side checks this token before it reads the request.
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getStatusAndPosition, data, reply, 0);
                    // Rethrows, here, any exception that the service wrote into the reply.
                    reply.readException();
                    // A leading nonzero int means a MutexModel follows; 0 means the service
                    // returned null.
                    return reply.readInt() != 0 ? MutexModel.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels go back to the pool on every path, including a RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
