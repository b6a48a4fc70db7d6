package callback;

import androidx.annotation.NonNull;

/**
 * The RTMP streamer's and the cast session's connection events.
 */
public interface RtmpCallback {

    void onConnectionSuccess();

    void onConnectionFailed(@NonNull String reason);

    void onNewBitrate(long bitrate);

    void onDisconnect();

    void onAuthError();

    void onAuthSuccess();
}
