/*
 * Queries GetPositionInfo for one AVTransport instance and hands the result to onPositionInfo
 * wrapped in PositionInfo2.
 */
package avtransport;

import app.playback2.PositionInfo2;

import com.vivo.upnpserver.utils.Logger2;

import java.util.Map;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.InvalidValueException;
import org.jupnp.model.types.UnsignedIntegerFourBytes;

public abstract class PositionInfoCallback extends BaseActionCallback {
    private static String TAG = "a";

    public PositionInfoCallback(UnsignedIntegerFourBytes instanceId, Service service) {
        super(new ActionInvocation<>(service.getAction("GetPositionInfo")));
        try{
            setInput2("InstanceID",instanceId);
        }catch (InvalidValueException e){
            Logger2.e(TAG,e.getMessage());
        }

    }


    @Override
    public void onResult(ActionInvocation invocation, Map<String, Object> value) {
        // PositionInfo2 is built from the name-to-value map assembled in
        // BaseActionCallback.success.
        onPositionInfo(new PositionInfo2(value));
    }

    public abstract void onPositionInfo(PositionInfo2 positionInfo2);
}
