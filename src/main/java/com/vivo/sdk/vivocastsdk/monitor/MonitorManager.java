/*
 * Process-wide registry that keeps at most one running monitor per concrete class, keyed by the
 * class's simple name; starting a monitor stops and replaces any earlier one of the same class.
 */
package com.vivo.sdk.vivocastsdk.monitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MonitorManager {

    private Map<String, AbsMonitor> monitors;

    private static MonitorManager instance;

    private MonitorManager() {
        monitors = new ConcurrentHashMap<>();
    }

    public static MonitorManager getInstance() {
        if (null == instance) {
            synchronized (MonitorManager.class) {
                if (null == instance) {
                    instance = new MonitorManager();
                }
            }
        }
        return instance;
    }

    public MonitorManager startMonitor(AbsMonitor monitor) {
        if (monitor == null) {
            return this;
        }
        // Two SystemEventMonitor instances share the key "SystemEventMonitor", so startMonitor(b)
        // after startMonitor(a) calls a.stop() before b.start().
        String monitorName = monitor.getClass().getSimpleName();
        if (monitors.containsKey(monitorName) && monitors.get(monitorName) != null) {
            monitors.get(monitorName).stop();
            monitors.remove(monitorName);
        }
        monitors.put(monitorName, monitor);
        monitor.start();
        return this;
    }

    public MonitorManager stopMonitor(AbsMonitor monitor) {
        if (monitor == null) {
            return this;
        }
        String monitorName = monitor.getClass().getSimpleName();
        // The stored instance is stopped, not the argument, so passing any monitor of the same
        // class stops whichever one is registered.
        if (monitors.containsKey(monitorName) && monitors.get(monitorName) != null) {
            monitors.get(monitorName).stop();
            monitors.remove(monitorName);
        }
        return this;
    }
}
