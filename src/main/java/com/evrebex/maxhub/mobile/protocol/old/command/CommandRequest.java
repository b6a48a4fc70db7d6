package com.evrebex.maxhub.mobile.protocol.old.command;

/**
 * One request to the board: its type, its id within the type, and its encoded body.
 */
public class CommandRequest {
    private final byte commandType;
    private final byte commandId;
    private final byte[] body;

    public CommandRequest(byte commandType, byte commandId, byte[] body) {
        this.commandType = commandType;
        this.commandId = commandId;
        this.body = body == null ? new byte[0] : body;
    }

    public byte getCommandType() {
        return commandType;
    }

    public byte getCommandId() {
        return commandId;
    }

    public byte[] getBody() {
        return body;
    }
}
