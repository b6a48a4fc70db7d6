// Stand-in for the ByteLink SDK's copy of the CyberLink UPnP library (linkcommon.cybergarage, vendor, not served):
// SSDP's IPv6 multicast group (link-local scope, UPnP Device Architecture).
package com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp;

public final class SSDP {
    private SSDP() {
    }

    public static String getIPv6Address() {
        return "FF02::C";
    }
}
