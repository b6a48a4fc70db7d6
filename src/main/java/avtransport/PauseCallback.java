/*
 * Builds a Pause invocation for one AVTransport instance of the given Service and turns its
 * success into onPaused with a fixed message. The output map is not read.
 */
package avtransport;

import com.vivo.upnpserver.utils.Logger2;

import java.util.Map;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.InvalidValueException;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class PauseCallback extends BaseActionCallback {
    private static final String TAG = "c";

    public PauseCallback(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation<>(service.getAction("Pause")));
        // A rejected InstanceID is only logged, so the callback is still built without that input.
        try {
            setInput2("InstanceID", instanceId);
        } catch (InvalidValueException e) {
            Logger2.e(TAG, e.getMessage());
        }

    }

    @Override
    public void onResult(ActionInvocation invocation, Map<String, Object> value) {
        onPaused("Pause play successful");
    }

    public abstract void onPaused(String result);
}
