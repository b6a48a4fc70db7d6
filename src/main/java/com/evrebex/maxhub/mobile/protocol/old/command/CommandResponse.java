package com.evrebex.maxhub.mobile.protocol.old.command;

/**
 * One answer of the board: its type, its id within the type, and its encoded body.
 */
public class CommandResponse {
    private final int commandType;
    private final int commandId;
    private final byte[] body;

    public CommandResponse(int commandType, int commandId, byte[] body) {
        this.commandType = commandType;
        this.commandId = commandId;
        this.body = body;
    }

    public int getCommandType() {
        return commandType;
    }

    public int getCommandId() {
        return commandId;
    }

    public byte[] getBody() {
        return body;
    }
}
