/*
 * Keeps upload task descriptors in a singleton, insertion-ordered map keyed by each task's id, and
 * every access is synchronized on the manager itself. The map is created lazily on the first
 * non-null add, so lookups and removals before then simply report absence.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.gson.DropUploadFilesInfo;
import com.vivo.easy.logger.EasyLog;

import java.util.LinkedHashMap;

public class DropUploadInfoManager {
    private LinkedHashMap<String, DropUploadFilesInfo> tasks;

    /**
     * Returns false for null or for an id already present, so the first descriptor registered
     * under an id is kept.
     */
    public synchronized boolean addTask(DropUploadFilesInfo drag) {
        if (drag != null) {
            if (this.tasks == null) {
                this.tasks = new LinkedHashMap<>();
            }
            if (!this.tasks.containsKey(drag.getId())) {
                this.tasks.put(drag.getId(), drag);
                EasyLog.debug("DropUploadInfoManager", "addTask id:" + drag.getId());
                return true;
            }
        }
        return false;
    }

    public synchronized DropUploadFilesInfo getTask(String id) {
        DropUploadFilesInfo task;
        task = null;
        // containsTask re-enters the same monitor, which Java allows, and it handles the case
        // where the map has not been created yet.
        if (containsTask(id)) {
            task = this.tasks.get(id);
        }
        EasyLog.debug("DropUploadInfoManager", "getTask id:" + id + " ret:" + task);
        return task;
    }

    public synchronized boolean removeTask(String id) {
        boolean result;
        result = false;
        // Returns false when the map is absent or the id is unknown.
        if (this.tasks != null && this.tasks.containsKey(id)) {
            this.tasks.remove(id);
            EasyLog.debug("DropUploadInfoManager", "removeTask2 id:" + id);
            result = true;
        }
        return result;
    }

    public synchronized boolean containsTask(String id) {
        boolean z;
        z = this.tasks != null && this.tasks.containsKey(id);
        return z;
    }

    public static DropUploadInfoManager getInstance() {
        return DropUploadInfoManagerHolder.INSTANCE;
    }

    private abstract static class DropUploadInfoManagerHolder {
        private static final DropUploadInfoManager INSTANCE = new DropUploadInfoManager();
    }
}
