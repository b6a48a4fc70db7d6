// Stand-in for the ByteLink SDK's copy of the CyberLink UPnP library (linkcommon.cybergarage, vendor, not served):
// this device's addresses. The system property upnp.bind.address, when set, is the only one (runs and tests
// keep discovery on this machine with 127.0.0.1).
package com.zaltatro.cast.linkcommon.cybergarage.net;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

public final class HostInterface {
    private HostInterface() {
    }

    /** A literal only: a host name is neither (and is never looked up). */
    public static boolean isIPv4Address(String host) {
        return host != null && host.matches("\\d{1,3}(\\.\\d{1,3}){3}") && parse(host) instanceof Inet4Address;
    }

    public static boolean isIPv6Address(String host) {
        return host != null && host.contains(":") && parse(host) instanceof Inet6Address;
    }

    private static InetAddress parse(String literal) {
        try {
            return InetAddress.getByName(literal);
        } catch (Exception e) {
            return null;
        }
    }

    /** The addresses of the interfaces that are up, loopback and IPv6 link-local ones left out. */
    public static ArrayList<String> getHostAddresses() {
        ArrayList<String> out = new ArrayList<>();
        String bind = System.getProperty("upnp.bind.address");
        if (bind != null && !bind.isEmpty()) {
            out.add(bind);
            return out;
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLinkLocalAddress()) {
                        out.add(addr.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            // no readable interface: no address
        }
        return out;
    }

    public static int getNHostAddresses() {
        return getHostAddresses().size();
    }

    public static String getHostAddress(int n) {
        ArrayList<String> all = getHostAddresses();
        return n < all.size() ? all.get(n) : "";
    }
}
