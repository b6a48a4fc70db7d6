/*
 * Mutable value object that places one package within a multi-file transfer. It records how many
 * files there are and which one the package belongs to, how many packages that file spans and
 * which one this is, and the task id they share. The constructor sets every field, plain setters
 * can change each one afterwards, and toString prints them all for logging.
 */
package com.vivo.castsdk.common.bean;

public class DataPackageInfo {
    private int fileCount; //文件总数
    private int fileIndex;//当前文件
    private int packageCount; //当前包总数
    private int packageIndex; //当前包
    private String taskId;//任务id
    /**
     * Stores the values exactly as given. Counts and indices are not checked against each other,
     * so an index past its count is accepted.
     */
    public DataPackageInfo(int fileCount, int fileIndex, int packageCount, int packageIndex, String taskId) {
        this.fileCount = fileCount;
        this.fileIndex = fileIndex;
        this.packageCount = packageCount;
        this.packageIndex = packageIndex;
        this.taskId = taskId;
    }

    public int getFileCount() {
        return fileCount;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public int getPackageCount() {
        return packageCount;
    }

    public int getPackageIndex() {
        return packageIndex;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public void setPackageCount(int packageCount) {
        this.packageCount = packageCount;
    }

    public void setPackageIndex(int packageIndex) {
        this.packageIndex = packageIndex;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        return "DataPackageInfo{" +
                "fileCount=" + fileCount +
                ", fileIndex=" + fileIndex +
                ", packageCount=" + packageCount +
                ", packageIndex=" + packageIndex +
                ", taskId=" + taskId +
                '}';
    }
}
