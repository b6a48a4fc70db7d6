/*
 * Static Android helpers for installed packages, audio playback, running processes and the screen
 * rotation lock. Helpers that take their context from CastContextProvider return false or do
 * nothing when it is null. The rotation-lock helpers reach the hidden RotationPolicy class through
 * reflection and log failures instead of throwing. resetRotationLock undoes a lock only when a
 * secure setting flag says one is set, clearing that flag first.
 */
package com.vivo.castmodule;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.provider.Settings;

import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public abstract class CommonUtil {

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            // getPackageInfo throws for an unknown package, and any exception is mapped to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }

        return installed;
    }

    public static boolean isAppMusicPlayingUid(int uid) {
        // For uid 10123 the marker is "u/pid:10123", searched for in the text form of each active
        // playback configuration.
        String pid = "u/pid:" + uid;
        Context context = CastContextProvider.getInstance().getContext();
        if (context == null) {
            EasyLog.debug("CommonUtil", "isAppMusicPlayingUid context is null.");
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // getActivePlaybackConfigurations exists only from API level 26.
        List<AudioPlaybackConfiguration> musicConfigs = audioManager.getActivePlaybackConfigurations();
        for (int index = 0; index < musicConfigs.size(); index++) {
            final AudioPlaybackConfiguration config = musicConfigs.get(index);
            final String packageName = config.toString();
            // indexOf > 0 requires each substring to appear past position 0; a match needs both
            // the uid marker and "state:started", so the result depends on the text format of
            // AudioPlaybackConfiguration.toString.
            if ((packageName.indexOf(pid) > 0) && (packageName.indexOf("state:started") > 0)) {
                EasyLog.debug("CommonUtil", "isAppMusicPlaying true.");
                return true;
            }
        }
        return false;
    }

    public static boolean isProcessRunning(int pId, int uid, String packageName) {
        Context context = CastContextProvider.getInstance().getContext();
        if (context == null) {
            return false;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
            if (processInfos != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                    // A process counts as running only when pid, uid and package list all match;
                    // any exception in the lookup falls through to false.
                    if (processInfo.pid == pId && processInfo.uid == uid
                            && new HashSet(Arrays.asList(processInfo.pkgList)).contains(packageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isRotationLocked(Context context) {
        EasyLog.info("CommonUtil", "isRotationLocked");
        boolean isLocked = false;
        try {
            final Class<?> rotationLockClass = Class.forName("com.android.internal.view.RotationPolicy");
            final Method methodIsUserRotationLocked = rotationLockClass.getDeclaredMethod("isRotationLocked", Context.class);
            methodIsUserRotationLocked.setAccessible(true);
            // RotationPolicy.isRotationLocked is static, so the class object passed as receiver is
            // ignored; on any failure isLocked keeps its initial false.
            isLocked = (boolean) methodIsUserRotationLocked.invoke(rotationLockClass, context);
            EasyLog.info("CommonUtil", "isUserRotationLocked: " + isLocked);
            return isLocked;
        } catch (ClassNotFoundException e) {
            EasyLog.info("CommonUtil", " isRotationLocked " + "ClassNotFoundException " + e);
        } catch (NoSuchMethodException e) {
            EasyLog.info("CommonUtil", " isRotationLocked " + "NoSuchMethodException " + e);
        } catch (Exception e) {
            EasyLog.info("CommonUtil", " isRotationLocked " + e);
        }

        return isLocked;
    }

    public static void resetRotationLock() {
        Context context = CastContextProvider.getInstance().getContext();
        if (context == null) {
            EasyLog.debug("CommonUtil", "resetRotationLock context is null.");
            return;
        }
        // A missing setting reads as 0. Only the value 1 triggers an unlock, and the flag is
        // cleared before setRotationLock so a failed unlock does not repeat.
        int rotationLock = Settings.Secure.getInt(context.getContentResolver(), "castsdk_set_rotation_lock", 0);
        if (rotationLock == 1) {
            // Writing Settings.Secure needs the WRITE_SECURE_SETTINGS permission; without it this
            // throws SecurityException.
            Settings.Secure.putInt(context.getContentResolver(), "castsdk_set_rotation_lock", 0);
            setRotationLock(false);
        } else {
            EasyLog.debug("CommonUtil", "resetRotationLock rotationLock:", rotationLock);
        }
    }

    public static void setRotationLock(boolean enable) {
        EasyLog.info("CommonUtil", "setRotationLock enable:" + enable);
        try {
            final Class<?> rotationLockClass = Class.forName("com.android.internal.view.RotationPolicy");
            final Method methodIsUserRotationLocked = rotationLockClass.getDeclaredMethod("setRotationLock", boolean.class, int.class);
            methodIsUserRotationLocked.setAccessible(true);
            // Invoked statically with the enable flag and -1 as the int argument; reflection
            // failures are logged and the lock state stays unchanged.
            methodIsUserRotationLocked.invoke(rotationLockClass, enable, -1);
        } catch (ClassNotFoundException e) {
            EasyLog.info("CommonUtil", " setRotationLock " + "ClassNotFoundException " + e);
        } catch (NoSuchMethodException e) {
            EasyLog.info("CommonUtil", " setRotationLock " + "NoSuchMethodException " + e);
        } catch (Exception e) {
            EasyLog.info("CommonUtil", " setRotationLock " + e);
        }
    }
}
