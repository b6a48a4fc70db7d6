/*
 * Drives two things as one process-wide singleton reached through getInstance: pushing a document
 * to a remote device, and casting the foreground app in the background. pushDocument2 stores the
 * file and picks a path by device type: it asks to switch, connects first, or calls onBusEvent2 to
 * start the push. stopPushMedia2 resets that state and reports the push duration. The
 * background-cast entry points record mMiracastPackage and a start time and send a keep-alive
 * note, which the main-looper handler renews every ten minutes. The stop and cancel methods remove
 * that message, withdraw the note and report the duration, while ActivityObserver tracks the
 * foreground package on display 0 that the eligibility checks and labels read.
 */
package app.cast;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.vivo.sdk.vivocastsdk.monitor.ActivityMonitor;
import com.vivo.sdk.vivocastsdk.monitor.MonitorManager;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.UpnpDeviceSearchActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.events.StopFilePushEvent;
import com.vivo.upnpserver.report.bean.BgCastReportBean;
import com.vivo.upnpserver.report.bean.BgCastSingleAppBean;
import com.vivo.upnpserver.report.bean.CastBackgroundFunctionReportBean;
import com.vivo.upnpserver.report.bean.PanelTypeReportBean;
import com.vivo.upnpserver.report.bean.PushFunctionReportBean;
import com.vivo.upnpserver.utils.ActivityStackUtils;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.AppPkgListenerUtils;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.FlavorUtils;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;
import com.vivo.upnpserver.utils.UpnpUtils;

import callback.ActivityMonitorCallback;
import app.device.RemoteDevice2;
import app.zenleren.ZenlerenHelper;
import app.presentation.BackgroundCastUtil;
import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;
import app.gardalor.GardaLorHelper;
import app.report.EventTracker;
import app.ui2.CastDialog;
import app.upnp.UpnpDeviceManager;
import config.ReportConfig;
import screen.OrientationUtil;
import filecache.FileNameCache;
import zallerio.FrameInterpolator;
import event.DisplayEvent;
import history.HistoryManager;
import report.ReportManager2;
import screenshot.ScreenshotUtils;
import screenshot.UpnpPresentation;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

import callback.CastPanelCallback;
import callback.CastStateCallback;
import callback.DialogCallback;

public final class DocumentPushBiz implements CastPanelCallback, CastStateCallback {
    private static final String TAG = "DocumentPushBiz";
    /**
     * Created once by initActivityMonitor and dropped by releaseActivityMonitor; while it is null
     * no activity callbacks arrive.
     */
    private ActivityMonitor mActivityMonitor;
    /**
     * Package that was current before the latest resume on display 0; activityStopped falls back
     * to it when the current package stops.
     */
    private String mBackgroundProcessName;
    /**
     * Start of the running background cast in milliseconds, or -1 when none is being timed; each
     * duration report resets it to -1 so a cast is reported once.
     */
    private long mBackgroundStartTime = -1;
    private TextView mBackgroundView;
    private DisplayManager mDisplayManager;
    private DialogInterface.OnDismissListener mDismissListener;
    private int mDisplayType;
    private FileNameCache mFileWrapper;
    private FileNameCache mLastFileWrapper;
    private boolean mForceLocked;
    /**
     * Foreground package on the default display as seen by ActivityObserver; it decides which app
     * a background cast may take.
     */
    private String mCurAppPackageName;
    private String mDocumentName;
    private String mDocumentNameNoExt;
    /**
     * Copy of mFileWrapper kept across a device switch, because stopPushMedia2 clears
     * mFileWrapper; resetSelectDevice3 restores it and then clears this field.
     */
    private FileNameCache mPendingFileWrapper;
    private View mPresentationView;
    private boolean mFromDocumentToStop = false;
    private String mImagePath;
    private boolean mIsBackgroundCasting;
    private boolean mIsPlaying;
    private boolean mIsPresentationLocked;
    private boolean mIsPushing;
    /**
     * Set when a push could not start on the chosen device; resetSelectDevice3 then calls
     * pushDocument2 again and clears it.
     */
    private boolean mNeedPushOnResume;
    /**
     * Package this class is casting in the background, or null; the observer compares resumed and
     * dead packages against it.
     */
    private String mMiracastPackage;
    /**
     * Shown presentations keyed by display id; hidePresentation3 and the dismiss listener remove
     * entries.
     */
    SparseArray<UpnpPresentation> mPresentations;
    /**
     * Start of the current document push in milliseconds, or -1 when not timing; set once by
     * startPushMedia and reset after stopPushMedia2 reports it.
     */
    private long mPushStartTime = -1;
    private int mPushType;
    /**
     * Volatile, so a thread that reads the singleton sees the fully built instance.
     */
    private static volatile DocumentPushBiz sInstance;
    /**
     * Replaced by every getInstance call, so it holds the most recent context passed in.
     */
    private static Context sContext;
    private Timer mTimer;
    private TextView mTipsView;
    private long mStartTime = -1;
    private WindowManager mTipsWindowManager;
    private View mTipsRootView;
    private TextView mDocumentNameView;
    private WindowManager mWindowManager;
    private Handler mHandler;
    private static final int WHAT_EVENT = 0;
    /**
     * Also the first delay after a cast starts, so the note is first renewed 600000 ms after it is
     * sent.
     */
    private static final int DELAY_TIME = 10 * 60 * 1000; // 10min

    /**
     * Receives activity lifecycle callbacks from MonitorManager once initActivityMonitor registers
     * it; only resume, stop and death change state, and the other callbacks only log.
     */
    private class ActivityObserver implements ActivityMonitorCallback {
        @Override
        public void activityResumed(int pid, int uid, ComponentName name, int displayId) {
            Logger2.debug(TAG, " mVivoActivityObserver activityResumed " + name + " displayId " + displayId);
            // Only the default display counts; resumes on any other display leave both package
            // fields untouched.
            if (displayId != 0) {
                return;
            }
            // The old current package moves into the previous slot before it is overwritten, so
            // activityStopped can restore it; for example, with A current, a resume of B gives
            // previous A and current B.
            mBackgroundProcessName = mCurAppPackageName;
            if (name != null) {
                mCurAppPackageName = name.getPackageName();
            }
            String mirracastPackage = BackgroundCastUtil.getCastPackage();
            if (name != null && !TextUtils.equals(mCurAppPackageName, name.getPackageName()) && TextUtils.equals(
                    AppConstants.LAUNCHER_PACKAGE, name.getPackageName())) {
                Logger2.debug(TAG, "mVivoActivityObserver activityResumed not equal ,is launcher2 , return");
                return;
            }
            Logger2.debug(TAG,
                    " mVivoActivityObserver activityResumed mirracastPackage " + mirracastPackage + " currentPackageName " + mCurAppPackageName + " mBackgroundProcessName " + mMiracastPackage);
            // The app cast in the background came back to the default display: stop the background cast
            if (mirracastPackage == null && mCurAppPackageName != null && mCurAppPackageName.equals(
                    mMiracastPackage) && displayId == 0) {
                // Posted to the main-looper handler so the cancel runs on the main thread rather
                // than inside the monitor callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DocumentPushBiz.this.cancelBackgroundPushing(mCurAppPackageName);
                    }
                });
            }
        }

        @Override
        public void activityStopped(int pid, int uid, ComponentName name, int displayId) {
            Logger2.debug(TAG, " mVivoActivityObserver activityStopped " + name + " displayId " + displayId);
            if (name == null) {
                return;
            }
            // If the current app stops, the previous package becomes current again; with previous
            // A and current B, stopping B makes A current.
            if (name.getPackageName().equals(mCurAppPackageName)) {
                mCurAppPackageName = mBackgroundProcessName;
            }
        }

        @Override
        public void activityDied(int pid, int uid, String packageName) {
            Logger2.debug(TAG, " mVivoActivityObserver activityDied " + packageName + " miracast package " + BackgroundCastUtil.getCastPackage());
            // A dying background-cast app ends the cast the same way as in activityResumed,
            // through the handler.
            if (packageName.equals(mMiracastPackage)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DocumentPushBiz.this.cancelBackgroundPushing(packageName);
                    }
                });
            }
        }

        @Override
        public void activityDisplayChanged(int pid, int uid, ComponentName name, int displayId, boolean add) {
            Logger2.debug(TAG, " mVivoActivityObserver activityDisplayChanged " + name + " displayId " + displayId + " add " + add);
        }

        @Override
        public void activityPaused(int pid, int uid, ComponentName name, int displayId) {
            Logger2.debug(TAG, " mVivoActivityObserver activityPaused " + name + " displayId " + displayId);
        }

        @Override
        public void activityFinished(int pid, int uid, ComponentName name, int displayId) {
            Logger2.debug(TAG, " mVivoActivityObserver activityFinished " + name + " displayId " + displayId);
        }
    }

    /**
     * Needs sContext set first, which getInstance does before calling it; it also registers this
     * instance with the EventBus.
     */
    private DocumentPushBiz() {
        this.mPushType = 0;

        this.mNeedPushOnResume = false;
        this.mIsPushing = false;
        this.mIsPlaying = true;
        this.mIsPresentationLocked = false;
        this.mIsBackgroundCasting = false;
        this.mMiracastPackage = null;
        mPresentations = new SparseArray<>();
        // Removes the dismissed presentation from mPresentations by its display id; a null dialog
        // casts to null and is ignored.
        this.mDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface p1) {
                UpnpPresentation presentation = (UpnpPresentation) p1;
                if (presentation == null) {
                    return;
                }
                int displayId = presentation.getDisplay().getDisplayId();
                mPresentations.delete(displayId);
            }
        };
        mStartTime = -1;
        mDisplayManager = (DisplayManager) sContext.getSystemService(Context.DISPLAY_SERVICE);
        mWindowManager = (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
        EventBus.getDefault().register(this);
        mTimer = new Timer(false);

        // Refreshes the keep-alive note of the background cast app periodically
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // WHAT_EVENT renews the note and reschedules itself only while a cast package
                // exists, so the chain ends on its own once BackgroundCastUtil reports no cast,
                // even without removeMessages.
                switch (msg.what) {
                    case WHAT_EVENT:
                        String castPackage = BackgroundCastUtil.getCastPackage();
                        if (castPackage != null) {
                            UpnpApplication.getInstance().sendNoKillNote(true, castPackage);
                            mHandler.sendEmptyMessageDelayed(WHAT_EVENT, DELAY_TIME);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Parameters for the tips window added in showTipsByPresentation: centered, translucent,
     * landscape, laid out over the whole screen with the content behind dimmed. A new object is
     * built on every call.
     */
    private WindowManager.LayoutParams createTipsLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = 2006;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        return layoutParams;
    }

    public String getCurrentPackageName() {
        return mCurAppPackageName;
    }

    /**
     * Dismisses the presentation shown on the given display and forgets it; a null display, or a
     * display with no entry, does nothing.
     */
    private void hidePresentation3(Display display) {
        Logger2.debug(TAG, "hidePresentation()");
        if (display == null) {
            return;
        }

        int displayId = display.getDisplayId();
        UpnpPresentation presentation = mPresentations.get(displayId);
        if (presentation != null) {
            ZenlerenHelper zenlerenHelp = ZenlerenHelper.getInstance(sContext);
            boolean isMirroring = zenlerenHelp.isMirroring2();
            presentation.dismiss();
            mPresentations.remove(displayId);
        }
    }

    /**
     * Shows the control state for an active push; with no current device the push is stopped
     * instead. The value 4 matches the type passed to PushStatusMarkUtils in dealPlayFromRemote3
     * and stopPushMedia2.
     */
    private void showPlayControlView() {
        UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
        RemoteDevice2 selectDevice = upnpDeviceManager.getCurrentDevice();

        Logger2.i(TAG, " DocumentPushBiz showPlayControllView selectDevice " + selectDevice);
        if (selectDevice == null) {
            stopPushMedia2();
            return;
        }
        final int type = 4;
        selectDevice.setVolume(type);
        PushStatusMarkUtils.changeFloatingBallStatus(true, type);
        EventTracker.trackSingleEvent("A108|10009", new PanelTypeReportBean("2"));
    }

    /**
     * Returns true when a screenshot was saved to mImagePath and, where needed, a background cast
     * was started; openNotes2 stops on false. If a cast package already exists, the screenshot
     * comes from BackgroundCastUtil and no new cast starts.
     */
    private boolean startBackgroundCast() {
        // 获取截图并保存
        String pkg = BackgroundCastUtil.getCastPackage();
        Logger2.debug(TAG, "startBackgroundCast :" + pkg);
        Bitmap screenBitmap = null;
        if (pkg != null) {
            screenBitmap = captureScreenBitmap(true);
            if (screenBitmap == null) {
                UpnpUtils.showToastWithCooldown(sContext, R.string.background_cast_fail);
                return false;
            }
            mImagePath = UpnpUtils.saveTempBitmap(screenBitmap);
            return true;
        }
        // With no cast yet, the default display is captured without the listed layers and the
        // current app is checked for casting. The image is saved before the multi-window check, so
        // mImagePath may change even when the method returns false.
        screenBitmap = captureScreenBitmap(false);
        if (screenBitmap == null) {
            UpnpUtils.showToastWithCooldown(sContext, R.string.background_cast_fail);
            return false;
        }
        mImagePath = UpnpUtils.saveTempBitmap(screenBitmap);
        if (UpnpUtils.isMultiWindowActive(sContext)) {
            UpnpUtils.showToastWithCooldown(sContext, R.string.background_unsupport);
            return false;
        }
        Logger2.debug(TAG, "start background cast app :" + mCurAppPackageName);
        // The current app must be in the background-cast list and must not be this app itself; a
        // null package fails as well.
        if (mCurAppPackageName != null && ActivityStackUtils.getBackgroundCastPackages(sContext).contains(mCurAppPackageName) && !sContext.getPackageName().equals(
                mCurAppPackageName)) {
            // The global flag is raised before the support check and lowered again on failure, so
            // it stays at 1 only for a cast that starts; stopBackgroundCast sets it back to 0.
            Settings.Global.putInt(UpnpApplication.getInstance().getContentResolver(), "upnpserver_special_mirroring", 1);

            final String packageName = mCurAppPackageName;
            Logger2.debug(TAG, "start background push : " + packageName);
            boolean supported = BackgroundCastUtil.isPackageSupported(packageName);
            if (!supported) {
                Settings.Global.putInt(UpnpApplication.getInstance().getContentResolver(), "upnpserver_special_mirroring", 0);
                UpnpUtils.showTextToast(sContext, sContext.getString(R.string.documentcast_screenshot_fail));
                return false;
            }
            // Same bookkeeping as a successful onBackgroundCastResult: start time, keep-alive
            // note, the renewal message 600000 ms out, and the cast package.
            mBackgroundStartTime = System.currentTimeMillis();
            mIsBackgroundCasting = true;
            UpnpApplication.getInstance().sendNoKillNote(true, packageName);
            mHandler.sendEmptyMessageDelayed(WHAT_EVENT, DELAY_TIME);
            mMiracastPackage = packageName;
            // For this one package, the document name without its extension is kept for
            // getDocumentNameNoExt. For example, "report.v2.docx" has its last dot at 9 and
            // becomes "report.v2", while ".notes" has it at 0 and stays whole.
            if ("com.yozo.vivo.office".equals(mMiracastPackage)) {
                // Strip the file extension from the document name
                if (mFileWrapper != null) {
                    mDocumentNameNoExt = mFileWrapper.getName();
                    if (mDocumentNameNoExt.lastIndexOf(".") > 0) {
                        mDocumentNameNoExt = (mDocumentNameNoExt.substring(0,
                                mDocumentNameNoExt.lastIndexOf(".")));
                    }
                }
            }
            // Tells subscribers whether a cast package now exists, as read back from
            // BackgroundCastUtil.
            EventBus.getDefault().post(new DisplayEvent(BackgroundCastUtil.getCastPackage() != null));
        } else {
            UpnpUtils.showToastWithCooldown(sContext, R.string.rename_or_delete_backgroud_cast);
            return false;
        }
        return true;
    }

    /**
     * Sets push type 3 and starts the push timer only if it is not already running, so a repeated
     * start keeps the first time.
     */
    private void startPushMedia() {
        Logger2.i(TAG, " DocumentPushBiz startPushMeida");
        UpnpApplication.getInstance().setCurrentPushType(3);
        if (mPushStartTime < 0) {
            mPushStartTime = System.currentTimeMillis();
        }
    }

    /**
     * These static package-level accessors let other classes in this package read and write these
     * private fields of a given instance.
     */
    static long getBackgroundStartTime(DocumentPushBiz documentPushBiz) {
        return documentPushBiz.mBackgroundStartTime;
    }

    static String getMiracastPackage(DocumentPushBiz documentPushBiz) {
        return documentPushBiz.mMiracastPackage;
    }

    static String getCurAppPackageName(DocumentPushBiz documentPushBiz) {
        return documentPushBiz.mCurAppPackageName;
    }

    static Handler getHandler(DocumentPushBiz documentPushBiz) {
        return documentPushBiz.mHandler;
    }

    static String getBackgroundProcessName(DocumentPushBiz documentPushBiz) {
        return documentPushBiz.mBackgroundProcessName;
    }

    static void setBackgroundStartTime(DocumentPushBiz documentPushBiz, long time) {
        documentPushBiz.mBackgroundStartTime = time;
    }

    static void setMiracastPackage(DocumentPushBiz documentPushBiz, String packageName) {
        documentPushBiz.mMiracastPackage = packageName;
    }

    static void setCurAppPackageName(DocumentPushBiz documentPushBiz, String packageName) {
        documentPushBiz.mCurAppPackageName = packageName;
    }

    static void setBackgroundProcessName(DocumentPushBiz documentPushBiz, String packageName) {
        documentPushBiz.mBackgroundProcessName = packageName;
    }

    /**
     * Returns the context last passed to getInstance, or null before the first call.
     */
    static Context getContext() {
        return sContext;
    }

    /**
     * True marks the push active and updates the floating ball; false shows a failure toast and
     * runs the full stop path.
     */
    private void dealPlayFromRemote3(boolean isPushing) {
        Logger2.debug(TAG, "dealPlayFromRemote()");
        if (isPushing) {
            Logger2.i(TAG, " DocumentPushBiz dealPlayFromRemote");
            PushStatusMarkUtils.changeFloatingBallStatus(false, 4);
            mIsPushing = true;
        } else {
            UpnpUtils.showToastWithCooldown(sContext, R.string.push_fail);
            stopPushMedia2();
        }
    }

    /**
     * Get Presentation Display
     */
    private Display getPresentationDisplay(Context context) {
        // When there are several presentation displays, the last one is used while mirroring and
        // the first one otherwise; for [A, B, C] that is C or A. Returns null when there are none.
        DisplayManager dm = (DisplayManager) UpnpApplication.getInstance().getSystemService(
                Context.DISPLAY_SERVICE);
        Display[] displays = dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (displays != null && displays.length > 0) {
            ZenlerenHelper zenlerenHelp = ZenlerenHelper.getInstance(context);
            boolean isMirroring = zenlerenHelp.isMirroring2();
            if (isMirroring) {
                return displays[displays.length - 1];
            } else {
                return displays[0];
            }
        } else {
            return null;
        }
    }

    /**
     * Creates the instance on the first call; later calls only replace sContext, which every
     * method uses afterwards.
     */
    public static DocumentPushBiz getInstance(Context context) {
        sContext = context;
        if (sInstance == null) {
            sInstance = new DocumentPushBiz();
        }
        return sInstance;
    }

    /**
     * The background path asks BackgroundCastUtil for the image and ignores size and rotation.
     * Otherwise the SDK level picks the ScreenshotUtils call: level 34 and up passes crop and
     * rotation, levels 31 to 33 pass only the size, and older releases pass crop and rotation to
     * the filter variant.
     */
    private Bitmap captureScreen(boolean isBackground, Rect sourceCrop,
                                 int width, int height, int rotation) {
        // Exclude existing layers
        final String[] EXCLUDED_LAYERS = {
                "StatusBar",
                "UpnpCastPanel",
                "UpnpDocumentCastPanel",
                "DocumentCastGuideDialog",
                "FloatingBallIdleView",
                "CalloutToolsView"
        };
        if (isBackground) {
            return BackgroundCastUtil.captureScreenshot(sContext, sourceCrop);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // 34
            return ScreenshotUtils.captureExcludingLayers(0, sourceCrop, width, height,
                    0, 220990, false, rotation, EXCLUDED_LAYERS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // 31
            return ScreenshotUtils.captureDisplay(width, height, EXCLUDED_LAYERS);
        } else {
            return ScreenshotUtils.filterScreenshot(0, sourceCrop, width, height,
                    0, 220990, false, rotation, false, EXCLUDED_LAYERS);
        }
    }

    public String getMiracastPackage() {
        return mMiracastPackage;
    }

    public boolean isForceLocked() {
        return mForceLocked;
    }

    /**
     * Each rejecting check returns false at once: no cast support, multi-window, multi-task mode
     * or an active mirror. After those, the same package rule as startBackgroundCast decides.
     */
    public boolean isSupportCastBackground() {
        // 检查是否支持投屏
        if (UpnpUtils.isCastPlusSupported()) {
            // 检查是否分屏启动应用   Multi-window
            boolean isMultiWindow = UpnpUtils.isMultiWindowActive(sContext);
            if (isMultiWindow) {
                return false;
            }
            // 检查是否开启小窗模式 Multi-task  model
            boolean multiTask = UpnpApplication.getInstance().isMultiTaskMode();
            if (multiTask) {
                return false;
            }
            // 检查是否正在投屏  Mirroring
            boolean isMirroring = GardaLorHelper.getInstance().isMirroring();
            if (isMirroring) {
                return false;
            }
            // 检查支持后台投送的应用
            if (mCurAppPackageName != null && ActivityStackUtils.getBackgroundCastPackages(sContext).contains(mCurAppPackageName) && !sContext.getPackageName().equals(
                    mCurAppPackageName)) {
                return true;
            }
            Logger2.debug(TAG, "isSupportCastBackground " + " false over");
            return false;
        }
        return false;
    }

    /**
     * Refreshes the current package from the top of the activity stack; a null result is stored as
     * well, and only the log line is skipped.
     */
    public void onMultiWindowExit() {
        mCurAppPackageName = ActivityStackUtils.getTopPackage(UpnpApplication.getInstance());
        if (mCurAppPackageName != null) {
            Logger2.debug(TAG, " onMultiWindowExit app: " + mCurAppPackageName);
        }
    }

    /**
     * Starts the push for the document that pushDocument2 set, and returns if none is set. The
     * guide dialog appears only when it has not been shown yet and cast support exists, and the
     * shown flag is saved right after, so it appears once.
     */
    public void onBusEvent2() {
        Logger2.debug(TAG, "  onBusEvent() : OpenDocumentEvent " + mFileWrapper);
        if (mFileWrapper == null) {
            return;
        }
        UpnpApplication.getInstance().setShowPlayObserver(this);
        UpnpApplication.getInstance().addNetObserver(this);
        startPushMedia();
        dealPlayFromRemote3(true);
        if (!UpnpUtils.isDocumentGuideShown(sContext)) {
            if (UpnpUtils.isCastPlusSupported()) {
                CastDialog dialog = new CastDialog(sContext);
                dialog.setContent(sContext.getString(R.string.upnp_document_guide),
                        sContext.getString(R.string.upnp_get_it),
                        R.drawable.document_guide_view,
                        null);
                dialog.show();
                UpnpUtils.saveDocumentGuide(sContext, true);
            }
        }
    }

    /**
     * Needs cast support and an installed notes package, and refuses when notes is itself the
     * current app. startBackgroundCast supplies the screenshot in mImagePath, which is attached to
     * the note intent; when it fails, nothing is launched.
     */
    public void openNotes2() {
        Logger2.debug(TAG, "openNotes()");
        if (!UpnpUtils.isCastPlusSupported()) {
            Logger2.debug(TAG, "lockPresentation fail : display is null");
            return;
        }
        boolean isInstalled = UpnpUtils.isPackageInstalled(sContext, "com.android.notes");
        if (!isInstalled) {
            showInstallNotesDialog2();
            return;
        }
        if ("com.android.notes".equals(getCurrentPackageName())) {
            UpnpUtils.showToastWithCooldown(sContext, R.string.rename_or_delete_backgroud_cast);
            return;
        }
        if (UpnpUtils.isCastPlusSupported()) {
            if (!startBackgroundCast()) return;
        }
        Intent intent = new Intent();
        intent.setClassName("com.android.notes",
                "com.android.notes.EditWidget");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromUpnp", true);
        bundle.putString("upnpDocumentTitle", mDocumentName);
        ArrayList<Uri> uris = new ArrayList<>();
        File file = new File(mImagePath);
        // From S on, a content URI from the FileProvider authority is sent with a read grant to
        // the notes package; older releases send the plain file URI without a type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Uri uri = FileProvider.getUriForFile(UpnpApplication.getInstance(),
                    "com.vivo.upnpserver.fileProvider", file);
            UpnpApplication.getInstance().grantUriPermission("com.android.notes", uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uris.add(uri);
            intent.setType("image/*");
        } else {
            Uri uri = Uri.fromFile(file);
            uris.add(uri);
        }
        bundle.putParcelableArrayList("upnpDocumentImageUri", uris);
        intent.setAction("WIDGET_VIEW_NOTE");
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                );
        intent.addFlags(0x00008001);
        // The intent is sent as an immutable PendingIntent built from the resumed activity; with
        // no resumed activity nothing starts, although a background cast may already be running.
        Activity currResumeActivity = UpnpApplication.getInstance().getCurrentActivityInstance();
        if (currResumeActivity != null) {
            PendingIntent pIntent = PendingIntent.getActivity(currResumeActivity, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);
            try {
                pIntent.send();
                Logger2.debug(TAG, "openNotes() :  start note activity");
            } catch (PendingIntent.CanceledException e) {
                Logger2.e(TAG, e.getMessage());
            }
        } else {
            Logger2.debug(TAG, "currResumeActivity is null");
        }

    }

    /**
     * A null file or context returns at once. Otherwise the file becomes mFileWrapper and the
     * device decides the path: none opens the search screen, a DlnaDevice asks to switch, and a
     * ZenlerenDevice either starts the push when already mirroring or connects first. Any other
     * device starts only when a wireless display or screen mirror is active.
     */
    public void pushDocument2(FileNameCache fileWrapper) {
        Logger2.debug(TAG, "  DocumentPushBiz pushDocument()  " + mPushType + " fileWrapper " + fileWrapper);
        if (fileWrapper == null || sContext == null) {
            Logger2.i(TAG, "DocumentPushBiz pushDocument fileWrapper == null");
            return;
        }
        // mDocumentName is prefilled only for this one cast package; otherwise it is cleared, so
        // setDocumentNameView derives it from the file later.
        if (!"com.yozo.vivo.office".equals(BackgroundCastUtil.getCastPackage())) {
            mDocumentName = null;
        } else {
            mDocumentName = fileWrapper.getName();
            if (mDocumentName.lastIndexOf(".") > 0) {
                mDocumentName = (mDocumentName.substring(0,
                        mDocumentName.lastIndexOf(".")));
            }
        }

        mFileWrapper = fileWrapper;

        mLastFileWrapper = mFileWrapper;

        UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();

        RemoteDevice2 selectDevice = upnpDeviceManager.getCurrentDevice();
        // Falls back to the device being selected when none is current.
        if (selectDevice == null) {
            selectDevice = upnpDeviceManager.getSelectingDevice();
        }
        if (selectDevice == null) {
            // Flagged so resetSelectDevice3 pushes again once a device is picked.
            mNeedPushOnResume = true;
            Logger2.i(TAG, " DocumentPushBiz pushDocument selectDevice == null");
            showDeviceSearchDialog();
            return;
        }
        Logger2.i(TAG, " DocumentPushBiz pushDocument selectDevice " + selectDevice);
        if (selectDevice instanceof DlnaDevice) {
            mNeedPushOnResume = true;
            showMiracastDialog3();
        } else if (selectDevice instanceof ZenlerenDevice) {
            Logger2.i(TAG, " DocumentPushBiz pushDocument selectDevice is casting "
                    + ZenlerenHelper.getInstance(sContext).isMirroring2());
            ZenlerenHelper zenlerenHelp = ZenlerenHelper.getInstance(sContext);
            boolean isMirroring = zenlerenHelp.isMirroring2();
            if (isMirroring) {
                onBusEvent2();
            } else {
                // If an image or audio push was running, the flag asks for a retry; both pushes
                // are stopped before the connection timeout is scheduled and the connect begins.
                if (ImagePushBiz.getInstance(UpnpApplication.getInstance()).isPushing()
                        || AudioPushBiz.getInstance(UpnpApplication.getInstance()).isPushActive()) {
                    mNeedPushOnResume = true;
                }
                AudioPushBiz audioPushBiz = AudioPushBiz.getInstance(UpnpApplication.getInstance());
                ImagePushBiz imagePushBiz = ImagePushBiz.getInstance(UpnpApplication.getInstance());
                audioPushBiz.stopAudioPush();
                imagePushBiz.stopImagePush();

                ZenlerenHelper.getInstance(UpnpApplication.getInstance()).scheduleConnectTimeout();
                ZenlerenHelper.getInstance(UpnpApplication.getInstance()).connect3(
                        ((ZenlerenDevice) selectDevice).getServiceInfo()
                        , "1");
            }
        } else {
            WifiDisplayController.getInstance();
            if (WifiDisplayController.isCasting(sContext) || FlavorUtils.isScreenMirroring()) {
                Logger2.i(TAG, " DocumentPushBiz pushDocument miracast or maxhub device is Casting");
                onBusEvent2();
            } else {
                // With no active mirror on this device type, the device is treated as disconnected
                // with code 0.
                selectDevice.onDisconnected(0);
            }
        }
    }

    /**
     * Must run before stopPushMedia2, which sets mFileWrapper to null; resetSelectDevice3 later
     * restores the saved file.
     */
    public void markPendingFileWrapper() {
        mPendingFileWrapper = mFileWrapper;
    }

    /** Before the cast moves to another device: keeps the document for the device picked next. */
    public void prepareSwitchDevice() {
        markPendingFileWrapper();
    }

    /**
     * Registers the observer only once; both package fields start from the package that
     * AppPkgListenerUtils reports as current.
     */
    public void initActivityMonitor() {
        if (mActivityMonitor == null) {
            mActivityMonitor = new ActivityMonitor<>(new ActivityObserver());
            MonitorManager.getInstance().startMonitor(mActivityMonitor);
            mBackgroundProcessName = AppPkgListenerUtils.getInstance(sContext).getCurrentPackage();
            mCurAppPackageName = AppPkgListenerUtils.getInstance(sContext).getCurrentPackage();
        }
    }

    /**
     * Drops the held views, so later setDocumentNameView or updateBackgroundView calls do not use
     * them.
     */
    public void clearViews() {
        mDocumentNameView = null;
        mTipsView = null;
        mBackgroundView = null;
    }

    /**
     * Releases the OpenGL tips that FrameInterpolator drew after showTipsByOpenGL.
     */
    public void removeTipsByOpenGL() {
        Logger2.i(TAG, " removeTipsByOpenGL ");
        FrameInterpolator.getInstance().releaseOnThread();
    }

    /**
     * Removes the tips view only when both fields are set and the view is attached. The fields are
     * cleared only after a successful removal; an exception is logged and leaves them in place.
     */
    public void removeTipsByPresentation() {
        Logger2.debug(TAG, " removeTipsByPresentation ");
        if (mTipsWindowManager != null && mPresentationView != null && mPresentationView.isAttachedToWindow()) {
            Logger2.debug(TAG, " removeTipsByPresentation mPresentationView " + mPresentationView);
            try {
                mTipsWindowManager.removeView(mPresentationView);
                mTipsWindowManager = null;
                mPresentationView = null;
            } catch (Exception e) {
                Logger2.e(TAG, " removeTipsByPresentation Exception " + e);
            }
        }
    }

    /**
     * A pending file saved by prepareSwitchDevice first replaces the current one. Then an active
     * push is stopped and pushed again to the new device, and a flagged push that was waiting for
     * a device is attempted and the flag cleared.
     */
    public void resetSelectDevice3() {
        Logger2.debug(TAG, "resetSelectDevice()");
        if (mPendingFileWrapper != null) {
            mFileWrapper = mPendingFileWrapper;
            mLastFileWrapper = mPendingFileWrapper;
            mPendingFileWrapper = null;
        }
        if (mIsPushing) {
            Logger2.debug(TAG, "is  pusing  ,change  device");
            stopPushMedia2();
            pushDocument2(mFileWrapper);
        }
        if (mNeedPushOnResume) {
            Logger2.debug(TAG, " will  push , but  no device ,then , select  device " + mFileWrapper);
            pushDocument2(mFileWrapper);
            mNeedPushOnResume = false;
        }
    }

    public void setForceLocked(boolean forceLocked) {
        mForceLocked = forceLocked;
    }

    public void setDisplayType(int type) {
        mDisplayType = type;
    }

    /**
     * For the special cast package, the label uses mDocumentName as pushDocument2 prefilled it,
     * and the method returns before updateBackgroundView. Otherwise the name is derived once from
     * the file, dropping everything from the last dot on, and reused later.
     */
    public void setDocumentNameView(TextView view) {
        mDocumentNameView = view;
        if ("com.yozo.vivo.office".equals(BackgroundCastUtil.getCastPackage())) {
            mDocumentNameView.setText(sContext.getString(R.string.document_mirror, mDocumentName));
            return;
        }
        if (mFileWrapper != null && null != mDocumentNameView) {
            if (mDocumentName == null) {
                mDocumentName = mFileWrapper.getName();
                if (mDocumentName.lastIndexOf(".") > 0) {
                    mDocumentName = (mDocumentName.substring(0,
                            mDocumentName.lastIndexOf(".")));
                }
                mDocumentNameView.setText(sContext.getString(R.string.document_mirror, mDocumentName));
            } else {
                mDocumentNameView.setText(sContext.getString(R.string.document_mirror, mDocumentName));
            }
        }
        updateBackgroundView();
    }

    public void showDeviceSearchDialog() {
        Logger2.i(TAG, " DocumentPushBiz pushDocument  showDeviceSearchDialog ");
        Context applicationContext = UpnpApplication.getInstance().getApplicationContext();
        Intent intent = new Intent(applicationContext, UpnpDeviceSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("device_search_source_key", 3);
        applicationContext.startActivity(intent);
    }

    /**
     * Confirming opens the installer for the notes APK at a fixed system path; cancel only
     * dismisses the dialog.
     */
    public void showInstallNotesDialog2() {
        Logger2.debug(TAG, "showInstallNotesDialog()");

        String title = sContext.getString(R.string.install_notes_title);
        String startButton = sContext.getString(R.string.install_notes_undo);
        String message = sContext.getString(R.string.install_notes_message);
        String installButton = sContext.getString(R.string.install_notes_install);

        DialogCallback callback = new DialogCallback() {

            @Override
            public void onConfirm() {
                installNotes();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        };
        DialogUtils.showWindowDialog(sContext, title, startButton, message, installButton, callback);
    }

    /**
     * Needs a resumed activity to start the view intent and only logs without one; the MIME type
     * comes from the apk extension.
     */
    private void installNotes() {
        Logger2.debug(TAG, "installNotes()");
        File file = new File("/system/custom/app/BBKNotes/BBKNotes.apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk");
        Uri data = Uri.fromFile(file);
        intent.setDataAndType(data, type);
        Activity currResumeActivity = UpnpApplication.getInstance().getCurrentActivityInstance();
        if (currResumeActivity != null) {
            currResumeActivity.startActivity(intent);
        } else {
            Logger2.i(TAG, "currResumeActivity is null");
        }
    }

    /**
     * Confirming disconnects the current device so the user can pick another. For a ZenlerenDevice
     * the current device is cleared; for other types the selecting device is cleared. The search
     * screen then opens.
     */
    public void showMiracastDialog3() {
        Logger2.debug(TAG, "showMiracastDialog()");
        Activity currResumeActivity = UpnpApplication.getInstance().getCurrentActivityInstance();

        String title = sContext.getString(R.string.miracast_exit_title);
        String startButton = sContext.getString(R.string.install_notes_undo);
        String message = sContext.getString(R.string.auto_start_undo);
        String installButton = sContext.getString(R.string.install_notes_install);

        DialogCallback callback = new DialogCallback() {
            // Looked up when the callback is built and reused on confirm.
            UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();

            @Override
            public void onConfirm() {
                RemoteDevice2 selectDevice = upnpDeviceManager.getCurrentDevice();
                if (selectDevice != null) {
                    selectDevice.disconnect();
                    if (selectDevice instanceof ZenlerenDevice) {
                        upnpDeviceManager.setCurrentZenlerenSelectDevice(null);
                    } else {
                        upnpDeviceManager.setCurrentSelectDevice(null);
                    }
                }
                showDeviceSearchDialog();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        };
        DialogUtils.showWindowDialog(currResumeActivity, title, startButton, message, installButton, callback);
    }

    /**
     * Runs only during a wireless display cast and needs the surface that BackgroundCastUtil
     * holds. The surface is cleared there right after it is taken, so one surface goes to one
     * task, and the binding is posted 32 ms later through BackgroundLoadingTask.
     */
    public void showTipsByOpenGL(int layoutId) {
        Logger2.debug(TAG, " showTipsByOpenGL ");
        boolean isCasting = WifiDisplayController.isCasting(UpnpApplication.getInstance());
        if (isCasting) {
            Surface surface = BackgroundCastUtil.getSurface();
            if (surface == null) {
                Logger2.debug(TAG, " showTipsByOpenGL Surface is null, cannot bind ");
                return;
            }
            Point size = new Point();
            DisplayMetrics metrics = new DisplayMetrics();
            BackgroundCastUtil.setDisplayMetrics(size, metrics);
            BackgroundCastUtil.setSurface(null);
            mHandler.postDelayed(new BackgroundLoadingTask(this, size, metrics, layoutId, surface), 32);
        }
    }

    public void showTipsByPresentation(Context context, int layoutId) {
        Logger2.debug(TAG, " showTipsByPresentation ");
        Display display = getPresentationDisplay(context);
        // A board's mirror (MaxHub) has no presentation display to show the tips on.
        if (display == null) {
            return;
        }
        // A window manager from a context bound to that display places the added view on that
        // display rather than on the phone screen; the layout itself is inflated with the original
        // context.
        Context presentationContext = context.createDisplayContext(display);
        mTipsWindowManager = (WindowManager) presentationContext.getSystemService(
                Context.WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(context);
        mPresentationView = inflater.inflate(layoutId, null);
        if (mTipsWindowManager != null) {
            removeTipsByPresentation();
            Logger2.debug(TAG, " showTipsByPresentation mPresentationView " + mPresentationView);
            mTipsWindowManager.addView(mPresentationView, createTipsLayoutParams());
        }
    }

    /**
     * Shows the push controls only while a push is active.
     */
    @Override
    public void showPanel2() {
        Logger2.i(TAG, " DocumentPushBiz showPanel()" + mIsPushing);
        LogBufferUtils.logWithTag(TAG, "showPanel isPushing :" + mIsPushing);
        if (mIsPushing) {
            showPlayControlView();
        }
    }

    /**
     * Releases the fixed orientation before starting the background animation for the package.
     */
    public void startRecentAppToVirtualDisplay(String packageName) {
        Logger2.i(TAG, "startRecentAppToVirtualDisplay: " + packageName);
        FlavorUtils.releaseFixedOrientation(true);
        AnimationUtils2.startBackgroundAnim(sContext, packageName);
    }

    /**
     * Acts only when a cast package exists and startBackgroundCast set mIsBackgroundCasting. It
     * undoes that method's steps (renewal message, keep-alive note, global flag), then hands the
     * package back as foreground and reports the duration.
     */
    public void stopBackgroundCast() {
        String packageName = BackgroundCastUtil.getCastPackage();
        Logger2.debug(TAG, "stopBackgroundCast: " + packageName);
        if (packageName != null && mIsBackgroundCasting) {
            // 计时结束
            mHandler.removeMessages(WHAT_EVENT);
            // 取消Alive标记,停止投送
            UpnpApplication.getInstance().sendNoKillNote(false, packageName);

            Settings.Global.putInt(
                    UpnpApplication.getInstance().getContentResolver(),
                    "upnpserver_special_mirroring",
                    0);
            BackgroundCastUtil.setForegroundPackage(packageName);

            mMiracastPackage = null;
            mIsBackgroundCasting = false;
            EventBus.getDefault().post(new DisplayEvent(BackgroundCastUtil.getCastPackage() != null));
            // Reports the elapsed time once: a start of 1000 and a current time of 61000 give
            // 60000 ms, and resetting to -1 blocks a second report; a start time in the future is
            // skipped.
            if (mBackgroundStartTime > 0 && mBackgroundStartTime < System.currentTimeMillis()) {
                EventTracker.trackSingleEvent("A108|10023", new CastBackgroundFunctionReportBean(
                        System.currentTimeMillis() - mBackgroundStartTime));
                mBackgroundStartTime = -1;
            }
        }
    }

    /**
     * Runs every step each time, and reports the duration only while timing. Afterwards mIsPushing
     * is false, mNeedPushOnResume is true and mFileWrapper is null, which resetSelectDevice3 and
     * onBusEvent2 read.
     */
    public void stopPushMedia2() {
        Logger2.i(TAG, " DocumentPushBiz stopPushMedia");
        UpnpApplication.getInstance().removeShowPlayObserver(this);
        HistoryManager.getInstance(UpnpApplication.getInstance()).dismiss();
        Logger2.debug(TAG, "stopPushMedia()");
        if (mPushStartTime > 0 && mPushStartTime < System.currentTimeMillis()) {
            PushFunctionReportBean cancelBean = new PushFunctionReportBean(
                    "1",
                    ReportManager2.cancelDeviceName,
                    "3",
                    System.currentTimeMillis() - mPushStartTime,
                    ReportConfig.fromType,
                    ReportConfig.fromDetail,
                    "16".equals(ReportConfig.fromType) ? ReportConfig.fromPackage :
                            null);
            EventTracker.trackSingleEvent("A108|10002", cancelBean);
            mPushStartTime = -1;
        }
        mIsPushing = false;
        mNeedPushOnResume = true;
        mIsPlaying = true;
        mFileWrapper = null;

        EventBus.getDefault().post(new StopFilePushEvent(true));
        EventBus.getDefault().post(new DisplayEvent(false));
        PushStatusMarkUtils.changeFloatingBallStatus(true, 4);
        PushStatusMarkUtils.changeFloatingBallService(true, 4);
    }


    /**
     * Returns null when the default display reports zero width. The crop rectangle is empty, and
     * the size comes from UpnpUtils rather than from the metrics just read.
     */
    public Bitmap captureScreenBitmap(boolean isBackground) {
        Display display = mWindowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        final DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        if (dm.widthPixels != 0) {
            Rect crop = new Rect();
            Bitmap screenBitmap = captureScreen(isBackground, crop,
                    UpnpUtils.getRealWidth(), UpnpUtils.getRealHeight(),
                    rotation);
            Logger2.i(TAG, " get screenBitmap is " + screenBitmap);
            return screenBitmap;
        } else {
            return null;
        }
    }


    /**
     * Ignored during a wireless display cast; hiding the panel while a push is active stops the
     * push with a toast.
     */
    @Override
    public void onPanelVisibilityChanged(boolean isShown) {
        WifiDisplayController.getInstance();
        boolean isCasting = WifiDisplayController.isCasting(sContext);
        if (isCasting) {
            return;
        }
        if (!isShown && mIsPushing) {
            UpnpUtils.showToastWithCooldown(sContext, R.string.push_be_stoped);
            stopPushMedia2();
        }
    }

    /**
     * Nulls the monitor so initActivityMonitor can register a new one.
     */
    public void releaseActivityMonitor() {
        if (mActivityMonitor != null) {
            MonitorManager.getInstance().stopMonitor(mActivityMonitor);
            mActivityMonitor = null;
        }
    }

    /**
     * Picks the display with the same rule as getPresentationDisplay. A locked presentation is
     * hidden and the flags reset; the stored image is deleted whenever any presentation display
     * exists, and nothing happens without one.
     */
    public void unlockPresentation2() {
        Logger2.debug(TAG, "unlockPresentation() isForceLocked = " + mIsPresentationLocked + "isPlaying = " + mIsPlaying);

        Display[] displays = mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (null == displays || 0 == displays.length) {
            return;
        }
        Display display = null;
        ZenlerenHelper zenlerenHelp = ZenlerenHelper.getInstance(sContext);
        boolean isMirroring = zenlerenHelp.isMirroring2();
        if (isMirroring) {
            display = displays[displays.length - 1];
        } else {
            display = displays[0];
        }
        if (mIsPresentationLocked) {
            hidePresentation3(display);
            mIsPresentationLocked = false;
            mIsPlaying = true;
        }
        UpnpUtils.deletePresentationImage();
    }

    /**
     * Needs setViews first. The label shows the document name for the special package when one is
     * known, and the current app's label otherwise.
     */
    public void updateBackgroundView() {
        if (mBackgroundView != null && mCurAppPackageName != null) {
            Logger2.debug(TAG, " updateBackgroundView mCurAppPackageName : " + mCurAppPackageName);
            String appLabel = UpnpUtils.getAppLabel(sContext, mCurAppPackageName);
            if ("com.yozo.vivo.office".equals(mCurAppPackageName) && null != mDocumentName) {
                mBackgroundView.setText(sContext.getString(R.string.document_mirror_background, mDocumentName));
                return;
            }
            mBackgroundView.setText(sContext.getString(R.string.document_mirror_background, appLabel));
        }
    }

    public void updateCurAppPackageName(String packageName) {
        Logger2.debug(TAG, "updateCurAppPackageName: " + packageName);
        mCurAppPackageName = packageName;
    }

    public void setViews(TextView tips, View tipsRoot, TextView backgroundView) {
        mTipsView = tips;
        mTipsRootView = tipsRoot;
        mBackgroundView = backgroundView;
    }

    /**
     * Runs the stop on the main handler. Subscribers first get DisplayEvent(false), then 300 ms
     * later the real state read back from BackgroundCastUtil; releaseCast runs even when no
     * package is being cast.
     */
    public void stopBackgroundCastAsync() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String packageName = BackgroundCastUtil.getCastPackage();
                Logger2.debug(TAG, "stopBackgroundCast: " + packageName);
                if (packageName != null) {
                    FlavorUtils.releaseFixedOrientation(false);
                    if (mBackgroundStartTime > 0 && mBackgroundStartTime < System.currentTimeMillis()) {
                        EventTracker.trackSingleEvent("A108|10023", new CastBackgroundFunctionReportBean(
                                System.currentTimeMillis() - mBackgroundStartTime));
                        mBackgroundStartTime = -1;
                    }
                    mHandler.removeMessages(DocumentPushBiz.WHAT_EVENT);
                    UpnpApplication.getInstance().sendNoKillNote(false, packageName);
                    mMiracastPackage = null;
                    HistoryManager.getInstance(sContext).dismiss();
                    int currentStatus = PushStatusMarkUtils.getCurrentStatus();
                    PushStatusMarkUtils.updateFloatingBallStatus(false, currentStatus);
                    EventBus.getDefault().post(new DisplayEvent(false));
                    mHandler.postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 EventBus.getDefault().post(new DisplayEvent(BackgroundCastUtil.getCastPackage() != null));
                                             }
                                         },
                            300);
                }
                BackgroundCastUtil.releaseCast();
            }
        });
    }

    /**
     * Like stopBackgroundCastAsync, but runs on the caller's thread and passes notify to
     * AnimationUtils2.stopBackgroundAnim after 300 ms. With no cast package, only the history
     * panel and the floating ball are reset.
     */
    public void stopBackgroundCastAndNotify(final boolean notify) {
        final String packageName = BackgroundCastUtil.getCastPackage();
        Logger2.debug(TAG, "stopBackgroundCast: " + packageName);
        if (packageName != null) {
            BackgroundCastUtil.setScreenWake(false);
            // 恢复方向
            FlavorUtils.releaseFixedOrientation(false);
            if (mBackgroundStartTime > 0 && mBackgroundStartTime < System.currentTimeMillis()) {
                EventTracker.trackSingleEvent("A108|10023", new CastBackgroundFunctionReportBean(
                        System.currentTimeMillis() - mBackgroundStartTime));
                mBackgroundStartTime = -1;
            }
            mHandler.removeMessages(WHAT_EVENT);
            UpnpApplication.getInstance().sendNoKillNote(false, packageName);
            mMiracastPackage = null;
            HistoryManager.getInstance(sContext).dismiss();
            int currentStatus = PushStatusMarkUtils.getCurrentStatus();
            PushStatusMarkUtils.updateFloatingBallStatus(false, currentStatus);
            EventBus.getDefault().post(new DisplayEvent(false));
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationUtils2.stopBackgroundAnim(packageName, notify);
                }
            }, 300);
        } else {
            HistoryManager.getInstance(sContext).dismiss();
            int currentStatus = PushStatusMarkUtils.getCurrentStatus();
            PushStatusMarkUtils.updateFloatingBallStatus(false, currentStatus);
        }
    }

    /**
     * The observer calls this through the handler when the cast app returns to the default display
     * or dies; a null package skips only the keep-alive withdrawal. DisplayEvent reflects whatever
     * BackgroundCastUtil still reports.
     */
    public void cancelBackgroundPushing(String packageName) {
        BackgroundCastUtil.setScreenWake(false);
        mHandler.removeMessages(WHAT_EVENT);
        // 取消Alive标记,停止投送
        Logger2.debug(TAG, "cancelBackgroundPushing :" + packageName);
        if (packageName != null) {
            UpnpApplication.getInstance().sendNoKillNote(false, packageName);
        }
        mMiracastPackage = null;
        Logger2.debug(TAG, " cancelBackgroundPushing :" + BackgroundCastUtil.getCastPackage());
        EventBus.getDefault().post(new DisplayEvent(BackgroundCastUtil.getCastPackage() != null));
        if (mBackgroundStartTime > 0 && mBackgroundStartTime < System.currentTimeMillis()) {
            EventTracker.trackSingleEvent("A108|10023", new CastBackgroundFunctionReportBean(
                    System.currentTimeMillis() - mBackgroundStartTime));
            mBackgroundStartTime = -1;
        }
    }

    /**
     * Receives the result of a background cast attempt. Failure releases the orientation, reports
     * and shows a toast; success starts timing, sends the keep-alive note, schedules its renewal
     * and records the package.
     */
    public void onBackgroundCastResult(boolean isSucceed, String packageName) {
        if (!isSucceed) {
            FlavorUtils.releaseFixedOrientation(false);
            EventTracker.trackSingleEvent("A108|10022", new PanelTypeReportBean("0"));
            UpnpUtils.showTextToast(sContext, sContext.getString(
                    R.string.documentcast_screenshot_fail));
        } else {
            mBackgroundStartTime = System.currentTimeMillis();
            UpnpApplication.getInstance().sendNoKillNote(true, packageName);
            mHandler.sendEmptyMessageDelayed(WHAT_EVENT, DELAY_TIME);
            mMiracastPackage = packageName;

            BgCastSingleAppBean bgCastSingleAppBean = new BgCastSingleAppBean(packageName);
            EventTracker.trackSingleEvent("A108|10040", bgCastSingleAppBean);
        }
    }

    /**
     * Keeps the current package when mFromDocumentToStop is set; otherwise clears it, so the
     * eligibility checks fail until the next resume.
     */
    public void clearBackgroundData() {
        Logger2.debug(TAG, "clearBackgroundData isFromDocumentToStopCast ： " + mFromDocumentToStop);
        if (!mFromDocumentToStop) {
            mCurAppPackageName = null;
        }
    }

    public String getDocumentNameNoExt() {
        return mDocumentNameNoExt;
    }

    public int getDisplayType() {
        return mDisplayType;
    }

    /**
     * First ends any running cast's timing, renewal and keep-alive note, leaving mMiracastPackage
     * as it is. Then, with the same package rule as startBackgroundCast, it prepares the current
     * app and starts its animation 350 ms later; an ineligible app is reported and gets a toast.
     */
    public void enterBackgroundCast() {
        String pkg = BackgroundCastUtil.getCastPackage();
        Logger2.debug(TAG, "enterBackgroundCast :" + pkg);
        if (pkg != null) {
            if (mBackgroundStartTime > 0 && mBackgroundStartTime < System.currentTimeMillis()) {
                EventTracker.trackSingleEvent("A108|10023", new CastBackgroundFunctionReportBean(
                        System.currentTimeMillis() - mBackgroundStartTime));
                mBackgroundStartTime = -1;
            }
            mHandler.removeMessages(WHAT_EVENT);
            // 取消Alive标记,停止投送
            UpnpApplication.getInstance().sendNoKillNote(false, pkg);
        }
        Logger2.debug(TAG, "start background cast app:" + mCurAppPackageName);
        if (mCurAppPackageName != null && ActivityStackUtils.getBackgroundCastPackages(sContext).contains(mCurAppPackageName) && !sContext.getPackageName().equals(
                mCurAppPackageName)) {
            final String packageName = mCurAppPackageName;
            mDisplayManager.getDisplay(Display.DEFAULT_DISPLAY);
            Logger2.debug(TAG, "start background push : " + packageName + " orientation " + OrientationUtil.isPortrait(sContext));
            // The screen is kept awake only when a wireless display cast is active, the device is
            // not overseas, the screen is in landscape and the app is on the full-screen white
            // list.
            BackgroundCastUtil.setScreenWake(WifiDisplayController.isCasting(
                    UpnpApplication.getInstance()) && !UpnpUtils.isOverseas() && !OrientationUtil.isPortrait(sContext) && AppPkgListenerUtils.getInstance(
                    sContext).isInFullScreenWhiteList());
            if ("com.yozo.vivo.office".equals(packageName)) {
                // Strip the file extension from the document name
                if (mFileWrapper != null) {
                    mDocumentNameNoExt = mFileWrapper.getName();
                    if (mDocumentNameNoExt.lastIndexOf(".") > 0) {
                        mDocumentNameNoExt = (mDocumentNameNoExt.substring(0,
                                mDocumentNameNoExt.lastIndexOf(".")));
                    }
                }
            }
            FlavorUtils.releaseFixedOrientation(true);
            HistoryManager.getInstance(sContext).dismiss();
            PushStatusMarkUtils.updateFloatingBallStatus(false, PushStatusMarkUtils.getCurrentStatus());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationUtils2.startBackgroundAnim(sContext, packageName);
                }
            }, 350);
            BgCastSingleAppBean bgCastSingleAppBean = new BgCastSingleAppBean(packageName);
            EventTracker.trackSingleEvent("A108|10039", bgCastSingleAppBean);
            EventTracker.trackSingleEvent("A108|10076", new BgCastReportBean("2", packageName));
        } else {
            EventTracker.trackSingleEvent("A108|10022", new PanelTypeReportBean("1"));
            UpnpUtils.showToastWithCooldown(sContext, R.string.background_unsupported_app);
        }
    }
}
