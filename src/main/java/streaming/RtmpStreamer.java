package streaming;

/**
 * Encodes the played audio and publishes it to an RTMP URL.
 */
public interface RtmpStreamer {

    void init(int bitrate, int sampleRate, boolean isStereo, String packageName);

    void startStream(String url, String packageName);

    void stop();
}
