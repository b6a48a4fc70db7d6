/*
 * Every name lookup goes through getExtension and then the platform MimeTypeMap, and an unknown
 * extension becomes application/octet-stream rather than null. The is* checks first pass their
 * argument through mimeOf, which keeps a value shaped like a MIME type and maps anything else by
 * its extension. They then test set membership, compare extensions, or test a MIME prefix or
 * suffix. Several public methods are only aliases of others.
 */
package com.vivo.castmodule;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;
import java.util.Set;

/**
 * MIME type and file-kind lookups for files moved between the devices. The kinds come from the
 * tables in {@link MimeTypes}; a name's type comes from its extension. The is* checks take either
 * a MIME type ("video/mp4") or a file name or path ("/sdcard/a.mp4").
 */
public final class MimeTypeUtils {
    public static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    private MimeTypeUtils() {
    }

    /** The extension of a name or path, lower case without the dot, or "" when it has none. */
    public static String getExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // The text before the last '/' is dropped, so a dot in a directory does not count:
        // "/a.b/readme" gives "". "/sdcard/Report.DOCX" gives "docx", "x.tar.gz" gives "gz" and
        // ".hidden" gives "hidden".
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static String getSuffix(String fileName) {
        return getExtension(fileName);
    }

    public static String getFileExtension(String fileName) {
        return getExtension(fileName);
    }

    /** The MIME type of an extension, or null when it is unknown. */
    public static String getMimeTypeFromExtension(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        // Lower-cased again because callers may pass an extension that did not come from
        // getExtension.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }

    public static String getMimeTypeBySuffix(String suffix) {
        String type = getMimeTypeFromExtension(suffix);
        // Because of this fallback, getMimeType never returns null.
        return type == null ? DEFAULT_MIME_TYPE : type;
    }

    /** The MIME type of a file name, or application/octet-stream when its extension is unknown. */
    public static String getMimeType(String fileName) {
        return getMimeTypeBySuffix(getExtension(fileName));
    }

    public static String getMimeType(File file) {
        return file == null ? DEFAULT_MIME_TYPE : getMimeType(file.getName());
    }

    public static String getFileType(File file) {
        return getMimeType(file);
    }

    /** The file type counted in the open-file statistics: the extension of the path. */
    public static String buildFileInfoList(String filePath) {
        return getExtension(filePath);
    }

    private static String mimeOf(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // Only the six listed top-level types count as MIME strings, and the top-level part must
        // be lower case. "image/JPEG" is kept as "image/jpeg". "Video/MP4" is treated as a name,
        // its extension is "", and it maps to application/octet-stream. An empty value gives "",
        // so every set lookup and prefix test on it fails.
        if (value.matches("^(application|audio|font|image|text|video)/[\\w.+-]+$")) {
            return value.toLowerCase(Locale.ROOT);
        }
        return getMimeType(value);
    }

    private static boolean in(Set<?> set, String value) {
        return set.contains(mimeOf(value));
    }

    public static boolean isImage(String value) {
        String mime = mimeOf(value);
        // A name with an unknown extension maps to application/octet-stream, so it fails both the
        // set test and the prefix test.
        return MimeTypes.imageMimeTypes.contains(mime) || mime.startsWith("image/");
    }

    public static boolean isVideo(String value) {
        String mime = mimeOf(value);
        return MimeTypes.videoMimeTypes.contains(mime) || mime.startsWith("video/");
    }

    public static boolean isAudio(String value) {
        String mime = mimeOf(value);
        return MimeTypes.audioMimeTypes.contains(mime) || mime.startsWith("audio/");
    }

    public static boolean isText(String value) {
        String mime = mimeOf(value);
        return in(MimeTypes.textMimeTypes, value) || mime.startsWith("text/");
    }

    public static boolean isImageType(String type) {
        return isImage(type);
    }

    public static boolean isVideoType(String type) {
        return isVideo(type);
    }

    public static boolean isAudioType(String type) {
        return isAudio(type);
    }

    public static boolean isImageMime(String mime) {
        return isImage(mime);
    }

    public static boolean isVideoMime(String mime) {
        return isVideo(mime);
    }

    public static boolean isApk(String value) {
        return MimeTypes.apkExtensions.contains(getExtension(value)) || in(MimeTypes.apkInstallMimeTypes, value);
    }

    public static boolean isZip(String value) {
        // The extension test covers names ("a.ZIP" gives true) and the second test covers a MIME
        // string.
        return "zip".equals(getExtension(value)) || "application/zip".equals(mimeOf(value));
    }

    public static boolean isRar(String value) {
        return in(MimeTypes.rarMimeTypes, value) || "rar".equals(getExtension(value));
    }

    public static boolean isArchive(String value) {
        return MimeTypes.archiveExtensions.contains(getExtension(value)) || in(MimeTypes.archiveMimeTypes, value)
                || in(MimeTypes.sevenZipMimeTypes, value);
    }

    public static boolean isPdf(String value) {
        return in(MimeTypes.pdfMimeTypes, value);
    }

    public static boolean isWord(String value) {
        return in(MimeTypes.wordMimeTypes, value);
    }

    public static boolean isExcel(String value) {
        return in(MimeTypes.excelMimeTypes, value);
    }

    public static boolean isPpt(String value) {
        return in(MimeTypes.powerPointMimeTypes, value);
    }

    public static boolean isTxt(String value) {
        return in(MimeTypes.plainTextMimeTypes, value);
    }

    public static boolean isCsv(String value) {
        return in(MimeTypes.csvMimeTypes, value) || "csv".equals(getExtension(value));
    }

    public static boolean isHtml(String value) {
        return in(MimeTypes.htmlMimeTypes, value);
    }

    public static boolean isContact(String value) {
        return in(MimeTypes.vcardMimeTypes, value) || in(MimeTypes.vcardAliasMimeTypes, value);
    }

    public static boolean isCalendar(String value) {
        return in(MimeTypes.vcalendarMimeTypes, value);
    }

    public static boolean isFlash(String value) {
        return "swf".equals(getExtension(value)) || "application/x-shockwave-flash".equals(mimeOf(value));
    }

    public static boolean isJson(String value) {
        return "json".equals(getExtension(value)) || "application/json".equals(mimeOf(value));
    }

    public static boolean isXml(String value) {
        String mime = mimeOf(value);
        // The "/xml" suffix matches "text/xml" and "application/xml" but not "image/svg+xml".
        return "xml".equals(getExtension(value)) || mime.endsWith("/xml");
    }

    public static boolean isPsd(String value) {
        return "psd".equals(getExtension(value));
    }

    public static boolean isSqlite(String value) {
        // Only the extension is checked, so a MIME string matches only through whatever follows
        // its last dot.
        String ext = getExtension(value);
        return "db".equals(ext) || "sqlite".equals(ext);
    }

    public static boolean isFont(String value) {
        String ext = getExtension(value);
        return "ttf".equals(ext) || "otf".equals(ext) || "woff".equals(ext) || mimeOf(value).startsWith("font/");
    }

    public static boolean isEbook(String value) {
        String ext = getExtension(value);
        return "epub".equals(ext) || "mobi".equals(ext);
    }

    public static boolean isIcon(String value) {
        return "ico".equals(getExtension(value));
    }

    public static boolean isSpreadsheet(String value) {
        String ext = getExtension(value);
        return "ods".equals(ext) || "numbers".equals(ext);
    }

    public static boolean isBinary(String value) {
        // A name with no extension, such as "README", maps to the default type and counts as
        // binary. An empty value does not.
        return DEFAULT_MIME_TYPE.equals(mimeOf(value)) || "bin".equals(getExtension(value));
    }

    /** A document that can be opened, edited and synced back: word, excel, powerpoint and text. */
    public static boolean isEditableDocument(String value) {
        return isWord(value) || isExcel(value) || isPpt(value) || isTxt(value);
    }

    /** The types that the notes app takes on a drop: text and pictures. */
    public static boolean isSupportedType(String type) {
        return isText(type) || isImage(type);
    }

    /** Files other than pictures, audio and video need the all-files permission to be written. */
    public static boolean hasNoFilePermission(String mime) {
        // Any value that is not an image, audio or video counts, including an empty string and
        // names with unknown extensions.
        return !(isImage(mime) || isAudio(mime) || isVideo(mime));
    }
}
