/*
 * Declares the events a sink-side listener receives: screen-channel connect progress, reconnect
 * start, MediaCodec start, exception and valid-code signals, window full and minimize, frame size
 * changes, file permission prompts, audio features, and statistics such as drop rate and
 * connection durations.
 */
package com.vivo.castsdk.sdk.sink;

import com.vivo.castsdk.sdk.common.gson.SourceConnectWaitTimeInfo;

public interface ICastSinkCallback {

    void invalidate();

    /*wifi信道询问消息*/
    void onUpdateWifiChannelType(int channelIdType,int channelIndex,int mCollisionNum,int mCollisionRate);


    /*一次连接过程耗时时间*/
    void reportConnectWaitTime(com.vivo.castsdk.sdk.common.gson.SourceConnectWaitTimeInfo connectWaitTimeInfo);

    /*连接成功，开始创建链接图传通道*/
    void onConnectScreenChannelStart();

    /*连接成功，创建链接图传通道成功*/
    void onConnectScreenChannelSuccess();


    /*MediaCodec start*/
    void onMediaCodecStart();

    void onMediaCodecException();

    void onMediaCodecValidCode();

    /*开始重连*/
    void onStartConnectChannel();

    void onUpdatePanelMenuView();

    /**
     * Carries the new frame width as w and the new height as h.
     */
    void onFrameSizeChanged(int w,int h);

    void handleWindowFull();

    void handleWindowMinimize();

    void promptNoFilePermissions(boolean isShow);

    void saveSystemConfigAppWhite(String clientName);

    void appScreenSettingState(int type);

    //投屏 丢帧率上报
    void reportCastScreenDropFrame(float dropFrame);

    //连接耗时状态上报
    void putScreenCastingDelayStatistics(long firstConnectDuration, long resultGetTime, long responseTime, long timeSum, int appResult);

    void customActionInsets(int insets);

    void audioFeatureCallback(int flag);
}
