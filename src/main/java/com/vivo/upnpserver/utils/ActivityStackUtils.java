/*
 * Gathers information about activities and tasks: the live activities of this process, those in
 * one task, the package and class at the top of the foreground task, whether a named process runs,
 * and the distinct packages of running tasks that BackgroundCastUtil accepts. The process-local
 * lists come from ActivityThread's private records read by reflection. The system-wide answers
 * come from ActivityManager queries.
 */
package com.vivo.upnpserver.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import app.presentation.BackgroundCastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activities of this process and the tasks on top of the system. This process's activities are
 * read from ActivityThread's records by reflection; when that fails, the lists are empty.
 */
public final class ActivityStackUtils {
    private static final String TAG = "ActivityStackUtils";

    private ActivityStackUtils() {
    }

    /** This process's name, which is the package name in the main process. */
    public static String getAppPackage() {
        return CommonUtils.getProcessName();
    }

    public static String getProcessName() {
        return CommonUtils.getProcessName();
    }

    /** The live activities of this process. */
    public static List<Activity> getActivities() {
        List<Activity> activities = new ArrayList<>();
        try {
            // Reaches the current ActivityThread and its mActivities map by reflection. A missing
            // class, method or field, or a null map, throws and lands in the catch.
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field recordsField = threadClass.getDeclaredField("mActivities");
            recordsField.setAccessible(true);
            Map<?, ?> records = (Map<?, ?>) recordsField.get(thread);
            // A record whose activity field holds null or a non-Activity is skipped. Activities
            // already collected stay in the returned list if a later record throws.
            for (Object record : records.values()) {
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Object activity = activityField.get(record);
                if (activity instanceof Activity) {
                    activities.add((Activity) activity);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logger2.e(TAG, "getActivities " + e);
        }
        return activities;
    }

    /** The live activities of this process in the given task. */
    public static List<Activity> getActivitiesFor(int taskId) {
        List<Activity> inTask = new ArrayList<>();
        for (Activity activity : getActivities()) {
            // Filters the process-wide list by Activity.getTaskId, so the result keeps
            // getActivities' order. It is empty when reflection fails or the task holds none of
            // this process's activities.
            if (activity.getTaskId() == taskId) {
                inTask.add(activity);
            }
        }
        return inTask;
    }

    private static ComponentName getTopComponent(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for a single task, the frontmost one. A null manager or an empty result gives null,
        // which all three top getters pass on as null.
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        return tasks.get(0).topActivity;
    }

    public static String getTopPackageName(Context context) {
        ComponentName top = getTopComponent(context);
        return top == null ? null : top.getPackageName();
    }

    public static String getTopPackage(Context context) {
        return getTopPackageName(context);
    }

    public static String getTopActivityName(Context context) {
        ComponentName top = getTopComponent(context);
        return top == null ? null : top.getClassName();
    }

    /** Whether a process of the given name is running. */
    public static boolean isProcessExist(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares exact process names. A null process list counts as not running.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (processName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The packages of the running tasks that can be cast in the background. */
    public static List<String> getBackgroundCastPackages(Context context) {
        List<String> packages = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE requests every task the system will report. A package appears once
        // even if several tasks have it on top, placed where its first such task was listed.
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(Integer.MAX_VALUE);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                String pkg = task.topActivity == null ? null : task.topActivity.getPackageName();
                if (pkg != null && !packages.contains(pkg) && BackgroundCastUtil.isPackageSupported(pkg)) {
                    packages.add(pkg);
                }
            }
        }
        return packages;
    }
}
