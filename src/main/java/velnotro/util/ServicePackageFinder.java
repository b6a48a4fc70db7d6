/*
 * Finds which installed package provides a service for a given intent action, accepting only
 * system or updated system apps that have a package name. It returns the first match in the order
 * the package manager lists the services. It returns an empty string when nothing matches or the
 * query throws.
 */
package velnotro.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import java.util.List;

public class ServicePackageFinder {
    public static String findServicePackage(Context context, String serviceAction) {
        String packageName = "";
        try {
            Intent intent = new Intent(serviceAction);
            // Flags 0 requests no extra resolve options. An action that no service declares gives
            // an empty result, which is handled below.
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent,
                    0);
            if (services == null || services.size() == 0) {
                return packageName;
            }
            for (ResolveInfo resolveInfo : services) {
                if (resolveInfo != null && resolveInfo.serviceInfo != null && resolveInfo.serviceInfo.applicationInfo != null) {
                    // For example, a user-installed app without either system flag is skipped even
                    // if it declares the action, and the loop moves on to the next entry.
                    int flag = resolveInfo.serviceInfo.applicationInfo.flags;
                    // Only system or updated system apps with a package name are accepted
                    if (
                            (
                                    (flag & ApplicationInfo.FLAG_SYSTEM) == 0 &&
                                            (flag & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 ) ||
                                    TextUtils.isEmpty(resolveInfo.serviceInfo.packageName)
                    ) {
                    } else {
                        return resolveInfo.serviceInfo.packageName;
                    }
                }
            }

            return packageName;
        } catch (Exception e) {
            // The exception is printed and swallowed, so callers get the same empty string as for
            // no match and cannot tell the two cases apart.
            e.printStackTrace();
            return packageName;
        }
    }
}
