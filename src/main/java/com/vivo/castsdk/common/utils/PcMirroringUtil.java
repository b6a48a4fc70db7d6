/*
 * Static helpers for drag-and-drop file sharing on the phone and for keeping the media store up to
 * date. isPcAndPhoneAllSupportPcShare gates buildUriIfNeed. buildUriIfNeed media-scans each saved
 * file of the sealed drag task held by the DragDataManager singleton and adds the resulting
 * content URIs as clip items. startDrop then starts the drop through DragManager only if items
 * exist; otherwise it resets the drag data and ends the drop. renameFileNameIfNeed,
 * buildUniqueFileName and processFileNameIfNeed produce non-clashing, length-limited names for
 * files saved into a directory, while deleteFileIfNeed, scanMedia and scanNewFile keep the media
 * store in step with those files, using the MirrorService instance as context.
 */
package com.vivo.castsdk.common.utils;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;

import com.vivo.castmodule.DisplayApiUtil;
import com.vivo.castmodule.DragDataManager;
import com.vivo.castmodule.DragManager;
import com.vivo.castmodule.DropTask;
import com.vivo.castmodule.DropUploadInfoManager;
import com.vivo.castmodule.FileUtils2;
import com.vivo.castmodule.MimeTypeUtils;
import com.vivo.castmodule.ScreenCaptureManager;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.common.bean.Device;
import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.sdk.common.gson.DropUploadFilesInfo;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.easy.logger.EasyLog;

import io.netty.util.internal.StringUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PcMirroringUtil {
    public static final String APP_PACKAGE_NOTE = "com.android.notes";
    public static final String WECHAT_PKG = "com.tencent.mm";
    public static final String FILE_MANAGER_PKG = "com.android.filemanager";
    /**
     * Meta-data key on the file manager package whose integer value
     * isFileManagerSupportOpenFileInPC tests bit by bit.
     */
    public static final String FILE_MANAGER_PKG_META_DATA = "com.android.filemanager.support_pcshare";
    /**
     * Bit in that meta-data value for opening files on the PC; it is tested with a mask, so other
     * bits are ignored.
     */
    public static final int FUNC_OPEN_FILE_IN_PC = 0x1;
    /**
     * Upper bound in characters applied by processFileNameIfNeed.
     */
    public static final int MAX_FILE_NAME_LENGTH = 80;
    /**
     * Cached reflective handle to MediaStore.getVolumeName(File), looked up on first use by
     * getVolumeName and reused afterwards.
     */
    private static Method volumeNameMethod;

    /**
     * Resolves the user-visible label of an installed package. Returns "" for a null or empty
     * package, a null context, or a package that is not installed; the lookup exception is logged,
     * not thrown.
     */
    public static String getAppNameByPackageName(Context ctx, String pkg) {
        if (StringUtil.isNullOrEmpty(pkg)) {
            return "";
        }
        if (ctx == null) {
            return "";
        }
        String appName = "";
        final PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(pkg, 0);
            appName = pi.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            EasyLog.error("PcMirroringUtil",  "getAppNameByPackageName: e " + e);
        }
        return appName;
    }

    /**
     * Tries baseName(index)ext for index = startIndex, startIndex+1, and so on, and returns the
     * first name that is neither in existsFile nor an existing file in dir. Names in existsFile
     * count as taken even when nothing is on disk yet. Example: base "a", ext ".txt", start 1,
     * with a(1).txt on disk, returns a(2).txt.
     */
    private static String buildUniqueFileName(int startIndex, String baseName, String ext, String dir, Set<String> existsFile) {
        String uniqueFileName = null;
        int index = startIndex;
        StringBuilder filePath = new StringBuilder();
        while (true) {
            filePath.setLength(0);
            filePath.append(baseName).append("(").append(index).append(")");
            // ext already carries its leading dot (see renameFileNameIfNeed), so it is appended
            // directly; an empty ext gives a bare name such as "notes(1)".
            if (!TextUtils.isEmpty(ext)) {
                filePath.append(ext);
            }
            final String currentName = filePath.toString();
            if (existsFile != null && existsFile.contains(currentName)
                || new File(dir, currentName).exists()) {
                    index++;
                    continue;
            }
            uniqueFileName = currentName;
            break;
        }
        return uniqueFileName;
    }

    /**
     * Turns each saved file of the current drag task into a content URI via the media scanner and
     * adds it to DragDataManager as a clip item. These items are what let startDrop proceed,
     * because startDrop ends the drop when the item count is zero. Does nothing unless PC share is
     * supported, a task exists, its name equals id and it is sealed; an unsealed matching task is
     * reset.
     */
    public static void buildUriIfNeed(String id) {
        if (!isPcAndPhoneAllSupportPcShare()) {
            return;
        }
        if (DragDataManager.getInstance().isEmpty()) {
            EasyLog.debug("PcMirroringUtil","buildUriIfNeed: drag task is null");
            return;
        }
        if (!DragDataManager.getInstance().getName().equals(id)) {
            EasyLog.debug("PcMirroringUtil","buildUriIfNeed: id is not task id");
            return;
        }
        if (!DragDataManager.getInstance().isSealed()) {
            EasyLog.debug("PcMirroringUtil","buildUriIfNeed: task is not support to drop");
            DragDataManager.getInstance().reset();
            return;
        }
        ArrayList<DropTask.DropFileSaveInfo> items = DragDataManager.getInstance().getEntries();
        Iterator<DropTask.DropFileSaveInfo> it = items.iterator();
        while (it.hasNext()) {
            DropTask.DropFileSaveInfo info = it.next();
            // One-element array so the anonymous scan callback, which can only capture effectively
            // final locals, can hand the URI back to this thread.
            final Uri[] uri = {null};
            EasyLog.debug("PcMirroringUtil","DropTask.DropFileSaveInfo:" + info);
            try {
                File file = new File(info.saveDir + File.separator + info.fileName);
                MediaScannerConnection.scanFile(MirrorService.getInstance(), new String[]{file.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri u) {
                                EasyLog.info("PcMirroringUtil", "update ExternalStorage Scanned " + path + ":");
                                EasyLog.info("PcMirroringUtil", "update ExternalStorage -> uri=" + u);
                                EasyLog.debug("PcMirroringUtil","buildUriIfNeed: final uri=" + u + " map:" + file.getAbsolutePath());
                                // A null URI means the scan produced no media entry: nothing is
                                // added, and the wait below runs to its timeout.
                                if (u != null) {
                                    EasyLog.debug("PcMirroringUtil","addClipDataItemToDropTask:" + u);
                                    uri[0] = u;
                                    DragDataManager.getInstance().addItem(new ClipData.Item(u));
                                }
                            }
                        });

                // Polls in 100 ms steps until the callback sets the URI or 1000 ms pass (at most
                // 10 sleeps), so entries are handled one at a time. A callback that arrives after
                // the timeout still adds its item later.
                int i = 0;
                final int timeout = 1000; // wait up to 1s for the scan result
                final int interval = 100;
                while (uri[0] == null && i < timeout) {
                    i=i+interval;
                    Thread.sleep(interval);
                }
            } catch (Exception e) {
                // A failure on one entry ends the drop through DragManager, yet the loop still
                // goes on to the remaining entries.
                EasyLog.error("PcMirroringUtil","insert error", e);
                DragManager.getInstance().notifyEndDrop();
            }
        }
        // Clears the list returned by getEntries once every entry has been handed to the scanner.
        items.clear();
    }

    /**
     * Deletes the media store row whose DATA column equals path. The images, audio, video or
     * generic files table is chosen from the MIME type, on the volume that getVolumeName resolves.
     * Returns without deleting if that volume name is null or empty.
     */
    public static void deleteFileIfNeed(String path, String type) {
        ContentResolver cr = MirrorService.getInstance().getContentResolver();
        String volumeName = getVolumeName(new File(path));
        EasyLog.debug("PcMirroringUtil","deleteFileIfNeed: volumeName=" + volumeName);
        if (StringUtil.isNullOrEmpty(volumeName)) {
            EasyLog.debug("PcMirroringUtil","deleteFileIfNeed: volumeName is null");
            return;
        }
        String where = "";
        // Row count from the delete, which is only logged; 0 means no row matched the path.
        int result = 0;
        if (MimeTypeUtils.isImageType(type)) {
            where = MediaStore.Images.Media.DATA + "=?";
            String[] selectionArgs = new String[]{path};
            Uri uri = MediaStore.Images.Media.getContentUri(volumeName);
            result = cr.delete(uri, where, selectionArgs);
            EasyLog.debug("PcMirroringUtil", "deleteFileIfNeed: delete image result=" + result + ", path=" + path);
        } else if (MimeTypeUtils.isAudioType(type)) {
            where = MediaStore.Audio.Media.DATA + "=?";
            String[] selectionArgs = new String[]{path};
            Uri uri = MediaStore.Audio.Media.getContentUri(volumeName);
            result = cr.delete(uri, where, selectionArgs);
            EasyLog.debug("PcMirroringUtil", "deleteFileIfNeed: delete audio result=" + result + ", path=" + path);
        } else if (MimeTypeUtils.isVideoType(type)) {
            where = MediaStore.Video.Media.DATA + "=?";
            String[] selectionArgs = new String[]{path};
            Uri uri = MediaStore.Video.Media.getContentUri(volumeName);
            result = cr.delete(uri, where, selectionArgs);
            EasyLog.debug("PcMirroringUtil", "deleteFileIfNeed: delete video result=" + result + ", path= " + path);
        } else {
            where = MediaStore.Files.FileColumns.DATA + "=?";
            String[] selectionArgs = new String[]{path};
            Uri uri = MediaStore.Files.getContentUri(volumeName);
            result = cr.delete(uri, where, selectionArgs);
            EasyLog.debug("PcMirroringUtil","deleteFileIfNeed: delete file result=" + result + ", path=" + path);
        }
    }

    /**
     * Resets the drag data only when id names the current drag task, so a non-matching id leaves
     * the current task alone.
     */
    public static void dismissDropDialogIfNeed(String id) {
        if (DragDataManager.getInstance().isEmpty()) {
            EasyLog.debug("PcMirroringUtil","dismissDropDialogIfNeed: drag task is null");
            return;
        }
        if (!DragDataManager.getInstance().getName().equals(id)) {
            EasyLog.debug("PcMirroringUtil","dismissDropDialogIfNeed: id is not task id");
            return;
        }
        DragDataManager.getInstance().reset();
    }

    /**
     * Returns the first entry of getRunningAppProcesses, or null when the context, the
     * ActivityManager or the list is null.
     */
    public static ActivityManager.RunningAppProcessInfo getForegroundRunningAppProcessInfo(final Context ctx) {
        if (ctx == null) {
            EasyLog.warn("PcMirroringUtil", "getForegroundRunningAppProcessInfo context is null");
            return null;
        }

        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            EasyLog.warn("PcMirroringUtil", "getForegroundRunningAppProcessInfo am is null");
            return null;
        }

        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
        if (appList != null) {
            return appList.get(0);
        }
        EasyLog.info("PcMirroringUtil","getForegroundRunningAppProcessInfo end");
        return null;
    }

    /**
     * When the screen core SDK is enabled, asks DisplayApiUtil for the default display's top app.
     * Falls back to the top activity of getRunningTasks(1) when that is off or yields an empty
     * name, and returns "" if neither source gives a package.
     */
    public static String getForegroundPackageName(Context context) {
        String packageName = "";
        if (GlobalSettings.isUseScreenCoreSdk()) {
            ComponentName componentName = DisplayApiUtil.getForegroundApp(Display.DEFAULT_DISPLAY);
            if (componentName != null) {
                packageName = componentName.getPackageName();
            }
            if (!TextUtils.isEmpty(packageName)) {
                return packageName;
            }
        }
        if (context == null) {
            EasyLog.error("PcMirroringUtil", "getForegroundPackageName context is null.");
            return packageName;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return packageName;
        }
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
        if (runningTaskInfoList != null && runningTaskInfoList.size() > 0) {
            ComponentName topActivity = runningTaskInfoList.get(0).topActivity;
            if (topActivity != null) {
                packageName = topActivity.getPackageName();
            }
        }
        return packageName;
    }

    /**
     * Reads the integer meta-data of the file manager package and tests the open-in-PC bit.
     * Example: a value of 3 gives 3 & 1 = 1, so true, while 2 gives false.
     */
    public static boolean isFileManagerSupportOpenFileInPC() {
        boolean contains = false;
        int ability = 0;
        try {
            PackageManager pm = MirrorService.getInstance().getPackageManager();
            final String fileManagerPkgName = FILE_MANAGER_PKG;
            ApplicationInfo appInfo = pm.getApplicationInfo(fileManagerPkgName, PackageManager.GET_META_DATA);
            ability = appInfo.metaData.getInt(FILE_MANAGER_PKG_META_DATA);
        } catch (Exception e) {
            // A missing package, a missing meta-data bundle or any other exception is treated as
            // no capability.
            EasyLog.error("PcMirroringUtil", "isFileManagerSupportOpenFileInPC: e " + e);
            ability = 0;
        }
        if ((ability & FUNC_OPEN_FILE_IN_PC) == FUNC_OPEN_FILE_IN_PC) {
            contains = true;
        }
        return contains;
    }

    /**
     * True only when both SystemProperties flags are set and ScreenCaptureManager has a Device
     * whose isBackground() is true; buildUriIfNeed uses this as its gate.
     */
    public static boolean isPcAndPhoneAllSupportPcShare() {
        String reason = null;
        if (!SystemProperties.isVivo) {
            reason = "isPcAndSAllSupportPcShare: source is not vivo device";
            EasyLog.debug("PcMirroringUtil", reason);
            return false;
        }

        if (!SystemProperties.isSupportPCShare) {
            reason = "isPcAndSourceAllSupportPcShare: source is not support pc share";
            EasyLog.debug("PcMirroringUtil", reason);
            return false;
        }

        Device device = ScreenCaptureManager.getInstance().getDevice();
        if (device == null) {
            return false;
        }
        return device.isBackground();
    }

    /**
     * Shortens names longer than MAX_FILE_NAME_LENGTH while keeping the extension: it keeps the
     * first MAX_FILE_NAME_LENGTH minus extension-length characters, then appends a dot and the
     * extension. Without an extension it cuts to the first MAX_FILE_NAME_LENGTH characters. Null
     * passes through, and names within the limit are returned unchanged.
     */
    public static String processFileNameIfNeed(String fileName) {
        if (fileName == null) return null;
        if (fileName.length() > MAX_FILE_NAME_LENGTH) {
            final String ext = MimeTypeUtils.getFileExtension(fileName);
            if (StringUtil.isNullOrEmpty(ext)) {
                return fileName.substring(0, MAX_FILE_NAME_LENGTH);
            } else {
                return fileName.substring(0, (MAX_FILE_NAME_LENGTH - ext.length())) + "." + ext;
            }
        }
        return fileName;
    }

    /**
     * Variant with no reserved names, so only files already in dir count as clashes.
     */
    public static String renameFileNameIfNeed(String name,
                                              long targetSize,
                                              String dir) {
        return renameFileNameIfNeed(name, targetSize, dir, null);
    }

    /**
     * Returns null if name or dir is null or empty, and returns name unchanged if no such file
     * exists in dir. Otherwise returns a numbered variant from buildUniqueFileName; targetSize is
     * only logged.
     */
    public static String renameFileNameIfNeed(String name,
                                              long targetSize,
                                              String dir,
                                              Set<String> existsFile) {
        if (StringUtil.isNullOrEmpty(name) || StringUtil.isNullOrEmpty(dir)) {
            return null;
        }
        File file = new File(dir, name);
        if (!file.exists()) {
            return name;
        }
        String baseName;
        String ext;
        // Splits at the last dot, so "a.tar.gz" gives base "a.tar" and ext ".gz". A name whose
        // only dot is its first character, such as ".cfg", gets an empty base.
        int extIndex = name.lastIndexOf(".");
        if(extIndex != -1) {
            baseName = name.substring(0, extIndex);
            ext = name.substring(extIndex);
        } else {
            baseName = name;
            ext = "";
        }
        int startIndex = 1;
        try {
            // A base that already ends in "(n)" continues numbering from n instead of nesting.
            // Example: "report(3).txt" gives base "report" and start 3; since report(3).txt
            // exists, the first free name from report(4).txt upward is chosen.
            Pattern pattern = Pattern.compile("(.*)\\((\\d+)\\)");
            Matcher matcher = pattern.matcher(baseName);
            if (matcher.matches()) {
                baseName = matcher.group(1);
                startIndex = Integer.parseInt(matcher.group(2));
            }
        } catch (NumberFormatException | PatternSyntaxException e) {
            // If n is too large for an int, group 1 has already replaced baseName, so numbering
            // restarts at 1 on the stripped base.
            EasyLog.error("PcMirroringUtil", "renameFileNameIfNeed Pattern Exception");
        }
        EasyLog.debug("PcMirroringUtil","renameFileNameIfNeed: target size=" + targetSize
                + ", file size=" + file.length());
        return buildUniqueFileName(startIndex, baseName, ext, dir, existsFile);
    }

    /**
     * Runs the media scan for every path that the upload task with this id marked as needing it;
     * does nothing when there is no task or no paths.
     */
    public static void scanMedia(String id) {
        DropUploadFilesInfo task = DropUploadInfoManager.getInstance().getTask(id);
        if (task == null) {
            EasyLog.debug("PcMirroringUtil","scanMedia: files info is null");
            return;
        }
        HashSet<String> needScanFilePaths = task.getNeedScanPaths();
        if (needScanFilePaths == null || needScanFilePaths.size() == 0) {
            return;
        }
        Iterator<String> iterator = needScanFilePaths.iterator();
        while (iterator.hasNext()) {
            String path = iterator.next();
            EasyLog.debug("PcMirroringUtil", "scanMedia: " + path);
            FileUtils2.scanMediaFile(MirrorService.getInstance(), new File(path));
        }
    }

    /**
     * Requests a scan of one file and returns at once; the callback only logs, so callers get no
     * URI back.
     */
    public static void scanNewFile(String filePath) {
        EasyLog.debug("PcMirroringUtil", "scanNewFile filePath = " + filePath);
        try {
            MediaScannerConnection.scanFile(MirrorService.getInstance(), new String[]{filePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri u) {
                            EasyLog.info("PcMirroringUtil", "update ExternalStorage Scanned " + path + ":");
                            EasyLog.info("PcMirroringUtil", "update ExternalStorage -> uri=" + u);
                        }
                    });
        } catch (Exception e) {
            EasyLog.error("PcMirroringUtil", "insert error", e);
        }
    }

    /**
     * Starts the drop only when DragDataManager holds at least one item and the task is sealed;
     * otherwise it resets the drag data and ends the drop via DragManager.
     */
    public static void startDrop() {
        EasyLog.debug("PcMirroringUtil", "startDrop");
        if (DragDataManager.getInstance().getItemCount() == 0) {
            DragDataManager.getInstance().reset();
            EasyLog.debug("PcMirroringUtil","startDrop: no item to drop");
            DragManager.getInstance().notifyEndDrop();
            return;
        }
        if (!DragDataManager.getInstance().isSealed()) {
            EasyLog.debug("PcMirroringUtil","startDrop: task is not support to drop");
            DragDataManager.getInstance().reset();
            DragManager.getInstance().notifyEndDrop();
            return;
        }
        DragManager.getInstance().notifyStartDrop();
    }

    /**
     * Gets the volume name of file through the cached reflective MediaStore.getVolumeName(File)
     * call and lowercases it. Any failure, such as the method not existing, is logged and yields
     * null, which makes deleteFileIfNeed return early.
     */
    public static String getVolumeName(File file) {
        String volumeName = null;
        try {
            // MediaStore.getVolumeName(File) is resolved by reflection
            if (volumeNameMethod == null) {
                volumeNameMethod = Class.forName("android.provider.MediaStore").getMethod("getVolumeName", File.class);
            }
            volumeName = (String) volumeNameMethod.invoke(null, file);
            if (volumeName != null) {
                volumeName = volumeName.toLowerCase();
            }
        } catch (Exception e) {
            EasyLog.error("PcMirroringUtil", "getVolumeName error", e);
        }
        return volumeName;
    }

}
