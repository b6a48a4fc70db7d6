/*
 * Defaults give version 0, no binary form and no text, so implementers override only what they
 * send.
 */
package com.vivo.castsdk.common.protacal;

import io.netty.buffer.ByteBuf;

/**
 * 负责文本转二进制设计格式
 */
public interface ISendable {
    default byte version() {
        return 0;
    }

    default ByteBuf toBinary() {
        return null;
    }

    default String toText() {
        return null;
    }

}
