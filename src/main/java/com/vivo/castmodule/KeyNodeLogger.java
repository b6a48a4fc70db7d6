/*
 * Callback contract for recording key-node log events, one method per event kind. Each method
 * carries the data its event records, such as success flags, error codes, download details, type
 * codes, brightness state or crash messages.
 */
package com.vivo.castmodule;

public abstract interface KeyNodeLogger {
    void onSaveCommonBooleanKeyNodeLog(String key, boolean success);

    void onSaveCommonKeyNodeLog(String errorKey, String errorCode);

    void onSaveAudioSwitchTypeBooleanKeyNodeLog(boolean connect);

    void onSaveDocumentRelayDownloadNodeLog(String url, long fileSize, String path, boolean protocolErr, boolean targetOnly,
                                            int curPosition);

    void onSaveP2PNodeLog(int typeCode);

    void onSaveForceBrightnessOffNodeLog(boolean isAdaptPad, String casterSinkBundle, boolean prevDarkMode,
                                         int prevBrightness, boolean mirrorIsOpen);

    void onSaveCrashFilterNodeLog(String errorMsg);
}
