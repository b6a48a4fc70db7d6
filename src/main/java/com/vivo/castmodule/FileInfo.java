/*
 * Builds the file record for a phone file from either a java.io.File or a Uri. A "file" Uri is
 * turned back into a File and takes that path. Any other Uri is read from the first row the
 * content resolver returns. In both cases the MIME type falls back to the name's extension through
 * MimeTypeUtils.
 */
package com.vivo.castmodule;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;

/** What the PC's file manager is told about one file of the phone: name, type, size, times, location. */
public class FileInfo {
    public Uri uri;
    public String displayName;
    public String mimeType;
    public long size;
    public long dateModified;
    /** Set for an installable package, whose icon is its thumbnail. */
    public String apkPath;

    /**
     * A null or missing file gives null. Here dateModified is already in milliseconds, and apkPath
     * is set only when the name counts as an APK.
     */
    public static FileInfo fromFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        FileInfo info = new FileInfo();
        info.uri = Uri.fromFile(file);
        info.displayName = file.getName();
        info.mimeType = MimeTypeUtils.getMimeType(file);
        info.size = file.length();
        info.dateModified = file.lastModified();
        if (MimeTypeUtils.isApk(file.getName())) {
            info.apkPath = file.getAbsolutePath();
        }
        return info;
    }

    /**
     * The uri must not be null, because its scheme is read before the try block.
     */
    public static FileInfo fromUri(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return fromFile(new File(uri.getPath()));
        }
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            FileInfo info = new FileInfo();
            info.uri = uri;
            // A provider may leave out any of these columns. The name then falls back to the Uri's
            // last path segment, the size to -1 and the time to 0. DATE_MODIFIED is in seconds, so
            // 1700 becomes 1700000 ms. A null cursor, an empty result or a RuntimeException gives
            // null.
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            info.displayName = index == -1 ? uri.getLastPathSegment() : cursor.getString(index);
            index = cursor.getColumnIndex(OpenableColumns.SIZE);
            info.size = index == -1 ? -1L : cursor.getLong(index);
            index = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
            info.dateModified = index == -1 ? 0L : cursor.getLong(index) * 1000L;
            String type = context.getContentResolver().getType(uri);
            info.mimeType = type != null ? type : MimeTypeUtils.getMimeType(info.displayName);
            return info;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
