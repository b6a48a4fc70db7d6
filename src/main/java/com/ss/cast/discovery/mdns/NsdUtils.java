package com.ss.cast.discovery.mdns;

/**
 * Which NSD helper to use. DNS-SD is chosen when the server's gray config or the local config asks for it;
 * this build has neither config, so the platform's NsdManager is used.
 */
public final class NsdUtils {
    private NsdUtils() {
    }

    public static boolean isDnssdEnabledFromGrayConfig() {
        return false;
    }

    public static boolean isDnssdEnabledFromLocalConfig() {
        return false;
    }

    public static NsdFactory.Type getNsdType() {
        return isDnssdEnabledFromGrayConfig() || isDnssdEnabledFromLocalConfig() ? NsdFactory.Type.DNSSD
                : NsdFactory.Type.NSD_MANAGER;
    }
}
