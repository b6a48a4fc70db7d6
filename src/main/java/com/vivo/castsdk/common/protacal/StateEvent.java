/*
 * Carries an event code with one int state, serialized as a 2-byte type, a 1-byte version and a
 * 4-byte state, 7 bytes in all. fromBinary reads them in the same order.
 */
package com.vivo.castsdk.common.protacal;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class StateEvent implements ISendable {
    private short mType;
    /**
     * This is the ISendable default of 0.
     */
    private byte mVersion = version();
    /**
     * Stays -1 only for an object built with the no-arg constructor and never decoded, because
     * fromBinary overwrites it.
     */
    private int state = -1;

    public StateEvent(short type, int state) {
        mType = type;
        this.state = state;
    }

    public StateEvent() {
    }

    public static StateEvent fromBinary(ByteBuf binary) {
        StateEvent event = new StateEvent();
        event.mType = binary.readShort();
        event.mVersion = binary.readByte();
        event.state = binary.readInt();
        return event;
    }

    public int getState() {
        return this.state;
    }

    @Override
    public ByteBuf toBinary() {
        ByteBuf binary = Unpooled.buffer(9);
        binary.writeShort(mType);
        binary.writeByte(mVersion);
        binary.writeInt(state);
        return binary;
    }

    @Override
    public String toString() {
        return "BinaryEvent{" +
                "mType=" + mType +
                ", mVersion=" + mVersion +
                ", state='" + state + '\'' +
                '}';
    }

}
