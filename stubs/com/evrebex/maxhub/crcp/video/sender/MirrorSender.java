// Stand-in for com.evrebex.maxhub.crcp.video.sender.MirrorSender (the board maker's CRCP video
// sender, not served; the board's side is a device program). It rides on the CRCP session's TCP
// connection as [kind byte][int length][long pts us][bytes]: kind 3 a control line ("play <ids>",
// "teardown", "keep_aspect_ratio <bool>"), kind 1 an H.264 frame, sent only while playing. A
// written play counts as played; the encoder is asked to start and stop with play and teardown.
package com.evrebex.maxhub.crcp.video.sender;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class MirrorSender {
    public static final int KIND_VIDEO = 1;
    public static final int KIND_CONTROL = 3;

    /** Who encodes the frames this sender carries. */
    public interface EncodeListener {
        void onStartEncode();

        void onStopEncode();
    }

    private final DataOutputStream out;
    private volatile VideoSenderListener listener;
    private volatile EncodeListener encodeListener;
    private volatile boolean playing;
    private volatile String sessionId;

    public MirrorSender(DataOutputStream out) {
        this.out = out;
    }

    public void setListener(VideoSenderListener listener) {
        this.listener = listener;
    }

    public void setEncodeListener(EncodeListener encodeListener) {
        this.encodeListener = encodeListener;
    }

    /** This phone holds one session to a board; play names every session it is given. */
    public void enableMultiCast() {
    }

    public void keepAspectRatio(boolean keep) {
        send(KIND_CONTROL, ("keep_aspect_ratio " + keep).getBytes(StandardCharsets.UTF_8), 0);
    }

    public void play(List<String> sessionIds, int mode) {
        play(String.join(",", sessionIds), mode);
    }

    public void play(String sessionId, int mode) {
        this.sessionId = sessionId;
        VideoSenderListener l = listener;
        if (!send(KIND_CONTROL, ("play " + sessionId).getBytes(StandardCharsets.UTF_8), 0)) {
            if (l != null) {
                l.onError("no session to the board", -1);
            }
            return;
        }
        playing = true;
        EncodeListener e = encodeListener;
        if (e != null) {
            e.onStartEncode();
        }
        if (l != null) {
            l.onPlay(sessionId);
        }
    }

    public void teardown() {
        boolean wasPlaying = playing;
        playing = false;
        send(KIND_CONTROL, "teardown".getBytes(StandardCharsets.UTF_8), 0);
        EncodeListener e = encodeListener;
        if (wasPlaying && e != null) {
            e.onStopEncode();
        }
        VideoSenderListener l = listener;
        if (wasPlaying && l != null) {
            l.onTeardown(sessionId);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** One encoded frame to the board; nothing is sent while not playing. */
    public void sendFrame(byte[] data, int size, long ptsUs) {
        if (playing && !send(KIND_VIDEO, data, size, ptsUs)) {
            playing = false;
            VideoSenderListener l = listener;
            if (l != null) {
                l.onError("the session to the board broke", -1);
            }
        }
    }

    private boolean send(int kind, byte[] bytes, long ptsUs) {
        return send(kind, bytes, bytes.length, ptsUs);
    }

    private boolean send(int kind, byte[] bytes, int size, long ptsUs) {
        if (out == null) {
            return false;
        }
        try {
            synchronized (out) {
                out.writeByte(kind);
                out.writeInt(size);
                out.writeLong(ptsUs);
                out.write(bytes, 0, size);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
