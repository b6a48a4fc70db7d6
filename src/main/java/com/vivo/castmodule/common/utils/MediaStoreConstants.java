/*
 * Holds constants for MediaStore file queries: MIME type groups, file-extension groups and a size
 * limit. It also has two builders that turn a set of extensions or MIME types into a SQL selection
 * over MediaStore.Files columns. Each set is a HashSet filled through an anonymous subclass's
 * instance initializer. The builders iterate these sets, so the order of terms in a clause follows
 * HashSet iteration order. Both builders append the same extra filter, which excludes titles
 * starting with a dot and rows whose size is not above zero.
 */
package com.vivo.castmodule.common.utils;

import android.provider.MediaStore;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class MediaStoreConstants {

    /**
     * Matches the MediaStore volume name for shared external storage.
     */
    public static final String EXTERNAL = "external";

    /**
     * 50 * 1024 * 1024 is 52,428,800 bytes. The product is computed in int arithmetic, where it
     * fits, and is then widened to long.
     */
    public static final long BIG_FILE_LIMIT = 50 * 1024 * 1024;

    /**
     * The first three constants are bare top-level types with no slash, unlike the full type
     * strings in the sets below.
     */
    public static class MimeType {
        public static final String IMAGE_MIME_TYPE = "image";

        public static final String AUDIO_MIME_TYPE = "audio";

        public static final String VIDEO_MIME_TYPE = "video";

        public static final String APK = "application/vnd.android.package-archive";

        public static final String TEXT = "text/plain";

        /**
         * The anonymous HashSet subclass declares serialVersionUID because HashSet is
         * Serializable. Every set below is public, static and non-final, so any change a caller
         * makes is seen by all users.
         */
        public static HashSet<String> BOOK_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add(TEXT);
            }
        };

        /**
         * Overlaps the PDF, Word, PowerPoint and Excel sets, but it is not their union. It adds
         * mspowerpoint, msexcel and vnd.ms-word, and it lacks the OpenXML template and slideshow
         * types those sets include.
         */
        public static HashSet<String> OFFICE_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("application/pdf");
                add("application/msword");
                add("application/mspowerpoint");
                add("application/msexcel");
                add("application/vnd.ms-excel");
                add("application/vnd.ms-word");
                add("application/vnd.ms-powerpoint");
                add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
                add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            }
        };

        public static HashSet<String> APK_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add(APK);
            }
        };

        /**
         * Despite the name, this set also holds gzip, tar, Apple disk image and ISO 9660 types.
         * RAR and 7z types are kept in their own sets.
         */
        public static HashSet<String> ZIP_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("application/zip");
                add("application/x-zip");
                add("application/x-zip-compressed");
                add("application/x-gzip");
                add("application/x-tar");
                add("application/x-gtar");
                add("application/x-apple-diskimage");
                add("application/gzip");
                add("application/x-iso9660-image");
            }
        };

        public static HashSet<String> RAR_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("application/x-rar-compressed");
                add("application/rar");
            }
        };

        public static HashSet<String> X_7Z_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("application/x-7z-compressed");
            }
        };

        public static HashSet<String> WORD_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("application/msword");
                add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                add("application/vnd.openxmlformats-officedocument.wordprocessingml.template");
            }
        };

        public static HashSet<String> PPT_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("application/vnd.ms-powerpoint");
                add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
                add("application/vnd.openxmlformats-officedocument.presentationml.template");
                add("application/vnd.openxmlformats-officedocument.presentationml.slideshow");
            }
        };

        public static HashSet<String> EXCEL_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("application/vnd.ms-excel");
                add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                add("application/vnd.openxmlformats-officedocument.spreadsheetml.template");
            }
        };

        /**
         * Holds the same single entry as BOOK_MIME_TYPE_SET.
         */
        public static HashSet<String> TXT_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("text/plain");
            }
        };

        public static HashSet<String> CSV_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("text/comma-separated-values");
            }
        };

        public static HashSet<String> HTML_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("text/html");
            }
        };

        /**
         * Holds the same single entry as CONTACT_MIME_TYPE_SET.
         */
        public static HashSet<String> VCF_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("text/x-vcard");
            }
        };

        public static HashSet<String> PDF_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("application/pdf");
            }
        };

        public static HashSet<String> VCS_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("text/x-vcalendar");
            }
        };

        /**
         * Extensions are stored without a dot, because buildExtensionSelection adds "%." before
         * each one. Unlike ZIP_MIME_TYPE_SET, this set also covers rar and 7z.
         */
        public static HashSet<String> ZIP_EXTENSION_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("zip");
                add("iso");
                add("rar");
                add("7z");
            }
        };

        public static HashSet<String> APK_EXTENSION_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("apk");
            }
        };

        /**
         * A HashSet ignores repeated adds, so the 39 add calls here leave 33 distinct entries;
         * image/jpeg, for example, is added three times but stored once.
         */
        public static HashSet<String> IMAGE_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("image/bmp");
                add("image/gif");
                add("image/heic");
                add("image/heic-sequence");
                add("image/heif");
                add("image/heif-sequence");
                add("image/ico");
                add("image/ico");
                add("image/ief");
                add("image/jpeg");
                add("image/jpeg");
                add("image/jpeg");
                add("image/pcx");
                add("image/png");
                add("image/svg+xml");
                add("image/svg+xml");
                add("image/tiff");
                add("image/tiff");
                add("image/vnd.djvu");
                add("image/vnd.djvu");
                add("image/vnd.wap.wbmp");
                add("image/x-cmu-raster");
                add("image/x-coreldraw");
                add("image/x-coreldrawpattern");
                add("image/x-coreldrawtemplate");
                add("image/x-corelphotopaint");
                add("image/x-icon");
                add("image/x-jg");
                add("image/x-jng");
                add("image/x-ms-bmp");
                add("image/x-photoshop");
                add("image/x-portable-anymap");
                add("image/x-portable-bitmap");
                add("image/x-portable-graymap");
                add("image/x-portable-pixmap");
                add("image/x-rgb");
                add("image/x-xbitmap");
                add("image/x-xpixmap");
                add("image/x-xwindowdump");
            }
        };

        /**
         * Repeated entries such as video/mpeg collapse to one. Two entries,
         * x-conference/x-cooltalk and x-epoc/x-sisx-app, are not under video/, so membership here
         * does not agree with a check on the video prefix.
         */
        public static HashSet<String> VIDEO_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("video/avi");
                add("video/3gpp");
                add("video/3gpp");
                add("video/3gpp");
                add("video/dl");
                add("video/dv");
                add("video/dv");
                add("video/fli");
                add("video/m4v");
                add("video/mpeg");
                add("video/mpeg");
                add("video/mpeg");
                add("video/mp4");
                add("video/f4v");
                add("video/mts");
                add("video/mpeg");
                add("video/mp2p");
                add("video/quicktime");
                add("video/quicktime");
                add("video/vnd.mpegurl");
                add("video/x-la-asf");
                add("video/x-la-asf");
                add("video/x-mng");
                add("video/x-ms-asf");
                add("video/x-ms-asf");
                add("video/x-ms-wm");
                add("video/x-ms-wmv");
                add("video/x-ms-wmx");
                add("video/x-ms-wvx");
                add("video/x-msvideo");
                add("video/x-sgi-movie");
                add("video/x-webex");
                add("x-conference/x-cooltalk");
                add("x-epoc/x-sisx-app");
                add("video/x-matroska");
                add("video/x-real");
            }
        };

        /**
         * audio/midi is added four times and audio/flac twice; each is stored once.
         */
        public static HashSet<String> AUDIO_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("audio/3gpp");
                add("audio/amr");
                add("audio/basic");
                add("audio/midi");
                add("audio/midi");
                add("audio/midi");
                add("audio/midi");
                add("audio/mobile-xmf");
                add("audio/mpeg");
                add("audio/mpeg");
                add("audio/ape");
                add("audio/flac");
                add("audio/mp4");
                add("audio/mpegurl");
                add("audio/prs.sid");
                add("audio/x-aiff");
                add("audio/x-aiff");
                add("audio/x-aiff");
                add("audio/x-gsm");
                add("audio/x-mpegurl");
                add("audio/x-ms-wma");
                add("audio/x-ms-wax");
                add("audio/x-pn-realaudio");
                add("audio/x-pn-realaudio");
                add("audio/x-pn-realaudio");
                add("audio/x-realaudio");
                add("audio/x-scpls");
                add("audio/x-sd2");
                add("audio/x-wav");
                add("audio/x-qcp");
                add("audio/x-aac");
                add("audio/flac");
            }
        };

        /**
         * Holds the same single entry as VCF_MIME_TYPE_SET.
         */
        public static HashSet<String> CONTACT_MIME_TYPE_SET = new HashSet<String>() {
            private static final long serialVersionUID = 1L;
            {
                add("text/x-vcard");
            }
        };

    }


    /**
     * Builds an OR of suffix matches on the _data column, wrapped in parentheses, then appends the
     * dot-title and positive-size filters. For example, with the set {zip, iso} iterated in that
     * order, the result is "( _data LIKE '%.zip' OR _data LIKE '%.iso') AND title NOT LIKE '.%'
     * AND _size>0". Extension values are concatenated into the SQL text as they are.
     */
    public static String buildExtensionSelection(Set<String> validExtensions) {
        StringBuilder selection = new StringBuilder();
        Iterator<String> iterator = validExtensions.iterator();
        String extensionSelect = "( ";

        // Each pass first appends the pending separator. The first pass writes the opening "( ",
        // later passes write " OR ", and once the final extension closes the clause the separator
        // is empty. The next pass then finds no element and returns.
        while (true) {
            selection.append(extensionSelect);
            if (!iterator.hasNext()) {
                return selection.toString();
            }

            selection.append(MediaStore.Files.FileColumns.DATA).append(" LIKE ")
                    .append("'%.").append(iterator.next()).append("'");
            if (iterator.hasNext()) {
                extensionSelect = " OR ";
            } else {
                selection.append(") AND ").append(MediaStore.Files.FileColumns.TITLE).append(" NOT LIKE '.%' AND ")
                        .append(MediaStore.Files.FileColumns.SIZE).append(">0");
                extensionSelect = "";
            }
        }
    }


    /**
     * Builds an IN list on the mime_type column, then the same dot-title and size filters. For {a,
     * b} iterated in that order, the result is "mime_type IN ('a','b') AND title NOT LIKE '.%' AND
     * _size>0". A comma is appended only while another element follows. The closing part is added
     * after the last element, so the IN list is closed only when the set yields at least one
     * element.
     */
    public static String buildMimeTypeSelection(Set<String> validMimeTypeSet) {
        StringBuilder mimeTypeSeletcion = new StringBuilder();
        mimeTypeSeletcion.append(MediaStore.Files.FileColumns.MIME_TYPE).append(" IN (");
        String extensionSelect = "";
        for (Iterator<String> iterator = validMimeTypeSet.iterator(); iterator.hasNext(); ) {
            mimeTypeSeletcion.append("'");
            mimeTypeSeletcion.append(iterator.next());
            mimeTypeSeletcion.append("'");
            if (iterator.hasNext()) {
                extensionSelect = ",";
            } else {
                mimeTypeSeletcion.append(") AND ").append(MediaStore.Files.FileColumns.TITLE).append(" NOT LIKE '.%' AND ")
                        .append(MediaStore.Files.FileColumns.SIZE).append(">0");
                extensionSelect = "";
            }

            mimeTypeSeletcion.append(extensionSelect);
        }

        return mimeTypeSeletcion.toString();
    }

}
