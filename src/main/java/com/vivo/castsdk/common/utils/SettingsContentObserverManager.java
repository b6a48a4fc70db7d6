/*
 * Mirrors two secure settings, the screen-always-on flag and the background cast flag, in fields
 * and keeps them current through content observers. registerContentObserver reads both values
 * first, defaults the background cast flag to "1" when it is unset, then registers one observer
 * per key; unregisterContentObserver must be called later on the same instance. A change to the
 * always-on key may toggle fake power mode. A change to the background cast key is reapplied
 * through setSettingAppScreen and then sent to the sink.
 */
package com.vivo.castsdk.common.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.castmodule.ScreenCaptureManager;
import com.vivo.castmodule.BinaryEvent;
import com.vivo.castmodule.SinkChannels;
import com.vivo.easy.logger.EasyLog;

/**
 * Update {@link #getScreenStatus()} when settings changes
 */
public class SettingsContentObserverManager {
    /**
     * Raw value of vscreen_always_on, or -1 when the setting is missing or not a number, per the
     * getInt default.
     */
    private int mScreenStatus;
    private String mSettingAppScreenState;
    private Context mContext;
    public static final String KEY_SCREEN_ALWAYS_ON = "vscreen_always_on";
    public static final String KEY_BACKGROUND_CAST_ON = "nfc_background_cast_on";

    private SettingsValueChangeContentObserver mContentOb;
    private AppScreenSettingChangeContentObserver mAppScreenSettingOb;

    public int getScreenStatus() {
        return mScreenStatus;
    }

    /**
     * True only for the exact string "1"; null, empty, "0" or any other text reads as off.
     */
    public boolean isSettingAppScreenState(){
        if (TextUtils.isEmpty(mSettingAppScreenState)){
            return false;
        }
        if (mSettingAppScreenState.equals("1")){
            return true;
        }
        return false;
    }

    /**
     * A null context leaves the fields and observers untouched.
     */
    public void registerContentObserver(Context context) {
        if (context == null) {
            return;
        }
        mContext = context;
        setScreenStatus(Settings.Secure.getInt(mContext.getContentResolver(), KEY_SCREEN_ALWAYS_ON, -1));
        setSettingAppScreen(Settings.Secure.getString(mContext.getContentResolver(), KEY_BACKGROUND_CAST_ON));
        // An unset background cast flag is written back as "1", so it starts enabled both here and
        // for other readers of the setting.
        if (TextUtils.isEmpty(mSettingAppScreenState)){
            Settings.Secure.putString(mContext.getContentResolver(), KEY_BACKGROUND_CAST_ON, "1");
            setSettingAppScreen("1");
        }

        EasyLog.c("SettingsScreenAlwaysContentObserver", "registerContentObserver:", mScreenStatus,"-",mSettingAppScreenState);
        mContentOb = new SettingsValueChangeContentObserver();
        mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(KEY_SCREEN_ALWAYS_ON),
                true, mContentOb);

        mAppScreenSettingOb = new AppScreenSettingChangeContentObserver();
        mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(KEY_BACKGROUND_CAST_ON),
                true, mAppScreenSettingOb);
    }

    public void sendAppScreenSettingStateToSink(){
        // Sends 1 when the flag is on and 0 otherwise, so an unset flag is reported as 0.
        int state = isSettingAppScreenState()?1:0;
        SinkChannels.sendMessageObject(new BinaryEvent((short) 1020, state));
    }

    public void setScreenStatus(int screenStatus) {
        mScreenStatus = screenStatus;
    }

    /**
     * Only "0" has a side effect: when the mirror package is non-empty and isAdaptPadOS2 is true,
     * it calls PCShareManager.requestExitBackground. A null value is stored as is.
     */
    public void setSettingAppScreen(String appScreen) {
        this.mSettingAppScreenState = appScreen;

        if (TextUtils.isEmpty(mSettingAppScreenState)){
            return;
        }

        if (mSettingAppScreenState.equals("0")){
            if (!TextUtils.isEmpty(ScreenCaptureManager.getInstance().getMirrorPackageName())
                    && CastContextProvider.getInstance().isAdaptPadOS2()){
                EasyLog.h("SettingsScreenAlwaysContentObserver", "sendMsgExitBackgroundScreen");
                PCShareManager.getInstance().requestExitBackground();
            }
        }
    }

    public void unregisterContentObserver() {
        if (mContext == null) {
            return;
        }
        if (mContentOb != null) {
            mContext.getContentResolver().unregisterContentObserver(mContentOb);
        }
        if (mAppScreenSettingOb != null) {
            mContext.getContentResolver().unregisterContentObserver(mAppScreenSettingOb);
        }
    }

    private class SettingsValueChangeContentObserver extends ContentObserver {

        /**
         * new Handler() binds to the looper of the constructing thread, so registerContentObserver
         * must run on a thread with a Looper, and onChange is delivered there.
         */
        public SettingsValueChangeContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (mContext != null) {
                setScreenStatus(Settings.Secure.getInt(mContext.getContentResolver(), KEY_SCREEN_ALWAYS_ON, -1));
                EasyLog.c("SettingsScreenAlwaysContentObserver", "getScreenStatus:", getScreenStatus());
                if (!GlobalSettings.isUseScreenCoreSdkAndroidR()) {
                    // Status 1 turns fake power mode on; any other value, including -1 for unset,
                    // turns it off.
                    if (getScreenStatus() == 1) {
                        VivoCommonApiUtil.setFakePowerMode(true,mContext.getPackageName());
                    } else {
                        VivoCommonApiUtil.setFakePowerMode(false,mContext.getPackageName());
                    }
                }
            }
        }
    }

    private class AppScreenSettingChangeContentObserver extends ContentObserver {

        public  AppScreenSettingChangeContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (mContext != null) {
                setSettingAppScreen(Settings.Secure.getString(mContext.getContentResolver(), KEY_BACKGROUND_CAST_ON));
                EasyLog.c("AppScreenValueChangeContentObserver", "getSettingAppScreen:", isSettingAppScreenState());
                // The state is pushed on every notification, even when the value did not change.
                sendAppScreenSettingStateToSink();
            }
        }
    }
}
