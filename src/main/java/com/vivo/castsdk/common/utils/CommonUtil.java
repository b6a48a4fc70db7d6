/*
 * Queries the platform about other apps and the screen: whether a package is installed, whether
 * its process runs, whether it is playing audio, and the rotation lock. The audio check has two
 * steps: it finds the uid of the process named after the package, then scans the active audio
 * playback list for that uid. The rotation helpers reach a hidden platform class by reflection,
 * and any failure there is logged and ignored.
 */
package com.vivo.castsdk.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.Build;

import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;
import java.util.List;

public class CommonUtil {

    private static final String TAG = "CommonUtil";

    /**
     * 判断app是否安装
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for an unknown package, so the exception is
        // the "not installed" answer.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 判断app是否处于播放音乐的状态，通过名字查询进程id
     */
    public static boolean isAppMusicPlaying(String packageName) {
        ActivityManager activityManager = (ActivityManager) CastContextProvider.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        // -1 means no running process had a name equal to the package; only the first match is
        // used.
        int uid = -1;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                EasyLog.c(TAG, "pid:", appProcess.pid, "      uid:", appProcess.uid);
                uid = appProcess.uid;
                break;
            }
        }
        if (uid == -1) {
            EasyLog.a(TAG, "isAppMusicPlaying uid == -1.");
            return false;
        }
        return isAppMusicPlayingUid(uid);
    }

    public static boolean isAppMusicPlayingUid(int uid) {
        // Matching works on the text of each playback configuration, which must contain this
        // marker and "state:started"; for uid 10123 the marker is "u/pid:10123".
        String target = "u/pid:" + uid;
        AudioManager audioManager = (AudioManager) CastContextProvider.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        // getActivePlaybackConfigurations exists only from API 26, so older devices always get
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<AudioPlaybackConfiguration> configurationList = audioManager.getActivePlaybackConfigurations();
            for (int i = 0; i < configurationList.size(); i++) {
                AudioPlaybackConfiguration configuration = configurationList.get(i);
                String f = configuration.toString();
                if (f.indexOf(target) > 0 && f.indexOf("state:started") > 0) {
                    EasyLog.a(TAG, "isAppMusicPlaying true.");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断app是否处于运行的状态
     */
    public static boolean isProcessRunning(String packageName) {
        ActivityManager activityManager = (ActivityManager) CastContextProvider.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as no process running.
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isRotationLocked(Context context) {
        EasyLog.h(TAG, "isRotationLocked");
        // Stays false if the reflective lookup or call fails, so a failure reads as unlocked.
        boolean locked = false;
        try {
            final Class<?> rotationPolicy = Class.forName("com.android.internal.view.RotationPolicy");
            Method method = rotationPolicy.getDeclaredMethod("isRotationLocked", Context.class);
            method.setAccessible(true);
            locked = (Boolean) method.invoke(rotationPolicy, context);
            EasyLog.h(TAG, "isUserRotationLocked: " + locked);
        } catch (ClassNotFoundException e) {
            EasyLog.h(TAG, " isRotationLocked ClassNotFoundException " + e);
        } catch (NoSuchMethodException e) {
            EasyLog.h(TAG, " isRotationLocked NoSuchMethodException " + e);
        } catch (Exception e) {
            EasyLog.h(TAG, " isRotationLocked " + e);
        }
        return locked;
    }

    public static void setRotationLock(boolean enable) {
        EasyLog.h(TAG, "setRotationLock enable:" + enable);
        try {
            final Class<?> rotationPolicy = Class.forName("com.android.internal.view.RotationPolicy");
            // Looks up the two-argument setRotationLock(boolean, int) and passes -1 as the int.
            Method method = rotationPolicy.getDeclaredMethod("setRotationLock", boolean.class, int.class);
            method.setAccessible(true);
            method.invoke(rotationPolicy, enable, -1);
        } catch (ClassNotFoundException e) {
            EasyLog.h(TAG, " setRotationLock ClassNotFoundException " + e);
        } catch (NoSuchMethodException e) {
            EasyLog.h(TAG, " setRotationLock NoSuchMethodException " + e);
        } catch (Exception e) {
            // Failures are only logged; the caller gets no signal that the lock was left
            // unchanged.
            EasyLog.h(TAG, " setRotationLock " + e);
        }
    }

}
