/*
 * Builds SQL selection strings for MediaStore file queries and holds groups of MIME types and file
 * extensions to feed them. Each builder turns one set into an OR-list or IN-list over a single
 * column. It then appends the same tail, which drops rows whose title starts with a dot and rows
 * with size zero or less. The MimeType sets are the usual inputs: extension sets suit
 * buildExtensionSelection and MIME-type sets suit buildMimeTypeSelection. Neither builder keeps
 * state, so each result depends only on the set passed in and its iteration order.
 */
package com.vivo.castsdk.common.utils;

import android.provider.MediaStore;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class MediaStoreConstants {
    /**
     * 52428800 bytes, that is 26214400 doubled, or 50 × 1024 × 1024.
     */
    public static final long BIG_FILE_LIMIT = 26214400L * 2; // 50M
    /**
     * Same string as MediaStore's name for the external volume.
     */
    public static final String EXTERNAL = "external";

    /**
     * For the set {zip, iso} this returns ( _data LIKE '%.zip' OR _data LIKE '%.iso') AND title
     * NOT LIKE '.%' AND _size>0, taking the column names from the FileColumns constants.
     * Extensions are expected without the leading dot, since the pattern adds '%.' itself.
     */
    public static String buildExtensionSelection(Set<String> extensionList) {
        StringBuilder sb = new StringBuilder();
        // mid is the text written at the top of each pass: first '( ', then ' OR ' between terms,
        // and finally '>0' to close the size test.
        String mid = "( ";
        // The loop has no exit test of its own. It ends only through the return once the iterator
        // is drained, which happens on the pass after the last term, right after '>0' is written.
        for (Iterator<String> it = extensionList.iterator(); ; ) {
            sb.append(mid);
            if (!it.hasNext()) {
                return sb.toString();
            }
            sb.append(MediaStore.Files.FileColumns.DATA);
            sb.append(" LIKE ");
            sb.append("'%.");
            sb.append(it.next());
            sb.append("'");
            if (it.hasNext()) {
                mid = " OR ";
            } else {
                // After the last extension the parenthesised OR-group is closed and the tail is
                // written up to the size column, leaving its comparison for the next pass.
                sb.append(") AND ");
                sb.append(MediaStore.Files.FileColumns.TITLE);
                sb.append(" NOT LIKE '.%' AND ");
                sb.append(MediaStore.Files.FileColumns.SIZE);
                mid = ">0";
            }
        }
    }

    /**
     * For a two-entry set this returns something like mime_type IN
     * ('application/pdf','text/plain') AND title NOT LIKE '.%' AND _size>0. Entries appear in the
     * set's iteration order, which for a HashSet is not the order they were added.
     */
    public static String buildMimeTypeSelection(Set<String> mimeTypeList) {
        StringBuilder sb = new StringBuilder();
        sb.append(MediaStore.Files.FileColumns.MIME_TYPE);
        sb.append(" IN (");
        Iterator<String> it = mimeTypeList.iterator();
        while (it.hasNext()) {
            sb.append("'");
            sb.append(it.next());
            sb.append("'");
            // The tail is added only after the last entry, so each earlier entry is followed by a
            // comma instead.
            if (!it.hasNext()) {
                sb.append(") AND ");
                sb.append(MediaStore.Files.FileColumns.TITLE);
                sb.append(" NOT LIKE '.%' AND ");
                sb.append(MediaStore.Files.FileColumns.SIZE);
                sb.append(">0");
            } else {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Each set is a public, non-final static field built with double-brace initialization, an
     * anonymous HashSet subclass filled in its instance initializer. Any caller can add to, remove
     * from or replace these sets, and every query built from them afterward sees the change.
     */
    public static class MimeType {
        public static final String APK = "application/vnd.android.package-archive";
        public static final String TEXT = "text/plain";

        /**
         * These three hold only the top-level type, with no slash or subtype.
         */
        public static final String AUDIO_MIME_TYPE = "audio";
        public static final String VIDEO_MIME_TYPE = "video";
        public static final String IMAGE_MIME_TYPE = "image";

        /**
         * BOOK_MIME_TYPE_SET and TXT_MIME_TYPE_SET hold the same single entry but are separate
         * objects, so a change to one does not reach the other. The same holds for
         * VCF_MIME_TYPE_SET and CONTACT_MIME_TYPE_SET.
         */
        public static HashSet<String> BOOK_MIME_TYPE_SET = new HashSet<String>() {{
            add("text/plain");
        }};

        /**
         * Groups PDF with the Word, PowerPoint and Excel types. The OpenXML template and slideshow
         * types found in WORD_, PPT_ and EXCEL_MIME_TYPE_SET are not included here, so a template
         * file matches those sets but not this one.
         */
        public static HashSet<String> OFFICE_MIME_TYPE_SET = new HashSet<String>() {{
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
        }};

        public static HashSet<String> PDF_MIME_TYPE_SET = new HashSet<String>() {{
            add("application/pdf");
        }};

        public static HashSet<String> APK_MIME_TYPE_SET = new HashSet<String>() {{
            add("application/vnd.android.package-archive");
        }};

        /**
         * Besides zip itself this includes gzip, tar, disk-image and ISO types; RAR and 7z have
         * their own sets below.
         */
        public static HashSet<String> ZIP_MIME_TYPE_SET = new HashSet<String>() {{
            add("application/zip");
            add("application/x-zip");
            add("application/x-zip-compressed");
            add("application/x-gzip");
            add("application/x-tar");
            add("application/x-gtar");
            add("application/x-apple-diskimage");
            add("application/gzip");
            add("application/x-iso9660-image");
        }};

        public static HashSet<String> RAR_MIME_TYPE_SET = new HashSet<String>() {{
            add("application/x-rar-compressed");
            add("application/rar");
        }};

        public static HashSet<String> X_7Z_MIME_TYPE_SET = new HashSet<String>() {{
            add("application/x-7z-compressed");
        }};

        public static HashSet<String> WORD_MIME_TYPE_SET = new HashSet<String>() {{
            add("application/msword");
            add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            add("application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        }};

        public static HashSet<String> PPT_MIME_TYPE_SET = new HashSet<String>() {{
            add("application/vnd.ms-powerpoint");
            add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
            add("application/vnd.openxmlformats-officedocument.presentationml.template");
            add("application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        }};

        public static HashSet<String> EXCEL_MIME_TYPE_SET = new HashSet<String>() {{
            add("application/vnd.ms-excel");
            add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            add("application/vnd.openxmlformats-officedocument.spreadsheetml.template");
        }};

        public static HashSet<String> TXT_MIME_TYPE_SET = new HashSet<String>() {{
            add("text/plain");
        }};

        public static HashSet<String> CSV_MIME_TYPE_SET = new HashSet<String>() {{
            add("text/comma-separated-values");
        }};

        public static HashSet<String> HTML_MIME_TYPE_SET = new HashSet<String>() {{
            add("text/html");
        }};

        public static HashSet<String> VCF_MIME_TYPE_SET = new HashSet<String>() {{
            add("text/x-vcard");
        }};

        public static HashSet<String> VCS_MIME_TYPE_SET = new HashSet<String>() {{
            add("text/x-vcalendar");
        }};

        /**
         * File extensions without a dot, suited to buildExtensionSelection, which prefixes each
         * with '%.'. This set gives four LIKE terms joined by OR.
         */
        public static HashSet<String> ZIP_EXTENSION_TYPE_SET = new HashSet<String>() {{
            add("zip");
            add("iso");
            add("rar");
            add("7z");
        }};

        /**
         * Passing this set to buildExtensionSelection gives ( _data LIKE '%.apk') AND title NOT
         * LIKE '.%' AND _size>0.
         */
        public static HashSet<String> APK_EXTENSION_TYPE_SET = new HashSet<String>() {{
            add("apk");
        }};

        /**
         * Repeated add calls with the same string leave a single entry, since a HashSet ignores
         * duplicates; image/jpeg is added three times but stored once.
         */
        public static HashSet<String> IMAGE_MIME_TYPE_SET = new HashSet<String>() {{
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
        }};

        /**
         * Matching against this set is by exact string. Two entries here have a top-level type
         * other than video, so testing a type against this set and testing it against the
         * VIDEO_MIME_TYPE prefix can give different answers.
         */
        public static HashSet<String> VIDEO_MIME_TYPE_SET = new HashSet<String>() {{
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
        }};

        /**
         * audio/flac is added twice, at different positions, and is stored once like the other
         * repeated entries.
         */
        public static HashSet<String> AUDIO_MIME_TYPE_SET = new HashSet<String>() {{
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
        }};

        public static HashSet<String> CONTACT_MIME_TYPE_SET = new HashSet<String>() {{
            add("text/x-vcard");
        }};
    }
}
