package com.bbk.cloud.backupsdk.commondatabean.data;

/**
 * Stand-in for the cloud backup SDK (com.bbk.cloud.backupsdk, served by no registry; the cloud backup app that drives it can't be had): a file uploaded or downloaded with a module's backup.
 */
public class AttachmentInfo {
    private String attachmentName;
    private String attachmentAbsPath;
    private long attachmentSize;

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public void setAttachmentAbsPath(String attachmentAbsPath) {
        this.attachmentAbsPath = attachmentAbsPath;
    }

    public void setAttachmentSize(long attachmentSize) {
        this.attachmentSize = attachmentSize;
    }
}
