package com.vivo.xuanyuan.services.request;

import com.vivo.xuanyuan.model.acl.CannedAccessControlList;

import java.io.File;

/** Stand-in for the vendor object-storage SDK's upload request: bucket, key, file, access and protocol. */
public class PutObjectRequest {
    private final String bucket;
    private final String key;
    private final File file;
    private CannedAccessControlList cannedAcl = CannedAccessControlList.Private;
    private String protocol = "https";

    public PutObjectRequest(String bucket, String key, File file) {
        this.bucket = bucket;
        this.key = key;
        this.file = file;
    }

    public void setCannedAcl(CannedAccessControlList cannedAcl) {
        this.cannedAcl = cannedAcl;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }
}
