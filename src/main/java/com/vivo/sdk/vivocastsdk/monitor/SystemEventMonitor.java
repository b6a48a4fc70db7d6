/*
 * Relays system event notifications to a SystemEventCallback, choosing its registration path by
 * the version check inherited from AbsMonitor. The new path registers one binder stub with the
 * cast manager. On the old path, releases other than Android 11 (API 30) first try a single event
 * stub and fall back to a settings observer plus a secure-window stub, while API 30 installs a
 * stub that forwards only customAction. Each stub checks the callback field for null on every
 * event, and stopOld releases whichever handles startOld left set.
 */
package com.vivo.sdk.vivocastsdk.monitor;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.provider.Settings;

import java.lang.reflect.Method;

import vivo.cast.api.ApiFactory;
import callback.SystemEventCallback;
import remote.RemoteSystemEventCallback.RemoteCallbackStub;
import app.brinotix.ContextUtil;
import app.brinotix.SecureWindowManager;
import app.brinotix.BrinoTixLog;

import vivo.app.IVivoSecureWindowCallback;
import vivo.app.vivocast.IVivoSystemEventCallback;

/**
 * 系统事件监听器-兼容老设备
 */
public class SystemEventMonitor<T> extends AbsMonitor<T, SystemEventCallback> {
    private static final String TAG = "SystemEventMonitor";
    /**
     * Secure setting read by the fallback observer; value 1 is reported as power mode on, any
     * other value, or an absent setting (default 0), as off.
     */
    private static final String KEY_SCREEN_ALWAYS_ON = "vscreen_always_on";
    /**
     * Fallback secure-window stub; it stays null when the event stub registration in startOld
     * succeeds.
     */
    IVivoSecureWindowCallback.Stub oldStub;
    IVivoSystemEventCallback.Stub newStub;
    /**
     * Set on every old path except API 30, even when its registration then reports failure.
     */
    vivo.app.IVivoSystemEventCallback.Stub oldStubForPad;
    /**
     * Fallback observer; like oldStub, it stays null if the event stub registered.
     */
    ContentObserver oldSettingsObserver;
    /**
     * Set only on the API 30 branch of startOld.
     */
    RemoteCallbackStub old11Stub;

    /**
     * Written by setCallback from the AbsMonitor constructor; having no initializer keeps that
     * value from being overwritten after the superclass constructor returns.
     */
    SystemEventCallback callback;

    public SystemEventMonitor(SystemEventCallback callback) {
        super(callback);
    }


    /**
     * Looks up a system binder by name through the hidden ServiceManager via reflection, then
     * converts it with the static asInterface method of basePkg's nested Stub class. Any failure,
     * such as a missing class or method, is logged and yields null, so callers must handle a null
     * result.
     */
    private IInterface getService(final String str, final String basePkg) {
        IInterface iface = null;
        try {
            Class clazz = Class.forName("android.os.ServiceManager");
            Method addService = clazz.getDeclaredMethod("getService", String.class);
            IBinder ibin = (IBinder) addService.invoke(null, str);
            clazz = Class.forName(basePkg + "$Stub");
            addService = clazz.getMethod("asInterface", IBinder.class);
            iface = (IInterface) addService.invoke(null, ibin);

        } catch (Exception e) {
            BrinoTixLog.debug(TAG, "getServiceMethod err:" + e.getMessage());
        }
        return iface;

    }

    public IInterface getActivityManager() {
        return getService("activity", "android.app.IActivityManager");
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void startNew() {
        // Each event is forwarded with its arguments unchanged; the stub is kept in newStub so
        // stopNew can unregister the same object.
        newStub = new IVivoSystemEventCallback.Stub() {

            @Override
            public void onTransitionEvent(int event, int toState, int transition, int fromRotation,
                                          int toRotation, Bundle configuration) throws RemoteException {
                BrinoTixLog.verbose(TAG, "onTransitionEvent");
                if (callback != null) {
                    callback.onTransitionEvent(event, toState, transition, fromRotation, toRotation, configuration);
                }

            }

            @Override
            public void customAction(Bundle bundle) throws RemoteException {
                BrinoTixLog.verbose(TAG, "customAction");
                if (callback != null) {
                    callback.customAction(bundle);
                }
            }

            @Override
            public void notifyDisplayStateChanged(boolean displayState) throws RemoteException {
                BrinoTixLog.verbose(TAG, "notifyDisplayStateChanged:" + displayState);
                if (callback != null) {
                    callback.notifyDisplayStateChanged(displayState);
                }

            }

            @Override
            public void notifyPowerModeChanged(boolean isPowerMode) throws RemoteException {
                BrinoTixLog.verbose(TAG, "notifyPowerModeChanged:" + isPowerMode);
                if (callback != null) {
                    callback.notifyPowerModeChanged(isPowerMode);
                }
            }

            @Override
            public void notifyPwdMode(boolean pwdMode) throws RemoteException {
                if (callback != null) {
                    callback.notifyPwdMode(pwdMode);
                }
            }

            @Override
            public void notifySnapshots() throws RemoteException {
                BrinoTixLog.verbose(TAG, "notifySnapshots");
                if (callback != null) {
                    callback.notifySnapshots();
                }
            }


            @Override
            public void notifyTaskSecure(boolean secure) throws RemoteException {
                BrinoTixLog.verbose(TAG, "notifyTaskSecure:" + secure);
                if (callback != null) {
                    callback.notifyTaskSecure(secure);
                }
            }


            @Override
            public void onWakeTimeout(long timeStamp) throws RemoteException {
                BrinoTixLog.verbose(TAG, "onWakeTimeout");
                if (callback != null) {
                    callback.onWakeTimeout(timeStamp);
                }
            }
        };
        ApiFactory.getCastManager().registerVivoSystemEventCallback(newStub);
        BrinoTixLog.verbose(TAG, "start new registerVivoSystemEventCallback");

    }

    @Override
    protected void startOld() {
        // API 30 is Android 11, which takes the else branch with the customAction-only stub.
        if (Build.VERSION.SDK_INT != 30) {
            // 兼容老设备
            oldStubForPad = new vivo.app.IVivoSystemEventCallback.Stub() {

                @Override
                public void customAction(Bundle bundle) throws RemoteException {
                    BrinoTixLog.verbose(TAG, "customAction");
                    if (callback != null) {
                        callback.customAction(bundle);
                    }
                }


                @Override
                public void notifyDisplayStateChanged(boolean displayState) throws RemoteException {
                    BrinoTixLog.verbose(TAG, "notifyDisplayStateChanged:" + displayState);
                    if (callback != null) {
                        callback.notifyDisplayStateChanged(displayState);
                    }

                }

                @Override
                public void notifyPowerModeChanged(boolean isPowerMode) throws RemoteException {
                    BrinoTixLog.verbose(TAG, "notifyPowerModeChanged:" + isPowerMode);
                    if (callback != null) {
                        callback.notifyPowerModeChanged(isPowerMode);
                    }
                }

                @Override
                public void notifyPwdMode(boolean pwdMode) throws RemoteException {
                    if (callback != null) {
                        callback.notifyPwdMode(pwdMode);
                    }
                }

                @Override
                public void notifyTaskSecure(boolean secure) throws RemoteException {
                    BrinoTixLog.verbose(TAG, "notifyTaskSecure:" + secure);
                    if (callback != null) {
                        callback.notifyTaskSecure(secure);
                    }
                }
            };


            // A successful call means this single stub delivers customAction, display, power,
            // password-mode and task-secure events, so the fallbacks below are skipped and their
            // fields stay null.
            boolean ret = SecureWindowManager.registerSystemEventCallback(oldStubForPad).getMethodCallSuccess();
            if (ret) {
                return;
            }
            // Handler() binds to the calling thread's Looper, so startOld must run on a Looper
            // thread, and onChange is then delivered on that thread.
            oldSettingsObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    BrinoTixLog.debug(TAG, "ContentObserver: onchange");
                    // The setting is re-read on each change instead of being taken from the URI;
                    // for example value 1 gives notifyPowerModeChanged(true), while 0 or a missing
                    // setting gives false.
                    int fun = Settings.Secure.getInt(ContextUtil.getApplication().getContentResolver(), KEY_SCREEN_ALWAYS_ON, 0);
                    boolean isPowerSvae = (fun == 1);
                    if (callback != null) {
                        // Exceptions from the callback are caught and printed so they do not
                        // propagate out of onChange.
                        try {
                            callback.notifyPowerModeChanged(isPowerSvae);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // notifyForDescendants is false, so only changes to this exact setting URI trigger
            // onChange.
            ContextUtil.getApplication().getContentResolver().registerContentObserver(Settings.Secure.getUriFor(KEY_SCREEN_ALWAYS_ON), false, oldSettingsObserver);


            // Covers password mode and secure-window state; secure-window changes reach the
            // callback as notifyTaskSecure.
            oldStub = new vivo.app.IVivoSecureWindowCallback.Stub() {
                @Override
                public void notifyPwdMode(boolean pwdMode) throws RemoteException {
                    if (callback != null) {
                        callback.notifyPwdMode(pwdMode);
                    }
                }

                @Override
                public void notifySecureWindow(boolean in) throws RemoteException {
                    BrinoTixLog.verbose(TAG, "notifySecureWindow old:" + in);
                    if (callback != null) {
                        callback.notifyTaskSecure(in);
                    }
                }
            };

            // Installed through a setter rather than a register call, so stopOld removes it by
            // setting null.
            SecureWindowManager.setSecureWindowCallback(oldStub);
            BrinoTixLog.verbose(TAG, "start old registerVivoSystemEventCallback");
        } else {
            // Android 11可用
            old11Stub = new RemoteCallbackStub() {
                @Override
                public void customAction(Bundle data) throws RemoteException {
                    BrinoTixLog.verbose(TAG, "IRemoteCallback customAction");
                    if (callback != null) {
                        callback.customAction(data);
                    }
                }
            };
            // On API 30 this stub forwards only customAction; display, power, password-mode and
            // task-secure events have no handler on this path.
            SecureWindowManager.setSystemEventCallback(old11Stub);
        }
    }

    @Override
    protected void stopNew() {
        // The guard covers a stop without a prior startNew; the field is not cleared after
        // unregistering.
        if (newStub != null) {
            ApiFactory.getCastManager().unregisterVivoSystemEventCallback(newStub);
        }
    }

    @Override
    protected void stopOld() {
        // Mirrors the branch in startOld. Each handle is released only if it was created, so the
        // observer and secure-window callback are skipped when the event stub registered
        // successfully.
        if (Build.VERSION.SDK_INT != 30) {
            if (oldStubForPad != null) {
                SecureWindowManager.unregisterSystemEventCallback(oldStubForPad);
            }
            if (oldSettingsObserver != null) {
                ContextUtil.getApplication().getContentResolver().unregisterContentObserver(oldSettingsObserver);
            }
            if (oldStub != null) {
                SecureWindowManager.setSecureWindowCallback(null);
            }
        }
        // Checked outside the version branch, but old11Stub is set only on API 30, so on other
        // releases it stays null and this does nothing.
        if (old11Stub != null) {
            SecureWindowManager.setSystemEventCallback(null);
        }
    }

    @Override
    public SystemEventCallback geteCallback() {
        return callback;
    }

    @Override
    public void setCallback(SystemEventCallback callback) {
        this.callback = callback;
    }
}
