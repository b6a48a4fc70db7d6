/*
 * Reads display name, size and date-added for a Uri through its ContentResolver, using only the
 * first row. A missing column or a failed query leaves defaults: size -1 and dateAdded 0. The name
 * then comes from the _data column or, failing that, from the last path segment of the Uri.
 */
package com.vivo.castmodule;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.vivo.easy.logger.EasyLog;

public abstract class UriUtils {

    public static FileInfo queryFileInfo(Context context, Uri fileUri) {
        // Only a Uri with no scheme is rejected, by throwing before any query.
        if (fileUri.getScheme() == null) {
            throw new RuntimeException("Only scheme content:// is accepted");
        }

        FileInfo fileInfo = new FileInfo();

        // -1 marks the size as unknown when the query fails or has no SIZE column.
        fileInfo.size = -1L;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(fileUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (sizeIndex != -1) {
                    fileInfo.size = cursor.getLong(sizeIndex);
                }
                int displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                String displayName = null;
                if (displayNameIndex != -1) {
                    displayName = cursor.getString(displayNameIndex);
                }

                // Falls back to the _data column when there is no display name column or its value
                // is null.
                if (displayNameIndex == -1 || displayName == null) {
                    //没有显示名称时尝试取_data
                    int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (data != -1) {
                        displayName = cursor.getString(data);
                    }
                }

                fileInfo.displayName = displayName;
                int dateAdded = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
                if (dateAdded != -1) {
                    fileInfo.dateAdded = cursor.getInt(dateAdded);
                }
            }
        } catch (Exception e) {
            // Query errors are logged and not rethrown, so the caller still gets a FileInfo with
            // the defaults.
            EasyLog.error("UriUtils", "getDisplayNameSize: e ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Example: when the cursor gave no name, a Uri whose path ends in /files/report.pdf yields
        // report.pdf.
        if (fileInfo.displayName == null) {
            fileInfo.displayName = fileUri.getLastPathSegment();
        }

        return fileInfo;
    }

    public static class FileInfo {
        //显示名称
        public String displayName;
        //文件大小
        public long size;
        /**
         * Read with getInt, and stays 0 when the column is absent.
         */
        public int dateAdded;
    }
}
