package com.vivo.castsdk.sdk.common.eventbus;

import com.vivo.castsdk.sdk.common.gson.SourceStatusInfo;

/**
 * Posted when the foreground video's play status changes.
 */
public class VideoMediaStatusEvent {
    public SourceStatusInfo.MediaStatus mediaStatus;

    public VideoMediaStatusEvent(SourceStatusInfo.MediaStatus mediaStatus) {
        this.mediaStatus = mediaStatus;
    }
}
