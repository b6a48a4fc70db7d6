package com.vivo.upnpserver.utils;

import android.os.Environment;

import com.vivo.upnpserver.application.UpnpApplication;

import java.io.File;

public class StoragePaths {

    /**
     * Fixed at class load. Overseas builds use the external storage root; others use the app's
     * files directory, which can be null.
     */
    private static final File storageRoot = CommonUtils.isOverseas() ?
            Environment.getExternalStorageDirectory() :
            UpnpApplication.getInstance().getExternalFilesDir(null);

    private static final File otgDir = new File("/storage/otg");

    /**
     * get storage path.
     *
     * @return storage path, or an empty string if it is not available.
     */
    public static String getStorageRootPath() {
        if (storageRoot == null) {
            return "";
        }
        return storageRoot.getAbsolutePath();
    }

    public static String getRootPath() {
        return getStorageRootPath();
    }

    /** The root of a USB (OTG) drive. */
    public static String getSecondaryRootPath() {
        return otgDir.getAbsolutePath();
    }

    public static File getRootDir() {
        return storageRoot;
    }
}
