package com.vivo.castmodule;

import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Addresses of the Wi-Fi P2P link that the cast session runs over. The system property
 * "cast.p2p.address" names the address to use instead (runs and tests on this machine).
 */
public final class NetworkUtils2 {
    public static final String P2P_ADDRESS_PROPERTY = "cast.p2p.address";

    private NetworkUtils2() {
    }

    /** The IPv4 address of the p2p interface, or "" when there is none. */
    public static String getP2pIpAddress() {
        String configured = System.getProperty(P2P_ADDRESS_PROPERTY);
        if (!TextUtils.isEmpty(configured)) {
            return configured;
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().startsWith("p2p")) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            return "";
        }
        return "";
    }
}
