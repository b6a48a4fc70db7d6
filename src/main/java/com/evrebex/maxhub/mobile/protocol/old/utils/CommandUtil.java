/*
 * Creates CommandRequest objects for the first protocol, either with no body or with a ProtoBody
 * encoded through toByteArray.
 */
package com.evrebex.maxhub.mobile.protocol.old.utils;

import com.evrebex.maxhub.mobile.protocol.old.command.CommandRequest;
import com.evrebex.maxhub.mobile.protocol.old.protobuf.ProtoBody;

/**
 * Builds the first protocol's requests.
 */
public final class CommandUtil {
    private CommandUtil() {
    }

    public static CommandRequest initCommandRequest(byte commandType, byte commandId) {
        // A null body becomes an empty array in CommandRequest, so the frame is sent with length
        // 0.
        return new CommandRequest(commandType, commandId, null);
    }

    public static CommandRequest initCommandRequest(byte commandType, byte commandId, ProtoBody body) {
        // The body is encoded now, so later changes to it do not affect the request. A null body
        // throws NullPointerException.
        return new CommandRequest(commandType, commandId, body.toByteArray());
    }
}
