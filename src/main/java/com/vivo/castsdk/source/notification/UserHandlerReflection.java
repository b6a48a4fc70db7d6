/*
 * Reaches hidden UserHandle and UserManager members by reflection, and reads running-process uids,
 * so that callers can tell original app users from cloned ones. Each reflective getter catches
 * failures, logs them and returns a fallback (0, null or USER_NULL) instead of throwing. The
 * notification manager uses getCloneAppUserId to learn whether a clone user exists, and getAppUid
 * to find a package's running uid.
 */
package com.vivo.castsdk.source.notification;

import android.app.ActivityManager;
import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/*
   Reflection helpers for hidden user APIs used by app clones.
 */
public class UserHandlerReflection {

    /**
     * USER_NULL
     */
    public final static int USER_NULL = -10000;

    /**
     * USER_CURRENT
     */
    public static final int USER_CURRENT = -2;

    /**
     * USER_SYSTEM
     */
    public static final int USER_SYSTEM = 0;

    /**
     * ACTION_CLEAR_ALL_NOTIFICATIONS
     */
    public static final String ACTION_CLEAR_ALL_NOTIFICATIONS = "vivo.action.CLEAR_ALL_NOTIFICATIONS";

    /**
     * ACTION_CHANGE_APPLICATION_NOTIFICATION_NUM
     */
    public static final String ACTION_CHANGE_APPLICATION_NOTIFICATION_NUM =
            "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM";

    /**
     * ACTION_CLEAR_NOTIFICATION_NUM
     */
    public static final String ACTION_CLEAR_NOTIFICATION_NUM = "com.bbk.launcher2.action.CLEAR_NOTIFICATION_NUM";

    /**
     * ACTION_BADGE_COUNT_UPDATE
     */
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * getIdentifier
     */
    public static int getIdentifier(UserHandle userHandle) {
        // Calls getIdentifier on the given handle. Any failure, including a null handle, gives 0,
        // which equals USER_SYSTEM.
        try {
            try {
                Class<?> clazz = Class.forName("android.os.UserHandle");
                Method method = clazz.getMethod("getIdentifier");
                return (Integer) method.invoke(userHandle);
            } catch (Exception e) {
                EasyLog.e("UserHandlerReflection", "getIdentifier", e);
                return 0;
            }
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * getUserCurrentUserHandle
     */
    public static UserHandle getUserCurrentUserHandle() {
        try {
            try {
                Class<?> clazz = Class.forName("android.os.UserHandle");
                // Reads the static CURRENT handle; Field.get ignores its argument for static
                // fields. Returns null on failure, so callers must handle null.
                Field field = clazz.getDeclaredField("CURRENT");
                field.setAccessible(true);
                return (UserHandle)field.get(clazz);
            } catch (Exception e) {
                EasyLog.e("UserHandlerReflection", "getUserCurrentUserHandle", e);
                return null;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * getUserNull
     */
    public static int getUserNull() {
        try {
            try {
                Class<?> clazz = Class.forName("android.os.UserHandle");
                Field field = clazz.getDeclaredField("USER_NULL");
                field.setAccessible(true);
                // Reads the platform's user-null value, falling back to the local constant when
                // reflection fails.
                return (Integer)field.get(clazz);
            } catch (Exception e) {
                EasyLog.e("UserHandlerReflection", "getUserNull", e);
                return USER_NULL;
            }
        } catch (Throwable e) {
        }
        return USER_NULL;
    }

    /**
     * isSystemUser
     */
    public static boolean isSystemUser() {
        // Because myUserId returns 0 when reflection fails, a failure is reported as the system
        // user.
        return myUserId() == USER_SYSTEM;
    }

    /**
     * myUserId
     */
    public static int myUserId() {
        try {
            try {
                Class<?> clazz = Class.forName("android.os.UserHandle");
                Method method = clazz.getMethod("myUserId");
                // myUserId is static, so the object passed to invoke is ignored.
                return (Integer) method.invoke(clazz);
            } catch (Exception e) {
                EasyLog.e("UserHandlerReflection", "myUserId", e);
                return 0;
            }
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * getCloneAppUserId
     */
    public static int getCloneAppUserId(Context context) {
        int doubleAppUserId = getUserNull();
        UserManager userManager = (UserManager)context.getSystemService(Context.USER_SERVICE);
        try {
            // The starting value is compared with a fresh getUserNull call, so the lookup runs
            // whenever that value is stable. Only the three listed reflection exceptions fall back
            // to the user-null value, which the caller reads as no clone user; other exceptions
            // propagate.
            if (doubleAppUserId == getUserNull()) {
                Method method = userManager.getClass().getMethod("getDoubleAppUserId");
                doubleAppUserId = (Integer)method.invoke(userManager);
            }
        } catch (IllegalAccessException e1) {
            EasyLog.n(TAG, "IllegalAccessException", e1);
            doubleAppUserId = getUserNull();
        } catch (NoSuchMethodException e2) {
            EasyLog.n(TAG, "NoSuchMethodException", e2);
            doubleAppUserId = getUserNull();
        } catch (InvocationTargetException e3) {
            EasyLog.n(TAG, "InvocationTargetException", e3);
            doubleAppUserId = getUserNull();
        }
        EasyLog.a(TAG, "getDoubleAppUserId return " + doubleAppUserId);
        return doubleAppUserId;
    }

    /**
     * of
     */
    public static UserHandle of(int userId) {
        try {
            try {
                Class<?> clazz = Class.forName("android.os.UserHandle");
                Method method = clazz.getMethod("of", int.class);
                // The method is static, hence the null receiver; returns null when reflection
                // fails.
                return (UserHandle) method.invoke(null, userId);
            } catch (Exception e) {
                EasyLog.e("UserHandlerReflection", "of", e);
                return null;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * TAG
     */
    private static final String TAG = "UserHandlerReflection";

    /**
     * getAppUid
     */
    public static int getAppUid(Context context, String packageName, boolean isClone) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // Returns 0 when the process list is unavailable.
        if (processInfos == null) {
            return 0;
        }
        int originUid = 0;
        int cloneUid = 0;
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.processName.equals(packageName)) {
                // Only processes named exactly after the package count. A uid whose decimal form
                // starts with "999" is taken as the clone, and any other as the original. When
                // several match, the last of each kind wins; for example, uids 10150 and 999010150
                // give 10150 for false and 999010150 for true.
                if (String.valueOf(processInfo.uid).startsWith("999")) {
                    cloneUid = processInfo.uid;
                } else {
                    originUid = processInfo.uid;
                }
                EasyLog.c(TAG, "appProcess.processName : " , processInfo.processName, "   uid:  ", processInfo.uid);
            }
        }
        // Gives 0 when no matching process of the requested kind was found.
        return isClone ? cloneUid : originUid;
    }
}
