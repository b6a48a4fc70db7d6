/*
 * Finds the device's local IPv4 address and builds the base URL at which HttpServerManager serves
 * media. findLocalIpv4 picks the address text, resolveHost turns it into an InetAddress on a
 * background AsyncTask while the caller blocks, and refreshLocalAddress stores the result in a
 * static cache that getLocalAddress rereads on every call.
 */
package app.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.cling.devicesearch.UpnpDeviceService;
import com.vivo.upnpserver.utils.Logger2;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.concurrent.ExecutionException;

public class IpUtil {
    private static InetAddress cachedAddress;

    public static String getServerAddress(Context context) {
        InetAddress localAddress = getLocalAddress(context);
        if (localAddress == null) {
            return null;
        }
        return localAddress.getHostAddress() + ":" + HttpServerManager.getInstance().getPort();
    }

    public static String getServerUrl(Context context) {
        return "http://" + getServerAddress(context) + "/";
    }

    public static InetAddress resolveHost(String host) {
        AsyncTask<String, Void, InetAddress> asyncTaskGetByName = new AsyncTask<String, Void, InetAddress>() {
            protected java.net.InetAddress doInBackground(String... hosts) {
                try {
                    return InetAddress.getByName(hosts[0]);
                } catch (UnknownHostException unused) {
                    return null;
                }
            }
        };
        try {
            // get() blocks the caller until the lookup finishes; an unknown host, an interruption
            // or a task failure each give null.
            return (InetAddress) asyncTaskGetByName.execute(new String[]{host}).get();
        } catch (InterruptedException | ExecutionException unused) {
            return null;
        }
    }

    public static String findLocalIpv4() {
        Logger2.debug("IPUtil", "get----ddress");
        // The stack's bind-address setting (tests: 127.0.0.1) names the address to serve on.
        String bound = System.getProperty(UpnpDeviceService.BIND_ADDRESS_PROPERTY);
        if (bound != null) {
            return bound;
        }
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> inetAddresses = ((NetworkInterface) networkInterfaces.nextElement()).getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress nextElement = inetAddresses.nextElement();
                    // Returns the first non-loopback IPv4 address in interface enumeration order;
                    // IPv6 addresses are skipped, and finding none or a scanning error gives null.
                    if (!nextElement.isLoopbackAddress() && (nextElement instanceof Inet4Address)) {
                        Logger2.debug("IPUtil", "get----ddress success");
                        return nextElement.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
            Logger2.debug("IPUtil", "get error : " + e.getMessage());
        }
        return null;
    }

    public static InetAddress getLocalAddress(Context context) {

        // The address is refreshed on every call, so the result follows network changes at the
        // cost of a blocking lookup each time.
        refreshLocalAddress();
        if (cachedAddress != null) {
            cachedAddress.toString();
        }
        return cachedAddress;
    }

    public static int getWifiFrequency() {
        WifiInfo connectionInfo = ((WifiManager) UpnpApplication.getInstance().getApplicationContext().getSystemService("wifi")).getConnectionInfo();
        if (connectionInfo != null) {
            // Gives the frequency of the current Wi-Fi connection as reported by WifiInfo, or 0
            // when there is no connection info.
            return connectionInfo.getFrequency();
        }
        return 0;
    }

    public static void refreshLocalAddress() {
        // When findLocalIpv4 returns null, InetAddress.getByName treats the null host as loopback,
        // so the cache then holds a loopback address rather than null.
        cachedAddress = resolveHost(findLocalIpv4());
    }
}
