/*
 * Process-wide uncaught-exception handler that undoes cast-related system state before the process
 * dies. init installs the singleton as the default handler. On a crash it saves the exception text
 * through the cast config if one exists, resets settings and rotation lock, and posts
 * CrashResetResourceEvent. It then waits one second before killing the process.
 */
package com.vivo.castmodule;

import android.os.Process;

import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.castsdk.source.ForceBrightnessOffManager;
import com.vivo.castsdk.source.encode.AudioRecordManager;
import com.vivo.easy.logger.EasyLog;

import eventbus.EventBusHolder;

public class CrashFilter implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashFilter";

    private static class InstanceHolder {
        private static final CrashFilter INSTANCE = new CrashFilter();
    }

    private CrashFilter() {
    }

    public static CrashFilter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Pads clear only the sink-sharing setting. Other devices clear forced brightness-off and PC
     * sharing, and restore audio mute when an AudioRecordManager exists. Only
     * IllegalArgumentException from the brightness step is caught.
     */
    private void resetSettingsOnCrash() {
        if (FtDeviceInfo.isPad()) {
            CastSettingManager.getInstance().updateSettingSystemOrSecureInt(CastContextProvider.getInstance().getContext(), "easy_share_sink_sharing", 0);
        } else {
            try {
                CastSettingManager.getInstance().updateSettingSystemInt(CastContextProvider.getInstance().getContext(),"easy_share_force_brightness_off",0);
                ForceBrightnessOffManager.getInstance().release();
            } catch (IllegalArgumentException e) {
                EasyLog.error(TAG, "resetForceBrightnessOff error:" + e.getMessage());
            }
            CastSettingManager.getInstance().updateSettingSystemOrSecureInt(CastContextProvider.getInstance().getContext(), "easy_share_pc_sharing", 0);
            if (AudioRecordManager.getInstance() != null) {
                AudioRecordManager.getInstance().restoreAudioMute();
            }
        }
        // The cast-state secure setting is cleared only when the cast type is 0.
        if (CastContextProvider.getInstance().getCastType() == 0) {
            CastSettingManager.getInstance().updateSettingSecureInt(CastContextProvider.getInstance().getContext(), "vivo_cast_state", 0);
        }
        CommonUtil.resetRotationLock();
    }

    public void init() {
        EasyLog.debug(TAG, "init: ");
        // Replaces any previously installed default handler.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        EasyLog.debug(TAG, "uncaughtException: ", e);
        if (CastConfigHolder.getInstance().getConfig() != null) {
            CastConfigHolder.getInstance().getConfig().onSaveCrashFilterNodeLog(e.toString());
        }
        resetSettingsOnCrash();
        // Subscribers such as ServiceEventHandler forward this event to the source callback as
        // onCrashResetResource.
        EventBusHolder.getDefault().post(new CrashResetResourceEvent());
        try {
            // This pause gives the posted event time to be handled before the process is killed;
            // an interrupt only shortens it.
            Thread.sleep(1000);
        } catch (InterruptedException interruptedException) {
            EasyLog.debug(TAG, "InterruptedException: ", interruptedException);
        }
        Process.killProcess(Process.myPid());
        System.exit(1);
    }

}
