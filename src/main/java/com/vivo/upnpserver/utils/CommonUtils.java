/*
 * Static helpers for an app that finds remote display devices and casts media to them. They cover
 * persisted guide and consent flags, screen and inset geometry, device-type and feature probes
 * made through reflection on platform and system classes, and Wi-Fi, hotspot, Bluetooth and VPN
 * checks with the dialogs that gate a cast on them, plus throttled toasts, clickable text spans
 * and a media-share notification. State lives in static fields shared by every caller: one lazily
 * opened preferences file, one Toast, and caches for the process name, storage path, product
 * model, bar heights and reflected Method and Field handles, each filled on first use. Most probes
 * catch their reflection or lookup failures, log them and fall back to false, 0, -1 or null, so an
 * unsupported device reads as the feature being absent. The block at the end holds short
 * forwarding members that callers reach under other names.
 */
package com.vivo.upnpserver.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioFeatures;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FtBuild;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.FtFeature;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.window.embedding.SplitController;

import app.gardalor.GardaLorHelper;
import callback.ActionCallback2;
import callback.ClickAction;
import callback.DialogCallback;
import app.cast.AudioPushBiz;
import app.renderer.DlnaDevice;
import app.cast.WifiDisplayController;
import vivo.cast.api.CommonApi;
import app.device.RemoteDevice2;
import cast.devicescan.ScanDeviceManager;
import displayutil.ReflectUtils;
import icon.IconDrawableHelper;
import app.zenleren.ZenlerenHelper;
import app.video.query.MediaConfig;
import screen.OrientationUtil;
import report.ReportManager2;
import span.ActionClickableSpan;
import span.ClickSpanAction;
import span.SpanLinkMovementMethod;
import app.upnp.CastManager;
import app.upnp.UpnpDeviceManager;

import com.torviria.core.utils.VRoundedCornerDrawable;
import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.castmodule.R;
import com.vivo.upnpserver.activity.MediaShareActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.VideoBean;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.json.JSONException;
import org.json.JSONObject;

import vivo.util.VLog;

public class CommonUtils {
    /**
     * Matches Configuration.UI_MODE_NIGHT_YES; isNightModeUi compares the uiMode bits masked with
     * 0x30 (UI_MODE_NIGHT_MASK) against it.
     */
    private static final int APP_MODE_DARK = 32;
    /**
     * Keys in the preferences file named by PRE_COMMON. They are private, so only this class reads
     * and writes them; absent keys read as false for the flags, -1 for the video id and 0 for the
     * progress.
     */
    private static final String PRE_ACCESS_DISCLAIMER = "pre_access_disclaimer";
    private static final String PRE_ACCESS_NETWORK = "pre_access_network";
    private static final String PRE_ACCESS_NEW_NETWORK = "pre_access_new_network";
    private static final String PRE_BACKGROUND_GUIDE = "pre_background_guide";
    private static final String PRE_COMMON = "dlna_common_prefs";
    private static final String PRE_DOCUMENT_GUIDE = "pre_document_guide";
    private static final String PRE_PLAY_PROGRESS = "pre_play_progress";
    private static final String PRE_PLAY_VIDEO_ID = "pre_play_video_id";
    private static final String PRE_SCREEN_OFF_DIALOG = "pre_screen_off_dialog";
    private static final String PRE_SCREEN_OFF_GUIDE = "pre_screen_off_guide";
    /**
     * Feature name handed to FtFeature.isFeatureSupport by isSpaceSystemSupported.
     */
    private static final String SPACE_SYSTEM_FEATURE_FLAG = "vivo.software.spacesystem";
    private static final String TAG = "UpnpUtils";
    /**
     * Set after the media-share notification with id 2 is posted and cleared by
     * cancelMediaShareNotification, so repeated show calls post it once until it is cancelled.
     * Being public, other code can reset it as well.
     */
    public static boolean mediaShareNotified = false;
    /**
     * An empty string means unresolved: getInternalStoragePath repeats the volume lookup on every
     * call until the first volume turns out to be internal storage.
     */
    private static String cachedStoragePath = "";
    /**
     * Filled by getProcessName; volatile so a value written by one thread is seen by others. A
     * null or empty result is stored but fails the isEmpty test, so the reflective lookup runs
     * again on the next call.
     */
    private static volatile String cachedProcessName = null;
    /**
     * Plain flag written only through setNightModeFlag and read by isNightMode(); it is not
     * derived from the configuration, unlike isNightModeUi.
     */
    private static boolean nightModeFlag = false;
    /**
     * Opened once from the first non-null context passed to getPreferences and reused by all later
     * calls, whatever context they pass.
     */
    private static SharedPreferences sharedPrefs = null;
    /**
     * One Toast shared by showToast, showToastWithCooldown and showTextToast; each replaces it
     * when it builds a new one.
     */
    private static Toast toast = null;
    /**
     * Time in ms of the last toast shown by the two cooldown methods; a new toast is allowed only
     * when more than TOAST_MIN_INTERVAL has passed since then.
     */
    private static long lastToastTime = 0;
    /**
     * Text of the toast last built by showToast, used to decide whether the shared Toast can be
     * shown again or has to be rebuilt.
     */
    private static String lastToastText = "";
    /**
     * Cached pixel heights, with -1 meaning not yet computed. getNavigationBarHeight fills the
     * first from a framework dimen and the second through reflection; the second is set to 0 when
     * reflection yields nothing, so it is never retried.
     */
    private static int navigationBarHeight = -1;
    private static int gestureBarHeight = -1;
    /**
     * Cached model name from system properties; once non-empty it is returned without reading the
     * properties again, the "unknown" fallback included.
     */
    private static String productModel = null;
    /**
     * Reflected handles cached on first lookup so later calls skip the Class.forName and getMethod
     * cost; each stays null until its owning method's lookup succeeds. deviceTypeMethod is shared
     * by the tablet, foldable and foldable-as-pad checks.
     */
    private static Method currentProcessNameMethod = null;
    private static Method initialDensityMethod = null;
    private static Method sensorPropertiesGetter = null;
    private static Method rotationLockGetter = null;
    private static Method rotationLockSetter = null;
    private static Method stopTetheringMethod = null;
    private static Method featureSupportMethod = null;
    private static Method deviceTypeMethod = null;
    private static Method splitGetInstanceMethod = null;
    private static Method splitSupportedMethod = null;
    private static Method setNightModeMethod = null;
    private static Method deviceStateIdMethod = null;
    private static Method isEmbeddingMethod = null;
    private static Method flipDeviceTypeMethod = null;
    private static Method sensorTypeMethod = null;
    private static Field sensorTypeField = null;
    private static Method getOrCreateInstanceMethod = null;
    private static Method isBreakModeMethod = null;
    private static Method currentUserMethod = null;
    private static Method hasPinnedTaskMethod = null;
    private static Field configurationField = null;
    private static Field windowConfigurationField = null;
    private static Method activityTokenMethod = null;
    private static Method launchedFromUidMethod = null;
    private static Method stealthModeMethod = null;
    /**
     * Written by applyDensityOverride: overrideDpi is the display's initial density, originalDpi
     * the density in use before the first override and originalWidthDp the width in dp before it;
     * -1 and 360 are their values before any override.
     */
    public static int originalDpi = -1;
    public static int overrideDpi = -1;
    public static int originalWidthDp = 360;
    /**
     * Fetched lazily by saveVolumeChannel or getVolumeChannel from whichever context reaches it
     * first.
     */
    private static AudioManager audioManager = null;
    /**
     * Minimum gap in milliseconds between toasts from showToastWithCooldown and showTextToast; the
     * comparison is strict, so a toast exactly 2000 ms later is still dropped.
     */
    private static final int TOAST_MIN_INTERVAL = 2000;
    /**
     * Sensor argument that isScanBlocked passes to the stealth-mode privacy check.
     */
    private static final int CAMERA_SENSOR = 2;

    /**
     * Stores the flag with apply(), which writes asynchronously; if getPreferences returns null (a
     * null context before the file was ever opened) the call is silently dropped.
     * isScreenOffGuideShown reads it back.
     */
    public static void saveScreenOffGuide(Context context, boolean show) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            prefs.edit().putBoolean(PRE_SCREEN_OFF_GUIDE, show).apply();
        }
    }

    /**
     * False when the flag was never saved or no preferences file can be obtained, so a first run
     * reports the guide as not yet shown.
     */
    public static boolean isScreenOffGuideShown(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs != null && prefs.getBoolean(PRE_SCREEN_OFF_GUIDE, false);
    }

    /**
     * Same store-and-read pattern as the screen-off guide under its own key, so the guide and the
     * dialog are tracked independently.
     */
    public static void saveScreenOffDialog(Context context, boolean show) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            prefs.edit().putBoolean(PRE_SCREEN_OFF_DIALOG, show).apply();
        }
    }

    public static boolean isScreenOffDialogShown(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs != null && prefs.getBoolean(PRE_SCREEN_OFF_DIALOG, false);
    }

    /**
     * Background guide flag; like the others it persists across process restarts until it is
     * overwritten with false.
     */
    public static void saveBackgroundGuide(Context context, boolean show) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            prefs.edit().putBoolean(PRE_BACKGROUND_GUIDE, show).apply();
        }
    }

    public static boolean isBackgroundGuideShown(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs != null && prefs.getBoolean(PRE_BACKGROUND_GUIDE, false);
    }

    /**
     * Document guide flag, stored with apply() like the other guide flags.
     */
    public static void saveDocumentGuide(Context context, boolean show) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            prefs.edit().putBoolean(PRE_DOCUMENT_GUIDE, show).apply();
        }
    }

    public static boolean isDocumentGuideShown(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs != null && prefs.getBoolean(PRE_DOCUMENT_GUIDE, false);
    }

    /**
     * Because && binds tighter than ||, this is true in three cases: both the network-access and
     * disclaimer flags are set, the build is an overseas one, or the new-network flag from
     * markNewNetworkAccess is set. Example: a domestic build with only the disclaimer accepted and
     * no new-network flag returns false. getPreferences is called twice but returns the same
     * cached object.
     */
    public static boolean isNetworkReady(Context context) {
        return (hasAccessedNetwork(context) && hasAcceptedDisclaimer(context))
                || isOverseas()
                || getPreferences(context) != null && getPreferences(context).getBoolean(PRE_ACCESS_NEW_NETWORK, false);
    }

    /**
     * No method in this class writes this key, so it reads false unless the flag already exists in
     * the file.
     */
    private static boolean hasAccessedNetwork(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs != null && prefs.getBoolean(PRE_ACCESS_NETWORK, false);
    }

    /**
     * Disclaimer flag, likewise only read here; isNetworkReady needs it together with the
     * network-access flag.
     */
    private static boolean hasAcceptedDisclaimer(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs != null && prefs.getBoolean(PRE_ACCESS_DISCLAIMER, false);
    }

    /**
     * Sets the new-network flag to true; no method here sets it back, so from then on
     * isNetworkReady and its aliases return true.
     */
    public static void markNewNetworkAccess(Context context) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            prefs.edit().putBoolean(PRE_ACCESS_NEW_NETWORK, true).apply();
        }
    }

    /**
     * A null bean is ignored and leaves the previous id in place; otherwise the bean's int id is
     * stored, and getLastPlayedId reads it back with -1 as the absent value.
     */
    public static void savePlayVideoId(Context context, VideoBean videoBean) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            if (videoBean != null) {
                prefs.edit().putInt(PRE_PLAY_VIDEO_ID, videoBean.getId()).apply();
            }
        }
    }

    /**
     * Stores the progress value as given; getLastPlayedPosition returns it, or 0 when none was
     * saved.
     */
    public static void savePlayProgress(Context context, int progress) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            prefs.edit().putInt(PRE_PLAY_PROGRESS, progress).apply();
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into the app's private files directory under the
     * given name, replacing any existing file, since MODE_PRIVATE truncates. A null bitmap still
     * creates or empties the file, because the stream is opened before the check.
     */
    public static void saveImage(Context context, String filename, Bitmap bitmap) {
        try {
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);

            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }

            fos.close();
        } catch (FileNotFoundException e) {
            Logger2.e(TAG, " saveImage FileNotFoundException " + e.toString());
        } catch (IOException e) {
            Logger2.e(TAG, " saveImage IOException " + e.toString());
        }
    }

    /**
     * Writes the bitmap to one fixed file in the screenshot directory and returns its path,
     * creating the directory and the file first when they are absent. Each call overwrites the
     * previous image, and deletePresentationImage removes it. The path is returned even when
     * writing failed, so callers get no failure signal beyond the log.
     */
    public static String saveTempBitmap(Bitmap bmp) {
        final String dirPath = AppConstants.SCREENSHOT_DIR;
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        final String fileName = "IMG_presentation_gallery.jpg";
        String fileDirPath = dirPath + File.separator + fileName;
        File file = new File(fileDirPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger2.e(TAG, " saveTempBitmap exception "+e.toString());
            }
        }
        Logger2.i(TAG, "file path:" + file.getAbsolutePath());

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The bytes are PNG-encoded; PNG is lossless and ignores the quality value, and the
            // file keeps its fixed name whatever the format.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            Logger2.e(TAG, " saveTempBitmap FileNotFoundException "+e.toString());
        } catch (IOException e) {
            Logger2.e(TAG, " saveTempBitmap IOException "+e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger2.e(TAG, " saveTempBitmap finally IOException "+e.toString());
                }
            }
        }
        return fileDirPath;
    }

    /**
     * Walks the running processes and matches the process name exactly, so only a process named
     * exactly like the package counts, not one with a ":suffix", and its importance must be
     * IMPORTANCE_FOREGROUND. A null list from the system yields false.
     */
    public static boolean isProcessForeground(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        if (procList == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            if (procInfo.processName.equals(packageName)
                    && procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while the screen is on and accepting input, as reported by PowerManager.isInteractive.
     */
    public static boolean isScreenInteractive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    /**
     * Uses the deprecated inKeyguardRestrictedInputMode, which is true while the keyguard is
     * showing or restricting input.
     */
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * Reads the application's configuration, not an activity's, so an activity in multi-window or
     * with a different orientation can see a different answer.
     */
    public static boolean isLandscape() {
        return UpnpApplication.getInstance().getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Asks the default display for its rotation twice and accepts 90 or 270 degrees. Unlike
     * isLandscape it reflects rotation from the natural orientation, so a device whose natural
     * orientation is landscape reports false when held that way.
     */
    public static boolean isLandscapeRotation(Context context) {
        if (CommonUtils.getDisplayOrientation(context) == Surface.ROTATION_270
                || CommonUtils.getDisplayOrientation(context) == Surface.ROTATION_90) {
            return true;
        }
        return false;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; scaledDensity includes the user
     * font scale. Example: 15 sp at scaledDensity 2.75 gives 41.25 + 0.5 = 41.75, truncated to 41.
     */
    public static int spToPx(float sp) {
        final float density = UpnpApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * density + 0.5f);
    }

    /**
     * Same rounding with the plain density, so font scale has no effect. Example: 10 dp at density
     * 2.625 gives 26.25 + 0.5 = 26.75, truncated to 26; negative values truncate toward zero
     * instead of rounding.
     */
    public static int dpToPx(float dp) {
        final float density = UpnpApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static float getDensity() {
        DisplayMetrics dm = UpnpApplication.getInstance().getResources().getDisplayMetrics();
        return dm.density;
    }

    /**
     * Width from the application's display metrics, as opposed to getRealWidth, which asks the
     * default display for its full size with getRealSize.
     */
    public static int getScreenWidth() {
        DisplayMetrics dm = UpnpApplication.getInstance().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Full physical height of the default display from getRealSize, system bars included;
     * getRealWidth does the same for the width. All the inset arithmetic below starts from these
     * two values.
     */
    public static int getRealHeight() {
        final WindowManager windowManager = (WindowManager) UpnpApplication
                .getInstance().getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        defaultDisplay.getRealSize(outPoint);
        return outPoint.y;
    }

    public static int getRealWidth() {
        final WindowManager windowManager = (WindowManager) UpnpApplication
                .getInstance().getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        defaultDisplay.getRealSize(outPoint);
        return outPoint.x;
    }

    /**
     * Portrait, and tablets in any orientation, get the full real width. In landscape with gesture
     * navigation, the status bar height comes off only on devices with an earpiece mask, a
     * hole-punch screen or the foldable-as-pad state. With button navigation the foldable-as-pad
     * state loses the status bar height, and other devices lose the navigation bar height plus, on
     * mask or hole devices, the status bar height. Example: landscape phone, buttons, hole screen,
     * real width 2400, nav 126, status 84 gives 2400 - 126 - 84 = 2190.
     */
    public static int getAvailableWidthNoNav(Context activity) {
        int width;
        if (OrientationUtil.isPortrait(activity) || CommonUtils.isTabletDevice()) {
            width = getRealWidth();
        } else {
            if (CommonUtils.isNavigationGestureOn()) {
                int statusBarHeight = (CommonUtils.isEarPhoneMaskSupported() ||
                        CommonUtils.isHoleScreen() || CommonUtils.isNexFoldAsPad()) ?
                        getStatusBarHeight(activity) : 0;
                width = getRealWidth() - statusBarHeight;
            } else {
                if (isNexFoldAsPad()) {
                    width = getRealWidth() - getStatusBarHeight(activity);
                } else {
                    int statusBarHeight = (CommonUtils.isEarPhoneMaskSupported() ||
                            CommonUtils.isHoleScreen()) ? getStatusBarHeight(activity) : 0;
                    width = getRealWidth() - getNavigationBarHeight() - statusBarHeight;
                }
            }
        }
        return width;
    }

    /**
     * Same arithmetic as getAvailableWidthNoNav except that tablets are not special-cased: a
     * tablet in landscape goes through the navigation and status bar branches instead of returning
     * the full width.
     */
    public static int getAvailableWidth(Context activity) {
        int width;
        if (OrientationUtil.isPortrait(activity)) {
            width = getRealWidth();
        } else {
            if (CommonUtils.isNavigationGestureOn()) {
                int statusBarHeight = (CommonUtils.isEarPhoneMaskSupported() ||
                        CommonUtils.isHoleScreen() || CommonUtils.isNexFoldAsPad()) ?
                        getStatusBarHeight(activity) : 0;
                width = getRealWidth() - statusBarHeight;
            } else {
                if (isNexFoldAsPad()) {
                    width = getRealWidth() - getStatusBarHeight(activity);
                } else {
                    int statusBarHeight = (CommonUtils.isEarPhoneMaskSupported() ||
                            CommonUtils.isHoleScreen()) ?
                            getStatusBarHeight(activity) : 0;
                    width = getRealWidth() - getNavigationBarHeight() - statusBarHeight;
                }
            }
        }
        return width;
    }

    /**
     * Height left for content after the system bars. Portrait with gesture navigation subtracts
     * the status bar plus a fixed app dimension in place of the navigation bar; portrait with
     * buttons subtracts both real bar heights. In landscape, the foldable-as-pad state and tablets
     * subtract navigation and status bars, while other devices return the full height. Example:
     * portrait, buttons, real height 2400, nav 126, status 84 gives 2190.
     */
    public static int getContentAreaHeight(Context activity) {
        int height;
        if (OrientationUtil.isPortrait(activity)) {
            if (isNavigationGestureOn()) {
                int navigationBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.height_for_navigation_bar_is_0);
                int statusBarHeight = getStatusBarHeight(activity);
                height = getRealHeight() - statusBarHeight - navigationBarHeight;
            } else {
                int navigationBarHeight = getNavigationBarHeight();
                int statusBarHeight = getStatusBarHeight(activity);
                height = getRealHeight() - navigationBarHeight - statusBarHeight;
            }
        } else {
            if (isNexFoldAsPad()) {
                int statusBarHeight = getStatusBarHeight(activity);
                height = getRealHeight() - getNavigationBarHeight() - statusBarHeight;
            } else if (isTabletDevice()) {
                int statusBarHeight = getStatusBarHeight(activity);
                height = getRealHeight() - getNavigationBarHeight() - statusBarHeight;
            } else {
                height = getRealHeight();
            }
        }
        return height;
    }

    /**
     * Like getContentAreaHeight but aware of the task bar. In portrait with gestures, the
     * foldable-as-pad state with the task bar both visible and shown also subtracts the task bar
     * height; otherwise only the status bar comes off. In landscape the foldable-as-pad state
     * subtracts the task bar when it is fully visible and the navigation bar otherwise. Example:
     * portrait, gestures, pad state, task bar visible, height 2200, status 80, task bar 120 gives
     * 2000.
     */
    public static int getWorkAreaHeight(Context activity) {
        int height;
        if (OrientationUtil.isPortrait(activity)) {
            if (isNavigationGestureOn()) {
                if (isNexFoldAsPad() && isTaskBarFullyVisible()) {
                    int statusBarHeight = getStatusBarHeight(activity);
                    int taskBarHeight = getTaskBarHeight(activity);
                    height = getRealHeight() - statusBarHeight - taskBarHeight;
                } else {
                    int statusBarHeight = getStatusBarHeight(activity);
                    height = getRealHeight() - statusBarHeight;
                }
            } else {
                int navigationBarHeight = getNavigationBarHeight();
                int statusBarHeight = getStatusBarHeight(activity);
                height = getRealHeight() - navigationBarHeight - statusBarHeight;
            }
        } else {
            if (isNexFoldAsPad()) {
                if (isTaskBarFullyVisible()) {
                    int taskBarHeight = getTaskBarHeight(activity);
                    int statusBarHeight = getStatusBarHeight(activity);
                    height = getRealHeight() - taskBarHeight - statusBarHeight;
                } else {
                    int navigationBarHeight = getNavigationBarHeight();
                    int statusBarHeight = getStatusBarHeight(activity);
                    height = getRealHeight() - navigationBarHeight - statusBarHeight;
                }
            } else if (isTabletDevice()) {
                int statusBarHeight = getStatusBarHeight(activity);
                height = getRealHeight() - getNavigationBarHeight() - statusBarHeight;
            } else {
                height = getRealHeight();
            }
        }
        return height;
    }

    /**
     * Looks the height up by resource name in the framework package; getIdentifier returns 0 when
     * no such dimen exists, and the height is then 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Settings.System.getInt without a default throws SettingNotFoundException when the key is
     * absent, and the catch then falls back to the app's own task bar dimension. Any other
     * exception from the lookup takes the same fallback.
     */
    private static int getTaskBarHeight(Context context) {
        int taskBarHeight;
        try {
            taskBarHeight = Settings.System.getInt(context.getContentResolver(),
                    "pref_task_bar_height");
        } catch (Exception e) {
            taskBarHeight = context.getResources().getDimensionPixelSize(R.dimen.task_bar_height);
        }
        return taskBarHeight;
    }

    /**
     * Reads the secure navigation mode. Mode 0 returns the framework navigation_bar_height dimen,
     * cached in navigationBarHeight; if that dimen is missing the field stays -1 and callers
     * receive -1. Mode 3 with a home indicator style other than 12 returns the gesture bar height
     * from a reflected static method, cached once. Any other mode, and mode 3 with style 12,
     * returns 0.
     */
    public static int getNavigationBarHeight() {
        Context context = UpnpApplication.getInstance().getApplicationContext();
        ContentResolver contentResolver = context.getContentResolver();
        int height = 0;
        int mode = Settings.Secure.getInt(contentResolver, "navigation_gesture_on", 0);
        if (mode == 0) {
            if (navigationBarHeight < 0) {
                int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    navigationBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                }
            }
            height = navigationBarHeight;
        } else if (mode == 3 && Settings.Secure.getInt(context.getContentResolver(),
                "navigation_home_indicator_icon_style", 0) != 12) {
            if (gestureBarHeight < 0) {
                Object tempResult = null;
                try {
                    // The reflected getGestureBarHeight is static, so null is passed as the
                    // receiver; when reflection fails tempResult stays null and 0 is cached, so
                    // the lookup is not retried for the life of the process.
                    Class cls = Class.forName("android.util.FtDeviceInfo");
                    Method method = cls.getDeclaredMethod("getGestureBarHeight", Context.class);
                    method.setAccessible(true);
                    tempResult = method.invoke(null, new Object[] { context });
                } catch (NoSuchMethodException e) {
                    Logger2.e(TAG, "<InVokeMethodWithVoidArgs>,NoSuchMethodException");
                } catch (ClassNotFoundException e) {
                    Logger2.e(TAG, "<InVokeMethodWithVoidArgs>,ClassNotFoundException");
                } catch (IllegalAccessException e) {
                    Logger2.e(TAG, "<InVokeMethodWithVoidArgs>,IllegalAccessException");
                } catch (InvocationTargetException e) {
                    Logger2.e(TAG, "<InVokeMethodWithVoidArgs>,InvocationTargetException");
                }
                if (tempResult == null) {
                    gestureBarHeight = 0;
                } else {
                    gestureBarHeight = (Integer) tempResult;
                }
            }
            height = gestureBarHeight;
        }
        return height;
    }

    /**
     * A non-empty path is wrapped in a File and handed, together with resId twice, into the chain
     * of k1.g_2 calls that ends at the view; a null or empty path puts resId on the view directly.
     */
    public static void loadImageInto(Context context, ImageView imageView, String path, int resId) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            k1.g_2.v(context.getApplicationContext())
                    .s(file)
                    .L()
                    .A()
                    .I(resId)
                    .E()
                    .F(resId)
                    .o(imageView);
        } else {
            imageView.setImageResource(resId);
        }
    }

    public static float getFontScale() {
        return UpnpApplication.getInstance().getResources().getConfiguration().fontScale;
    }

    /**
     * True only when the user font scale is above 1.0; exactly 1.0 returns false.
     */
    public static boolean isFontScaleLarge() {
        return UpnpApplication.getInstance().getResources().getConfiguration().fontScale > 1;
    }

    /**
     * 1 is View.LAYOUT_DIRECTION_RTL; the answer comes from the default locale, not from a view's
     * resolved direction.
     */
    public static boolean isRtlLayout() {
        return 1 == TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
    }

    /**
     * Despite the name, tests whether the path contains a camera directory name: the primary and
     * localized names first, then each entry of the two name lists. Matching is a plain substring
     * test anywhere in the path; null or empty paths return false before anything is logged.
     */
    public static boolean isExternalStoragePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        Logger2.d(TAG, " filePath = " + filePath);
        if (filePath.contains(MediaConfig.cameraDir) || filePath.contains(MediaConfig.cameraDirLocalized)) {
            return true;
        }
        for (String item : MediaConfig.cameraDirs) {
            if (filePath.contains(item)) {
                return true;
            }
        }
        for (String item : MediaConfig.cameraDirsLocalized) {
            if (filePath.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Substring test against the current recording directory and then each known recording
     * directory, all taken from MediaConfig at call time; null or empty paths return false.
     */
    public static boolean isSystemStoragePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        Logger2.d(TAG, " filePath = " + filePath);
        String recordDir  = MediaConfig.getRecordDir();
        List<String> recordDirs = MediaConfig.getRecordDirs();
        if (filePath.contains(recordDir)) {
            return true;
        }
        for (String item : recordDirs) {
            if (filePath.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the adapter directly; a device without Bluetooth hardware has no default adapter and
     * returns false. Contrast isBluetoothOn, which reads a global setting.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Null or empty names return false without any lookup; otherwise an absent package shows up as
     * a logged NameNotFoundException and false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo thisPackageInfo = null;
        boolean flag = false;
        if (packageName != null && !packageName.isEmpty()) {
            try {
                thisPackageInfo = context.getPackageManager().getPackageInfo(
                        packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.e(TAG, " checkAppInstalled NameNotFoundException "+e.toString());
            }
            if (thisPackageInfo != null) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Each of these label checks needs AppConstants.OTHER_LABEL to equal one fixed marker exactly;
     * getCastSourceType further down matches similar markers as substrings instead.
     */
    public static boolean isVivoPadSource() {
        return "upnp?from=vivo&pad*".equals(AppConstants.OTHER_LABEL);
    }

    public static boolean isPcPlatform() {
        return "f=pc".equals(AppConstants.OTHER_LABEL);
    }

    public static boolean isDouyinPc() {
        return "douyin_webcast_mate_pc".equals(AppConstants.OTHER_LABEL);
    }

    /**
     * Two of the markers count only when the cast-plus system property also reports support.
     */
    public static boolean isTcastApi() {
        return "tcast.api.my7v.com".equals(AppConstants.OTHER_LABEL) && isCastPlusSupported();
    }

    public static boolean isMh2Platform() {
        return "?mh2=".equals(AppConstants.OTHER_LABEL) && isCastPlusSupported();
    }

    public static boolean isLeboPlatform() {
        return "&from=lebo&".equals(AppConstants.OTHER_LABEL);
    }

    /**
     * True for every label except exactly "other", including null or empty labels.
     */
    public static boolean isNotOtherPlatform() {
        return !"other".equals(AppConstants.OTHER_LABEL);
    }

    /**
     * Strictly above 3: density 3.0 returns false and 3.5 returns true.
     */
    public static boolean isHighDensity() {
        final float density = UpnpApplication.getInstance().getResources().getDisplayMetrics().density;
        return density > 3f;
    }

    /**
     * For device type 1, Wi-Fi or the hotspot may carry the link; any other type needs Wi-Fi with
     * the hotspot off. Both also need isBluetoothOn, which is always true on overseas builds.
     * Example: type 2 with Wi-Fi on, hotspot on and Bluetooth on returns false.
     */
    public static boolean isNetworkSupported(int deviceType) {
        boolean isSupport = false;
        if (deviceType == 1) {
            if ((isWifiOpen(UpnpApplication.getInstance()) || isWifiApOpen(UpnpApplication.getInstance()))
                    && isBluetoothOn()) {
                isSupport = true;
            }
        } else {
            isSupport = isWifiOpen(UpnpApplication.getInstance())
                    && isBluetoothOn()
                    && !isWifiApOpen(UpnpApplication.getInstance());
        }
        Logger2.d(TAG, "checkNetworkSupport  isSupport : " + isSupport);
        return isSupport;
    }

    /**
     * Same radio rules as isNetworkSupported without the Bluetooth term: type 1 accepts Wi-Fi or
     * hotspot, other types need Wi-Fi, and the hotspot state is not checked for them.
     */
    public static boolean isNetworkEnabledFor(int deviceType, Context context) {
        boolean enabled;
        if (deviceType == 1) {
            enabled = isWifiOpen(context) || isWifiApOpen(context);
        } else {
            enabled = isWifiOpen(context);
        }
        return enabled;
    }

    /**
     * Counts WIFI_STATE_ENABLING as open, so this is already true in the moments after enableWifi
     * before the radio finishes starting. A missing WifiManager returns false.
     */
    public static boolean isWifiOpen(Context context) {
        Logger2.i(TAG, "isWifiOpen");
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null
                && (wifiManager.isWifiEnabled() || wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING);
    }

    /**
     * Requests Wi-Fi on and returns the platform's answer, then posts a CastManager refresh 500 ms
     * later whatever that answer was. new Handler() binds to the calling thread's Looper, so this
     * must run on a thread that has one, such as the main thread.
     */
    public static boolean enableWifi(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean wasSet = mWifiManager.setWifiEnabled(true);
        Logger2.d(TAG, "isAllowSetWifiEnable:" + wasSet);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CastManager.getInstance().refresh();
            }
        },500);

        return wasSet;
    }

    /**
     * Overseas builds always report Bluetooth as on; elsewhere the global bluetooth_on setting
     * must be exactly 1. The setting is read rather than the adapter, unlike isBluetoothEnabled.
     */
    public static boolean isBluetoothOn() {
        return isOverseas()
                || Settings.Global.getInt(UpnpApplication.getInstance().getContentResolver(), "bluetooth_on", 0) == 1;
    }

    /**
     * Connected means the supplicant has reached COMPLETED, that is, association and
     * authentication are done; IP configuration is not checked.
     */
    public static boolean isWifiConnected(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        SupplicantState state = mWifiManager.getConnectionInfo().getSupplicantState();
        Logger2.e(TAG, " UpnpUtils isWifiConnect :" + state);
        return state != null && state == SupplicantState.COMPLETED;
    }

    /**
     * Any non-zero value of the PC cast secure setting counts as casting; a missing setting reads
     * as 0.
     */
    public static boolean isPcSuiteCast() {
        int enableValue = Settings.Secure.getInt(UpnpApplication.getInstance().getContentResolver(),
                "vivo_cast_pc_state", 0);
        Logger2.d(TAG, "isPcSuiteCast: " + enableValue);
        return enableValue == 0 ? false : true;
    }

    public static boolean isCommShareEnabled(Context context) {
        int enableValue = Settings.Global.getInt(context.getContentResolver(),
                "vivo_comm_share_capability", 0);
        Logger2.d(TAG, "isCommShare: " + enableValue);
        return enableValue == 0 ? false : true;
    }

    /**
     * Requires the secure cast-state setting to equal exactly 1; resetConnectStatus writes 0 to
     * the same key.
     */
    public static boolean isPadCasting(Context context) {
        int enableValue = Settings.Secure.getInt(context.getContentResolver(),
                "vivo_cast_state", 0);
        Logger2.d(TAG, "isPadCasting = " + (enableValue == 1));
        return enableValue == 1 ? true : false;
    }

    /**
     * Reads one meta-data entry of another package. String.valueOf turns a missing key into the
     * string "null" rather than null; a package that cannot be found returns null after logging.
     */
    private static String getPackageMetaValue(Context context, String packageName,
                                              String metaKey) {
        String metaValue = null;
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            metaValue = String.valueOf(applicationInfo.metaData.get(metaKey));

        } catch (PackageManager.NameNotFoundException e) {
            Logger2.e(TAG, " getPackageMetaValue exception ");
        }
        return metaValue;
    }

    /**
     * Checks only the language part of the configuration locale with endsWith, so zh and any code
     * ending in zh match, whatever the country.
     */
    public static boolean isChineseLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs the language to end in zh and the lowercased country to be cn; zh with country TW, for
     * example, returns false.
     */
    public static boolean isChineseMainland(Context context) {
        boolean isChinese = false;
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry().toLowerCase();
        if (language.endsWith("zh") && "cn".equals(country)) {
            isChinese = true;
        }
        return isChinese;
    }

    /**
     * True on flip devices unless the cast mode is 1 or 100.
     */
    public static boolean isFlipModeAllowed(int castMode) {
        if (isFlipDevice() && castMode != 1 && castMode != 100) {
            return true;
        }
        return false;
    }

    /**
     * The reflected getDeviceType is static, so the class passed as receiver is ignored; its
     * handle is cached in flipDeviceTypeMethod, apart from deviceTypeMethod. Any reflection
     * failure is logged and yields false.
     */
    public static boolean isFlipDevice() {
        try {
            Class<?> cls = Class.forName("android.util.FtDeviceInfo");
            if (flipDeviceTypeMethod == null) {
                flipDeviceTypeMethod = cls.getMethod("getDeviceType");
            }
            Object deviceType = flipDeviceTypeMethod.invoke(cls);
            Logger2.d(TAG, " isVivoFlipDevice : " + "flip".equals(deviceType));
            if ("flip".equals(deviceType)) {
                return true;
            }
            return false;
        } catch (NoSuchMethodError e) {
            Logger2.error(TAG, "no static method getDeviceType", e);
        } catch (ClassNotFoundException e) {
            Logger2.error(TAG, "no static method getDeviceType", e);
        } catch (NoSuchMethodException e) {
            Logger2.error(TAG, "no static method getDeviceType", e);
        } catch (IllegalAccessException e) {
            Logger2.error(TAG, "no static method getDeviceType IllegalAccessException ", e);
        } catch (InvocationTargetException e) {
            Logger2.error(TAG, "no static method getDeviceType InvocationTargetException ", e);
        }
        return false;
    }

    /**
     * Reads the System in_multi_window setting; only the exact value 1 counts.
     */
    public static boolean isMultiWindowEnabled(Context context) {
        boolean isEnabled = false;

        if (Settings.System.getInt(context.getContentResolver(), "in_multi_window", 0) == 1) {
            isEnabled = true;
        }

        return isEnabled;
    }

    /**
     * Walks device, details and model details, returning null as soon as any link is missing.
     */
    public static String getModelName(Device device) {
        if (null == device) {
            return null;
        }
        DeviceDetails details = device.getDetails();
        if (null == details) {
            return null;
        }
        ModelDetails modelDetails = details.getModelDetails();
        if (null == modelDetails) {
            return null;
        }
        return modelDetails.getModelName();
    }

    /**
     * A friendly name that is null or only whitespace comes back as null, so callers can fall back
     * to another label with one null check.
     */
    public static String getFriendlyName(Device device) {
        if (null == device) {
            return null;
        }
        DeviceDetails details = device.getDetails();
        if (null == details) {
            return null;
        }
        String friendlyName = details.getFriendlyName();
        if (friendlyName == null || friendlyName.trim().length() == 0) {
            return null;
        }
        return friendlyName;
    }

    /**
     * Same null-safe walk as getModelName, through the manufacturer details.
     */
    public static String getManufacturer(Device device) {
        if (null == device) {
            return null;
        }
        DeviceDetails details = device.getDetails();
        if (null == details) {
            return null;
        }
        ManufacturerDetails manufacturerDetails = details.getManufacturerDetails();
        if (null == manufacturerDetails) {
            return null;
        }
        return manufacturerDetails.getManufacturer();
    }

    /**
     * Sends an explicit broadcast with a disconnect action to one fixed receiver component in
     * another package; naming the component lets the broadcast reach a receiver declared in that
     * package's manifest.
     */
    public static void sendDisconnectPcBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.vivo.pcsuite.ACTION_DISCONNECT");
        ComponentName componentName = new ComponentName("com.vivo.pcsuite", "com.vivo.pcsuite.receiver.ScreenForPadReceiver");
        intent.setComponent(componentName);
        context.sendBroadcast(intent);
    }

    /**
     * Returns this package's raw versionName, or null when the package lookup fails; compare
     * getAppVersionName, which returns an empty string both on failure and for an empty name.
     */
    public static String getVersionName2(Context context) {
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.e(TAG, "  getVersionName()  : " + e.getMessage());
            return null;
        }
        return version;
    }

    /**
     * Null is a no-op; any exception from close, not only IOException, is logged and swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            Logger2.e(TAG, "   close()  ：" + e.toString());
        }
    }

    /**
     * Case-insensitive comparison of Build.BRAND with one fixed brand name; openOpenSourcePage
     * uses it to pick the global licence link on overseas builds.
     */
    public static boolean isJoviBrand() {
        return "JOVI".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Opens the preferences file once, from the first non-null context; later calls ignore their
     * context. Before that, a null context returns null, and every save and read helper treats
     * null as no storage.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (null == sharedPrefs) {
            if (null != context) {
                sharedPrefs = context.getSharedPreferences(PRE_COMMON, Context.MODE_PRIVATE);
            }
        }
        return sharedPrefs;
    }

    /**
     * Despite its name this checks this process's own name from getProcessName and returns true
     * when it starts with the settings package prefix; a null name returns false.
     */
    public static boolean isSettingsPackageForeground() {
        String topPackageName = getProcessName();
        if (topPackageName != null &&
                topPackageName.startsWith("com.android.settings")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both System settings must be 1; either one missing reads as 0 and makes this false.
     */
    public static boolean isTaskBarFullyVisible() {
        return isTaskBarVisibleForOthers() && isTaskBarShownForOthers();
    }

    public static boolean isTaskBarVisibleForOthers() {
        int visible = Settings.System.getInt(UpnpApplication.getInstance().getContentResolver(),
                "pref_task_bar_visible_for_others",
                0);
        return visible == 1;
    }

    public static boolean isTaskBarShownForOthers() {
        int visible = Settings.System.getInt(UpnpApplication.getInstance().getContentResolver(),
                "pref_task_bar_show_for_others",
                0);
        return visible == 1;
    }

    /**
     * Button navigation is the 0 value; any non-zero value counts as gesture navigation in
     * isNavigationGestureOn.
     */
    public static boolean isNavigationGestureOff(Context activity) {
        return Settings.Secure.getInt(activity.getContentResolver(),
                "navigation_gesture_on",
                0) == 0;
    }

    public static boolean isNavigationGestureOn() {
        return Settings.Secure.getInt(UpnpApplication.getInstance().getApplicationContext().getContentResolver(),
                "navigation_gesture_on",
                0) != 0;
    }

    /**
     * Calls the static ActivityManager.getCurrentUser by reflection; if the call fails, user 0 is
     * returned.
     */
    public static int getCurrentUserId() {
        int userId = 0;
        try {
            if (currentUserMethod == null) {
                currentUserMethod = ActivityManager.class.getMethod("getCurrentUser");
            }
            currentUserMethod.setAccessible(true);
            userId = (int) currentUserMethod.invoke(null);
            Logger2.d(TAG, " getCurrentActivityUserId " + userId);
        } catch (Exception e) {
            Logger2.e(TAG, " getCurrentActivityUserId " + e.toString());
        }
        return userId;
    }

    /**
     * True while WifiDisplayController reports a cast or the mirroring helper reports mirroring.
     */
    public static boolean isCastAllowed(Context context) {
        return (WifiDisplayController.isCasting(context)
                || ZenlerenHelper.getInstance(UpnpApplication.getInstance()).isMirroring2());
    }

    /**
     * From API 29 the setNightMode method is looked up on View, below that on a subclass found by
     * name. The lookup is repeated on every call, and failures are only logged, leaving the view
     * unchanged.
     */
    public static void setNightModeEnabled(View view, int nightMode) {
        Class<?> viewClass;
        try {
            if (!isLegacyAndroid()) {
                viewClass = Class.forName("android.view.View");
            } else {
                viewClass = Class.forName("android.view.VivoBaseView");
            }
            Method method = viewClass.getMethod("setNightMode", Integer.TYPE);
            method.invoke(view, nightMode);
        } catch (ClassNotFoundException e) {
            Logger2.error(TAG, " e = ", e);
        } catch (InvocationTargetException e) {
            Logger2.error(TAG, " e = ", e);
        } catch (IllegalAccessException e) {
            Logger2.error(TAG, " e = ", e);
        } catch (NoSuchMethodException e) {
            Logger2.error(TAG, " e = ", e);
        }
    }

    public static boolean isNightModeUi(Context context) {
        return (context.getResources().getConfiguration().uiMode & 0x30)
                == APP_MODE_DARK;
    }

    /**
     * Invokes the internal RotationPolicy.setRotationLock statically, then records the requested
     * state as 1 or 0 in a global setting. If the reflective call throws, the setting is not
     * written; any other exception, including a refused Settings write, is caught by the last
     * clause and logged.
     */
    public static void setRotationLock(boolean enabled, int rotation) {
        Logger2.i(TAG, "setRotationLock enable:" + enabled);
        Class<?> cls;
        try {
            cls = Class.forName("com.android.internal.view.RotationPolicy");
            if (rotationLockSetter == null) {
                rotationLockSetter = cls.getDeclaredMethod("setRotationLock", Boolean.TYPE, Integer.TYPE);
            }
            rotationLockSetter.setAccessible(true);
            rotationLockSetter.invoke(cls, enabled, rotation);
            if (enabled) {
                Settings.Global.putInt(UpnpApplication.getInstance().getContentResolver(), "upnp_set_rotation_lock", 1);
            } else {
                Settings.Global.putInt(UpnpApplication.getInstance().getContentResolver(), "upnp_set_rotation_lock", 0);
            }
        } catch (ClassNotFoundException e) {
            Logger2.i(TAG, " setRotationLock ClassNotFoundException " + e.toString());
        } catch (NoSuchMethodException e) {
            Logger2.i(TAG, " setRotationLock NoSuchMethodException " + e.toString());
        } catch (Exception e) {
            Logger2.i(TAG, " setRotationLock " + e.toString());
        }
    }

    /**
     * Static reflective call to RotationPolicy.isRotationLocked; false when the class or method is
     * missing or the call fails.
     */
    public static boolean isRotationLocked(Context context) {
        boolean locked = false;
        Class<?> cls;
        Logger2.i(TAG, "isRotationLocked");
        try {
            cls = Class.forName("com.android.internal.view.RotationPolicy");
            if (rotationLockGetter == null) {
                rotationLockGetter = cls.getDeclaredMethod("isRotationLocked", Context.class);
            }
            rotationLockGetter.setAccessible(true);
            locked = ((Boolean) rotationLockGetter.invoke(cls, context)).booleanValue();
            Logger2.i(TAG, "isUserRotationLocked: " + locked);
        } catch (ClassNotFoundException e) {
            Logger2.i(TAG, " isRotationLocked ClassNotFoundException " + e.toString());
        } catch (NoSuchMethodException e) {
            Logger2.i(TAG, " isRotationLocked NoSuchMethodException " + e.toString());
        } catch (Exception e) {
            Logger2.i(TAG, " isRotationLocked " + e.toString());
        }
        return locked;
    }

    /**
     * From API 31 the answer comes from the first sensor's properties, where sensor type 6 counts;
     * below that a hidden getFingerprintSensorType must return 4. Below 31, a device without the
     * fingerprint feature returns false without any reflection.
     */
    public static boolean hasFingerprintSensorType4(Context context) {
        boolean flag = false;
        if (Build.VERSION.SDK_INT >= 31) {
            flag = checkBigFingerprintAndroid12(context);
        } else {
            if (context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_FINGERPRINT)) {
                FingerprintManager fingerPrintManager = (FingerprintManager) context
                        .getSystemService(Context.FINGERPRINT_SERVICE);
                if (fingerPrintManager != null) {
                    try {
                        if (sensorTypeMethod == null) {
                            sensorTypeMethod = fingerPrintManager.getClass().getDeclaredMethod("getFingerprintSensorType");
                        }
                        sensorTypeMethod.setAccessible(true);
                        if (((Integer) sensorTypeMethod.invoke(fingerPrintManager)) == 4) {
                            flag = true;
                        }
                    } catch (Exception e) {
                        Logger2.e(TAG, " setSupportVirtualDisplayNames " + e.toString());
                    }
                } else {
                    Logger2.d(TAG, " fingerPrintManager  is null");
                }
            }
        }
        return flag;
    }

    /**
     * The type parameter is only a name for Object here; the real properties class is loaded by
     * name and its public sensorType field is read from the first sensor's properties. Only the
     * value 6 counts.
     */
    private static <FingerprintSensorPropertiesInternal> boolean checkBigFingerprintAndroid12(Context context) {
        boolean isSupported = false;
        FingerprintSensorPropertiesInternal objPropertiesInternal = null;
        objPropertiesInternal = getFingerprintSensorProperties(context);
        if (objPropertiesInternal != null) {
            try {
                Class<?> fingerprintSensorPropertiesInternal = ReflectUtils.loadClassOrNull("android.hardware.fingerprint.FingerprintSensorPropertiesInternal");
                if (sensorTypeField == null) {
                    sensorTypeField = fingerprintSensorPropertiesInternal.getField("sensorType");
                }
                if (((int) sensorTypeField.get(objPropertiesInternal)) == 6) {
                    isSupported = true;
                }
            } catch (NoSuchFieldException e) {
                Logger2.e(TAG, " checkBigFingerPrintAndroid12  NoSuchFieldException");
            } catch (IllegalAccessException e) {
                Logger2.e(TAG, " checkBigFingerPrintAndroid12  IllegalAccessException");
            }
        }
        return isSupported;
    }

    /**
     * Calls the hidden getSensorPropertiesInternal and returns the first entry, or null when the
     * device lacks the fingerprint feature, the list is null or empty, or reflection fails.
     */
    private static <FingerprintSensorPropertiesInternal> FingerprintSensorPropertiesInternal getFingerprintSensorProperties(Context context) {
        try {
            if (context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_FINGERPRINT)) {
                FingerprintManager fingerPrintManager = context
                        .getSystemService(FingerprintManager.class);
                if (sensorPropertiesGetter == null) {
                    sensorPropertiesGetter = fingerPrintManager.getClass().getMethod("getSensorPropertiesInternal");
                }
                sensorPropertiesGetter.setAccessible(true);
                List<FingerprintSensorPropertiesInternal> properties = (List<FingerprintSensorPropertiesInternal>) sensorPropertiesGetter.invoke(fingerPrintManager);
                if (properties != null && properties.size() > 0) {
                    return properties.get(0);
                }
            }
        } catch (NoSuchMethodException e) {
            Logger2.e(TAG, " getFingerprintSensorInternal  NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Logger2.e(TAG, " getFingerprintSensorInternal  IllegalAccessException");
        } catch (InvocationTargetException e) {
            Logger2.e(TAG, " getFingerprintSensorInternal  InvocationTargetException");
        }
        return null;
    }

    /**
     * Reads the identifier of a DeviceState passed as Object through the cached getIdentifier
     * handle; 0 comes back on any reflection failure, the same value as a real state 0.
     */
    public static int getDeviceStateId(Object deviceState) {
        int state = 0;
        try {
            Class<?> cls = Class.forName("android.hardware.devicestate.DeviceState");
            if (deviceStateIdMethod == null) {
                deviceStateIdMethod = cls.getMethod("getIdentifier");
            }
            state = (Integer) deviceStateIdMethod.invoke(deviceState);
        } catch (ClassNotFoundException e) {
            Logger2.e(TAG, "DeviceState ClassNotFoundException e:" + e);
        } catch (NoSuchMethodException e) {
            Logger2.e(TAG, "DeviceState NoSuchMethodException e:" + e);
        } catch (InvocationTargetException e) {
            Logger2.e(TAG, "DeviceState InvocationTargetException e:" + e);
        } catch (IllegalAccessException e) {
            Logger2.e(TAG, "DeviceState IllegalAccessException e:" + e);
        }
        return state;
    }

    public static boolean isNightMode() {
        return nightModeFlag;
    }

    public static void setNightModeFlag(boolean flag) {
        nightModeFlag = flag;
    }

    /**
     * API 29 is Android 10; devices below it count as legacy.
     */
    public static boolean isLegacyAndroid() {
        return Build.VERSION.SDK_INT < 29;
    }

    /**
     * Formats in the default time zone with a new SimpleDateFormat per call, because that class is
     * not thread-safe. Example: 0 in a UTC zone gives 1970-01-01.
     */
    public static String formatDate(long timeStamp) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(timeStamp);
        return format.format(date);
    }

    /**
     * Acts only while the UI is in night mode: it then calls the hidden BaseCanvas.setNightMode on
     * the canvas, caching the accessible handle. Failures are logged and the canvas is left as it
     * was.
     */
    public static void switchCanvasNightMode(Context context, Canvas canvas, int nightMode) {
        Class<?> cls;
        try {
            if (isNightModeUi(context)) {
                cls = Class.forName("android.graphics.BaseCanvas");
                if (setNightModeMethod == null) {
                    setNightModeMethod = cls.getDeclaredMethod("setNightMode", int.class);
                    setNightModeMethod.setAccessible(true);
                }
                setNightModeMethod.invoke(canvas, nightMode);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "switchCanvasNightmode FAILED! Exception!", e);
        }
    }

    /**
     * Never returns null: a missing or empty versionName and any exception all give an empty
     * string.
     */
    public static String getAppVersionName(Context context) {
        String appVersionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
            if (appVersionName != null && appVersionName.length() > 0) {
                return appVersionName;
            }
            appVersionName = "";
        } catch (Exception e) {
            appVersionName = "";
            Logger2.e(TAG, e.toString());
        }
        return appVersionName;
    }

    /**
     * A random UUID with its four dashes removed, leaving 32 hex characters.
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Duration is in seconds. Minutes wrap at 60 into hours, and the hour part appears only when
     * non-zero. Examples: 3725 gives 1:02:05 and 125 gives 02:05.
     */
    public static String formatDuration(int duration) {
        String durationStr;
        int second = duration % 60;
        int minute = (duration / 60) % 60;
        int hour = duration / 3600;
        if (hour > 0) {
            durationStr = String.format(Locale.getDefault(), "%d:%02d:%02d", hour, minute, second);
        } else {
            durationStr = String.format(Locale.getDefault(), "%02d:%02d", minute, second);
        }
        return durationStr;
    }

    /**
     * Same split into hours, minutes and seconds, but the numbers are not zero-padded and each is
     * followed by its localized unit string. Example: 3725 gives 1, the hour unit, 2, the minute
     * unit, 5, the second unit.
     */
    public static String formatDurationLocalized(Context context, int duration) {
        String durationStr;
        int second = duration % 60;
        int minute = (duration / 60) % 60;
        int hour = duration / 3600;
        if (hour > 0) {
            durationStr = String.format(Locale.getDefault(),
                    "%d" + context.getString(R.string.hour_unit) + "%d" + context.getString(R.string.minute_unit) + "%d" + context.getString(R.string.second_unit),
                    hour, minute, second);
        } else {
            durationStr = String.format(Locale.getDefault(),
                    "%d" + context.getString(R.string.minute_unit) + "%d" + context.getString(R.string.second_unit),
                    minute, second);
        }
        return durationStr;
    }

    /**
     * True when the device type is foldable and the default display is not the panel whose unique
     * id marks it as secondary. The device type and the display are read afresh on each call; only
     * the method handle is cached.
     */
    public static boolean isNexFoldAsPad() {
        boolean isNexFold = false;
        try {
            Class<?> cls = Class.forName("android.util.FtDeviceInfo");
            if (deviceTypeMethod == null) {
                deviceTypeMethod = cls.getDeclaredMethod("getDeviceType");
            }
            if ("foldable".equals((String) deviceTypeMethod.invoke(null))
                    && !isFolderDisplay(UpnpApplication.getInstance())) {
                isNexFold = true;
            }
        } catch (NoSuchMethodError e) {
            VLog.e(TAG, "no static method getDeviceType", e);
        } catch (ClassNotFoundException e) {
            VLog.e(TAG, "no static method getDeviceType", e);
        } catch (NoSuchMethodException e) {
            VLog.e(TAG, "no static method getDeviceType", e);
        } catch (IllegalAccessException e) {
            VLog.e(TAG, "no static method getDeviceType IllegalAccessException ", e);
        } catch (InvocationTargetException e) {
            VLog.e(TAG, "no static method getDeviceType InvocationTargetException ", e);
        }
        Logger2.d(TAG, "isNexFoldScreenAsPad:" + isNexFold);
        return isNexFold;
    }

    /**
     * Exact match of the reflected device type with "tablet"; a non-String result or any
     * reflection failure gives false.
     */
    public static boolean isTabletDevice() {
        boolean isTablet = false;
        try {
            Class<?> cls = Class.forName("android.util.FtDeviceInfo");
            if (deviceTypeMethod == null) {
                deviceTypeMethod = cls.getDeclaredMethod("getDeviceType");
            }
            Object object = deviceTypeMethod.invoke(null);
            isTablet = object instanceof String ? TextUtils.equals("tablet", (String) object) : false;

        } catch (ClassNotFoundException e) {
            Logger2.e(TAG, "FtDeviceInfo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Logger2.e(TAG, "getDeviceType NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Logger2.e(TAG, "getDeviceType IllegalAccessException");
        } catch (InvocationTargetException e) {
            Logger2.e(TAG, "getDeviceType InvocationTargetException");
        }
        return isTablet;
    }

    /**
     * Reads the private mDisplayInfo of the default display and its uniqueId field by reflection;
     * true only for the id "local:secondary", and any exception returns false.
     */
    private static boolean isFolderDisplay(Context context) {
        boolean isFolder = false;
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        try {
            Field field1 = Display.class.getDeclaredField("mDisplayInfo");
            field1.setAccessible(true);
            Object object1 = field1.get(display);
            Class<?> cls = Class.forName("android.view.DisplayInfo");
            Field field2 = cls.getDeclaredField("uniqueId");
            field2.setAccessible(true);
            String uniqueId = (String) field2.get(object1);
            if (uniqueId != null) {
                isFolder = "local:secondary".equals(uniqueId);
            }
            return isFolder;
        } catch (Exception e) {
            VLog.d(TAG, "isFolderState Exception:" + e.getMessage());
            return false;
        }
    }

    /**
     * The status bar service is fetched by its string name and collapsePanels is called on it
     * reflectively; the platform requires the EXPAND_STATUS_BAR permission for that, and any
     * failure is logged.
     */
    @SuppressLint("WrongConstant")
    public static void collapseStatusBar(Context context) {
        Object statuBar = context.getSystemService("statusbar");
        if (statuBar == null) {
            return;
        }
        try {
            Class<?> cls = Class.forName("android.app.StatusBarManager");
            Method method = cls.getMethod("collapsePanels");
            method.setAccessible(true);
            method.invoke(statuBar);
        } catch (Exception e) {
            Logger2.e(TAG, " collapseStatusBar Exception " + e.toString());
        }
    }

    /**
     * Exact match of a system property; the default value makes an absent property read as not
     * enabled.
     */
    public static boolean isWfdEnabled() {
        boolean isEnabled = false;
        if ("Have_wfd"
                .equals(SystemPropertyUtils.get("persist.vivo.phone.wfd", "No_wfd"))) {
            isEnabled = true;
        }
        return isEnabled;
    }

    /**
     * Reflective feature query; a missing class or method leaves the answer false.
     */
    public static boolean isHoleScreen() {
        boolean isHolesreen = false;
        Class<?> cls;
        try {
            cls = Class.forName("android.util.FtFeature");
            Method method = cls.getMethod("isFeatureSupport", String.class);
            isHolesreen = (Boolean) method.invoke(null, "vivo.hardware.holescreen");
        } catch (Exception e) {
            Logger2.e(TAG, " e = " + e.toString());
        }
        Logger2.d(TAG, "isHoleScreen: " + isHolesreen);
        return isHolesreen;
    }

    /**
     * Despite the name, true only on tablets whose OS version property parses to 13.5 or higher.
     */
    public static boolean isOsVersionAtLeast13() {
        return Float.parseFloat(SystemPropertyUtils.get("ro.vivo.os.version",
                "unknown")) >= 13.5F
                && isTabletDevice();
    }

    public static boolean isDualWifiInterface(Context context) {
        return "yes"
                .equals(SystemPropertyUtils.get("persist.sys.wifi.vivo.dualinterface", "no"));
    }

    /**
     * Calls the hidden isWifiApEnabled declared on the WifiManager's runtime class; reflection
     * failures give false.
     */
    public static boolean isWifiApOpen(Context context) {
        Logger2.i(TAG, "isWifiApOpen");
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            boolean isOpen = (Boolean) method.invoke(wifiManager);
            Logger2.i(TAG, "isWifiApOpen : " + isOpen);
            return isOpen;
        } catch (NoSuchMethodException e) {
            Logger2.i(TAG, "NoSuchMethodException :" + e.toString());
        } catch (IllegalAccessException e) {
            Logger2.i(TAG, "printStackTrace :" + e.toString());
        } catch (InvocationTargetException e) {
            Logger2.i(TAG, "InvocationTargetException :" + e.toString());
        }
        return false;
    }

    /**
     * Gates a cast on the hotspot and VPN. With the hotspot on and a stored confirmation count of
     * 1, it toasts, closes the hotspot and moves on; with any other count it asks through
     * preWifiApVerify. With the hotspot off only the VPN is checked. Whenever a VPN is up the VPN
     * dialog is shown and callback is not passed on, so onContinue runs only on paths without a
     * VPN.
     */
    public static void checkWifiApVerify(ActionCallback2 callback) {
        int confirmDialogCount = SharedPrefUtils.getConfirmDialogCount("show_comfirm_dialog_wifiap");
        Context context = UpnpApplication.getInstance();
        Logger2.i(TAG, "comfirmWifiAp:" + confirmDialogCount);
        if (isWifiApOpen(context)) {
            // The count becomes 1 when the user confirms the hotspot dialog once, so later casts
            // close the hotspot without asking again.
            if (confirmDialogCount == 1) {
                Logger2.i(TAG, "close wifiAp");
                showTextToast(context, context.getResources().getString(R.string.string_closed_wifiap));
                closeWifiAp(context);
                if (UpnpApplication.getInstance().isVpnAvailable()) {
                    // from is 3 here, where the hotspot was just closed, and 1 on the path below
                    // where no hotspot was on; DialogUtils receives it unchanged.
                    preVpnVerify(true, context, 3);
                } else {
                    callback.onContinue();
                }
            } else {
                preWifiApVerify(context, callback);
            }
        } else {
            if (UpnpApplication.getInstance().isVpnAvailable()) {
                preVpnVerify(true, context, 1);
            } else {
                callback.onContinue();
            }
        }
    }

    /**
     * Like checkWifiApVerify without the hotspot step: when a VPN is up the dialog gets from 3 if
     * Wi-Fi or the hotspot is on and 1 otherwise; without a VPN the callback continues at once.
     */
    public static void checkVpnVerify(final ActionCallback2 callback) {
        final Context context = UpnpApplication.getInstance();
        if (isNetworkEnabledFor(1, context)) {
            if (UpnpApplication.getInstance().isVpnAvailable()) {
                preVpnVerify(true, context, 3);
            } else {
                callback.onContinue();
            }
        } else {
            if (UpnpApplication.getInstance().isVpnAvailable()) {
                preVpnVerify(true, context, 1);
            } else {
                callback.onContinue();
            }
        }
    }

    /**
     * Confirming closes the hotspot, raises the stored count that checkWifiApVerify reads, and
     * goes on to the VPN check or the callback. Cancelling drops any device still being selected,
     * refreshes the device list and reports the cancel with reason "1"; with no pending device it
     * does nothing more.
     */
    public static void preWifiApVerify(final Context context, final ActionCallback2 callback) {
        Logger2.i(TAG, "preWifiApVerify");
        DialogUtils.showConfirmDialog2(true, context, 2, new DialogCallback() {
            @Override
            public void onConfirm() {
                CommonUtils.closeWifiAp(context);
                SharedPrefUtils.increaseConfirmDialogCount("show_comfirm_dialog_wifiap");
                if (UpnpApplication.getInstance().isVpnAvailable()) {
                    CommonUtils.preVpnVerify(true, context, 3);
                } else {
                    callback.onContinue();
                }
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                RemoteDevice2 unFinishDevice = UpnpDeviceManager.getInstance().getSelectingDevice();
                UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
                if (unFinishDevice != null) {
                    manager.setSelectingDevice(null);
                    manager.refreshDeviceList();
                    ReportManager2.reportCancel(ReportManager2.buildDeviceParams(unFinishDevice), "1");
                }
            }
        });
    }

    /**
     * Confirming drops the pending device selection and opens VPN settings; the cast does not
     * resume from here. Cancelling either clears and reports a pending device with reason "2", or,
     * when only a current device id exists, resets that device through ScanDeviceManager with code
     * 9 and clears the selecting id.
     */
    public static void preVpnVerify(boolean isWifiNetwork, final Context context, final int from) {
        Logger2.i(TAG, "preVpnVerify");
        DialogUtils.showConfirmDialog2(isWifiNetwork, context, from, new DialogCallback() {
            @Override
            public void onConfirm() {
                RemoteDevice2 unFinishDevice = UpnpDeviceManager.getInstance().getSelectingDevice();
                UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
                if (unFinishDevice != null) {
                    manager.setSelectingDevice(null);
                    manager.refreshDeviceList();
                }
                CommonUtils.openVpnSettings(context);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                RemoteDevice2 unFinishDevice = UpnpDeviceManager.getInstance().getSelectingDevice();
                UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
                if (unFinishDevice != null) {
                    manager.setSelectingDevice(null);
                    manager.refreshDeviceList();
                    ReportManager2.reportCancel(ReportManager2.buildDeviceParams(unFinishDevice), "2");
                } else if (manager.getCurrentDeviceId() != null) {
                    ScanDeviceManager.getInstance().resetCurrentDevice(manager.getCurrentDeviceId(), 9);
                    manager.setSelectingDeviceId(null);
                }
            }
        });
    }

    /**
     * Restricted to the settings package; FLAG_ACTIVITY_NEW_TASK is needed because the checks
     * above pass the application context, which has no task of its own.
     */
    public static void openVpnSettings(Context context) {
        Intent intent = new Intent();
        intent.setPackage("com.android.settings");
        intent.setAction(Settings.ACTION_VPN_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Tries the product-model property first and a second property when the first reads "unknown";
     * the result, "unknown" included, is cached for the rest of the process.
     */
    public static String getProductModel() {
        if (!TextUtils.isEmpty(productModel)) {
            return productModel;
        } else {
            productModel = SystemPropertyUtils.get("ro.vivo.product.model", "unknown");
            if("unknown".equals(productModel)){
                productModel = SystemPropertyUtils.get("ro.product.model.bbk", "unknown");
            }
            return productModel;
        }

    }

    public static boolean isOverseas() {
        return FtBuild.isOverSeas();
    }

    /**
     * No cooldown here: the shared Toast is rebuilt only when the message text differs from the
     * last text built by this method, otherwise the existing one is shown again. A null context
     * returns without showing anything.
     */
    public static void showToast(Context context, int msgID) {
        if (context == null) {
            return;
        }
        String msgText = context.getString(msgID);

        if (toast == null ||
                !TextUtils.equals(lastToastText, msgText)) {
            toast = Toast.makeText(context, msgText, Toast.LENGTH_SHORT);
            lastToastText = msgText;
        }

        toast.show();
    }

    /**
     * Throttles toasts. While no Toast exists the message is shown at once; after that a new one
     * is shown only when more than 2000 ms have passed since the last shown, otherwise it is
     * dropped, not queued. Example: shown at t=0, dropped at 1500, shown at 2100, which restarts
     * the clock.
     */
    public static void showToastWithCooldown(Context context, int msgID) {
        if (context == null) {
            return;
        }

        if (toast == null) {
            lastToastTime = System.currentTimeMillis();
            toast = Toast.makeText(context, msgID, Toast.LENGTH_SHORT);
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastToastTime > TOAST_MIN_INTERVAL) {
                lastToastTime = currentTime;
                toast = null;
                toast = Toast.makeText(context, msgID, Toast.LENGTH_SHORT);
            } else {
                return;
            }
        }

        toast.show();
    }

    /**
     * Same throttle as showToastWithCooldown for a literal string, sharing the same Toast and
     * timestamp, so a text toast also blocks a resource toast within the interval.
     */
    public static void showTextToast(Context context, String msgText) {

        if (context == null) {
            return;
        }

        if (toast == null) {
            lastToastTime = System.currentTimeMillis();
            toast = Toast.makeText(context, msgText, Toast.LENGTH_SHORT);
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastToastTime > TOAST_MIN_INTERVAL) {
                lastToastTime = currentTime;
                toast = null;
                toast = Toast.makeText(context, msgText, Toast.LENGTH_SHORT);
            } else {
                return;
            }
        }

        toast.show();
    }

    /**
     * ROM version from FtBuild compared as a float; 11.0 itself passes.
     */
    public static boolean isRomVersionAtLeast11() {
        float version = FtBuild.getRomVersion();
        return version >= 11.0f;
    }

    /**
     * isCastAllowed widened by the flavour's screen-mirroring state.
     */
    public static boolean isCastSupportedFull(Context context) {
        return WifiDisplayController.isCasting(context)
                || ZenlerenHelper.getInstance(UpnpApplication.getInstance()).isMirroring2()
                || FlavorUtils.isScreenMirroring();
    }

    /**
     * Reads an SDK version from another package's meta-data and needs it to parse to an integer of
     * at least 1; a missing package gives null and returns false.
     */
    public static boolean isObveZoSdkAvailable() {
        String version = CommonUtils.getPackageMetaValue(UpnpApplication.getInstance(),
                "com.vivo.obvezo",
                "com.vivo.obvezo.sdk.version");
        return version != null && Integer.parseInt(version) >= 1;
    }

    public static boolean isAndroidMirrorSupported() {
        boolean isSupport = false;
        if (isFeatureSupported("android_mirror")) {
            isSupport = true;
        }
        return isSupport;
    }

    /**
     * Exact "yes" in the system property; an absent property reads "no".
     */
    public static boolean isCastPlusSupported() {
        return "yes".equals(SystemPropertyUtils.get("sys.castdisplay.plus.support", "no"));
    }

    /**
     * Delegates to CommonApi.checkName; NoSuchMethodError, thrown when the linked library lacks
     * that method, is caught and reads as unsupported.
     */
    public static boolean isFeatureSupported(String featureName) {
        boolean isSupport = false;
        try {
            isSupport = CommonApi.checkName(featureName);
        } catch (NoSuchMethodError e) {
            Logger2.e(TAG, "isFeatureSupport NoSuchMethodError");
        }
        Logger2.d(TAG, "isFeatureSupport  feature:" + featureName + "flag:" + isSupport);
        return isSupport;
    }

    public static boolean isCastDisplaySupported() {
        return "yes".equals(SystemPropertyUtils.get("sys.castdisplay.support", "no"));
    }

    /**
     * True when reflection reaches ActivityManagerNative.getDefault and, for a non-null result,
     * its class declares a mirracastPackage method; a missing method throws and gives false, while
     * a null result still gives true. Nothing is invoked on the found method.
     */
    public static boolean isScreenOffSupported() {
        Logger2.e(TAG, " isSysSupportScreenOff");
        Boolean flag = false;
        try {
            Class<?> cls = Class.forName("android.app.ActivityManagerNative");
            Method method = cls.getDeclaredMethod("getDefault");
            method.setAccessible(true);
            Object object = method.invoke(new Class[]{});

            if (object != null) {
                object.getClass().getDeclaredMethod("mirracastPackage").setAccessible(true);
            }

            flag = true;
        } catch (Exception e) {
            flag = false;
            Logger2.e(TAG, " isSysSupportScreenOff " + e.toString());
        }

        return flag;
    }

    /**
     * Exact match of the reflected device type with "foldable", without the display check that the
     * foldable-as-pad test adds.
     */
    public static boolean isFoldableDevice() {
        boolean isFoldableDevice = false;
        try {
            Class<?> cls = Class.forName("android.util.FtDeviceInfo");
            if (deviceTypeMethod == null) {
                deviceTypeMethod = cls.getDeclaredMethod("getDeviceType");
            }
            isFoldableDevice = "foldable".equals((String) deviceTypeMethod.invoke(null));
        } catch (NoSuchMethodError | ClassNotFoundException | NoSuchMethodException e) {
            VLog.e(TAG, "no static method getDeviceType", e);
        } catch (IllegalAccessException e) {
            VLog.e(TAG, "no static method getDeviceType IllegalAccessException ", e);
        } catch (InvocationTargetException e) {
            VLog.e(TAG, "no static method getDeviceType InvocationTargetException ", e);
        }
        return isFoldableDevice;
    }

    /**
     * True when the product series property starts with a fixed series prefix; the default value
     * does not, so an absent property gives false.
     */
    public static boolean isNexSeries() {
        String deviceModel = SystemPropertyUtils.get("ro.vivo.product.series", "VIVO");
        if (TextUtils.isEmpty(deviceModel)) {
            return false;
        }
        return deviceModel.startsWith("NEX");
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                "airplane_mode_on", 0) == 1;
    }

    /**
     * Formats the text with arg and marks the first occurrence of arg as a link. Example: format
     * "Read %s" with arg "terms" gives "Read terms" with a span over 5 to 10. The custom movement
     * method is what routes touches on the text to the spans.
     */
    public static void setClickableText(final String format, String arg, TextView textView, ClickAction clickAction) {
        String formattedText = String.format(format, arg);
        SpannableString spannableString = new SpannableString(formattedText);
        applyClickableSpanByRegex(spannableString, arg, textView, new ClickSpanAction() {
            @Override
            public void onSpanClick() {
                clickAction.onClick();
            }
        });
        textView.setMovementMethod(new SpanLinkMovementMethod());
        textView.setText(spannableString);
    }

    /**
     * When BLUETOOTH_CONNECT is missing, the permission is requested with code 1003 on the app's
     * current activity rather than the one passed in, and false is returned without touching the
     * adapter. Otherwise it returns adapter.enable(), or false without an adapter.
     */
    public static boolean enableBluetooth(Activity activity) {
        if (PermissionUtils.isBluetoothConnectMissing(activity)) {
            PermissionUtils.requestPermission("android.permission.BLUETOOTH_CONNECT", 1003, UpnpApplication.getInstance().getCurrentActivityInstance());
            return false;
        } else {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return false;
            } else {
                return adapter.enable();
            }

        }
    }

    /**
     * regex is compiled as a pattern and only its first match is marked. If it finds nothing, for
     * example because metacharacters in a plain string stop it matching itself, the literal
     * indexOf search is tried instead.
     */
    public static void applyClickableSpanByRegex(final SpannableString spannableString, String regex, final TextView textView, final ClickSpanAction clickSpanAction) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(spannableString.toString());
        if (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            applyClickableSpan(spannableString, textView, clickSpanAction, start, end);
        } else {
            applyClickableSpanByIndex(spannableString, regex, textView, clickSpanAction);
        }
    }

    /**
     * Literal search for the first occurrence; -1 means absent, and then no span is added.
     */
    public static void applyClickableSpanByIndex(final SpannableString spannableString, String regex, final TextView textView, ClickSpanAction clickSpanAction) {
        int start = spannableString.toString().indexOf(regex);
        int end = start + regex.length();
        if (start > -1) {
            applyClickableSpan(spannableString, textView, clickSpanAction, start, end);
        }
    }

    /**
     * Colours the range with the normal link colour; in system colour mode that colour becomes the
     * primary text colour and the pressed colour is it at 30 percent alpha. With accessibility on,
     * a plain ClickableSpan handles the click; otherwise a touch-driven span recolours the range
     * while it is pressed.
     */
    private static void applyClickableSpan(final SpannableString spannableString, final TextView textView, final ClickSpanAction clickSpanAction, final int start, final int end) {
        int normalColor = UpnpApplication.getInstance().getApplicationContext().getColor(R.color.can_click_text_color_rom5);
        int pressedColor = UpnpApplication.getInstance().getApplicationContext().getColor(R.color.color_0777ff);
        if (isSystemColorMode()) {
            normalColor = UpnpApplication.getInstance().getApplicationContext().getColor(R.color.text_primary_color);
            pressedColor = withAlpha(0.3f,normalColor);
        }
        spannableString.setSpan(new ForegroundColorSpan(normalColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final int finalNormalColor = normalColor;
        final int finalPressedColor = pressedColor;
        if (AccessibilityUtils.isAccessibilityEnabled()) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    clickSpanAction.onSpanClick();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);  // 取消文本下划线

                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new ActionClickableSpan() {
                @Override
                public boolean onSpanTouch(View v, MotionEvent event) {
                    // Down paints the pressed colour, up restores the normal colour and fires the
                    // action, cancel restores without firing; setText is called each time so the
                    // view redraws with the new span.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(finalPressedColor);
                        spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(spannableString);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(finalNormalColor);
                        spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(spannableString);
                        clickSpanAction.onSpanClick();
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(finalNormalColor);
                        spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(spannableString);
                    }

                    return false;
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);  // 取消文本下划线

                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * In the foldable-as-pad state, break mode and activity embedding are not counted as
     * multi-window even if the activity reports it; elsewhere the activity's own answer is
     * returned.
     */
    public static boolean isInMultiWindow(Activity activity) {
        Logger2.d(TAG, "isInMultiWindowMode: " + activity.isInMultiWindowMode());
        boolean isMultiwindow;
        if (CommonUtils.isNexFoldAsPad()) {
            if (!isBreakMode(activity) && !isActivityEmbedded(activity)) {
                isMultiwindow = activity.isInMultiWindowMode();
            } else {
                Logger2.d(TAG, " isBreakMode: " + isBreakMode(activity) + " isActivityEmbedded：" + isActivityEmbedded(activity));
                isMultiwindow = false;
            }
        } else {
            isMultiwindow = activity.isInMultiWindowMode();
        }
        Logger2.d(TAG, "isInMultiWindowMode:" + isMultiwindow);
        return isMultiwindow;
    }

    /**
     * Uses getMetrics, the app area of the default display, and takes dimen as a pixel count, so
     * callers pass an already resolved size.
     */
    public static void setMinimumHeightForScreen(Activity activity, View view, int dimen) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        view.setMinimumHeight(dm.heightPixels - dimen);
    }

    /**
     * True when either System setting is 1 or the reflective pinned-task check finds a task.
     */
    public static boolean isMultiWindowActive(Context context) {
        boolean isActivated = false;
        int multiWindowSetting = Settings.System.getInt(context.getContentResolver(), "in_multi_window", 0);
        int freeformSetting = Settings.System.getInt(context.getContentResolver(), "smartmultiwindow_freeform", 0);
        boolean hasInFreeformTask = isFreeFormBySettings(context);
        if (multiWindowSetting == 1 || freeformSetting == 1 || hasInFreeformTask) {
            isActivated = true;
        }
        return isActivated;
    }

    public static boolean isInMultiWindowSetting(Context context) {
        int multiWindowSetting = Settings.System.getInt(context.getContentResolver(), "in_multi_window", 0);
        return multiWindowSetting == 1;
    }

    public static boolean isSpaceSystemSupported() {
        return FtFeature.isFeatureSupport(SPACE_SYSTEM_FEATURE_FLAG);
    }

    public static boolean isListEmpty(List list) {
        return list == null || list.size() == 0;
    }

    /**
     * Up to API 29 the legacy ConnectivityManager path runs. Later releases call
     * TetheringManager.stopTethering(0), where 0 is TETHERING_WIFI; every reflection or call
     * failure is logged.
     */
    public static void closeWifiAp(Context context) {
        Logger2.d(TAG, "closeWifiAp");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            closeWifiApLegacy(context);
            return;
        }
        try {
            Class<?> cls = Class.forName("android.net.TetheringManager");
            Object tethering = context.getSystemService(cls);
            if (stopTetheringMethod == null) {
                stopTetheringMethod = cls.getMethod("stopTethering", int.class);
            }
            stopTetheringMethod.invoke(tethering, 0);
        } catch (ClassNotFoundException e) {
            Logger2.e(TAG, "ClassNotFoundException :" + e.toString());
        } catch (NoSuchMethodException e) {
            Logger2.e(TAG, "NoSuchMethodException :" + e.toString());
        } catch (IllegalAccessException e) {
            Logger2.e(TAG, "IllegalAccessException :" + e.toString());
        } catch (InvocationTargetException e) {
            Logger2.e(TAG, "InvocationTargetException :" + e.toString());
        } catch (IllegalArgumentException e) {
            Logger2.e(TAG, "IllegalArgumentException :" + e.toString());
        }
    }

    /**
     * Reflective hidden stopTethering on ConnectivityManager with type 0, TETHERING_WIFI; any
     * exception is logged.
     */
    public static void closeWifiApLegacy(Context context) {
        Logger2.d(TAG, "closeWifiAp10");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (stopTetheringMethod == null) {
                stopTetheringMethod = cm.getClass().getDeclaredMethod("stopTethering", int.class);
            }
            stopTetheringMethod.invoke(cm, 0);
        } catch (Exception e) {
            Logger2.e(TAG, "Exception :" + e.toString());
        }

    }

    /**
     * Confirming opens application details settings for a hard-coded package URI rather than the
     * caller's package, in a new task; a missing settings screen is logged. Cancelling only
     * dismisses the dialog.
     */
    public static void showSettingsPermissionDialog(final Context activity) {
        DialogUtils.showRetryDialog(activity,
                activity.getString(R.string.permission_title),
                activity.getString(R.string.settings_permission_message),
                activity.getString(R.string.retry_permission),
                activity.getString(R.string.cancel_text),
                new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:com.vivo.upnpserver"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Logger2.d(TAG, "No Activity found to handle Intent ");
                        }
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Stores a flag in a separate preferences file with commit, which writes synchronously, before
     * the dialog is shown. Confirm opens location settings through the given context; cancel
     * dismisses the dialog and finishes the activity.
     */
    public static void showLocationDialog(final Context context, final Activity activity) {
        String arg0 = context.getString(R.string.location_sub_title);
        String arg1 = context.getString(R.string.cancel_text);
        String arg2 = context.getString(R.string.go_to_location_setting);
        String arg3 = context.getString(R.string.location_btn_cancel);

        SharedPreferences.Editor editor = context.getSharedPreferences(
                "capture_dialog", Context.MODE_PRIVATE).edit();
        editor.putBoolean("capture_location_dialog", true);
        editor.commit();

        DialogUtils.showWifiErrorDialog(true,
                context,
                arg0,
                arg1,
                arg2,
                arg3,
                new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        activity.finish();
                    }
                });
    }

    /**
     * Confirming opens the all-files access screen for this package and expects the outcome in
     * onActivityResult under requestCode, where hasAllFilesAccess can be checked again.
     */
    public static void requestAllFilesAccess(final Activity activity, final int requestCode) {
        DialogUtils.showRetryDialog(activity,
                activity.getString(R.string.permission_title),
                activity.getString(R.string.settings_files_permission_message),
                activity.getString(R.string.retry_permission),
                activity.getString(R.string.cancel_text),
                new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(intent, requestCode);
                        } catch (Exception e) {
                            Logger2.d(TAG, "No Activity found to handle Intent ");
                        }
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Calls Environment.isExternalStorageManager, an API 30 method, by reflection; below API 30 or
     * on any failure the answer is false.
     */
    public static boolean hasAllFilesAccess() {
        boolean hasPermission = false;
        try {
            Class<?> cls = Class.forName("android.os.Environment");
            Method method = cls.getMethod("isExternalStorageManager");
            hasPermission = (boolean) method.invoke(Environment.class.newInstance());
        } catch (Exception e) {
            Logger2.d(TAG, "isExternalStorageManager error=" + e.getMessage());
        }
        Logger2.d(TAG, "isExternalStorageManager flag=" + hasPermission);
        return hasPermission;
    }

    /**
     * Compares the versionCode of a fixed gallery package with a fixed minimum; an absent package
     * reads as 0 and fails.
     */
    public static boolean isGallerySufficient(Context context) {
        return getGalleryVersionCode(context) >= 7130000;
    }

    /**
     * Uses the deprecated int versionCode widened to long; any exception returns 0.
     */
    public static long getGalleryVersionCode(Context context) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo("com.vivo.gallery", 0).versionCode;
        } catch (Exception e) {
            Logger2.e(TAG, " getGalleryVersion " + e.toString());
            return 0;
        }
        return versionCode;
    }

    /**
     * A property containing 1 anywhere forces true; otherwise the platform's emulated-storage
     * check decides.
     */
    public static boolean isEmulatedStorage() {
        boolean isEmulated = false;
        String emulatedProp = SystemPropertyUtils.get("persist.sys.primary.emulate", "unknown");
        if (emulatedProp.contains("1")) {
            isEmulated = true;
        } else {
            isEmulated = Environment.isExternalStorageEmulated();
        }
        return isEmulated;
    }

    /**
     * Builds the licence link: the global base on overseas builds of one brand, else the default
     * base, then this app's version name and query parameters for platform, export or inner type,
     * and zh or en. Example: an overseas build in French gets type=export and language=en. The
     * fixed browser package is targeted when installed, otherwise any handler; failures are
     * logged.
     */
    public static void openOpenSourcePage(Context context) {
        StringBuilder formatURL = new StringBuilder();
        String language = Locale.getDefault().getLanguage();
        boolean isZH = "zh".equals(language);
        if (isOverseas() && isJoviBrand()) {
            formatURL.append(AppConstants.LICENSE_URL_GLOBAL);
        } else {
            formatURL.append(AppConstants.LICENSE_URL);
        }
        formatURL.append(getVersionName2(context))
                .append("&platform=phone")
                .append(isOverseas() ? "&type=export" : "&type=inner")
                .append("&language=")
                .append(isZH ? "zh" : "en");
        Logger2.d(TAG, "showOpenSourcePage url = " + formatURL);
        Uri uri = Uri.parse(formatURL.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (isPackageInstalled(context, AppConstants.BROWSER_PACKAGE)) {
            intent.setPackage(AppConstants.BROWSER_PACKAGE);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.error(TAG, "Failed to showOpenSourcePage: ", e);
        }
    }

    /**
     * Same lookup as getGalleryVersionCode for a music package; 0 when it is absent.
     */
    public static long getMusicVersionCode(Context context) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo("com.android.bbkmusic", 0).versionCode;
        } catch (Exception e) {
            Logger2.e(TAG, " getGalleryVersion " + e.toString());
            return 0;
        }
        return versionCode;
    }

    /**
     * Removes the file written by saveTempBitmap, rebuilding its path from the same directory and
     * fixed name.
     */
    public static void deletePresentationImage() {
        final String fileName = "IMG_presentation_gallery.jpg";
        String fileDirPath = AppConstants.SCREENSHOT_DIR + File.separator + fileName;
        File file = new File(fileDirPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * False while the mirroring helper reports mirroring or cast-plus support is absent; otherwise
     * asks the audio framework whether the remote-on feature exists.
     */
    public static boolean isRemoteOnSupported() {
        if (GardaLorHelper.getInstance().isMirroring()) {
            return false;
        }
        boolean remoteOnSupported = false;
        remoteOnSupported = isCastPlusSupported();
        if (!remoteOnSupported) {
            return false;
        }
        AudioFeatures audioFeatures = new AudioFeatures(UpnpApplication.getInstance().getApplicationContext(), null, null);
        boolean isRemoteOnFeatureExist = queryAudioFeatureState("remoteon_exist", audioFeatures);
        Logger2.d(TAG, "isRemoteOnFeatureExist = " + isRemoteOnFeatureExist);
        return isRemoteOnFeatureExist;
    }

    /**
     * Sends a tag query with state defaulting to false and parses the reply; true only when the
     * reply's return field equals VALUE_OK and its state is true.
     */
    private static boolean queryAudioFeatureState(String feature, AudioFeatures audioFeatures) {
        AudioFeatures.TagParameters options = new AudioFeatures.TagParameters(feature);
        options.put("state", false);
        String result = audioFeatures.getAudioFeature(options.toString(), null);
        AudioFeatures.TagParameters data = new AudioFeatures.TagParameters(result);
        if (AudioFeatures.VALUE_OK.equals(data.get("return"))) {
            return data.getBoolean("state", false);
        } else {
            return false;
        }
    }

    /**
     * Creates ActivityTaskManager through its first declared constructor, made accessible, and
     * asks hasPinnedTask; the context is unused, and any failure yields false.
     */
    public static boolean isFreeFormBySettings(Context context) {
        boolean isFreeForm = false;
        try {
            Class<?> cls = Class.forName("android.app.ActivityTaskManager");
            if (hasPinnedTaskMethod == null) {
                hasPinnedTaskMethod = cls.getDeclaredMethod("hasPinnedTask");
            }
            Constructor<?> c = cls.getDeclaredConstructors()[0];
            c.setAccessible(true);
            Object object = c.newInstance(new Object[0]);
            isFreeForm = (Boolean) hasPinnedTaskMethod.invoke(object);
            Logger2.i(TAG, "isWindowModeFreeFormRefBySettings: " + isFreeForm);
        } catch (Exception e) {
            Logger2.e(TAG, " isWindowModeFreeFormRefBySettings exception " + e.toString());
        }
        return isFreeForm;
    }

    /**
     * From API 30 the window's controller callback is queried; on API 28 and 29 a freeform query
     * method on the current activity is called; earlier, a window stack id of 2 counts. A null
     * reflective result leaves false.
     */
    public static boolean isWindowFreeForm(Context context) {
        boolean isWindowFreeForm = false;
        if (Build.VERSION.SDK_INT >= 30) {
            isWindowFreeForm = isWindowFreeFormVivo(context);
        } else if (Build.VERSION.SDK_INT >= 28) {
            Activity tempActivity = UpnpApplication.getInstance().getCurrentActivityInstance();
            Object object = invokeMethodByName(tempActivity, "android.app.Activity", "isInVivoFreeformMode");
            if (object != null) {
                isWindowFreeForm = (boolean) object;
            }
        } else {
            Activity tempActivity = UpnpApplication.getInstance().getCurrentActivityInstance();
            Object object = invokeMethodByName(tempActivity, "android.app.Activity", "getWindowStackId");
            if (object != null) {
                isWindowFreeForm = (int) object == 2;
            }
        }
        Logger2.d(TAG, "isWindowModeFreeForm，ret = " + isWindowFreeForm);
        return isWindowFreeForm;
    }

    /**
     * Casts the context to Activity. The callback getter is found among the window superclass's
     * declared methods and invoked, then the callback's class is searched for the freeform query,
     * whose boolean is the result. Any exception is logged and false returned.
     */
    private static boolean isWindowFreeFormVivo(Context context) {
        boolean isInVivoFreeformmode = false;

        Activity activity = (Activity) context;
        Window window = activity.getWindow();
        Logger2.e(TAG, "isWindowModeFreeForm: 01" + isInVivoFreeformmode);
        try {
            Method method = null;
            Class<?> clazzWindow = window.getClass();
            Class<?> clazzWindowSuperClazz = clazzWindow.getSuperclass();
            Method[] windowMethods = null;

            if (clazzWindowSuperClazz != null) {
                windowMethods = clazzWindow.getSuperclass().getDeclaredMethods();
                for (Method item : windowMethods) {
                    String methodName = item.getName();
                    if ("getWindowControllerCallback".equals(methodName)) {
                        method = item;
                    }
                }
            }

            if (method != null) {
                Object object = method.invoke(window);

                if (object != null) {
                    Method[] methods = object.getClass().getDeclaredMethods();
                    for (Method item : methods) {
                        String methodName = item.getName();
                        if ("isInVivoFreeformMode".equals(methodName)) {
                            method = item;
                        }
                    }
                    if (method != null) {
                        isInVivoFreeformmode = (boolean) method.invoke(object);
                        Logger2.e(TAG, "isWindowModeFreeForm: 02" + isInVivoFreeformmode);
                    }
                }
            } else {
                Logger2.e(TAG, "<isWindowModeFreeForm> registerActivityObserver not implement in IActivityManager");
            }
        } catch (Exception e) {
            Logger2.error(TAG, "<isWindowModeFreeForm> registerActivityObserver-e = ", e);
        }
        return isInVivoFreeformmode;
    }

    public static boolean isRemoteControlPresentation() {
        return Settings.Global.getInt(UpnpApplication.getInstance().getContentResolver(),
                "remote_control_presentation_state", 0) == 1;
    }

    /**
     * Appends the path of each removable volume to the caller's list, keeping what is already
     * there; the getDescription lookup only checks that the method exists. If reflection fails
     * part-way, volumes already added stay in the list.
     */
    public static void collectRemovableStorage(Context context, List<String> storagePaths) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> storgaeVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storgaeVolumeClazz.getMethod("getPath");
            Method isRemovable = storgaeVolumeClazz.getMethod("isRemovable");
            storgaeVolumeClazz.getMethod("getDescription", Context.class);
            Object result = getVolumeList.invoke(storageManager);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                Boolean isRemove = (Boolean) isRemovable.invoke(storageVolumeElement);
                if (isRemove) {
                    storagePaths.add(path);
                }
            }
        } catch (Exception e) {
            Logger2.e(TAG, " get removable storage error= " + e.getMessage());
        }
    }

    /**
     * Takes the first volume path from the wrapper and caches it only when that volume is internal
     * storage; otherwise the empty value is kept and the lookup repeats on the next call.
     */
    public static String getInternalStoragePath() {
        if (cachedStoragePath.equalsIgnoreCase("")) {
            StorageManager sm = (StorageManager) UpnpApplication.getInstance().getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
            StorageManagerWrapper sm2 = StorageManagerWrapper.getInstance(sm);
            final String[] path = sm2.getVolumePaths();
            if (sm2.getStorageType(path[0]) == StorageManagerWrapper.StorageType.InternalStorage) {
                cachedStoragePath = path[0];
            } else {
                cachedStoragePath = "";
            }
        }
        return cachedStoragePath;
    }

    /**
     * Needs an Activity, whose token is read reflectively; the launching uid is then turned into a
     * package name. Any failure, a non-activity context included, returns the placeholder "no
     * packagename".
     */
    public static String getLaunchedFromPackage(Context context) {
        String packageName = "no packagename";
        try {
            Object object = ActivityManager.class.getMethod("getService").invoke(null);
            int uid;
            if (launchedFromUidMethod == null) {
                launchedFromUidMethod = object.getClass().getMethod("getLaunchedFromUid", IBinder.class);
            }
            if (activityTokenMethod == null) {
                activityTokenMethod = Activity.class.getMethod("getActivityToken");
            }
            IBinder token = (IBinder) activityTokenMethod.invoke(context);
            uid = (int) launchedFromUidMethod.invoke(object, token);
            Logger2.d(TAG, "reflectGetLaunchedFromUid = " + context.getPackageManager().getNameForUid(uid));
            packageName = context.getPackageManager().getNameForUid(uid);
        } catch (Exception e) {
            Logger2.e(TAG, " reflectGetLaunchedFromUid " + e.toString());
        }
        return packageName;
    }

    /**
     * Same reflective call returning the raw uid, falling back to 10001 when it fails; the call
     * runs twice, once for the log line.
     */
    public static int getLaunchedFromUidReflect(Context context) {
        int uid = 10001;
        try {
            Object object = ActivityManager.class.getMethod("getService").invoke(null);
            if (launchedFromUidMethod == null) {
                launchedFromUidMethod = object.getClass().getMethod("getLaunchedFromUid", IBinder.class);
            }
            IBinder token = (IBinder) Activity.class.getMethod("getActivityToken").invoke(context);
            Logger2.d(TAG, "uid = " + (int) launchedFromUidMethod.invoke(object, token));
            uid = (int) launchedFromUidMethod.invoke(object, token);
        } catch (Exception e) {
            Logger2.e(TAG, " reflectGetLaunchedUid " + e.toString());
        }
        return uid;
    }

    /**
     * Returns the uid of the first running process whose name equals packageName exactly, or 0
     * when none matches.
     */
    public static int getAppUid(final String packageName) {
        ActivityManager manager = (ActivityManager) UpnpApplication.getInstance().getSystemService(
                Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> runningProcesses =
                manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo app : runningProcesses) {
            Logger2.i(TAG, " getApplicationUidByPackageName app.processName " + app.processName + " packageName " + packageName);
            if (app.processName != null &&
                    app.processName.equals(packageName)) {
                Logger2.i(TAG, " getApplicationUidByPackageName app.uid " + app.uid);
                return app.uid;
            }
        }
        Logger2.i(TAG, "Unable to find application UID by package name: " + packageName);
        return 0;
    }

    /**
     * Calls the static ActivityThread.currentProcessName by reflection, loading the class without
     * initialising it. The result is cached in cachedProcessName; a non-String result leaves null.
     */
    public static String getProcessName() {
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }
        String processName = null;
        try {
            if (currentProcessNameMethod == null) {
                Class<?> clazz = Class.forName("android.app.ActivityThread",
                        false, Context.class.getClassLoader());
                currentProcessNameMethod = clazz.getDeclaredMethod("currentProcessName");
            }
            currentProcessNameMethod.setAccessible(true);
            Object invoke = currentProcessNameMethod.invoke(null);
            if (invoke instanceof String) {
                processName = (String) invoke;
            }
        } catch (Exception e) {
            Logger2.e(TAG, "PROCESS_NO_ALIVE " + e);
        }
        Logger2.d(TAG, "processName = " + processName);
        cachedProcessName = processName;
        return processName;
    }

    /**
     * Display.getOrientation is the deprecated form of getRotation and returns one of the
     * Surface.ROTATION_ constants.
     */
    public static int getDisplayOrientation(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
    }

    /**
     * Any non-zero uid in the P2P property counts as connected; the context is unused.
     */
    public static boolean isP2PConnected(Context context) {
        int uid = SystemPropertyUtils.getInt("net.wifi.vivop2p.uid", 0);
        Logger2.d(TAG, "isP2PConnected: " + uid);
        return uid != 0;
    }

    /**
     * Calls a public no-argument method, found by name on a class loaded by name, on the given
     * object; any failure is logged and null returned, which callers read as no answer.
     */
    private static Object invokeMethodByName(Object object,
                                             String clsString, String methodName) {
        Object result = null;
        try {
            Class<?> clazz = Class.forName(clsString);

            Method method = clazz.getMethod(methodName);
            if (method != null) {
                method.setAccessible(true);
                result = method.invoke(object);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "invokeMethodCustom methodName : " + methodName, e);
        }

        return result;
    }

    /**
     * The first state set that matches wins: pressed, disabled (the negated enabled attribute) and
     * focused all take pressedColor, and the empty set at the end matches everything else.
     * Example: an enabled, unfocused, unpressed view shows defaultColor.
     */
    public static ColorStateList createColorStateList(int defaultColor, int pressedColor) {
        int[] colors = new int[4];

        colors[0] = pressedColor;
        colors[1] = pressedColor;
        colors[2] = pressedColor;
        colors[3] = defaultColor;


        int[][] states = new int[4][];

        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{-android.R.attr.state_enabled};
        states[2] = new int[]{android.R.attr.state_focused};
        states[3] = new int[]{};

        return new ColorStateList(states, colors);
    }

    /**
     * Notifies observers of this global settings URI so they re-read it; no value is written. The
     * flags argument is passed as 32768.
     */
    public static void notifyCastConnectStatus() {
        Uri uri = Uri.parse("content://settings/global/upnp_cast_connect_status_notify");
        UpnpApplication.getInstance().getContentResolver().notifyChange(uri, null, 32768);
    }

    /**
     * Reads the hidden configuration field of the top running task and checks its string form for
     * multi-landscape; only the field-lookup exceptions are caught.
     */
    public static boolean isInMultiLandscape(Context context) {
        boolean result = false;
        try {
            ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rti = mAm.getRunningTasks(1);
            ActivityManager.RunningTaskInfo ti = rti.get(0);
            if (ti != null) {
                Class<?> superCls = ti.getClass().getSuperclass();
                if (configurationField == null) {
                    configurationField = superCls.getDeclaredField("configuration");
                }
                configurationField.setAccessible(true);
                Object object = configurationField.get(ti);
                if (object != null) {
                    result = object.toString().contains("multi-landscape");
                }
                Logger2.d(TAG, " isInMultiLands " + result + " object " + object.toString());
            }
        } catch (NoSuchFieldException e) {
            Logger2.e(TAG, " isInMultiLands exception " + e.toString());
        } catch (IllegalAccessException e) {
            Logger2.e(TAG, " isInMultiLands exception " + e.toString());
        }
        return result;
    }

    /**
     * Gets or creates the splitter instance for the activity, with the create flag true, then asks
     * it for break mode; any failure gives false.
     */
    public static boolean isBreakMode(Activity activity) {
        boolean isBreakMode = false;
        try {
            Class<?> splitterImpl = Class.forName("android.app.VivoActivitySplitterImpl");
            if (getOrCreateInstanceMethod == null) {
                getOrCreateInstanceMethod = splitterImpl.getMethod("getOrCreateInstance", Activity.class, Boolean.TYPE);
            }
            Object object = getOrCreateInstanceMethod.invoke(null, activity, true);
            if (isBreakModeMethod == null) {
                isBreakModeMethod = splitterImpl.getMethod("isBreakMode");
            }
            isBreakMode = (boolean) isBreakModeMethod.invoke(object);
        } catch (Exception e) {
            Logger2.e(TAG, " isBreakMode " + e.toString());
        }
        return isBreakMode;
    }

    /**
     * The existence of a fixed vendor binary is the only test.
     */
    public static boolean isNtagDeviceAvailable() {
        boolean isNtagDeviceAvailable = false;
        if (new File("/vendor/bin/Ntag5_example").exists()) {
            isNtagDeviceAvailable = true;
        }
        return isNtagDeviceAvailable;
    }

    /**
     * With a current activity, embedding or break mode decides. Without one, API 31 and later ask
     * SplitController through reflected getInstance and isSplitSupported; below 31 the answer is
     * false.
     */
    public static boolean isSplitScreenSupported() {
        boolean isSupport = false;
        Activity activity = UpnpApplication.getInstance().getCurrentActivityInstance();
        if (activity != null) {
            isSupport = isActivityEmbedded(activity) || isBreakMode(activity);
        } else {
            if (Build.VERSION.SDK_INT >= 31) {
                try {
                    SplitController.Companion splitInstance = SplitController.Companion;
                    if (splitGetInstanceMethod == null) {
                        splitGetInstanceMethod = SplitController.class.getDeclaredMethod("getInstance");
                    }
                    if (splitSupportedMethod == null) {
                        splitSupportedMethod = SplitController.class.getDeclaredMethod("isSplitSupported");
                    }
                    Object splitController = splitGetInstanceMethod.invoke(null);
                    isSupport = (boolean) splitSupportedMethod.invoke(splitController);
                } catch (Exception e) {
                    Logger2.e(TAG, " isSplitSupported " + e.toString());
                }
            }
        }
        Logger2.d(TAG, "isSplitSupported: " + isSupport);
        return isSupport;
    }

    /**
     * Parses a JSON secure setting, a null value becoming an empty object. True only when the
     * overlay flag is the string "1"; malformed JSON is logged and gives false.
     */
    public static boolean isMaterialYouEnabled(Context context) {
        JSONObject jsonObject;
        try {
            String value = Settings.Secure.getString(context.getContentResolver(),
                    "theme_customization_overlay_packages");
            if (value == null) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(value);
            }
            if ("1".equals(jsonObject.optString("material_you_overlay_enable"))) {
                return true;
            }
        } catch (JSONException e) {
            VLog.e(TAG, "Failed to parse THEME_CUSTOMIZATION_OVERLAY_PACKAGES."
                    + e);
        }
        return false;
    }

    /**
     * Overseas builds read the theme overlay setting; others ask VThemeIconUtils.
     */
    public static boolean isSystemColorMode() {
        if (isOverseas()) {
            return isMaterialYouEnabled(UpnpApplication.getInstance());
        } else {
            return VThemeIconUtils.isSystemColorModeEnable();
        }
    }

    /**
     * Reads the hidden windowConfiguration from the activity's configuration and calls its
     * isEmbedding; false on any failure.
     */
    public static boolean isActivityEmbedded(Activity activity) {
        boolean isEmbedding = false;
        try {
            Class<?> cls = Class.forName("android.content.res.Configuration");
            if (windowConfigurationField == null) {
                windowConfigurationField = cls.getField("windowConfiguration");
            }
            Object windowConfiguration = windowConfigurationField.get(activity.getResources().getConfiguration());
            cls = windowConfiguration.getClass();
            if (isEmbeddingMethod == null) {
                isEmbeddingMethod = cls.getDeclaredMethod("isEmbedding");
            }
            isEmbedding = (boolean) isEmbeddingMethod.invoke(windowConfiguration);
        } catch (Exception e) {
            Logger2.e(TAG, " isActivityEmbedding " + e.toString());
        }
        return isEmbedding;
    }

    /**
     * Asks the window manager service for display 0's initial density in dpi; -1 on failure.
     */
    public static int getInitialDensity() {
        int densityDpi = -1;
        try {
            Class<?> cls = Class.forName("android.view.WindowManagerGlobal");
            Method getWindowManager = cls.getMethod("getWindowManagerService");
            getWindowManager.setAccessible(true);
            Object windowManagerService = getWindowManager.invoke(cls);
            if (initialDensityMethod == null) {
                initialDensityMethod = windowManagerService.getClass().getMethod("getInitialDisplayDensity", int.class);
            }
            initialDensityMethod.setAccessible(true);
            densityDpi = (int) initialDensityMethod.invoke(windowManagerService, 0);
        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage(), e);
        }
        return densityDpi;
    }

    /**
     * Switches the resources to the initial density while keeping the pixel width: newWidthDp =
     * current dpi x current width dp / initial dpi. Example: 480 dpi at 360 dp (1080 px) with an
     * initial 440 gives 172800 / 440 = 392 dp after integer division. originalDpi and
     * originalWidthDp keep the values from before the first override, because later calls, already
     * at the override, leave them unchanged.
     */
    public static void applyDensityOverride(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        overrideDpi = getInitialDensity();
        int currentDensityDpi = configuration.densityDpi;
        int currentWidthDp = configuration.screenWidthDp;
        int newWidthDp = currentDensityDpi * currentWidthDp / overrideDpi;
        originalDpi = (currentDensityDpi == overrideDpi) ? originalDpi : currentDensityDpi;
        originalWidthDp = (currentWidthDp == newWidthDp) ? originalWidthDp : currentWidthDp;
        configuration.screenWidthDp = newWidthDp;
        configuration.densityDpi = overrideDpi;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /**
     * Gets a system service by name and calls its isFeatureSupport with "recent_task"; a missing
     * service or any failure returns false.
     */
    public static boolean isRecentTaskSupported(Context context) {
        boolean isSupported = false;
        try {
            Object castService = context.getSystemService("vivo_cast_service");
            if (castService == null) {
                return false;
            }
            Class<?> cls = castService.getClass();
            if (featureSupportMethod == null) {
                featureSupportMethod = cls.getDeclaredMethod("isFeatureSupport", String.class);
            }
            Method method = featureSupportMethod;
            if (method != null) {
                isSupported = (Boolean) method.invoke(castService, "recent_task");
            }
        } catch (Exception e) {
            Logger2.e(TAG, " isRecentTaskSupport " + e.toString());
        }
        Logger2.d(TAG, " isRecentTaskSupport " + isSupported);
        return isSupported;
    }

    /**
     * Skips when the requested channel already matches; STATE_NONE sets the remote-on audio
     * parameter to true, and any other value sets it to false.
     */
    public static void saveVolumeChannel(Context context, int channel) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (channel == getVolumeChannel(context)) {
            return;
        }
        if (channel == AppConstants.STATE_NONE) {
            LogBufferUtils.logWithTag(TAG, "saveVolumeChannel VOLUME_CHANNEL_TV");
            audioManager.setParameters("RemoteOn=true");
        } else {
            LogBufferUtils.logWithTag(TAG, "saveVolumeChannel VOLUME_CHANNEL_PHONE");
            audioManager.setParameters("RemoteOn=false");
        }
    }

    /**
     * A reply containing "false" maps to STATE_ACTIVE and anything else, an empty reply included,
     * to STATE_NONE, the inverse of what saveVolumeChannel writes.
     */
    public static int getVolumeChannel(Context context) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager.getParameters(AppConstants.REMOTE_ON_TAG).contains("false")) {
            return AppConstants.STATE_ACTIVE;
        }
        return AppConstants.STATE_NONE;
    }

    /**
     * Theme corner radius for style 100; a zero or negative result falls back to a fixed dimension
     * resource.
     */
    public static int getCornerRadius(Context context) {
        int radius = VThemeIconUtils.getFilletByStyle(context, 100, true);
        return radius <= 0 ? context.getResources().getDimensionPixelSize(2131165592) : radius;
    }

    /**
     * A missing channel counts as enabled, since createNotificationBuilder creates it with default
     * importance; only importance NONE, which a user block sets, returns false.
     */
    public static boolean isNotificationChannelEnabled(Context context) {
        NotificationChannel channel = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("channel_2");
        return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * Needs two non-null devices with equal UUIDs; a null first UUID gives false.
     */
    public static boolean isSameDevice(RemoteDevice2 first, RemoteDevice2 second) {
        boolean isSame = false;
        if (first != null && second != null) {
            String firstId = first.getUuid();
            String secondId = second.getUuid();
            Logger2.d(TAG, "isSameDevice() : firstId = " + firstId + "    secondId = " + secondId);
            if (firstId != null && firstId.equals(secondId)) {
                isSame = true;
            }
        }
        return isSame;
    }

    /**
     * Returns a colour resource id, not a resolved colour.
     */
    public static int getClickableTextColor() {
        return isSystemColorMode() ? R.color.text_primary_color : R.color.can_click_text_color_rom5;
    }

    /**
     * Needs a current device and a cast mode of 0 or 1.
     */
    public static boolean isCastModeActive() {
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (device == null) {
            return false;
        }
        return CastManager.getInstance().getCastMode() == 1 || CastManager.getInstance().getCastMode() == 0;
    }

    /**
     * Reflectively creates the permission manager and asks whether the sensor is privacy-blocked
     * for the package. A SecurityException thrown inside is rethrown wrapped in a new
     * SecurityException so callers see it; other reflection failures give false.
     */
    public static boolean isStealthModeSensorPrivacyEnabled(int sensor, String packageName) {
        try {
            Class<?> cls = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
            if (stealthModeMethod == null) {
                stealthModeMethod = cls.getMethod("isStealthModeSensorPrivacyEnabled", int.class, String.class);
            }
            return (Boolean) stealthModeMethod.invoke(cls.newInstance(), sensor, packageName);
        } catch (ReflectiveOperationException e) {
            if (e.getCause() instanceof SecurityException) {
                throw new SecurityException(e.getCause());
            }
            return false;
        }
    }

    /**
     * Rounded background with the theme corner radius; the stroke variant below adds a border of
     * the given width and colour.
     */
    public static void setRoundedBackground(View view, int color) {
        int radius = getCornerRadius(UpnpApplication.getInstance());
        VRoundedCornerDrawable drawable = new VRoundedCornerDrawable(radius, color);
        drawable.setDrawG2RoundRectRadii(true);
        view.setBackground(drawable);
    }

    public static void setRoundedStrokeBackground(View view, int color, int strokeWidth, int strokeColor) {
        int radius = getCornerRadius(UpnpApplication.getInstance());
        VRoundedCornerDrawable drawable = new VRoundedCornerDrawable(radius, color, strokeWidth, strokeColor);
        drawable.setDrawG2RoundRectRadii(true);
        view.setBackground(drawable);
    }

    /**
     * Reads the static feature constant reflectively, then asks FtFeature about it; a missing
     * field or any exception gives false.
     */
    public static boolean isEarPhoneMaskSupported() {
        try {
            Class<?> cls = Class.forName("android.util.FtFeature");
            Integer feature = (Integer) cls.getDeclaredField("FEATURE_EAR_PHONE_MASK").get(cls);
            if (feature != null) {
                return FtFeature.isFeatureSupport(feature.intValue());
            }
            return false;
        } catch (Exception e) {
            Logger2.e(TAG, " e = " + e.toString());
            return false;
        }
    }

    /**
     * Tests only for NFC hardware; isNfcEnabled also checks whether it is switched on.
     */
    public static boolean hasNfc(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    /**
     * Icon tinted with a fixed colour resource, at 30 percent alpha when pressed, disabled or
     * focused; sized 17 sp overseas and 16 sp otherwise, animated over 500 ms.
     */
    public static void applyIconDrawable(ImageView view, int iconRes, int style) {
        int color = UpnpApplication.getInstance().getColor(2131099802);
        ColorStateList colorStateList = createColorStateList(color, withAlpha(0.3F, color));
        IconDrawableHelper.getInstance().applyTo(view, new IconDrawableHelper.Builder().setIcon(iconRes)
                .setColorStateList(0, colorStateList).setDuration(500).setAnimEnabled(true)
                .setSize(spToPx(isOverseas() ? 17.0F : 16.0F)).setStyle(style));
    }

    /**
     * Lists direct children only and skips hidden ones; a missing path or a plain file gives an
     * empty list.
     */
    public static ArrayList<File> listVisibleFiles(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        ArrayList<File> visibleFiles = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (!file.isHidden()) {
                    visibleFiles.add(file);
                }
            }
        }
        return visibleFiles;
    }

    /**
     * Builds the notification on the shared channel and posts it with id 2 only when
     * mediaShareNotified is false, so repeated calls post nothing until
     * cancelMediaShareNotification runs. The tap intent opens MediaShareActivity and is immutable.
     */
    public static void showMediaShareNotification(Context context) {
        Logger2.d(TAG, "showMediaShareNotification() ");
        LogBufferUtils.logWithTag(TAG, "showMediaShareNotification() ");
        if (context == null) {
            return;
        }
        NotificationCompat.Builder builder = createNotificationBuilder(context, context.getString(2131755546));
        if (builder == null) {
            return;
        }
        String title = context.getString(2131755088);
        String content = context.getString(2131755087);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MediaShareActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // The current time, the title and content strings and the pending intent are passed
        // through the builder's chained calls.
        builder.y(System.currentTimeMillis()).v(true).t(1).f(false).k(title).j(content).i(pendingIntent).r(true);
        Bundle bundle = new Bundle();
        bundle.putInt("vivo.summaryIconRes", 2131231263);
        builder.w(2131231745).o(bundle);
        Notification notification = builder.build();
        // Assigning DEFAULT_SOUND overwrites whatever defaults bitmask the build produced.
        notification.defaults = Notification.DEFAULT_SOUND;
        if (!mediaShareNotified) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(2, notification);
            mediaShareNotified = true;
        }
    }

    /**
     * Cancels id 2 and clears the flag so the next show call posts again.
     */
    public static void cancelMediaShareNotification(Context context) {
        Logger2.d(TAG, "cancelMediaShareNotification() ");
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
        mediaShareNotified = false;
    }

    /**
     * Creates or refreshes the channel with the given name on each call; re-creating an existing
     * channel updates its name but keeps the user's importance. The builder is returned bound to
     * that channel even when no NotificationManager was found.
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context, String channelName) {
        NotificationChannel channel = new NotificationChannel("channel_2", channelName,
                NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, "channel_2");
    }

    /**
     * Substring test, so a type with parameters after it still matches.
     */
    public static boolean isGifMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }
        return mimeType.contains("image/gif");
    }

    /**
     * Calls the hidden hasVirtualDisplay once per configured name and ORs the answers, so one
     * match is enough; reflection failure gives false.
     */
    public static boolean hasVirtualDisplay(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        boolean hasVirtualDisplay = false;
        try {
            Method method = displayManager.getClass().getDeclaredMethod("hasVirtualDisplay", String.class);
            method.setAccessible(true);
            hasVirtualDisplay = false;
            for (int i = 0; i < AppConstants.VIRTUAL_DISPLAY_NAMES.length; i++) {
                hasVirtualDisplay |= (Boolean) method.invoke(displayManager, AppConstants.VIRTUAL_DISPLAY_NAMES[i]);
            }
            Logger2.d(TAG, " isHasVirtualDisplay " + hasVirtualDisplay);
            return hasVirtualDisplay;
        } catch (Exception e) {
            Logger2.e(TAG, " isHasVirtualDisplay " + e.toString());
        }
        return hasVirtualDisplay;
    }

    /**
     * Looks for the app's subprocess with a fixed name and returns its pid; 1 is returned when the
     * list is null or no process matches.
     */
    public static int getZenlerenProcessPid(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes == null) {
            return 1;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if ("com.vivo.upnpserver:lelinkps".equals(info.processName)) {
                return info.pid;
            }
        }
        return 1;
    }

    /**
     * Opens the file with MediaExtractor and reports true at the first track whose mime type
     * starts with video/hevc; an IOException while opening gives false.
     */
    public static boolean isH265Video(String path) {
        MediaExtractor extractor = new MediaExtractor();
        boolean isH265 = false;
        try {
            extractor.setDataSource(path);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                if (extractor.getTrackFormat(i).getString("mime").startsWith("video/hevc")) {
                    isH265 = true;
                    break;
                }
            }
            extractor.release();
            return isH265;
        } catch (IOException e) {
            Logger2.d(TAG, " VideoH265Format exception ");
        }
        return isH265;
    }

    // Encodes which of wifi off, bluetooth off and hotspot-on-dual-wifi apply: 0 none, 1-7 combinations.
    public static int getNetworkIssueType(Context context) {
        // Bluetooth off is judged by the adapter here, unlike isBluetoothOn, and an overseas build
        // never counts as off; the hotspot counts only on dual-interface Wi-Fi. The three-way case
        // is tested first, then pairs, then singles. Example: Wi-Fi off, Bluetooth on, hotspot on
        // a dual interface returns 3.
        boolean isWifiOff = !isWifiOpen(context);
        boolean isBluetoothOff = !(isOverseas() || isBluetoothEnabled());
        boolean isApOnDualWifi = isWifiApOpen(context) && isDualWifiInterface(context);
        if (isWifiOff && isBluetoothOff && isApOnDualWifi) {
            return 1;
        }
        if (isWifiOff && isBluetoothOff) {
            return 2;
        }
        if (isWifiOff && isApOnDualWifi) {
            return 3;
        }
        if (isBluetoothOff && isApOnDualWifi) {
            return 4;
        }
        if (isWifiOff) {
            return 5;
        }
        if (isBluetoothOff) {
            return 6;
        }
        if (isApOnDualWifi) {
            return 7;
        }
        return 0;
    }

    /**
     * 1 and 3 are Surface.ROTATION_90 and ROTATION_270.
     */
    public static boolean isRotationLandscape(int rotation) {
        return rotation == 3 || rotation == 1;
    }

    /**
     * Tries the markers in a fixed order and the first one the source contains wins; two need
     * cast-plus support and one needs the SDK meta-data check. Example: a source with only the PC
     * marker gives "6"; no marker at all gives "8".
     */
    public static String getCastSourceType(String source) {
        return source.contains("?mh2=") && isCastPlusSupported() ? "4"
                : source.contains("tcast.api.my7v.com") && isCastPlusSupported() ? "1"
                : source.contains("f=pc") ? "6"
                : source.contains("upnp?from=vivo&pad*") && isObveZoSdkAvailable() ? "5"
                : source.contains("douyin_webcast_mate_pc") ? "10" : "8";
    }

    /**
     * Width of the full display in real pixels; in landscape this is the long side, so the same
     * device can answer differently by orientation.
     */
    public static boolean isLowerDisplay(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        Logger2.d(TAG, "isLowerDisplay widthPixels = " + widthPixels);
        return widthPixels < 1080;
    }

    /**
     * Same icon settings as applyIconDrawable with a single fixed colour; the variant below takes
     * the colour from the caller.
     */
    public static Drawable createIconDrawable(Context context, int iconRes, int style) {
        return (Drawable) IconDrawableHelper.getInstance()
                .createDrawable(context,
                        new IconDrawableHelper.Builder().setDuration(500).setAnimEnabled(true)
                                .setSize(spToPx(isOverseas() ? 17.0F : 16.0F)).setIcon(iconRes)
                                .setColor(0, context.getColor(2131099802)).setStyle(style));
    }

    public static Drawable createIconDrawableWithColor(Context context, int iconRes, int color, int style) {
        return (Drawable) IconDrawableHelper.getInstance()
                .createDrawable(context, new IconDrawableHelper.Builder().setDuration(500).setAnimEnabled(true)
                        .setSize(spToPx(isOverseas() ? 17.0F : 16.0F)).setIcon(iconRes).setColor(0, color)
                        .setStyle(style));
    }

    /**
     * Deletes the direct children, then the directory. File.delete refuses non-empty directories,
     * so a child directory with contents, and then the parent, stay on disk. A missing directory
     * does nothing.
     */
    public static void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
            dir.delete();
        }
    }

    /**
     * A null package or any lookup failure gives null.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        if (packageName != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                return packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager);
            } catch (Exception e) {
                Logger2.e(TAG, "Exception : " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Consulted only when some network is active. Unknown-SSID placeholders give null and an empty
     * SSID gives "wlan"; a real SSID comes back as the platform reports it, in quotes when it is
     * UTF-8.
     */
    public static String getWifiSsid(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        String ssidName = null;
        if (activeNetworkInfo != null) {
            String ssid = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
            if (ssid != null && !"unknown ssid".equals(ssid) && !"<unknown ssid>".equals(ssid)) {
                ssidName = ssid;
            } else if (TextUtils.isEmpty(ssid)) {
                ssidName = "wlan";
            }
        }
        return ssidName;
    }

    public static boolean isNfcEnabled(Context context) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (nfcAdapter == null) {
            return false;
        }
        return nfcAdapter.isEnabled();
    }

    /**
     * An absent package gives a single space rather than null, so callers can concatenate without
     * a null check.
     */
    public static String getApplicationName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        String applicationName;
        try {
            applicationName = packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            VLog.d(TAG, "getApplicationName :" + e.toString());
            applicationName = " ";
        }
        return applicationName;
    }

    /**
     * Clamps alpha x 255 to 0..255 and puts it in the top byte over the RGB bits. Example: 0.3 x
     * 255 = 76.5 truncates to 76 (0x4C), so 0xFF112233 becomes 0x4C112233.
     */
    public static int withAlpha(float alpha, int color) {
        return (Math.min(255, Math.max(0, (int) (alpha * 255.0F))) << 24) + (color & 0xffffff);
    }

    // Members that the callers use under these names. Where the helper above does the work under
    // another name, the member hands on to it.

    public static boolean isPrivacyAgreed(Context context) {
        // Both this and isNetworkAccessAllowed forward to isNetworkReady and share its three ways
        // of being true.
        return isNetworkReady(context);
    }

    public static boolean isNetworkAccessAllowed(Context context) {
        return isNetworkReady(context);
    }

    /**
     * ROM version 14 or higher.
     */
    public static boolean isCardStyleMode() {
        return FtBuild.getRomVersion() >= 14.0f;
    }

    /**
     * ROM version 13 or higher; isRom13OrLater applies the same test.
     */
    public static boolean isScrollTitleSupported() {
        return FtBuild.getRomVersion() >= 13.0f;
    }

    public static boolean isTitleClickScrollEnabled() {
        return isScrollTitleSupported();
    }

    public static boolean isFeatureEnabled(int feature) {
        return FtFeature.isFeatureSupport(feature);
    }

    public static void setViewNightMode(View view, int nightMode) {
        setNightModeEnabled(view, nightMode);
    }

    public static void setNightMode(View view, int nightMode) {
        setNightModeEnabled(view, nightMode);
    }

    public static int getFilletRadius(Context context) {
        return getCornerRadius(context);
    }

    public static int applyAlpha(float alpha, int color) {
        return withAlpha(alpha, color);
    }

    /** The colour resource of highlighted link text. */
    public static int getHighlightColor() {
        return getClickableTextColor();
    }

    public static String getAppLabel(Context context, String packageName) {
        return getApplicationName(context, packageName);
    }

    /**
     * deviceType is ignored; the result matches isPadMode.
     */
    public static boolean isSpecialMode(int deviceType) {
        return isTabletDevice() || isNexFoldAsPad();
    }

    public static boolean isPad() {
        return isTabletDevice();
    }

    public static boolean isTablet() {
        return isTabletDevice();
    }

    public static boolean isPadMode() {
        return isTabletDevice() || isNexFoldAsPad();
    }

    public static boolean isFoldDevice() {
        return isFoldableDevice();
    }

    /**
     * The device type property must be exactly "watch"; an absent property reads as a phone.
     */
    public static boolean isWatch() {
        return "watch".equals(SystemPropertyUtils.get("ro.vivo.device.type", "phone"));
    }

    public static boolean isFoldedState(int deviceState) {
        // Device state 0 is the closed posture of a foldable.
        return isFoldableDevice() && deviceState == 0;
    }

    public static int getStateIdentifier(Object deviceState) {
        return getDeviceStateId(deviceState);
    }

    public static boolean isFreeFormSupported() {
        return isFreeFormBySettings(UpnpApplication.getInstance());
    }

    public static boolean isScreenMirroring(Context context) {
        // Either the cast-state secure setting is 1 or the PC cast setting is non-zero.
        return isPadCasting(context) || isPcSuiteCast();
    }

    public static boolean isCaptureMirroring(Context context) {
        return FlavorUtils.isScreenMirroring();
    }

    public static boolean isDlnaPushing() {
        return isCastModeActive();
    }

    /** A live session with the current device: a DLNA TV has one only while something is pushed to it. */
    public static boolean hasActiveConnection() {
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
        return device != null && (!(device instanceof DlnaDevice)
                || AudioPushBiz.getInstance(UpnpApplication.getInstance()).isPushActive());
    }

    public static boolean isPermissionGranted() {
        return hasAllFilesAccess();
    }

    public static boolean isMediaCastItemEnabled(int item, Context context) {
        return isNetworkEnabledFor(item, context);
    }

    public static boolean isFileRelaySupported() {
        return isFeatureSupported("file_relay");
    }

    public static boolean isSupportPadConnect() {
        return isCastDisplaySupported();
    }

    public static boolean isPadConnectEnabled(Context context) {
        // Needs cast-display support and the cast-state setting at 1.
        return isSupportPadConnect() && isPadCasting(context);
    }

    public static boolean isSupportAndroidMirror() {
        return isAndroidMirrorSupported();
    }

    public static boolean shouldApplyNavigationInset(Activity activity) {
        // True with button navigation, the mode in which getNavigationBarHeight reports the
        // framework bar height.
        return isNavigationGestureOff(activity);
    }

    public static boolean supportsThirdPartyCapture() {
        return !isOverseas();
    }

    public static boolean getLauncherTaskBarShow() {
        return isTaskBarVisibleForOthers();
    }

    public static String getVersionName(Context context) {
        return getAppVersionName(context);
    }

    /**
     * Domestic builds only, and only once isNetworkReady holds.
     */
    public static boolean shouldCheckUpgrade(Context context) {
        return !isOverseas() && isNetworkReady(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static boolean isNfcSupported(Context context) {
        return hasNfc(context);
    }

    public static boolean isNfcAvailable(Context context) {
        return hasNfc(context);
    }

    public static boolean isSupportNfcCast(Context context) {
        return hasNfc(context) && !isOverseas();
    }

    public static boolean isPrivacyProtectSupported() {
        return isFeatureSupported("privacy_protect");
    }

    public static boolean isMediaShareAvailable(Context context) {
        return isWifiConnected(context);
    }

    /**
     * Inverted: true when the reflective screen-off probe fails.
     */
    public static boolean isScreenOffLegacyDevice() {
        return !isScreenOffSupported();
    }

    public static void setScreenOffGuideShown(Context context, boolean shown) {
        saveScreenOffGuide(context, shown);
    }

    public static void setFirstOffScreenShown(Context context, boolean shown) {
        saveScreenOffDialog(context, shown);
    }

    public static boolean isSecondBannerSupported() {
        return isTabletDevice();
    }

    /**
     * Tablets are excluded from scanning.
     */
    public static boolean isScanAllowedDevice() {
        return !isTabletDevice();
    }

    public static boolean isScanAllowedSystem() {
        return isRomVersionAtLeast11();
    }

    /**
     * Asks the stealth-mode privacy check about CAMERA_SENSOR for this package; a
     * SecurityException from that check propagates to the caller.
     */
    public static boolean isScanBlocked(Context context) {
        return isStealthModeSensorPrivacyEnabled(CAMERA_SENSOR, context.getPackageName());
    }

    /**
     * True when the device reports no camera of any kind.
     */
    public static boolean isScanUnavailable(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Restricted when there is no camera or the camera sensor is privacy-blocked; the hardware
     * test runs first.
     */
    public static boolean isScanRestricted(Context context) {
        return isScanUnavailable(context) || isScanBlocked(context);
    }

    public static boolean isSensorPrivacyEnabled(int sensor, String packageName) {
        return isStealthModeSensorPrivacyEnabled(sensor, packageName);
    }

    public static boolean isWifiApEnabled(Context context) {
        return isWifiApOpen(context);
    }

    public static boolean shouldDelayStop() {
        return isTabletDevice();
    }

    public static boolean isDisplayRefreshDisabled() {
        return isWfdEnabled();
    }

    /**
     * Writes 0 to the cast-state secure setting, which makes isPadCasting false; writing secure
     * settings needs WRITE_SECURE_SETTINGS.
     */
    public static void resetConnectStatus() {
        ContentResolver resolver = UpnpApplication.getInstance().getContentResolver();
        Settings.Secure.putInt(resolver, "vivo_cast_state", 0);
    }

    /**
     * Compares pixel counts with 1920 x 1080 = 2,073,600: 2400 x 1080 = 2,592,000 is large,
     * exactly 1080p is not. The context is unused.
     */
    public static boolean isLargeResolution(Context context) {
        return getRealWidth() * getRealHeight() > 1920 * 1080;
    }

    public static boolean isSupportPrivacyRing() {
        return isFeatureSupported("privacy_ring");
    }

    public static boolean useAlternateWlanTip() {
        return isOverseas();
    }

    public static boolean isSameDevice2(RemoteDevice2 first, RemoteDevice2 second) {
        return isSameDevice(first, second);
    }

    public static void applyViewStyle(View view, int nightMode) {
        setNightModeEnabled(view, nightMode);
    }

    public static boolean isEarPhoneSupported() {
        return isEarPhoneMaskSupported();
    }

    public static boolean isConnectGuideSupported() {
        return !isOverseas();
    }

    public static boolean isRom13OrLater() {
        return FtBuild.getRomVersion() >= 13.0f;
    }

    public static boolean isBigFingerPrint(Context context) {
        return hasFingerprintSensorType4(context);
    }

    public static void showMediaShareNotification2(Context context) {
        showMediaShareNotification(context);
    }

    public static void cancelMediaShareNotification2(Context context) {
        cancelMediaShareNotification(context);
    }

    /**
     * -1 when no id was saved or the preferences are unavailable.
     */
    public static int getLastPlayedId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs == null ? -1 : prefs.getInt(PRE_PLAY_VIDEO_ID, -1);
    }

    /**
     * 0 when nothing was saved or the preferences are unavailable.
     */
    public static int getLastPlayedPosition(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs == null ? 0 : prefs.getInt(PRE_PLAY_PROGRESS, 0);
    }

    public static boolean isNightMode(Context context) {
        return isNightModeUi(context);
    }

    /** Ends the current cast: the connected device, if any, is disconnected. */
    public static void stopCasting(Activity activity) {
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (device != null) {
            device.disconnect();
        }
    }
}
