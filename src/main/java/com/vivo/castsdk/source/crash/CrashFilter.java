/*
 * Installs itself as the default uncaught-exception handler through init(); without that call it
 * never runs. On a crash it logs and reports the error, resets cast-related settings to 0 and
 * releases capture resources. It then posts a reset event to the event bus, waits, and ends the
 * process. Which settings are reset depends on whether the device is a pad, and one more is reset
 * when the cast type is 0.
 */
package com.vivo.castsdk.source.crash;

import android.os.Process;

import androidx.annotation.NonNull;

import com.vivo.castsdk.common.ReportKeyNodeLogCallBackManager;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.castsdk.source.ForceBrightnessOffManager;
import com.vivo.castsdk.source.encode.AudioRecordManager;
import com.vivo.castsdk.source.eventbus.CrashResetResourceEvent;
import com.vivo.easy.logger.EasyLog;

import eventbus.EventBusHolder;

/**
 * @Description crash捕捉
 */
public class CrashFilter implements Thread.UncaughtExceptionHandler {

    private final static String TAG = "CrashFilter";

    private CrashFilter() {
    }

    private static class CrashHandlerHolder {
        private static final CrashFilter S_CRASH_FILTER = new CrashFilter();
    }

    public static CrashFilter getInstance() {
        return CrashHandlerHolder.S_CRASH_FILTER;
    }

    /**
     * 重置全局配置
     */
    private void resetSystemProperties() {
        // Pads clear only the sink-sharing setting. Other devices clear the brightness-off and
        // pc-sharing settings and release the brightness and audio-record managers.
        if (FtDeviceInfo.isPad()) {
            CastSettingManager.getInstance()
                    .updateSettingSystemOrSecureInt(CastContextProvider.getInstance().getContext(),
                            "easy_share_sink_sharing", 0);
        } else {
            // An IllegalArgumentException here is logged and swallowed, so the pc-sharing and
            // audio resets below still run.
            try {
                CastSettingManager.getInstance()
                        .updateSettingSystemInt(CastContextProvider.getInstance().getContext(),
                                "easy_share_force_brightness_off", 0);

                ForceBrightnessOffManager.getInstance().release();
            } catch (IllegalArgumentException e) {
                EasyLog.d(TAG, "resetForceBrightnessOff error:" + e.getMessage());
            }
            CastSettingManager.getInstance()
                    .updateSettingSystemOrSecureInt(CastContextProvider.getInstance().getContext(),
                            "easy_share_pc_sharing", 0);
            if (AudioRecordManager.getInstance() != null) {
                AudioRecordManager.getInstance().release();
            }
        }

        // This check runs for both device kinds, after the branch above.
        if(CastContextProvider.getInstance().getCastType() == 0){
            CastSettingManager.getInstance()
                    .updateSettingSecureInt(CastContextProvider.getInstance().getContext(),
                            "vivo_cast_state", 0);
        }

    }

    /**
     * 初始化
     */
    public void init() {
        EasyLog.a(TAG, "init: ");
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        EasyLog.b(TAG, "uncaughtException: ", e);
        // The report is sent before any reset, so it is recorded even if a later step throws.
        ReportKeyNodeLogCallBackManager.getInstance().getReportKeyNodeLogCallBack().onSaveCrashFilterNodeLog(e.toString());
        resetSystemProperties();
        EventBusHolder.getDefault().post(new CrashResetResourceEvent());

        try {
            // The one-second pause gives subscribers of the posted event time to act before the
            // process is killed.
            Thread.sleep(1000L);
        } catch (InterruptedException ex) {
            EasyLog.b(TAG, "InterruptedException: ", ex);
        }

        // The crash is not passed on to any previously installed handler; the process ends here,
        // with System.exit(1) after the kill.
        Process.killProcess(Process.myPid());
        System.exit(1);
    }
}
