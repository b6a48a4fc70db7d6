/*
 * Describes one scroll input as message type 106: horizontal and vertical scroll amounts, the
 * pointer position with screen size, and a wheel ratio. toBinary writes a fixed 31-byte frame.
 * fromBinary reads the same fields back in the same order and rebuilds the position from four
 * ints. Gson maps the same data under the SerializedName keys.
 */
package com.vivo.castsdk.sdk.common.gson;

import com.google.gson.annotations.SerializedName;
import com.vivo.castmodule.SerializableMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class ScrollEvent implements SerializableMessage {
    @SerializedName("hscroll")
    private int hscroll;
    @SerializedName("vscroll")
    private int vscroll;
    @SerializedName("position")
    private UnPackedPosition unPackedPosition;
    /**
     * Defaults to 1.0, so an event built with the no-arg constructor, or read from JSON without
     * wheel_radio, still carries a ratio.
     */
    @SerializedName("wheel_radio")
    private float wheelRadio = 1.0f;
    /**
     * Message type id; only fromBinary changes it.
     */
    private short mType = 106;
    private byte mVersion = version();

    public static ScrollEvent fromBinary(ByteBuf byteBuf) {
        ScrollEvent scrollEvent = new ScrollEvent();
        scrollEvent.mType = byteBuf.readShort();
        scrollEvent.mVersion = byteBuf.readByte();
        scrollEvent.hscroll = byteBuf.readInt();
        scrollEvent.vscroll = byteBuf.readInt();
        int pointX = byteBuf.readInt();
        int pointY = byteBuf.readInt();
        // Height is read before width, in the same order toBinary writes them.
        int screenHeight = byteBuf.readInt();
        int screenWidth = byteBuf.readInt();
        scrollEvent.unPackedPosition = new UnPackedPosition(pointX, pointY, screenHeight, screenWidth);
        scrollEvent.wheelRadio = byteBuf.readFloat();
        return scrollEvent;
    }

    public ScrollEvent(int hscroll, int vscroll, UnPackedPosition unPackedPosition, float wheelRadio) {
        this.hscroll = hscroll;
        this.vscroll = vscroll;
        this.unPackedPosition = unPackedPosition;
        this.wheelRadio = wheelRadio;
    }

    public ScrollEvent() {

    }


    public int getHscroll() {
        return hscroll;
    }

    public UnPackedPosition getUnPackedPosition() {
        return unPackedPosition;
    }

    public int getVscroll() {
        return vscroll;
    }

    public float getWheelRadio() {
        return wheelRadio;
    }

    public void setHscroll(int hscroll) {
        this.hscroll = hscroll;
    }

    public void setUnPackedPosition(UnPackedPosition unPackedPosition) {
        this.unPackedPosition = unPackedPosition;
    }

    public void setVscroll(int vscroll) {
        this.vscroll = vscroll;
    }

    public void setWheelRadio(float wheelRadio) {
        this.wheelRadio = wheelRadio;
    }

    @Override
    public String toString() {
        return "ScrollEvent{" +
                "hscroll=" + hscroll +
                ", vscroll=" + vscroll +
                ", unPackedPosition=" + unPackedPosition +
                ", wheelRadio=" + wheelRadio +
                ", mType=" + mType +
                ", mVersion=" + mVersion +
                '}';
    }

    @Override
    public ByteBuf toBinary() {
        // A missing position is replaced with an all-zero one so the frame keeps its fixed size;
        // the replacement stays on the object.
        if (unPackedPosition == null) {
            unPackedPosition = new UnPackedPosition(0, 0, 0, 0);
        }
        // 2 for the type + 1 for the version + six 4-byte ints (two scroll amounts, x, y, height,
        // width) + a 4-byte float = 31 bytes, exactly what is written below.
        ByteBuf byteBuf = Unpooled.buffer(2 + 1 + 6 * 4 + 4);
        byteBuf.writeShort(mType);
        byteBuf.writeByte(mVersion);
        byteBuf.writeInt(hscroll);
        byteBuf.writeInt(vscroll);
        byteBuf.writeInt(unPackedPosition.getPoint_x());
        byteBuf.writeInt(unPackedPosition.getPoint_y());
        byteBuf.writeInt(unPackedPosition.getScreen_height());
        byteBuf.writeInt(unPackedPosition.getScreen_width());
        byteBuf.writeFloat(wheelRadio);
        return byteBuf;
    }
}
