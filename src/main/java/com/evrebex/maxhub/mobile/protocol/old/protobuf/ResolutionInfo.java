/*
 * Decodes the size the board asks the mirror to use from a two-field ProtoBody. Fields absent from
 * the bytes read as 0.
 */
package com.evrebex.maxhub.mobile.protocol.old.protobuf;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * The size the board asks the mirror in: width (1) and height (2).
 */
public final class ResolutionInfo {
    private ResolutionInfo() {
    }

    public static final class ResolutionBody extends ProtoBody {
        ResolutionBody() {
            super(2);
        }

        public int getScreenWidth() {
            return get(1);
        }

        public int getScreenHeight() {
            return get(2);
        }

        public static ResolutionBody parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            // Each call parses into a fresh body, so nothing carries over from an earlier answer.
            // Malformed bytes throw InvalidProtocolBufferException.
            return new ResolutionBody().mergeFrom(bytes);
        }
    }
}
