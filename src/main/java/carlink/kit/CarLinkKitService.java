/*
 * Declares the client side of the car link kit service's binder interface. asInterface turns a
 * service IBinder into a CarLinkKitService, either the in-process object or a proxy that parcels
 * each call. registerClient sends a one-way transaction carrying a client id, a callback binder, a
 * version and an optional Bundle. getKit makes a blocking call and wraps the returned binder as a
 * CarMediaInteractor.
 */
package carlink.kit;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import carlink.info.CarMediaInteractor;

/**
 * Binder interface of the car link kit service.
 */
public interface CarLinkKitService extends IInterface {

    /**
     * The callback is sent as a binder, so the service can reach the client back through the
     * CarLinkKitCallback proxy.
     */
    void registerClient(String clientId, CarLinkKitCallback callback, int version, Bundle args) throws RemoteException;

    CarMediaInteractor getKit() throws RemoteException;

    public abstract class CarLinkKitServiceStub extends Binder implements CarLinkKitService {

        public static CarLinkKitService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // A same-process service object registered under this descriptor is returned
                // directly; a null binder gives null above.
                IInterface local = binder.queryLocalInterface("com.vivo.carlink.kit.ICarLinkKit");
                if (local != null && local instanceof CarLinkKitService) {
                    return ((CarLinkKitService)local);
                }
                else {
                    // Any other binder is wrapped so each call becomes a transaction.
                    return new CarLinkKitServiceProxy(binder);
                }
            }
        }

        private static class CarLinkKitServiceProxy implements CarLinkKitService {
            private IBinder remote;

            CarLinkKitServiceProxy(IBinder remote) {
                super();
                this.remote = remote;
            }

            @Override  // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void registerClient(String clientId, CarLinkKitCallback callback, int version, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carlink.kit.ICarLinkKit");
                    data.writeString(clientId);
                    data.writeStrongInterface(callback);
                    data.writeInt(version);
                    CarLinkKitServiceParcelUtils.writeParcelable(data, args, 0);
                    // Flag 1 is IBinder.FLAG_ONEWAY and no reply Parcel is passed, so this returns
                    // without waiting and learns nothing of remote failures.
                    this.remote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public CarMediaInteractor getKit() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carlink.kit.ICarLinkKit");
                    // Flag 0 makes this a blocking call that waits for the service's reply.
                    this.remote.transact(56, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply header before the
                    // binder is read.
                    reply.readException();
                    // The reply carries a binder, which the CarMediaInteractor stub turns into an
                    // interface.
                    return CarMediaInteractor.CarMediaInteractorStub.asInterface(reply.readStrongBinder());
                } finally {
                    // Both Parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }

            }
        }

    }

    public class CarLinkKitServiceParcelUtils {
        /**
         * Same encoding as the callback side: a 1 followed by the object, or a single 0 for null.
         */
        private static <T extends Parcelable> void writeParcelable(Parcel parcel, T parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
    }


}
