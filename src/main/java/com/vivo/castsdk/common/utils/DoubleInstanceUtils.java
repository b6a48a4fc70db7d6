/*
 * Works out where cloned-app data lives on the device. getCloneStoragePath first tries the default
 * scheme, whose path is the inner storage root. It then tries the multi-user scheme, whose path
 * depends on the clone user's id, the API level and a platform feature flag. If neither scheme
 * applies it returns an empty string. The multi-user scheme learns the clone user's id, and
 * whether that user exists, through hidden UserManager methods called by reflection, and it reads
 * feature flags through FtFeature.
 */
package com.vivo.castsdk.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.easy.logger.EasyLog;

import java.io.File;
import java.lang.reflect.Method;

public class DoubleInstanceUtils {


    private static final String TAG = "DoubleInstanceUtils";
    private static final String INCORRECT_CLONE_ROOT_PATH = "/sdcard";


    private static final int DEFAULT_UID = -1;
    public static final String MULTI_USER = "multi_user";
    public static final String DEFAULT = "default";
    public static final String APP_CLONE = "AppClone";


    public static final String FEATURE_DOUBLE_INSTANCE = "vivo.software.doubleinstance";
    public static final String FEATURE_DOUBLE_INSTANCE_ATTR_FUCTION = "is_doubleinstance_enable";
    public static final String FEATURE_DOUBLE_INSTANCE_ENABLE = "1";
    public static final String FEATURE_DOUBLE_INSTANCE_DISABLE = "0";

    private static String CLONE_ROOT_PATH = "";
    public static final String WEIXIN_PKG = "com.tencent.mm";
    public static final String TENCENT = "tencent";
    public static final String TENCENT_CLONE = "tencent_cloned";//这是app分身的

    /**
     * 判断当前是否支持分身应用
     */
    private static boolean isSupportDefault() {
        boolean supportDefault = false;
        String type = SystemProperties.DOUBLE_INSTANCE;
        // The default scheme applies when the property is "default" or "unknown" and a
        // SmartShowContext instance exists.
        supportDefault = (DEFAULT.equals(type) || "unknown".equals(type)) && SmartShowContext.getInstance() != null;
        EasyLog.a(TAG, "isSupportDefault " + supportDefault);
        return supportDefault;
    }

    /**
     * 判断当前是否支持是分身应用
     */
    public static boolean isSupportMultiUser() {
        // Multi-user support holds if the property says multi_user and the clone user exists, or
        // else if the device feature attribute reports enabled.
        boolean supportMultiUser = MULTI_USER.equals(SystemProperties.DOUBLE_INSTANCE) && DoubleInstanceMultiUser.isDoubleAppUserExist();
        EasyLog.h(TAG, "isSupportMultiUser " + supportMultiUser);
        return supportMultiUser || isDoubleAppEnabledInDevice();
    }

    private static boolean isDoubleAppEnabledInDevice() {
        // FtFeature returns "attr_unknown" when the attribute cannot be read, and that also counts
        // as disabled here.
        String replicaEnable = FtFeature.getFeatureAttribute(FEATURE_DOUBLE_INSTANCE, FEATURE_DOUBLE_INSTANCE_ATTR_FUCTION, FEATURE_DOUBLE_INSTANCE_DISABLE);
        boolean isDoubleAppEnabled = FEATURE_DOUBLE_INSTANCE_ENABLE.equals(replicaEnable);
        EasyLog.h(TAG, "isDoubleAppEnabledInDevice " + isDoubleAppEnabled);
        return isDoubleAppEnabled;
    }

    public static String getCloneRootPath() {
        // An empty package name never matches WEIXIN_PKG, so this is the bare root without the
        // WEIXIN_PKG subfolder.
        return getCloneStoragePath("");
    }

    /**
     * 获取分身应用存储根路径
     */
    public static String getCloneStoragePath(String packageName) {
        String storagePath = "";
        // Order matters: the default scheme wins when both schemes would apply.
        if (isSupportDefault()) {
            storagePath = DoubleInstanceDefault.getCloneStoragePath(packageName);
        } else if (isSupportMultiUser()) {
            storagePath = DoubleInstanceMultiUser.getCloneStoragePath(packageName);
        }
        EasyLog.c("storagePath " + storagePath);
        return storagePath;
    }

    /**
     * 获取当前第二用户ID
     */
    public static int getDoubleAppUserId() {
        return DoubleInstanceMultiUser.getDoubleAppUserId();
    }

    /**
     * 判断是否是分身应用用户
     */
    public static boolean isDoubleAppUserId(int uid) {
        // Each call re-queries the user id by reflection; if that lookup fails, the id compared
        // against is USER_NULL.
        return uid == getDoubleAppUserId();
    }

    public static boolean isUseAppCloneAsRootPath(int userId) {
        // The AppClone folder under inner storage is used for the clone user on API 28 exactly, or
        // on API 29 and above when the storage-path feature is absent.
        return isDoubleAppUserId(userId) && (isAndroidPUseAppCloneAsRootPath() || isAndroid10AndAboveUseAppCloneAsRootPath());
    }

    public static boolean isUseCaf999AsRootPath(int userId) {
        // The separate per-user storage root is used for the clone user on API 30 and above when
        // the storage-path feature is present, so on API 29+ this rule and the AppClone rule never
        // both hold.
        return isDoubleAppUserId(userId) && isAndroid11AndAboveUseCaf999AsRootPath();
    }

    public static boolean isAndroidPUseAppCloneAsRootPath() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.P;
    }

    public static boolean isAndroid10AndAboveUseAppCloneAsRootPath() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !FtFeature.isDoubleInstanceFeatureSupport();
    }

    public static boolean isAndroid11AndAboveUseCaf999AsRootPath() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && FtFeature.isDoubleInstanceFeatureSupport();
    }


    private static class DoubleInstanceDefault {

        /**
         * For WEIXIN_PKG the path gets a "tencent_cloned" subfolder, giving "<inner
         * root>/tencent_cloned"; any other package gets the inner root itself.
         */
        static String getCloneStoragePath(String packageName) {
            StringBuilder pathBuilder = new StringBuilder(StorageManagerUtil.innerStoragePath(MirrorService.getInstance()));
            if (WEIXIN_PKG.equals(packageName)) {
                pathBuilder.append(File.separator).append(TENCENT_CLONE);
            }
            return pathBuilder.toString();
        }
    }

    private static class DoubleInstanceMultiUser {


        /**
         * Sentinel meaning no clone user is known, returned whenever the id cannot be read.
         */
        static final int USER_NULL = -10000;

        static String getCloneStoragePath(String packageName) {
            int userId;
            StringBuilder pathBuilder = new StringBuilder();
            String userPath;
            userId = getDoubleAppUserId();
            // When the clone user id is unknown, the builder stays empty and "" is returned.
            if (userId != USER_NULL) {
                if (isUseCaf999AsRootPath(userId)) {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                        userPath = "/storage/caf-999";
                    } else {
                        userPath = "/storage/emulated/999";
                    }
                    File file = new File(userPath);
                    // If the per-user directory is missing, falls back to the AppClone folder
                    // under user 0's emulated storage.
                    if (!file.exists()) {
                        userPath = "/storage/emulated/0/AppClone";
                    }
                } else if (isUseAppCloneAsRootPath(userId)) {
                    pathBuilder.append(StorageManagerUtil.innerStoragePath(MirrorService.getInstance()));
                    pathBuilder.append(File.separator);
                    userPath = APP_CLONE;
                } else {
                    // Otherwise asks StorageManagerUtil for the storage path of that user id.
                    userPath = StorageManagerUtil.innerStoragePath(MirrorService.getInstance(), userId);
                }
                pathBuilder.append(userPath);
                // Trace: on API 29 with no feature, WEIXIN_PKG gives "<inner
                // root>/AppClone/tencent"; on API 31 with the feature and /storage/emulated/999
                // present, it gives "/storage/emulated/999/tencent".
                if (WEIXIN_PKG.equals(packageName)) {
                    pathBuilder.append(File.separator).append(TENCENT);
                }
            }
            return pathBuilder.toString();
        }

        private static int getDoubleAppUserId() {
            int userId = USER_NULL;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                UserManager userManager = (UserManager) MirrorService.getInstance().getSystemService(Context.USER_SERVICE);
                try {
                    Method isDoubleAppUserExist = UserManager.class.getMethod("getDoubleAppUserId");
                    // The reflected result is turned into text and parsed, so a non-numeric result
                    // throws and leaves USER_NULL.
                    userId = Integer.valueOf(String.valueOf(isDoubleAppUserExist.invoke(userManager)));
                } catch (Exception e) {
                    EasyLog.d(TAG, "getDoubleAppUserId method may be not found");
                }
            }

            EasyLog.h(TAG, "userId " + userId);

            return userId;
        }

        private static boolean isDoubleAppUserExist() {
            boolean isDoubleAppUserExist = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                UserManager userManager = (UserManager) MirrorService.getInstance().getSystemService(Context.USER_SERVICE);
                try {
                    Method isExist = UserManager.class.getMethod("isDoubleAppUserExist");
                    // Boolean.valueOf yields true only for the text "true", ignoring case, so any
                    // other result reads as no clone user.
                    isDoubleAppUserExist = Boolean.valueOf(String.valueOf(isExist.invoke(userManager)));
                } catch (Exception e) {
                    EasyLog.d(TAG, "isDoubleAppUserExist method may be not found");
                }
            }

            EasyLog.h(TAG, "isDoubleAppUserExist " + isDoubleAppUserExist);

            return isDoubleAppUserExist;
        }
    }
}
