/*
 * Holds, as a lock-guarded singleton, the drop task currently being handled plus a separate list
 * of file save records. setData installs a task, addItem appends clip items to it, the getters and
 * lookups read copies or single fields of it, and reset clears its lists and detaches it. The
 * standalone entries list is filled by addEntry and searched by findValueInEntries without regard
 * to the task. reset leaves that list untouched, and only clearEntries empties it.
 */
package com.vivo.castmodule;

import android.content.ClipData;

import io.netty.util.internal.StringUtil;

import java.util.ArrayList;

public class DragDataManager {
    private DropTask currentData;
    private ArrayList<DropTask.DropFileSaveInfo> entries = new ArrayList<>();
    /**
     * Guards both currentData and entries for every read and write.
     */
    private final Object lock = new Object();

    /**
     * Holder idiom: INSTANCE is created when this class is first initialized on the first
     * getInstance() call, and JVM class initialization makes that creation thread-safe.
     */
    private abstract static class DragDataManagerHolder {
        private static final DragDataManager INSTANCE = new DragDataManager();
    }

    private DragDataManager() {
    }

    public static DragDataManager getInstance() {
        return DragDataManagerHolder.INSTANCE;
    }

    public void addItem(ClipData.Item item) {
        synchronized (this.lock) {
            // Items that arrive before any task is set are silently discarded.
            if (this.currentData != null) {
                this.currentData.clipDataItemList.add(item);
            }
        }
    }

    public void clearEntries() {
        synchronized (this.lock) {
            this.entries.clear();
        }
    }

    public boolean isEmpty() {
        boolean z;
        synchronized (this.lock) {
            z = this.currentData == null;
        }
        return z;
    }

    /**
     * True only when a task is set and its isSupportDrop flag is on.
     */
    public boolean isSealed() {
        synchronized (this.lock) {
            return this.currentData != null && this.currentData.isSupportDrop;
        }
    }

    public ArrayList<ClipData.Item> getItems() {
        ArrayList<ClipData.Item> items;
        synchronized (this.lock) {
            // Returns a fresh list so callers can iterate without holding the lock; the
            // ClipData.Item objects themselves are shared.
            items = new ArrayList<>();
            if (this.currentData != null) {
                items.addAll(this.currentData.clipDataItemList);
            }
        }
        return items;
    }

    public int getItemCount() {
        int size;
        synchronized (this.lock) {
            if (this.currentData != null) {
                size = this.currentData.clipDataItemList.size();
            } else {
                size = 0;
            }
        }
        return size;
    }

    /**
     * Reads the task's dropFileSaveInfoList, not the standalone entries list filled by addEntry.
     */
    public ArrayList<DropTask.DropFileSaveInfo> getEntries() {
        ArrayList<DropTask.DropFileSaveInfo> infos;
        synchronized (this.lock) {
            infos = new ArrayList<>();
            if (this.currentData != null) {
                infos.addAll(this.currentData.dropFileSaveInfoList);
            }
        }
        return infos;
    }

    /**
     * Each scalar getter falls back to an empty string when no task is set, or to 0 in getCount;
     * this one returns the task's fileFrom.
     */
    public String getLabel() {
        String mimeType;
        synchronized (this.lock) {
            mimeType = this.currentData != null ? this.currentData.fileFrom : "";
        }
        return mimeType;
    }

    public String getName() {
        String taskId;
        synchronized (this.lock) {
            taskId = this.currentData != null ? this.currentData.taskId : "";
        }
        return taskId;
    }

    public String getPath() {
        String targetPkg;
        synchronized (this.lock) {
            targetPkg = this.currentData != null ? this.currentData.targetPkg : "";
        }
        return targetPkg;
    }

    public int getCount() {
        int direction;
        synchronized (this.lock) {
            direction = this.currentData != null ? this.currentData.type : 0;
        }
        return direction;
    }

    public void addEntry(DropTask.DropFileSaveInfo dropFileSaveInfo) {
        synchronized (this.lock) {
            this.entries.add(dropFileSaveInfo);
        }
    }

    /**
     * Linear scan by fileName over the task's save records, and the first match's saveDir wins, so
     * with duplicate names the later records are never reached. A null or empty key, no task, or
     * no match all yield an empty string.
     */
    public String findValueInData(String key) {
        if (StringUtil.isNullOrEmpty(key)) {
            return "";
        }
        synchronized (this.lock) {
            if (this.currentData == null) {
                return "";
            }
            ArrayList<DropTask.DropFileSaveInfo> dropFileSaveInfoList = this.currentData.dropFileSaveInfoList;
            if (dropFileSaveInfoList.size() == 0) {
                return "";
            }
            for (int i = 0; i < dropFileSaveInfoList.size(); i++) {
                if (key.equals(dropFileSaveInfoList.get(i).fileName)) {
                    return dropFileSaveInfoList.get(i).saveDir;
                }
            }
            return "";
        }
    }

    /**
     * Same first-match lookup as findValueInData, but over the standalone entries list and without
     * needing a task.
     */
    public String findValueInEntries(String key) {
        if (StringUtil.isNullOrEmpty(key)) {
            return "";
        }
        synchronized (this.lock) {
            if (this.entries.size() == 0) {
                return "";
            }
            for (int i = 0; i < this.entries.size(); i++) {
                if (key.equals(this.entries.get(i).fileName)) {
                    return this.entries.get(i).saveDir;
                }
            }
            return "";
        }
    }

    public void reset() {
        synchronized (this.lock) {
            if (this.currentData != null) {
                // Clearing the task's own lists affects any other holder of the same DropTask
                // object, not just this manager.
                this.currentData.dropFileSaveInfoList.clear();
                this.currentData.clipDataItemList.clear();
                this.currentData = null;
            }
        }
    }

    /**
     * Same lookup as findValueInData, but returns the matching record's mimeType.
     */
    public String findDescriptorInData(String key) {
        if (StringUtil.isNullOrEmpty(key)) {
            return "";
        }
        synchronized (this.lock) {
            if (this.currentData == null) {
                return "";
            }
            ArrayList<DropTask.DropFileSaveInfo> dropFileSaveInfoList = this.currentData.dropFileSaveInfoList;
            if (dropFileSaveInfoList.size() == 0) {
                return "";
            }
            for (int i = 0; i < dropFileSaveInfoList.size(); i++) {
                if (key.equals(dropFileSaveInfoList.get(i).fileName)) {
                    return dropFileSaveInfoList.get(i).mimeType;
                }
            }
            return "";
        }
    }

    public void setData(DropTask task) {
        synchronized (this.lock) {
            // A null task or the task already held is ignored, so dropping the current task must
            // go through reset().
            if (task != null && this.currentData != task) {
                this.currentData = task;
                return;
            }
        }
    }
}
