/*
 * Gson-mapped pair of an app's package name and an integer current status; a missing currentStatus
 * reads as 0 and a missing packageName as null.
 */
package com.vivo.castmodule.common.gson;

import com.google.gson.annotations.SerializedName;

/**
 * 传递应用状态数据使用
 */
public class SceneExtra {

    @SerializedName("currentStatus")
    private int currentStatus;

    @SerializedName("packageName")
    private String packageName;

    public int getCurrentStatus() {
        return currentStatus;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
