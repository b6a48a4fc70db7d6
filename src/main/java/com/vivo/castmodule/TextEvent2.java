/*
 * Carries a short type and an optional text string as a length-prefixed Netty message: a 2-byte
 * type, a 1-byte version, a 2-byte byte count, then the text bytes. fromBinary reads the same
 * layout that toBinary writes.
 */
package com.vivo.castmodule;

import android.text.TextUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class TextEvent2 implements SerializableMessage {
    private short type;
    /**
     * Outgoing events use version(); decoding overwrites it with the value received.
     */
    private byte version = version();
    private String text;

    public TextEvent2() {

    }

    public TextEvent2(short type) {
        this(type, null);
    }

    public TextEvent2(short type, String text) {
        this.type = type;
        this.text = text;
    }

    public static TextEvent2 fromBinary(ByteBuf byteBuf) {
        TextEvent2 event = new TextEvent2();
        event.type = byteBuf.readShort();
        event.version = byteBuf.readByte();
        short length = byteBuf.readShort();
        // With a length of 0 no bytes are read and text stays null, so text sent as empty comes
        // back as null; toText hides this by returning "".
        if (length > 0) {
            byte[] bytes = new byte[length];
            byteBuf.readBytes(bytes);
            // Uses the platform default charset, the same one getBytes uses when encoding.
            event.text = new String(bytes);
        }

        return event;
    }

    @Override
    public ByteBuf toBinary() {
        byte[] bytes = new byte[0];
        if (!TextUtils.isEmpty(text)) {
            // For "abc" this gives 3 bytes, so the buffer holds 8 bytes with a length field of 3.
            bytes = text.getBytes();
        }
        // + 2 bytes for type
        // + 1 bytes for version
        // + 2 bytes for text length
        // + $(length) bytes for text byte array
        final ByteBuf byteBuf = Unpooled.buffer(bytes.length + 2 + 1 + 2);
        byteBuf.writeShort(type);
        byteBuf.writeByte(version);
        if (bytes.length > 0) {
            byteBuf.writeShort(bytes.length);
            byteBuf.writeBytes(bytes);
        } else {
            // Null and empty text both encode as a zero length with no payload.
            byteBuf.writeShort(0);
        }
        return byteBuf;
    }

    @Override
    public String toString() {
        return "BinaryEvent{" +
                "mType=" + type +
                ", mVersion=" + version +
                ", text='" + text + '\'' +
                '}';
    }

    @Override
    public String toText() {
        if (text != null)
            return text;
        else
            return "";
    }
}
