/*
 * Finds storage volume paths, states and sizes by calling StorageManager methods that are looked
 * up once by reflection when the class loads. Each reflective call falls back when its method was
 * not found or the call throws: to null, to the primary external directory, or to a state worked
 * out from Environment. The removable-card path is computed once and cached, while the internal
 * path is cached only once it is non-empty. Both path lookups depend on getCurrentUserId, and a
 * failed id lookup of -1 makes them return an empty string.
 */
package com.vivo.castmodule;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.vivo.easy.logger.EasyLog;

import io.netty.util.internal.StringUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class StorageManagerUtil {
    private static final String TAG = "StorageManagerUtil";
    /**
     * Each handle stays null when StorageManager declares no matching method, which the callers
     * treat as unavailable.
     */
    private static Method getVolumePathsMethod;
    private static Method getVolumeStateMethod;
    private static Method getVolumeListIntIntMethod;
    private static Method getVolumeListMethod;
    private static Method fixupDirMethod;
    private static String innerStoragePath;
    /**
     * volatile so the double-checked lock in getExternalStoragePath publishes the value to other
     * threads.
     */
    private static volatile String externalStoragePath;

    static {
        // getVolumeList overloads are told apart by parameters (two ints or none) and
        // getVolumeState must take one String, while getVolumePaths and fixupDir match on name
        // alone, so with overloads the last one returned is kept.
        for (Method method : StorageManager.class.getDeclaredMethods()) {
            if ("getVolumePaths".equals(method.getName())) {
                getVolumePathsMethod = method;
                EasyLog.info(TAG, "has getVolumePaths");
            }

            if ("getVolumeState".equals(method.getName())) {
                Class<?>[] args = method.getParameterTypes();
                if (args.length == 1 && args[0] == String.class) {
                    getVolumeStateMethod = method;
                    EasyLog.info(TAG, "has getVolumeState");
                }
            }

            if ("getVolumeList".equals(method.getName())) {
                Class<?>[] args = method.getParameterTypes();
                if (args.length == 2 && args[0] == int.class && args[1] == int.class) {
                    getVolumeListIntIntMethod = method;
                    EasyLog.info(TAG, "has getVolumeListIntInt");
                }
                if (args.length == 0) {
                    getVolumeListMethod = method;
                    EasyLog.info(TAG, "has getVolumeList");
                }
            }

            if ("fixupDir".equals(method.getName())) {
                fixupDirMethod = method;
                EasyLog.info(TAG, "has fixupDir");
            }
        }
    }

    /**
     * True only when getExternalStoragePath found a removable volume that passed its checks.
     */
    public static boolean hasExternalStorage(Context context) {
        return !TextUtils.isEmpty(getExternalStoragePath(context));
    }

    public static String getExternalStoragePath(Context context) {
        // Caches the first result for the life of the class, including an empty string when no
        // card was found.
        if (externalStoragePath == null) {
            synchronized (StorageManagerUtil.class) {
                if (externalStoragePath == null) {
                    externalStoragePath = getExternalStoragePathForUser(context, getCurrentUserId());
                }
            }
        }
        return externalStoragePath;
    }

    /**
     * Measures free space of Environment's primary external directory, not of the removable card
     * found by getExternalStoragePath.
     */
    public static long getExternalStorageSize(Context context) {
        String externalRootDirectory = Environment.getExternalStorageDirectory().getPath();
        return getAvailableSize(context, externalRootDirectory);
    }

    /**
     * Returns {total, free} in bytes summed over every volume path classified as UsbStorage, or
     * null for a null context; a path StatFs rejects is logged and skipped, and with no USB volume
     * both are 0. For example, block size 4096 with 1000 blocks, 250 of them free, gives {4096000,
     * 1024000}.
     */
    public static long[] getOtgStorageSizes(Context c) {
        // [totalSpace, freeSpace]
        if (c == null) {
            return null;
        }
        long totalSpace = 0;
        long freeSpace = 0;
        List<String> photoRoot = new ArrayList<>();
        String[] paths = getVolumePaths(c);
        StorageType storageType;
        for (String path : paths) {
            storageType = StorageManagerUtil.classifyStoragePath(path);
            if (StorageType.UsbStorage == storageType) {
                photoRoot.add(path);
            }
        }
        for (int i = 0; i < photoRoot.size(); i++) {
            try {
                StatFs fs = new StatFs(photoRoot.get(i));
                long blockSize = fs.getBlockSizeLong();
                long blockCount = fs.getBlockCountLong();
                long availCount = fs.getAvailableBlocksLong();
                totalSpace += blockCount * blockSize;
                freeSpace += availCount * blockSize;
            } catch (Exception e) {
                EasyLog.error(TAG, "getOtgStorageSize: e " + e);
            }
        }
        long[] sizes = new long[2];
        sizes[0] = totalSpace;
        sizes[1] = freeSpace;
        return sizes;
    }

    /**
     * Measures the SecondaryStorage path only when a removable volume was also found; otherwise,
     * or when StatFs throws anything, returns {0, 0}.
     */
    public static long[] getSdCardStorageSizes(Context context) {
        // [totalSpace, freeSpace]
        long totalSpace = 0;
        long freeSpace = 0;
        boolean hasExternalStorage = hasExternalStorage(context);
        String sdCardPath  =SecondaryStorage.getSecondaryStoragePath();
        if (hasExternalStorage && !StringUtil.isNullOrEmpty(sdCardPath)) {

            try {
                StatFs fs = new StatFs(sdCardPath);
                long blockSize = fs.getBlockSizeLong();
                long blockCount = fs.getBlockCountLong();
                long availCount = fs.getAvailableBlocksLong();
                totalSpace += blockCount * blockSize;
                freeSpace += availCount * blockSize;
            } catch (Throwable throwable) {
                EasyLog.error(TAG, "getSDStorageSize: e " + throwable);
            }
        }
        long[] result = new long[2];
        result[0] = totalSpace;
        result[1] = freeSpace;
        return result;
    }

    /**
     * Returns null when the no-argument method is missing or throws, leaving any fallback to the
     * caller.
     */
    public static Object[] getVolumeList(Context c) {
        EasyLog.debug(TAG,"getVolumeList");
        if (getVolumeListMethod != null) {
            StorageManager storageManager = (StorageManager) c.getSystemService(Context.STORAGE_SERVICE);
            try {
                return (Object[]) getVolumeListMethod.invoke(storageManager);
            } catch (Exception e) {
                EasyLog.error(TAG, "getVolumeList failed", e);
            }
        }
        return null;
    }

    /**
     * When reflection is missing or fails, returns a one-element array holding the primary
     * external directory.
     */
    public static String[] getVolumePaths(Context c) {
        if (getVolumePathsMethod != null) {
            StorageManager storageManager = (StorageManager) c.getSystemService(Context.STORAGE_SERVICE);
            try {
                return (String[]) getVolumePathsMethod.invoke(storageManager);
            } catch (Exception e) {
                EasyLog.error(TAG, "getVolumePaths failed", e);
            }
        }
        return new String[]{Environment.getExternalStorageDirectory().getPath()};
    }

    /**
     * Caches only a non-empty result, so an empty lookup is retried on the next call.
     */
    public static String getInnerStoragePath(Context context) {
        if (TextUtils.isEmpty(innerStoragePath)) {
            innerStoragePath = getInnerStoragePathForUser(context, getCurrentUserId());
        }
        return innerStoragePath;
    }

    /**
     * Tries the per-user volume list first and the plain list only for the current user, then
     * returns the first removable volume whose path does not contain "otg" in any case and, for
     * the current user, is "mounted". A negative id, no volume list or no match gives an empty
     * string.
     */
    public static String getExternalStoragePathForUser(Context context, int userId) {
        if (userId < 0) {
            return "";
        }
        String path = "";
        Object[] volumes = getVolumeListForUser(context, userId);
        if (volumes == null) {
            if (userId == getCurrentUserId()) {
                volumes = getVolumeList(context);
            } else {
                EasyLog.error(TAG, "multi users externalStoragePath could not be got automatically");
            }
        }
        if (volumes != null) {
            for (Object volume : volumes) {
                if (StorageVolumeUtil.isRemovable(volume)) {
                    String volumePath = StorageVolumeUtil.getPath(volume);
                    if (!volumePath.toLowerCase().contains("otg")  // OTG path is also be removable
                            && ("mounted".equals(getVolumeState(context, volumePath))
                            || userId != getCurrentUserId())) {  // For other users the volume state is not checked
                        path = volumePath;
                        EasyLog.info(TAG, "externalStoragePath " + path);
                        return path;
                    }
                }
            }
        }
        return path;
    }

    /**
     * Invokes getVolumeList(userId, 0); null when the method is missing or the call throws.
     */
    public static Object[] getVolumeListForUser(Context context, int userId) {
        EasyLog.debug(TAG,"getVolumeListIntInt");
        if (getVolumeListIntIntMethod != null) {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                return (Object[]) getVolumeListIntIntMethod.invoke(storageManager, userId, 0);
            } catch (Exception e) {
                EasyLog.error(TAG, "getVolumeListIntInt failed", e);
            }
        }
        return null;
    }

    /**
     * Works like getExternalStoragePathForUser but takes the first non-removable volume, with no
     * OTG filter. When no volume list exists for another user it returns a path built from the id,
     * so user 10 gets /storage/emulated/10.
     */
    public static String getInnerStoragePathForUser(Context context, int userId) {
        if (userId < 0) {
            return "";
        }
        String path = "";
        Object[] volumes = getVolumeListForUser(context, userId);
        if (volumes == null) {
            if (userId == getCurrentUserId()) {
                volumes = getVolumeList(context);
            } else {
                String innerStoragePath = String.format("/storage/emulated/%s", userId);
                EasyLog.warn(TAG, "multi users innerStoragePath could not be got automatically, here is the default path "
                        + innerStoragePath);
                return innerStoragePath;
            }
        }

        if (volumes != null) {
            for (Object volume : volumes) {
                if (!StorageVolumeUtil.isRemovable(volume)) {
                    String volumePath = StorageVolumeUtil.getPath(volume);
                    if ("mounted".equals(getVolumeState(context, volumePath))
                            || userId != getCurrentUserId()) {  // For other users the volume state is not checked
                        path = volumePath;
                        EasyLog.info(TAG, "innerStoragePath " + path);
                        return path;
                    }
                }
            }
        }
        return path;
    }

    /**
     * Free bytes are block size times available blocks, so 4096 × 500 gives 2048000; an empty or
     * nonexistent path gives 0.
     */
    public static long getAvailableSize(Context c, String volumePath) {
        long size = 0;
        if (!TextUtils.isEmpty(volumePath) && new File(volumePath).exists()) {
            StatFs statFs = new StatFs(volumePath);
            long blockSize = statFs.getBlockSizeLong();
            long availableCount = statFs.getAvailableBlocksLong();
            size = blockSize * availableCount;
        }
        return size;
    }

    /**
     * Without the reflective method, or when it throws, only the primary external directory gets a
     * real state and every other path is reported as "removed".
     */
    public static String getVolumeState(Context c, String volumePath) {
        EasyLog.debug(TAG,"getVolumeState path: " + volumePath);
        if (getVolumeStateMethod != null) {
            StorageManager storageManager = (StorageManager) c.getSystemService(Context.STORAGE_SERVICE);
            try {
                return (String) getVolumeStateMethod.invoke(storageManager, volumePath);
            } catch (Exception e) {
                EasyLog.error(TAG, "getVolumeState failed", e);
            }
        }

        if (Environment.getExternalStorageDirectory().getPath().equals(volumePath)) {
            return Environment.getExternalStorageState();
        }
        return "removed";
    }

    /**
     * The first matching rule wins: card-style names count as external, then any path with
     * "sdcard" or "emulated/0" as internal, then "/otg" as USB, and anything else as internal. So
     * "/storage/otg" is UsbStorage, while "/mnt/sdcard/otg" matches "sdcard" first and is
     * InternalStorage.
     */
    public static StorageType classifyStoragePath(String storagePath) {

        if (storagePath.contains("/external_SD") || storagePath.contains("/external_sd") ||
                storagePath.contains("/sdcard1") || storagePath.contains("extSdCard") ||
                storagePath.contains("sdcard2") || storagePath.contains("SdCard") ||
                storagePath.contains("extSdCard") || storagePath.contains("sdcard-ext") ||
                storagePath.contains("ext_sd")) {
            return StorageType.ExternalStorage;
        } else if (storagePath.contains("sdcard0") || storagePath.contains("sdcard") || storagePath.contains("emulated/0")) {
            return StorageType.InternalStorage;
        } else if (storagePath.contains("/otg")) {
            return StorageType.UsbStorage;
        } else {
            return StorageType.InternalStorage;
        }
    }

    /**
     * Calls UserHandle.myUserId by reflection; on any of the three reflective exceptions it logs
     * and returns -1, which the path lookups answer with an empty string.
     */
    private static int getCurrentUserId() {
        try {
            Method myUserId = UserHandle.class.getDeclaredMethod("myUserId");
            return (int) myUserId.invoke(null);
        } catch (NoSuchMethodException e) {
            EasyLog.error(TAG, "NoSuchMethodException", e);
        } catch (IllegalAccessException e) {
            EasyLog.error(TAG, "IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            EasyLog.error(TAG, "InvocationTargetException", e);
        }
        return -1;
    }

    /**
     * Worked out from the path text alone by classifyStoragePath, not from the mounted volume.
     */
    public enum StorageType {
        InternalStorage,
        ExternalStorage,
        UsbStorage
    }
}
