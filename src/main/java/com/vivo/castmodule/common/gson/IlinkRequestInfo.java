/*
 * JSON request item naming an id, whether it refers to an app clone, and that clone's unread
 * message count, with keys fixed by the @SerializedName annotations.
 */
package com.vivo.castmodule.common.gson;

import com.google.gson.annotations.SerializedName;

public class IlinkRequestInfo {
    @SerializedName("id")
    private String id;
    /**
     * 是否是分身
     */
    @SerializedName("isAppClone")
    private boolean isAppClone;

    /**
     * 分身未读消息数量
     */
    @SerializedName("unReadCount")
    private int unReadCount;

    /**
     * unReadCount is assigned only here because the class has no setter for it, so it keeps the
     * value given at construction.
     */
    public IlinkRequestInfo(String id, boolean isAppClone, int unReadCount) {
        this.id = id;
        this.isAppClone = isAppClone;
        this.unReadCount = unReadCount;
    }

    public String getId() {
        return id;
    }

    public boolean isAppClone() {
        return isAppClone;
    }

    public void setAppClone(boolean appClone) {
        isAppClone = appClone;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "IlinkRequestInfo{" +
                "id='" + id + '\'' +
                ", isAppClone=" + isAppClone +
                '}';
    }
}
