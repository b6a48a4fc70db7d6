/*
 * Wi-Fi and connectivity helpers for the screen-share code: reading the Wi-Fi name and IPv4
 * address, classifying the active network, registering for connectivity broadcasts and probing a
 * host by TCP connect. getLocalIp takes its Context from ScreenShare.getInstance(), so that
 * singleton must hold a context before getLocalIp, getWifiIpString or either isConnectAp is
 * called. The "same AP" checks compare the first three octets of the local Wi-Fi address with a
 * target address, one of them also matching the SSID.
 */
package com.evrebex.maxhub.screensharesdk.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrebex.maxhub.screensharesdk.ScreenShare;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 网络相关的工具类
 */
public class NetworkUtil {

    private static final String TAG = "NetworkUtil";

    public static boolean isWifiEnabled(Context context) {
        return getWifiManager( context ).isWifiEnabled();
    }

    /**
     * 获取wifi管理器
     *
     * @param context Context
     * @return 返回WifiManager
     */
    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getSystemService( Context.WIFI_SERVICE );
    }


    /**
     * 判断网络是否连接畅通。
     *
     * @param context Context
     * @return 返回是否连接畅通。
     */
    public static boolean isNetworkConnected(Context context) {
        // Uses isAvailable of the active NetworkInfo; with no active network the result stays
        // false.
        boolean isNetworkConnected = false;

        final ConnectivityManager connectivityManager = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            isNetworkConnected = networkInfo.isAvailable();
        }

        return isNetworkConnected;
    }

    /**
     * Fallback name source: takes the active NetworkInfo's extra info and drops its first and last
     * character, the quotes, so "\"Office\"" becomes "Office". Any exception, such as from a
     * one-character extra, gives "".
     */
    private static String getWifiNameNoLocation(Context context) {
        String ssidResult = "";
        ConnectivityManager connectivityManager =
                ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            try {
                if (networkInfo.isAvailable()) {
                    String extraInfo = networkInfo.getExtraInfo();
                    if (!TextUtils.isEmpty( extraInfo )) {
                        ssidResult = extraInfo.substring( 1, extraInfo.length() - 1 );
                    }
                }
            } catch (Exception e) {
                ssidResult = "";
            }
        }
        return ssidResult;
    }

    /**
     * WifiInfo.getSSID wraps the name in double quotes, so the first and last characters are cut,
     * e.g. "\"Lab\"" gives "Lab".
     */
    private static String getWifiNameWithLocation(Context context) {
        String ssidResult;
        WifiManager wifiManager = getWifiManager( context );
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        ssidResult = wifiInfo.getSSID();
        if (!TextUtils.isEmpty( ssidResult )) {
            return ssidResult.substring( 1, ssidResult.length() - 1 );
        }
        return "";
    }

    /**
     * 获取wifi名称
     *
     * @return 返回wifi Ssid
     */
    public static String getWifiName(Context context) {

        String ssidResult = "";

        // The WifiManager path runs only with location permission, and the NetworkInfo path fills
        // in whenever that leaves the name empty.
        if (SystemUtil.isOpenLocationPermission( context )) {
            ssidResult = getWifiNameWithLocation( context );

        }
        if (TextUtils.isEmpty( ssidResult )) {
            ssidResult = getWifiNameNoLocation( context );
        }

        return ssidResult;
    }

    /**
     * 获取ap的ip，并且判断本设备与该ap是否已连接上。
     *
     * @param ip ap的ip
     * @return 返回是否连接上。
     */
    public static boolean isConnectAp(final String ip) {
        String localIp = getWifiIpString();
        localIp = localIp.substring( 0, localIp.lastIndexOf( '.' ) );
        String targetIp = ip.substring( 0, ip.lastIndexOf( '.' ) );
        boolean isConnect = false;

        if (!"0.0.0.0".equals( localIp ) && localIp.equals( targetIp )) {
            isConnect = true;
        }

        return isConnect;
    }

    /**
     * 本地的ip。
     *
     * @return 本地ip。
     */
    public static int getLocalIp() {
        // Address of the current Wi-Fi connection, read through the SDK singleton's context; 0
        // means no Wi-Fi address.
        final WifiManager wifiMgr = getWifiManager( ScreenShare.getInstance().getContext() );
        int wifiIp = wifiMgr.getConnectionInfo().getIpAddress();
        if (wifiIp == 0) {
            return 0;
        }
        return wifiIp;
    }

    /**
     * 将int类型的ip转化为字符串的ip。
     *
     * @param ip int类型的ip。
     */
    public static String intIpToString(int ip) {
        // The lowest byte holds the first octet, so each shift brings the next one down:
        // 0x0100A8C0 gives 192.168.0.1. The 0xff mask drops the sign that >> keeps, so a negative
        // int still prints correctly.
        return ( ip & 0xff ) + "." + ( ( ip >> 8 ) & 0xff ) + "." + ( ( ip >> 16 ) & 0xff ) + "."
                + ( ( ip >> 24 ) & 0xff );
    }

    /**
     * 获取本地wifi的ip。
     *
     * @return wifi的ip。
     */
    public static String getWifiIpString() {
        return intIpToString( getLocalIp() );
    }


    /**
     * 网络状态类型 0-未连接网络，-1-未知移动网络，1-wifi，2-2G，3-3G，4-4G
     */
    public static int getNetworkType(Context context) {
        // Codes: 0 no usable network, 1 Wi-Fi, 2/3/4 mobile by subtype, -1 mobile of an unlisted
        // subtype; other transport types such as Ethernet stay 0.
        int netType = 0;
        ConnectivityManager connectivityManager =
                ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // 返回0代表手机没有联网
        if (networkInfo != null && networkInfo.isAvailable()) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                int nSubType = networkInfo.getSubtype();
                if (nSubType == TelephonyManager.NETWORK_TYPE_LTE) {

                    // Only LTE maps to 4; any subtype not named in these lists, NR included, falls
                    // through to -1.
                    netType = 4;
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0 || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSUPA
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSPA || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || nSubType == TelephonyManager.NETWORK_TYPE_EHRPD || nSubType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                    // 3G
                    netType = 3;
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_CDMA || nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                        || nSubType == TelephonyManager.NETWORK_TYPE_EDGE || nSubType == TelephonyManager.NETWORK_TYPE_IDEN) {
                    // 2G
                    netType = 2;
                } else {
                    netType = -1;
                }
            }
        }
        return netType;
    }

    /**
     * 注册连接状态监听广播
     */
    public static void registerNetworkChange(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( ConnectivityManager.CONNECTIVITY_ACTION );
        // Listens for CONNECTIVITY_ACTION; the same receiver object must later be given to
        // unRegisterNetworkChange.
        context.registerReceiver( receiver, intentFilter );
    }

    /**
     * 注销连接状态监听广播
     */
    public static void unRegisterNetworkChange(Context context, BroadcastReceiver receiver) {
        if (receiver != null) {
            // A null receiver is ignored; the framework throws IllegalArgumentException for a
            // receiver that was never registered.
            context.unregisterReceiver( receiver );
        }

    }


    /**
     * 检查是否连接到指定ssid和ip网段
     *
     * @param targetIp   目标ip
     * @param targetSsid 目标ssid
     * @return 本机是否与目标处于同一网段且连接同一ssid
     */
    public static boolean isConnectAp(String targetIp, String targetSsid) {
        // Needs both the three-octet prefix match and an exact SSID match; a target IP without a
        // dot throws StringIndexOutOfBoundsException, which is logged and gives false.
        boolean isSame = false;
        try {

            // 本机wifi信息
            String localIp = getWifiIpString();
            localIp = localIp.substring( 0, localIp.lastIndexOf( '.' ) );
            String targetIp1 = targetIp.substring( 0, targetIp.lastIndexOf( '.' ) );
            // The SSID comes from getWifiName, so without location permission it rests on the
            // NetworkInfo fallback.
            String ssidResult = NetworkUtil.getWifiName( ScreenShare.getInstance().getContext().getApplicationContext() );
            isSame = (localIp.equals( targetIp1 ) && ssidResult.equals( targetSsid ));
            return isSame;
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            RLog.e( TAG, "ap获取有问题 apIp:" + targetIp + "targetSSID: " + targetSsid );
        }
        return isSame;
    }

    public interface CheckIpListener {
        void onResult(boolean isConnect);
    }

    /**
     * Probes ip:port with a TCP connect on a cached background thread, closes the socket at once
     * and tells the listener whether the connect succeeded.
     */
    public static void checkIp(String ip, int port, long time, CheckIpListener listener) {
        ThreadUtils.executeByCached( new ThreadUtils.Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                boolean isSocketOk = false;
                try {
                    InetSocketAddress socketAddress = new InetSocketAddress( ip, port );
                    Socket socket = new Socket();
                    // Timeout is time minus 100 ms, e.g. 3000 gives 2900. Exactly 100 gives 0,
                    // which Socket treats as no timeout; below 100 the negative value throws and
                    // is reported as false.
                    socket.connect( socketAddress, ( int ) time - 100 );
                    socket.close();
                    isSocketOk = true;
                } catch (Exception e) {
                    RLog.e( TAG, "socket connect error: " + e.getMessage() );
                    isSocketOk = false;
                }
                RLog.d( TAG, "socket connect ip success: " + isSocketOk );
                // The listener runs on the background thread; onFail is empty, so a failure
                // reported there never reaches the listener.
                listener.onResult( isSocketOk );
                return isSocketOk;
            }

            @Override
            public void onSuccess(Boolean result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {

            }
        } );
    }

}
