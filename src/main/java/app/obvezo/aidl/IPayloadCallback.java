package app.obvezo.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Binder callback for payload progress. The codes are 1 started, 2 complete and 3 file.
 */
public interface IPayloadCallback extends IInterface {

    void onPayloadStarted(String endpointId, String payloadId);

    void onPayloadFile(String endpointId, String payloadId, ParcelFileDescriptor pfd);

    void onPayloadComplete(String endpointId, String payloadId);

    abstract class PayloadCallbackStub extends Binder implements IPayloadCallback {
        public PayloadCallbackStub() {
            attachInterface(this, "com.vivo.obvezo.IPayloadCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.vivo.obvezo.IPayloadCallback");
                    return true;
                case 2: {
                    data.enforceInterface("com.vivo.obvezo.IPayloadCallback");
                    String endpointId = data.readString();
                    String payloadId = data.readString();
                    onPayloadComplete(endpointId, payloadId);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.vivo.obvezo.IPayloadCallback");
                    String endpointId = data.readString();
                    String payloadId = data.readString();
                    ParcelFileDescriptor pfd = null;
                    // A leading int says whether a descriptor follows. Zero means none, and
                    // onPayloadFile then gets a null pfd.
                    if ((0 != data.readInt())) {
                        // The descriptor is unparcelled only when the flag is nonzero, so the read
                        // position stays in step with the sender.
                        pfd = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    }
                    onPayloadFile(endpointId, payloadId, pfd);
                    // no reply is written for file payloads
                    return true;
                }
                case 1: {
                    data.enforceInterface("com.vivo.obvezo.IPayloadCallback");
                    String endpointId = data.readString();
                    String payloadId = data.readString();
                    onPayloadStarted(endpointId, payloadId);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
