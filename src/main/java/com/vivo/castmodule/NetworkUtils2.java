package com.vivo.castmodule;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The network facts of a cast session: the address of the Wi-Fi P2P link it runs over (the system
 * property "cast.p2p.address" names the address to use instead, for runs and tests on this
 * machine) and how the phone's Wi-Fi shares the radio with that link.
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

    public static boolean isWifiOrEthernetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** The frequency of the Wi-Fi connection in MHz, or -1 without one. */
    public static int getWifiFrequency(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? -1 : info.getFrequency();
    }

    public static int getWifiRssi(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? -127 : info.getRssi();
    }

    /**
     * How the Wi-Fi and the P2P link share the radio: 0 the same channel, 1 different bands,
     * 2 different channels of one band (the radio switches between them), 3 no Wi-Fi.
     */
    public static int getChannelRelation(int wifiFrequency, int p2pFrequency) {
        if (wifiFrequency <= 0) {
            return 3;
        }
        if (wifiFrequency == p2pFrequency) {
            return 0;
        }
        return (wifiFrequency < 3000) == (p2pFrequency < 3000) ? 2 : 1;
    }
}
