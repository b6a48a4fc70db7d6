package com.evrebex.maxhub.mobile.protocol.old.command;

/**
 * Hears the board's answers on the command channel.
 */
public interface CommandHandlerListener {
    void onDisconnectServer();

    void onError(String message, int commandId);

    void onReceiveCommandResponse(CommandResponse response);
}
