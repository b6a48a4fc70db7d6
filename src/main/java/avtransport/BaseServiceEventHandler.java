/*
 * Holds no state of its own: jupnp calls the overridden callbacks, and only eventReceived does any
 * work. It asks the subclass for a parser on every event and feeds each InstanceID's values to
 * handleLastChange. The other callbacks (established, ended, eventsMissed, failed) only log.
 */
package avtransport;

import com.vivo.upnpserver.utils.Logger2;

import java.util.List;

import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.state.StateVariableValue;
import org.jupnp.support.lastchange.Event;
import org.jupnp.support.lastchange.EventedValue;
import org.jupnp.support.lastchange.InstanceID;
import org.jupnp.support.lastchange.LastChangeParser;

/**
 * A GENA subscription to one service of a renderer: each event's LastChange value is parsed with
 * the subclass's parser and its evented values handed on, one call per InstanceID.
 */
public abstract class BaseServiceEventHandler extends SubscriptionCallback {
    private static final String TAG = "BaseServiceEventHandler";

    public BaseServiceEventHandler(Service service) {
        super(service);
    }

    /**
     * Called anew for each event received, so a parser is never reused across events.
     */
    public abstract LastChangeParser createParser();

    public abstract void handleLastChange(List<EventedValue> values);

    @Override
    protected void eventReceived(GENASubscription subscription) {
        // An event without a LastChange variable, or with a null value, is dropped without a log
        // line.
        Object lastChange = subscription.getCurrentValues().get("LastChange");
        if (lastChange == null || ((StateVariableValue) lastChange).getValue() == null) {
            return;
        }
        try {
            // The value is parsed from its string form; if the parse or a handleLastChange call
            // throws, the catch below logs it and any InstanceIDs still left in that event are
            // skipped.
            Event event = createParser().parse(((StateVariableValue) lastChange).getValue().toString());
            for (InstanceID instanceID : event.getInstanceIDs()) {
                // The raw List cast hands the values on as List<EventedValue> unchecked, so the
                // subclass sees them as whatever the parser produced.
                handleLastChange((List) instanceID.getValues());
            }
        } catch (Exception e) {
            Logger2.error(TAG, "LastChange parse failed: " + e);
        }
    }

    /**
     * Like the other lifecycle callbacks below, this only logs and changes no state.
     */
    @Override
    protected void established(GENASubscription subscription) {
        Logger2.info(TAG, "established " + subscription.getSubscriptionId());
    }

    @Override
    protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
        Logger2.info(TAG, "ended " + reason);
    }

    @Override
    protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
        Logger2.info(TAG, "events missed " + numberOfMissedEvents);
    }

    @Override
    protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception,
            String defaultMsg) {
        Logger2.error(TAG, "subscription failed " + defaultMsg);
    }
}
