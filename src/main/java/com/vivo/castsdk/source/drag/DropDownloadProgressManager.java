/*
 * Tracks one download as a whole-number percentage: init zeroes both counters, setTotalSize sets
 * the denominator, updateCurTransSize adds deltas and getCurProgress reports the ratio.
 */
package com.vivo.castsdk.source.drag;

/**
 * 记录当前正在下载文件的进度
 */
public class DropDownloadProgressManager {
    public static final String TAG = "DropDownloadProgressManager";
    public static final String FILE_DELETED = "FILE_DELETED";
    public static final String CUR_PROGRESS = "CUR_PROGRESS:";
    private static final int MAX_PROGRESS = 100;

    private long mTotalSize = 0;
    private long mCurTransSize = 0;

    public static DropDownloadProgressManager getInstance() {
        return ManagerHolder.INSTANCE;
    }

    /**
     * A total of zero or less reports 100. Otherwise float division is used: 500 of 2000 bytes
     * gives 500/2000*100 = 25.
     */
    public int getCurProgress() {
        if (mTotalSize <= 0) {
            return MAX_PROGRESS;
        }
        return (int) (mCurTransSize * 1.0f / mTotalSize * MAX_PROGRESS);
    }

    public void init() {
        mTotalSize = 0;
        mCurTransSize = 0;
    }

    public void setTotalSize(long totalSize) {
        this.mTotalSize = totalSize;
    }

    /**
     * Deltas accumulate until init zeroes them, so each new download needs init first.
     */
    public void updateCurTransSize(long deltaSize) {
        this.mCurTransSize += deltaSize;
    }

    /**
     * 单例持有类，保证线程安全
     */
    private static class ManagerHolder {
        /**
         * 持有单例
         */
        private static final DropDownloadProgressManager INSTANCE = new DropDownloadProgressManager();
    }
}
