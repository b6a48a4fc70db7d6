/*
 * Host-supplied hooks that CastSettingManager delegates style, inactive-state, notification and
 * ping requests to.
 */
package com.vivo.castsdk.sdk.common.settings;

public interface ISettingCallback {

    int getStyleId();

    void inActive(int outState);

    boolean isFileReplyOpen();

    boolean isMessageRelayOpen(String imAppName);

    void refreshNotification();

    void startPing();

    void updateNotification();
}
