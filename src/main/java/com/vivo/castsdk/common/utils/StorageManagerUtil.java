/*
 * Finds the device's internal and removable storage roots and measures their space with StatFs. It
 * uses hidden StorageManager methods that the static initializer looks up by reflection, and falls
 * back to the primary shared storage directory from Environment when those methods are absent or
 * fail. Volume objects returned by getVolumeList are read through StorageVolume.getPath and
 * isRemovable. The external path is cached once computed, even when empty, until
 * resetExternalStoragePath clears it, while the inner path is cached only after a non-empty
 * result. Per-user lookups start from myUserId, which returns -1 when reflection fails.
 */
package com.vivo.castsdk.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.vivo.castsdk.source.MirrorService;
import com.vivo.easy.logger.EasyLog;

import io.netty.util.internal.StringUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageManagerUtil {

    private static final String TAG = "StorageManagerUtil";

    /**
     * Cached result of externalStoragePath(Context); null means not yet computed, while "" is a
     * computed result that stays cached.
     */
    private static volatile String EXTERNAL_ROOT_PATH = null;
    /**
     * Cached inner path; an empty value makes innerStoragePath(Context) compute it again on the
     * next call.
     */
    private static String INNER_ROOT_PATH = "";

    /**
     * Each hidden method below stays null when StorageManager does not declare a matching method,
     * and callers then take their fallback paths.
     */
    private static Method getVolumePaths;
    private static Method getVolumeState;
    private static Method getVolumeListIntInt;
    private static Method getVolumeList;
    private static Method fixupDir;

    public enum StorageType {
        InternalStorage,
        ExternalStorage,
        UsbStorage
    }

    static {
        // Each match overwrites the field, so if several overloads share a name and pass the
        // checks, the last one in array order is kept. getVolumeList is split by signature into
        // the (int, int) and no-argument variants.
        Method[] methods = StorageManager.class.getDeclaredMethods();
        for (Method method : methods) {
            if ("getVolumePaths".equals(method.getName())) {
                getVolumePaths = method;
                EasyLog.h(TAG, "has getVolumePaths");
            }
            if ("getVolumeState".equals(method.getName())) {
                Class<?>[] classes = method.getParameterTypes();
                if (classes.length == 1 && classes[0] == String.class) {
                    getVolumeState = method;
                    EasyLog.h(TAG, "has getVolumeState");
                }
            }
            if ("getVolumeList".equals(method.getName())) {

                Class<?>[] classes = method.getParameterTypes();
                if (classes.length == 2 && classes[0] == int.class && classes[1] == int.class) {
                    getVolumeListIntInt = method;
                    EasyLog.h(TAG, "has getVolumeListIntInt");
                }
                if (classes.length == 0) {
                    getVolumeList = method;
                    EasyLog.h(TAG, "has getVolumeList");
                }
            }
            if ("fixupDir".equals(method.getName())) {
                fixupDir = method;
                EasyLog.h(TAG, "has fixupDir");
            }

        }
    }


    /**
     * <p>
     * 手机是否剩余足够空间可以放得下
     * </p>
     *
     * @param totalLength totalLength 单位是byte
     * @return true表示剩余空间足够
     */
    public static boolean checkInnerStorageSpace(Context context, long totalLength) {
        // The 100 MiB margin is 104857600 bytes. With 1073741824 bytes free, totalLength must be
        // below 968884224. When free space is under the margin, the bound is negative and the
        // result is false.
        return totalLength < getInnerStorageFreeSpace(context) - 100 * 1024 * 1024;
    }

    /**
     * 外置sd卡是否挂载成功，插入sd卡本机有时候也是可读写
     */
    public static boolean externalStorageMounted(Context context) {
        return !TextUtils.isEmpty(externalStoragePath(context));
    }


    /**
     * 获取外置sd卡的路径
     */
    public static String externalStoragePath(Context context) {
        // Double-checked locking on the volatile field computes the path only once. A "" result is
        // cached as well, so a card inserted later is not seen until resetExternalStoragePath is
        // called or externalStoragePathRunTime is used.
        if (EXTERNAL_ROOT_PATH == null) {
            synchronized (StorageManagerUtil.class) {
                if (EXTERNAL_ROOT_PATH == null) {
                    EXTERNAL_ROOT_PATH = externalStoragePath(context, myUserId());
                }
            }
        }
        return EXTERNAL_ROOT_PATH;
    }

    /**
     * 获取外置sd卡的路径
     *
     * @return 外置sd卡路径，获取不到时返回空字符串
     */
    public static String externalStoragePath(Context context, int userId) {
        // myUserId yields -1 on failure, and that case lands here as "".
        if (userId < 0) {
            return "";
        }
        // The per-user (int, int) variant is tried first. The no-argument list is used only for
        // the calling user, because it cannot be asked about another user.
        Object[] list = getVolumeList(context, userId);
        if (list == null) {
            if (userId == myUserId()) { // for original user
                list = getVolumeList(context);
            } else { // for other user
                EasyLog.d(TAG, "multi users externalStoragePath could not be got automatically");
            }
        }
        if (list != null) {
            for (Object volume : list) {
                if (StorageVolume.isRemovable(volume)) {
                    String storagePath = StorageVolume.getPath(volume);
                    // The check is case-insensitive, so a path such as "/storage/OTG" is skipped
                    // and USB drives are never reported as the SD card.
                    if (storagePath.toLowerCase().contains("otg")) {
                        continue;
                    }

                    String state = getVolumeState(context, storagePath);
                    // For another user, the mount state is ignored and the first removable,
                    // non-OTG volume is returned.
                    if (Environment.MEDIA_MOUNTED.equals(state) || userId != myUserId()) {
                        EasyLog.h(TAG, "externalStoragePath " + storagePath);
                        return storagePath;
                    }
                }
            }
        }
        return "";
    }

    /**
     * 外部sd卡的插拔，及时获取最新的sd卡路径
     */
    public static String externalStoragePathRunTime(Context context) {
        return externalStoragePath(context, myUserId());
    }

    /**
     * 获取某个文件路径ROOT所在分区的剩余空间
     *
     * @param root root
     * @return 剩余空间，单位byte
     */
    public static long getFreeSpace(Context context, String root) {
        // Returns 0 when root is empty or the path does not exist.
        long space = 0;
        if (!TextUtils.isEmpty(root)) {
            File file = new File(root);
            if (file.exists()) {
                StatFs sf = new StatFs(root);
                // The long getters exist from API 18. The older int getters are widened to long
                // before multiplying.
                if (Build.VERSION.SDK_INT >= 18) {
                    long blockSize = sf.getBlockSizeLong();
                    long availCount = sf.getAvailableBlocksLong();
                    space = availCount * blockSize;
                } else {
                    long blockSize = sf.getBlockSize();
                    long availCount = sf.getAvailableBlocks();
                    space = availCount * blockSize;
                }
            }
        }
        return space;
    }

    /**
     * 获取手机内置存储剩余的空间大小
     *
     * @return Long
     */
    public static long getInnerStorageFreeSpace(Context context) {
        // Measures the partition holding Environment's primary shared storage directory.
        return getFreeSpace(context, Environment.getExternalStorageDirectory().getPath());
    }


    /**
     * Returns null for a null context; otherwise returns {total bytes, available bytes} summed
     * over every path that getStorageType classifies as UsbStorage. For example, drives of 8 GB
     * and 16 GB give a total of 24 GB. A volume whose StatFs throws is logged and left out.
     */
    public static long[] getOtgStorageSize(Context context) {
        if (context == null) {
            return null;
        }
        long[] sizes = new long[2];
        List<String> list = new ArrayList<String>();
        String[] storages = getVolumePaths(context);
        for (String s : storages) {
            StorageType storageType = getStorageType(s);
            if (StorageType.UsbStorage == storageType) {
                list.add(s);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            try{
                StatFs sf = new StatFs(list.get(i));
                long blockSize = sf.getBlockSizeLong();
                long blockCount = sf.getBlockCountLong();
                long availCount = sf.getAvailableBlocksLong();
                sizes[0] += blockCount * blockSize;
                sizes[1] += availCount * blockSize;
            } catch (Exception e){
                EasyLog.d(TAG, "getOtgStorageSize: e " + e);
            }
        }
        return sizes;

    }

    /**
     * Returns {total, available} bytes for the secondary storage directory, or {0, 0} unless the
     * cached externalStorageMounted check passes and that path is non-empty. Any Throwable from
     * StatFs also leaves the zeros.
     */
    public static long[] getSDStorageSize(Context context) {
        long[] sizes = new long[2];
        boolean externalStorageMount = externalStorageMounted(context);
        String externalPath = FileManagerStorageEnvironement.getSecondaryStorageDirectoryFilePath();
        if (externalStorageMount && !StringUtil.isNullOrEmpty(externalPath)) {
            try{
                StatFs sf = new StatFs(externalPath);
                long blockSize = sf.getBlockSizeLong();
                long blockCount = sf.getBlockCountLong();
                long availCount = sf.getAvailableBlocksLong();
                sizes[0] += blockCount * blockSize;
                sizes[1] += availCount * blockSize;
            }catch (Throwable e){
                EasyLog.d(TAG, "getSDStorageSize: e " + e);
            }
        }
        return sizes;
    }

    public static StorageType getStorageType(String mPath) {
        // Order matters. The external patterns are tested first, so "/storage/sdcard1" is
        // ExternalStorage even though it contains "sdcard". "/mnt/otg" is UsbStorage only because
        // it matches none of the earlier patterns, and any unmatched path defaults to
        // InternalStorage.
        if (mPath.contains("/external_SD") || mPath.contains("/external_sd") || mPath.contains("/sdcard1")
                || mPath.contains("extSdCard") || mPath.contains("sdcard2") || mPath.contains("SdCard")
                || mPath.contains("extSdCard") || mPath.contains("sdcard-ext") || mPath.contains("ext_sd")) {
            return StorageType.ExternalStorage;
        } else if (mPath.contains("sdcard0") || mPath.contains("sdcard") || mPath.contains("emulated/0")) {
            return StorageType.InternalStorage;
        } else if (mPath.contains("/otg")) {
            return StorageType.UsbStorage;
        } else {
            return StorageType.InternalStorage;
        }
    }

    /**
     * 获取某个文件路径ROOT所在分区的已使用空间
     *
     * @param root root
     * @return 已使用空间，单位byte
     */
    public static long getUsageSpace(Context context, String root) {
        // Used space is total minus available, in bytes. It is 0 for an empty or missing root.
        long usageSize = 0;
        if (!TextUtils.isEmpty(root)) {
            File file = new File(root);
            if (file.exists()) {
                long blockSize;
                long blockCount;
                long availCount;
                StatFs sf = new StatFs(root);
                if (Build.VERSION.SDK_INT >= 18) {
                    blockCount = sf.getBlockCountLong();
                    blockSize = sf.getBlockSizeLong();
                    availCount = sf.getAvailableBlocksLong();
                    usageSize = blockCount * blockSize - availCount * blockSize;
                } else {
                    blockCount = sf.getBlockCount();
                    blockSize = sf.getBlockSize();
                    availCount = sf.getAvailableBlocks();
                    usageSize = ((long) blockCount * blockSize - availCount * blockSize);
                }

            }
        }
        return usageSize;
    }

    /**
     * Get volume list by hiding API StorageManager.getVolumeList.
     *
     * @param context Context
     * @return Object contain:Object-StorageVolume,if err null.
     */
    public static Object[] getVolumeList(Context context) {
        EasyLog.a(TAG, "getVolumeList");
        // Returns null when the method was not found or the invocation throws.
        if (getVolumeList != null) {
            StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                return (Object[]) getVolumeList.invoke(mStorageManager);
            } catch (Exception exc) {
                EasyLog.e(TAG, "getVolumeList failed", exc);
            }
        }
        return null;
    }

    public static Object[] getVolumeList(Context context, int userId) {
        EasyLog.a(TAG, "getVolumeListIntInt");
        if (getVolumeListIntInt != null) {
            StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                // Passes userId together with 0 as the second int argument, and returns null on
                // absence or failure, like the no-argument variant.
                return (Object[]) getVolumeListIntInt.invoke(mStorageManager, userId, 0);
            } catch (Exception exc) {
                EasyLog.e(TAG, "getVolumeListIntInt failed", exc);
            }
        }
        return null;
    }


    /**
     * 获取存储设备路径--内置SD卡,外部SD卡，USB等设备都包含此列表中
     *
     * @param context Context
     * @return String[]
     */
    public static String[] getVolumePaths(Context context) {

        // The fallback is a one-element array holding the primary shared storage path.
        if (getVolumePaths != null) {
            StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                return (String[]) getVolumePaths.invoke(mStorageManager);
            } catch (Exception exc) {
                EasyLog.e(TAG, "getVolumePaths failed", exc);
            }
        }

        //获取不到时,返回Environment的外部存储路径
        return new String[]{Environment.getExternalStorageDirectory().getPath()};
    }

    /**
     * Same as the Context overload, but uses the caller's manager.
     */
    public static String[] getVolumePaths(StorageManager manager) {

        if (getVolumePaths != null) {
            try {
                return (String[]) getVolumePaths.invoke(manager);
            } catch (Exception exc) {
                EasyLog.e(TAG, "getVolumePaths failed", exc);
            }
        }

        //获取不到时,返回Environment的外部存储路径
        return new String[]{Environment.getExternalStorageDirectory().getPath()};
    }

    /**
     * 获取指定路径Storage的挂载状态
     *
     * @param path /storage/sdcard
     * @return Environment.MEDIA_REMOVED等
     */
    public static String getVolumeState(Context context, String path) {
        EasyLog.a(TAG, "getVolumeState" + " path: " + path);
        if (getVolumeState != null) {
            StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                return (String) getVolumeState.invoke(mStorageManager, path);
            } catch (Exception exc) {
                EasyLog.e(TAG, "getVolumeState failed", exc);
            }
        }
        // Without the hidden method, only the primary storage path gets a real state; every other
        // path reports MEDIA_REMOVED. For the calling user, externalStoragePath then finds no
        // mounted card.
        if (Environment.getExternalStorageDirectory().getPath().equals(path)) {
            return Environment.getExternalStorageState();
        }
        return Environment.MEDIA_REMOVED;
    }

    /**
     * 手机内置sd卡是否挂载成功
     */
    public static boolean innerStorageMounted(Context context) {
        return !TextUtils.isEmpty(innerStoragePath(context));
    }

    /**
     * 获取本机内置sd卡的路径
     */
    public static String innerStoragePath(Context context) {
        // This check runs without a lock. Only non-empty results stick, so a failed lookup is
        // retried on every call.
        if (TextUtils.isEmpty(INNER_ROOT_PATH)) {
            INNER_ROOT_PATH = innerStoragePath(context, myUserId());
        }
        return INNER_ROOT_PATH;
    }

    /**
     * 获取本机内置sd卡的路径
     */
    public static String innerStoragePath(Context context, int userId) {
        if (userId < 0) {
            return "";
        }
        Object[] list = getVolumeList(context, userId);
        if (list == null) {
            if (userId == myUserId()) { // for original user
                list = getVolumeList(context);
            } else { // for other user
                // With userId 10, this default is "/storage/emulated/10", returned without
                // checking that it exists.
                String path = String.format("/storage/emulated/%s", userId);
                EasyLog.m(TAG, "multi users innerStoragePath " +
                        "could not be got automatically, here is the default path " + path);
                return path;
            }
        }
        if (list != null) {
            for (Object volume : list) {
                // Returns the first non-removable volume that is mounted, or, for another user,
                // the first non-removable volume at all.
                if (!StorageVolume.isRemovable(volume)) {

                    String storagePath = StorageVolume.getPath(volume);
                    String state = getVolumeState(context, storagePath);

                    if (Environment.MEDIA_MOUNTED.equals(state) || userId != myUserId()) {
                        EasyLog.h(TAG, "innerStoragePath " + storagePath);
                        return storagePath;
                    }
                }
            }
        }
        return "";
    }

    /**
     * 系统是否支持TF卡
     */
    public static boolean isSupportTF() {
        // Uses the MirrorService instance as the context and shares the cached external path.
        return !TextUtils.isEmpty(externalStoragePath(MirrorService.getInstance()));
    }

    /**
     * 获取当前进程所属的user id
     * @return int，获取失败返回-1
     */
    private static int myUserId() {
        // Any of the three caught reflection exceptions is logged and turns the result into -1,
        // which the per-user lookups treat as "no path".
        try {
            Method myUserId = UserHandle.class.getDeclaredMethod("myUserId");
            return (int) myUserId.invoke(null);
        } catch (NoSuchMethodException e) {
            EasyLog.e(TAG, "NoSuchMethodException", e);
        } catch (IllegalAccessException e) {
            EasyLog.e(TAG, "IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            EasyLog.e(TAG, "InvocationTargetException", e);
        }
        return -1;
    }

    private static void printStoragePath(Object[] list, boolean isRemovable) {
        for (Object volume : list) {
            // Logs only the volumes whose removability equals isRemovable.
            if (StorageVolume.isRemovable(volume) == isRemovable) {
                EasyLog.a(TAG, "storagePath " + StorageVolume.getPath(volume));
            }
        }
    }

    /**
     * reset external storage path
     */
    public static void resetExternalStoragePath() {
        // The next externalStoragePath(Context) call recomputes the path.
        EXTERNAL_ROOT_PATH = null;
    }

}
