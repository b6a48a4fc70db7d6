/*
 * Shows and removes overlay Presentation dialogs for password, secure-content, screen-lock and
 * flip-tip prompts on a presentation display, and keeps each shown dialog in a per-display-id
 * SparseArray so the hide methods can dismiss it later. showPresentation reads the status number
 * held by PresentationStatus, picks which overlays to show or swap, and writes the new status.
 * init must run before anything else: it resolves ServiceManager.getService by reflection, creates
 * the main-looper Handler and the Timer, caches the AudioManager and registers this object as a
 * display listener. Display add and remove events then register or unregister the music-volume
 * receiver. While isMirroring2() is true, each added overlay restarts a single RefreshTask that
 * redraws the overlay on the timer thread.
 */
package app.presentation;

import android.app.Presentation;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.zenleren.ZenlerenHelper;
import app.reflect.ValueHolder;
import app.report.EventTracker;
import callback3.CallErrorListener;
import vivo.cast.api.CommonApi;
import vivo.cast.api.DisplayApi;
import app.tracking.ReportBuilder;
import event.DisplayEvent;
import screenshot.SecurePresentation;
import config.ReportConfig;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.report.bean.PrivacyPageTypeReportBean;
import com.vivo.upnpserver.report.bean.PrivacyTriggerPageBean;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.UpnpUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply only the virtual display id; the PresentationController methods below pass it
 * to DisplayApi and CommonApi.
 */
public abstract class PresentationManager2 implements PresentationController, DisplayManager.DisplayListener {

    /**
     * Static and protected so the static VolumeChangeReceiver and any subclass log under the same
     * tag.
     */
    protected static String tag = "ProjectionCommon";

    /**
     * Holds both password and secure overlays, keyed by display id, because showPwdPresentation
     * and showSecurePresentation both store through addPwdPresentation; hidePresentation2
     * therefore removes whichever of the two is present.
     */
    SparseArray<SecurePresentation> pwdPresentations = new SparseArray<>();
    /**
     * Filled by addScreenLockPresentation and emptied per display by hideScreenLockPresentation2.
     */
    SparseArray<Presentation> screenLockPresentations = new SparseArray<>();

    /**
     * Set only on the above-R screen-lock path, and RefreshTask invalidates it; flipTipView below
     * is set on every flip-tip show.
     */
    private View screenLockView = null;
    private View flipTipView = null;

    /**
     * Static and set once in init; the static receiver reaches it through getAudioManager().
     */
    private static AudioManager audioManager;
    /**
     * Last STREAM_MUSIC volume seen by VolumeChangeReceiver, read and written through the static
     * accessors.
     */
    private static int cachedVolume;

    SparseArray<Presentation> flipPresentations = new SparseArray<>();

    /**
     * Created in init, so registerVolumeReceiver depends on init having run first.
     */
    private VolumeChangeReceiver volumeReceiver;
    /**
     * Guards both directions: it prevents a second registration, and it avoids calling
     * unregisterReceiver on a receiver that is not registered, which Android rejects with
     * IllegalArgumentException.
     */
    private boolean volumeReceiverRegistered;

    /**
     * Reflective handle to ServiceManager.getService; it stays null if init has not run or the
     * lookup failed.
     */
    private Method getServiceMethod;
    private IInterface windowService;
    /**
     * Main-looper handler created in init; it delivers display listener callbacks and the 100 ms
     * delayed swaps in showPresentation.
     */
    protected Handler handler;
    /**
     * Created in init as a non-daemon Timer; RefreshTask runs on its thread, not on the main
     * thread.
     */
    private Timer timer;
    /**
     * Only one refresh task is kept; each add method cancels the previous task before scheduling a
     * new one.
     */
    private RefreshTask refreshTask;
    private DisplayManager displayManager;

    /**
     * Retries the lookup on every call while the cached value is still null, so an earlier failed
     * lookup is not kept.
     */
    private void ensureWindowService() {
        if (windowService == null) {
            windowService = getServiceInterface("window", "android.view.IWindowManager");
        }
    }

    protected abstract int getVirtualDisplayId();

    /**
     * Asks for presentation-category displays on every call and also stores the DisplayManager in
     * the field. Example: with two displays [A, B], the method returns B while isMirroring2() is
     * true and A otherwise. A null or empty array gives null.
     */
    protected Display findPresentationDisplay(Context context) {
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays(
                DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (displays != null && displays.length > 0) {
            if (ZenlerenHelper.getInstance(context).isMirroring2()) {
                return displays[displays.length - 1];
            } else {
                return displays[0];
            }
        }
        return null;
    }

    /**
     * Returns early when the display is missing or invalid. In the normal state every requested
     * overlay is shown and each one overwrites the status, so the last check wins: password plus
     * screen lock ends at 12. When one overlay replaces another, the old one is dismissed now and
     * the new one is shown 100 ms later on the handler, so the dismiss runs before the new show.
     */
    protected void showPresentation(Context context, boolean isShowPassword, boolean isShowAlgorithm, boolean isShowScreenLock, boolean isShowFlipTip) {
        Logger2.i(tag, "showPresentation pwd:" + isShowPassword + ",secure:" + isShowAlgorithm + ",screenlock:" + isShowScreenLock + ",flipTip:" + isShowFlipTip);
        Display display = findPresentationDisplay(context);
        if (display == null || !display.isValid()) {
            Logger2.debug(tag, " current display null or not valid");
            return;
        }
        // status: 9 normal, 10 secure, 11 password, 12-14 screen lock, 15 flip tip
        switch (PresentationStatus.getCurrentStatus()) {
            // In the normal state no overlay exists yet, so each flag simply adds its overlay
            // without hiding anything.
            case 9:
                Logger2.i(tag, "showPresentation current CURRENT_STATUS_NORMAL");
                if (isShowPassword) {
                    showPwdPresentation(context, display);
                    PresentationStatus.setCurrentStatus(11);
                }
                if (isShowAlgorithm) {
                    showSecurePresentation(context, display);
                    PresentationStatus.setCurrentStatus(10);
                }
                if (isShowScreenLock) {
                    showScreenLockPresentation(context, display);
                    PresentationStatus.setCurrentStatus(12);
                }
                if (isShowFlipTip) {
                    showFlipTipPresentation(context, display);
                    PresentationStatus.setCurrentStatus(15);
                }
                break;
            // The password and secure overlays share pwdPresentations, so a password request first
            // dismisses the secure overlay and clears the secure flag, then shows the password
            // overlay after the delay.
            case 10:
                Logger2.i(tag, "showPresentation current CURRENT_STATUS_SECURE");
                if (isShowPassword) {
                    hidePresentation2(context);
                    PresentationStatus.setSecureStatus(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPwdPresentation(context, display);
                            PresentationStatus.setCurrentStatus(11);
                        }
                    }, 100);
                }
                // A repeated secure request ends the case here, so screen-lock and flip flags
                // passed in the same call are not acted on.
                if (isShowAlgorithm) {
                    break;
                }
                // In this state the screen-lock overlay is added on top of the secure one, and the
                // status becomes 13.
                if (isShowScreenLock) {
                    showScreenLockPresentation(context, display);
                    PresentationStatus.setCurrentStatus(13);
                }
                if (isShowFlipTip) {
                    showFlipTipPresentation(context, display);
                    PresentationStatus.setCurrentStatus(15);
                }
                break;
            // Password overlay already up: a repeated password request does nothing, and a secure
            // request only clears the secure flag without showing anything.
            case 11:
                Logger2.i(tag, "showPresentation current CURRENT_STATUS_PWD");
                if (isShowPassword) {
                    break;
                }
                if (isShowAlgorithm) {
                    PresentationStatus.setSecureStatus(false);
                    break;
                }
                // In this state the screen-lock overlay is added beside the password overlay, and
                // the status becomes 14.
                if (isShowScreenLock) {
                    showScreenLockPresentation(context, display);
                    PresentationStatus.setCurrentStatus(14);
                }
                if (isShowFlipTip) {
                    showFlipTipPresentation(context, display);
                    PresentationStatus.setCurrentStatus(15);
                }
                break;
            // States 12, 13 and 14 behave the same way. They clear the password and secure flags
            // without dismissing those overlays. Only a flip-tip request acts: it hides the
            // screen-lock overlay and shows the flip tip 100 ms later with status 15.
            case 12:
                PresentationStatus.setPwdStatus(false);
                PresentationStatus.setSecureStatus(false);
                if (isShowFlipTip) {
                    hideScreenLockPresentation2(context);
                    PresentationStatus.setScreenLockStatus(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFlipTipPresentation(context, display);
                            PresentationStatus.setCurrentStatus(15);
                        }
                    }, 100);
                }
                break;
            case 13:
                PresentationStatus.setPwdStatus(false);
                PresentationStatus.setSecureStatus(false);
                if (isShowFlipTip) {
                    hideScreenLockPresentation2(context);
                    PresentationStatus.setScreenLockStatus(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFlipTipPresentation(context, display);
                            PresentationStatus.setCurrentStatus(15);
                        }
                    }, 100);
                }
                break;
            case 14:
                PresentationStatus.setPwdStatus(false);
                PresentationStatus.setSecureStatus(false);
                if (isShowFlipTip) {
                    hideScreenLockPresentation2(context);
                    PresentationStatus.setScreenLockStatus(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFlipTipPresentation(context, display);
                            PresentationStatus.setCurrentStatus(15);
                        }
                    }, 100);
                }
                break;
            // From the flip tip, only a screen-lock request acts: it swaps the flip tip for the
            // lock overlay and sets status 13, whatever state preceded 15.
            case 15:
                PresentationStatus.setPwdStatus(false);
                PresentationStatus.setSecureStatus(false);
                if (isShowScreenLock) {
                    hideFlipPresentation2(context);
                    PresentationStatus.setFlipTipStatus(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showScreenLockPresentation(context, display);
                            PresentationStatus.setCurrentStatus(13);
                        }
                    }, 100);
                }
                break;
            default:
                Logger2.debug(tag, "showPresentation not match");
        }
    }

    /**
     * Called from onDisplayAdded for every added display; the flag keeps repeated calls from
     * registering the receiver twice. From API 34 the three-argument overload with
     * RECEIVER_NOT_EXPORTED is used, and earlier levels use the two-argument overload.
     */
    protected void registerVolumeReceiver(Context context) {
        Logger2.debug(tag, "registerVolumeReceiver: " + volumeReceiverRegistered);
        if (!volumeReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            if (Build.VERSION.SDK_INT >= 34) {
                context.registerReceiver(volumeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(volumeReceiver, intentFilter);
            }
            volumeReceiverRegistered = true;
        }
    }

    /**
     * Counterpart of registerVolumeReceiver, called when any display is removed; it does nothing
     * if the receiver was never registered.
     */
    protected void unregisterVolumeReceiver(Context context) {
        if (volumeReceiverRegistered) {
            context.unregisterReceiver(volumeReceiver);
            volumeReceiverRegistered = false;
        }
    }

    /**
     * Resolves the display again, so the id it uses is the one findPresentationDisplay picks now.
     * If there is an entry, it cancels the shared refresh task while mirroring, dismisses the
     * dialog and removes the key; with no entry nothing happens.
     */
    protected void hideFlipPresentation2(Context context) {
        Logger2.debug(tag, "hideFlipPresentation()");
        Display display = findPresentationDisplay(context);
        if (display == null) {
            Logger2.debug(tag, " current display null");
            return;
        }
        int displayId = display.getDisplayId();
        Presentation presentation = flipPresentations.get(displayId);
        if (presentation != null) {
            if (ZenlerenHelper.getInstance(context).isMirroring2()) {
                if (refreshTask != null) {
                    refreshTask.cancel();
                }
            }
            Logger2.debug(tag, "dismiss presentation");
            presentation.dismiss();
            flipPresentations.remove(displayId);
        }
    }

    /**
     * Works like hideFlipPresentation2 but on pwdPresentations, so it removes a password or a
     * secure overlay, whichever was stored last for that display.
     */
    protected void hidePresentation2(Context context) {
        Logger2.debug(tag, "hidePresentation()");
        Display display = findPresentationDisplay(context);
        if (display == null) {
            Logger2.debug(tag, " current display null");
            return;
        }
        int displayId = display.getDisplayId();
        SecurePresentation presentation = pwdPresentations.get(displayId);
        if (presentation != null) {
            if (ZenlerenHelper.getInstance(context).isMirroring2()) {
                if (refreshTask != null) {
                    refreshTask.cancel();
                }
            }
            Logger2.debug(tag, "presentation.dismiss()");
            presentation.dismiss();
            pwdPresentations.remove(displayId);
        }
    }

    /**
     * Same steps on screenLockPresentations; the caller in showPresentation clears the screen-lock
     * flag itself.
     */
    protected void hideScreenLockPresentation2(Context context) {
        Logger2.debug(tag, "hideScreenLockPresentation()");
        Display display = findPresentationDisplay(context);
        if (display == null) {
            Logger2.debug(tag, " current display null");
            return;
        }
        int displayId = display.getDisplayId();
        Presentation presentation = screenLockPresentations.get(displayId);
        if (presentation != null) {
            if (ZenlerenHelper.getInstance(context).isMirroring2()) {
                if (refreshTask != null) {
                    refreshTask.cancel();
                }
            }
            Logger2.debug(tag, "dismiss presentation");
            presentation.dismiss();
            screenLockPresentations.remove(displayId);
        }
    }

    /**
     * A null presentation is not stored, but the refresh task is still restarted while mirroring.
     * A new RefreshTask is made each time because a TimerTask that was cancelled or already
     * scheduled cannot be scheduled again. It first runs after 200 ms and then every 500 ms. timer
     * must exist, which requires init.
     */
    protected void addPwdPresentation(Context context, int displayId, SecurePresentation presentation) {
        if (presentation != null) {
            Logger2.i(tag, "presentation.setOnDismissListener");
            presentation.setOnDismissListener(pwdDismissListener);
            pwdPresentations.put(displayId, presentation);
        }
        if (ZenlerenHelper.getInstance(context).isMirroring2()) {
            if (refreshTask != null) {
                refreshTask.cancel();
            }
            refreshTask = new RefreshTask();
            timer.schedule(refreshTask, 200, 500);
        }
    }

    /**
     * presentation must be non-null because the listener is set before the put. The mirroring
     * check uses the application instance, since no Context is passed.
     */
    protected void addScreenLockPresentation(int displayId, Presentation presentation) {
        presentation.setOnDismissListener(screenLockDismissListener);
        screenLockPresentations.put(displayId, presentation);
        if (ZenlerenHelper.getInstance(UpnpApplication.getInstance()).isMirroring2()) {
            if (refreshTask != null) {
                refreshTask.cancel();
            }
            refreshTask = new RefreshTask();
            timer.schedule(refreshTask, 200, 500);
        }
    }

    /**
     * Same steps as addScreenLockPresentation, storing into flipPresentations with the flip
     * dismiss listener.
     */
    protected void addFlipPresentation(int displayId, Presentation presentation) {
        presentation.setOnDismissListener(flipDismissListener);
        flipPresentations.put(displayId, presentation);
        if (ZenlerenHelper.getInstance(UpnpApplication.getInstance()).isMirroring2()) {
            if (refreshTask != null) {
                refreshTask.cancel();
            }
            refreshTask = new RefreshTask();
            timer.schedule(refreshTask, 200, 500);
        }
    }

    /**
     * Calls ServiceManager.getService(serviceName) for the binder, loads the nested Stub class and
     * calls its static asInterface. Example: "window" with "android.view.IWindowManager" loads
     * android.view.IWindowManager$Stub. Any failure, including a null getServiceMethod, is logged
     * and gives null.
     */
    protected IInterface getServiceInterface(String serviceName, String interfaceName) {
        try {
            Object[] params = {(IBinder) getServiceMethod.invoke(null, serviceName)};
            Class<?> clazz = Class.forName(interfaceName + "$Stub");
            Method asInterface = clazz.getMethod("asInterface", new Class<?>[]{IBinder.class});
            return (IInterface) asInterface.invoke(null, params);
        } catch (Exception e) {
            Logger2.debug(tag, "getService err:" + e.getMessage());
        }
        return null;
    }

    /**
     * Passes the virtual display id as the first argument and 0 as the second. On false it sends a
     * failure report with fixed codes. On true it records the time in
     * ReportConfig.moveToVirtualDisplayTime. The result is returned unchanged.
     */
    @Override
    public boolean isPackageAllowed(String packageName) {
        int virtualDisplayId = getVirtualDisplayId();
        boolean result = DisplayApi.setDisplayState(virtualDisplayId, 0, true, true, packageName);
        Logger2.debug(tag, "moveAppToVirtualDisplay: " + packageName + result);
        if (!result) {
            new ReportBuilder(10010, UpnpUtils.getAppVersionName(UpnpApplication.getInstance()), 3, 0)
                    .setCode("10010_7")
                    .setSubCode("10010_7_1")
                    .report();
            Logger2.e(tag, " launchAppToVirtualDisplay fail");
        } else {
            ReportConfig.moveToVirtualDisplayTime = System.currentTimeMillis();
        }
        return result;
    }

    /**
     * Returns the package of the focused component on the virtual display; it returns null when
     * there is none or the call throws.
     */
    @Override
    public String getPresentationInfo() {
        Logger2.e(tag, " mirracastPackage ");
        String pkgName = null;
        try {
            int virtualDisplayId = getVirtualDisplayId();
            ComponentName focusedComponent;
            focusedComponent = DisplayApi.getFocusedComponent(virtualDisplayId);
            if (focusedComponent != null) {
                pkgName = focusedComponent.getPackageName();
            }
        } catch (Exception e) {
            Logger2.e(tag, " mirracastPackage " + e.toString());
        }
        return pkgName;
    }

    /**
     * Order matters: getServiceMethod must be resolved before ensureWindowService uses it, and the
     * handler must exist before registerDisplayListener, which delivers callbacks on it.
     */
    @Override
    public void init() {
        Logger2.debug(tag, "SystemEventMonitor start");
        try {
            Class<?> smClass = Class.forName("android.os.ServiceManager");
            getServiceMethod = smClass.getDeclaredMethod("getService", String.class);
        } catch (Exception e) {
            Logger2.debug(tag, "getServiceMethod err:" + e.getMessage());
        }
        ensureWindowService();
        handler = new Handler(Looper.getMainLooper());
        timer = new Timer(false);
        // audioManager is static, so only the first init on any instance fetches it.
        if (audioManager == null) {
            audioManager = (AudioManager) UpnpApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        }
        volumeReceiver = new VolumeChangeReceiver();
        DisplayManager displayManager = (DisplayManager) UpnpApplication.getInstance().getSystemService(Context.DISPLAY_SERVICE);
        displayManager.registerDisplayListener(this, handler);
    }

    /**
     * Uses the reverse argument order of isPackageAllowed: 0 first, the virtual display id second
     * and false as the fourth flag. The foreground timestamp is recorded before the call, whatever
     * it returns.
     */
    @Override
    public boolean isPackageExcluded(String packageName) {
        Logger2.debug(tag, "moveAppToForeground: " + packageName);
        int virtualDisplayId = getVirtualDisplayId();
        ReportConfig.moveToForegroundTime = System.currentTimeMillis();
        return DisplayApi.setDisplayState(0, virtualDisplayId, true, false, packageName);
    }

    /**
     * Disables the virtual display through CommonApi; errors arrive only through the listener and
     * are only logged.
     */
    @Override
    public void resetDisplayState() {
        int virtualDisplayId = getVirtualDisplayId();
        CommonApi.setEnabledState(virtualDisplayId, false, new CallErrorListener() {
            @Override
            public void onCallError(ValueHolder errorInfo) {
                Logger2.e(tag, "removeAllTask apiError:" + errorInfo);
            }
        });
    }

    /**
     * Runs for any added display, not only presentation ones; the receiver flag makes repeated
     * additions harmless.
     */
    @Override
    public void onDisplayAdded(int displayId) {
        Logger2.debug(tag, "onDisplayAdded:" + displayId);
        registerVolumeReceiver(UpnpApplication.getInstance());
        UpnpApplication.getInstance().registerAudioFeatureCallback2();
    }

    @Override
    public void onDisplayChanged(int displayId) {
        Logger2.debug(tag, "onDisplayChanged:" + displayId);
    }

    /**
     * The DisplayEvent is posted only for display id 90000. The status reset and the unregistering
     * below happen for any removed display.
     */
    @Override
    public void onDisplayRemoved(int displayId) {
        Logger2.debug(tag, "onDisplayRemoved:" + displayId);
        if (displayId == 90000) {
            EventBus.getDefault().post(new DisplayEvent(false));
        }
        //显示器移除，切换为普通状态
        PresentationStatus.setCurrentStatus(9);
        UpnpApplication.getInstance().unregisterAudioFeatures();
        unregisterVolumeReceiver(UpnpApplication.getInstance());
    }

    /**
     * These static accessors let the static nested receiver, and code in this package, read fields
     * without a live reference held by a static class.
     */
    static View getFlipTipView(PresentationManager2 presentationManager2) {
        return presentationManager2.flipTipView;
    }

    static View getScreenLockView(PresentationManager2 presentationManager2) {
        return presentationManager2.screenLockView;
    }

    static AudioManager getAudioManager() {
        return audioManager;
    }

    static int getCachedVolume() {
        return cachedVolume;
    }

    static void setCachedVolume(int volume) {
        cachedVolume = volume;
    }

    /**
     * Picks the tablet or phone text, and on API levels up to R uses the keyguard dialog window
     * type. Two tracking events fire with page type "2" before show. The dialog is stored only
     * after show succeeds; any exception is logged and nothing is stored.
     */
    public void showPwdPresentation(Context context, Display display) {
        Logger2.i(tag, "showPwdPresentation");
        try {
            SecurePresentation presentation = new SecurePresentation(context, display);
            presentation.textResId = (UpnpUtils.isTabletDevice()
                    ? R.string.presentation_show_password_content2 : R.string.presentation_show_password_content);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                presentation.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
            }
            presentation.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 0);
            EventTracker.trackTraceEvent("A108|27|1|7", new PrivacyPageTypeReportBean("2"));
            EventTracker.trackSingleEvent("A108|10078", new PrivacyTriggerPageBean("2","1"));
            presentation.show();
            addPwdPresentation(context, display.getDisplayId(), presentation);
        } catch (Exception e) {
            Logger2.e(tag, "showPwdPresentation exception = " + e.toString());
        }
    }

    /**
     * Same as showPwdPresentation but keeps the default window type on every API level and reports
     * page type "3". It stores into the same pwdPresentations map.
     */
    public void showSecurePresentation(Context context, Display display) {
        Logger2.i(tag, "showSecurePresentation");
        try {
            SecurePresentation presentation = new SecurePresentation(context, display);
            presentation.textResId = (UpnpUtils.isTabletDevice()
                    ? R.string.presentation_show_secure_content2 : R.string.presentation_show_secure_content);
            presentation.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 0);
            EventTracker.trackTraceEvent("A108|27|1|7", new PrivacyPageTypeReportBean("3"));
            EventTracker.trackSingleEvent("A108|10078", new PrivacyTriggerPageBean("2","2"));
            presentation.show();
            addPwdPresentation(context, display.getDisplayId(), presentation);
        } catch (Exception e) {
            Logger2.e(tag, "showSecurePresentation exception = " + e.toString());
        }
    }

    /**
     * At R and below it builds a SecurePresentation with the keyguard dialog type. Above R it
     * calls the four-argument Presentation constructor by reflection with theme 0 and the keyguard
     * dialog type, inflates the layout into screenLockView and sets the text. The tracking events
     * on that path run after the try, so they fire even when creation failed.
     */
    public void showScreenLockPresentation(Context context, Display display) {
        Logger2.i(tag, "showScreenLockPresentation");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            try {
                SecurePresentation presentation = new SecurePresentation(context, display);
                presentation.textResId = (UpnpUtils.isTabletDevice()
                        ? R.string.screen_lock_password_layout_content2 : R.string.screen_lock_password_layout_content);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                    presentation.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
                }
                EventTracker.trackTraceEvent("A108|27|1|7", new PrivacyPageTypeReportBean("1"));
                EventTracker.trackSingleEvent("A108|10078", new PrivacyTriggerPageBean("2","3"));
                presentation.show();
                addScreenLockPresentation(display.getDisplayId(), presentation);
            } catch (Exception e) {
                Logger2.e(tag, "showScreenLockPresentation exception = " + e.toString());
            }
        } else {
            try {
                Class<?> presentationClass = Class.forName("android.app.Presentation");
                Constructor constructor = presentationClass.getConstructor(
                        Context.class, Display.class, int.class, int.class);
                Presentation presentation = (Presentation) constructor.newInstance(context, display, 0, WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
                screenLockView = LayoutInflater.from(context).inflate(R.layout.screen_lock_password_layout, null);
                presentation.setContentView(screenLockView);
                presentation.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 0);
                TextView textView = screenLockView.findViewById(R.id.screen_lock_content2);
                textView.setText(UpnpUtils.isTabletDevice()
                        ? R.string.screen_lock_password_layout_content2 : R.string.screen_lock_password_layout_content);
                presentation.show();
                addScreenLockPresentation(display.getDisplayId(), presentation);
            } catch (Exception e) {
                Logger2.debug("showScreenLockPresentation", " " + e.getMessage());
            }
            EventTracker.trackTraceEvent("A108|27|1|7", new PrivacyPageTypeReportBean("1"));
            EventTracker.trackSingleEvent("A108|10078", new PrivacyTriggerPageBean("2","3"));
        }
    }

    /**
     * Uses the reflective constructor on every API level and keeps the inflated view in
     * flipTipView so RefreshTask can invalidate it. It stores the dialog only after show succeeds.
     */
    public void showFlipTipPresentation(Context context, Display display) {
        Logger2.i(tag, "showFlipTipPresentation");
        try {
            Class<?> presentationClass = Class.forName("android.app.Presentation");
            Constructor constructor = presentationClass.getConstructor(
                    Context.class, Display.class, int.class, int.class);
            Presentation presentation = (Presentation) constructor.newInstance(context, display, 0, WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
            presentation.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 0);
            flipTipView = LayoutInflater.from(context).inflate(R.layout.flip_mobile_tip_layout, null);
            EventTracker.trackSingleEvent("A108|10078", new PrivacyTriggerPageBean("2","4"));
            presentation.setContentView(flipTipView);
            presentation.show();
            Logger2.i(tag, "showFlipTipPresentation  displayId = " + display.getDisplayId());
            addFlipPresentation(display.getDisplayId(), presentation);
        } catch (Exception e) {
            Logger2.debug("showFlipTipPresentation", " " + e.getMessage());
        }
    }

    /**
     * The action is checked again even though the filter matches it. The stream extra defaults to
     * -1, so broadcasts without it are ignored. The volume is read from AudioManager, not from the
     * intent.
     */
    private static class VolumeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                if (streamType == AudioManager.STREAM_MUSIC) {
                    setCachedVolume(getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC));
                    LogBufferUtils.logWithTag(tag, "current stream volume: " + getCachedVolume());
                }
            }
        }
    }

    /**
     * The dismiss listeners only log; entries leave the maps only through the hide methods.
     */
    private DialogInterface.OnDismissListener pwdDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dialog == null) {
                Logger2.debug(tag, "PresentationDismissListener dialog null, return");
                return;
            }
            Logger2.i(tag, "presentation listener onDismiss");
        }
    };

    private DialogInterface.OnDismissListener flipDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            Logger2.i(tag, "Flip presentation listener onDismiss");
        }
    };

    private DialogInterface.OnDismissListener screenLockDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dialog == null) {
                Logger2.debug(tag, "ScreenLockPresentationDismissListener dialog null, return");
                return;
            }
            Logger2.i(tag, "ScreenLock presentation listener onDismiss");
        }
    };

    /**
     * Runs on the timer thread and returns early when mirroring has stopped or there is no
     * display. Above R it invalidates the stored screen-lock and flip views when their map has an
     * entry for the display. At R and below it calls refresh() on the overlay stored in
     * pwdPresentations.
     */
    class RefreshTask extends TimerTask {

        @Override
        public void run() {
            Context context = UpnpApplication.getInstance().getApplicationContext();
            if (!ZenlerenHelper.getInstance(context).isMirroring2()) {
                return;
            }
            Display display = findPresentationDisplay(context);
            if (display == null) {
                return;
            }
            int displayId = display.getDisplayId();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                if (screenLockPresentations.get(displayId) != null) {
                    if (screenLockView != null) {
                        screenLockView.invalidate();
                    }
                }
                if (flipPresentations.get(displayId) != null) {
                    if (flipTipView != null) {
                        flipTipView.invalidate();
                    }
                }
            } else {
                SecurePresentation securePresentation = pwdPresentations.get(displayId);
                if (securePresentation != null) {
                    securePresentation.refresh();
                }
            }
        }
    }
}
