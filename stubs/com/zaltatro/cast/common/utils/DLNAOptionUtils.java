// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// the SDK's discovery options. Here they hold the plain defaults: SSDP search and the sink's SSDP server on,
// one search per start (no cyclic search), no broadcast copies, offline detection and the disk cache on.
package com.zaltatro.cast.common.utils;

import com.zaltatro.cast.common.ContextManager;

public final class DLNAOptionUtils {
    private DLNAOptionUtils() {
    }

    public static boolean isEnableSsdpSearch(ContextManager.CastContext context) {
        return true;
    }

    public static boolean isEnableSinkSsdpServer() {
        return true;
    }

    public static boolean isEnableSsdpCycleSearch(ContextManager.CastContext context) {
        return false;
    }

    public static boolean isEnableSourceBDLinkSSDPBroadcast(ContextManager.CastContext context) {
        return false;
    }

    public static boolean isEnableSinkBDLinkSSDPBroadcast(ContextManager.CastContext context) {
        return false;
    }

    public static boolean isEnableDeviceOffline(ContextManager.CastContext context) {
        return true;
    }

    public static boolean isEnableBdlinkDiskCache(ContextManager.CastContext context) {
        return true;
    }
}
