/*
 * Static sets of MIME type strings and file extensions, grouped by file category. Each set is an
 * anonymous HashSet subclass filled by an instance initializer when the class loads. The fields
 * are raw-typed, public and non-final, so any caller can add or remove entries or replace a whole
 * set. A membership test matches only the exact string stored here, with no case folding.
 * Categories overlap, so one type can belong to several sets.
 */
package com.vivo.castmodule;

import java.util.HashSet;

public abstract class MimeTypes {
  public static HashSet plainTextMimeTypes = new HashSet<String>() {
    {
      add("text/plain");
    }
  };
  /**
   * Groups PDF with ms-prefixed, vnd.ms-prefixed and OpenXML names for word, spreadsheet and
   * presentation files; it has no template or slideshow types, so those match only the per-format
   * sets below.
   */
  public static HashSet documentMimeTypes = new HashSet<String>() {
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
  /**
   * application/pdf is also in documentMimeTypes, so a PDF matches both sets.
   */
  public static HashSet pdfMimeTypes = new HashSet<String>() {
    {
      add("application/pdf");
    }
  };
  public static HashSet apkInstallMimeTypes = new HashSet<String>() {
    {
      add("application/vnd.android.package-archive");
    }
  };
  /**
   * Covers zip, gzip, tar, disk-image and ISO types; RAR and 7z types are kept in their own sets,
   * while archiveExtensions lists all four extensions together.
   */
  public static HashSet archiveMimeTypes = new HashSet<String>() {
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

  public static HashSet rarMimeTypes = new HashSet<String>() {
    {
      add("application/x-rar-compressed");
      add("application/rar");
    }
  };

  public static HashSet sevenZipMimeTypes = new HashSet<String>() {
    {
      add("application/x-7z-compressed");
    }
  };

  /**
   * Adds the OpenXML template type that documentMimeTypes lacks, but omits
   * application/vnd.ms-word, which only documentMimeTypes holds.
   */
  public static HashSet wordMimeTypes = new HashSet<String>() {
    {
      add("application/msword");
      add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
      add("application/vnd.openxmlformats-officedocument.wordprocessingml.template");
    }
  };

  /**
   * Includes template and slideshow types; application/mspowerpoint appears only in
   * documentMimeTypes.
   */
  public static HashSet powerPointMimeTypes = new HashSet<String>() {
    {
      add("application/vnd.ms-powerpoint");
      add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
      add("application/vnd.openxmlformats-officedocument.presentationml.template");
      add("application/vnd.openxmlformats-officedocument.presentationml.slideshow");
    }
  };

  /**
   * Includes the OpenXML template type; application/msexcel appears only in documentMimeTypes.
   */
  public static HashSet excelMimeTypes = new HashSet<String>() {
    {
      add("application/vnd.ms-excel");
      add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
      add("application/vnd.openxmlformats-officedocument.spreadsheetml.template");
    }
  };
  /**
   * Holds the same entry as plainTextMimeTypes but is a separate set object, so a change to one
   * does not show in the other.
   */
  public static HashSet textMimeTypes = new HashSet<String>() {
    {
      add("text/plain");
    }
  };
  public static HashSet csvMimeTypes = new HashSet<String>() {
    {
      add("text/comma-separated-values");
    }
  };
  public static HashSet htmlMimeTypes = new HashSet<String>() {
    {
      add("text/html");
    }
  };
  public static HashSet vcardMimeTypes = new HashSet<String>() {
    {
      add("text/x-vcard");
    }
  };
  public static HashSet vcalendarMimeTypes = new HashSet<String>() {
    {
      add("text/x-vcalendar");
    }
  };
  /**
   * Extensions are stored lowercase and without a leading dot, and a lookup matches only that
   * exact form.
   */
  public static HashSet archiveExtensions = new HashSet<String>() {
    {
      add("zip");
      add("iso");
      add("rar");
      add("7z");
    }
  };
  public static HashSet apkExtensions = new HashSet<String>() {
    {
      add("apk");
    }
  };
  /**
   * Several strings are added more than once; a HashSet keeps one entry per distinct string, so
   * the repeats change neither membership nor size.
   */
  public static HashSet imageMimeTypes = new HashSet<String>() {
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
   * Besides video types, this set also holds x-conference/x-cooltalk and x-epoc/x-sisx-app, so
   * membership here does not imply a video/ prefix.
   */
  public static HashSet videoMimeTypes = new HashSet<String>() {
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
   * audio/mp4 here is distinct from video/mp4 in videoMimeTypes; repeated strings such as
   * audio/flac are stored once.
   */
  public static HashSet audioMimeTypes = new HashSet<String>() {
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
   * Holds the same single string as vcardMimeTypes in a separate set object, so editing one leaves
   * the other unchanged.
   */
  public static HashSet vcardAliasMimeTypes = new HashSet<String>() {
    {
      add("text/x-vcard");
    }
  };
}
