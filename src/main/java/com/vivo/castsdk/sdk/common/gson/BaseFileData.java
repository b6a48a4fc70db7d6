/*
 * Describes one file or directory by name, size, date and save path, and can travel both as Gson
 * JSON under each field's key and as an Android Parcel. writeToParcel and the Parcel constructor
 * must keep the same field order, because Parcel reads are positional. CREATOR is the factory
 * Android uses to rebuild instances from that stream. The four-argument constructor leaves
 * isDirectory false.
 */
package com.vivo.castsdk.sdk.common.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BaseFileData extends BaseSort implements Parcelable {
    @SerializedName("fileName")
    private String fileName = "";
    @SerializedName("fileSize")
    private long fileSize = 0;
    /**
     * -1 stays the date when none is given, as with the no-argument constructor.
     */
    @SerializedName("date")
    private long date = -1;
    @SerializedName("savePath")
    private String savePath = "";
    @SerializedName("isDirectory")
    private boolean isDirectory = false;

    public BaseFileData(String fileName, long fileSize, long date, String savePath) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.date = date;
        this.savePath = savePath;
    }

    public BaseFileData(String fileName, long fileSize, long date, String savePath, boolean isDirectory) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.date = date;
        this.savePath = savePath;
        this.isDirectory = isDirectory;
    }

    public BaseFileData() {
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getDate() {
        return date;
    }

    public String getSavePath() {
        return savePath;
    }

    /**
     * Implements isDirectory from BaseSort with the stored flag.
     */
    @Override
    public boolean isDirectory() {
        return isDirectory;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    @Override
    public String toString() {
        return "BaseFileData{"
            + "fileName='"
            + fileName
            + '\''
            + ", fileSize="
            + fileSize
            + ", date="
            + date
            + ", savePath='"
            + savePath
            + '\''
            + ", isDirectory="
            + isDirectory
            + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fileName, fileSize, date and savePath, then the directory flag as int 1 or 0, because
     * the Parcel constructor reads the fields back in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeLong(this.fileSize);
        dest.writeLong(this.date);
        dest.writeString(this.savePath);
        dest.writeInt(this.isDirectory ? 1 : 0);
    }

    /**
     * Reads in the same order writeToParcel wrote, and any nonzero int becomes true; a new field
     * must be added at the same position in both methods.
     */
    protected BaseFileData(Parcel in) {
        this.fileName = in.readString();
        this.fileSize = in.readLong();
        this.date = in.readLong();
        this.savePath = in.readString();
        this.isDirectory = in.readInt() != 0;
    }

    /**
     * Android's Parcelable factory; newArray only allocates an array of nulls.
     */
    public static final Creator<BaseFileData> CREATOR = new Creator<BaseFileData>() {
        @Override
        public BaseFileData createFromParcel(Parcel source) {
            return new BaseFileData(source);
        }

        @Override
        public BaseFileData[] newArray(int size) {
            return new BaseFileData[size];
        }
    };
}
