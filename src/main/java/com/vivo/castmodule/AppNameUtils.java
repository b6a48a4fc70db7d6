/*
 * Resolves a package name to the application label that PackageManager reports for it, and falls
 * back to the package name itself when the lookup fails.
 */
package com.vivo.castmodule;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.vivo.easy.logger.EasyLog;

public abstract class AppNameUtils {
    private static final String logTag = "B1";

    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            return pm.getApplicationLabel(info).toString();
        } catch (Exception e) {
            // Any exception, including NameNotFoundException for a package that is not installed,
            // is logged and then handled by the fallback below.
            EasyLog.error(logTag, "getNameByPkg error " + e.getMessage(), e);
            return packageName;
        }
    }
}
