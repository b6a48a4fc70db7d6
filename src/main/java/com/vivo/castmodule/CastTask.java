package com.vivo.castmodule;

/**
 * A document opened on the sink for editing: where its copy lies, where it came from on the
 * phone, the watcher on the copy and how far its sync back has got (status).
 */
public class CastTask {
    public int requestCode;
    public SdCardFileObserver fileObserver;
    public String documentName;
    public String filePath;
    public String sourceOriginPath;
    public long fileSize;
    public String fileType;
    public int status;

    public CastTask() {
    }

    public CastTask(int requestCode, SdCardFileObserver fileObserver, String documentName, String filePath,
                    String sourceOriginPath, long fileSize, String fileType) {
        this.requestCode = requestCode;
        this.fileObserver = fileObserver;
        this.documentName = documentName;
        this.filePath = filePath;
        this.sourceOriginPath = sourceOriginPath;
        this.fileSize = fileSize;
        this.fileType = fileType;
    }
}
