package com.vivo.castmodule;

/**
 * The send queue of the phone's encoded frames to the PC. Video that backs up past
 * MAX_VIDEO_FRAMES is thrown away and a key frame asked for, so the PC starts clean; audio that
 * backs up past MAX_AUDIO_FRAMES loses its oldest frames, so the sound stays in time.
 */
public class ByteQueue extends BlockingByteQueue2<byte[]> {
    static final int MAX_VIDEO_FRAMES = 60;
    static final int MAX_AUDIO_FRAMES = 10;

    public void offerFrame(byte[] frame) {
        tryRequestKey();
        add(frame);
    }

    /** When the video backlog has reached the limit: throws it away and asks for a key frame. */
    public void tryRequestKey() {
        if (size() >= MAX_VIDEO_FRAMES) {
            clear();
            VideoFrameUtil.requestKeyFrame();
        }
    }

    /** After each take of an audio frame: drops the backlog past the limit. */
    public void onFrameTaken() {
        int excess = size() - MAX_AUDIO_FRAMES;
        if (excess > 0) {
            dropOldest(excess);
        }
    }
}
