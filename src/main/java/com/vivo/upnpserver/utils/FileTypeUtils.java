package com.vivo.upnpserver.utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/** A file's media type from its name's extension. */
public final class FileTypeUtils {
    private FileTypeUtils() {
    }

    /** The MIME type found for a file. */
    public static final class FileTypeInfo {
        public final String mimeType;

        FileTypeInfo(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    /** The type of the file at the path, or null when its extension has no known MIME type. */
    public static FileTypeInfo getTypeInfo(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) {
            return null;
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime == null ? null : new FileTypeInfo(mime);
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }
}
