package obdeto;

import android.os.IBinder;
import android.os.IInterface;

/**
 * The AI engine's request channel, handed to the scan stub with the "server_request_stub" command
 * (bundle key "k_client_request"). The app keeps it and sends nothing through it yet.
 */
public interface IClientRequest extends IInterface {

    abstract class Stub {
        private static final String DESCRIPTOR = "com.vivo.aiengine.find.device.sdk.IClientRequest";

        public static IClientRequest asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IClientRequest) {
                return (IClientRequest) local;
            }
            return () -> binder;
        }
    }
}
