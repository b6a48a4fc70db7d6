/*
 * Splits the permissions an installed package requests into granted and denied arrays, optionally
 * limited to a given set of names. It returns them in a two-entry map keyed by "granted" and
 * "denied", and the two single-array getters each take one entry from that map. For one specific
 * package, when the foreground process uid begins with the digits 999, the lookup goes through the
 * reflective getPackageInfoAsUser method instead of the normal one. A separate helper opens the
 * system app-details settings screen for a package.
 */
package com.vivo.castsdk.sdk.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.vivo.castmodule.CastModuleHook;
import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PackageInfoUtils {

    private static final String TAG = "PackageSettingUtils";
    public static final String KEY_PERMISSION_GRANTED = "granted";
    public static final String KEY_PERMISSION_DENIED = "denied";
    public static final String SEPARATE_UID = "999";

    // 获取指定已安装应用被拒绝的权限
    public static String[] getAppDeniedPermissions(final Context context, final String appId, Set<String> rangePermission) {
        Map<String, String[]> allPermissionsMap = getPermissions(context, appId, rangePermission);
        // Returns null when getPermissions does: for a null context, an empty appId, or missing
        // package info.
        return (allPermissionsMap != null) ? allPermissionsMap.get(KEY_PERMISSION_DENIED) : null;
    }

    // 获取指定已安装应用已授予的权限
    public static String[] getAppGrantPermissions(final Context context, final String appId, Set<String> rangePermission) {
        Map<String, String[]> allPermissionsMap = getPermissions(context, appId, rangePermission);
        return (allPermissionsMap != null) ? allPermissionsMap.get(KEY_PERMISSION_GRANTED) : null;
    }

    // 获取指定已安装应用的权限，按已授予和被拒绝分组
    public static Map<String, String[]> getPermissions(final Context context, final String appId, Set<String> rangePermission) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return null;
        }
        List<String> grantPermissions = new ArrayList<>();
        List<String> deniedPermissions = new ArrayList<>();
        ActivityManager.RunningAppProcessInfo appProcessInfo = PcMirroringUtil.getForegroundRunningAppProcessInfo(context);
        // Stays 0 when no foreground process info is found, so the 999 check below fails and the
        // normal lookup runs.
        int foregroundUid = 0;
        if (appProcessInfo != null) {
            foregroundUid = appProcessInfo.uid;
        }
        EasyLog.debug(TAG, "getPermissions: uid ", foregroundUid);
        try {
            PackageInfo pkgInfo = null;
            // The check is on the uid's decimal text. A foreground uid of 99910123 becomes
            // "99910123", which starts with "999", so the reflective path is taken.
            if (appId.equals("com.tencent.mm") && String.valueOf(foregroundUid).startsWith(SEPARATE_UID)) {
                try {
                    PackageManager pkgM = context.getPackageManager();
                    Method method = pkgM.getClass().getMethod("getPackageInfoAsUser", String.class, int.class, int.class);
                    method.setAccessible(true);
                    // The parsed constant 999 is passed as the third int argument, after the
                    // package name and the GET_PERMISSIONS flag.
                    int uid = Integer.parseInt(SEPARATE_UID);
                    pkgInfo = (PackageInfo) method.invoke(pkgM, appId, PackageManager.GET_PERMISSIONS, uid);
                } catch (Exception e) {
                    // A reflective failure is logged and leaves pkgInfo null, which leads to the
                    // null return below.
                    EasyLog.error(TAG, "getPermissions: e " + e);
                }
            } else {
                pkgInfo = context.getPackageManager().getPackageInfo(appId, PackageManager.GET_PERMISSIONS);
            }

            String msg = " granted permission";
            EasyLog.info(TAG, "get: " + appId + msg);
            if (pkgInfo != null && pkgInfo.requestedPermissions != null) {
                for (int i = 0; i < pkgInfo.requestedPermissions.length; i++) {
                    // The range check runs before the grant check, and a null or empty
                    // rangePermission keeps every requested permission. For example, with CAMERA
                    // and RECORD_AUDIO requested, a range of {CAMERA} and CAMERA granted, the
                    // result is granted [CAMERA] and denied [].
                    final String permission = pkgInfo.requestedPermissions[i];
                    // 待查询的权限的范围列表为空，则获取该应用所有权限；否则查询指定权限范围列表中的权限
                    if (rangePermission ==null || rangePermission.isEmpty()
                            || rangePermission.contains(pkgInfo.requestedPermissions[i])) {
                        // requestedPermissionsFlags runs parallel to requestedPermissions, so the
                        // same index gives this permission's flags. The GRANTED bit decides which
                        // list it joins.
                        if ((pkgInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                            grantPermissions.add(permission);
                        } else {
                            deniedPermissions.add(permission);
                        }
                    }
                }
            } else {
                EasyLog.info(TAG, "pkgInfo is null or requestpermissions is null");
                // This null return skips building the map, unlike the caught exception below.
                return null;
            }
        } catch (Exception e) {
            // A failure such as an unknown package name ends up here and still returns a map with
            // whatever was collected, which is often two empty arrays.
            EasyLog.error(TAG, appId + " getAppGrantPermissions error " + e);
        }
        String[] grantPermissionsArray = grantPermissions.toArray(new String[grantPermissions.size()]);
        String[] deniedPermissionsArray = deniedPermissions.toArray(new String[deniedPermissions.size()]);
        EasyLog.info(TAG, "pkg: " + appId + ", granted permissions num : " + grantPermissionsArray.length
                + ", denied permissions num :" + deniedPermissionsArray.length);
        Map<String, String[]> allPermissionsMap = new ArrayMap<>(2);
        allPermissionsMap.put(KEY_PERMISSION_GRANTED, grantPermissionsArray);
        allPermissionsMap.put(KEY_PERMISSION_DENIED, deniedPermissionsArray);
        return allPermissionsMap;
    }

    public static void startInstalledAppDetails(Context context, String pkg, boolean flag) {
        // The hook runs before the intent is built and started.
        CastModuleHook.onStartAppDetails();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", pkg, null);
        intent.setData(uri);
        if (flag) {
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the settings
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
