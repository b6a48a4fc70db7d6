package com.vivo.castsdk.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.easy.logger.EasyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class FileUtils {
    private static final String TAG = "FileUtils";

    private static String ANDROID_SECURE = "/mnt/sdcard/.android_secure";
    public static String BAR_CATEGORY = "data_backup";
    // 格式化后大小的key
    public static final String KEY_FORMAT_SIZE = "size";
    // 格式化后单位的key
    public static final String KEY_FORMAT_UNIT = "unit";
    public static final int FORMAT_BASE_SIZE_1024 = 1024;
    public static final int FORMAT_BASE_SIZE_1000 = 1000;
    public static String LIMIT_MARKS = "[\\\\/:*?\"<>| ]";

    public static boolean isValidPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.endsWith(".apk")) {
            return true;
        }
        try {
            String canonicalPath = new File(path).getCanonicalPath();
            for (String volumePath : StorageManagerUtil.getVolumePaths(MirrorService.getInstance())) {
                if (canonicalPath.startsWith(volumePath)) {
                    return true;
                }
            }
            String cloneRootPath = DoubleInstanceUtils.getCloneRootPath();
            if (!TextUtils.isEmpty(cloneRootPath) && canonicalPath.startsWith(cloneRootPath)) {
                return true;
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "isValidPath error and filepath = " + path, e);
        }
        return false;
    }

    public static int getTransferTypeByMimiDragType(@Nullable String mimeType) {
        if (MimeUtils.isPsdFile(mimeType)) {
            return 20;
        } else if (MimeUtils.isNumbersFile(mimeType)) {
            return 21;
        } else if (MimeUtils.isPagesFile(mimeType)) {
            return 22;
        } else if (MimeUtils.isKeyFile(mimeType)) {
            return 23;
        } else if (MimeUtils.isCADFile(mimeType)) {
            return 24;
        } else if (MimeUtils.isXmindFile(mimeType)) {
            return 25;
        } else if (MimeUtils.isVsdxFile(mimeType)) {
            return 26;
        } else if (MimeUtils.isMdFile(mimeType)) {
            return 27;
        } else if (MimeUtils.isCajFile(mimeType)) {
            return 29;
        } else if (MimeUtils.isAzw3File(mimeType)) {
            return 28;
        } else if (MimeUtils.isImageFile(mimeType)) {
            return 1;
        } else if (MimeUtils.isAudioFile(mimeType)) {
            return 2;
        } else if (MimeUtils.isAPKFile(mimeType)) {
            return 4;
        } else if (MimeUtils.isVideoFile(mimeType)) {
            return 3;
        } else if (MimeUtils.isZipFile(mimeType)) {
            return 8;
        } else if (MimeUtils.isRarFile(mimeType)) {
            return 9;
        } else if (MimeUtils.is7ZFile(mimeType)) {
            return 10;
        } else if (MimeUtils.isWordFile(mimeType)) {
            return 11;
        } else if (MimeUtils.isPdfFile(mimeType)) {
            return 19;
        } else if (MimeUtils.isPowerPointFile(mimeType)) {
            return 12;
        } else if (MimeUtils.isExcelFile(mimeType)) {
            return 13;
        } else if (MimeUtils.isTxtFile(mimeType)) {
            return 14;
        } else if (MimeUtils.isCsvFile(mimeType)) {
            return 15;
        } else if (MimeUtils.isHtmlFile(mimeType)) {
            return 16;
        } else if (MimeUtils.isVcfFile(mimeType)) {
            return 17;
        } else if (MimeUtils.isVcsFile(mimeType)) {
            return 18;
        } else if (MimeUtils.isVivoOfficeFile(mimeType)) {
            return 5;
        } else {
            return 7;
        }
    }

    public static int getTransferTypeByMimiType(@Nullable String mimeType) {
        if (MimeUtils.isImageFile(mimeType)) {
            return 1;
        }
        if (MimeUtils.isAudioFile(mimeType)) {
            return 2;
        }
        if (MimeUtils.isAPKFile(mimeType)) {
            return 4;
        }
        return MimeUtils.isVideoFile(mimeType) ? 3 : 7;
    }

    public static void createNewFile(File file) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Files.createFile(file.toPath());
        } else {
            file.createNewFile();
        }
    }

    public static String makeSanitizedPath(String path) {
        if (Build.VERSION.SDK_INT > 29) {
            return FileNameValidateUtils.getAbsoluteSanitizedPath(path);
        }
        return path;
    }

    public static String makePath(String dir, String name) {
        String separator = File.separator;
        if (dir.endsWith(separator)) {
            return dir + name;
        }
        return dir + separator + name;
    }

    public static boolean deleteTarget(String path, boolean notify) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        if (file.exists() && file.isFile() && file.canWrite()) {
            boolean delete = file.delete();
            if (!notify) {
                return delete;
            }
            notifyMediaScan(file);
            return delete;
        } else if (!file.exists() || !file.isDirectory() || !file.canRead()) {
            return true;
        } else {
            String[] list = file.list();
            if (list != null && list.length == 0) {
                boolean deleteDir = file.delete();
                if (!notify) {
                    return deleteDir;
                }
                notifyMediaScan(file);
                return deleteDir;
            } else if (list != null && list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    File child = new File(file.getAbsolutePath() + "/" + list[i]);
                    if (child.isDirectory()) {
                        deleteTarget(child.getAbsolutePath(), notify);
                    } else if (child.isFile()) {
                        if (!child.delete()) {
                            return false;
                        }
                        if (notify) {
                            notifyMediaScan(child);
                        }
                    }
                }
            }
            if (!file.exists()) {
                return true;
            }
            if (!file.delete()) {
                return false;
            }
            // 删除文件夹本身后总是通知媒体库
            notifyMediaScan(file);
            return true;
        }
    }

    /**
     * 将文件复制到目标文件夹中
     *
     * @param sourcePath 原始文件的路径
     * @param targetPath 要复制到的目标文件夹目录
     * @param fileName   原始文件的文件名
     * @param replace    文件已经存在的情况下，是否替换旧文件
     * @return 生成的新文件路径，失败时返回null
     */
    public static String copyFileAndRename(String sourcePath, String targetPath, String fileName, boolean replace) {
        String targetDir = makeSanitizedPath(targetPath);
        String sanitizedName = makeSanitizedPath(fileName);
        File file = new File(sourcePath);
        if (!file.exists() || file.isDirectory()) {
            EasyLog.a(TAG, "copyFile: file not exist or is directory, " + sourcePath);
            return null;
        }
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            try {
                fileInputStream = new FileInputStream(file);
                File targetDirFile = new File(targetDir);
                if (!targetDirFile.exists() && !targetDirFile.mkdirs()) {
                    try {
                        fileInputStream.close();
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        EasyLog.d(TAG, "copyFileAndRename: e " + e);
                    }
                    return null;
                }
                String newPath = makePath(targetDir, sanitizedName);
                if (!deleteTarget(newPath, false)) {
                    try {
                        fileInputStream.close();
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        EasyLog.d(TAG, "copyFileAndRename: e " + e);
                    }
                    return null;
                }
                File newFile = new File(newPath);
                boolean created = newFile.createNewFile();
                if (!created && replace) {
                    EasyLog.d(TAG, "file is existing, and we ignore it");
                }
                if (created || replace) {
                    fileOutputStream = new FileOutputStream(newFile);
                    byte[] buffer = new byte[102400];
                    while (true) {
                        int read = fileInputStream.read(buffer, 0, 102400);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    try {
                        fileInputStream.close();
                        fileOutputStream.close();
                    } catch (IOException e) {
                        EasyLog.d(TAG, "copyFileAndRename: e " + e);
                    }
                    return newPath;
                }
                try {
                    fileInputStream.close();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    EasyLog.d(TAG, "copyFileAndRename: e " + e);
                }
                return null;
            } catch (FileNotFoundException notFound) {
                EasyLog.d(TAG, "copyFile: file not found, " + sourcePath);
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    EasyLog.d(TAG, "copyFileAndRename: e " + e);
                }
                return null;
            } catch (IOException ioException) {
                EasyLog.d(TAG, "copyFile: " + ioException.toString());
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    EasyLog.d(TAG, "copyFileAndRename: e " + e);
                }
                return null;
            }
        } catch (Throwable throwable) {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                EasyLog.d(TAG, "copyFileAndRename: e " + e);
            }
            throw throwable;
        }
    }

    @Deprecated
    public static void renameFolderByTraverse(File file, String oldPart, String newPart) {
        boolean delete;
        StringBuilder builder;
        String prefix;
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles == null) {
                return;
            }
            for (File child : listFiles) {
                renameFolderByTraverse(child, oldPart, newPart);
            }
            delete = file.delete();
            builder = new StringBuilder();
            prefix = "delete dir result: ";
        } else {
            String parent = file.getParent();
            if (parent == null) {
                return;
            }
            if (copyFileAndRename(file.getPath(), parent.replace(oldPart, newPart), file.getName(), true) == null) {
                EasyLog.d(TAG, "copyFileAndRename failed ");
                return;
            }
            delete = file.delete();
            builder = new StringBuilder();
            prefix = "delete file result: ";
        }
        EasyLog.a(TAG, builder.append(prefix).append(delete).toString());
    }


    private static class FileNameValidateUtils {
        private static String getAbsoluteSanitizedPath(String path) {
            String[] sanitizePath = sanitizePath(path);
            if (sanitizePath.length == 0) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            int stripLeadingSlash = 0;
            for (int index = 0; index < sanitizePath.length; index++) {
                String segment = sanitizePath[index];
                if (index != 0 || !TextUtils.isEmpty(segment) || !path.startsWith("/")) {
                    if (TextUtils.isEmpty(segment)) {
                        return path;
                    }
                    builder.append("/");
                    builder.append(segment);
                }
            }
            String result = builder.toString();
            if (!path.startsWith("/") && result.startsWith("/")) {
                stripLeadingSlash = 1;
            }
            return stripLeadingSlash != 0 ? result.substring(1) : result;
        }

        @NonNull
        private static String[] sanitizePath(@Nullable String path) {
            if (path == null) {
                return new String[0];
            }
            String[] split = path.split("/");
            if (split.length == 0) {
                return new String[]{""};
            }
            for (int i = 0; i < split.length; i++) {
                split[i] = sanitizeDisplayName(split[i]);
            }
            return split;
        }

        @Nullable
        private static String sanitizeDisplayName(@Nullable String name) {
            if (name == null) {
                return null;
            }
            return buildValidFatFilename(name);
        }

        private static boolean isValidFatFilenameChar(char c) {
            if (c >= '\u0000' && c <= '\u001f') {
                return false;
            }
            return c != '\"' && c != '*' && c != '/' && c != ':' && c != '<' && c != '\\' && c != '|' && c != 127
                    && c != '>' && c != '?';
        }

        private static void trimFilename(StringBuilder builder, int maxBytes) {
            String name = builder.toString();
            byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
            if (bytes.length > maxBytes) {
                int limit = maxBytes - 3;
                while (bytes.length > limit) {
                    builder.deleteCharAt(builder.length() / 2);
                    bytes = builder.toString().getBytes(StandardCharsets.UTF_8);
                }
                builder.insert(builder.length() / 2, "...");
            }
        }

        private static String buildValidFatFilename(String name) {
            if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
                return "";
            }
            StringBuilder builder = new StringBuilder(name.length());
            for (int i = 0; i < name.length(); i++) {
                char charAt = name.charAt(i);
                if (!isValidFatFilenameChar(charAt)) {
                    charAt = '_';
                }
                builder.append(charAt);
            }
            trimFilename(builder, 255);
            return builder.toString();
        }
    }

    public static long getAvailableStorageSize(String path) {
        StorageManagerUtil.StorageType storageType = StorageManagerUtil.getStorageType(path);
        if (storageType == StorageManagerUtil.StorageType.UsbStorage) {
            return StorageManagerUtil.getOtgStorageSize(MirrorService.getInstance())[1];
        }
        if (storageType == StorageManagerUtil.StorageType.InternalStorage) {
            return StorageManagerUtil.getInnerStorageFreeSpace(MirrorService.getInstance());
        }
        return StorageManagerUtil.getSDStorageSize(MirrorService.getInstance())[1];
    }

    public static String getFilePathFromContentUri(Uri uri, Context context) {
        return getFilePathFromContentUri(uri, context, false);
    }

    /**
     * 根据文件Uri获取文件储存路径
     *
     * @param uri     文件contentUri
     * @param context 上下文
     * @param isImage 是否是图片
     * @return 文件真正储存路径
     */
    public static String getFilePathFromContentUri(Uri uri, Context context, boolean isImage) {
        String filePath = null;
        String dataPath = null;
        String displayName = null;
        EasyLog.a(TAG, "<getFilePathFromContentUri> contentUri: " + uri);
        if (uri == null) {
            return null;
        }
        String authority = uri.getAuthority();

        String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, null, null, null);
        } catch (Exception ce) {
            EasyLog.d(TAG, "getFilePathFromContentUri: e " + ce);
        }
        if (cursor != null) {
            // 移动到第一行
            cursor.moveToFirst();
            try {
                EasyLog.a(TAG, "<getFilePathFromContentUri> authority: " + authority);
                if ("media".equals(authority)) {
                    //获取文件路径
                    dataPath = cursor.getString(cursor.getColumnIndex(proj[0]));
                    dataPath = dataPath;
                    displayName = cursor.getString(cursor.getColumnIndex(proj[1]));
                } else {
                    //如果是其它ContentProvider,要特殊处理
                    int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                    cursor.moveToFirst();
                    //获取文件名字
                    displayName = cursor.getString(columnIndex);
                }
                EasyLog.a(TAG, "<getFilePathFromContentUri> filePath: " + dataPath + ", fileName: " + displayName);
            } catch (Exception e) {
                EasyLog.d(TAG, "<getFilePathFromContentUri> cursor exception e: " + e);
            } finally {
                cursor.close();
            }
            File file = null;

            if (!TextUtils.isEmpty(dataPath)) {
                file = new File(dataPath);
            }

            // 路径对应的文件不可用时，通过输入流复制出文件
            if ((file != null && file.exists() && file.length() > 0) && !TextUtils.isEmpty(dataPath)) {
                return dataPath;
            } else {
                return getPathFromInputStreamUri(context, uri, displayName, isImage);
            }
        }
        return filePath;
    }

    private static File createTemporalFileFrom(InputStream inputStream, String fileName) {
        File file = null;
        EasyLog.a(TAG, "<getFilePathFromContentUri> fileName: " + fileName);
        if (inputStream != null) {
            byte[] buffer = new byte[8192];
            String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "投屏";
            File dir = new File(dirPath);
            if (!dir.exists()) {
                try {
                    dir.mkdir();
                } catch (Exception e) {
                    EasyLog.d(TAG, "Creat default fileDir failed !");
                }
            }
            file = new File(dirPath, fileName);
            if (!isInsideDirectory(dir, file)) {
                EasyLog.d(TAG, "<createTemporalFileFrom> invalid fileName: " + fileName);
                return null;
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.flush();
            } catch (IOException e) {
                EasyLog.d(TAG, "<createTemporalFileFrom> IOException e1: " + e);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        EasyLog.d(TAG, "<createTemporalFileFrom> IOException e2: " + e);
                    }
                }
            }
        }
        int dotIndex = fileName.lastIndexOf(".");
        String extension = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        // 无扩展名、内容为空且类型未知的文件视为无效
        if (extension.toLowerCase().equals("") && file != null && file.length() == 0
                && "application/octet-stream".equals(MimeUtils.guessMimeTypeFromFile(file))) {
            file.delete();
            return null;
        }
        return file;
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            EasyLog.d(TAG, "<isInsideDirectory> IOException e: " + e);
            return false;
        }
    }

    private static String getPathFromInputStreamUri(Context context, Uri uri, String fileName, boolean isImage) {
        EasyLog.a(TAG, "<getPathFromInputStreamUri> original uri: " + uri + ", fileName: " + fileName);
        InputStream inputStream = null;
        String path = null;
        if (uri.getAuthority() != null) {
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                File tempFile = createTemporalFileFrom(inputStream, fileName);
                if (tempFile != null) {
                    path = tempFile.getPath();
                }
            } catch (FileNotFoundException e) {
                EasyLog.d(TAG, "<getPathFromInputStreamUri> FileNotFoundException" + e);
                if (isImage) {
                    path = "image/*";
                }
            } catch (Exception e) {
                EasyLog.d(TAG, "<getPathFromInputStreamUri> 1" + e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        EasyLog.d(TAG, "<getPathFromInputStreamUri> 2" + e);
                    }
                }
            }
        }
        EasyLog.a(TAG, "<getPathFromInputStreamUri> real filePath: " + path);
        return path;
    }

    public static boolean isValidURI(String uri) {
        if (uri == null || uri.indexOf(32) >= 0 || uri.indexOf(10) >= 0 || !uri.contains("://")) {
            return false;
        }
        return Uri.parse(uri).getScheme() != null;
    }

    public static String getSavePathByType(Context context, int type) {
        // 根据设备类型获取文件保存目录
        String separator = File.separator;
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + separator + "投屏";
        return CastSource.getInstance().mDeviceType != 0 ? Environment.getExternalStorageDirectory().getPath() + separator + "量子套件" : path;
    }

    public static boolean canWriteFileDirectly(File file) {
        return true;
    }

    public static String getNameFromFilename(String filename) {
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            return filename.substring(0, dotPosition);
        }
        return "";
    }

    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        String msg = "PackageInfo is null! apkPath is " + apkPath;
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            msg = "getApkIcon OutOfMemoryError";
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
            }
        }
        EasyLog.d(TAG, msg);
        return null;
    }

    public static void saveByteArrToFile(Context context, byte[] data) {

        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            EasyLog.d(TAG, "externalFile is null");
            return;
        }
        FileOutputStream PicOutputStream = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
            Date date = new Date(System.currentTimeMillis());
            String title = formatter.format(date);
            PicOutputStream = new FileOutputStream(new File(dir, title), true);
            PicOutputStream.write(data);
            PicOutputStream.close();
        } catch (IOException e) {
            EasyLog.h(TAG, "saveVideoToFile: e " + e);
        }
    }

    /**
     * 扫描文件或者文件夹，以便更新媒体库
     *
     * @param file 需要更新媒体库的文件或者文件夹
     */
    @WorkerThread
    public static void notifyMediaScan(File file) {
        if (file == null) {
            EasyLog.m(TAG, "Shouldn't scan a null file.");
            return;
        }
        // 较低系统版本上逐个扫描文件夹中的文件，否则直接扫描该文件
        if (file.isDirectory() && (!SystemProperties.isVivo || Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            notifyScanDirectory(file);
        } else {
            sendMediaScanBroadcast(MirrorService.getInstance(), file);
        }
    }

    /**
     * 遍历文件夹，为其中每个文件发送扫描广播
     *
     * @param targetDir 需要扫描的文件夹
     */
    @WorkerThread
    private static void notifyScanDirectory(File targetDir) {
        if (targetDir != null && targetDir.isDirectory()) {
            LinkedList<File> queue = new LinkedList<>();
            queue.addLast(targetDir);
            while (!queue.isEmpty()) {
                File[] files = queue.removeFirst().listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            queue.addLast(file);
                        } else {
                            sendMediaScanBroadcast(MirrorService.getInstance(), file);
                        }
                    }
                }
            }
        } else {
            EasyLog.m(TAG, "targetDir isn't directory or is null.");
        }
    }

    /**
     * 发送添加文件到媒体库的广播
     *
     * @param context 上下文
     * @param file    需要更新到媒体库的文件
     */
    public static void sendMediaScanBroadcast(Context context, File file) {
        if (file != null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            String pkg = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? "com.android.providers.media.module"
                    : "com.android.providers.media";
            intent.setPackage(pkg);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);
        }
    }
}
