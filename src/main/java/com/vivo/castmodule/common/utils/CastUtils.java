/*
 * Static helpers for the cast module: network preconditions, video-size arithmetic, display and
 * device detection, and reflective reads of platform APIs that may be absent. The display checks
 * compare the real display's shorter and longer sides so rotation does not matter, and the pad
 * checks also require the tablet check to pass. Reflection failures are logged and turned into
 * fallback values instead of exceptions. Both setFreezingScreen variants freeze the display when
 * supported, run a start task on the calling thread, then post a main-thread task that unfreezes
 * and runs the end task.
 */
package com.vivo.castmodule.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.FtBuild;
import android.os.SystemClock;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.castmodule.common.CastConfig;
import com.vivo.castmodule.CastSinkManager;
import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castmodule.interfaces.ICastConnectCallback;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CastUtils {
    private static final String TAG = "CastUtils";
    /**
     * Fallback returned by getDoubleAppUserId when the reflective call fails or its result cannot
     * be parsed.
     */
    static final int USER_NULL = -10000;
    /**
     * Resolved once when the class loads; it is null if the class is not found, and
     * getSystemProperty then returns its default.
     */
    private static final Class<?> SP = getSystemPropertiesClass();

    // 检查蓝牙和wifi是否开启
    public static boolean checkNetwork(Context context, ICastConnectCallback onSourceStartListener, ICastConnectCallback onSinkStartListener) {
        // Bluetooth is checked first and a failure returns at once, so Wi-Fi is not examined while
        // Bluetooth is off; each non-null listener gets the same code and message.
        if (!NetworkUtils.isBluetoothEnabled(context)) {
            EasyLog.warn(TAG, "bluetooth closed");
            if (null != onSourceStartListener) {
                onSourceStartListener.onConnectFail(103, "bluetooth closed");
            }
            if (null != onSinkStartListener) {
                onSinkStartListener.onConnectFail(103, "bluetooth closed");
            }
            return false;
        }
        if (!NetworkUtils.isWifiEnabled(context)) {
            EasyLog.warn(TAG, "wifi closed");
            if (null != onSourceStartListener) {
                onSourceStartListener.onConnectFail(218, "wifi closed");
            }
            if (null != onSinkStartListener) {
                onSinkStartListener.onConnectFail(218, "wifi closed");
            }
            return false;
        }
        return true;
    }

    /**
     * Produces a size whose sides start as multiples of 8, with the longer side capped at maxSize,
     * then widened in steps of 8 until it divides evenly against the physical w:h ratio.
     */
    public static Size computeVideoSize(int w, int h, int maxSize) {
        EasyLog.debug(TAG, "physW size result -- width:" + w + " physH height:" + h);
        // Clearing the low three bits rounds down to a multiple of 8, e.g. 2340 becomes 2336.
        int width = w & ~7;
        int height = h & ~7;

        // A maxSize of zero or less skips the cap.
        if (maxSize > 0) {
            boolean isLandSCape = height > width;
            int maxLength = isLandSCape ? height : width;
            int minLength = isLandSCape ? width : height;
            if (maxLength > maxSize) {
                // + binds tighter than &, so 4 is added before masking, which rounds the scaled
                // short side to the nearest multiple of 8. Example: w=1000, h=2000, maxSize=1200
                // gives a long side of 1200 and a short side of 1000*1200/2000=600, +4 = 604,
                // masked to 600, so 600x1200.
                minLength = minLength * maxSize / maxLength + 4 & ~7;
                maxLength = maxSize;
            }
            height = isLandSCape ? maxLength : minLength;
            width = isLandSCape ? minLength : maxLength;
        }
        // 按8递增高度，直到宽高比与物理尺寸一致
        int leftX = w * height % h;
        // The loop only advances while the height is below the physical height h, so it can stop
        // with a non-zero remainder; in the 600x1200 example 1000*1200 % 2000 is 0 and the loop is
        // skipped.
        while (leftX != 0 && height < h) {
            height += 8;
            int product = w * height;
            leftX = product % h;
            if (leftX == 0) {
                width = product / h;
                break;
            }
        }

        // 按8递增宽度，直到宽高比与物理尺寸一致
        int leftY = h * width % w;
        while (leftY != 0 && width < w) {
            width += 8;
            int product = h * width;
            leftY = product % w;
            if (leftY == 0) {
                height = product / w;
                break;
            }
        }
        EasyLog.debug(TAG, "video size -- width:" + width + " height:" + height);
        return new Size(width, height);
    }

    public static Size computeVideoWidthHeight(Size size) {
        int w = size.getWidth();
        int h = size.getHeight();
        // If either side is not a multiple of 16, both move up to the next multiple above their
        // quotient: 1080x2340 becomes 1088x2352 (1080/16=67 gives 68*16, 2340/16=146 gives
        // 147*16).
        if (w % 16 != 0 || h % 16 != 0) {
            w = (w / 16 + 1) * 16;
            h = (h / 16 + 1) * 16;
        }
        return new Size(w, h);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
     * 27.5+0.5, stored as 28.
     */
    public static int dp2px(float dpValue) {
        final float scale = CastContextProvider.getInstance().getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Calls a UserManager method by reflection; a missing method, a failed call or a result that
     * is not an integer string leaves USER_NULL.
     */
    public static int getDoubleAppUserId() {
        int result = USER_NULL;
        UserManager userManager = (UserManager) MirrorService.getInstance().getSystemService(Context.USER_SERVICE);
        try {
            Method method = UserManager.class.getMethod("getDoubleAppUserId");
            Object invoke = method.invoke(userManager);
            // A null result becomes the text "null", fails to parse and is caught, keeping
            // USER_NULL.
            result = Integer.valueOf(String.valueOf(invoke));
        } catch (Exception e) {
            EasyLog.error(TAG, "getDoubleAppUserId method may be not found");
        }
        EasyLog.info(TAG, "userId " + result);
        return result;
    }

    public static int getNavigationHeight(Context context) {
        if (context == null) {
            return 0;
        }

        Resources resources = context.getResources();
        int navigationHeight = 0;
        // getIdentifier returns 0 when the dimension does not exist, and the method then returns
        // 0.
        int navigationId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (navigationId > 0) {
            navigationHeight = resources.getDimensionPixelSize(navigationId);
        }
        EasyLog.debug(TAG, "getNavigationHeight: " + navigationHeight);
        return navigationHeight;
    }

    /**
     * Looks up the platform's status-bar dimension by name and returns its size in pixels.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        result = resources.getDimensionPixelSize(resourceId);
        EasyLog.debug(TAG, "getStatusBarHeight: " + result);
        return result;
    }

    /**
     * A ClassNotFoundException is logged and null is returned, which is what SP then holds.
     */
    private static Class<?> getSystemPropertiesClass() {
        try {
            return Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            EasyLog.info(TAG, "getSystemPropertiesClass: " + e.toString());
        }
        return null;
    }

    public static String getSystemProperty(String key, String defaultValue) {
        try {
            // Invokes the static get(key, default); if SP is null, the reflective call fails or
            // the result is not a String, the exception is caught and defaultValue is returned.
            Method method = SP.getMethod("get", String.class, String.class);
            Object object = method.invoke(null, key, defaultValue);
            return ((String) object);
        } catch (Exception e) {
            EasyLog.debug(TAG, " get " + e.toString());
        }
        return defaultValue;

    }

    /**
     * True when the ROM version reported by VRomVersionUtils is at least 14.
     */
    public static boolean isAboveOs40() {
        float romVersion = VRomVersionUtils.getCurrentRomVersion();
        EasyLog.info(TAG, "is AdapterOS4.0 :" + romVersion);
        return romVersion >= 14f;
    }

    public static boolean isAnyWhereControlSharing(Context context) {
        int isAnyWhereControl;
        // A missing setting reads as 0, so it counts as not sharing; only the exact value 1 means
        // sharing.
        isAnyWhereControl = Settings.System.getInt(context.getContentResolver(), "anywhere_control_sharing", 0);
        return isAnyWhereControl == 1;
    }

    public static boolean isDoubleAppUserExist() {
        boolean result = false;
        UserManager userManager = (UserManager) MirrorService.getInstance().getSystemService(Context.USER_SERVICE);
        try {
            Method method = UserManager.class.getMethod("isDoubleAppUserExist");
            Object invoke = method.invoke(userManager);
            // Boolean.valueOf is true only for the text "true" in any letter case, so a null or
            // any other result gives false.
            result = Boolean.valueOf(String.valueOf(invoke));
        } catch (Exception e) {
            EasyLog.error(TAG, "isDoubleAppUserExist method may be not found");
        }
        EasyLog.info(TAG, "isDoubleAppUserExist " + result);
        return result;
    }

    public static boolean isMirrorServiceOn(Context context) {
        int isMirrorServiceOn;
        // Unlike the setting above, a missing value defaults to 1, so the mirror service counts as
        // on unless it is set otherwise.
        isMirrorServiceOn = Settings.Secure.getInt(context.getContentResolver(), "upnpserver_mirror_service_on", 1);
        return isMirrorServiceOn == 1;
    }

    /**
     * True unless the display matches either of the two pad sizes checked below.
     */
    public static boolean isNotLowResolution(Context context) {
        return isNotPadDPD2106(context) && isNotPadDPD2424(context);
    }

    public static boolean isNotPadDPD2106(Context context) {
        WindowManager windowManager = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        // Taking min and max makes the test independent of rotation: 2560x1600 and 1600x2560 both
        // give 1600 and 2560.
        int minWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int maxWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

        // The size alone is not enough; the tablet check must also pass.
        boolean is2106 = minWidth == 1600 && maxWidth == 2560 && isVivoPad();
        EasyLog.debugValues(TAG, "isNot2106: ", !is2106, " minWidth - maxWidth ", minWidth, " - ", maxWidth);
        return !is2106;
    }

    public static boolean isNotPadDPD2424(Context context) {
        WindowManager windowManager = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int minWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int maxWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

        boolean is2424 = minWidth == 1600 && maxWidth == 2464 && isVivoPad();
        EasyLog.debugValues(TAG, "isNotPadDPD2424: ", !is2424, " minWidth - maxWidth ", minWidth, " - ", maxWidth);
        return !is2424;
    }

    public static boolean isOs2Above() {
        return FtBuild.getRomVersion() >= 13f;
    }

    public static boolean isOs6Above() {
        return FtBuild.getRomVersion() >= 16f;
    }

    public static boolean isPadOs20() {
        WindowManager windowManager = (WindowManager) CastContextProvider.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int minWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int maxWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

        // Either of two short sides is accepted, with the same long side of 2800.
        boolean isOS20 = (minWidth == 1968 && maxWidth == 2800) || (minWidth == 1840 && maxWidth == 2800);
        isOS20 = (isOS20 && isVivoPad());
        EasyLog.debugValues(TAG, "isPadOs20: ", isOS20, " minWidth - maxWidth ", minWidth, " - ", maxWidth);
        return isOS20;
    }

    /**
     * Same pattern with a single size, logged at info level.
     */
    public static boolean isPadOs30() {
        WindowManager windowManager = (WindowManager) CastContextProvider.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int minWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int maxWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

        boolean isOS30 = (minWidth == 2064 && maxWidth == 3096);
        isOS30 = (isOS30 && isVivoPad());
        EasyLog.infoValues(TAG, "isPadOs30: ", isOS30, " minWidth - maxWidth ", minWidth, " - ", maxWidth);
        return isOS30;
    }

    /**
     * On ROM 13 or later the answer is whether the cast system service's class declares
     * setFreezingScreen(boolean, int, int); earlier ROMs fall back to whether the sink session is
     * ready.
     */
    public static boolean isSuchFreezingScreenMethod() {
        boolean suchFreezingScreen = false;
        if (isOs2Above()) {
            try {
                // If the service is unavailable or the method is not declared, the exception is
                // caught and the result stays false.
                Class<? extends Object> systemService = CastContextProvider.getInstance().getContext().getSystemService("vivo_cast_service").getClass();
                systemService.getDeclaredMethod("setFreezingScreen", boolean.class, int.class, int.class);
                suchFreezingScreen = true;
            } catch (Exception e) {
                EasyLog.error(TAG, " setFreezingScreen " + e.toString());
            }
        } else {
            suchFreezingScreen = CastSinkManager.getInstance().checkSessionReady();
        }

        EasyLog.debugValues(TAG, "isSuchFreezingScreenMethod:", suchFreezingScreen);
        return suchFreezingScreen;
    }

    public static boolean isSystemColorModeEnable() {
        return isAboveOs40() && VThemeIconUtils.isSystemColorModeEnable();
    }

    public static boolean isVivoPad() {
        boolean isTabletExist = false;
        Class<?> ftDeviceInfoClass;
        String errStr;
        try {
            ftDeviceInfoClass = Class.forName("android.util.FtDeviceInfo");
            Method getDeviceTypeMethod = ftDeviceInfoClass.getDeclaredMethod("getDeviceType");
            Object invoke = getDeviceTypeMethod.invoke(null);
            EasyLog.info(TAG, "DeviceType:" + invoke);
            // Any of the four caught reflection failures is logged and leaves the tablet flag
            // false, so the role test below decides the result.
            if (invoke instanceof String && TextUtils.equals("tablet", (String) invoke)) {
                isTabletExist = true;
            }
        } catch (ClassNotFoundException e) {
            errStr = "FtDeviceInfo ClassNotFoundException";
            EasyLog.error(TAG, errStr);
        } catch (NoSuchMethodException e) {
            errStr = "getDeviceType NoSuchMethodException";
            EasyLog.error(TAG, errStr);
        } catch (IllegalAccessException e) {
            errStr = "getDeviceType IllegalAccessException";
            EasyLog.error(TAG, errStr);
        } catch (InvocationTargetException e) {
            errStr = "getDeviceType InvocationTargetException";
            EasyLog.error(TAG, errStr);
        }

        //  设备类型为tablet，或投屏角色为2时，认为当前是PAD设备
        return isTabletExist || CastConfig.CAST_ROLE == 2;
    }

    /**
     * Freezes the display when supported, runs startRun on the calling thread, then holds the
     * freeze for whatever is left of freezingTimeMill before posting the unfreeze and endRun to
     * the main thread.
     */
    public static void setFreezingScreen(long freezingTimeMill, Runnable startRun, Runnable endRun) {
        boolean suchFreezingScreenMethod = isSuchFreezingScreenMethod();
        EasyLog.infoValues(TAG, "startFreezingScreen!  suchFreezingScreen:", suchFreezingScreenMethod);
        // Only the display calls depend on this flag; endRun is posted and run either way.
        if (suchFreezingScreenMethod) {
            try {
                // A failed freeze is only logged, and startRun still runs.
                VivoCommonApiUtil.setDisplayState(true, 0, 0);
            } catch (Exception e) {
                EasyLog.info(TAG, "setFreezingScreen true fail!");
            }
        }

        // Elapsed realtime measures how long startRun took without being affected by wall-clock
        // changes.
        long startTime = SystemClock.elapsedRealtime();
        // 执行启动task
        startRun.run();

        // 冻屏剩余时间，已超时则延迟32ms
        long currentTime = SystemClock.elapsedRealtime();
        long diffTime = currentTime - startTime;
        // Example: with freezingTimeMill 500 and a start task taking 120 ms the delay is 380; a
        // task taking 600 ms gives -100, which is replaced by 32. A result of exactly 0 is kept.
        long thawTime = freezingTimeMill - diffTime;
        if (thawTime < 0) {
            thawTime = 32;
        }
        EasyLog.infoValues(TAG, "thawTime  ", thawTime);

        // 延迟后在主线程解除冻屏
        ThreadPoolUtils.postOnMainThread(() -> {
            EasyLog.info(TAG, "stopFreezingScreen!");
            if (suchFreezingScreenMethod) {
                try {
                    VivoCommonApiUtil.setDisplayState(false, 0, 0);
                } catch (Exception e) {
                    EasyLog.info(TAG, "setFreezingScreen false fail!");
                }
            }
            endRun.run();
        }, thawTime);
    }

    /**
     * Same sequence as the timed variant, but the unfreeze is always posted after a fixed 32 ms,
     * however long startRun takes.
     */
    public static void setFreezingScreen(Runnable startRun, Runnable endRun) {
        boolean suchFreezingScreenMethod = isSuchFreezingScreenMethod();
        EasyLog.infoValues(TAG, "startFreezingScreen!  suchFreezingScreen:", suchFreezingScreenMethod);
        if (suchFreezingScreenMethod) {
            try {
                VivoCommonApiUtil.setDisplayState(true, 0, 0);
            } catch (Exception e) {
                EasyLog.info(TAG, "setFreezingScreen true fail!");
            }
        }
        long delayTime = 32;

        // 执行启动task
        startRun.run();

        // 延迟后在主线程解除冻屏
        ThreadPoolUtils.postOnMainThread(() -> {
            EasyLog.info(TAG, "stopFreezingScreen!");
            if (suchFreezingScreenMethod) {
                try {
                    VivoCommonApiUtil.setDisplayState(false, 0, 0);
                } catch (Exception e) {
                    EasyLog.info(TAG, "setFreezingScreen false fail!");
                }
            }
            endRun.run();
        }, delayTime);
    }

    private CastUtils() {
    }
}
