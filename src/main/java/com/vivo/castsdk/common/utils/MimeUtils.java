/*
 * Maps file names to MIME types and sorts MIME types into file kinds. The extension is cut from
 * the name and lower-cased, then looked up first in a fixed table built once in the static block
 * and then in the platform's MimeTypeMap. When both lookups fail the result is
 * application/octet-stream. The kind tests match a type either by its top-level prefix (image,
 * audio, video) or, ignoring case, against a short list of exact types. Some of those lists add
 * spellings that the table never produces.
 */
package com.vivo.castsdk.common.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File kinds of the drag-and-drop transfers, by MIME type: the MIME type guessed from a file's
 * extension, and one test per kind that the transfer dialogs and icons tell apart.
 */
public final class MimeUtils {
    /**
     * Returned when there is no extension or neither lookup knows it, so the guess methods never
     * return null.
     */
    public static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    /**
     * Filled once during class initialisation and only read afterwards. Its keys are lower case,
     * which matches the lower-casing done before each lookup.
     */
    private static final Map<String, String> EXTENSION_TO_MIME = new HashMap<>();

    static {
        // Rows are extension, then MIME type. The table is consulted before MimeTypeMap, so a
        // listed extension always gets this type even where the platform knows another. htm and
        // html share one type, as do jpg and jpeg.
        String[][] table = {
                {"psd", "image/vnd.adobe.photoshop"}, {"numbers", "application/vnd.apple.numbers"},
                {"pages", "application/vnd.apple.pages"}, {"key", "application/vnd.apple.keynote"},
                {"dwg", "image/vnd.dwg"}, {"dxf", "image/vnd.dxf"}, {"xmind", "application/vnd.xmind.workbook"},
                {"vsdx", "application/vnd.ms-visio.drawing"}, {"vsd", "application/vnd.visio"},
                {"md", "text/markdown"}, {"caj", "application/caj"}, {"azw3", "application/vnd.amazon.mobi8-ebook"},
                {"apk", "application/vnd.android.package-archive"}, {"zip", "application/zip"},
                {"rar", "application/x-rar-compressed"}, {"7z", "application/x-7z-compressed"},
                {"doc", "application/msword"},
                {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {"wps", "application/vnd.ms-works"}, {"pdf", "application/pdf"},
                {"ppt", "application/vnd.ms-powerpoint"},
                {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
                {"xls", "application/vnd.ms-excel"},
                {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {"txt", "text/plain"}, {"csv", "text/csv"}, {"htm", "text/html"}, {"html", "text/html"},
                {"vcf", "text/x-vcard"}, {"vcs", "text/x-vcalendar"},
                {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"bmp", "image/bmp"}, {"webp", "image/webp"}, {"heic", "image/heic"},
                {"mp3", "audio/mpeg"}, {"aac", "audio/aac"}, {"wav", "audio/x-wav"}, {"flac", "audio/flac"},
                {"m4a", "audio/mp4"}, {"ogg", "audio/ogg"}, {"amr", "audio/amr"},
                {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"mkv", "video/x-matroska"}, {"avi", "video/avi"},
                {"mov", "video/quicktime"}, {"webm", "video/webm"},
        };
        for (String[] row : table) {
            // If an extension were repeated, the last row's type would win.
            EXTENSION_TO_MIME.put(row[0], row[1]);
        }
    }

    private MimeUtils() {
    }

    /** The extension of the file's name, lower case and without the dot; "" when it has none. */
    public static String getExtension(File file) {
        // A null file yields an empty extension and therefore, through guessMimeTypeFromFile, the
        // default type.
        return file == null ? "" : getExtension(file.getName());
    }

    public static String getExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // The dot must come after the last slash, so a dot in a directory name is not taken.
        // Example: "dir.v2/readme" has its dot at 3 and its slash at 6, so it has no extension.
        // "a/b.TAR.GZ" gives "gz".
        int dot = fileName.lastIndexOf('.');
        int slash = fileName.lastIndexOf('/');
        if (dot < 0 || dot < slash) {
            return "";
        }
        // A trailing dot gives an empty extension, and a leading dot, as in ".profile", gives
        // everything after it.
        return fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static String guessMimeTypeFromExtension(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return DEFAULT_MIME_TYPE;
        }
        // Lower-cased here too, because callers may pass an extension that did not come from
        // getExtension.
        String ext = extension.toLowerCase(Locale.ROOT);
        String mime = EXTENSION_TO_MIME.get(ext);
        if (mime == null) {
            // MimeTypeMap may also return null for an extension it does not know, and the next
            // line maps that to the default.
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return mime == null ? DEFAULT_MIME_TYPE : mime;
    }

    public static String guessMimeTypeFromFile(File file) {
        return guessMimeTypeFromExtension(getExtension(file));
    }

    private static boolean isOneOf(String mimeType, String... types) {
        // A null type matches no kind; startsWith also rejects null, so every kind test returns
        // false for it.
        if (mimeType == null) {
            return false;
        }
        for (String type : types) {
            // The comparison ignores case, so "Application/PDF" still counts as PDF.
            if (type.equalsIgnoreCase(mimeType)) {
                return true;
            }
        }
        return false;
    }

    private static boolean startsWith(String mimeType, String prefix) {
        // Lower-casing only the type is enough because every prefix passed in is already lower
        // case.
        return mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith(prefix);
    }

    public static boolean isImageFile(String mimeType) {
        // Any image subtype passes, so the table's PSD, DWG and DXF types, which all start with
        // image/, pass this test as well as their own.
        return startsWith(mimeType, "image/");
    }

    public static boolean isAudioFile(String mimeType) {
        return startsWith(mimeType, "audio/");
    }

    public static boolean isVideoFile(String mimeType) {
        return startsWith(mimeType, "video/");
    }

    public static boolean isAPKFile(String mimeType) {
        return isOneOf(mimeType, "application/vnd.android.package-archive");
    }

    public static boolean isPsdFile(String mimeType) {
        // The second type is not in the table, so it matches only types that came from MimeTypeMap
        // or from outside this class.
        return isOneOf(mimeType, "image/vnd.adobe.photoshop", "application/x-photoshop");
    }

    public static boolean isNumbersFile(String mimeType) {
        return isOneOf(mimeType, "application/vnd.apple.numbers");
    }

    public static boolean isPagesFile(String mimeType) {
        return isOneOf(mimeType, "application/vnd.apple.pages");
    }

    public static boolean isKeyFile(String mimeType) {
        return isOneOf(mimeType, "application/vnd.apple.keynote");
    }

    public static boolean isCADFile(String mimeType) {
        // application/acad is matched even though the table maps dwg and dxf to their image/
        // types.
        return isOneOf(mimeType, "image/vnd.dwg", "image/vnd.dxf", "application/acad");
    }

    public static boolean isXmindFile(String mimeType) {
        return isOneOf(mimeType, "application/vnd.xmind.workbook");
    }

    public static boolean isVsdxFile(String mimeType) {
        return isOneOf(mimeType, "application/vnd.ms-visio.drawing", "application/vnd.visio");
    }

    public static boolean isMdFile(String mimeType) {
        return isOneOf(mimeType, "text/markdown");
    }

    public static boolean isCajFile(String mimeType) {
        return isOneOf(mimeType, "application/caj");
    }

    public static boolean isAzw3File(String mimeType) {
        return isOneOf(mimeType, "application/vnd.amazon.mobi8-ebook");
    }

    public static boolean isZipFile(String mimeType) {
        return isOneOf(mimeType, "application/zip", "application/x-zip-compressed");
    }

    public static boolean isRarFile(String mimeType) {
        return isOneOf(mimeType, "application/x-rar-compressed", "application/vnd.rar");
    }

    public static boolean is7ZFile(String mimeType) {
        return isOneOf(mimeType, "application/x-7z-compressed");
    }

    public static boolean isWordFile(String mimeType) {
        // The wps type counts as a word-processing document here, matching the table's wps row.
        return isOneOf(mimeType, "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-works");
    }

    public static boolean isPdfFile(String mimeType) {
        return isOneOf(mimeType, "application/pdf");
    }

    public static boolean isPowerPointFile(String mimeType) {
        return isOneOf(mimeType, "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation");
    }

    public static boolean isExcelFile(String mimeType) {
        return isOneOf(mimeType, "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    }

    public static boolean isTxtFile(String mimeType) {
        return isOneOf(mimeType, "text/plain");
    }

    public static boolean isCsvFile(String mimeType) {
        // Two spellings of CSV are accepted, although the table produces only text/csv.
        return isOneOf(mimeType, "text/csv", "text/comma-separated-values");
    }

    public static boolean isHtmlFile(String mimeType) {
        return isOneOf(mimeType, "text/html");
    }

    public static boolean isVcfFile(String mimeType) {
        return isOneOf(mimeType, "text/x-vcard", "text/vcard");
    }

    public static boolean isVcsFile(String mimeType) {
        return isOneOf(mimeType, "text/x-vcalendar", "text/calendar");
    }

    /** Documents that the office app opens for editing: word, spreadsheet, slides, PDF and text. */
    public static boolean isVivoOfficeFile(String mimeType) {
        // A union of five tests. For example, text/plain and application/pdf pass, while text/csv
        // and text/html do not.
        return isWordFile(mimeType) || isExcelFile(mimeType) || isPowerPointFile(mimeType)
                || isPdfFile(mimeType) || isTxtFile(mimeType);
    }
}
