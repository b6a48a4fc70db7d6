/*
 * Carries a key event (action, key code and meta state) as a fixed 15-byte binary message with a
 * type and version header, or as Gson JSON. fromBinary reads the fields in the order toBinary
 * writes them.
 */
package com.vivo.castsdk.sdk.common.gson;

import com.google.gson.annotations.SerializedName;
import com.vivo.castmodule.SerializableMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class KeyCodeEvent implements SerializableMessage {
    @SerializedName("action")
    private int action;
    @SerializedName("keycode")
    private int keycode;
    @SerializedName("metastate")
    private int metastate;
    /**
     * Reading the constant declared below works because a static final short with a literal value
     * is a compile-time constant.
     */
    private short mType = KeyCodeEvent.TYPE_KEYCODE_EVENT;

    private static final short TYPE_KEYCODE_EVENT = 100;
    private byte mVersion = version();

    public KeyCodeEvent() {
    }

    /**
     * Sets the three key fields; mType and mVersion keep their defaults of 100 and version().
     */
    public KeyCodeEvent(int action, int keycode, int metastate) {
        this.action = action;
        this.keycode = keycode;
        this.metastate = metastate;
    }

    public int getAction() {
        return this.action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getKeycode() {
        return this.keycode;
    }

    public void setKeycode(int keycode) {
        this.keycode = keycode;
    }

    public int getMetastate() {
        return this.metastate;
    }

    public void setMetastate(int metastate) {
        this.metastate = metastate;
    }

    public static KeyCodeEvent fromBinary(ByteBuf buf) {
        KeyCodeEvent keyCodeEvent = new KeyCodeEvent();
        // Type and version are taken from the buffer as they are, with no check that the type
        // equals 100.
        keyCodeEvent.mType = buf.readShort();
        keyCodeEvent.mVersion = buf.readByte();
        keyCodeEvent.action = buf.readInt();
        keyCodeEvent.keycode = buf.readInt();
        keyCodeEvent.metastate = buf.readInt();
        return keyCodeEvent;
    }

    @Override // com.vivo.castmodule.SerializableMessage
    public ByteBuf toBinary() {
        // 15 bytes: type 2, version 1 and three ints of 4 each.
        int capacity = 2 + 1 + (4 * 3);
        ByteBuf binaryBuf = Unpooled.buffer(capacity);
        binaryBuf.writeShort(this.mType);
        binaryBuf.writeByte(this.mVersion);
        binaryBuf.writeInt(this.action);
        binaryBuf.writeInt(this.keycode);
        binaryBuf.writeInt(this.metastate);
        return binaryBuf;
    }

    public String toString() {
        return "KeyCodeEvent{action=" + this.action + ", keycode=" + this.keycode + ", metastate=" + this.metastate + ", mType=" + ((int) this.mType) + ", mVersion=" + ((int) this.mVersion) + '}';
    }
}
