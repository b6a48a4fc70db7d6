/*
 * Plain data holder for one drag-and-drop task. It has identifying fields plus two final lists:
 * one of per-file save records and one of clipboard items. Callers fill these lists in place,
 * because the list references themselves cannot be replaced.
 */
package com.vivo.castmodule;

import android.content.ClipData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *拖拽任务的实体类
 */
public class DropTask {


    public String taskId;

    public int type;

    public String targetPkg;

    public boolean isSupportDrop;

    public final ArrayList<DropFileSaveInfo> dropFileSaveInfoList = new ArrayList();

    public final ArrayList<ClipData.Item> clipDataItemList = new ArrayList();

    public String fileFrom;

    public DropTask() {
    }

    /**
     * Save record for one dropped file. It is Serializable, so it can go through Java
     * serialization, which the outer class does not support.
     */
    public static class DropFileSaveInfo implements Serializable {
        public String fileName;
        public String saveDir;
        public long size;
        public String mimeType;
        public long lastModified;
        public boolean isTransformToApp;

        /**
         * state starts at 0 and is left out of toString.
         */
        public int state = 0;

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

    @Override
    public String toString() {
        // Each list prints through its elements' own toString, so file records appear in full
        // while the ClipData.Item text comes from the platform.
        return "DropTask{" +
                "id='" + taskId + '\'' +
                ", type=" + type +
                ", targetPkg='" + targetPkg + '\'' +
                ", isSupportDrop=" + isSupportDrop +
                ", dropFileSaveInfoList=" + dropFileSaveInfoList +
                ", clipDataItemList=" + clipDataItemList +
                ", fileFrom=" + fileFrom +
                '}';
    }
}
