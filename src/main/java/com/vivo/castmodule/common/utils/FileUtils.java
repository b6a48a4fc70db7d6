/*
 * Maps a MIME type string to one of the integer transfer-type codes declared in this class. It
 * asks a chain of MimeUtils predicates in a fixed order and keeps the first match. The ten narrow
 * formats (PSD through AZW3) are tested before the broad image, audio, APK and video checks, and
 * the archive and document checks follow. Anything no predicate accepts becomes TYPE_OTHER. No
 * constant here has the value 6, so the codes are not a contiguous range.
 */
package com.vivo.castmodule.common.utils;

import androidx.annotation.Nullable;
import com.vivo.castsdk.common.utils.MimeUtils;

public class FileUtils {

    public static final int TYPE_APPS = 4;

    public static final int TYPE_DOCUMENTS = 5;

    public static final int TYPE_IMAGES = 1;

    public static final int TYPE_MUSIC = 2;

    public static final int TYPE_VIDEO = 3;

    public static final int TYPE_OTHER = 7;

    public static final int TYPE_ZIP = 8;

    public static final int TYPE_RAR = 9;

    public static final int TYPE_X_7Z = 10;

    public static final int TYPE_WORD = 11;

    public static final int TYPE_PPT = 12;

    public static final int TYPE_EXCEL = 13;

    public static final int TYPE_TXT = 14;

    public static final int TYPE_CSV = 15;

    public static final int TYPE_HTML = 16;

    public static final int TYPE_VF = 17;

    public static final int TYPE_VCS = 18;

    public static final int TYPE_PDF = 19;

    public static final int TYPE_PSD = 20;

    public static final int TYPE_NUMBERS = 21;

    public static final int TYPE_PAGES = 22;

    public static final int TYPE_KEY = 23;

    public static final int TYPE_CAD = 24;

    public static final int TYPE_XMIND = 25;

    public static final int TYPE_VSDX = 26;

    public static final int TYPE_MD = 27;

    public static final int TYPE_AZW3 = 28;

    public static final int TYPE_CAJ = 29;

    /**
     * The first predicate that returns true decides the result, so a type accepted by several
     * checks gets the earlier code. For example, if a PSD type also passed isImageFile, it would
     * still yield TYPE_PSD (20), because isPsdFile is asked first. How a null mimeType is treated
     * depends entirely on the MimeUtils predicates.
     */
    public static int getTransferTypeByMimiDragType(@Nullable String mimeType) {
        int transferType;
        if (MimeUtils.isPsdFile(mimeType)) {
            transferType = TYPE_PSD;
        } else if (MimeUtils.isNumbersFile(mimeType)) {
            transferType = TYPE_NUMBERS;
        } else if (MimeUtils.isPagesFile(mimeType)) {
            transferType = TYPE_PAGES;
        } else if (MimeUtils.isKeyFile(mimeType)) {
            transferType = TYPE_KEY;
        } else if (MimeUtils.isCADFile(mimeType)) {
            transferType = TYPE_CAD;
        } else if (MimeUtils.isXmindFile(mimeType)) {
            transferType = TYPE_XMIND;
        } else if (MimeUtils.isVsdxFile(mimeType)) {
            transferType = TYPE_VSDX;
        } else if (MimeUtils.isMdFile(mimeType)) {
            transferType = TYPE_MD;
        } else if (MimeUtils.isCajFile(mimeType)) {
            transferType = TYPE_CAJ;
        } else if (MimeUtils.isAzw3File(mimeType)) {
            transferType = TYPE_AZW3;
        } else if (MimeUtils.isImageFile(mimeType)) {
            transferType = TYPE_IMAGES;
        } else if (MimeUtils.isAudioFile(mimeType)) {
            transferType = TYPE_MUSIC;
        } else if (MimeUtils.isAPKFile(mimeType)) {
            transferType = TYPE_APPS;
        } else if (MimeUtils.isVideoFile(mimeType)) {
            transferType = TYPE_VIDEO;
        } else if (MimeUtils.isZipFile(mimeType)) {
            transferType = TYPE_ZIP;
        } else if (MimeUtils.isRarFile(mimeType)) {
            transferType = TYPE_RAR;
        } else if (MimeUtils.is7ZFile(mimeType)) {
            transferType = TYPE_X_7Z;
        } else if (MimeUtils.isWordFile(mimeType)) {
            transferType = TYPE_WORD;
        } else if (MimeUtils.isPowerPointFile(mimeType)) {
            transferType = TYPE_PPT;
        } else if (MimeUtils.isExcelFile(mimeType)) {
            transferType = TYPE_EXCEL;
        } else if (MimeUtils.isTxtFile(mimeType)) {
            transferType = TYPE_TXT;
        } else if (MimeUtils.isCsvFile(mimeType)) {
            transferType = TYPE_CSV;
        } else if (MimeUtils.isHtmlFile(mimeType)) {
            transferType = TYPE_HTML;
        } else if (MimeUtils.isVcfFile(mimeType)) {
            transferType = TYPE_VF;
        } else if (MimeUtils.isPdfFile(mimeType)) {
            transferType = TYPE_PDF;
        } else if (MimeUtils.isVcsFile(mimeType)) {
            transferType = TYPE_VCS;
        } else if (MimeUtils.isVivoOfficeFile(mimeType)) {
            transferType = TYPE_DOCUMENTS;
        } else {
            transferType = TYPE_OTHER;
        }
        return transferType;
    }
}
