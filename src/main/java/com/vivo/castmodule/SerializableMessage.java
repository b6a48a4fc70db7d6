/*
 * Extends ISendable with default binary and text forms that return null and a version of 0, so
 * implementers override only what they use.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.common.protacal.ISendable;

import io.netty.buffer.ByteBuf;

public interface SerializableMessage extends ISendable {
    default ByteBuf toBinary() {
        return null;
    }

    default String toText() {
        return null;
    }

    default byte version() {
        return 0;
    }
}
