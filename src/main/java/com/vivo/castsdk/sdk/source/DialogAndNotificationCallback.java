/*
 * Hooks that the source side calls for UI and reporting. They cover dialog setup and teardown
 * against a Context, cast state changes per package, forced screen-off and audio usage switching,
 * toasts, file permission prompts and whitelisting, and connection, NFC switch failure and
 * drop-frame statistics.
 */
package com.vivo.castsdk.sdk.source;

import android.content.Context;

import com.vivo.castsdk.sdk.common.gson.SinkConnectWaitTimeInfo;

public interface DialogAndNotificationCallback {

    /**
     * dialog && init
     */
    void initDialog(Context context);


    /**
     * Takes a Context like initDialog, so the two can be paired for setup and teardown.
     */
    void deInit(Context context);

    /**
     * 投屏状态变化通知
     */
    void notifyCastStateChange(String packageName, int state);

    /**
     * 暗屏通知
     * Notification
     */
    void putForceBrightnessOff();


    /**
     * 音频用途切换
     * Notification
     */
    void putAudioSwitching(int audioUsage);


    void showNotAppScreenToast(int toastType);

    /**
     * 文件权限检测
     * AppEx
     */
    void promptNoFilePermissions(boolean isSend);

    /**
     * 入白名单
     * AppEx
     */
    void saveSystemConfigAppWhite(String clientName);

    void putReceiveConnectionRequestSuccess(String uuid);
    /**
     * 设置应用扫码屏幕流程上报
     */
    void putReportConnectSuccess(String phoneType, String promptChain, String channelDevice, String castScreenType, boolean isServiceManagerBinderTimerSucc);

    /**
     * Every failure detail arrives as a String, including the failure count.
     */
    void putCastNfcSwitchAppFailed(String failCode, String failReason, String switchAppState, String switchFailCount);

    /*同步连接时长统计*/
    void reportConnectTime(SinkConnectWaitTimeInfo connectWaitTimeInfo);

    //投屏 丢帧率上报
    void reportCastScreenDropFrame(float dropFrame);

    /**
     * 连接后toast展示
     */
    void onScreenToastShow();

    void msgChannelConnectSuccess();
}
