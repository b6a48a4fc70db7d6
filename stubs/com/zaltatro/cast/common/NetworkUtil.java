// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// the kind of network this device is on, read from its network interfaces.
package com.zaltatro.cast.common;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class NetworkUtil {
    public enum NetworkType {
        NONE, WIFI, ETHERNET, MOBILE
    }

    private NetworkUtil() {
    }

    /** The first interface that is up, not loopback and has an address decides: wlan*, eth*, else mobile. */
    public static NetworkType getNetworkType() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback() || !ni.getInetAddresses().hasMoreElements()) {
                    continue;
                }
                String name = ni.getName();
                if (name.startsWith("wlan")) {
                    return NetworkType.WIFI;
                }
                return name.startsWith("eth") ? NetworkType.ETHERNET : NetworkType.MOBILE;
            }
        } catch (SocketException | NullPointerException e) {
            // no interfaces readable: no network
        }
        return NetworkType.NONE;
    }
}
