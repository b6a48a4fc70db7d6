/*
 * Describes an upload of dropped files, mapped by Gson: an id, type, save path, source, drop
 * position x and y with screen width and height, totals, and the list of DropFileItem entries. Two
 * methods link each item's original file name to the final name it was saved under:
 * setFinalFileNameByOriginFileName stores it on the matching item and getFinalFileNameByFileName
 * reads it back. needScanPaths holds a set of path strings next to the items.
 */
package com.vivo.castsdk.sdk.common.gson;

import com.google.gson.annotations.SerializedName;

import io.netty.util.internal.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DropUploadFilesInfo {
    @SerializedName("dropFileItems")
    private ArrayList<DropFileItem> dropFileItems;
    @SerializedName("fileFrom")
    private String fileFrom;
    @SerializedName("id")
    private String id;
    /**
     * Has no serialized name, unlike the other fields here, and toString leaves it out.
     */
    private HashSet<String> needScanPaths;
    @SerializedName("savePath")
    private String savePath;
    @SerializedName("screen_h")
    private int screen_h;
    @SerializedName("screen_w")
    private int screen_w;
    @SerializedName("totalCount")
    private int totalCount;
    @SerializedName("totalSize")
    private long totalSize;
    @SerializedName("type")
    private String type;
    @SerializedName("x")
    private int x;
    @SerializedName("y")
    private int y;

    /**
     * Linear search over dropFileItems comparing originalFileName with each item's file name;
     * returns the first match's final name, which is null if none was set. A null or empty
     * argument, or no matching item, also returns null.
     */
    public String getFinalFileNameByFileName(String originalFileName) {
        if (StringUtil.isNullOrEmpty(originalFileName)) {
            return null;
        }
        for (int i = 0; i < this.dropFileItems.size(); i++) {
            DropFileItem originFileItem = this.dropFileItems.get(i);
            if (originalFileName.equals(originFileItem.getFileName())) {
                return originFileItem.getFinalFileName();
            }
        }
        return null;
    }

    public void setFinalFileNameByOriginFileName(String originalFileName, String finalFileName) {
        // Does nothing when either name is null or empty or the list is null or empty. Only the
        // first item with a matching file name is updated, so later items with the same name keep
        // their previous final name.
        if (!StringUtil.isNullOrEmpty(originalFileName) && !StringUtil.isNullOrEmpty(finalFileName) && this.dropFileItems != null && this.dropFileItems.size() != 0) {
            for (int i = 0; i < this.dropFileItems.size(); i++) {
                DropFileItem originFileItem = this.dropFileItems.get(i);
                if (originalFileName.equals(originFileItem.getFileName())) {
                    originFileItem.setFinalFileName(finalFileName);
                    return;
                }
            }
        }
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setScreen_w(int screen_w) {
        this.screen_w = screen_w;
    }

    public void setScreen_h(int screen_h) {
        this.screen_h = screen_h;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public int getScreen_w() {
        return this.screen_w;
    }

    public int getScreen_h() {
        return this.screen_h;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSavePath() {
        return this.savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public ArrayList<DropFileItem> getDropFileItems() {
        return this.dropFileItems;
    }

    public void setDropFileItems(ArrayList<DropFileItem> dropFileItems) {
        this.dropFileItems = dropFileItems;
    }

    /**
     * Returns the stored set itself, so changes made through it affect this object.
     */
    public HashSet<String> getNeedScanPaths() {
        return this.needScanPaths;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setNeedScanPaths(Set<String> needScanPaths) {
        // Copies the given set into a new HashSet, so later changes to the caller's set are not
        // seen here; the constructor, by contrast, stores the set it is given.
        this.needScanPaths = new HashSet<>(needScanPaths);
    }

    public void setFileFrom(String fileFrom) {
        this.fileFrom = fileFrom;
    }

    public String getFileFrom() {
        return this.fileFrom;
    }

    /**
     * Stores every argument as given, including the list and set references, with no null checks.
     */
    public DropUploadFilesInfo(String id, long totalSize, int totalCount, int screen_w, int screen_h, int x, int y, String type, String savePath, ArrayList<DropFileItem> dropFileItems, HashSet<String> needScanPaths, String fileFrom) {
        this.id = id;
        this.totalSize = totalSize;
        this.totalCount = totalCount;
        this.screen_w = screen_w;
        this.screen_h = screen_h;
        this.x = x;
        this.y = y;
        this.type = type;
        this.savePath = savePath;
        this.dropFileItems = dropFileItems;
        this.needScanPaths = needScanPaths;
        this.fileFrom = fileFrom;
    }

    public String toString() {
        return "DropUploadFilesInfo{id='" + this.id + "', totalSize=" + this.totalSize + ", totalCount=" + this.totalCount + ", screen_w=" + this.screen_w + ", screen_h=" + this.screen_h + ", x=" + this.x + ", y=" + this.y + ", type='" + this.type + "', savePath='" + this.savePath + "', dropFileItems=" + this.dropFileItems + ", fileFrom=" + this.fileFrom + '}';
    }
}
