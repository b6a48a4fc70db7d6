/*
 * Gson-mapped description of a transfer: its kind, the source app name, the first file name, the
 * file count and the save directory. Each @SerializedName repeats its field name, so renaming a
 * Java field keeps the JSON key unchanged. When a payload omits a field, Gson leaves it at its
 * Java default. A missing transformType therefore reads as 0, which is TRANSFORM_TYPE_FILE, and a
 * missing string reads as null, which toString prints inside the quotes.
 */
package com.vivo.castsdk.sdk.common.gson;

import com.google.gson.annotations.SerializedName;

public class TransformItemInfo {

    /**
     * Holds one of the TRANSFORM_TYPE codes below, 0 through 29. The setter stores any int as
     * given, so values outside that range pass through unchanged.
     */
    @SerializedName("transformType")
    private int transformType;
    @SerializedName("appName")
    private String appName;
    @SerializedName("firstFileName")
    private String firstFileName;
    /**
     * Number of files in the transfer, of which firstFileName names only the first.
     */
    @SerializedName("fileCount")
    private int fileCount;
    @SerializedName("saveDir")
    private String saveDir;

    /**
     * Codes 0 to 7 are broad categories and 8 to 29 name specific file formats. The codes are
     * distinct and contiguous, so a new one would take 30.
     */
    public static final int TRANSFORM_TYPE_FILE = 0;
    public static final int TRANSFORM_TYPE_IMAGE = 1;
    public static final int TRANSFORM_TYPE_MUSIC = 2;
    public static final int TRANSFORM_TYPE_VIDEO = 3;
    public static final int TRANSFORM_TYPE_APK = 4;
    public static final int TRANSFORM_TYPE_DOCUMENT = 5;
    public static final int TRANSFORM_TYPE_APP = 6;
    public static final int TRANSFORM_TYPE_OTHER = 7;
    public static final int TRANSFORM_TYPE_ZIP = 8; // zip
    public static final int TRANSFORM_TYPE_RAR = 9;// rar
    public static final int TRANSFORM_TYPE_7Z = 10;// 7z
    public static final int TRANSFORM_TYPE_WORD = 11;// word
    public static final int TRANSFORM_TYPE_PPT = 12;// ppt
    public static final int TRANSFORM_TYPE_EXCEL = 13;// excel
    public static final int TRANSFORM_TYPE_TXT = 14;// txt
    public static final int TRANSFORM_TYPE_CSV = 15;// csv
    public static final int TRANSFORM_TYPE_HTML = 16;// html
    public static final int TRANSFORM_TYPE_VCF = 17;// vcf
    public static final int TRANSFORM_TYPE_VCS = 18;// vcs
    public static final int TRANSFORM_TYPE_PDF = 19;// pdf
    public static final int TRANSFORM_TYPE_PSD = 20;// psd
    public static final int TRANSFORM_TYPE_NUMBERS = 21;// numbers
    public static final int TRANSFORM_TYPE_PAGES = 22;// pages
    public static final int TRANSFORM_TYPE_KEY = 23;// key
    public static final int TRANSFORM_TYPE_CAD = 24;// CAD
    public static final int TRANSFORM_TYPE_XMIND = 25;// xmind
    public static final int TRANSFORM_TYPE_VSDX = 26;// vsdx
    public static final int TRANSFORM_TYPE_MD = 27;// md
    public static final int TRANSFORM_TYPE_AZW3 = 28;// azw3
    public static final int TRANSFORM_TYPE_CAJ = 29;// caj

    public String getAppName() {
        return appName;
    }

    public int getFileCount() {
        return fileCount;
    }

    public String getFirstFileName() {
        return firstFileName;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public int getTransformType() {
        return transformType;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setFirstFileName(String firstFileName) {
        this.firstFileName = firstFileName;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public void setTransformType(int transformType) {
        this.transformType = transformType;
    }

    @Override
    public String toString() {
        return "TransformItemInfo{" +
                "transformType=" + transformType +
                ", appName='" + appName + '\'' +
                ", firstFileName='" + firstFileName + '\'' +
                ", fileCount=" + fileCount +
                ", saveDir='" + saveDir + '\'' +
                '}';
    }
}
