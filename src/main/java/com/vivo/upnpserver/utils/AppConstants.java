/*
 * Holds app-wide constants and path builders: launcher and helper package names, window-name
 * filters for panels, MediaStore URIs and query columns, system animation resource ids, cache and
 * screenshot directories, and sysfs paths for reading a display's EDID. Several fields are
 * computed once, when the class is first loaded, from CommonUtils, StoragePaths, Environment and
 * the application instance. That instance and storage must therefore be reachable the first time
 * any member is touched. The cache directory getters, by contrast, are evaluated again on every
 * call.
 */
package com.vivo.upnpserver.utils;

import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.vivo.upnpserver.application.UpnpApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 应用程序基本配置
 */

public class AppConstants {

    private static final String PACKAGE_DOMESTIC_LAUNCHER = "com.bbk.launcher2";
    private static final String PACKAGE_GOLAUNCHER = "com.android.launcher3";
    /**
     * Chosen once at class load: overseas builds get the AOSP launcher package and others get the
     * domestic one. The value doesn't follow later changes in the overseas check.
     */
    public static final String LAUNCHER_PACKAGE = CommonUtils.isOverseas() ? PACKAGE_GOLAUNCHER : PACKAGE_DOMESTIC_LAUNCHER;

    public static final String[] SMART_SHOT_PACKAGES = {
            "com.vivo.smartshot",
            "com.vivo.easyshare"
    };

    /**
     * Each entry is a window-name token tagged "inside:" or "outside:" and ended with "#". The
     * lists are plain ArrayLists, so any caller can add or remove entries and every other reader
     * sees the change.
     */
    public static final List<String> INSIDE_AND_OUTSIDE_PANELS = new ArrayList<String>(Arrays.asList(
            "inside:" + "UpnpBottomPanel" + "#",
            "inside:" + "UpnpCastPanel" + "#",
            "inside:" + "UpnpDocumentCastPanel" + "#",
            "inside:" + "DocumentCastGuideDialog" + "#",
            "inside:" + "FloatingBallIdleView" + "#",
            "inside:" + "VTipsPopupWindowVie" + "#",
            "inside:" + "CalloutToolsView" + "#",
            "outside:" + "StatusBar" + "#",
            "outside:" + "SecureInputMethod" + "#",
            "outside:" + "InCallActivity" + "#",
            "outside:" + "IncomingCallWindow" + "#",
            "outside:" + "ScreenshotSurface" + "#",
            "outside:" + "NotificationShade" + "#",
            "outside:" + "AlarmClock" + "#"));

    public static final List<String> INSIDE_PANELS = new ArrayList<String>(Arrays.asList(
            "inside:" + "UpnpBottomPanel" + "#",
            "inside:" + "UpnpCastPanel" + "#",
            "inside:" + "UpnpDocumentCastPanel" + "#",
            "inside:" + "DocumentCastGuideDialog" + "#",
            "inside:" + "FloatingBallIdleView" + "#",
            "inside:" + "VTipsPopupWindowVie" + "#",
            "inside:" + "CalloutToolsView" + "#"));

    /**
     * Unlike the two lists above, these outside entries have no trailing "#". As a result, the
     * same window gives different strings here and in INSIDE_AND_OUTSIDE_PANELS.
     */
    public static final List<String> OUTSIDE_PANELS = new ArrayList<String>(Arrays.asList(
            "outside:" + "StatusBar",
            "outside:" + "SecureInputMethod",
            "outside:" + "InCallActivity",
            "outside:" + "IncomingCallWindow",
            "outside:" + "ScreenshotSurface",
            "outside:" + "NotificationShade",
            "outside:" + "AlarmClock"));

    /**
     * Both URLs end with "version=", so a caller appends the version string. These and several of
     * the values below are not final and can be reassigned at runtime.
     */
    public static String LICENSE_URL = "https://ospo.vendor.example/outer/license/detail?name=com.vivo.upnpserver&version=";
    public static String LICENSE_URL_GLOBAL = "https://ospo.vendor-global.example/outer/license/detail?name=com.vivo.upnpserver&version=";

    public static String BROWSER_PACKAGE = "com.vivo.browser";
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();

    public static int STATE_NONE = 0;
    public static int STATE_ACTIVE = 1;

    public static String REMOTE_ON_TAG = "RemoteOn";

    /** Names of the virtual displays that this app's own mirroring creates. */
    public static final String[] VIRTUAL_DISPLAY_NAMES = {"vivomirrorscreen3", "screen"};

    /**
     * Wrappers that each expose one external-volume MediaStore content URI, for images, video and
     * audio.
     */
    public static class ImageMediaUri {
        public static final Uri CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    public static class VideoMediaUri {
        public static final Uri CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    public static class AudioMediaUri {
        public static final Uri CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * The numbers beside each name are the column indexes that a cursor built with this projection
     * returns them at.
     */
    public static final String[] MEDIA_COLUMNS = {MediaStore.Images.Media._ID,  //0
            MediaStore.Images.Media.SIZE,   //1
            MediaStore.Images.Media.DATA,   //2
            MediaStore.Images.Media.DISPLAY_NAME,//3
            MediaStore.Images.Media.BUCKET_ID, //4
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,//5
            MediaStore.Images.Media.MIME_TYPE,//6
            MediaStore.Images.Media.WIDTH,//7
            MediaStore.Images.Media.HEIGHT};//8

    public static final byte[] ENCODED_DATA = {-27, -67, -107, -23, -97, -77};

    // System animation resource ids
    public static final int ACTIVITY_CLOSE_ENTER_ANIM = UpnpApplication.getInstance().getResources().getIdentifier("activity_close_enter", "anim", "android");
    /**
     * Each id is looked up by name in the "android" package at class load. getIdentifier returns 0
     * when a name doesn't exist on the running platform, so 0 here means the animation was not
     * found.
     */
    public static final int ACTIVITY_CLOSE_EXIT_ANIM = UpnpApplication.getInstance().getResources().getIdentifier("activity_close_exit", "anim", "android");
    public static final int TASK_OPEN_ENTER_ANIM = UpnpApplication.getInstance().getResources().getIdentifier("task_open_enter", "anim", "android");
    public static final int TASK_OPEN_EXIT_ANIM = UpnpApplication.getInstance().getResources().getIdentifier("task_open_exit", "anim", "android");
    public static final int ACTIVITY_OPEN_ENTER_ANIM = UpnpApplication.getInstance().getResources().getIdentifier("activity_open_enter", "anim", "android");
    public static final int ACTIVITY_OPEN_EXIT_ANIM = UpnpApplication.getInstance().getResources().getIdentifier("activity_open_exit", "anim", "android");

    /**
     * Computed once at class load, so a storage root that changes later is not reflected here.
     * getScreenshotDir itself recomputes the path on each call.
     */
    public static final String SCREENSHOT_DIR = getScreenshotDir();

    public static String OTHER_LABEL = "other";

    public static String CAST_SERVICE_ACTION = "com.vivo.cast.SERVICE";

    public static String QRCODE_TYPE = "qrcode";

    /**
     * Each cache getter appends a fixed folder name to the app's private cache directory. For
     * example, a cache dir of /data/user/0/pkg/cache gives /data/user/0/pkg/cache/CacheAudioDir.
     * Only the string is built here; no directory is created.
     */
    public static String getCacheAudioDir() {
        File path = UpnpApplication.getInstance().getCacheDir();
        return path.getPath() + File.separator + "CacheAudioDir";
    }

    public static String getCacheImageDir() {
        File path = UpnpApplication.getInstance().getCacheDir();
        return path.getPath() + File.separator + "CacheImageDir";
    }

    public static String getCacheImageJpgDir() {
        File path = UpnpApplication.getInstance().getCacheDir();
        return path.getPath() + File.separator + "CacheImageDirJpg";
    }

    public static String getScreenshotDir() {
        return StoragePaths.getStorageRootPath() + File.separator + "/Pictures/Screenshots";
    }

    public static String getCacheVideoFrameDir() {
        File path = UpnpApplication.getInstance().getCacheDir();
        return path.getPath() + File.separator + "CacheVideoFrameDir";
    }

    public static String getCacheVideoFrameJpgDir() {
        File path = UpnpApplication.getInstance().getCacheDir();
        return path.getPath() + File.separator + "CacheVideoFrameDirJpg";
    }

    public static String DISPLAY_PREFIX = "display:";
    /**
     * sysfs locations of the EDID blob for the DP-1 connector under two different platform device
     * trees.
     */
    public static String DRM_EDID_PATH_QCOM = "/sys/devices/platform/soc/ae00000.qcom,mdss_mdp/drm/card0/card0-DP-1/edid";
    public static String DRM_EDID_PATH_DISPSYS = "/sys/devices/platform/14000000.dispsys_config/drm/card0/card0-DP-1/edid";
    /**
     * The fixed 8-byte EDID header 00 FF FF FF FF FF FF 00, written as lowercase hex. It can be
     * used to check that data read from the paths above starts as an EDID block.
     */
    public static String EDID_HEADER = "00ffffffffffff00";
}
