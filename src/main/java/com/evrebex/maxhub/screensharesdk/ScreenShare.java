package com.evrebex.maxhub.screensharesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrebex.maxhub.aircode.AirCodeManager;
import com.evrebex.maxhub.screensharesdk.config.ScreenRequest;
import com.evrebex.maxhub.screensharesdk.connection.BoardConnection;
import com.evrebex.maxhub.screensharesdk.connection.ConnectionInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Entry of the MaxHub board screen share: the application context, the share's status, and the
 * settings the app makes at start (largest quality, whether the mirror service outlives its task,
 * a fixed orientation while mirroring), the connect to a board from its QR code and the mirror.
 * The board session here is a plain TCP connection to the board's address and port from the code
 * (a stand-in for the board's own session protocol, which runs on the board): it counts as up
 * while the board keeps it open.
 */
public class ScreenShare {
    private static final ScreenShare INSTANCE = new ScreenShare();

    private Context context;
    private volatile ScreenShareStatus status = ScreenShareStatus.IDLE;
    private final ScreenRequest config = new ScreenRequest();
    private final BtManager btManager = new BtManager();
    private final BoardConnection connection = new BoardConnection();
    private final ScreenMirrorManager screenMirrorManager = new ScreenMirrorManager();
    private volatile ConnectListener connectListener;
    private Socket session;
    private ConnectionInfo connectionInfo;
    private DataOutputStream sessionOut;

    /** Mirror data kinds on the board session: an encoded H.264 frame, a PCM audio block. */
    public static final int DATA_VIDEO = 1;
    public static final int DATA_AUDIO = 2;

    /** The QR code names no board address. */
    public static final int ERROR_INVALID_CODE = -1;
    /** The board did not answer at its address. */
    public static final int ERROR_CONNECT_FAIL = -2;
    /** The board's session broke off. */
    public static final int ERROR_SESSION_LOST = -3;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    public static ScreenShare getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The connected board (its name for the device list).
     */
    public BoardConnection getConnectManager() {
        return connection;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ScreenRequest getConfig() {
        return config;
    }

    public BtManager getBtManager() {
        return btManager;
    }

    /** Debug builds time the encoder; this app has none. */
    public boolean getDebug() {
        return false;
    }

    /** Several phones on one board at once: this app mirrors one phone to a board. */
    public boolean isEnableMultiMirror() {
        return false;
    }

    public ScreenShareStatus getStatus() {
        return status;
    }

    public void setStatus(ScreenShareStatus status) {
        this.status = status;
    }

    public void setMirrorQualityLevel(MirrorQualityControl.Level level) {
        config.setQualityLevel(level);
    }

    public void setIsKillServiceWhenTaskRemove(boolean kill) {
        config.setIsKillServiceWhenTaskRemove(kill);
    }

    public void setForceFixedOrientation(boolean fixed) {
        config.setForceFixedOrientation(fixed);
    }

    public ScreenMirrorManager getScreenMirrorManager() {
        return screenMirrorManager;
    }

    public void setConnectListener(ConnectListener listener) {
        connectListener = listener;
    }

    /**
     * Connects to the board the QR code names, off the calling thread; the callback gets the
     * board's name or the error.
     */
    public void connect(String qrContent, boolean quickConnect, ServerConnectCallback callback) {
        final ConnectionInfo info = ConnectionInfo.transformQrcodeContent(AirCodeManager.parseQrcodeContent(qrContent));
        new Thread(new Runnable() {
            @Override
            public void run() {
                openSession(info, callback);
            }
        }, "MaxHubConnect").start();
    }

    private void openSession(ConnectionInfo info, ServerConnectCallback callback) {
        if (info.getIp() == null || info.getPort() <= 0) {
            onMain(() -> callback.onError("no board address in the code", ERROR_INVALID_CODE));
            return;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(info.getIp(), info.getPort()), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            closeQuietly(socket);
            onMain(() -> callback.onError(String.valueOf(e.getMessage()), ERROR_CONNECT_FAIL));
            return;
        }
        Socket previous;
        DataOutputStream out;
        try {
            out = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            closeQuietly(socket);
            onMain(() -> callback.onError(String.valueOf(e.getMessage()), ERROR_CONNECT_FAIL));
            return;
        }
        synchronized (this) {
            previous = session;
            session = socket;
            sessionOut = out;
            connectionInfo = info;
            status = ScreenShareStatus.CONNECTED;
        }
        closeQuietly(previous);
        String name = info.getDeviceName() != null ? info.getDeviceName() : info.getIp();
        connection.setDeviceName(name);
        onMain(() -> callback.onSuccess(name));
        watchSession(socket, info);
    }

    /** Reads until the board closes the session (disconnect) or it breaks (error). */
    private void watchSession(Socket socket, ConnectionInfo info) {
        String error = null;
        try {
            InputStream in = socket.getInputStream();
            while (in.read() != -1) {
                // the board's session traffic is not read by this side
            }
        } catch (IOException e) {
            error = String.valueOf(e.getMessage());
        }
        synchronized (this) {
            if (session != socket) {
                return;
            }
            session = null;
            sessionOut = null;
        }
        closeQuietly(socket);
        final String cause = error;
        onMain(() -> {
            screenMirrorManager.onMirrorExitByServer(ScreenShareStatus.IDLE);
            ConnectListener listener = connectListener;
            if (listener == null) {
                return;
            }
            if (cause != null) {
                listener.onError(cause, ERROR_SESSION_LOST);
            } else {
                listener.onDisconnect(info);
            }
        });
    }

    /** The share's callbacks arrive on the main thread, as the app's UI work in them needs. */
    private static void onMain(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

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

    /**
     * One piece of the mirror to the board: kind (DATA_VIDEO, DATA_AUDIO), length, presentation
     * time in microseconds, then the bytes. Nothing is sent without a session.
     */
    public void sendMirrorData(int kind, byte[] data, int size, long presentationTimeUs) {
        DataOutputStream out = sessionOut;
        if (out == null) {
            return;
        }
        try {
            synchronized (out) {
                out.writeByte(kind);
                out.writeInt(size);
                out.writeLong(presentationTimeUs);
                out.write(data, 0, size);
                out.flush();
            }
        } catch (IOException e) {
            // the session's reader sees the break and ends the share
        }
    }

    /** Ends the share: the mirror stops, the board session closes, back to idle. */
    public void disconnect() {
        screenMirrorManager.stopMirror();
        Socket socket;
        ConnectionInfo info;
        synchronized (this) {
            socket = session;
            session = null;
            sessionOut = null;
            info = connectionInfo;
            status = ScreenShareStatus.IDLE;
        }
        closeQuietly(socket);
        if (socket != null) {
            screenMirrorManager.release();
        }
        ConnectListener listener = connectListener;
        if (socket != null && listener != null) {
            listener.onDisconnect(info);
        }
    }
}
