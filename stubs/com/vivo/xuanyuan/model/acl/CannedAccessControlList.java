package com.vivo.xuanyuan.model.acl;

/** Stand-in for the vendor object-storage SDK's canned access rules of an uploaded object. */
public enum CannedAccessControlList {
    Private, PublicRead
}
