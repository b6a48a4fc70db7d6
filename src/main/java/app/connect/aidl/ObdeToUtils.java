/*
 * Decides whether the host app counts as a system app; that result picks the service component and
 * proxy type used by the connection code.
 */
package app.connect.aidl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;

public class ObdeToUtils {

    /**
     * Returns true if the app has the system flag or the updated-system flag, or shares a
     * signature with a platform package. Any exception yields false.
     */
    public static boolean isSystemApp(Context context) {
        boolean isSystemApp = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            isSystemApp = (info.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0
                    || (info.flags & android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                    || isSignedBySystem(context, info.packageName);
        } catch (Exception e) {
            LogUtil.error("ObdeToUtils", "[isSystemApp] e: " + e);
        }
        return isSystemApp;
    }

    /**
     * 判断该apk是否为系统apk
     */
    private static boolean isSignedBySystem(@NonNull Context context, @NonNull String packageName) {
        // checkSignatures compares the signing certificates of two installed packages; a match
        // with any one of the four listed packages is enough.
        PackageManager mPackageManager = context.getPackageManager();
        return mPackageManager.checkSignatures("android", packageName) == PackageManager.SIGNATURE_MATCH ||
                mPackageManager.checkSignatures("com.android.providers.contacts", packageName) == PackageManager.SIGNATURE_MATCH ||
                mPackageManager.checkSignatures("com.android.providers.media", packageName) == PackageManager.SIGNATURE_MATCH ||
                mPackageManager.checkSignatures("com.android.mms", packageName) == PackageManager.SIGNATURE_MATCH;
    }
}
