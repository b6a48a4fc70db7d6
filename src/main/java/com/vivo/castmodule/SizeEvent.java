/*
 * Carries a width-height size plus an extra int as a fixed 15-byte Netty message. toBinary writes
 * type, version, width, height and extra in that order, and fromBinary reads them back in the same
 * order.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.gson.Size;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class SizeEvent implements SerializableMessage {
    private short type;
    /**
     * Outgoing events use version(); fromBinary overwrites it with the version byte read from the
     * buffer.
     */
    private byte version = version();
    private Size size;
    private int extra;

    public SizeEvent() {

    }

    public SizeEvent(short type, Size size, int extra) {
        this.type = type;
        this.size = size;
        this.extra = extra;
    }

    /**
     * Needs at least 15 readable bytes and advances the reader index by exactly 15, so several
     * events can be read back to back from one buffer.
     */
    public static SizeEvent fromBinary(ByteBuf byteBuf) {
        SizeEvent event = new SizeEvent();
        event.type = byteBuf.readShort();
        event.version = byteBuf.readByte();
        int width = byteBuf.readInt();
        int height = byteBuf.readInt();
        event.size = new Size(width, height);
        event.extra = byteBuf.readInt();

        return event;
    }

    public Size getSize() {
        if (size != null)
            return size;
        else
            return null;
    }

    public int getExtra() {
        return extra;
    }

    @Override
    public ByteBuf toBinary() {
        if (size == null) {
            // A null size is replaced and kept as 0x0, so the message always has its full 15 bytes
            // and later getSize calls return this 0x0 size.
            size = new Size(0, 0);
        }
        // + 2 bytes for type
        // + 1 bytes for version
        // + 4 bytes for width
        // + 4 bytes for height
        // + 4 bytes for extra
        final ByteBuf byteBuf = Unpooled.buffer(2 + 1 + 4 + 4 + 4);
        // Netty writes each value big-endian, so a 1080x2340 size gives 15 bytes, with the width
        // bytes 00 00 04 38 at offsets 3 to 6.
        byteBuf.writeShort(type);
        byteBuf.writeByte(version);
        byteBuf.writeInt(size.getWidth());
        byteBuf.writeInt(size.getHeight());
        byteBuf.writeInt(extra);
        return byteBuf;
    }

    @Override
    public String toString() {
        return "BinaryEvent{" +
                "mType=" + type +
                ", mVersion=" + version +
                ", size='" + size + '\'' +
                '}';
    }
}
