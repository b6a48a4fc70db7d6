/*
 * Binary event made of a type byte, a version byte and an optional UTF-8 text body; toByteArray
 * writes that layout and fromByteArray reads it back.
 */
package com.vivo.castmodule.common.p2p;

import android.text.TextUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * write data: [0] = mType; [1] = mVersion; [2] = mText.getBytes[]
 */
public class BluetoothBinaryEvent implements ICastModuleISendAble {
    private byte mType;
    private byte mVersion = version();
    private String mText;

    public BluetoothBinaryEvent() {
    }

    public BluetoothBinaryEvent(byte type) {
        mType = type;
    }

    public BluetoothBinaryEvent(byte type, String text) {
        mType = type;
        mText = text;
    }

    /**
     * Needs at least two bytes, and every byte after the first two becomes the text. For example,
     * {5, 1, 'h', 'i'} decodes to type 5, version 1 and text "hi", while a 2-byte array leaves
     * mText null.
     */
    public static BluetoothBinaryEvent fromByteArray(byte[] bytes) {
        BluetoothBinaryEvent event = new BluetoothBinaryEvent();
        int length = bytes.length;
        event.mType = bytes[0];
        event.mVersion = bytes[1];
        if (length > 2) {
            byte[] dataByte = new byte[length - 2];
            System.arraycopy(bytes, 2, dataByte, 0, dataByte.length);
            event.mText = new String(dataByte, StandardCharsets.UTF_8);
        }
        return event;
    }

    @Override
    public byte[] toByteArray() {
        // Null or empty text gives just the 2-byte header, which decodes back to null text; toText
        // still returns the empty string for it.
        byte[] bytes = new byte[0];
        if (!TextUtils.isEmpty(mText)) {
            bytes = mText.getBytes(StandardCharsets.UTF_8);
        }
        ByteBuffer buffer = ByteBuffer.wrap(new byte[2 + bytes.length]);
        buffer.put(mType);
        buffer.put(mVersion);
        if (bytes.length > 0) {
            buffer.put(bytes);
        }
        ((Buffer) buffer).flip();
        return buffer.array();
    }

    @Override
    public String toString() {
        return "BluetoothBinaryEvent{" +
                "mType=" + mType +
                ", mVersion=" + mVersion +
                ", mText='" + mText + '\'' +
                '}';
    }

    @Override
    public String toText() {
        return mText != null ? mText : "";
    }
}
