/*
 * Queries GetTransportInfo for one AVTransport instance and delivers the parsed state to
 * onTransportInfo.
 */
package avtransport;

import com.vivo.upnpserver.utils.Logger2;

import java.util.Map;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.InvalidValueException;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.model.TransportInfo;

public abstract class TransportInfoCallback extends BaseActionCallback {
    private static String TAG = "b";

    public TransportInfoCallback(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation<>(service.getAction("GetTransportInfo")));
        try {
            setInput2("InstanceID", instanceId);
        } catch (InvalidValueException e) {
            Logger2.e(TAG, e.getMessage());
        }

    }

    @Override
    public void onResult(ActionInvocation invocation, Map<String, Object> value) {
        // TransportInfo is built from jUPnP's own output map of the invocation, keyed by argument
        // name, rather than from the map argument.
        onTransportInfo(new TransportInfo(invocation.getOutputMap()));
    }

    public abstract void onTransportInfo(TransportInfo info);
}
