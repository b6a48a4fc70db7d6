/*
 * Callback contract through which the casting code hands out key records for reporting. These
 * cover the link-setup result, the audio switch mode, file-transfer statistics, details of a
 * forced screen-off, generic string and boolean key/value pairs, and crash-filter keys.
 */
package com.vivo.castsdk.common;

public interface IReportKeyNodeLogCallBack {

    /**
     * P2P链路建立
     */
    void onSaveP2PNodeLog(int result);

    /**
     * 音频切换方式上报
     */
    void onSaveAudioSwitchTypeBooleanKeyNodeLog(boolean result);

    /**
     * 文件传输数据上报
     */
    void onSaveDocumentRelayDownloadNodeLog(String transferType, long totalComsumeTime, String totalSize,
                                            boolean isSuccess, boolean isForce, int status);

    /**
     * 强制熄屏信息上报
     */
    void onSaveForceBrightnessOffNodeLog(boolean isEnterDreamState, String appName, boolean brightnessOff, int brightness, boolean isProximity);

    /**
     * 通用关键信息上报
     */
    void onSaveCommonKeyNodeLog(String key, String value);

    /**
     * 通用布尔类型关键信息上报
     */
    void onSaveCommonBooleanKeyNodeLog(String key, boolean value);

    /**
     * 上报崩溃过滤信息
     */
    void onSaveCrashFilterNodeLog(String key);
}
