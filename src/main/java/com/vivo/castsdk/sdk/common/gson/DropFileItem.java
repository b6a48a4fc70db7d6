/*
 * Describes one dropped file: the name, size, date, save path and directory flag handed to
 * BaseFileData, plus a MIME type and a final file name.
 */
package com.vivo.castsdk.sdk.common.gson;

import com.google.gson.annotations.SerializedName;

public class DropFileItem extends BaseFileData {
    private String finalFileName;
    @SerializedName("mimeType")
    private String mimeType;

    public String getFinalFileName() {
        return this.finalFileName;
    }

    /**
     * getType and setType read and write mimeType; there is no separate type field.
     */
    public String getType() {
        return this.mimeType;
    }

    public DropFileItem(String fileName, long fileSize, long date, String savePath, boolean isDirectory, String mimeType, String finalFileName) {
        super(fileName, fileSize, date, savePath, isDirectory);
        this.mimeType = mimeType;
        this.finalFileName = finalFileName;
    }

    public void setType(String dropFileUri) {
        this.mimeType = dropFileUri;
    }

    /**
     * Stores the given name as finalFileName; DropUploadFilesInfo calls this on the item whose
     * file name matches.
     */
    public void setFinalFileName(String originFileName) {
        this.finalFileName = originFileName;
    }

    @Override
    public String toString() {
        return "DropFileItem{mimeType='" + this.mimeType + "', finalFileName='" + this.finalFileName + "'}";
    }
}
