/*
 * Holds process-wide cast settings as static state and helpers. It probes device capabilities: the
 * CPU name from /proc/cpuinfo, system properties and color management and picture-in-picture
 * through reflection, and HEVC encoder lookup. It also gates on Android versions and keeps public
 * mutable flags that other code reads and writes directly. getScreenLevel turns a screen rect into
 * a level from 0 to 5, which getVideoConfig uses to pick an entry from VideoConfigTable.
 * Background second-screen support combines a platform block list, a model block list matched
 * against the build name, and the sink's maximum resolution.
 */
package com.vivo.castsdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castmodule.SinkResolutionUtils;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.sdk.source.CastSourceConfig;
import com.vivo.easy.logger.EasyLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public class GlobalSettings {

    public static final int ANDROID_VERSION_SDK_INT = 31;
    public static final int ANDROID_VERSION_SDK_INT_Q = 29;
    public static final int ANDROID_VERSION_SDK_INT_R = 30;
    public static final int ANDROID_VERSION_SDK_INT_SV2 = 32;
    public static final int ANDROID_VERSION_SDK_INT_T = 33;
    public static final int ANDROID_VERSION_SDK_INT_U = 34;
    public static final int ANDROID_VERSION_SDK_INT_V = 35;
    public static final String ANYWHERE_CONTROL_SHARING = "anywhere_control_sharing";
    private static final int BIT_RATE_1K = 4500000;
    private static final int BIT_RATE_2K = 9000000;
    private static final int BIT_RATE_480P = 1000000;
    private static final int BIT_RATE_4K = 20000000;
    private static final int BIT_RATE_600P = 1500000;
    private static final int BIT_RATE_720P = 2250000;
    public static final String BROADCAST_CUSTOMIZE_PERMISSION = "android.permission.STOP_APP_SWITCHES";
    private static final String CAST_PREFERENCE_NAME = "CastSettings";
    public static final int CLIP_SWITCH_OFF = 0;
    public static final int CLIP_SWITCH_ON = 1;
    public static final int CLONEDPROFILE_USER_ID = 999;
    public static final int DEFAULT_I_FRAME = 1;
    public static final String EASY_SHARE_FORCE_BRIGHTNESS_OFF = "easy_share_force_brightness_off";
    public static final String EASY_SHARE_PC_SHARING = "easy_share_pc_sharing";
    public static final String EASY_SHARE_SINK_SHARING = "easy_share_sink_sharing";
    public static final String EVENT_DRAG_FROM_FILE_MANAGER = "2";
    public static final String EVENT_DRAG_FROM_GALLERY = "1";
    public static final String FILE_MANAGER_URI_PREFIX = "content://media/external/file/";
    private static final int FLUENT_BIT_RATE = 2000000;
    private static final int FLUENT_SIZE = 1080;
    private static final int HD_BIT_RATE = 4000000;
    private static final int HIGH_DEFINITION_SIZE = 1600;
    public static final String KEY_MIRROR_SERVICE_ON = "upnpserver_mirror_service_on";
    public static final String KEY_SET_ROTATION_LOCK = "castsdk_set_rotation_lock";
    /**
     * These values are the levels getScreenLevel returns and getConfigForLevel accepts, running
     * from 0 for 480 up to 5 for 2160.
     */
    private static final int LEVEL_1K = 3;
    private static final int LEVEL_2K = 4;
    private static final int LEVEL_480P = 0;
    private static final int LEVEL_4K = 5;
    private static final int LEVEL_600P = 1;
    private static final int LEVEL_720P = 2;
    /**
     * Arguments to getVideoSize: 0 gives 1080, 1 gives 1600 and 2 gives 2336.
     */
    public static final int LEVEL_FLUENT = 0;
    public static final int LEVEL_HD = 1;
    public static final int LEVEL_UD = 2;
    private static final int RESOLUTION_1K = 1080;
    private static final int RESOLUTION_2K = 1440;
    private static final int RESOLUTION_480P = 480;
    private static final int RESOLUTION_4K = 2160;
    private static final int RESOLUTION_600P = 600;
    private static final int RESOLUTION_720P = 720;
    /**
     * The initial value of both clipboard state fields below; isVivoCastClipEnable treats it as
     * "no state reported".
     */
    public static final int SUPER_CLIP_NOT_SUPPORT = -1;
    private static final String TAG = "GlobalSettings";
    private static final int UD_BIT_RATE = 10000000;
    private static final int ULTRA_DEFINITION_SIZE = 2336;
    private static final String VIRTUAL_DISPLAY_NAME_STATE = "VIRTUAL_DISPLAY_NAME_STATE";
    public static final String VIVO_CAST_STATE = "vivo_cast_state";
    private static boolean isNoRequestRotate = false;
    public static CastSourceConfig sSourceConfig = new CastSourceConfig();
    public static int sinkClipboardState = -1;
    public static int sourceClipboardState = -1;
    private static boolean isScreenFold = false;

    /**
     * Cache for isVdsColorManagementSupport: -1 means not yet probed, 1 means supported, 2 means
     * not supported.
     */
    public static int wideColorGamutSupport = -1;
    public static final ArrayList<String> SPECIAL_APP_LIST = new ArrayList<>(Arrays.asList("com.vivo.gallery", "com.android.filemanager"));
    /*当前平台不支持屏幕投射，该平台返回流程不走申请次屏的方案*/
    public static final ArrayList<String> NOT_APP_SCREEN_PLATFORM = new ArrayList<String>() {
        {
            add("MTK6765");
            add("MTK6771T");
            add("MTK6833");
            add("MTK6833P");
            add("MTK6855");
            add("SM4350");
            add("SM6375");
            add("SM7325");
            add("SM7325 Pro");
            add("SM6225");
            add("SDM710");
            add("SM4450");
            add("MT6878");
            add("MTK6878");
        }
    };

    /**
     * A single table shared by every getVideoConfig call.
     */
    private static final VideoConfigTable defaultConfig = new VideoConfigTable();
    public static boolean deviceBeConnectedByOther = false;
    public static int deviceConnectStatus = 2;
    /**
     * Cache for getCpuName; an empty value means no name has been found yet.
     */
    private static String devicesCpuName = "";
    /**
     * A public mutable set of model codes, each matched as a substring of the build name in
     * isSupportBackgroundScreenPhone.
     */
    public static HashSet<String> NOT_SUPPORT_BACKGROUND_SCREEN_PHONE = new HashSet<String>() {
        {
            add("PD1836");
            add("PD1829");
            add("PD2166");
            add("PD2250");

            add("PD2230");
            add("PD2224");
            add("PD2220");
            add("PD2197");
            add("PD2164");

            add("PD2156");
            add("PD2111");
            add("PD2102");
            add("PD2069");

            add("PD2219");
            add("PD2148");
            add("PD2131");
            add("PD2130");
            add("PD2123");
            add("PD2115");
            add("PD2031");
            add("PD2180");

            add("PD2228");
            add("PD2165");
        }
    };

    /**
     * Reads /proc/cpuinfo line by line and returns the text after the first colon on the first
     * line containing "Hardware". For example, "Hardware : ABC" gives " ABC" with the leading
     * space kept. Only a found name is cached; if no such line exists or reading fails, null is
     * returned and the next call reads the file again.
     */
    public static String getCpuName() {
        if (!TextUtils.isEmpty(devicesCpuName)) {
            return devicesCpuName;
        }
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                if (readLine.contains("Hardware")) {
                    String[] split = readLine.split(":");
                    devicesCpuName = split[1];
                    return devicesCpuName;
                }
            }
            bufferedReader.close();
        } catch (IOException e) {
            EasyLog.warn(TAG, "getCpuName", e);
        }
        return null;
    }

    /**
     * Classifies by substring, with "Qualcomm" checked before "MT", so a name containing both
     * gives 1. "MT" alone gives 3, and anything else, including null or empty, gives 2.
     */
    public static int getDeviceCpuType(String str) {
        if (TextUtils.isEmpty(str)) {
            return 2;
        }
        if (str.contains("Qualcomm")) {
            return 1;
        }
        if (str.contains("MT")) {
            return 3;
        }
        return str.contains("Samsung") ? 2 : 2;
    }

    public static String getDevicesName() {
        // If the property is missing, the fallback is the four-letter text "null". It is not
        // empty, so it is returned as is, and the result is never Java null.
        String strGetSystemProperties = getSystemProperties("ro.build.version.bbk", "null");
        if (TextUtils.isEmpty(strGetSystemProperties)) {
            strGetSystemProperties = "";
        }
        EasyLog.debug(TAG, "sourceName:", strGetSystemProperties);
        return strGetSystemProperties;
    }

    public static boolean getNoRequestRotate() {
        return isNoRequestRotate;
    }

    public static boolean getOS20FrameworkSupportState() {
        // Requires CastContextProvider to hold a context; the audio parameter must be exactly
        // "true", so empty or any other reply counts as unsupported.
        String strGetParameters = ((AudioManager) CastContextProvider.getInstance().getContext().getSystemService("audio")).getParameters("cast_app_audio_flow");
        Object[] objArr = new Object[2];
        objArr[0] = "getOS20FrameworkSupportState strState:";
        objArr[1] = strGetParameters;
        String str2 = TAG;
        EasyLog.debug(str2, objArr);
        boolean z = !TextUtils.isEmpty(strGetParameters) && strGetParameters.equals("true");
        boolean zIsFeatureSupported = VivoCommonApiUtil.isFeatureSupported("recent_task");
        EasyLog.debug(str2, "getOS20FrameworkSupportState audioState:", Boolean.valueOf(z), "      frameworkState:", Boolean.valueOf(zIsFeatureSupported));
        // Both the audio flow and the "recent_task" feature must be supported.
        return z && zIsFeatureSupported;
    }

    public static int getScreenLevel(Rect rect) {
        // Uses the shorter edge. For example, a 1080x2400 rect gives 1080, which is level 3, and
        // 700 gives level 1.
        int iMin = Math.min(rect.width(), rect.height());
        EasyLog.debug(TAG, "getScreenLevel: smallestEdge ", Integer.valueOf(iMin));
        if (iMin >= 2160) {
            iMin = 5;
        } else if (iMin >= 1440) {
            iMin = 4;
        } else if (iMin >= 1080) {
            iMin = 3;
        } else if (iMin >= 720) {
            iMin = 2;
        } else if (iMin >= 600) {
            iMin = 1;
        } else if (iMin >= 480) {
            iMin = 0;
        } else {
            // An edge under 480 falls back to level 2, the same as the 720 band.
            iMin = 2;
        }
        // A full-screen display that is not an app screen always gets level 3, whatever its size.
        return (!DisplayInfoManager.getInstance().isDisplayFullScreen() || DisplayInfoManager.getInstance().getDisplayInfo().isAppScreen()) ? iMin : 3;
    }

    public static boolean getScreenMayFold() {
        return isScreenFold;
    }

    public static String getSupportMimeType() {
        String mime = "video/hevc";
        // A new codec list is built on every call and nothing is cached; HEVC is chosen when any
        // encoder for it is found, and AVC otherwise.
        MediaCodecList mediaCodecList = new MediaCodecList(1);
        MediaFormat mediaFormat = new MediaFormat();
        mediaFormat.setString(MediaFormat.KEY_MIME, "video/hevc");
        String findEncoderForFormat = mediaCodecList.findEncoderForFormat(mediaFormat);
        if (TextUtils.isEmpty(findEncoderForFormat)) {
            mime = "video/avc";
        }
        EasyLog.info(TAG, "getSupportMimeType = " + mime + " mimeTypeString = " + findEncoderForFormat);
        return mime;
    }

    /**
     * Calls the platform SystemProperties.get(String) through reflection; the fallback is returned
     * when the value is null or empty, and on any exception.
     */
    private static String getSystemProperties(String str, String str2) {
        try {
            Class clsFindClass = Class.forName("android.os.SystemProperties");
            Method method = clsFindClass.getMethod("get", String.class);
            String strV = (String) method.invoke(null, str);
            return (strV != null && strV.length() != 0) ? strV : str2;
        } catch (Exception e) {
            EasyLog.exception(TAG, "", e);
            return str2;
        }
    }

    public static VideoConfig getVideoConfig(int i) {
        // The level normally comes from getScreenLevel; an unknown level gets the 720 entry.
        return defaultConfig.getConfigForLevel(i);
    }

    public static int getVideoSize(int i) {
        // 0 maps to FLUENT_SIZE and 2 to ULTRA_DEFINITION_SIZE; every other value, including 1,
        // maps to HIGH_DEFINITION_SIZE.
        return i != 0 ? i != 2 ? HIGH_DEFINITION_SIZE : ULTRA_DEFINITION_SIZE : FLUENT_SIZE;
    }

    public static boolean getVirtualDisplayNameState(Context context) {
        // A null context gives false without touching preferences; the value is stored by
        // setVirtualDisplayNameState under the same file and key.
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences(CAST_PREFERENCE_NAME, 0).getBoolean(VIRTUAL_DISPLAY_NAME_STATE, false);
    }

    private static boolean invokeIsVdsColorManagementSupport() {
        try {
            Class<?> cls = Class.forName("vivo.common.VivoColorManager");
            // Builds an instance through the no-argument constructor; any failure, including the
            // class being absent, is logged and treated as unsupported.
            boolean zBooleanValue = ((Boolean) cls.getMethod("isVdsColorManagementSupport", new Class[0]).invoke(cls.newInstance(), new Object[0])).booleanValue();
            EasyLog.debug(TAG, "isVdsColorManagementSupport:", Boolean.valueOf(zBooleanValue));
            return zBooleanValue;
        } catch (Exception e) {
            EasyLog.error(TAG, "isVdsColorManagementSupport e = " + e);
            return false;
        }
    }

    private static boolean invokeIsWideColorGamutSupport() {
        try {
            Class<?> cls = Class.forName("vivo.common.VivoColorManager");
            // Same reflective pattern as the method above, for the wide color gamut query.
            boolean zBooleanValue = ((Boolean) cls.getMethod("isWideColorGamutSupport", new Class[0]).invoke(cls.newInstance(), new Object[0])).booleanValue();
            EasyLog.debug(TAG, "isWideColorGamutSupport:", Boolean.valueOf(zBooleanValue));
            return zBooleanValue;
        } catch (Exception e) {
            EasyLog.error(TAG, "isWideColorGamutSupport e = " + e);
            return false;
        }
    }

    public static boolean isAndroid12() {
        // True only on API 31 or 32.
        return Build.VERSION.SDK_INT == 31 || Build.VERSION.SDK_INT == 32;
    }

    public static boolean isAndroidT() {
        return Build.VERSION.SDK_INT == 33;
    }

    public static boolean isPictureInPictureMode() {
        Boolean valueOf = false;
        try {
            // Asks the activity task service through reflection whether a pinned task exists; any
            // reflection or invocation failure yields false.
            Class<?> cls = Class.forName("android.app.ActivityTaskManager");
            Object objInvoke = cls.getMethod("getService", new Class[0]).invoke(null, new Object[0]);
            Method declaredMethod = objInvoke.getClass().getMethod("hasPinnedTask", new Class[0]);
            declaredMethod.setAccessible(true);
            boolean zBooleanValue = ((Boolean) declaredMethod.invoke(objInvoke, new Object[0])).booleanValue();
            EasyLog.debug(TAG, "hasPinnedTask:", Boolean.valueOf(zBooleanValue));
            return zBooleanValue;
        } catch (Exception e) {
            EasyLog.warn(TAG, "Exception e:", e);
            return valueOf;
        }
    }

    /**
     * 当前手机是否支持背景次屏：当前平台支持 && 机型未被排除 && 分辨率无限制
     *
     * @return true: 支持  false：不支持
     */
    public static boolean isSupportBackgroundScreenPhone() {
        // Checks run from cheapest to most involved: the platform list, then the model list, then
        // the sink resolution.
        String str = SystemProperties.VIVO_FLATFROM;
        EasyLog.info(TAG, "initMimeType mCurrentPlatFrom = " + str);
        if (NOT_APP_SCREEN_PLATFORM.contains(str)) {
            return false;
        }
        String devicesName = getDevicesName();
        Iterator<String> it = NOT_SUPPORT_BACKGROUND_SCREEN_PHONE.iterator();
        while (it.hasNext()) {
            // Substring match: a build name that contains a listed code anywhere is excluded.
            if (devicesName.contains(it.next())) {
                return false;
            }
        }
        // The last gate depends on the maximum size the connected sink reports to CastSource.
        return SinkResolutionUtils.isResolutionUnlimited(CastSource.getInstance().getSinkSupportMaxSmWidthHeight());
    }

    public static boolean isUseScreenCoreSdk() {
        // These checks mix exact and minimum comparisons: the Q and R checks need an exact API
        // level, and the others accept a level or higher. On API 34, for example,
        // isUseScreenCoreSdk, the T check and the U check are all true.
        return Build.VERSION.SDK_INT >= 31;
    }

    public static boolean isUseScreenCoreSdkAndroidQ() {
        return Build.VERSION.SDK_INT == 29;
    }

    public static boolean isUseScreenCoreSdkAndroidR() {
        return Build.VERSION.SDK_INT == 30;
    }

    public static boolean isUseScreenCoreSdkAndroidT() {
        return Build.VERSION.SDK_INT >= 33;
    }

    public static boolean isUseScreenCoreSdkAndroidU() {
        return Build.VERSION.SDK_INT >= 34;
    }

    public static boolean isUseScreenCoreSdkAndroidV() {
        return Build.VERSION.SDK_INT >= 35;
    }

    public static boolean isVdsColorManagementSupport() {
        int i = wideColorGamutSupport;
        if (i < 0) {
            // Probes only once per process. The second probe runs only when the first returns
            // false, and the result is then cached in wideColorGamutSupport.
            if (invokeIsVdsColorManagementSupport() || invokeIsWideColorGamutSupport()) {
                wideColorGamutSupport = 1;
            } else {
                wideColorGamutSupport = 2;
            }
        }
        return wideColorGamutSupport == 1;
    }

    public static boolean isVivoCastClipEnable() {
        EasyLog.verbose(TAG, "isClipboardEnable sinkClipboardEnable: " + sinkClipboardState + "     sourceClipboardEnable: " + sourceClipboardState);
        int i = sinkClipboardState;
        boolean z = true;
        // Returns true when one side is 1 and the other is still -1, or when both are -1; any
        // other combination returns false.
        boolean z2 = i == 1 && sourceClipboardState == -1;
        int i2 = sourceClipboardState;
        if (z2 || (i2 == 1 && i == -1)) {
            return true;
        }
        if (i != -1 || i2 != -1) {
            z = false;
        }
        return z;
    }

    public static void setNoRequestRotate(boolean z) {
        isNoRequestRotate = z;
    }

    public static void setScreenMayFold(boolean z) {
        isScreenFold = z;
    }

    public static void setVirtualDisplayNameState(Context context, boolean z) {
        if (context == null) {
            return;
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        SharedPreferences.Editor editorEdit = context.getSharedPreferences(CAST_PREFERENCE_NAME, 0).edit();
        editorEdit.putBoolean(VIRTUAL_DISPLAY_NAME_STATE, z);
        editorEdit.apply();
    }

    public static class VideoConfig {
        public int bitRate;
        public int fps;
        public int iFrameInterval;
        public int size;

        /**
         * The argument order is size, bit rate, fps and then I-frame interval, which differs from
         * the order the fields are assigned in.
         */
        VideoConfig(int i, int i2, int i3, int i4) {
            this.bitRate = i2;
            this.fps = i3;
            this.size = i;
            this.iFrameInterval = i4;
        }

        @Override
        public String toString() {
            // iFrameInterval is left out of this text.
            return "size: " + this.size + "CURRENT_BIT_RATE:" + this.bitRate + "  fps:" + this.fps;
        }
    }

    public static class VideoConfigTable {
        /**
         * Every entry uses 10 Mbps, 60 fps and an I-frame interval of 1; only the size differs
         * between levels.
         */
        private VideoConfig config1080p = new VideoConfig(1080, 10000000, 60, 1);
        private VideoConfig config1440p = new VideoConfig(1440, 10000000, 60, 1);
        private VideoConfig config2160p = new VideoConfig(2160, 10000000, 60, 1);
        private VideoConfig config480p = new VideoConfig(480, 10000000, 60, 1);
        private VideoConfig config600p = new VideoConfig(600, 10000000, 60, 1);
        private VideoConfig config720p = new VideoConfig(720, 10000000, 60, 1);

        public VideoConfig getConfigForLevel(int i) {
            // Maps 0 to 480, 1 to 600, 3 to 1080, 4 to 1440 and 5 to 2160; 2 and any other value
            // get the 720 entry.
            return i != 0 ? i != 1 ? i != 3 ? i != 4 ? i != 5 ? this.config720p : this.config2160p : this.config1440p : this.config1080p : this.config600p : this.config480p;
        }
    }
}
