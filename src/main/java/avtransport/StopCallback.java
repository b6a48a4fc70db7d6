/*
 * Builds a Stop invocation for one AVTransport instance of the given Service and turns its success
 * into onStopped with a fixed message.
 */
package avtransport;

import com.vivo.upnpserver.utils.Logger2;

import java.util.Map;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.InvalidValueException;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class StopCallback extends BaseActionCallback {
    private static final String TAG = "g";

    public StopCallback(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation<>(service.getAction("Stop")));
        try {
            // A rejected InstanceID is only logged; the callback is still constructed.
            setInput2("InstanceID", instanceId);
        } catch (InvalidValueException e) {
            Logger2.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onResult(ActionInvocation invocation, Map<String, Object> value) {
        onStopped("Stop play successful");
    }

    public abstract void onStopped(String result);
}
