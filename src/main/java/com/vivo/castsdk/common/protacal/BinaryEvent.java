/*
 * Carries an event code plus optional text and converts it to and from a Netty buffer laid out as
 * a 2-byte type, 1-byte version, 2-byte length and that many text bytes. fromBinary reads the
 * fields in the same order that toBinary writes them.
 */
package com.vivo.castsdk.common.protacal;

import android.text.TextUtils;

import com.vivo.castmodule.SerializableMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class BinaryEvent implements SerializableMessage {
    private short mType;
    private byte mVersion = version();
    private String text;

    public BinaryEvent(short type) {
        this(type, null);
    }

    public BinaryEvent(short type, String message) {
        mType = type;
        text = message;
    }

    public BinaryEvent() {
    }

    public static BinaryEvent fromBinary(ByteBuf binary) {
        BinaryEvent event = new BinaryEvent();
        event.mType = binary.readShort();
        event.mVersion = binary.readByte();
        // A length of zero leaves text null, and toText then turns that into an empty string.
        short messageLen = binary.readShort();
        if (messageLen > 0) {
            byte[] message = new byte[messageLen];
            binary.readBytes(message);
            event.text = new String(message);
        }
        return event;
    }

    @Override
    public ByteBuf toBinary() {
        byte[] bytesMessage = new byte[0];
        // Null and empty text both give an empty body with a length field of 0. Text "ok" gives a
        // buffer of 2+1+2+2 = 7 bytes.
        if (!TextUtils.isEmpty(text)) {
            // getBytes here and new String in fromBinary both use the platform default charset.
            bytesMessage = text.getBytes();
        }
        ByteBuf binary = Unpooled.buffer(5 + bytesMessage.length);
        binary.writeShort(mType);
        binary.writeByte(mVersion);
        if (bytesMessage.length > 0) {
            binary.writeShort(bytesMessage.length);
            binary.writeBytes(bytesMessage);
        } else {
            binary.writeShort(0);
        }
        return binary;
    }

    @Override
    public String toString() {
        return "BinaryEvent{" +
                "mType=" + mType +
                ", mVersion=" + mVersion +
                ", text='" + text + '\'' +
                '}';
    }

    @Override
    public String toText() {
        if (text != null) {
            return text;
        }
        return "";
    }
}
