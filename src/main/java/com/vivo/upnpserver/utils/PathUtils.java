package com.vivo.upnpserver.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * Display names of picture folders.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /**
     * The folder's own name, or "" for a storage root (the phone storage, an SD card or USB
     * drive), which a screen names itself.
     */
    public static String getDisplayName(String path) {
        if (TextUtils.isEmpty(path) || TextUtils.equals(path, StoragePaths.getRootPath())
                || TextUtils.equals(path, StoragePaths.getSecondaryRootPath())
                || (StoragePaths.getRootDir() != null && TextUtils.equals(path, StoragePaths.getRootDir().getAbsolutePath()))) {
            return "";
        }
        return new File(path).getName();
    }
}
