/*
 * Encodes and decodes a small event record as a fixed big-endian layout: a 2-byte type, a 1-byte
 * version and a 4-byte state, 7 bytes in all. fromBinary reads the fields in exactly the order
 * toBinary writes them, so any change to one must be made to the other.
 */
package com.vivo.castmodule;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class BinaryEvent implements SerializableMessage {
    private short mType;
    private byte mVersion;
    private int state;

    /**
     * An event built this way has type 0 and state -1, which marks it as carrying no state.
     */
    public BinaryEvent() {
        this.mVersion = version();
        this.state = -1;
    }

    /**
     * Consumes 7 bytes from the buffer's reader index and advances it; the version read from the
     * wire overwrites the one the constructor set, and fewer than 7 readable bytes makes the Netty
     * reads throw.
     */
    public static BinaryEvent fromBinary(ByteBuf byteBuf) {
        BinaryEvent event = new BinaryEvent();
        event.mType = byteBuf.readShort();
        event.mVersion = byteBuf.readByte();
        event.state = byteBuf.readInt();
        return event;
    }

    @Override
    public ByteBuf toBinary() {
        ByteBuf byteBuf = Unpooled.buffer(9);
        byteBuf.writeShort(this.mType);
        byteBuf.writeByte(this.mVersion);
        byteBuf.writeInt(this.state);
        return byteBuf;
    }

    @Override
    public String toString() {
        return "BinaryEvent{" + "mType=" + this.mType + ", mVersion=" + this.mVersion + ", state='" + this.state + '\'' + '}';
    }

    public BinaryEvent(short type, int state) {
        this.mVersion = version();
        this.mType = type;
        this.state = state;
    }

    public int getState() {
        return this.state;
    }
}
