/*
 * Watches a renderer through UPnP event subscriptions and forwards each transport change as
 * message 101 and each rendering change as message 100 to a handler. Calls go in the order init,
 * subscribe, unsubscribe, release. init builds a subscription callback for each service the device
 * has, subscribe hands those callbacks to the UPnP service, and unsubscribe ends them.
 */
package app.playback;

import android.os.Handler;
import android.os.Message;

import com.vivo.upnpserver.cling.mediacontroller.bean.AVTransportInfo;

import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;

import app.cast.UpnpServerManager;
import app.playback2.PlaybackState;
import upnp.lastchange.AvTransportLastChangeHandler;
import upnp.lastchange.RenderingControlLastChangeHandler;

/**
 * Subscribes to a renderer's AVTransport and RenderingControl events and posts them to the
 * MediaController's handler: 101 with an AVTransportInfo, 100 with a PlaybackState.
 */
public class RemoteStateMonitor {
    private final Device device;
    /**
     * volatile because release clears it while event callbacks may read it on another thread.
     */
    private volatile Handler handler;
    private AvTransportLastChangeHandler transportSubscription;
    private RenderingControlLastChangeHandler renderingSubscription;

    public RemoteStateMonitor(Device device, Handler handler) {
        this.device = device;
        this.handler = handler;
    }

    public void init() {
        // A device without this service leaves its subscription null, and subscribe and
        // unsubscribe then skip it.
        Service avTransport = device.findService(new UDAServiceType("AVTransport"));
        if (avTransport != null) {
            transportSubscription = new AvTransportLastChangeHandler(avTransport) {
                @Override
                public void onTransportInfo(AVTransportInfo info) {
                    post(101, info);
                }
            };
        }
        Service renderingControl = device.findService(new UDAServiceType("RenderingControl"));
        if (renderingControl != null) {
            renderingSubscription = new RenderingControlLastChangeHandler(renderingControl) {
                @Override
                public void onRenderingInfo(PlaybackState p) {
                    post(100, p);
                }
            };
        }
    }

    public void subscribe() {
        UpnpServerManager manager = UpnpServerManager.getInstance();
        // Without the UPnP service nothing is subscribed and no events arrive; init must already
        // have run, or both subscriptions are still null.
        if (manager == null) {
            return;
        }
        if (transportSubscription != null) {
            manager.executeSubscription(transportSubscription);
        }
        if (renderingSubscription != null) {
            manager.executeSubscription(renderingSubscription);
        }
    }

    public void unsubscribe() {
        if (transportSubscription != null) {
            transportSubscription.end();
        }
        if (renderingSubscription != null) {
            renderingSubscription.end();
        }
    }

    /**
     * Only detaches the handler; the subscriptions stay active until unsubscribe ends them.
     */
    public void release() {
        handler = null;
    }

    private void post(int what, Object obj) {
        // Read once, so a concurrent release cannot leave a null target at sendMessage.
        Handler target = handler;
        if (target != null) {
            target.sendMessage(Message.obtain(target, what, obj));
        }
    }
}
