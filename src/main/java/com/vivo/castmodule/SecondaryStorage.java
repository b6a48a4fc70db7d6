/*
 * Finds the secondary storage directory with a reflective call to
 * Environment.getSecondaryStorageDirectory, but only when SystemProperties.isVivo is set. The
 * resulting File is cached in a static field so later calls skip reflection.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.easy.logger.EasyLog;

import java.io.File;
import java.lang.reflect.Method;

public abstract class SecondaryStorage {
    private static File secondaryStorageDir;
    private static String tag = "FileManagerStorageEnvironement";

    public static String getSecondaryStoragePath() {
        if (!SystemProperties.isVivo) {
            return "";
        }
        if (secondaryStorageDir == null) {
            try {
                Class clzEnv = Class.forName("android.os.Environment");
                Method methodGetSecondaryStorageDirectory =
                        clzEnv.getDeclaredMethod("getSecondaryStorageDirectory");
                secondaryStorageDir = (File) methodGetSecondaryStorageDirectory.invoke(null);
            } catch (Exception ex) {
                EasyLog.error(tag, "getSecondaryStorageDirectoryFilePath error:", ex);
                // A failed lookup is not cached, so the next call tries again; "" is the shared
                // result for no path.
                return "";
            }
        }
        return secondaryStorageDir.getAbsolutePath();
    }
}
