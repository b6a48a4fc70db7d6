/*
 * Looks up an installed package's display label, and checks whether a package is installed,
 * through the context's PackageManager.
 */
package com.vivo.castsdk.source;

import android.content.Context;
import android.content.pm.PackageManager;

import com.vivo.easy.logger.EasyLog;

public class PkgUtils {

    public static final String VIVO_SHARE_PKG = "com.vivo.share";

    private static final String TAG = "PkgUtils";

    public static String getNameByPkg(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            // Any exception, not only a missing package, is logged and falls back to returning pkg
            // itself as the name.
            return pm.getApplicationLabel(pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {
            EasyLog.e(TAG, "getNameByPkg error " + e.getMessage(), e);
            return pkg;
        }
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            // Only NameNotFoundException maps to false; any other exception propagates to the
            // caller.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
