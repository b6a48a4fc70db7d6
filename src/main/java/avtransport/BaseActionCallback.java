/*
 * Base for jUPnP action callbacks: a subclass builds an ActionInvocation for one action, sets
 * inputs through setInput2, and on success receives the output arguments as a name-to-value map in
 * onResult. Failure handling stays with jUPnP's abstract failure method.
 */
package avtransport;

import java.util.HashMap;
import java.util.Map;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.action.ActionInvocation;

public abstract class BaseActionCallback extends ActionCallback {

    public BaseActionCallback(ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    public void setInput2(String argumentName, Object value) {
        getActionInvocation().setInput(argumentName, value);
    }


    @Override
    public void success(ActionInvocation invocation) {
        // An action with no output arguments yields an empty map.
        ActionArgumentValue[] actionArgumentValueArr = invocation.getOutput();
        Map<String, Object> map = new HashMap<>();
        for (ActionArgumentValue actionArgumentValue : actionArgumentValueArr) {
            map.put(actionArgumentValue.getArgument().getName(), actionArgumentValue.getValue());
        }
        onResult(invocation, map);
    }

    public abstract void onResult(ActionInvocation invocation, Map<String, Object> map);

}
