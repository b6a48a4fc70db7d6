/*
 * A plain holder that pairs a task id with a Bundle of task options and a package name. Unlike the
 * other message types here, it has no binary encoding.
 */
package com.vivo.castsdk.sdk.common.gson;

import android.os.Bundle;

public class TaskMoveAppInfo {
    private int taskId;
    private Bundle taskOptions;
    private String taskPackageName;

    /**
     * Keeps the Bundle reference as passed, so later changes the caller makes to it show through
     * the getter.
     */
    public TaskMoveAppInfo(int taskId, Bundle taskOptions, String taskPackageName) {
        this.taskId = taskId;
        this.taskOptions = taskOptions;
        this.taskPackageName = taskPackageName;
    }

    public int getTaskId() {
        return taskId;
    }

    public Bundle getTaskOptions() {
        return taskOptions;
    }

    public String getTaskPackageName() {
        return taskPackageName;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTaskOptions(Bundle taskOptions) {
        this.taskOptions = taskOptions;
    }

    public void setTaskPackageName(String taskPackageName) {
        this.taskPackageName = taskPackageName;
    }
}
