/*
 * Client side of a binder interface with one call that returns a NailModel. asInterface uses the
 * in-process object when one is registered under DESCRIPTOR; otherwise it wraps the binder in
 * Proxy, which turns the call into parcels and reads the reply.
 */
package nail;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.favorite.nail.model.NailModel;

/**
 * Client side of the favourites shortcut bar service that FloatingBallManager binds: one call, the current
 * state and position, so the floating ball keeps clear of it.
 */
public interface NailService extends IInterface {
    NailModel getStatusAndPosition() throws RemoteException;

    abstract class Stub extends Binder implements NailService {
        private static final String DESCRIPTOR = "nail.NailService";
        /**
         * The server must number the call the same way; FIRST_CALL_TRANSACTION is the lowest code
         * free for user calls.
         */
        static final int TRANSACTION_getStatusAndPosition = IBinder.FIRST_CALL_TRANSACTION;

        public static NailService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // An object in this process registered under DESCRIPTOR is returned as it is, so the
            // call skips parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof NailService) {
                return (NailService) local;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements NailService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public NailModel getStatusAndPosition() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getStatusAndPosition, data, reply, 0);
                    // Rethrows any exception the server wrote into the reply, before any result is
                    // read.
                    reply.readException();
                    // A leading int of 0 means the server returned null; otherwise the model
                    // follows.
                    return reply.readInt() != 0 ? NailModel.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
