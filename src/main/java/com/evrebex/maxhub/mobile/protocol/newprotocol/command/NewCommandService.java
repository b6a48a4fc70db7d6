/*
 * Adapts the command service onto the shared CrcpManager session, which handles connecting,
 * closing and disconnect notices. The constructor subscribes to CrcpManager events at once.
 * connectToServer records the address and flips the connected flag from the callback result.
 * disconnect unsubscribes, clears EventManager listeners and closes the session. A disconnect
 * reported by CrcpManager is fanned out to every registered CommandHandlerListener.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol.command;

import com.evrebex.maxhub.mobile.protocol.ConnectCallback;
import com.evrebex.maxhub.mobile.protocol.base.Command;
import com.evrebex.maxhub.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.maxhub.mobile.protocol.newprotocol.event.EventManager;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandHandlerListener;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandRequest;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewCommandService implements Command.Service {

    private static final String TAG = "NewCommandService";

    private Command.Listener mListener;
    /**
     * A copy-on-write list lets onDisconnected iterate while handlers register or unregister,
     * without ConcurrentModificationException; a handler added mid-loop is not seen by that pass.
     */
    private List<CommandHandlerListener> mCommandHandlerListeners;
    /**
     * Written only by the connectToServer callbacks, so it reflects the outcome of the latest
     * connect attempt.
     */
    private boolean isConnected;
    private String mServerIp;

    public NewCommandService() {
        mCommandHandlerListeners = new CopyOnWriteArrayList<>();
        // Subscribing here means each instance hears CrcpManager events from creation until
        // disconnect removes it.
        CrcpManager.getInstance().addCrcpManagerListener(mOnCrcpManagerListener);
    }

    @Override
    public void checkPingcode(String pinCode, String token) {
        RLog.i(TAG, "new protocol check pincode");
        // The new protocol does no pin check and reports success right away
        if (mListener != null) {
            mListener.onConnectSuccess(0, 4);
        }
    }

    @Override
    public void connectToServer(String ip, int port, final ConnectCallback connectCallback) {
        // Stored before the attempt, so getServerIp returns this address even when the connection
        // fails.
        mServerIp = ip;
        CrcpManager.getInstance().connectToServer(ip, port, new CrcpManager.OnCrcpConnectCallback() {
            @Override
            public void onConnectFail(int reason) {
                isConnected = false;
                // connectCallback is used without a null check, so a null callback throws once the
                // result arrives.
                connectCallback.onConnectFail(reason);
            }

            @Override
            public void onConnectSuccess() {
                isConnected = true;
                connectCallback.onConnectSuccess();
            }
        });
    }

    @Override
    public void disconnect() {
        // Unsubscribing first means disconnect events raised after this point no longer reach the
        // registered handlers.
        CrcpManager.getInstance().removeCrcpManagerListener(mOnCrcpManagerListener);
        EventManager.getInstance().clearListener();
        CrcpManager.getInstance().closeSession();
    }

    @Override
    public int getCommandSequence() {
        return 0;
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
        return isConnected;
    }

    @Override
    public void register(CommandHandlerListener listener) {
        mCommandHandlerListeners.add(listener);
    }

    @Override
    public void sendRequest(CommandRequest request) {

    }

    @Override
    public void unregister(CommandHandlerListener listener) {
        mCommandHandlerListeners.remove(listener);
    }

    private CrcpManager.OnCrcpManagerListener mOnCrcpManagerListener = new CrcpManager.OnCrcpManagerListener() {
        @Override
        public void onDisconnected(String reason) {
            // The reason string is dropped; each handler only learns that the server link went
            // down.
            for (CommandHandlerListener listener : mCommandHandlerListeners) {
                listener.onDisconnectServer();
            }
        }

        @Override
        public void onError(String action, int code) {

        }
    };
}
