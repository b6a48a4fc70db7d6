/*
 * start schedules detect on the shared Dispatcher under this detector's task name, and stop shuts
 * down the schedule with that name. Each tick walks every SearchType, asks the provider for that
 * type's devices and probes each one with a TCP connect. A failed probe goes to the offline
 * listener. Until both the provider and the listener are set, a tick does nothing. The constructor
 * keeps only the logger.
 */
package cast.nsd;

import com.zaltatro.cast.common.CastLogger;
import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.common.Dispatcher;
import com.zaltatro.cast.common.api.ICastSource;
import com.zaltatro.cast.common.source.SearchType;
import com.zaltatro.cast.common.source.ServiceInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import callback.DeviceListProvider;
import callback.DeviceOfflineListener;

/**
 * Checks the found devices every few seconds: a device whose announced port no longer takes a TCP connection is
 * reported offline.
 */
public class BdLinkServiceDetector {
    private static final String TAG = "BdLinkServiceDetector";
    private static final int PERIOD_SECONDS = 10;
    private static final int CONNECT_TIMEOUT_MS = 2000;
    private final CastLogger logger;
    /**
     * The identity hash ties the task name to this object, so stop shuts down this detector's
     * schedule by that name.
     */
    private final String taskName = "bdlink_offline_detect@" + Integer.toHexString(System.identityHashCode(this));
    private DeviceOfflineListener offlineListener;
    private DeviceListProvider deviceListProvider;
    private volatile boolean running;

    public BdLinkServiceDetector(ContextManager.CastContext castContext, ICastSource castSource) {
        logger = ContextManager.getLogger(castContext);
    }

    public boolean isRunning() {
        return running;
    }

    public void setOfflineListener(DeviceOfflineListener listener) {
        offlineListener = listener;
    }

    public void setDeviceListProvider(DeviceListProvider provider) {
        deviceListProvider = provider;
    }

    public void start() {
        running = true;
        Dispatcher.getInstance().schedule(taskName, this::detect, PERIOD_SECONDS, PERIOD_SECONDS);
    }

    public void stop() {
        running = false;
        Dispatcher.getInstance().shutdownScheduleService(taskName);
    }

    private void detect() {
        // The fields are read once into locals, so a setter running mid-tick cannot make them null
        // halfway through.
        DeviceListProvider provider = deviceListProvider;
        DeviceOfflineListener listener = offlineListener;
        if (provider == null || listener == null) {
            return;
        }
        for (SearchType type : SearchType.values()) {
            List<ServiceInfo> devices = provider.getDeviceList(type);
            if (devices == null) {
                continue;
            }
            // A copy is iterated, so a listener that changes the provider's list does not break
            // the loop.
            for (ServiceInfo device : new ArrayList<>(devices)) {
                if (!isReachable(device)) {
                    logger.d(TAG, "offline " + device);
                    listener.onDeviceOffline(device);
                }
            }
        }
    }

    /** A device without an address or port can't be checked and counts as reachable. */
    private static boolean isReachable(ServiceInfo device) {
        // The port falls back to portMirror when port is 0 or negative; with port 0 and portMirror
        // 8000 the probe goes to 8000.
        int port = device.port > 0 ? device.port : device.portMirror;
        if (device.ip == null || device.ip.isEmpty() || port <= 0) {
            return true;
        }
        try (Socket socket = new Socket()) {
            // Each unreachable device can hold the tick for up to 2000 ms, one device after
            // another.
            socket.connect(new InetSocketAddress(device.ip, port), CONNECT_TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
