/*
 * Finds and caches facts about the running app process: its pid, its package name and its process
 * name. From these it derives a per-process suffix and a database file name. The process name is
 * tried through three sources in turn: the API 28 Application call, a reflective ActivityThread
 * call, and a scan of ActivityManager's running processes. The first non-empty answer is cached.
 * getProcessSuffix, isMainProcess and getDatabaseName all compare the package name with the
 * process name.
 */
package com.vivo.httpdns.process;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.httpdns.log.Logger2;

import java.lang.reflect.Method;
import java.util.List;

public final class ProcessInfo {

    private static final String TAG = "ProcessInfo";

    private final Context context;
    /**
     * These caches stay empty or zero until a lookup succeeds, so each getter tries again on later
     * calls after a failure.
     */
    private String cachedPackageName = "";
    private String cachedProcessName = "";
    private int cachedPid = 0;
    /**
     * Serializes process-name lookups. The emptiness check before it runs without the lock, so two
     * threads may both see an empty cache and then run the lookups one after the other.
     */
    private final Object lock = new Object();

    public ProcessInfo(Context context) {
        this.context = context;
    }

    public int getPid() {
        // Process.myPid is positive for a live process, so every call after the first returns the
        // cached value.
        if (cachedPid <= 0) {
            cachedPid = Process.myPid();
        }
        return cachedPid;
    }

    @NonNull
    public String getPackageName() {
        // An empty answer from the context is not cached, so the next call asks again. In that
        // case the method returns an empty string, never null.
        if (TextUtils.isEmpty(cachedPackageName)) {
            String packageName = context.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                cachedPackageName = packageName;
            }
        }
        return cachedPackageName;
    }

    @NonNull
    public String getProcessName() {
        if (TextUtils.isEmpty(cachedProcessName)) {
            synchronized (lock) {
                String processName = getProcessNameByApplication();  // >= 28时可用
                // Each fallback runs only when the source before it gave an empty string. All
                // three helpers return an empty string rather than null on failure, which these
                // emptiness checks rely on.
                if (TextUtils.isEmpty(processName)) {
                    processName = getProcessNameByActivityThread();  // 采用反射获取
                }
                if (TextUtils.isEmpty(processName)) {
                    processName = getProcessNameByActivityManager(context);
                }
                if (!TextUtils.isEmpty(processName)) {
                    cachedProcessName = processName;
                }
            }
        }
        return cachedProcessName;
    }

    @NonNull
    public String getProcessSuffix() {
        String packageName = getPackageName();
        String processName = getProcessName();
        // Worked cases: package "com.example.app" with process "com.example.app:sync" gives
        // "sync". A process named "worker" has no colon and is returned whole. An unresolved,
        // empty process name also has no colon and gives an empty suffix.
        if (packageName.equals(processName)) {
            return "";
        }
        int index = processName.indexOf(":");
        // index > 0 excludes a colon in the first position, so a name such as ":x" is returned
        // whole, colon included.
        if (index > 0) {
            return processName.substring(index + 1);
        }
        return processName;
    }

    public boolean isMainProcess() {
        String packageName = getPackageName();
        String processName = getProcessName();
        return packageName.equals(processName);
    }

    @NonNull
    public String getDatabaseName(@NonNull String name) {
        String processSuffix = getProcessSuffix();
        // For name "cache", the main process gets "cache.db" and a process with suffix "sync" gets
        // "cache-sync.db", which keeps each process on its own file.
        if (TextUtils.isEmpty(processSuffix)) {
            return name + ".db";
        } else {
            return name + "-" + processSuffix + ".db";
        }
    }

    @NonNull
    private static String getProcessNameByApplication() {
        // Application.getProcessName exists only from API level 28, so older devices go straight
        // to the empty result.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                String processName = Application.getProcessName();
                if (!TextUtils.isEmpty(processName)) {
                    return processName;
                }
            } catch (Throwable throwable) {
                if (Logger2.DEBUG) {
                    Logger2.error(TAG, "getProcessNameByApplication", throwable);
                }
            }
        }
        return "";
    }

    @NonNull
    private static String getProcessNameByActivityThread() {
        try {
            // Loads the class without initializing it. currentProcessName is static, so invoke is
            // given a null target.
            @SuppressLint("PrivateApi")
            Class<?> clazz = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method method = clazz.getDeclaredMethod("currentProcessName");
            method.setAccessible(true);
            Object object = method.invoke(null);
            // The instanceof check also rejects a null result.
            if (object instanceof String && !TextUtils.isEmpty((String) object)) {
                return (String) object;
            }
        } catch (Throwable throwable) {
            if (Logger2.DEBUG) {
                Logger2.error(TAG, "getProcessNameByActivityThread", throwable);
            }
        }
        return "";
    }

    @NonNull
    private static String getProcessNameByActivityManager(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // Finds this process by pid in the running-process list. The loop stops at the first
            // entry with a matching pid, and an empty list or no match leaves the name empty.
            int myPid = Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<android.app.ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    String processName = "";
                    for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
                        if (info.pid == myPid) {
                            processName = info.processName;
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(processName)) {
                        return processName;
                    }
                }
            }
        } catch (Throwable throwable) {
            if (Logger2.DEBUG) {
                Logger2.error(TAG, "getProcessNameByActivityManager", throwable);
            }
        }
        return "";
    }

}
