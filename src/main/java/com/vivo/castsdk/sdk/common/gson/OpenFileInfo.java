/*
 * Gson data object pairing a file type string with a count, under the JSON keys file_type and
 * file_count.
 */
package com.vivo.castsdk.sdk.common.gson;

import com.google.gson.annotations.SerializedName;

public class OpenFileInfo {
    public OpenFileInfo(String type, int count) {
        file_type = type;
        file_count = count;
    }

    @SerializedName("file_type")
    private String file_type;
    @SerializedName("file_count")
    private int file_count;
    public int getFile_count() {
        return file_count;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_count(int file_count) {
        this.file_count = file_count;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    /**
     * Labels itself FileInfo and quotes the count as though it were a string.
     */
    @Override
    public String toString() {
        return "FileInfo{" +
                "file_type='" + file_type + '\'' +
                ", file_count='" + file_count + '\'' +
                '}';
    }
}
