package stream;

import android.content.Context;

import com.vivo.upnpserver.rtmppusher.push.RtmpConnection;
import com.vivo.upnpserver.utils.Logger2;

import java.io.IOException;
import java.net.URI;

import callback.RtmpCallback;
import decoder.CastConnector;

/**
 * Plays the local RTMP stream as a client while the cast is on: it holds the stream open, pauses
 * and resumes it with the play state, and tells the connector when the stream has ended.
 */
public class CastSession {

    private static final int CONNECT_TRIES = 10;

    private final Context context;
    private final CastConnector connector;
    private final RtmpCallback callback;
    private String source;
    private boolean live;
    private volatile RtmpConnection connection;
    private volatile boolean released;
    private long startMs;
    private long pausedAtMs = -1;

    public CastSession(Context context, CastConnector connector, RtmpCallback callback) {
        this.context = context;
        this.connector = connector;
        this.callback = callback;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    /**
     * Checks the URL and plays it on a thread of its own; a stream not yet published is tried
     * again every half second, up to ten times.
     */
    public void connect(final String url) throws IOException {
        URI uri;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad url " + url, e);
        }
        if (!"rtmp".equals(uri.getScheme()) || uri.getHost() == null) {
            throw new IOException("not an rtmp url " + url);
        }
        Logger2.info("CastSession", "connect " + url + " source " + source + " live " + live);
        new Thread(() -> play(url), "CastSession").start();
    }

    private void play(String url) {
        for (int i = 0; i < CONNECT_TRIES && !released; i++) {
            RtmpConnection conn = new RtmpConnection();
            connection = conn;
            try {
                conn.connect(url);
                conn.play();
                startMs = System.currentTimeMillis();
                callback.onConnectionSuccess();
                int[] header = new int[4];
                while (!released) {
                    conn.readMessage(header);
                }
                return;
            } catch (IOException e) {
                if (startMs > 0 || released) {
                    // the stream ran and has ended, or the session was released
                    conn.close();
                    callback.onDisconnect();
                    connector.onVideoDecoderFinished2();
                    return;
                }
                conn.close();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
        if (!released) {
            callback.onConnectionFailed("stream not available: " + url);
        }
    }

    public synchronized void pause() {
        RtmpConnection conn = connection;
        if (conn == null || pausedAtMs >= 0) return;
        pausedAtMs = System.currentTimeMillis();
        try {
            conn.pause(true, (int) (pausedAtMs - startMs));
        } catch (IOException e) {
            Logger2.error("CastSession", "pause", e);
        }
    }

    public synchronized void resume() {
        RtmpConnection conn = connection;
        if (conn == null || pausedAtMs < 0) return;
        try {
            conn.pause(false, (int) (pausedAtMs - startMs));
        } catch (IOException e) {
            Logger2.error("CastSession", "resume", e);
        }
        pausedAtMs = -1;
    }

    public void release() {
        released = true;
        RtmpConnection conn = connection;
        if (conn != null) {
            conn.close();
        }
    }
}
