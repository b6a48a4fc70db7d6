/*
 * Each check reports true when the path already exists as the wanted kind. A file's missing parent
 * folders are made first, and any failure to create comes back as false rather than as an
 * exception.
 */
package com.evrebex.maxhub.screensharesdk.common.utils;

import java.io.File;
import java.io.IOException;

/**
 * Makes sure a folder or a file exists.
 */
public final class FileUtils {
    private FileUtils() {
    }

    public static boolean createOrExistsDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createOrExistsFile(String path) {
        File file = new File(path);
        // A folder at the path is not a file, so it falls through to createNewFile, which then
        // returns false.
        if (file.isFile()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !createOrExistsDir(parent.getPath())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
