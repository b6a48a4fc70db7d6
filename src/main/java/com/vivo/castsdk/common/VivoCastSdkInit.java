/*
 * Tracks the virtual displays used for casting and reacts to them through a process-wide
 * singleton. init stores the application context. registerDisplayListener installs a display
 * listener that records each added virtual display's id as a string in a shared list. For each
 * added display it posts background tasks that set the fake power mode and apply multi-window
 * override configs, releasing latches in ScreenCaptureManager. Removal drops the id and may clear
 * the fake power mode. unregister tears down the listener and observer and empties the list, and
 * the listener code assumes init has already set the context.
 */
package com.vivo.castsdk.common;

import android.app.Application;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.vivo.castmodule.ScreenCaptureManager;
import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.SystemConfigAppWhiteManage;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.easy.logger.EasyLog;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import vivo.cast.api.CastSdk;
import com.vivo.castsdk.common.utils.SettingsContentObserverManager;
import app.brinotix.ContextUtil;

public class VivoCastSdkInit {

    private static final String TAG = "VivoCastSdkInit";

    private DisplayManager displayManager;
    private DisplayManager.DisplayListener mDisplayListener;
    private volatile int mCurCastDisplayId = -1;
    private SettingsContentObserverManager mScreenAlwaysContentObserver;

    private Context mApplicationContext;

    /**
     * Holds decimal-string ids of virtual displays added and not yet removed; ids are added from
     * background threads and removed on the listener's handler thread, hence a copy-on-write list.
     */
    private CopyOnWriteArrayList list = new CopyOnWriteArrayList();

    public static VivoCastSdkInit getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation makes that single creation thread-safe.
     */
    private static abstract class InstanceHolder {
        private static final VivoCastSdkInit instance = new VivoCastSdkInit();
    }

    /**
     * Creates and registers the observer only for device type 0 and only once; later calls keep
     * the existing observer.
     */
    private void registerSettingsScreenAlwaysContentObserver(Context context) {
        if (CastSource.getInstance().mDeviceType == 0) {
            if (mScreenAlwaysContentObserver == null) {
                mScreenAlwaysContentObserver = new SettingsContentObserverManager();
                mScreenAlwaysContentObserver.registerContentObserver(context);
            }
        }
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Prefers the observer's value; otherwise reads the secure setting directly with default -1,
     * so a missing setting counts as off. Only a value of 1 returns true, and this path needs init
     * to have set the context.
     */
    public boolean getScreenStatus() {
        int screenStatus = -1;
        if (mScreenAlwaysContentObserver != null) {
            screenStatus = mScreenAlwaysContentObserver.getScreenStatus();
        } else {
            screenStatus = Settings.Secure.getInt(mApplicationContext.getContentResolver(), "vscreen_always_on", -1);
        }
        EasyLog.d(TAG, " screenStatus:" + screenStatus);
        return screenStatus == 1;
    }

    /**
     * True when the id ScreenCaptureManager reports from getDisplayId2 was recorded by
     * onDisplayAdded and has not yet been removed.
     */
    public Boolean getVirtualDisplayState() {
        return list.contains(String.valueOf(ScreenCaptureManager.getInstance().getDisplayId2()));
    }

    /**
     * CastSdk.init runs only while ContextUtil has no application; the context is stored on the
     * first call and kept on later ones.
     */
    public void init(Application application) {
        if (ContextUtil.getApplication() == null) {
            CastSdk.init(application);
        }
        EasyLog.i(TAG, "VivoCommonApi.getFrameworkApiVersion:", VivoCommonApiUtil.getCommonApiState());
        if (mApplicationContext == null) {
            mApplicationContext = application.getApplicationContext();
        }
    }

    /**
     * Without an observer the setting is treated as enabled.
     */
    public boolean isSettingAppScreenState() {
        boolean isSettingEnabled;
        if (mScreenAlwaysContentObserver != null) {
            isSettingEnabled = mScreenAlwaysContentObserver.isSettingAppScreenState();
        } else {
            isSettingEnabled = true;
        }
        return isSettingEnabled;
    }

    /**
     * The observer step runs on every call, but the listener is installed only once until
     * unregister nulls displayManager. new Handler() binds callbacks to the calling thread's
     * Looper, so that thread must have one.
     */
    public void registerDisplayListener(Context context) {
        EasyLog.d(TAG, "registerDisplayListener");
        registerSettingsScreenAlwaysContentObserver(context);
        if (displayManager != null) {
            EasyLog.d(TAG, "registerDisplayListener displayManager is not null.");
            return;
        }
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        mDisplayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
                EasyLog.d(TAG, "onDisplayAdded displayId:" + displayId);
                if (!ScreenCaptureManager.getInstance().isVirtualDisplay(displayId)) {
                    return;
                }
                // The two tasks are posted separately, so their relative order is not fixed; the
                // rotation call below runs right away on the listener thread.
                ThreadPoolUtils.postOnBackgroundThread(() -> {
                    handleDisplayAdded(displayId);
                });
                ThreadPoolUtils.postOnBackgroundThread(() -> {
                    applyMultipleWindowConfig(displayId);
                });
                ScreenCaptureManager.getInstance().setVirtualDisplayRotation(displayId, true);
            }

            @Override
            public void onDisplayChanged(int displayId) {
                // Changes arriving after casting ended are ignored.
                if (!CastSource.getInstance().isVivoCastState()) {
                    EasyLog.d(TAG, "ScreenCasting has ended, and the onDisplayChanged task does not need to be executed again.");
                    return;
                }
                if (!ScreenCaptureManager.getInstance().isVirtualDisplay(displayId)) {
                    return;
                }
                EasyLog.d(TAG, "onDisplayChanged displayId:" + displayId);
                // On device type 0 outside the Android R screen-core path, the fake power mode is
                // re-asserted on each change while always-on is set and the display is unlocked.
                if (CastSource.getInstance().mDeviceType == 0
                        && !GlobalSettings.isUseScreenCoreSdkAndroidR()) {
                    if (getScreenStatus() && !VivoCommonApiUtil.isDisplayLocked()) {
                        VivoCommonApiUtil.setFakePowerMode(true, mApplicationContext.getPackageName());
                        EasyLog.w(TAG, "onDisplayChanged : setFakePowerMode true");
                    }
                }
            }

            @Override
            public void onDisplayRemoved(int displayId) {
                EasyLog.d(TAG, "onDisplayRemoved displayId:" + displayId);
                // Ids of 90000 or more are ignored, and the list is left untouched.
                if (displayId >= 90000) {
                    return;
                }
                // Only tracked ids are handled, so duplicate removals do nothing.
                if (list.contains(String.valueOf(displayId))) {
                    DisplayInfoManager.getInstance().setTaskStartFlag(false);
                    list.remove(String.valueOf(displayId));
                    // Type 0 returns early on the R path or when unlocked. For example, type 0
                    // with R off and a locked display makes the condition false, so the fake power
                    // mode is turned off; other device types always turn it off.
                    if (CastSource.getInstance().mDeviceType == 0
                            && (GlobalSettings.isUseScreenCoreSdkAndroidR() || !VivoCommonApiUtil.isDisplayLocked())) {
                        return;
                    }
                    VivoCommonApiUtil.setFakePowerMode(false, mApplicationContext.getPackageName());
                }
            }

            private void handleDisplayAdded(int displayId) {
                // The id is recorded first so getVirtualDisplayState sees it while power mode is
                // being set.
                list.add(String.valueOf(displayId));
                // Type 0 without R follows the always-on setting, type 0 with R leaves the mode
                // unchanged, and every other type forces it on.
                if (CastSource.getInstance().mDeviceType == 0) {
                    if (!GlobalSettings.isUseScreenCoreSdkAndroidR()) {
                        if (getScreenStatus()) {
                            VivoCommonApiUtil.setFakePowerMode(true, mApplicationContext.getPackageName());
                        } else {
                            VivoCommonApiUtil.setFakePowerMode(false, mApplicationContext.getPackageName());
                        }
                    }
                } else {
                    VivoCommonApiUtil.setFakePowerMode(true, mApplicationContext.getPackageName());
                }
                // scheduleMove(2) runs only when releasing the virtual-display latch returns true.
                if (ScreenCaptureManager.getInstance().releaseVirtualDisplayLatch()) {
                    ScreenCaptureManager.getInstance().scheduleMove(2);
                }
            }

            // Runs only on multiple-window versions or the Android V path. It passes the raw
            // whitelist XML and its parsed map to initOverrideConfigs for this display, then hands
            // the result code on. The app latch is released only in this branch.
            private void applyMultipleWindowConfig(int displayId) {
                if (CastContextProvider.getInstance().isMultipleWindowVersion()
                        || GlobalSettings.isUseScreenCoreSdkAndroidV()) {
                    String multipleWhileListXmlContent = SystemConfigAppWhiteManage.getInstance().readMultipleWindowWhiteListXmlFromAssets(mApplicationContext);
                    Map<String, Bundle> multipleActivityList = SystemConfigAppWhiteManage.getInstance().parseMultipleWindowWhiteListXmlWithPull(multipleWhileListXmlContent);
                    int overrideConfigCode = CastSource.getInstance().getServiceManager()
                            .getActivityManager().initOverrideConfigs(mApplicationContext, displayId,
                                    multipleActivityList, multipleWhileListXmlContent);
                    EasyLog.i(TAG, "overrideConfigCode:", overrideConfigCode);
                    ScreenCaptureManager.getInstance().applyOverrideConfigResult(overrideConfigCode);
                    ScreenCaptureManager.getInstance().releaseAppLatch();
                }
            }
        };
        displayManager.registerDisplayListener(mDisplayListener, new Handler());
    }

    /**
     * Does nothing when no observer is registered.
     */
    public void sendAppScreenSettingStateToSink() {
        if (mScreenAlwaysContentObserver != null) {
            mScreenAlwaysContentObserver.sendAppScreenSettingStateToSink();
        }
    }

    /**
     * The observer is torn down only for device type 0. The listener fields are nulled so a later
     * registerDisplayListener can register again.
     */
    public void unregister() {
        EasyLog.d(TAG, "unregister");
        if (CastSource.getInstance().mDeviceType == 0) {
            if (mScreenAlwaysContentObserver != null) {
                mScreenAlwaysContentObserver.unregisterContentObserver();
                mScreenAlwaysContentObserver = null;
            }
        }
        if (displayManager != null
                && mDisplayListener != null) {
            displayManager.unregisterDisplayListener(mDisplayListener);
            displayManager = null;
            mDisplayListener = null;
        }
        list.clear();
    }
}
