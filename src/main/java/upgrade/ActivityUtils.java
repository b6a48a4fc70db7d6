package upgrade;

import android.content.Context;

import com.vivo.upnpserver.utils.Logger2;

import listeners.VisibilityListener;

/**
 * The app's entry to the vendor's update check (the upgrade SDK and its server are not part of
 * this build). A check therefore finds no newer version: the listener, if one is set, is told to
 * hide the "new version" mark. Modes as the callers pass them: 2 the settings row, 3 the home
 * screen on Wi-Fi.
 */
public final class ActivityUtils {
    private static final String TAG = "UpgradeCheck";
    private static VisibilityListener upgradeListener;

    private ActivityUtils() {
    }

    public static void setUpgradeListener(VisibilityListener listener) {
        upgradeListener = listener;
    }

    public static void checkUpgrade(Context context, int mode) {
        Logger2.d(TAG, "checkUpgrade mode=" + mode + ": no update service, no newer version");
        if (upgradeListener != null) {
            upgradeListener.onVisibilityChanged(false);
        }
    }

    public static void autoCheckUpgrade(Context context) {
        checkUpgrade(context, 1);
    }

    public static void release() {
        upgradeListener = null;
    }
}
