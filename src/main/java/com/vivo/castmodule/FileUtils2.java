package com.vivo.castmodule;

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
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.easy.logger.EasyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public abstract class FileUtils2 {
    private static final String TAG = "FileUtils";

    private abstract static class PathSanitizer {
        private static boolean isValidFileNameChar(char ch) {
            if (ch >= '\u0000' && ch <= '\u001f') {
                return false;
            }
            switch (ch) {
                case '\"':
                case '*':
                case '/':
                case ':':
                case '<':
                case '\\':
                case '|':
                case '\u007F':
                case '>':
                case '?':
                    return false;
                default:
                    return true;
            }
        }

        private static String sanitizeFileName(String str) {
            if (TextUtils.isEmpty(str) || ".".equals(str) || "..".equals(str)) {
                return "";
            }
            StringBuilder sb = new StringBuilder(str.length());
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if (!isValidFileNameChar(ch)) {
                    ch = '_';
                }
                sb.append(ch);
            }
            truncateUtf8(sb, 255);
            return sb.toString();
        }

        private static String normalizePath(String path) {
            String[] segments = splitPathSegments(path);
            if (segments.length == 0) {
                return null;
            }

            final StringBuilder sanitizedPathBuilder = new StringBuilder();
            for (int i = 0; i < segments.length; i++) {
                String segment = segments[i];
                if (i == 0 && TextUtils.isEmpty(segment) && path.startsWith("/")) {
                    continue;
                }
                if (TextUtils.isEmpty(segment)) {
                    return path;
                } else {
                    sanitizedPathBuilder.append("/").append(segment);
                }
            }
            String sanitizedPath = sanitizedPathBuilder.toString();

            return !path.startsWith("/") && sanitizedPath.startsWith("/")
                    ? sanitizedPath.substring(1)
                    : sanitizedPath;
        }

        private static String sanitizeSegment(String segment) {
            if (segment == null) {
                return null;
            }
            return sanitizeFileName(segment);
        }

        private static String[] splitPathSegments(String path) {
            if (path == null) {
                return new String[0];
            }
            String[] segments = path.split("/");
            if (segments.length == 0) {
                return new String[] {""};
            }
            for (int i = 0; i < segments.length; i++) {
                segments[i] = sanitizeSegment(segments[i]);
            }
            return segments;
        }

        private static void truncateUtf8(StringBuilder str, int maxBytes) {
            byte[] bytes = str.toString().getBytes(StandardCharsets.UTF_8);
            if (bytes.length > maxBytes) {
                int delBytes = maxBytes - "...".getBytes(StandardCharsets.UTF_8).length;
                while (bytes.length > delBytes) {
                    str.deleteCharAt(str.length() / 2);
                    bytes = str.toString().getBytes(StandardCharsets.UTF_8);
                }
                str.insert(str.length() / 2, "...");
            }
        }
    }

    public static boolean isAccessible(File file) {
        return true;
    }

    public static void createEmptyFile(File file) throws IOException {
        Files.createFile(file.toPath());
    }

    public static int getMediaType(String filePath) {
        if (MimeTypeUtils.isApk(filePath)) {
            return 0x14;
        } else if (MimeTypeUtils.isZip(filePath)) {
            return 0x15;
        } else if (MimeTypeUtils.isRar(filePath)) {
            return 0x16;
        } else if (MimeTypeUtils.isPdf(filePath)) {
            return 0x17;
        } else if (MimeTypeUtils.isWord(filePath)) {
            return 0x18;
        } else if (MimeTypeUtils.isExcel(filePath)) {
            return 0x19;
        } else if (MimeTypeUtils.isPpt(filePath)) {
            return 0x1a;
        } else if (MimeTypeUtils.isTxt(filePath)) {
            return 0x1b;
        } else if (MimeTypeUtils.isCsv(filePath)) {
            return 0x1d;
        } else if (MimeTypeUtils.isHtml(filePath)) {
            return 0x1c;
        } else if (MimeTypeUtils.isImage(filePath)) {
            return 1;
        } else if (MimeTypeUtils.isAudio(filePath)) {
            return 2;
        } else if (MimeTypeUtils.isVideo(filePath)) {
            return 4;
        } else if (MimeTypeUtils.isText(filePath)) {
            return 3;
        } else if (MimeTypeUtils.isFlash(filePath)) {
            return 8;
        } else if (MimeTypeUtils.isJson(filePath)) {
            return 9;
        } else if (MimeTypeUtils.isXml(filePath)) {
            return 0xa;
        } else if (MimeTypeUtils.isArchive(filePath)) {
            return 0xb;
        } else if (MimeTypeUtils.isPsd(filePath)) {
            return 0x13;
        } else if (MimeTypeUtils.isSqlite(filePath)) {
            return 0xc;
        } else if (MimeTypeUtils.isFont(filePath)) {
            return 0xd;
        } else if (MimeTypeUtils.isEbook(filePath)) {
            return 0xe;
        } else if (MimeTypeUtils.isIcon(filePath)) {
            return 0xf;
        } else if (MimeTypeUtils.isSpreadsheet(filePath)) {
            return 0x10;
        } else if (MimeTypeUtils.isContact(filePath)) {
            return 0x11;
        } else if (MimeTypeUtils.isCalendar(filePath)) {
            return 0x12;
        } else if (MimeTypeUtils.isBinary(filePath)) {
            return 5;
        }

        return 7;
    }

    public static int getBasicMediaType(String filePath) {
        if (MimeTypeUtils.isImage(filePath)) {
            return 1;
        } else if (MimeTypeUtils.isAudio(filePath)) {
            return 2;
        } else if (MimeTypeUtils.isVideo(filePath)) {
            return 4;
        } else if (MimeTypeUtils.isText(filePath)) {
            return 3;
        }

        return 7;
    }

    public static boolean isValidPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        if (filePath.endsWith(".apk")) {
            return true;
        }
        try {
            String realPath = new File(filePath).getCanonicalPath();
            String[] storagePaths = StorageManagerUtil.getVolumePaths(MirrorService.getInstance());
            for (String storagePath : storagePaths) {
                if (realPath.startsWith(storagePath)) {
                    return true;
                }
            }
            if (realPath.startsWith("/mnt/vdfs/")) {
                return true;
            }
            String doubleStoragePath = DoubleInstanceUtils.getStoragePath();
            if (!TextUtils.isEmpty(doubleStoragePath) && realPath.startsWith(doubleStoragePath)) {
                return true;
            }
        } catch (Exception e) {
            EasyLog.error(TAG, "isValidPath error and filepath = " + filePath, e);
        }

        return false;
    }

    public static boolean isUriString(String str) {
        if (str != null && str.indexOf(' ') < 0 && str.indexOf('\n') < 0 &&
                str.contains("://")) {
            final Uri uri = Uri.parse(str);
            return uri.getScheme() != null;
        }
        return false;
    }

    public static String getCompatiblePath(final String path) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return PathSanitizer.normalizePath(path);
        }
        return path;
    }

    private static File copyStreamToFile(final InputStream inputStream, final String displayName) {
        EasyLog.debug(TAG, "<getFilePathFromContentUri> fileName: " + displayName);
        final byte[] byteArr = new byte[8192];
        int byteCount = 0;
        OutputStream output = null;
        File file = null;
        if (inputStream != null) {
            String directory = Environment.getExternalStoragePublicDirectory(
                           Environment.DIRECTORY_DOWNLOADS) +
                    File.separator + "投屏";
            File fileDir = new File(directory);
            if (!fileDir.exists()) {
                try {
                    fileDir.mkdir();
                } catch (final Exception e) {
                    EasyLog.error(TAG, "Creat default fileDir failed !");
                }
            }
            // keep only the last name segment so the file stays inside the directory
            file = new File(directory, new File(displayName).getName());
            try {
                output = new FileOutputStream(file);
                while ((byteCount = inputStream.read(byteArr)) != -1) {
                    output.write(byteArr, 0, byteCount);
                }
                output.flush();
            } catch (final IOException e1) {
                EasyLog.error(TAG, "<createTemporalFileFrom> IOException e1: " + e1);
            } finally {
                if (null != output) {
                    try {
                        output.close();
                    } catch (final IOException e2) {
                        EasyLog.error(TAG, "<createTemporalFileFrom> IOException e2: " + e2);
                    }
                }
            }
        }

        final String strMyExtension =
                displayName.substring(displayName.lastIndexOf("."));
        File retFile = file;
        if (!strMyExtension.toLowerCase().equals("")) {
            return retFile;
        }

        if (retFile.length() == 0
                && "application/octet-stream".equals(
                MimeTypeUtils.getMimeType(retFile))) {
            retFile.delete();
            retFile = null;
        }
        return retFile;
    }

    public static String stripExtension(final String fileName) {
        final int pos = fileName.lastIndexOf('.');
        if (pos != -1) {
            return fileName.substring(0, pos);
        }
        return "";
    }

    public static Drawable getApkIcon(final Context context, final String apkPath) {
        final PackageManager pm = context.getPackageManager();
        String log = "";
        final PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            final ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            log = "getApkIcon OutOfMemoryError";
            try {
                return appInfo.loadIcon(pm);
            } catch (final OutOfMemoryError e) {
                // Make sure we catch possible OutOfMemoryError exceptions
                // while processing icons.
            }
        } else {
            log = "PackageInfo is null! apkPath is " + apkPath;
        }
        if (log.length() > 0) {
            EasyLog.error(TAG, log);
        }
        return null;
    }

    public static long getStorageSpace(String path) {
        StorageManagerUtil.StorageType storageType = StorageManagerUtil.classifyStoragePath(path);
        if (storageType == StorageManagerUtil.StorageType.UsbStorage) {
            long[] storageSizes = StorageManagerUtil.getOtgStorageSizes(MirrorService.getInstance());
            return storageSizes[1];
        } else if (storageType == StorageManagerUtil.StorageType.InternalStorage) {
            return StorageManagerUtil.getExternalStorageSize(MirrorService.getInstance());
        } else {
            long[] storageSizes = StorageManagerUtil.getSdCardStorageSizes(MirrorService.getInstance());
            return storageSizes[1];
        }
    }

    public static String getFilePathFromUri(final Uri contentUri, final Context context) {
        return resolveFilePath(contentUri, context, false);
    }

    public static String resolveFilePath(final Uri contentUri, final Context context, final boolean isImage) {
        EasyLog.debug(TAG, "<getFilePathFromContentUri> contentUri: " + contentUri);
        if (null == contentUri) {
            return null;
        }

        String filePath = null;
        String fileName = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        String authority = contentUri.getAuthority();
        if (!TextUtils.isEmpty(authority) && authority.toLowerCase().contains("fileprovider")) {
            String path = contentUri.getPath();
            String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (!TextUtils.isEmpty(path) && path.startsWith("/extfiles")) {
                filePath = sdPath + path.substring("/extfiles".length());
                EasyLog.debug(TAG, "filePath: " + filePath);
                File file = new File(filePath);
                if (file.exists() && file.isDirectory()) {
                    return filePath;
                }
            }
        }

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(contentUri, null, null, null, null);
        } catch (Exception e) {
            EasyLog.error(TAG, "getFilePathFromContentUri: e " + e);
        }

        if (null != cursor) {
            cursor.moveToFirst();
            try {
                EasyLog.debug(TAG, "<getFilePathFromContentUri> authority: " + authority);
                int colIndex;
                if (MediaStore.AUTHORITY.equals(authority)) {
                    colIndex = cursor.getColumnIndex(filePathColumn[0]);// _data
                    filePath = cursor.getString(colIndex);

                    colIndex = cursor.getColumnIndex(filePathColumn[1]);// _display_name
                    fileName = cursor.getString(colIndex);
                } else {
                    colIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    cursor.moveToFirst();
                    fileName = cursor.getString(colIndex);
                }
                EasyLog.debug(TAG, "<getFilePathFromContentUri> filePath: " + filePath + ", fileName: " + fileName);
                if (!FtDeviceInfo.isPad() && !TextUtils.isEmpty(filePath) && !isValidPath(filePath)) {
                    EasyLog.debug(TAG, "getFilePathFromContentUri isValidPath false.");
                    return null;
                }
            } catch (Exception e) {
                EasyLog.error(TAG, "<getFilePathFromContentUri> cursor exception e: " + e);
            } finally {
                cursor.close();
            }

            File file = null;
            if (!TextUtils.isEmpty(filePath)) {
                file = new File(filePath);
            }
            if (file == null || !file.exists() || file.length() <= 0 || TextUtils.isEmpty(filePath)) {
                filePath = getPathFromInputStreamUri(context, contentUri, fileName, isImage);
            }
        }

        return filePath;
    }

    private static String getPathFromInputStreamUri(Context context, Uri uri, String fileName, boolean isImage) {
        EasyLog.debug(TAG, "<getPathFromInputStreamUri> original uri: " + uri +", fileName: " + fileName);
        // copy the content of the uri into a file under the download directory
        String resultFilePath = null;
        if (uri.getAuthority() != null) {
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(uri); // 此处可能会抛异常
                File file = copyStreamToFile(is, fileName);
                if (file != null) {
                    resultFilePath = file.getPath();
                }
            } catch (FileNotFoundException e) {
                EasyLog.error(TAG, "<getPathFromInputStreamUri> FileNotFoundException" + e);
                if (isImage) {
                    resultFilePath = "image/*";
                }
            } catch (Exception e) {
                EasyLog.error(TAG, "<getPathFromInputStreamUri> 1" + e);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    EasyLog.error(TAG, "<getPathFromInputStreamUri> 2" + e);
                }
            }
        }
        EasyLog.debug(TAG, "<getPathFromInputStreamUri> real filePath: " + resultFilePath);
        return resultFilePath;
    }

    public static String getSaveDirectory(Context context, int type) {
        String directory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS) + File.separator + "投屏";
        if (CastSource.getInstance().mDeviceType != 0) {
             directory = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "量子套件";
        }
        return directory;
    }

    public static void scanMediaFile(Context context, File file) {
        if (file == null) {
            return;
        }
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        String packageName = "com.android.providers.media";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            packageName = "com.android.providers.media.module";
        }
        scannerIntent.setPackage(packageName);
        Uri scannerUri = Uri.fromFile(file);
        scannerIntent.setData(scannerUri);
        context.sendBroadcast(scannerIntent);
    }
}
