/*
 * Holds the single in-progress drop task and a separate list of file save records, and answers
 * lookups against them. Callers install a task with setDropTask, append clip items, query its id,
 * type, source, target package or per-file save directory and MIME type, then discard it with
 * clear. Every method that touches mDropTask or the second list takes mLock, so these calls can
 * come from different threads. Getters return copies or defaults (empty string, 0, false, empty
 * list) when no task is set. The file-manager save list is independent of the task and is only
 * emptied by clearDropFileSaveInfo.
 */
package com.vivo.castsdk.source.drag;

import android.content.ClipData;

import io.netty.util.internal.StringUtil;

import java.util.ArrayList;

public class DropTaskManager {

    private DropTask mDropTask;
    /**
     * Guards both mDropTask and dropFileSaveInfoToPcFileManager; every read and write below
     * synchronizes on it.
     */
    private final Object mLock = new Object();

    private DropTaskManager() {
    }

    /**
     * Lazily built singleton: the nested holder class is initialized only on the first call, and
     * Java class initialization makes the instance get created once.
     */
    public static DropTaskManager getInstance() {
        return Instance.sDropTaskManager;
    }

    /**
     * Save records for files going to the file manager; kept outside mDropTask so clear() leaves
     * them in place.
     */
    private ArrayList<DropTask.DropFileSaveInfo> dropFileSaveInfoToPcFileManager = new ArrayList<DropTask.DropFileSaveInfo>();

    /**
     * Items added while no task is set are discarded without error, so setDropTask must come
     * first.
     */
    public void addClipDataItemToDropTask(ClipData.Item item) {
        synchronized (mLock) {
            if (mDropTask == null) {
                return;
            }
            mDropTask.clipDataItemList.add(item);
        }
    }

    public void addDropFileSaveInfo(DropTask.DropFileSaveInfo dropFileSaveInfo) {
        synchronized (mLock) {
            dropFileSaveInfoToPcFileManager.add(dropFileSaveInfo);
        }
    }

    /**
     * Empties the task's own lists before dropping the reference. Because setDropTask stores the
     * caller's object, anyone else holding that DropTask sees its lists emptied too.
     */
    public void clear() {
        synchronized (mLock) {
            if (mDropTask == null) {
                return;
            }
            mDropTask.dropFileSaveInfoList.clear();
            mDropTask.clipDataItemList.clear();
            mDropTask = null;
        }
    }

    public void clearDropFileSaveInfo() {
        synchronized (mLock) {
            dropFileSaveInfoToPcFileManager.clear();
        }
    }

    public boolean dropTaskIsNull() {
        synchronized (mLock) {
            return mDropTask == null;
        }
    }

    public boolean dropTaskIsSupportDrop() {
        synchronized (mLock) {
            if (mDropTask == null) {
                return false;
            }
            return mDropTask.isSupportDrop;
        }
    }

    /**
     * Returns a new list holding the same items, so callers can iterate or change it outside the
     * lock; the items themselves are shared.
     */
    public ArrayList<ClipData.Item> getClipDataItemList() {
        synchronized (mLock) {
            ArrayList<ClipData.Item> arrayList = new ArrayList<ClipData.Item>();
            if (mDropTask != null) {
                arrayList.addAll(mDropTask.clipDataItemList);
            }
            return arrayList;
        }
    }

    public int getClipDataItemListSize() {
        synchronized (mLock) {
            if (mDropTask == null) {
                return 0;
            }
            return mDropTask.clipDataItemList.size();
        }
    }

    /**
     * Linear search by exact file name; with duplicate names the first record wins. Null or empty
     * names return "" without taking the lock, and "" is also the result for no task or no match,
     * so callers cannot tell those cases apart.
     */
    public String getDropFileMimeType(String fileName) {
        if (StringUtil.isNullOrEmpty(fileName)) {
            return "";
        }
        synchronized (mLock) {
            if (mDropTask == null) {
                return "";
            }
            ArrayList<DropTask.DropFileSaveInfo> localDropFileSaveInfoList = mDropTask.dropFileSaveInfoList;
            if (localDropFileSaveInfoList.size() == 0) {
                return "";
            }
            for (int i = 0; i < localDropFileSaveInfoList.size(); ++i) {
                if (fileName.equals(localDropFileSaveInfoList.get(i).fileName)) {
                    return localDropFileSaveInfoList.get(i).mimeType;
                }
            }
            return "";
        }
    }

    public ArrayList<DropTask.DropFileSaveInfo> getDropFileSaveInfoList() {
        synchronized (mLock) {
            ArrayList<DropTask.DropFileSaveInfo> arrayList = new ArrayList<DropTask.DropFileSaveInfo>();
            if (mDropTask != null) {
                arrayList.addAll(mDropTask.dropFileSaveInfoList);
            }
            return arrayList;
        }
    }

    public String getDropTaskFileFrom() {
        synchronized (mLock) {
            if (mDropTask == null) {
                return "";
            }
            return mDropTask.fileFrom;
        }
    }

    public String getDropTaskId() {
        synchronized (mLock) {
            if (mDropTask == null) {
                return "";
            }
            return mDropTask.id;
        }
    }

    public String getDropTaskTargetPkg() {
        synchronized (mLock) {
            if (mDropTask == null) {
                return "";
            }
            return mDropTask.targetPkg;
        }
    }

    /**
     * 0 doubles as the no-task value, so a task whose type is 0 looks the same as no task.
     */
    public int getDropTaskType() {
        synchronized (mLock) {
            if (mDropTask == null) {
                return 0;
            }
            return mDropTask.type;
        }
    }

    /**
     * Same lookup as getDropFileMimeType, but it returns saveDir from the current task's records.
     */
    public String getSaveDir(String fileName) {
        if (StringUtil.isNullOrEmpty(fileName)) {
            return "";
        }
        synchronized (mLock) {
            if (mDropTask == null) {
                return "";
            }
            ArrayList<DropTask.DropFileSaveInfo> localDropFileSaveInfoList = mDropTask.dropFileSaveInfoList;
            if (localDropFileSaveInfoList.size() == 0) {
                return "";
            }
            for (int i = 0; i < localDropFileSaveInfoList.size(); ++i) {
                if (fileName.equals(localDropFileSaveInfoList.get(i).fileName)) {
                    return localDropFileSaveInfoList.get(i).saveDir;
                }
            }
            return "";
        }
    }

    /**
     * Searches the standalone file-manager list, so it still answers after clear() has dropped the
     * task.
     */
    public String getSaveDirForFileManager(String fileName) {
        if (StringUtil.isNullOrEmpty(fileName)) {
            return "";
        }
        synchronized (mLock) {
            if (dropFileSaveInfoToPcFileManager.size() == 0) {
                return "";
            }
            for (int i = 0; i < dropFileSaveInfoToPcFileManager.size(); ++i) {
                if (fileName.equals(dropFileSaveInfoToPcFileManager.get(i).fileName)) {
                    return dropFileSaveInfoToPcFileManager.get(i).saveDir;
                }
            }
            return "";
        }
    }

    /**
     * Null is ignored, so this cannot unset the task; clear() does that. Installing the same
     * instance again is a no-op.
     */
    public void setDropTask(DropTask dropTask) {
        synchronized (mLock) {
            if (dropTask != null && mDropTask != dropTask) {
                this.mDropTask = dropTask;
            }
        }

    }

    private static final class Instance {
        private static final DropTaskManager sDropTaskManager = new DropTaskManager();
    }

}
