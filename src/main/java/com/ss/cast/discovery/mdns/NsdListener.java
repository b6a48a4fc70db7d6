package com.ss.cast.discovery.mdns;

/**
 * Results of an NSD helper: services found, lost and resolved while browsing, and its own registrations.
 */
public interface NsdListener {
    void onNsdServiceFound(NsdService service);

    void onNsdServiceLost(NsdService service);

    void onNsdServiceResolved(NsdService service);

    void onNsdDiscoveryFinished();

    void onNsdRegistered(NsdService service);

    void onNsdUnRegistered(NsdService service);

    void onNsdError(String serviceType, int errorCode, String errorMsg);
}
