/*
 * Runs a timed dim-then-sleep cycle for the local screen while casting. The screen is brought
 * back, and the saved brightness and auto-brightness mode restored, when the user returns, a
 * raise-up gesture fires, or the force-off state is switched. Delayed steps and sensor callbacks
 * are posted to one main-looper Handler, so the flags they change are updated on the main thread.
 * A settings observer, a screen broadcast receiver and raise-up callbacks feed into the same
 * fields, and lock-state changes are sent to the sink through SinkChannels. Callers must call
 * init() first, since the notify and countdown entry points return early until then; release()
 * unregisters everything and resets the flags so init() can run again.
 */
package com.vivo.castsdk.source;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.gson.Gson;
import com.vivo.castmodule.BrightnessUtil;
import com.vivo.castmodule.CastConfigHolder;
import com.vivo.castmodule.CommonUtil;
import com.vivo.castmodule.DisplayManagerExtension;
import com.vivo.castmodule.RaiseUpSensorUtils;
import com.vivo.castmodule.SinkChannels;
import com.vivo.castmodule.TextEvent2;
import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castmodule.WindowManagerProxy;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.common.VivoCastSdkInit;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.gson.PhoneConfigInfo;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;

/**
 * Singleton reached through getInstance(); it is also the raise-up callback target once init()
 * registers it with RaiseUpSensorUtils.
 */
public class ForceBrightnessOffManager implements RaiseUpSensorUtils.RaiseUpCallback {
    private static final String TAG = "ForceBrightnessManager";
    /**
     * Every timed step and sensor callback runs here on the main thread, so brightness writes,
     * sleep calls and sink messages never overlap one another.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DECREASE_BRIGHTNESS_MSG:
                    // Takes the current level before dimming, so the sleep step and the recovery
                    // paths have a value to restore.
                    savedBrightness = BrightnessUtil.getScreenBrightness(context);
                    EasyLog.debug(TAG, "handleMessage: decrease brightness, current brightness="
                            + savedBrightness + ", auto brightness=" + autoBrightness);
                    // Only device type 0 dims first; other sinks go dark after a long delay.
                    if (deviceType == 0) {
                        if (autoBrightness) {
                            // Auto mode is switched off before writing the fixed level 2, and it
                            // is switched back on wherever the dim is undone.
                            BrightnessUtil.closeAutoAdjustBrightness(context);
                        }
                        BrightnessUtil.setScreenBrightness(context, 2);
                        brightnessDimmed = true;
                    }

                    // Timing example: the countdown posts this message after 7000 ms. For type 0
                    // the sleep step follows 8000 ms later, 15 s in total. Other types skip the
                    // dim and sleep after 300000 ms, 307 s in total.
                    sendEmptyMessageDelayed(FORCE_BRIGHTNESS_OFF_MSG, (deviceType == 0) ? 8000 : 300000);
                    break;
                case FORCE_BRIGHTNESS_OFF_MSG:
                    EasyLog.debug(TAG, "handleMessage: set black screen, auto brightness="
                            + autoBrightness);
                    // Brightness is put back to the saved level before sleeping, so the screen
                    // does not wake at level 2. isForceBrightnessOff records that the timed path
                    // put the screen to sleep.
                    isForceBrightnessOff = true;
                    BrightnessUtil.setScreenBrightness(context, savedBrightness);
                    brightnessDimmed = false;
                    if (autoBrightness) {
                        BrightnessUtil.openAutoAdjustBrightness(context);
                    }
                    setForceDisplayBrightnessOff();
                    break;
                case RAISE_UP_MSG:
                    // The setting defaults to 0 when absent, so raise-up wakes the screen only
                    // when it is explicitly set to 1.
                    if (Settings.System.getInt(context.getContentResolver(),
                            "bbk_raiseup_wake_enable_setting", 0) == 1) {
                        notifyRecoveryScreenState("ForceBrightnessManager$RaiseUp");
                    }
                    break;
                case RAISE_UP_CHANGE_MSG: {
                    // msg.obj is the boxed Boolean posted by onRaiseUpEnableStateChanged.
                    // Listening starts only while in the off state; enabling raise-up at any other
                    // time stops the sensor instead.
                    boolean on = (Boolean) msg.obj;
                    if (on && inForceBrightnessOffState) {
                        RaiseUpSensorUtils.getInstance().startListening();
                    } else {
                        RaiseUpSensorUtils.getInstance().stopListening();
                    }
                    break;
                }
                // Handles the message posted by setOffStateToSink. It stores the flag in sinkLock,
                // which the screen receiver checks, and sends it either as an object message of
                // type 1003 or as prefixed JSON text, depending on isNewMsgCmd().
                case 5: {
                    boolean flag = (Boolean) msg.obj;
                    sinkLock = flag;
                    PhoneConfigInfo payload = new PhoneConfigInfo();
                    payload.setLock(flag);
                    if (CastContextProvider.getInstance().isNewMsgCmd()) {
                        payload.mType = 1003;
                        SinkChannels.sendMessageObject(payload);
                    } else {
                        SinkChannels.sendText("PHONE_TO_PC_IS_LOOK:" + new Gson().toJson(payload));
                    }
                    break;
                }
            }
        }
    };
    /**
     * Values of Message.what used with messageHandler.
     */
    private static final int DECREASE_BRIGHTNESS_MSG = 1;
    private static final int FORCE_BRIGHTNESS_OFF_MSG = 2;
    private static final int RAISE_UP_CHANGE_MSG = 4;
    private static final int RAISE_UP_MSG = 3;
    private static final int SENSOR_LOCK_MSG = 5;
    /**
     * Set by the sleep step and cleared on every off-state change; its value is passed to the
     * config log just before it is cleared.
     */
    public boolean isForceBrightnessOff = false;
    /**
     * Hidden PowerManager methods found by reflection and cached on first use. volatile makes a
     * cached lookup visible across threads.
     */
    private static volatile Method goToSleepMethod;
    private static volatile Method wakeUpMethod;
    private static volatile Method userActivityMethod;
    /**
     * screenState becomes 1 on ACTION_USER_PRESENT. flipState is stored by setFlipState and read
     * by getFlipState.
     */
    public int screenState = 0;
    public int flipState = 0;
    /**
     * Mirrors the last lock flag delivered to the sink. The screen receiver reads it so it only
     * sends lock when unlocked and unlock when locked.
     */
    public boolean sinkLock = false;
    /**
     * Brightness to restore after a dim. The observer keeps it current but ignores the dim level
     * 2.
     */
    private int savedBrightness;
    private boolean autoBrightness;
    private boolean brightnessDimmed;
    /**
     * inCountDown is true from countdown start until it is stopped, recovered, restarted or the
     * off state changes. inForceBrightnessOffState holds the last value accepted by
     * notifyForceBrightnessOffStateChanged.
     */
    private boolean inCountDown;
    private boolean screenWindowMinimize = false;
    private boolean inForceBrightnessOffState;
    private boolean initialized;
    private Context context;
    private DisplayManagerExtension displayController;
    private WindowManagerProxy lockController;
    private PowerManager powerManager;
    /**
     * Created with messageHandler, so onChange runs on the main thread like the handler steps.
     */
    private ContentObserver brightnessObserver = new ContentObserver(messageHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                int brightness = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);
                // Skipping 2 stops the dim step from overwriting the saved level. Example: saved
                // 120, dim writes 2, the observer sees 2 and keeps 120. A user choosing exactly 2
                // is skipped as well.
                if (brightness != savedBrightness && brightness != 2) {
                    EasyLog.debug(TAG, "onChange: update screen light, light=" + savedBrightness);
                    savedBrightness = brightness;
                }
            } catch (Exception e) {
                EasyLog.error(TAG, "onChange error", e);
            }
        }
    };
    private ScreenStateReceiver screenReceiver;
    public int deviceType;

    /**
     * If the context is null, powerManager stays null; the reflective calls then throw into their
     * own catch blocks, and the sleep call falls back to setDisplayOff.
     */
    private ForceBrightnessOffManager() {
        context = CastContextProvider.getInstance().getContext();
        if (context != null) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        displayController = CastSource.getInstance().getServiceManager().getDisplayManagerExtension();
        lockController = CastSource.getInstance().getServiceManager().getWindowManagerProxy();
    }

    public static ForceBrightnessOffManager getInstance() {
        // Holder idiom: the instance is built on the first call, and JVM class initialization
        // makes that single construction thread-safe.
        return InstanceHolder.S_INSTANCE;
    }

    public void forceBrightnessLockNow() {
        // Locks only while in the force-off state; forceLockNow locks unconditionally.
        if(inForceBrightnessOffState) {
            forceLockNow();
        }
    }

    public void forceLockNow() {
        EasyLog.debug(TAG, "forceLockNow ");
        lockController.lockNow();
    }

    public int getFlipState() {
        return flipState;
    }

    /**
     * Idempotent through initialized. autoBrightness is sampled once here and used by every later
     * restore until release().
     */
    public void init() {
        if (initialized) {
            return;
        }
        EasyLog.debug(TAG, "init");
        // Fake power mode follows the screen-status switch only when the screen-core SDK path is
        // not in use.
        if(!GlobalSettings.isUseScreenCoreSdkAndroidR()) {
            if (VivoCastSdkInit.getInstance().getScreenStatus()) {
                VivoCommonApiUtil.setFakePowerMode(true, context.getPackageName());
            } else {
                VivoCommonApiUtil.setFakePowerMode(false, context.getPackageName());
            }
        }
        context.getContentResolver().registerContentObserver(Settings.System
                .getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, brightnessObserver);
        // The callback is set before initialized becomes true, so a callback arriving in between
        // returns early.
        RaiseUpSensorUtils.getInstance().setCallback(this);
        registerScreenReceiver();
        initialized = true;
        autoBrightness = BrightnessUtil.isAutoAdjustBrightness(context);
    }

    public boolean isScreenWindowMinimize() {
        return this.screenWindowMinimize;
    }

    /**
     * Does nothing when not initialized or when the state is unchanged. Otherwise it handles
     * rotation lock, cancels any countdown, then either finishes the exit (false) or enters the
     * off state (true).
     */
    public void notifyForceBrightnessOffStateChanged(boolean open) {
        if (!initialized) {
            return;
        }
        if (inForceBrightnessOffState == open) {
            return;
        }
        EasyLog.debug(TAG, "notifyForceBrightnessOffStateChanged: isOff=" + open
                + ", mInForceBrightnessOffState=" + inForceBrightnessOffState);
        // -1 means this call did not lock rotation and 1 means it did; the value is passed to the
        // config log.
        int rotationLock = -1;
        if (open) {
            if (!CommonUtil.isRotationLocked(CastContextProvider.getInstance().getContext())) {
                // The secure-setting marker records that rotation was locked here, not by the
                // user. A user lock is left alone.
                Settings.Secure.putInt(CastContextProvider.getInstance().
                                getContext().getContentResolver(), "castsdk_set_rotation_lock",
                        1);
                CommonUtil.setRotationLock(true);
                rotationLock = 1;
            } else {
                EasyLog.debug(TAG,
                        "notifyForceBrightnessOffStateChanged: UserRotationLocked is true ,so " +
                                "ignore");
            }
        } else {
            CommonUtil.resetRotationLock();
        }
        if (VivoCastSdkInit.getInstance().getScreenStatus()) {
            CastConfigHolder.getInstance().getConfig().onSaveForceBrightnessOffNodeLog (true, "", open, rotationLock, isForceBrightnessOff);
        }
        // The flags are reset before branching, so both directions start with no countdown
        // running.
        isForceBrightnessOff = false;
        inForceBrightnessOffState = open;
        inCountDown = false;
        if (messageHandler.hasMessages(DECREASE_BRIGHTNESS_MSG)) {
            messageHandler.removeMessages(DECREASE_BRIGHTNESS_MSG);
        }
        // A pending sleep message means the dim step has already run and captured savedBrightness,
        // so the brightness and auto mode are restored before that message is dropped.
        if (messageHandler.hasMessages(FORCE_BRIGHTNESS_OFF_MSG)) {
            brightnessDimmed = false;
            BrightnessUtil.setScreenBrightness(context, savedBrightness);
            messageHandler.removeMessages(FORCE_BRIGHTNESS_OFF_MSG);
            if (autoBrightness) {
                BrightnessUtil.openAutoAdjustBrightness(context);
            }
        }
        if (!open) {
            // The fold flag is used once: it is cleared and the method returns without user
            // activity, sensor stop or lock.
            if (GlobalSettings.getScreenMayFold()) {
                GlobalSettings.setScreenMayFold(false);
                EasyLog.i(TAG, "screenFold");
                return;
            }
            // Foldable and flip devices skip this. Others register user activity, stop raise-up
            // listening and may lock through forceLockIfScreenOff.
            if (FtDeviceInfo.isFoldable() || FtDeviceInfo.isFlip()) {
                EasyLog.debug(TAG, "DeviceInfo Foldable or Flip, ignore");
            } else {
                sendUserActivity(SystemClock.uptimeMillis());
                RaiseUpSensorUtils.getInstance().stopListening();
                forceLockIfScreenOff();
                EasyLog.i(TAG, "flipState : ", flipState, "  screenState : ", screenState);
            }
            return;
        }
        // The tip flag is stored before sending, so the sink is asked to show the dialog at most
        // once per stored flag.
        if (!BrightnessUtil.hasForceBrightnessOffTip(context)) {
            EasyLog.debug(TAG, "notify pc show force brightness off dialog");
            BrightnessUtil.setForceBrightnessOffTipShown(context);
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                SinkChannels.sendMessageObject(new TextEvent2((short) 1014));
            } else {
                SinkChannels.sendText("NOTIFY_PC_SHOW_FORCE_BRIGHTNESS_OFF_DIALOG:");
            }
        }
        if (Settings.System.getInt(context.getContentResolver(),
                "bbk_raiseup_wake_enable_setting", 0) == 1) {
            RaiseUpSensorUtils.getInstance().startListening();
        }
        // Tells the sink about the off state only when the connection type is 0.
        applyOffStateToSink();
    }

    /**
     * Applies only for connection type 0 on the screen-core SDK path with the screen-status switch
     * off. Then it sends lock to the sink and locks at once.
     */
    private void forceLockIfScreenOff() {
        if (deviceType != 0) {
            return;
        }
        if(!GlobalSettings.isUseScreenCoreSdkAndroidR())
            return;
        if (!VivoCastSdkInit.getInstance().getScreenStatus()) {
            setOffStateToSink(true);
            forceLockNow();
        }
    }

    /**
     * In the off state this wakes the screen and restores brightness but stays in the off state.
     * Outside it, pending steps are cancelled and any dim is undone.
     */
    public void notifyRecoveryScreenState(String who) {
        if (!initialized) {
            return;
        }
        EasyLog.debug(TAG, "notifyRecoveryScreenState: who=" + who);
        if (inForceBrightnessOffState) {
            inCountDown = false;
            wakeUpScreen(SystemClock.uptimeMillis());
            BrightnessUtil.setScreenBrightness(context, savedBrightness);
            return;
        }
        EasyLog.debug(TAG, "notifyRecoveryScreenState: is not in force brightness off state");
        messageHandler.removeMessages(DECREASE_BRIGHTNESS_MSG);
        messageHandler.removeMessages(FORCE_BRIGHTNESS_OFF_MSG);
        if (inCountDown) {
            inCountDown = false;
            if (brightnessDimmed) {
                BrightnessUtil.setScreenBrightness(context, savedBrightness);
                brightnessDimmed = false;
                if (autoBrightness) {
                    BrightnessUtil.openAutoAdjustBrightness(context);
                }
            }
        }
    }

    /**
     * Recovery runs first so any dim is cleared before the countdown check starts a fresh one.
     */
    public void notifyScreenOn() {
        if (!initialized) {
            return;
        }
        EasyLog.debug(TAG, "notifyScreenOn");
        notifyRecoveryScreenState("notifyScreenOn");
        startForceBrightnessOffCountDownIfNeed();
    }

    /**
     * The off state is refreshed from the display controller first. A state of 1 also cancels a
     * running countdown.
     */
    public void notifyScreenStateChanged(int statusBarFlipState) {
        if (!initialized) {
            return;
        }
        EasyLog.debug(TAG, "notifyScreenStateChanged: state=" + statusBarFlipState);

        notifyForceBrightnessOffStateChanged(displayController.isForceBrightnessOff());

        if (statusBarFlipState == 1) {
            stopForceBrightnessOffCountDownIfNeed();
        }

    }

    @Override
    public void onRaiseUp() {
        if (!initialized) {
            return;
        }
        EasyLog.debug(TAG, "onRaiseUp");
        // Removing before posting merges a burst of raise-up events into one pending message.
        messageHandler.removeMessages(RAISE_UP_MSG);
        messageHandler.obtainMessage(RAISE_UP_MSG).sendToTarget();
    }

    @Override
    public void onRaiseUpEnableStateChanged(boolean on) {
        if (!initialized) {
            return;
        }

        EasyLog.debug(TAG, "onRaiseUpEnableStateChanged");
        // Only the latest enable state is kept; an earlier pending change is discarded.
        messageHandler.removeMessages(RAISE_UP_CHANGE_MSG);
        messageHandler.obtainMessage(RAISE_UP_CHANGE_MSG, on).sendToTarget();
    }

    public void release() {
        if (!initialized) {
            return;
        }
        EasyLog.debug(TAG, "release: is in count down=" + inCountDown + ", auto brightness="
                + autoBrightness);
        // Clears every pending step, so no dim or sleep fires after release.
        messageHandler.removeCallbacksAndMessages(null);
        context.getContentResolver().unregisterContentObserver(brightnessObserver);
        RaiseUpSensorUtils.getInstance().setCallback(null);
        RaiseUpSensorUtils.getInstance().release();
        // Auto mode is written back only if a countdown was running. Brightness is restored in all
        // cases, before savedBrightness is zeroed below.
        if (inCountDown) {
            if (autoBrightness) {
                BrightnessUtil.openAutoAdjustBrightness(context);
            } else {
                BrightnessUtil.closeAutoAdjustBrightness(context);
            }
        }
        BrightnessUtil.setScreenBrightness(context, savedBrightness);
        // For type 0, fake power mode is cleared only off the screen-core SDK path and only while
        // the display reports locked. For other types it is always cleared.
        if(CastSource.getInstance().mDeviceType == 0) {
            EasyLog.i(TAG, "release isFakePowerMode : " + VivoCommonApiUtil.isDisplayLocked());
            if(!GlobalSettings.isUseScreenCoreSdkAndroidR() && VivoCommonApiUtil.isDisplayLocked()) {
                sendUserActivity(SystemClock.uptimeMillis());
                VivoCommonApiUtil.setFakePowerMode(false, context.getPackageName());
                EasyLog.i(TAG, "release set FakePowerMode : " + VivoCommonApiUtil.isDisplayLocked());
            }
        } else {
            VivoCommonApiUtil.setFakePowerMode(false, context.getPackageName());
        }
        savedBrightness = 0;
        inForceBrightnessOffState = false;
        inCountDown = false;
        autoBrightness = false;
        brightnessDimmed = false;
        sinkLock = false;
        if (null != screenReceiver) {
            context.unregisterReceiver(screenReceiver);
        }
        // Resetting the flag lets a later init() register the observer, callback and receiver
        // again.
        initialized = false;
    }

    public void setConnectDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setFlipState(int flipState) {
        this.flipState = flipState;
    }

    public void setForceDisplayBrightnessOff() {
        goToSleepScreen(SystemClock.uptimeMillis(), true);
    }

    /**
     * true is delivered at once and false after 100 ms. Removing first means a later call replaces
     * a pending one; false then true within 100 ms sends only true.
     */
    public void setOffStateToSink(boolean flag) {
        messageHandler.removeMessages(SENSOR_LOCK_MSG);
        Message msg = Message.obtain();
        msg.what = SENSOR_LOCK_MSG;
        msg.obj = flag;
        messageHandler.sendMessageDelayed(msg, flag ? 0 : 100);
    }

    public void setScreenWindowMinimize(boolean windowMinimize) {
        this.screenWindowMinimize = windowMinimize;
    }

    /**
     * Returns without starting if the screen counts as off (a running countdown is also stopped),
     * if a countdown is already running, or if already in the off state. Otherwise the dim step is
     * due in 7000 ms.
     */
    public synchronized void startForceBrightnessOffCountDownIfNeed() {
        if (!initialized) {
            return;
        }
        if (isScreenOff()) {
            if (inCountDown) {
                stopForceBrightnessOffCountDownIfNeed();
            }
            return;
        }
        if (inCountDown || inForceBrightnessOffState) {
            EasyLog.debug(TAG,
                    "startForceBrightnessOffCountDownIfNeed: mInForceBrightnessOffCountDown="
                            + inCountDown + ", mInForceBrightnessOffState="
                            + inForceBrightnessOffState);
            return;
        }
        inCountDown = true;
        brightnessDimmed = false;
        EasyLog.debug(TAG, "startForceBrightnessOffCountDownIfNeed: start dim count down");
            messageHandler.sendEmptyMessageDelayed(DECREASE_BRIGHTNESS_MSG, 7000);
    }

    /**
     * Cancels both pending steps and restores saved brightness and auto mode, even if the dim
     * never ran.
     */
    public void stopForceBrightnessOffCountDownIfNeed() {
        if (!initialized) {
            return;
        }
        if (inCountDown) {
            EasyLog.debug(TAG,
                    "stopForceBrightnessOffCountDownIfNeed: stop dim count down, auto brightness="
                            + autoBrightness);
            inCountDown = false;
            brightnessDimmed = false;
            messageHandler.removeMessages(DECREASE_BRIGHTNESS_MSG);
            messageHandler.removeMessages(FORCE_BRIGHTNESS_OFF_MSG);
            BrightnessUtil.setScreenBrightness(context, savedBrightness);
            if (autoBrightness) {
                BrightnessUtil.openAutoAdjustBrightness(context);
            }
        }
    }

    /**
     * Only connection type 0 follows the screen-status switch; every other type reports the screen
     * as on.
     */
    private boolean isScreenOff() {
        if (deviceType != 0) {
            return false;
        }
        return !VivoCastSdkInit.getInstance().getScreenStatus();
    }

    /**
     * With the screen-status switch on, the off state goes through CastSource. Foldable and flip
     * devices send nothing here, because their receiver sends lock on ACTION_SCREEN_OFF.
     */
    private void applyOffStateToSink() {
        if (CastSource.getInstance().mDeviceType != 0) {
            return;
        }
        if (VivoCastSdkInit.getInstance().getScreenStatus()) {
            EasyLog.debug(TAG, "getScreenStatus Switch off.");
            CastSource.getInstance().putForceBrightnessOff();
        } else if (FtDeviceInfo.isFoldable() || FtDeviceInfo.isFlip()) {
            EasyLog.debug(TAG, "DeviceInfo Foldable or Flip.");
        } else {
            setOffStateToSink(true);
        }
    }

    /**
     * Face-found and user-present broadcasts restart the countdown. Screen on/off broadcasts drive
     * lock messages for foldable and flip devices.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.facewake.face_found");
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
            screenReceiver = new ScreenStateReceiver();
        // From API 34 a context-registered receiver that listens for non-system broadcasts, such
        // as the custom action here, must declare an export flag.
        if (Build.VERSION.SDK_INT >= 34) {
            context.registerReceiver(screenReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(screenReceiver, filter);
        }
    }

    /**
     * Runs only while a countdown is active outside the off state. It undoes any dim and starts a
     * full new 7000 ms countdown, so user presence pushes the dim back.
     */
    private void restartCountDownIfNeeded() {
        EasyLog.debug(TAG,
                "restartForceBrightnessOffCountDownIfNeed: mInForceBrightnessOffCountDown="
                        + inCountDown + ", mInForceBrightnessOffState="
                        + inForceBrightnessOffState);
        if (inCountDown && !inForceBrightnessOffState) {
            messageHandler.removeMessages(DECREASE_BRIGHTNESS_MSG);
            messageHandler.removeMessages(FORCE_BRIGHTNESS_OFF_MSG);
            inCountDown = false;
            if (brightnessDimmed) {
                BrightnessUtil.setScreenBrightness(context, savedBrightness);
                brightnessDimmed = false;
                if (autoBrightness) {
                    BrightnessUtil.openAutoAdjustBrightness(context);
                }
            }
            startForceBrightnessOffCountDownIfNeed();
        }
    }

    /**
     * Calls the hidden wakeUp(long, String) by reflection. A failure is only logged, so the
     * brightness restore after it still runs.
     */
    private void wakeUpScreen(long when) {
        try {
            EasyLog.debug(TAG, "wakeUp " + when);
            if (wakeUpMethod == null) {
                wakeUpMethod = powerManager.getClass().getDeclaredMethod("wakeUp", long.class, String.class);
            }
            wakeUpMethod.invoke(powerManager, when, "easyshare");
        } catch (Exception error) {
            EasyLog.error(TAG, "wakeUp error", error);
        }
    }

    /**
     * If the reflective goToSleep fails, setDisplayOff forces the panel off through the display
     * controller instead.
     */
    private void goToSleepScreen(long when, boolean forceScreenBrightnessOff) {
        try {
            EasyLog.debug(TAG, "goToSleep " + when);
                if (goToSleepMethod == null) {
                    goToSleepMethod = powerManager.getClass().getDeclaredMethod("goToSleep", long.class);
                }
            goToSleepMethod.invoke(powerManager, when);
        } catch (Exception error) {
            EasyLog.error(TAG, "goToSllep error", error);
            setDisplayOff(forceScreenBrightnessOff);
        }
    }

    /**
     * Skips the call when the controller already reports the requested state, which avoids a
     * repeated set.
     */
    private void setDisplayOff(boolean off){
        boolean isFake = displayController.isForceBrightnessOff();
        EasyLog.debug(TAG, "setForceDisplayBrightnessOff now:"+isFake+" set:"+off);
        if(isFake == off) {
            return;
        }
        displayController.setForceBrightnessOff(off,"easyshare");
    }

    /**
     * Calls the hidden userActivity(long, boolean) with false; failures are only logged.
     */
    private void sendUserActivity(long when) {
        try {
            EasyLog.debug(TAG, "userActivity " + when);
            if (userActivityMethod == null) {
                userActivityMethod = powerManager.getClass().getDeclaredMethod("userActivity", long.class, boolean.class);
            }
            userActivityMethod.invoke(powerManager, when, false);
        } catch (Exception error) {
            EasyLog.error(TAG, "userActivity error", error);
        }
    }

    private final class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                EasyLog.debug(TAG, "KeepScreenEnableReceiver: onReceive");
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    EasyLog.i(TAG, "ACTION_SCREEN_OFF");
                    // Sends lock for foldable or flip devices on type 0 with the screen-status
                    // switch off, unless the sink is already locked.
                    if ((FtDeviceInfo.isFoldable() || FtDeviceInfo.isFlip()) &&
                        CastSource.getInstance().mDeviceType == 0 &&
                            !VivoCastSdkInit.getInstance().getScreenStatus() &&!sinkLock) {
                        EasyLog.i(TAG, "setOffStateToSink:true");
                        setOffStateToSink(true);
                    }
                    boolean togetherSwitchStatus = VivoCastSdkInit.getInstance().getScreenStatus();
                    CastConfigHolder.getInstance().getConfig().onSaveForceBrightnessOffNodeLog(
                            togetherSwitchStatus, "ACTION_SCREEN_OFF", true, -1, false);
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    EasyLog.i(TAG, "ACTION_SCREEN_ON");
                    if (FtDeviceInfo.isFoldable() || FtDeviceInfo.isFlip()) {
                        KeyguardManager km =
                                (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        // Unlock is sent only if the sink is locked and the keyguard is not
                        // restricting input; a screen-on behind the keyguard leaves the sink
                        // locked.
                        boolean flag = km.inKeyguardRestrictedInputMode();
                        EasyLog.i(TAG, "sinkLock:" + sinkLock + " flag : " + flag);
                        if (CastSource.getInstance().mDeviceType == 0 &&
                                !VivoCastSdkInit.getInstance().getScreenStatus()
                                 && sinkLock && !flag) {
                            EasyLog.i(TAG, "setOffStateToSink:false");
                            setOffStateToSink(false);
                        }
                    }
                    boolean togetherSwitchStatus = VivoCastSdkInit.getInstance().getScreenStatus();
                    CastConfigHolder.getInstance().getConfig().onSaveForceBrightnessOffNodeLog(
                            togetherSwitchStatus, "ACTION_SCREEN_ON", false, -1, false);
                } else {
                    // The remaining filtered actions, face found and user present, restart the
                    // countdown. User present also sets screenState and sends unlock.
                    restartCountDownIfNeeded();
                    if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                        EasyLog.debug(TAG, "ACTION_USER_PRESENT: onReceive");
                        screenState = 1;
                        setOffStateToSink(false);
                    }
                }
            } catch (Exception e) {
                // Any exception in handling is logged, so the receiver keeps running for later
                // broadcasts.
                EasyLog.debug(TAG, "onReceive: e " + e);
            }
        }
    }

    /**
     * Holder class loaded on the first getInstance() call.
     */
    private static abstract class InstanceHolder {
        private static final ForceBrightnessOffManager S_INSTANCE = new ForceBrightnessOffManager();
    }
}
