package mirror;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * After a board share that moved the phone onto the board's access point, the phone goes back to
 * its usual Wi-Fi network.
 */
public final class WifiRecoveryManager {
    private static final WifiRecoveryManager INSTANCE = new WifiRecoveryManager();

    private WifiRecoveryManager() {
    }

    public static WifiRecoveryManager getInstance() {
        return INSTANCE;
    }

    public void recoverWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            wifiManager.reconnect();
        }
    }
}
