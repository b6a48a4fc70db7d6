/*
 * Holds a download request mapped by Gson: an id, a type, a list of string entries and a total
 * size read from the JSON key "total". The list may be absent, so callers that only need a count
 * can use getListSize, which returns 0 for a null list.
 */
package com.vivo.castsdk.sdk.common.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DownloadInfo {
    @SerializedName("downloadList")
    private ArrayList<String> downloadList;
    @SerializedName("id")
    private String id;
    /**
     * Public and without a serialized name; nothing in this class reads or writes it.
     */
    public String lastEntryKey;
    @SerializedName("type")
    private String type;
    @SerializedName("total")
    private long totalSize = 0;
    public int getListSize() {
        return this.downloadList == null ? 0 : this.downloadList.size();
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    public ArrayList<String> getDownloadList() {
        return this.downloadList;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDownloadList(ArrayList<String> downloadList) {
        this.downloadList = downloadList;
    }

    @Override
    public String toString() {
        // Leaves out totalSize and lastEntryKey.
        return "DownloadInfo{id='" + this.id + "', downloadList=" + this.downloadList + ", type='" + this.type + '\'' + '}';
    }
}
