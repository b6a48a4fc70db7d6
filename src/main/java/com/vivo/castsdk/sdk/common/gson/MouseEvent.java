/*
 * Carries a mouse event (action, buttons, and a position with screen size) as a fixed 27-byte
 * binary message or as Gson JSON, where the position object sits under the key "position". The
 * binary form holds type, version, action, buttons and the four position ints; id is sent only
 * through JSON, so after fromBinary it is 0.
 */
package com.vivo.castsdk.sdk.common.gson;

import com.google.gson.annotations.SerializedName;
import com.vivo.castmodule.SerializableMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class MouseEvent implements SerializableMessage {
    @SerializedName("action")
    private int action;
    @SerializedName("buttons")
    private int buttons;
    @SerializedName("id")
    private int id;
    @SerializedName("position")
    private UnPackedPosition unPackedPosition;
    /**
     * Defaults to 105; fromBinary replaces it with the value read from the buffer.
     */
    private short mType = TYPE_MOUSE_EVENT;

    private static final short TYPE_MOUSE_EVENT = 105;
    private byte mVersion = version();

    public MouseEvent() {
    }

    /**
     * Leaves id at 0.
     */
    public MouseEvent(int action, int buttons, UnPackedPosition unPackedPosition) {
        this.action = action;
        this.buttons = buttons;
        this.unPackedPosition = unPackedPosition;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAction() {
        return this.action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getButtons() {
        return this.buttons;
    }

    public void setButtons(int buttons) {
        this.buttons = buttons;
    }

    public UnPackedPosition getUnPackedPosition() {
        return this.unPackedPosition;
    }

    public void setUnPackedPosition(UnPackedPosition unPackedPosition) {
        this.unPackedPosition = unPackedPosition;
    }

    public static MouseEvent fromBinary(ByteBuf buf) {
        MouseEvent mouseEvent = new MouseEvent();
        mouseEvent.mType = buf.readShort();
        mouseEvent.mVersion = buf.readByte();
        mouseEvent.action = buf.readInt();
        mouseEvent.buttons = buf.readInt();
        // Position ints are read as x, y, height and width, the order in which toBinary writes
        // them, and are passed to the UnPackedPosition constructor in that order.
        int point_x = buf.readInt();
        int point_y = buf.readInt();
        int screen_height = buf.readInt();
        int screen_width = buf.readInt();
        mouseEvent.unPackedPosition = new UnPackedPosition(point_x, point_y, screen_height, screen_width);
        return mouseEvent;
    }

    @Override // com.vivo.castmodule.SerializableMessage
    public ByteBuf toBinary() {
        // A missing position is replaced with all zeros and stored in the field, so this changes
        // the object itself, and later getUnPackedPosition calls return that position instead of
        // null.
        if (this.unPackedPosition == null) {
            this.unPackedPosition = new UnPackedPosition(0, 0, 0, 0);
        }

        // 27 bytes: type 2, version 1 and six ints of 4 each.
        int capacity = 2 + 1 + (4 * 6);
        ByteBuf binaryBuf = Unpooled.buffer(capacity);
        binaryBuf.writeShort(this.mType);
        binaryBuf.writeByte(this.mVersion);
        binaryBuf.writeInt(this.action);
        binaryBuf.writeInt(this.buttons);
        binaryBuf.writeInt(this.unPackedPosition.getPoint_x());
        binaryBuf.writeInt(this.unPackedPosition.getPoint_y());
        binaryBuf.writeInt(this.unPackedPosition.getScreen_height());
        binaryBuf.writeInt(this.unPackedPosition.getScreen_width());
        return binaryBuf;
    }

    @Override // java.lang.Object
    public String toString() {
        return "MouseEvent{id=" + this.id + ", action=" + this.action + ", buttons=" + this.buttons + ", unPackedPosition=" + this.unPackedPosition + ", mType=" + ((int) this.mType) + ", mVersion=" + ((int) this.mVersion) + '}';
    }
}
