/*
 * Process-wide registry of download tasks, keyed by their id, shared by the drag controllers. It
 * is a lazily created singleton whose methods all synchronize on the one instance. The map itself
 * is created on the first `addTask`, so until then every lookup returns null or false. Tasks are
 * looked up and removed either by id or by the id of a given `DownloadInfo`.
 */
package com.vivo.castsdk.source.httpServer.controller.drag;

import com.vivo.castsdk.sdk.common.gson.DownloadInfo;
import com.vivo.easy.logger.EasyLog;

import java.util.LinkedHashMap;

public class DownloadInfoManager {
    private final String TAG = "DownloadInfoManager";
    public static final String FROM_PC_PHONE_MIRROR = "FROM_PC_PHONE_MIRROR";
    public static final String FROM_PC_FILE_MANAGER = "FROM_PC_FILE_MANAGER";
    public static final String FROM_PC_EXPORT_NOTE = "FROM_PC_EXPORT_NOTE";
    public static final String FROM_PC_OPEN_FILE = "FROM_PC_OPEN_FILE";


    private DownloadInfoManager() {
    }

    /**
     * The holder class is loaded on the first getInstance call, and JVM class initialization
     * creates INSTANCE exactly once.
     */
    private static class DownloadInfoManagerHolder {
        private static final DownloadInfoManager INSTANCE = new DownloadInfoManager();
    }

    public static DownloadInfoManager getInstance() {
        return DownloadInfoManagerHolder.INSTANCE;
    }

    /**
     * Insertion-ordered map from task id to task; it stays null until the first addTask.
     */
    private LinkedHashMap<String, DownloadInfo> task;

    /**
     * Returns false for a null task or an id already present, leaving the stored entry untouched;
     * callers that want to replace a task remove it first.
     */
    public synchronized boolean addTask(DownloadInfo DownloadInfo) {
        if (DownloadInfo == null) {
            return false;
        }
        if (task == null) {
            task = new LinkedHashMap<String, DownloadInfo>();
        }
        if (!task.containsKey(DownloadInfo.getId())) {
            EasyLog.a(TAG, "addTask:" + DownloadInfo);

            task.put(DownloadInfo.getId(), DownloadInfo);
            return true;
        }
        return false;
    }

    public synchronized boolean containsTask(DownloadInfo downloadInfo) {
        return task != null && downloadInfo != null && task.containsKey(downloadInfo.getId());
    }

    /**
     * Returns null when the map does not exist yet or has no entry for the id.
     */
    public synchronized DownloadInfo getTask(String id) {
        if (containsTask(id)) {
            return task.get(id);
        }
        return null;
    }

    /**
     * Matches by the task's id, not by object identity, so any DownloadInfo with the same id
     * removes the stored entry.
     */
    public synchronized boolean removeTask(DownloadInfo DownloadInfo) {
        boolean result = false;
        if (DownloadInfo != null && task != null && task.containsKey(DownloadInfo.getId())) {
            task.remove(DownloadInfo.getId());
            result = true;
        }
        return result;
    }

    public synchronized boolean containsTask(String id) {
        return task != null && task.containsKey(id);
    }

    public synchronized boolean removeTask(String id) {
        boolean result = false;
        if (task != null && task.containsKey(id)) {
            task.remove(id);
            EasyLog.a(TAG, "removeTask:" + id);
            result = true;
        }
        return result;
    }
}
