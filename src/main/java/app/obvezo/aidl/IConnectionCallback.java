package app.obvezo.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for connection events. Each method is reached through a fixed transaction code
 * in the stub below.
 */
public interface IConnectionCallback extends IInterface {

    void onStatusChanged(String deviceId, String endpointId, int status);

    void onMessageReceived(String endpointId, String message);

    void onConnectResult(String endpointId, String resultJson);

    void onConnectionLost(String endpointId, String reason);

    /**
     * Receiving side. The codes are 1 connection lost, 2 message, 3 connect result and 4 status
     * change. The sender must use the same codes and argument order, or the arguments are read
     * into the wrong parameters.
     */
    abstract class ConnectionCallbackStub extends Binder implements IConnectionCallback {
        public ConnectionCallbackStub() {
            // Registers this object under the descriptor, so a same-process lookup returns it
            // directly and enforceInterface checks compare against it.
            attachInterface(this, "com.vivo.obvezo.IConnectionCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Must stay identical to the descriptor passed to attachInterface.
                    reply.writeString("com.vivo.obvezo.IConnectionCallback");
                    return true;
                case 1: {
                    // Rejects a parcel whose interface token is not this descriptor.
                    data.enforceInterface("com.vivo.obvezo.IConnectionCallback");
                    // Reads follow the sender's write order: endpoint id, then reason.
                    String endpointId = data.readString();
                    String reason = data.readString();
                    onConnectionLost(endpointId, reason);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.vivo.obvezo.IConnectionCallback");
                    String endpointId = data.readString();
                    String resultJson = data.readString();
                    onConnectResult(endpointId, resultJson);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.vivo.obvezo.IConnectionCallback");
                    String endpointId = data.readString();
                    String message = data.readString();
                    onMessageReceived(endpointId, message);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.vivo.obvezo.IConnectionCallback");
                    // The order is two strings and then the int. Reading status first would shift
                    // every later read.
                    String deviceId = data.readString();
                    String endpointId = data.readString();
                    int status = data.readInt();
                    onStatusChanged(deviceId, endpointId, status);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
