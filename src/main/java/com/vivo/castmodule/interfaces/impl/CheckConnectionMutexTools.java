/*
 * Detects and clears features that compete with casting for the shared channel.
 * checkConnectionMutex reads three settings flags, for keyboard-and-mouse sharing, system screen
 * recording and PC sharing, and ORs their ShowDialogType bits into one mask.
 * preemptChannelMutexResource takes such a mask and broadcasts a disconnect request to the
 * keyboard-mouse owner or the PC-sharing owner. After one second on the main thread, it re-reads
 * that flag and reports through the callback whether the flag has cleared.
 */
package com.vivo.castmodule.interfaces.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.vivo.castmodule.interfaces.PreemptChannelMutexResult;
import com.vivo.castmodule.interfaces.ShowDialogType;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.easy.logger.EasyLog;

/*
*
* 判读当前互斥环境
*
* */
public class CheckConnectionMutexTools {
    public static final String TAG = "CheckConnectionMutexTools";

    private static final String ANYWHERE_CONTROL_SHARING = "anywhere_control_sharing";
    public static final String VIVO_CAST_PC_STATE = "vivo_cast_pc_state";
    public static final String VIVO_SCREEN_RECORD_SWITCH_SETTING = "vivo_screen_record_switch_setting";
    /**
     * Delay in milliseconds before the flag is re-checked after a disconnect broadcast, so the
     * other side has time to tear down.
     */
    private static final int DISCONNECT_COOPERATION_DELAY = 1000;

    /**
     * 检查涉及通道互斥的环境
     *
     * @return 不保存环境：0
     * 键鼠服务：1
     * 录屏服务:2
     */
    public int checkConnectionMutex() {
        int keyboardValue = checkKeyboardMouseMutex();
        int screenRecordingValue = checkSystemScreenRecordingMutex();
        int pcSharingValue = checkVivoCastPcScreenMutex();
        EasyLog.c(TAG, "checkConnectionMutex keyboardValue-screenRecordingValue-pcSharingValue：", keyboardValue, "-", screenRecordingValue, "-", pcSharingValue);
        // Example: keyboard-mouse on (1), recording off (0) and PC sharing on (4) give 1 | 0 | 4 =
        // 5; a result of 0 means no conflict.
        return keyboardValue | screenRecordingValue | pcSharingValue;
    }

    /**
     * 抢占通道互斥环境
     *
     * @param type   涉及通道互斥环境
     */
    public void preemptChannelMutexResource(int type, PreemptChannelMutexResult mutexResult) {
        Runnable runnable;
        // Keyboard-mouse takes priority over PC sharing: with type 5, only the keyboard-mouse
        // broadcast is sent and only its flag is re-checked. The screen-recording bit alone (type
        // 2) is never preempted; it falls to the else branch and reports success at once.
        if ((type & ShowDialogType.SHOW_KEYBOARD_AND_MOUSE_DIALOG) == ShowDialogType.SHOW_KEYBOARD_AND_MOUSE_DIALOG) {
            sendCooperationBroadcast(CastContextProvider.getInstance().getContext());
            // Reports true when the flag has cleared by the time the delayed check runs.
            runnable = () -> mutexResult.onResult(!isCooperationConnect(CastContextProvider.getInstance().getContext()));
        } else if ((type & ShowDialogType.SHOW_PC_SHARING_DIALOG) == ShowDialogType.SHOW_PC_SHARING_DIALOG) {
            sendPcSharingBroadcast(CastContextProvider.getInstance().getContext());
            runnable = () -> mutexResult.onResult(!isVivoCastPcScreenState(CastContextProvider.getInstance().getContext()));
        } else {
            //当前不存在互斥环境，直接返回正常
            mutexResult.onResult(true);
            // On this path the callback runs synchronously on the caller's thread, unlike the
            // delayed path, which runs on the main thread.
            return;
        }
        //造成互斥的环境正在断开，1s后再检测
        ThreadPoolUtils.postOnMainThread(runnable, DISCONNECT_COOPERATION_DELAY);
    }

    private int checkKeyboardMouseMutex() {
        return isCooperationConnect(CastContextProvider.getInstance().getContext()) ? ShowDialogType.SHOW_KEYBOARD_AND_MOUSE_DIALOG : 0;
    }

    private int checkSystemScreenRecordingMutex() {
        return isSystemScreenRecording(CastContextProvider.getInstance().getContext()) ? ShowDialogType.SHOW_SYSTEM_SCREEN_RECORDING_DIALOG : 0;
    }

    private int checkVivoCastPcScreenMutex() {
        return isVivoCastPcScreenState(CastContextProvider.getInstance().getContext()) ? ShowDialogType.SHOW_PC_SHARING_DIALOG : 0;
    }

    private boolean isCooperationConnect(Context context) {
        // Counts as active only when the system setting equals exactly 1; a missing setting reads
        // as 0.
        return Settings.System.getInt(context.getContentResolver(), ANYWHERE_CONTROL_SHARING, 0) == 1;
    }

    private boolean isVivoCastPcScreenState(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), VIVO_CAST_PC_STATE, 0) == 1;
    }

    private boolean isSystemScreenRecording(Context context) {
        // Unlike the other two flags, any positive value counts as recording.
        return Settings.System.getInt(context.getContentResolver(), VIVO_SCREEN_RECORD_SWITCH_SETTING, 0) > 0;
    }

    private void sendCooperationBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.vivo.awc.ACTION_CAST_DISCONNECT");
        // The broadcast reaches only receivers that hold the given permission.
        context.sendBroadcast(intent, "com.vivo.anywherecontrol.permission");
    }

    private static void sendPcSharingBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.vivo.pcsuite.ACTION_DISCONNECT");
        // Targets an explicit component, so only that receiver gets the disconnect request.
        intent.setComponent(new ComponentName("com.vivo.pcsuite", "com.vivo.pcsuite.receiver.ScreenForPadReceiver"));
        context.sendBroadcast(intent);
    }
}
