/*
 * Runs the first protocol's command channel over one socket. connectToServer opens it on a
 * background thread, which then stays in readAnswers and reads framed answers until the stream
 * fails or is closed. sendRequest writes frames from any thread, using the stream published by the
 * connect thread. Session answers (type 1) first go to the single Command.Listener set by init,
 * then every answer goes to the registered handlers. The end of the session, whether by error or
 * by disconnect, is always reported through that same read loop.
 */
package com.evrebex.maxhub.mobile.protocol.old.command;

import com.evrebex.maxhub.mobile.protocol.ConnectCallback;
import com.evrebex.maxhub.mobile.protocol.base.Command;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The first protocol's command channel: one TCP connection to the board, each request and answer
 * framed as [type byte][id byte][int length][body]. Answers of type 1 are the pin code verdict
 * (101 accepted, with the board's platform and window count as two ints; 102 refused; 103 the
 * board's user is asked); every answer also goes to the registered handlers.
 */
public class OldCommandService implements Command.Service {
    private static final String TAG = "OldCommandService";
    /**
     * Connect timeout in milliseconds, so an unreachable board fails after 10 s instead of
     * blocking the thread.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int TYPE_SESSION = 1;

    private final List<CommandHandlerListener> mHandlers = new CopyOnWriteArrayList<>();
    /**
     * Counts requests whose write succeeded; failed writes are not counted.
     */
    private final AtomicInteger mSequence = new AtomicInteger();
    private volatile Command.Listener mListener;
    private volatile Socket mSocket;
    private volatile DataOutputStream mOut;
    private String mServerIp;

    @Override
    public void connectToServer(String ip, int port, ConnectCallback connectCallback) {
        mServerIp = ip;
        // The same thread connects and then reads, so onConnectSuccess runs before the first
        // answer can be read.
        new Thread(() -> {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
                // The stream is published before the socket, so once isConnected is true,
                // sendRequest already has a stream to write to.
                mOut = new DataOutputStream(socket.getOutputStream());
                mSocket = socket;
            } catch (IOException e) {
                RLog.w(TAG, "connect fail " + e.getMessage());
                // The socket is closed on failure so a half-opened connection is not leaked, and
                // then the callback gets -1.
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // not open
                }
                connectCallback.onConnectFail(-1);
                return;
            }
            connectCallback.onConnectSuccess();
            readAnswers(socket);
        }, TAG).start();
    }

    private void readAnswers(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                // Each frame is one type byte, one id byte, a four-byte length and then the body.
                // For example, 01 65 00 00 00 08 followed by eight bytes is a type 1, id 101
                // answer with an 8-byte body.
                int type = in.readUnsignedByte();
                int id = in.readUnsignedByte();
                // A negative length throws NegativeArraySizeException, which the RuntimeException
                // catch turns into the end of the session.
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                // The session verdict goes to the listener before the handlers see the same
                // answer.
                if (type == TYPE_SESSION) {
                    onSessionVerdict(id, body);
                }
                for (CommandHandlerListener handler : mHandlers) {
                    // Each handler gets its own response object, but they all share the same body
                    // array.
                    handler.onReceiveCommandResponse(new CommandResponse(type, id, body));
                }
            }
        } catch (IOException | RuntimeException e) {
            RLog.i(TAG, "session ended " + e.getMessage());
        }
        // The fields are cleared only if they still belong to this socket. After disconnect, or a
        // newer connect, they are already null or replaced and must not be wiped.
        if (mSocket == socket) {
            mSocket = null;
            mOut = null;
        }
        // The handlers are told first and the Command.Listener last. This also happens after a
        // local disconnect, because closing the socket ends the read loop.
        for (CommandHandlerListener handler : mHandlers) {
            handler.onDisconnectServer();
        }
        Command.Listener listener = mListener;
        if (listener != null) {
            listener.onDisconnectServer();
        }
    }

    private void onSessionVerdict(int id, byte[] body) throws IOException {
        Command.Listener listener = mListener;
        if (listener == null) {
            return;
        }
        // Id 101 needs two big-endian ints. For example, the body 00 00 00 02 00 00 00 04 gives
        // onConnectSuccess(2, 4), and a body shorter than 8 bytes gives onParseError.
        if (id == 101) {
            if (body.length < 8) {
                listener.onParseError();
                return;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            listener.onConnectSuccess(in.readInt(), in.readInt());
        } else if (id == 102) {
            listener.onConnectFail();
        } else if (id == 103) {
            // Ids other than 101, 102 and 103 of type 1 reach only the handlers.
            listener.onSafemodeWaiting();
        }
    }

    @Override
    public void checkPingcode(String pinCode, String token) {
        // The pin code and token are joined by a newline. For example, "1234" and "abc" give the
        // UTF-8 body "1234\nabc", sent as type 1, id 1.
        byte[] body = (pinCode + "\n" + token).getBytes(StandardCharsets.UTF_8);
        sendRequest(new CommandRequest((byte) TYPE_SESSION, (byte) 1, body));
    }

    @Override
    public void sendRequest(CommandRequest request) {
        // The stream is read once into a local, so a concurrent disconnect cannot null it in the
        // middle of a frame. Without a connection the request is silently dropped.
        DataOutputStream out = mOut;
        if (out == null) {
            return;
        }
        try {
            // The lock on the stream keeps the four writes of one frame together when several
            // threads send at once.
            synchronized (out) {
                out.writeByte(request.getCommandType());
                out.writeByte(request.getCommandId());
                out.writeInt(request.getBody().length);
                out.write(request.getBody());
                out.flush();
            }
            mSequence.incrementAndGet();
        } catch (IOException e) {
            // A write failure goes only to the handlers, with the id of the request. The read loop
            // is what ends the session.
            for (CommandHandlerListener handler : mHandlers) {
                handler.onError(String.valueOf(e.getMessage()), request.getCommandId());
            }
        }
    }

    @Override
    public void disconnect() {
        // The fields are cleared before closing, so readAnswers sees that the socket is no longer
        // current and leaves any newer connection alone.
        Socket socket = mSocket;
        mSocket = null;
        mOut = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    @Override
    public int getCommandSequence() {
        return mSequence.get();
    }

    @Override
    public String getServerIp() {
        return mServerIp;
    }

    @Override
    public void init(Command.Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean isConnected() {
        return mSocket != null;
    }

    @Override
    public void register(CommandHandlerListener listener) {
        mHandlers.add(listener);
    }

    @Override
    public void unregister(CommandHandlerListener listener) {
        mHandlers.remove(listener);
    }
}
