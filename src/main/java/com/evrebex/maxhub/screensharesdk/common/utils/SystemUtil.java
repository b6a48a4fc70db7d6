package com.evrebex.maxhub.screensharesdk.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.evrebex.maxhub.screensharesdk.ScreenShare;

/**
 * Facts about this phone the share sends to the board or sizes the mirror by: its name, the app
 * version, the screen's real size and density, the location grant that Wi-Fi names need.
 */
public final class SystemUtil {
    private static volatile int recentWidth;
    private static volatile int recentHeight;

    private SystemUtil() {
    }

    public static boolean isOpenLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    public static int getRealWidth() {
        return realSize().x;
    }

    public static int getRealHeight() {
        return realSize().y;
    }

    /** The size last measured by getRealWidth/getRealHeight (measured now if never). */
    public static int getRecentScreenWidth() {
        if (recentWidth == 0) {
            realSize();
        }
        return recentWidth;
    }

    public static int getRecentScreenHeight() {
        if (recentHeight == 0) {
            realSize();
        }
        return recentHeight;
    }

    public static int getDeviceDpi() {
        return ScreenShare.getInstance().getContext().getResources().getDisplayMetrics().densityDpi;
    }

    private static Point realSize() {
        Point size = new Point();
        WindowManager wm = (WindowManager) ScreenShare.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(size);
        recentWidth = size.x;
        recentHeight = size.y;
        return size;
    }
}
