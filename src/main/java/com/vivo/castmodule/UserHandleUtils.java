/*
 * Reflection helpers for Android user ids: the uid of a running package, the cloned-app user id,
 * the USER_NULL constant and UserHandle instances. Each helper falls back to a default (0, the
 * USER_NULL value, -10000 or null) when its lookup fails.
 */
package com.vivo.castmodule;

import android.app.ActivityManager;
import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class UserHandleUtils {
    /**
     * Scans running processes whose package list contains the package; a uid whose decimal form
     * starts with "999" is kept as the cloned-app copy. When several processes match, the last one
     * seen wins. Returns 0 if none match or the process list is null.
     */
    public static int getUidForPackage(Context context, String pkgName, boolean isDouble) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        if (procs == null) {
            return 0;
        }
        int uid = 0;
        int douUid = 0;
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = procs.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
            if (new HashSet<String>(Arrays.asList(appProcess.pkgList)).contains(pkgName)) {
                if (String.valueOf(appProcess.uid).startsWith("999")) {
                    douUid = appProcess.uid;
                } else {
                    uid = appProcess.uid;
                }
            }
        }
        return isDouble ? douUid : uid;
    }
    
    /**
     *  query the double app user id
     */
    public static int getDoubleAppUserId(Context context) {
        // The getUserNull value is both the starting value and the fallback; any of the three
        // caught reflection failures returns it.
        int douUseId = getUserNull();
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        try {
            if (douUseId == getUserNull()) {
                Method method = userManager.getClass().getMethod("getDoubleAppUserId");
                douUseId = (Integer) method.invoke(userManager);
            }
        } catch (IllegalAccessException e) {
            EasyLog.warn("UserHandlerReflection", "IllegalAccessException", e);
            douUseId = getUserNull();
        } catch (NoSuchMethodException e) {
            EasyLog.warn("UserHandlerReflection", "NoSuchMethodException", e);
            douUseId = getUserNull();
        } catch (InvocationTargetException e) {
            EasyLog.warn("UserHandlerReflection", "InvocationTargetException", e);
            douUseId = getUserNull();
        }
        EasyLog.debug("UserHandlerReflection", "getDoubleAppUserId return " + douUseId);
        return douUseId;
    }


    public static int getUserNull() {
        // Fallback when the USER_NULL field cannot be read; exceptions are logged, other
        // throwables are ignored without logging.
        int userNull = -10000;
        try {
            Class<?> userHandleClazz = Class.forName("android.os.UserHandle");
            Field isSystemField = userHandleClazz.getDeclaredField("USER_NULL");
            isSystemField.setAccessible(true);
            userNull = (Integer) isSystemField.get(userHandleClazz);
        } catch (Exception e) {
            EasyLog.error("UserHandlerReflection", "getUserNull", e);
        } catch (Throwable e) {
        }
        return userNull;
    }

    /**
     * Calls UserHandle.of(id) reflectively and returns null when that fails, so callers must check
     * for null.
     */
    public static UserHandle getUserHandle(int id) {
        try {
            Class<?> userHandleClazz = Class.forName("android.os.UserHandle");
            Method ofMethod  = userHandleClazz.getMethod("of", int.class);
            return (UserHandle) ofMethod.invoke(null, id);
        } catch (Exception e) {
            EasyLog.error("UserHandlerReflection", "of", e);
        } catch (Throwable e) {
        }
        return null;
    }

}
