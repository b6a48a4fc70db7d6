/*
 * The single instance holds at most one session at a time. connectToServer runs on its own thread:
 * it connects, swaps in the new socket, output stream and senders, reports success, and then stays
 * in readSession until that socket fails. Only a reader whose socket is still current clears the
 * session and tells the listeners. sendControl and the senders write to the same output stream,
 * and sendControl locks it. closeSession clears the socket before closing it, so the reader it
 * ends tells no one.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol;

import com.evrebex.maxhub.crcp.media.sender.MediaPlaySender;
import com.evrebex.maxhub.crcp.video.sender.MirrorSender;
import com.evrebex.maxhub.mobile.protocol.newprotocol.event.Event;
import com.evrebex.maxhub.mobile.protocol.newprotocol.event.EventManager;
import com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.projection.DataSource;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The CRCP session to the board: one TCP connection to the board's ip and port, on which the
 * senders (mirror, media) and the events travel as [kind byte][int length][long pts][bytes].
 * Of the board's traffic it reads the control lines (kind 3): "services a,b,..." (what the board
 * offers) and "event type subType id body"; the session's end is told to the listeners.
 */
public class CrcpManager {
    private static final String TAG = "CrcpManager";
    /**
     * Milliseconds; exceeding it yields ERROR_CONNECT_TIMEOUT.
     */
    private static final int CONNECT_TIMEOUT = 3000;
    /** The connect timed out (SessionManager stops trying on it). */
    public static final int ERROR_CONNECT_TIMEOUT = -12;
    public static final int ERROR_CONNECT_FAIL = -1;
    private static final int KIND_CONTROL = 3;
    private static final CrcpManager INSTANCE = new CrcpManager();

    public interface OnCrcpConnectCallback {
        void onConnectFail(int reason);

        void onConnectSuccess();
    }

    public interface OnCrcpManagerListener {
        void onDisconnected(String reason);

        void onError(String action, int code);
    }

    /**
     * Copy-on-write, so the reader thread can notify while other threads add or remove listeners.
     */
    private final List<OnCrcpManagerListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Empty until the board sends its services line, and reset on each connect.
     */
    private volatile List<String> mServerServices = Collections.emptyList();
    private volatile Socket mSocket;
    private volatile DataOutputStream mOut;
    private volatile String mSessionId;
    /**
     * Replaced on each connect by senders bound to that session's stream; before the first connect
     * they were built with null.
     */
    private volatile MirrorSender mMirrorSender = new MirrorSender(null);
    private volatile MediaPlaySender mMediaPlaySender = new MediaPlaySender(null);

    public static CrcpManager getInstance() {
        return INSTANCE;
    }

    public void addCrcpManagerListener(OnCrcpManagerListener listener) {
        mListeners.add(listener);
    }

    public void removeCrcpManagerListener(OnCrcpManagerListener listener) {
        mListeners.remove(listener);
    }

    public void connectToServer(String ip, int port, OnCrcpConnectCallback callback) {
        // Each call starts a thread that lives as long as the session, and the callback runs on
        // that thread.
        new Thread(() -> {
            Socket socket = new Socket();
            DataOutputStream out;
            try {
                socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
                out = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                // A failed attempt closes its own socket and leaves the current session untouched.
                closeQuietly(socket);
                RLog.w(TAG, "connect fail " + e.getMessage());
                // No answer within 3000 ms gives SocketTimeoutException and -12; any other
                // failure, such as refused, gives -1.
                callback.onConnectFail(e instanceof SocketTimeoutException ? ERROR_CONNECT_TIMEOUT : ERROR_CONNECT_FAIL);
                return;
            }
            // Closing the old socket ends its read loop.
            closeQuietly(mSocket);
            mSocket = socket;
            mOut = out;
            // The session id is this side's local address and port.
            mSessionId = socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
            mServerServices = Collections.emptyList();
            MirrorSender sender = new MirrorSender(out);
            sender.setEncodeListener(DataSource.getInstance().getDataController());
            mMirrorSender = sender;
            mMediaPlaySender = new MediaPlaySender(out);
            // Success is reported before reading starts, so a slow callback delays the read loop.
            callback.onConnectSuccess();
            readSession(socket);
        }, TAG).start();
    }

    private void readSession(Socket socket) {
        String reason = "closed by the board";
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int kind = in.readUnsignedByte();
                // A negative length throws NegativeArraySizeException, which is caught below like
                // an I/O failure and ends the session.
                byte[] bytes = new byte[in.readInt()];
                // The timestamp is read to keep in frame and then dropped.
                in.readLong();
                in.readFully(bytes);
                // Frames of other kinds are still read in full so the next header lines up, then
                // ignored.
                if (kind == KIND_CONTROL) {
                    onControlLine(new String(bytes, StandardCharsets.UTF_8));
                }
            }
        } catch (IOException | RuntimeException e) {
            // A plain end of stream throws EOFException without a message, so the default reason
            // stays.
            if (e.getMessage() != null) {
                reason = e.getMessage();
            }
        }
        // A reader whose socket is no longer current returns without touching the state or the
        // listeners.
        if (mSocket != socket) {
            return;
        }
        mSocket = null;
        mOut = null;
        closeQuietly(socket);
        for (OnCrcpManagerListener listener : mListeners) {
            listener.onDisconnected(reason);
        }
    }

    private void onControlLine(String line) {
        // The limit of 5 keeps spaces inside the body: "event 1 2 7 hi there" splits into event,
        // 1, 2, 7 and "hi there".
        String[] parts = line.split(" ", 5);
        if (parts[0].equals("services") && parts.length > 1) {
            // "services a,b" gives [a, b]; a bare "services" changes nothing.
            mServerServices = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(parts[1].split(","))));
        } else if (parts[0].equals("event") && parts.length >= 4) {
            try {
                Event event = new Event(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                        Integer.parseInt(parts[3]), parts.length > 4 ? parts[4] : null);
                EventManager.getInstance().onReceiveEvent(event);
            } catch (NumberFormatException e) {
                // A bad number is reported to listeners with ERROR_CONNECT_FAIL, and the session
                // goes on.
                for (OnCrcpManagerListener listener : mListeners) {
                    listener.onError("event", ERROR_CONNECT_FAIL);
                }
            }
        }
    }

    /** A control line to the board; false without a session. */
    public boolean sendControl(String line) {
        DataOutputStream out = mOut;
        if (out == null) {
            return false;
        }
        byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
        try {
            // The lock keeps the five writes of one frame from interleaving with another
            // sendControl.
            synchronized (out) {
                out.writeByte(KIND_CONTROL);
                out.writeInt(bytes.length);
                // Control lines carry timestamp 0.
                out.writeLong(0L);
                out.write(bytes);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            // A failed write leaves the session open, and the read loop ends it if the socket is
            // dead.
            return false;
        }
    }

    public void closeSession() {
        Socket socket = mSocket;
        // Clearing the socket before closing makes the reader see a different socket, so the
        // listeners are not told.
        mSocket = null;
        mOut = null;
        closeQuietly(socket);
    }

    public List<String> getServerServices() {
        return mServerServices;
    }

    public MirrorSender getMirrorSender() {
        return mMirrorSender;
    }

    public MediaPlaySender getMediaPlaySender() {
        return mMediaPlaySender;
    }

    public String getSessionId() {
        return mSessionId;
    }

    /** This phone holds one session; a multi mirror plays on every session it holds. */
    public List<String> getSessionIds() {
        String id = mSessionId;
        // At most one id, since only one session is held.
        return id == null ? Collections.emptyList() : Collections.singletonList(id);
    }

    public boolean isConnected() {
        // True from a successful connect until closeSession runs or the current reader ends.
        return mSocket != null;
    }

    /**
     * Accepts null, and errors from close are swallowed.
     */
    private static void closeQuietly(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
