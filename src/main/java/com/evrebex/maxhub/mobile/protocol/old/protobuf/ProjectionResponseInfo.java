package com.evrebex.maxhub.mobile.protocol.old.protobuf;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * The board's answer to a mirror request: result (1) and the video port to send to (2).
 */
public final class ProjectionResponseInfo {
    private ProjectionResponseInfo() {
    }

    public static final class ResponseBody extends ProtoBody {
        ResponseBody() {
            super(2);
        }

        public int getResuleType() {
            return get(1);
        }

        public int getVideoPort() {
            return get(2);
        }

        public static ResponseBody parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return new ResponseBody().mergeFrom(bytes);
        }
    }
}
