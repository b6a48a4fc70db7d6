/*
 * Builds a plain record describing a file, either from a File or from a content Uri. The Uri form
 * first resolves the Uri to a path. When that path is an existing regular file it reuses the File
 * form; otherwise it fills the record from the path alone.
 */
package com.vivo.castsdk.common.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.easy.logger.EasyLog;

import java.io.File;

public class CustomFile {


    private static final String TAG = "CustomFile";

    public String path;
    public String title;
    public String name;
    public String mimeType;
    public String uri;
    public long lastModified = 0;
    public boolean isDir;
    public long size;
    public int count;


    public static CustomFile createFrom(Uri uri, Context context) {
        if (uri == null) {
            EasyLog.d(TAG, "uri is null");
            return null;
        }
        // An empty result leaves file null, which leads to the null return below.
        String fromUri = FileUtils.getFilePathFromContentUri(uri, context);
        File file = null;
        if (!TextUtils.isEmpty(fromUri)) {
            file = new File(fromUri);
            if (file.exists() && file.isFile()) {
                return createFrom(file);
            }
        }
        // Reached when the path is not an existing regular file, for example when it is missing or
        // is a directory. Fields are set from the path without checking it, lastModified stays 0,
        // and uri keeps the original Uri text.
        if (file != null) {
            CustomFile customFile = new CustomFile();
            customFile.name = file.getName();
            customFile.count = 1;
            customFile.size = file.length();
            customFile.mimeType = MimeUtils.guessMimeTypeFromFile(file);
            customFile.title = FileUtils.getNameFromFilename(customFile.name);
            customFile.isDir = false;
            customFile.lastModified = 0;
            customFile.path = fromUri;
            customFile.uri = uri.toString();
            return customFile;
        }

        EasyLog.d(TAG, "fromUri query content error");
        return null;
    }

    public static CustomFile createFrom(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        CustomFile customFile = new CustomFile();
        customFile.name = file.getName();
        customFile.title = FileUtils.getNameFromFilename(customFile.name);
        customFile.isDir = file.isDirectory();
        // Directories keep count 0; plain files count as 1.
        if (!customFile.isDir) {
            customFile.count = 1;
        }
        String extension = MimeUtils.getExtension(file);
        customFile.mimeType = MimeUtils.guessMimeTypeFromExtension(extension);
        customFile.lastModified = file.lastModified();
        customFile.path = file.getAbsolutePath();
        // Unlike the Uri form, uri here is the file: URI built from the path.
        customFile.uri = file.toURI().toString();
        return customFile;
    }
}
