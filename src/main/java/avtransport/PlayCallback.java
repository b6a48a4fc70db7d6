/*
 * Builds a Play invocation for one AVTransport instance of the given Service and turns its success
 * into onPlayed with a fixed message.
 */
package avtransport;

import com.vivo.upnpserver.utils.Logger2;

import java.util.Map;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.InvalidValueException;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class PlayCallback extends BaseActionCallback {
    private static final String TAG = "d";

    public PlayCallback(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation<>(service.getAction("Play")));
        try {
            setInput2("InstanceID", instanceId);
            // Speed is sent as the string "1", the normal play rate; if either input is rejected
            // the remaining one is skipped and the error logged.
            setInput2("Speed", "1");
        } catch (InvalidValueException e) {
            Logger2.e(TAG, e.getMessage());
        }

    }

    @Override
    public void onResult(ActionInvocation invocation, Map<String, Object> value) {
        onPlayed("Play successful");
    }

    public abstract void onPlayed(String result);
}
