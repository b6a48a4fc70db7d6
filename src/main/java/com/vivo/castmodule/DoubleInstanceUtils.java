/*
 * Works out the storage root for the double-app user. getStoragePathForPackage tries the default
 * resolver first, then the multi-user one, and returns an empty string when neither applies.
 * DoubleAppPathResolver asks UserManager, through reflection, for the double-app user id and
 * whether that user exists. It then picks a path from the SDK level and a storage-path feature
 * flag, using the isCurrentUser* checks. One fixed package name gets an extra subfolder appended
 * in both resolvers.
 */
package com.vivo.castmodule;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.easy.logger.EasyLog;

import java.io.File;
import java.lang.reflect.Method;

public abstract class DoubleInstanceUtils {
    public static String getStoragePath() {
        return getStoragePathForPackage("");
    }



    public static int getDoubleAppUserId() {
        return DoubleAppPathResolver.getDoubleAppUserId();
    }

    /**
     * Means SDK 29 or later with the feature flag off; it pairs with isAndroidRWithRestriction,
     * which needs SDK 30 or later with the flag on.
     */
    public static boolean isAndroidQWithoutRestriction() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !FtFeatureHelper.isDoubleInstanceStoragePathSupported();
    }

    public static boolean isAndroidRWithRestriction() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && FtFeatureHelper.isDoubleInstanceStoragePathSupported();
    }

    public static boolean isAndroid9() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.P;
    }

    /**
     * True only when the feature attribute equals "1"; "0" is used when the attribute is absent.
     */
    private static boolean isDoubleAppEnabledInDevice() {
        boolean notSupport = "1".equals(
                FtFeatureHelper.getFeatureAttribute(
                        "vivo.software.doubleinstance",
                        "is_doubleinstance_enable",
                        "0"
                )
        );
        EasyLog.info("DoubleInstanceUtils", "isDoubleAppEnabledInDevice " + notSupport);
        return notSupport;
    }

    private static boolean isSupportDefault() {
        String value = SystemProperties.DOUBLE_INSTANCE;
        // Only the property values default and unknown get past this check.
        if (!"default".equals(value) && !"unknown".equals(value)) {
            EasyLog.debug("DoubleInstanceUtils", "isSupportDefault false");
            return false;
        }
        SmartShowContextLoader.getSmartShowContext();
        boolean notSupport  =false ;
        EasyLog.debug("DoubleInstanceUtils", "isSupportDefault " + notSupport);
        return notSupport;
    }

    public static boolean isSupportMultiUser() {
        // The device feature check in the return statement runs, and logs, only when this result
        // is false.
        boolean notSupport = "multi_user".equals(SystemProperties.DOUBLE_INSTANCE) && DoubleAppPathResolver.isDoubleAppUserExist();
        EasyLog.info("DoubleInstanceUtils", "isSupportMultiUser " + notSupport);
        return notSupport || isDoubleAppEnabledInDevice();
    }

    /**
     * The checks run in order; when neither matches, the path stays an empty string.
     */
    public static String getStoragePathForPackage(String packageName) {
        String storagePath = "";
        if (isSupportDefault()) {
            storagePath = DefaultPathResolver.resolvePath(packageName);
        } else if (isSupportMultiUser()) {
            storagePath = DoubleAppPathResolver.resolvePath(packageName);
        }
        EasyLog.debug("storagePath " + storagePath);
        return storagePath;
    }

    public static boolean isCurrentUserLegacyStorage(int userId) {
        return isCurrentUser(userId) && (isAndroid9() || isAndroidQWithoutRestriction());
    }

    public static boolean isCurrentUserScoped(int userId) {
        return isCurrentUser(userId) && isAndroidRWithRestriction();
    }

    /**
     * Calls getDoubleAppUserId again, so each check repeats the reflective lookup and its logging.
     */
    public static boolean isCurrentUser(int userId) {
        return userId == getDoubleAppUserId();
    }
    private static abstract class DefaultPathResolver {
        static String resolvePath(String packageName) {
            StringBuilder sb = new StringBuilder(StorageManagerUtil.getInnerStoragePath(MirrorService.getInstance()));
            if ("com.tencent.mm".equals(packageName)) {
                sb.append(File.separator).append("tencent_cloned");
            }
            return sb.toString();
        }
    }

    private static abstract class DoubleAppPathResolver {
        private static int getDoubleAppUserId() {
            UserManager userManager = (UserManager) MirrorService.getInstance().getSystemService(Context.USER_SERVICE);
            int userId;
            try {
                Method method = UserManager.class.getMethod("getDoubleAppUserId");
                // The result goes through String.valueOf, so a null return becomes "null", fails
                // to parse, and lands in the catch with -10000.
                userId = Integer.valueOf(String.valueOf(method.invoke(userManager)));
            } catch (Exception e) {
                // -10000 marks a failed lookup; resolvePath checks for this value and then returns
                // an empty path.
                userId = -10000;
                EasyLog.error("DoubleInstanceUtils", "getDoubleAppUserId method may be not found");
            }
            EasyLog.info("DoubleInstanceUtils", "userId " + userId);
            return userId;
        }

        private static boolean isDoubleAppUserExist() {
            UserManager userManager = (UserManager) MirrorService.getInstance().getSystemService(Context.USER_SERVICE);
            boolean exist = false;
            try {
                Method method = UserManager.class.getMethod("isDoubleAppUserExist");
                // Boolean.valueOf on the string form is true only for "true", ignoring case;
                // anything else, including null, gives false.
                exist = Boolean.valueOf(String.valueOf(method.invoke(userManager)));
            } catch (Exception e) {
                EasyLog.error("DoubleInstanceUtils", "isDoubleAppUserExist method may be not found");
            }
            EasyLog.info("DoubleInstanceUtils", "isDoubleAppUserExist " + exist);
            return exist;
        }

        /**
         * Examples for a found user id. SDK 30 with the flag on gives /storage/caf-999, or the
         * AppClone fallback if that directory is missing. SDK 31 with the flag on gives
         * /storage/emulated/999. SDK 28 gives the inner storage root plus AppClone. SDK 29 with
         * the flag on matches neither branch and uses the per-user inner path.
         */
        static String resolvePath(String packageName) {
            StringBuilder sb = new StringBuilder();
            int userId = getDoubleAppUserId();
            if (userId != -10000) {
                String path;
                if (isCurrentUserScoped(userId)) {
                    if (Build.VERSION.SDK_INT == 30) {
                        path = "/storage/caf-999";
                    } else {
                        path = "/storage/emulated/999";
                    }
                    // When the version-specific directory is absent, the path falls back to an
                    // AppClone folder under /storage/emulated/0.
                    if (!new File(path).exists()) {
                        path = "/storage/emulated/0/AppClone";
                    }
                } else if (isCurrentUserLegacyStorage(userId)) {
                    sb.append(StorageManagerUtil.getInnerStoragePath(MirrorService.getInstance()));
                    sb.append(File.separator);
                    // Appended after the inner storage root and a separator, giving root/AppClone.
                    path = "AppClone";
                } else {
                    path = StorageManagerUtil.getInnerStoragePathForUser(MirrorService.getInstance(), userId);
                }
                sb.append(path);
                if ("com.tencent.mm".equals(packageName)) {
                    sb.append(File.separator).append("tencent");
                }
            }
            return sb.toString();
        }
    }
}
