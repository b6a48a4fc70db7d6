// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): permission check: 0 granted, -1 denied.
package com.hpplay.sdk.source.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {
    public static int checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ? 0 : -1;
    }
}
