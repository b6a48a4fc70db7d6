/*
 * Wraps the platform NsdManager behind INsdHelper. It registers services with TXT attributes, runs
 * at most one browse at a time, and resolves services on request, turning each NsdServiceInfo the
 * platform reports into an NsdService for the listener. Registration listeners are kept under the
 * requested name so unregisterService can find them, and the discovery listener field doubles as
 * the browse-running flag.
 */
package com.ss.cast.discovery.mdns;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The NSD helper on the platform's NsdManager.
 */
public class NsdManagerHelper implements INsdHelper {
    private final NsdManager nsdManager;
    private final NsdListener listener;
    private final String tag;
    /**
     * Keyed by the name passed to registerService; a second registration under the same name
     * replaces the stored listener.
     */
    private final Map<String, NsdManager.RegistrationListener> registrations = new HashMap<>();
    /**
     * Non-null from discoverServices until stopDiscovery; only one browse runs while it is set.
     */
    private NsdManager.DiscoveryListener discoveryListener;
    private boolean logEnabled;

    public NsdManagerHelper(Context context, NsdListener listener, String tag) {
        // Null when the platform offers no NSD service; registering, browsing and resolving then
        // do nothing.
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    private void log(String msg) {
        if (logEnabled) {
            Log.d(tag, msg);
        }
    }

    private static NsdService toService(NsdServiceInfo info) {
        NsdService service = new NsdService(info.getServiceName(), info.getServiceType());
        // The host is null until the service is resolved, so found and lost reports carry only
        // name, type and whatever port the platform set.
        if (info.getHost() != null) {
            service.setHost(info.getHost().getHostAddress());
        }
        service.setPort(info.getPort());
        for (Map.Entry<String, byte[]> e : info.getAttributes().entrySet()) {
            // Attributes with no value become empty strings; values are decoded as UTF-8.
            service.getAttributes().put(e.getKey(), e.getValue() == null ? "" : new String(e.getValue(), StandardCharsets.UTF_8));
        }
        return service;
    }

    @Override
    public synchronized String registerService(String name, String type, int port, Map<String, String> attributes,
            NsdListener callback) {
        if (nsdManager == null) {
            return null;
        }
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(type);
        info.setPort(port);
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            // Null values go out as empty attributes.
            info.setAttribute(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        // A null callback falls back to the listener the helper was built with, for all four
        // registration events.
        NsdListener target = callback != null ? callback : listener;
        NsdManager.RegistrationListener registration = new NsdManager.RegistrationListener() {
            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                target.onNsdError(type, errorCode, "registration failed");
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                target.onNsdError(type, errorCode, "unregistration failed");
            }

            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                log("registered " + serviceInfo);
                target.onNsdRegistered(toService(serviceInfo));
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                target.onNsdUnRegistered(toService(serviceInfo));
            }
        };
        registrations.put(name, registration);
        nsdManager.registerService(info, NsdManager.PROTOCOL_DNS_SD, registration);
        // Returned at once, before the platform confirms; a failure arrives later as onNsdError
        // with the given type.
        return name;
    }

    @Override
    public synchronized void unregisterService(String registrationName) {
        // Removing first means an unknown or already removed name does nothing.
        NsdManager.RegistrationListener registration = registrations.remove(registrationName);
        if (registration != null) {
            nsdManager.unregisterService(registration);
        }
    }

    @Override
    public synchronized void discoverServices(String type) {
        // A second call while browsing is ignored, its type included, until stopDiscovery.
        if (nsdManager == null || discoveryListener != null) {
            return;
        }
        discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                listener.onNsdError(serviceType, errorCode, "discovery failed");
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                listener.onNsdError(serviceType, errorCode, "stop discovery failed");
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
                log("discovery started " + serviceType);
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                listener.onNsdDiscoveryFinished();
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                listener.onNsdServiceFound(toService(serviceInfo));
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                listener.onNsdServiceLost(toService(serviceInfo));
            }
        };
        nsdManager.discoverServices(type, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    @Override
    public synchronized void stopDiscovery() {
        if (discoveryListener != null) {
            nsdManager.stopServiceDiscovery(discoveryListener);
            // Cleared at once so a new browse can start; onDiscoveryStopped arrives later and is
            // reported as onNsdDiscoveryFinished.
            discoveryListener = null;
        }
    }

    @Override
    public void resolveService(NsdService service) {
        if (nsdManager == null) {
            return;
        }
        // Only the name and type are needed to resolve. A fresh listener is made for each call,
        // since the platform rejects a listener already in use.
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(service.getName());
        info.setServiceType(service.getType());
        nsdManager.resolveService(info, new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                listener.onNsdError(service.getType(), errorCode, "resolve failed");
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                listener.onNsdServiceResolved(toService(serviceInfo));
            }
        });
    }
}
