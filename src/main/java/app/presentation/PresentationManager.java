/*
 * Drives the cast-side presentation overlays and keeps track of virtual displays for each kind of
 * remote device. System events arrive through the callback field and update the static flags in
 * PresentationStatus. They then post refreshPresentationInUi to the handler, where the current
 * status decides which overlay to hide or show. preRegisterVirtualDisplayId obtains a virtual
 * display id per cast type, and onDisplayAdded matches against those ids. A match records the
 * active cast display, applies the privacy layer filter and may set the named power flag;
 * onDisplayRemoved undoes the record and the flag. Calls into the cast service go through
 * reflection on a static VivoCastManager.
 */
package app.presentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import com.vivo.sdk.vivocastsdk.monitor.MonitorManager;
import com.vivo.sdk.vivocastsdk.monitor.SystemEventMonitor;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.LogUtils2;
import com.vivo.upnpserver.utils.SystemPropertyUtils;

import vivo.cast.api.CommonApi;
import vivo.cast.api.DisplayApi;
import app.device.RemoteDevice2;
import app.reflect.DisplayConstants;
import callback.SystemEventCallback;
import app.renderer.GardaLorDevice;
import app.renderer.ZenlerenDevice;
import app.renderer.MaxHubDevice;
import app.renderer.MiracastDevice;
import screenshot.ScreenshotUtils;
import screen.ScreenStatusNotifier;
import app.upnp.UpnpDeviceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import vivo.app.vivocast.VivoCastManager;

public class PresentationManager extends PresentationManager2 {
    /**
     * Shared by every instance and fetched on first use by the reflective helpers; while it is
     * null those helpers only log.
     */
    private static VivoCastManager castManager = null;
    /**
     * Last screen state reported by notifyDisplayStateChanged; taken as on until the first event
     * arrives.
     */
    private boolean displayOn = true;
    /**
     * Per-cast-type display ids, where -1 means none registered or the lookup failed;
     * getVirtualDisplayId picks one by the current device's class.
     */
    private int zenlerenDisplayId = -1;
    private int hubDisplayId = -1;
    private int miracastDisplayId = -1;
    private int gardalorDisplayId = -1;

    /**
     * Id of the cast display recorded in onDisplayAdded, or -1; it gates the privacy switch and
     * fake power mode.
     */
    private int curCastDisplayId = -1;

    private boolean pendingSecureFlag = false;
    private boolean pendingPwdFlag = false;
    /**
     * Receives events from the monitor started in registerSystemEventMonitor; only the secure,
     * password and display-state events change anything.
     */
    SystemEventCallback callback = new SystemEventCallback() {
        @Override
        public void notifyTaskSecure(boolean isSecure) {
            LogUtils2.c(PresentationManager2.tag, "notifyTaskSecure:" + isSecure + ",getCurrentStatus:" + PresentationStatus.getSecureStatus());
            // The flag is cleared before any check, so a dropped event still leaves secure off.
            PresentationStatus.setSecureStatus(false);
            if (BackgroundCastUtil.getCastPackage() != null) {
                return;
            }
            // A repeated secure event while status is already 10 is dropped.
            if ((PresentationStatus.getSecureStatus() == 2 || PresentationStatus.getCurrentStatus() == 10) && isSecure) {
                LogUtils2.i(PresentationManager2.tag, "notifyTaskSecure return for same value or current is already secure");
                return;
            }
            // Acts only when the secure overlay is current (status 10) or the event turns secure
            // on; turning secure off while another overlay is current is ignored.
            if (PresentationStatus.getCurrentStatus() == 10 || isSecure) {
                // Screen-lock and password overlays (statuses 12, 14, 11) block a new secure
                // event; the flag stays cleared.
                if ((PresentationStatus.getCurrentStatus() == 12 || PresentationStatus.getCurrentStatus() == 14 || PresentationStatus.getCurrentStatus() == 11) && isSecure) {
                    LogUtils2.i(PresentationManager2.tag, "notifyTaskSecure return for current is screen off or pwd tips");
                    return;
                }
                // Example: status 9 and isSecure true sets secure to 2, and the posted refresh's
                // case 9 calls showPresentation with the secure slot set.
                PresentationStatus.setSecureStatus(isSecure);
                PresentationManager.this.postPresentationRefresh();
                return;
            }
            LogUtils2.i(PresentationManager2.tag, "notifyTaskSecure return for not secure tips");
        }

        @Override
        public void notifyPwdMode(boolean isPwdMode) {
            LogUtils2.c(PresentationManager2.tag, "notifyPwdMode:" + isPwdMode + ",getCurrentStatus:" + PresentationStatus.getSecureStatus());
            // Same pattern as notifyTaskSecure for the password flag: cleared first, then ignored
            // during a background cast.
            PresentationStatus.setPwdStatus(false);
            if (BackgroundCastUtil.getCastPackage() != null) {
                return;
            }
            // A repeated password event while status is already 11 is dropped.
            if ((PresentationStatus.getPwdStatus() == 2 || PresentationStatus.getCurrentStatus() == 11) && isPwdMode) {
                LogUtils2.i(PresentationManager2.tag, "notifyPwdMode return for current is pwd tips");
                return;
            }
            if (PresentationStatus.getCurrentStatus() == 11 || isPwdMode) {
                // Screen-lock overlays (statuses 12 and 13) block a new password event.
                if ((PresentationStatus.getCurrentStatus() == 12 || PresentationStatus.getCurrentStatus() == 13) && isPwdMode) {
                    LogUtils2.i(PresentationManager2.tag, "notifyPwdMode return for current is screen off tips");
                    return;
                }
                PresentationStatus.setPwdStatus(isPwdMode);
                PresentationManager.this.postPresentationRefresh();
                return;
            }
            LogUtils2.i(PresentationManager2.tag, "notifyPwdMode return for current tips is not pwd");
        }

        // The events from here down need no presentation change and are left empty.
        public void notifySnapshots() {
        }

        public void notifyScreenWakelock(boolean isWake) {
        }

        public void notifyPowerModeChanged(boolean isLowPowerModeOn) {
        }

        public void onWakeTimeout(long timestamp) {
        }

        @Override
        public void onTransitionEvent(int event, int startState, int endState, int progress, int reason, Bundle extras) {
        }

        @Override
        public void customAction(Bundle bundle) {
        }

        public void notifyDisplayStateChanged(boolean isOn) {
            LogUtils2.c(PresentationManager2.tag, "notifyDisplayStateChanged：" + isOn);
            PresentationManager.this.displayOn = isOn;
            // The setting defaults to 1 when absent, so rotation handling runs unless it is
            // explicitly set otherwise.
            if (Settings.Secure.getInt(UpnpApplication.getInstance().getContentResolver(), "vscreen_always_on", 1) == 1) {
                // Screen off locks rotation if not already locked; screen on unlocks it only when
                // the global upnp_set_rotation_lock flag is 1.
                if (!isOn) {
                    if (!CommonUtils.isRotationLocked(UpnpApplication.getInstance())) {
                        CommonUtils.setRotationLock(true, -1);
                    }
                } else if (Settings.Global.getInt(UpnpApplication.getInstance().getContentResolver(), "upnp_set_rotation_lock", 0) == 1) {
                    CommonUtils.setRotationLock(false, -1);
                }
            }
            // Screen on with a connected device re-sends status 2 to the notifier.
            if (isOn && UpnpDeviceManager.getInstance().getCurrentDevice() != null) {
                ScreenStatusNotifier.getInstance().notifyStatus(2);
            }
        }
    };

    /**
     * Builds the list of layer names handed to DisplayApi.filterLayers. The first entry is one
     * comma-joined string behind DisplayConstants.displayPrefix, and the panel set added after it
     * depends on the privacy switch and SDK level.
     */
    private void applyPrivacyFilter(int displayID, boolean openPrivacy) {
        LogUtils2.i(PresentationManager2.tag, "filterLayers:" + openPrivacy + " displayId " + displayID);
        List<String> list = new ArrayList<>();
        list.add(DisplayConstants.displayPrefix + "VirtualDisplay-Recorder,ScreenCastThread-display,screen");
        if (openPrivacy) {
            if (Build.VERSION.SDK_INT >= 34) {
                list.addAll(AppConstants.OUTSIDE_PANELS);
            } else {
                list.addAll(AppConstants.INSIDE_AND_OUTSIDE_PANELS);
            }
            // The system property is set before the filter call, so it shows the requested state
            // even if filterLayers throws.
            SystemPropertyUtils.set("sys.vivo.privacy_ring", "true");
        } else {
            list.addAll(AppConstants.INSIDE_PANELS);
            SystemPropertyUtils.set("sys.vivo.privacy_ring", "false");
        }
        // Failures are only logged; callers get no signal.
        try {
            boolean b = DisplayApi.filterLayers(displayID, list);
            LogUtils2.c(PresentationManager2.tag, "setFilterLayers: " + b + "," + displayID);
        } catch (Exception e) {
            LogUtils2.e(PresentationManager2.tag, "setFilterLayers failed!" + e.toString());
        }
    }

    /**
     * Calls the cast service's registerDisplayInfo by reflection and returns its id, or -1 when
     * the service is missing or the call throws.
     */
    private int registerDisplayInfo(final String packageName, final String name, final long privateFlags) {
        int ret = -1;
        try {
            if (castManager == null) {
                castManager = (VivoCastManager) UpnpApplication.getInstance().getSystemService("vivo_cast_service");
            }
            if (castManager != null) {
                // getMethod finds public methods only, and the parameter types must match exactly;
                // otherwise NoSuchMethodException lands in the catch and -1 is returned.
                Method method = castManager.getClass().getMethod("registerDisplayInfo", String.class, String.class, long.class);
                method.setAccessible(true);
                ret = (int) method.invoke(castManager, packageName, name, privateFlags);
            } else {
                LogUtils2.e(PresentationManager2.tag, "registerDisplayInfo fail: cannot find VivoCastManager");
            }
        } catch (Exception e) {
            LogUtils2.e(PresentationManager2.tag, "registerDisplayInfo fail:" + e.getMessage());
        }
        return ret;
    }

    /**
     * Runs refreshPresentationInUi later on the handler's thread. Each call posts its own refresh,
     * and every refresh reads the status when it runs, not when it was posted.
     */
    private void postPresentationRefresh() {
        LogUtils2.i(PresentationManager2.tag, "setCurrentPresentation");
        handler.post(new Runnable() {
            @Override
            public void run() {
                PresentationManager.this.refreshPresentationInUi();
            }
        });
    }

    /**
     * Reconciles the current overlay with the flags. Each case first checks whether the flag
     * behind the current status was cleared, and if so hides that overlay and falls back to a
     * lower status. It then shows any other overlay whose flag is still set. Each showPresentation
     * call sets exactly one of its four booleans: password, secure, screen lock, flip tip, in that
     * order.
     */
    private void refreshPresentationInUi() {
        LogUtils2.i(PresentationManager2.tag, "setCurrentPresentationInUI");
        switch (PresentationStatus.getCurrentStatus()) {
            default:
                LogUtils2.c(PresentationManager2.tag, "not match");
                return;
            // In status 9 several overlays can be shown one after another, with flip tip checked
            // last.
            case 9:
                LogUtils2.i(PresentationManager2.tag, "current CURRENT_STATUS_NORMAL");
                if (PresentationStatus.isPwdStatus()) {
                    showPresentation(UpnpApplication.getInstance(), true, false, false, false);
                }
                if (PresentationStatus.isSecureStatus()) {
                    showPresentation(UpnpApplication.getInstance(), false, true, false, false);
                }
                if (PresentationStatus.isScreenLockStatus()) {
                    showPresentation(UpnpApplication.getInstance(), false, false, true, false);
                }
                if (PresentationStatus.isFlipTipStatus()) {
                    showPresentation(UpnpApplication.getInstance(), false, false, false, true);
                    return;
                }
                return;
            case 10:
                LogUtils2.i(PresentationManager2.tag, "current CURRENT_STATUS_SECURE");
                // Example: status 10, then setScreenLockState(true) clears secure and sets lock.
                // This branch hides the secure overlay and drops to 9, and the check below then
                // shows the screen-lock overlay.
                if (!PresentationStatus.isSecureStatus()) {
                    hidePresentation2(UpnpApplication.getInstance());
                    PresentationStatus.setCurrentStatus(9);
                    PresentationStatus.setSecureStatus(false);
                }
                if (PresentationStatus.isPwdStatus()) {
                    showPresentation(UpnpApplication.getInstance(), true, false, false, false);
                    PresentationStatus.setSecureStatus(false);
                }
                if (PresentationStatus.isScreenLockStatus()) {
                    showPresentation(UpnpApplication.getInstance(), false, false, true, false);
                }
                if (PresentationStatus.isFlipTipStatus()) {
                    showPresentation(UpnpApplication.getInstance(), false, false, false, true);
                    return;
                }
                return;
            case 11:
                LogUtils2.i(PresentationManager2.tag, "current CURRENT_STATUS_PWD");
                if (!PresentationStatus.isPwdStatus()) {
                    hidePresentation2(UpnpApplication.getInstance());
                    PresentationStatus.setCurrentStatus(9);
                    PresentationStatus.setPwdStatus(false);
                }
                if (PresentationStatus.isScreenLockStatus()) {
                    showPresentation(UpnpApplication.getInstance(), false, false, true, false);
                }
                if (PresentationStatus.isSecureStatus()) {
                    PresentationStatus.setSecureStatus(false);
                }
                if (PresentationStatus.isFlipTipStatus()) {
                    showPresentation(UpnpApplication.getInstance(), false, false, false, true);
                    return;
                }
                return;
            // Statuses 12, 13 and 14 are screen lock alone, with secure, and with password. When
            // the lock clears they fall back to 9, 10 and 11 respectively, keeping the other
            // overlay's status.
            case 12:
                LogUtils2.i(PresentationManager2.tag, "current CURRENT_STATUS_SCREEN_LOCK");
                if (!PresentationStatus.isScreenLockStatus()) {
                    hideScreenLockPresentation2(UpnpApplication.getInstance());
                    PresentationStatus.setCurrentStatus(9);
                    PresentationStatus.setScreenLockStatus(false);
                }
                if (PresentationStatus.isFlipTipStatus()) {
                    showPresentation(UpnpApplication.getInstance(), false, false, false, true);
                    return;
                }
                return;
            case 13:
                LogUtils2.i(PresentationManager2.tag, "current CURRENT_STATUS_SECURE_SCREEN_LOCK");
                if (!PresentationStatus.isScreenLockStatus()) {
                    // Example: status 13 and the screen unlocks, so lock becomes 1; the lock
                    // overlay is hidden and status returns to 10 with the secure overlay still
                    // current.
                    hideScreenLockPresentation2(UpnpApplication.getInstance());
                    PresentationStatus.setCurrentStatus(10);
                    PresentationStatus.setScreenLockStatus(false);
                }
                if (PresentationStatus.isPwdStatus()) {
                    PresentationStatus.setPwdStatus(false);
                }
                if (PresentationStatus.isFlipTipStatus()) {
                    showPresentation(UpnpApplication.getInstance(), false, false, false, true);
                    return;
                }
                return;
            case 14:
                LogUtils2.i(PresentationManager2.tag, "current CURRENT_STATUS_PWD_SCREEN_LOCK");
                if (!PresentationStatus.isScreenLockStatus()) {
                    hideScreenLockPresentation2(UpnpApplication.getInstance());
                    PresentationStatus.setCurrentStatus(11);
                    PresentationStatus.setScreenLockStatus(false);
                }
                if (PresentationStatus.isSecureStatus()) {
                    PresentationStatus.setSecureStatus(false);
                }
                if (PresentationStatus.isFlipTipStatus()) {
                    showPresentation(UpnpApplication.getInstance(), false, false, false, true);
                    return;
                }
                return;
            case 15:
                LogUtils2.i(PresentationManager2.tag, "current CURRENT_STATUS_FLIP_EXTERNAL_SCREEN_SHOW");
                // A cleared flip tip falls back to 9, and a pending screen lock is then shown.
                if (!PresentationStatus.isFlipTipStatus()) {
                    hideFlipPresentation2(UpnpApplication.getInstance());
                    PresentationStatus.setCurrentStatus(9);
                    PresentationStatus.setFlipTipStatus(false);
                }
                if (PresentationStatus.isScreenLockStatus()) {
                    showPresentation(UpnpApplication.getInstance(), false, false, true, false);
                    return;
                }
                return;
        }
    }

    // Registers the display with the forced-focus bit added to the given flags
    private int registerForcedFocusDisplay(String packageName, String name, int forcedFlag) {
        LogUtils2.i(PresentationManager2.tag, " setForcedDisplayFocus ");
        // forcedFlag widens to long before the OR, so the added bit, which lies above the int
        // range, is kept alongside the caller's flags.
        return registerDisplayInfo(packageName, name, forcedFlag | 1099511627776L);
    }

    @Override
    public void registerSystemEventMonitor() {
        LogUtils2.c(PresentationManager2.tag, "registSystemEventMonitor");
        // Each call builds and starts a new monitor around the shared callback.
        SystemEventMonitor monitor = new SystemEventMonitor<>(callback);
        MonitorManager.getInstance().startMonitor(monitor);
    }

    @Override
    public Surface getDisplaySurface() {
        // Uses the id for the current device type; with no matching device, -1 is passed to the
        // service.
        int displayId = getVirtualDisplayId();
        Surface result = null;
        try {
            if (castManager == null) {
                castManager = (VivoCastManager) UpnpApplication.getInstance().getSystemService("vivo_cast_service");
            }
            // Returns null when the service is missing or the reflective call fails.
            if (castManager != null) {
                Method method = castManager.getClass().getMethod("getDisplaySurface", int.class);
                method.setAccessible(true);
                result = (Surface) method.invoke(castManager, displayId);
            } else {
                LogUtils2.e(PresentationManager2.tag, "getDisplaySurface fail: cannot find VivoCastManager");
            }
        } catch (Exception e) {
            LogUtils2.e(PresentationManager2.tag, "getDisplaySurface fail:" + e.getMessage());
        }
        return result;
    }

    @Override
    public boolean isDisplayOn() {
        return displayOn;
    }

    @Override
    public void onPrivacySwitchChanged(boolean isOpen) {
        LogUtils2.i(PresentationManager2.tag, "onPravicySwitchChange:" + isOpen + " mCurCastDisplayId " + curCastDisplayId);
        // Ignored until onDisplayAdded has recorded a cast display.
        if (curCastDisplayId != -1) {
            applyPrivacyFilter(curCastDisplayId, isOpen);
        }
    }

    @Override
    public void onFlipTipChanged(Context context, boolean isOpen) {
        PresentationStatus.setFlipTipStatus(isOpen);
        // Showing the flip tip clears the password and secure flags. The refresh can then hide
        // those overlays before showing the tip.
        if (isOpen) {
            PresentationStatus.setPwdStatus(false);
            PresentationStatus.setSecureStatus(false);
        }
        postPresentationRefresh();
    }

    @Override
    public void refreshPrivacyFilter(int castDisplayId) {
        if (CommonUtils.isCastDisplaySupported() && castDisplayId >= 0) {
            // Privacy is on only when the secure setting is exactly "1"; a missing setting reads
            // as off.
            applyPrivacyFilter(castDisplayId, "1".equals(Settings.Secure.getString(UpnpApplication.getInstance().getContentResolver(), "com.vivo.wifidisplay.privacy.enable")));
        }
    }

    @Override
    public void setForcedDisplaySize(boolean forcedDisplaySize) {
        // The flag word depends on whether the current device is a Miracast one, and both branches
        // store the result in miracastDisplayId.
        int flags = 1073741891;
        RemoteDevice2 dev = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (dev != null && (dev instanceof MiracastDevice)) {
            flags = 1610612803;
        }
        LogUtils2.i(PresentationManager2.tag, "setForcedDisplaySize " + forcedDisplaySize);
        // Forcing ORs one more constant into the flags before registering.
        if (forcedDisplaySize) {
            miracastDisplayId = (int)registerDisplayInfo("com.vivo.upnpserver.wfd", "Vivo-MirrorCast", 1374389534720L | flags);
            LogUtils2.i(PresentationManager2.tag, " setForcedDisplaySize mMiracastDisplayId " + miracastDisplayId);
            return;
        }
        miracastDisplayId = (int)registerDisplayInfo("com.vivo.upnpserver.wfd", "Vivo-MirrorCast", flags);
    }

    @Override
    public void init() {
        // Set before super.init, so anything in it that reads the tag sees this value.
        PresentationManager2.tag = "VivocastAndroidS";
        super.init();
    }

    @Override
    public void setDisplaySurface(Surface surface) {
        // Same reflective pattern as getDisplaySurface, with failures only logged.
        int displayId = getVirtualDisplayId();
        try {
            if (castManager == null) {
                castManager = (VivoCastManager) UpnpApplication.getInstance().getSystemService("vivo_cast_service");
            }
            if (castManager != null) {
                Method method = castManager.getClass().getMethod("setDisplaySurface", int.class, Surface.class);
                method.setAccessible(true);
                method.invoke(castManager, displayId, surface);
            } else {
                LogUtils2.e(PresentationManager2.tag, "setDisplaySurface fail: cannot find VivoCastManager");
            }
        } catch (Exception e) {
            LogUtils2.e(PresentationManager2.tag, "setDisplaySurface fail:" + e.getMessage());
        }
    }

    @Override
    public int preRegisterVirtualDisplayId(int castType) {
        int displayId;
        LogUtils2.c(PresentationManager2.tag, " preRegistVirtualDisplayID start: " + castType);
        // Cast types map to zenleren (1), Miracast (2), hub (3) and gardalor (5). Each id is reset
        // to -1 first, so a failed lookup never leaves a stale id. Other types return -1 and leave
        // all ids untouched.
        if (castType == 1) {
            zenlerenDisplayId = -1;
            if (Build.VERSION.SDK_INT >= 35) {
                zenlerenDisplayId = registerForcedFocusDisplay("com.vivo.upnpserver", "ScreenCastThread-display", 1073741891);
            } else {
                // Below SDK 35 the id is looked up through DisplayApi instead of being registered
                // with the forced-focus bit.
                zenlerenDisplayId = DisplayApi.getDisplayValue("com.vivo.upnpserver", "ScreenCastThread-display", 67);
            }
            LogUtils2.c(PresentationManager2.tag, "zenlerenDisplayId is:" + zenlerenDisplayId);
            return zenlerenDisplayId;
        } else if (castType == 3) {
            hubDisplayId = -1;
            if (Build.VERSION.SDK_INT >= 35) {
                hubDisplayId = registerForcedFocusDisplay("com.vivo.upnpserver", "screen", 1073741891);
            } else {
                hubDisplayId = DisplayApi.getDisplayValue("com.vivo.upnpserver", "screen", 67);
            }
            LogUtils2.c(PresentationManager2.tag, "maxHubDisplayId is:" + hubDisplayId);
            return hubDisplayId;
        } else if (castType == 5) {
            gardalorDisplayId = -1;
            if (Build.VERSION.SDK_INT >= 35) {
                gardalorDisplayId = registerForcedFocusDisplay("com.vivo.upnpserver", "VirtualDisplay-Recorder", 1073741891);
            } else {
                gardalorDisplayId = DisplayApi.getDisplayValue("com.vivo.upnpserver", "VirtualDisplay-Recorder", 67);
            }
            LogUtils2.c(PresentationManager2.tag, "gardalorDisplayId is:" + gardalorDisplayId);
            return gardalorDisplayId;
        } else if (castType == 2) {
            miracastDisplayId = -1;
            if (Build.VERSION.SDK_INT >= 35) {
                miracastDisplayId = registerForcedFocusDisplay("com.vivo.upnpserver.wfd", "Vivo-MirrorCast", 1610612803);
            } else {
                // Miracast has no DisplayApi lookup here, so the current displays are scanned.
                DisplayManager mDisplayManager = (DisplayManager) UpnpApplication.getInstance().getSystemService(Context.DISPLAY_SERVICE);
                Display[] allDisplays = mDisplayManager.getDisplays();
                if (!(allDisplays == null || allDisplays.length <= 0)) {
                    // Finds the Miracast display by its owner through the hidden DisplayInfo API
                    for (Display display : allDisplays) {
                        try {
                            Method method = Class.forName("android.view.Display").getMethod("getDisplayInfo", Class.forName("android.view.DisplayInfo"));
                            Class<?> displayInfoClass = Class.forName("android.view.DisplayInfo");
                            Object displayInfoObj = displayInfoClass.newInstance();
                            boolean isSuc = (boolean) method.invoke(display, displayInfoObj);
                            if (isSuc) {
                                String ownerPackageName = (String) displayInfoClass.getField("ownerPackageName").get(displayInfoObj);
                                LogUtils2.c(PresentationManager2.tag, "ownerPackageName is:" + ownerPackageName);
                                // A display must have both the owner name and an id of at least
                                // 90000. If several match, the last one scanned wins, and no match
                                // leaves the id at -1.
                                if ("Vivo-MirrorCast".equals(ownerPackageName) && (displayId = display.getDisplayId()) >= 90000) {
                                    miracastDisplayId = displayId;
                                }
                            }
                        } catch (ClassNotFoundException e) {
                            LogUtils2.e(PresentationManager2.tag, "NoSuchMethodException : " + e.getMessage());
                        } catch (NoSuchMethodException e) {
                            LogUtils2.e(PresentationManager2.tag, "NoSuchMethodException : " + e.getMessage());
                        } catch (IllegalAccessException e) {
                            LogUtils2.e(PresentationManager2.tag, "IllegalAccessException : " + e.getMessage());
                        } catch (InstantiationException e) {
                            LogUtils2.e(PresentationManager2.tag, "InstantiationException : " + e.getMessage());
                        } catch (InvocationTargetException e) {
                            LogUtils2.e(PresentationManager2.tag, "InvocationTargetException : " + e.getMessage());
                        } catch (NoSuchFieldException e) {
                            LogUtils2.e(PresentationManager2.tag, "NoSuchFieldException : " + e.getMessage());
                        }
                    }
                }
            }
            LogUtils2.c(PresentationManager2.tag, "miracastDisplayId is:" + miracastDisplayId);
            return miracastDisplayId;
        } else {
            return -1;
        }
    }

    @Override
    public void setFakePowerMode(boolean powerFlag) {
        // Turning on needs a recorded cast display; turning off acts only when the flag is
        // currently active.
        if (powerFlag) {
            if (curCastDisplayId != -1) {
                CommonApi.setNamedFlag(true, "com.vivo.upnpserver");
            }
        } else if (CommonApi.isActive()) {
            CommonApi.setNamedFlag(false, "com.vivo.upnpserver");
        }
    }

    @Override
    public void setScreenLockState(Context context, boolean isLocked) {
        LogUtils2.i(PresentationManager2.tag, "setScreenLockState state:" + isLocked);
        // Locking clears the password and secure flags. Example: status 11 and lock true, so the
        // refresh hides the password overlay, drops to 9, then shows the screen-lock overlay.
        PresentationStatus.setScreenLockStatus(isLocked);
        if (isLocked) {
            PresentationStatus.setPwdStatus(false);
            PresentationStatus.setSecureStatus(false);
        }
        postPresentationRefresh();
    }

    @Override
    public void onDisplayAdded(int displayId) {
        LogUtils2.i(PresentationManager2.tag, " onDisplayAdded displayId " + displayId);
        // Below SDK 35 the Miracast id comes from scanning existing displays, so each added
        // display triggers a rescan before the match below. A found id is passed to
        // BackgroundCastUtil.setCastMode.
        if (Build.VERSION.SDK_INT < 35) {
            int miraDisplayId = preRegisterVirtualDisplayId(2);
            if (miraDisplayId != -1) {
                BackgroundCastUtil.setCastMode(miraDisplayId);
            }
        }
        LogUtils2.i(PresentationManager2.tag, " onDisplayAdded displayId " + displayId);
        // Only the four stored cast ids count; any other display goes straight on to super.
        if (displayId == hubDisplayId || displayId == zenlerenDisplayId || displayId == miracastDisplayId || displayId == gardalorDisplayId) {
            curCastDisplayId = displayId;
            if (CommonUtils.isCastDisplaySupported() && displayId >= 0) {
                applyPrivacyFilter(displayId, "1".equals(Settings.Secure.getString(UpnpApplication.getInstance().getContentResolver(), "com.vivo.wifidisplay.privacy.enable")));
            }
            // Here the always-on setting defaults to -1, so the flag is set only when the setting
            // exists and is 1, unlike notifyDisplayStateChanged, which defaults to 1.
            if (Settings.Secure.getInt(UpnpApplication.getInstance().getContentResolver(), "vscreen_always_on", -1) == 1) {
                LogUtils2.i(PresentationManager2.tag, " onDisplayAdded setFakePowerMode mCurCastDisplayId " + curCastDisplayId);
                CommonApi.setNamedFlag(true, "com.vivo.upnpserver");
            }
        }
        super.onDisplayAdded(displayId);
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        LogUtils2.i(PresentationManager2.tag, " onDisplayRemoved setFakePowerMode mCurCastDisplayId " + curCastDisplayId + " displayId " + displayId + " isFakePowerMode " + CommonApi.isActive());
        // Only removal of the recorded cast display resets state; other removals go straight on to
        // super.
        if (curCastDisplayId == displayId) {
            curCastDisplayId = -1;
            if (CommonApi.isActive()) {
                CommonApi.setNamedFlag(false, "com.vivo.upnpserver");
            }
        }
        super.onDisplayRemoved(displayId);
    }

    @Override
    public void getDisplaySize(Point displaySize, DisplayMetrics displayMetrics) {
        // Fills the caller's objects from the display that findPresentationDisplay returns.
        Display display = findPresentationDisplay(UpnpApplication.getInstance());
        display.getSize(displaySize);
        display.getMetrics(displayMetrics);
    }

    @Override
    public Bitmap captureBackgroundScreenShot(Context context, Rect crop) {
        Bitmap captureBitmap = null;
        int displayID = getVirtualDisplayId();
        // From SDK 34 the capture goes through ScreenshotUtils, leaving out the listed window
        // layers and using the display's full width and height. A missing display returns null.
        if (Build.VERSION.SDK_INT >= 34) {
            String[] excludeLayers = {"StatusBar", "UpnpCastPanel", "UpnpDocumentCastPanel", "DocumentCastGuideDialog", "FloatingBallIdleView", "CalloutToolsView"};
            Display screenshotDisplay = ((DisplayManager) context.getSystemService("display")).getDisplay(displayID);
            if (screenshotDisplay != null) {
                captureBitmap = ScreenshotUtils.captureExcludingLayers(displayID, crop, screenshotDisplay.getWidth(), screenshotDisplay.getHeight(), 0, 220990, false, 0, excludeLayers);
            }
        } else {
            try {
                // Older SDKs ask the cast service for captureDisplay by reflection, replacing the
                // shared castManager on each call.
                castManager = (VivoCastManager) context.getSystemService("vivo_cast_service");
                if (castManager != null) {
                    Method method = castManager.getClass().getMethod("captureDisplay", int.class);
                    method.setAccessible(true);
                    captureBitmap = (Bitmap) method.invoke(castManager, displayID);
                } else {
                    LogUtils2.e(PresentationManager2.tag, "getBackgroundScreenShot fail: cannot find VivoCastManager");
                }
            } catch (Exception e) {
                LogUtils2.e(PresentationManager2.tag, "getBackgroundScreenShot fail:" + e.getMessage());
            }
            LogUtils2.c(PresentationManager2.tag, "getBackgroundScreenShot:" + captureBitmap);
        }
        return captureBitmap;
    }

    @Override
    protected int getVirtualDisplayId() {
        // Maps the connected device's class to its stored id; no device, or a class not listed,
        // gives -1.
        RemoteDevice2 remoteDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (remoteDevice != null) {
            if (remoteDevice instanceof MaxHubDevice) {
                return hubDisplayId;
            }
            if (remoteDevice instanceof ZenlerenDevice) {
                return zenlerenDisplayId;
            }
            if (remoteDevice instanceof MiracastDevice) {
                return miracastDisplayId;
            }
            if (remoteDevice instanceof GardaLorDevice) {
                return gardalorDisplayId;
            }
        }
        return -1;
    }
}
