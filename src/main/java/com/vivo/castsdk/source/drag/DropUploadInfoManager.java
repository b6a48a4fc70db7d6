/*
 * Keeps upload file tasks in an insertion-ordered map keyed by their id, so later steps can look a
 * task up by id and remove it when done. All methods synchronize on the instance. The map is only
 * created on the first addTask with a non-null info, so every query first copes with it being
 * null.
 */
package com.vivo.castsdk.source.drag;

import com.vivo.castsdk.sdk.common.gson.DropUploadFilesInfo;
import com.vivo.easy.logger.EasyLog;

import java.util.LinkedHashMap;

public class DropUploadInfoManager {

    private static final String TAG = "DropUploadInfoManager";

    public static final String TO_PC_FILE_MANAGER = "TO_PC_FILE_MANAGER";

    public static final String TO_PC_PHONE_MIRROR = "TO_PC_PHONE_MIRROR";

    public static DropUploadInfoManager getInstance() {
        return DownloadInfoManagerHolder.INSTANCE;
    }

    private LinkedHashMap<String, DropUploadFilesInfo> task;

    /**
     * Returns true only when a non-null info whose id is not yet stored gets added; a second info
     * with the same id is rejected and the first one stays.
     */
    public synchronized boolean addTask(DropUploadFilesInfo dropUploadFilesInfo) {
        boolean ret = false;
        if (dropUploadFilesInfo != null) {
            if (task == null) {
                task = new LinkedHashMap<String, DropUploadFilesInfo>();
            }
            if (!task.containsKey(dropUploadFilesInfo.getId())) {
                task.put(dropUploadFilesInfo.getId(), dropUploadFilesInfo);
                ret = true;
                EasyLog.a(TAG, "addTask id:" + dropUploadFilesInfo.getId());
            }
        }
        return ret;
    }

    public synchronized boolean containsTask(DropUploadFilesInfo dropUploadFilesInfo) {
        if (task != null && dropUploadFilesInfo != null && task.containsKey(dropUploadFilesInfo.getId())) {
            return true;
        }
        return false;
    }

    public synchronized boolean containsTask(String id) {
        if (task != null && task.containsKey(id)) {
            return true;
        }
        return false;
    }

    /**
     * Calls containsTask while already holding this monitor, which works because Java monitors are
     * reentrant; returns null when the map is missing or the id is unknown.
     */
    public synchronized DropUploadFilesInfo getTask(String id) {
        DropUploadFilesInfo ret = null;
        if (containsTask(id)) {
            ret = task.get(id);
        }
        EasyLog.a(TAG, "getTask id:" + id + " ret:" + ret);
        return ret;
    }

    private static class DownloadInfoManagerHolder {
        private static final DropUploadInfoManager INSTANCE = new DropUploadInfoManager();
    }

    public synchronized boolean removeTask(DropUploadFilesInfo dropUploadFilesInfo) {
        boolean ret = false;
        if (dropUploadFilesInfo != null && task != null && task.containsKey(dropUploadFilesInfo.getId())) {
            task.remove(dropUploadFilesInfo.getId());
            ret = true;
            EasyLog.a(TAG, "removeTask id:" + dropUploadFilesInfo.getId());
        }
        return ret;
    }

    /**
     * Returns false when nothing was stored under id, so callers can tell whether a removal
     * happened.
     */
    public synchronized boolean removeTask(String id) {
        boolean ret = false;
        if (task != null && task.containsKey(id)) {
            task.remove(id);
            ret = true;
            EasyLog.a(TAG, "removeTask2 id:" + id);
        }
        return ret;
    }

}
