/*
 * Carries an event code, a width-by-height size and a menu height, serialized as a 2-byte type, a
 * 1-byte version and three 4-byte ints. fromBinary reads them back in that order.
 */
package com.vivo.castsdk.common.protacal;

import com.vivo.castsdk.sdk.common.gson.Size;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class NfcStartEvent implements ISendable {
    private short mType;
    /**
     * This class doesn't override version(), so this is the ISendable default of 0.
     */
    private byte mVersion = version();
    private Size size;
    private int menuHeight;

    public NfcStartEvent(short type, Size size, int menuHeight) {
        mType = type;
        this.size = size;
        this.menuHeight = menuHeight;
    }

    public NfcStartEvent() {
    }

    public static NfcStartEvent fromBinary(ByteBuf binary) {
        NfcStartEvent event = new NfcStartEvent();
        event.mType = binary.readShort();
        event.mVersion = binary.readByte();
        int width = binary.readInt();
        int height = binary.readInt();
        event.size = new Size(width, height);
        event.menuHeight = binary.readInt();
        return event;
    }

    public int getMenuHeight() {
        return menuHeight;
    }

    public Size getSize() {
        if (size != null) {
            return size;
        }
        return null;
    }

    @Override
    public ByteBuf toBinary() {
        // A null size is replaced by 0x0 and kept, so after a toBinary call getSize returns that
        // 0x0 object instead of null.
        if (this.size == null) {
            size = new Size(0,0);
        }
        // Writes 2+1+4+4+4 = 15 bytes.
        ByteBuf binary = Unpooled.buffer(17);
        binary.writeShort(mType);
        binary.writeByte(mVersion);
        binary.writeInt(size.getWidth());
        binary.writeInt(size.getHeight());
        binary.writeInt(menuHeight);
        return binary;
    }

    @Override
    public String toString() {
        return "BinaryEvent{" +
                "mType=" + mType +
                ", mVersion=" + mVersion +
                ", size='" + size + '\'' +
                '}';
    }

}
