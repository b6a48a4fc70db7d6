package com.ss.cast.discovery.mdns;

import java.util.Map;

/**
 * Registers this device's DNS-SD service, and browses and resolves others'.
 */
public interface INsdHelper {
    void setLogEnabled(boolean enabled);

    /** Returns the name the registration is kept under (for unregisterService), or null when it failed to start. */
    String registerService(String name, String type, int port, Map<String, String> attributes, NsdListener listener);

    void unregisterService(String registrationName);

    void discoverServices(String type);

    void stopDiscovery();

    void resolveService(NsdService service);
}
