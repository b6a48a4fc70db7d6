package com.evrebex.maxhub.mobile.protocol.base;

import com.evrebex.maxhub.mobile.protocol.ConnectCallback;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandHandlerListener;
import com.evrebex.maxhub.mobile.protocol.old.command.CommandRequest;

/**
 * The command channel to the board: the connect, the pin code check, requests, and who hears the
 * board's answers.
 */
public class Command {

    public interface Service {
        void checkPingcode(String pinCode, String token);

        void connectToServer(String ip, int port, ConnectCallback connectCallback);

        void disconnect();

        int getCommandSequence();

        String getServerIp();

        void init(Listener listener);

        boolean isConnected();

        void register(CommandHandlerListener listener);

        void sendRequest(CommandRequest request);

        void unregister(CommandHandlerListener listener);
    }

    /** The session's verdicts: the pin code accepted or refused, a wait for the board's user. */
    public interface Listener {
        void onConnectFail();

        void onConnectSuccess(int platform, int count);

        void onDisconnectServer();

        void onParseError();

        void onSafemodeWaiting();
    }
}
