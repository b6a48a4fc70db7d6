package app.obvezo.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for scanning. Code 1 carries an endpoint id and a name, and code 2 carries only
 * an endpoint id.
 */
public interface IScanCallback extends IInterface {

    void onDeviceFound(String endpointId, String name);

    void onLost(String endpointId);

    abstract class ScanCallbackStub extends Binder implements IScanCallback {
        public ScanCallbackStub() {
            attachInterface(this, "com.vivo.obvezo.IScanCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.vivo.obvezo.IScanCallback");
                    return true;
                case 2: {
                    data.enforceInterface("com.vivo.obvezo.IScanCallback");
                    // Only one string is read for a lost endpoint. The sender must not write a
                    // name here.
                    String endpointId = data.readString();
                    onLost(endpointId);
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    data.enforceInterface("com.vivo.obvezo.IScanCallback");
                    // The endpoint id comes before the name, matching the sender's write order.
                    String endpointId = data.readString();
                    String name = data.readString();
                    onDeviceFound(endpointId, name);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
