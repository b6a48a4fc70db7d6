/*
 * Holds one drag-and-drop task: its id, its direction as 1 or 2 per DropTaskType, the target
 * package, whether drop transfer is supported, and the file source. It also holds two lists, one
 * of file save info and one of clip items. DragManager pairs lists of these element types by index
 * when it drops files, reading each save info's mimeType for the matching clip item. toString
 * prints every field of the task, including both lists.
 */
package com.vivo.castsdk.source.drag;

import android.content.ClipData;

import java.io.Serializable;
import java.util.ArrayList;

public class DropTask {
    /**
     * 本次Drag任务的id
     */
    public String id;
    /**
     * 任务的类型，1-从pc拖拽到手机，2-从手机拖拽到pc
     */
    public int type;
    /**
     * 目标App的包名
     */
    public String targetPkg;
    /**
     * 是否支持拖拽投放传输
     */
    public boolean isSupportDrop;
    /**
     * The list references are final but their contents are mutable. Entries at the same index are
     * meant to describe the same file, since consumers pair them positionally.
     */
    public final ArrayList<DropFileSaveInfo> dropFileSaveInfoList = new ArrayList<>();
    public final ArrayList<ClipData.Item> clipDataItemList = new ArrayList<>();
    /**
     * 文件的来源信息
     */
    public String fileFrom;

    @Override
    public String toString() {
        return "DropTask{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", targetPkg='" + targetPkg + '\'' +
                ", isSupportDrop=" + isSupportDrop +
                ", dropFileSaveInfoList=" + dropFileSaveInfoList +
                ", clipDataItemList=" + clipDataItemList +
                ", fileFrom=" + fileFrom +
                '}';
    }

    /**
     * Values for the type field.
     */
    public interface DropTaskType {
        /**
         * 任务类型：从PC投放到手机
         */
        int PC_TO_PHONE = 1;
        /**
         * 任务类型：从手机投放到PC端
         */
        int PHONE_TO_PC = 2;
    }

    /**
     * Serializable so it can be passed around as a whole. mimeType becomes the single MIME type of
     * the ClipDescription built for the matching clip item, and transformType defaults to 0.
     */
    public static class DropFileSaveInfo implements Serializable {
        public String fileName;
        public String saveDir;
        public long size;
        public String mimeType;
        public long lastModified;
        public int transformType = 0;
        /**
         * 标志该文件是否系统自行转换的
         */
        public boolean isTransformToApp;

        @Override
        public String toString() {
            return "DropFileSaveInfo{" +
                    "fileName='" + fileName + '\'' +
                    ", saveDir='" + saveDir + '\'' +
                    ", size=" + size +
                    ", mimeType='" + mimeType + '\'' +
                    ", lastModified=" + lastModified +
                    ", isTransformToApp=" + isTransformToApp +
                    '}';
        }
    }
}
