/*
 * Carries the input state of a text field, whether input is active plus horizontal, marker top and
 * cursor x and y positions, either as a fixed 20-byte binary message or as Gson JSON.
 */
package com.vivo.castsdk.sdk.common.gson;

import com.google.gson.annotations.SerializedName;
import com.vivo.castmodule.SerializableMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class InputInfo implements SerializableMessage {
    @SerializedName("cursorX")
    public float cursorX;
    @SerializedName("cursorY")
    public float cursorY;
    @SerializedName("horizontal")
    public float horizontal;
    @SerializedName("isInput")
    public boolean isInput;
    @SerializedName("markerTop")
    public float markerTop;
    /**
     * The default message type is 1012; fromBinary overwrites it with whatever value the buffer
     * holds.
     */
    public short mType = 1012;
    private byte mVersion = version();
    @SerializedName("closeSoftKeyboard")
    public boolean closeSoftKeyboard = false;

    public static InputInfo fromBinary(ByteBuf buf) {
        InputInfo inputInfo = new InputInfo();
        inputInfo.mType = buf.readShort();
        inputInfo.mVersion = buf.readByte();
        inputInfo.isInput = buf.readBoolean();
        inputInfo.horizontal = buf.readFloat();
        inputInfo.markerTop = buf.readFloat();
        inputInfo.cursorX = buf.readFloat();
        inputInfo.cursorY = buf.readFloat();
        return inputInfo;
    }

    @Override // com.vivo.castmodule.SerializableMessage
    public ByteBuf toBinary() {

        // 20 bytes: type 2, version 1, isInput flag 1 and four floats of 4 each. The order of the
        // floats must match fromBinary.
        int capacity = 2 + 1 + 1 + (4 * 4);
        ByteBuf binaryBuf = Unpooled.buffer(capacity);
        binaryBuf.writeShort(this.mType);
        binaryBuf.writeByte(this.mVersion);
        binaryBuf.writeBoolean(this.isInput);
        binaryBuf.writeFloat(this.horizontal);
        binaryBuf.writeFloat(this.markerTop);
        binaryBuf.writeFloat(this.cursorX);
        binaryBuf.writeFloat(this.cursorY);
        return binaryBuf;
    }

    public String toString() {
        return "InputInfo{isInput=" + this.isInput + ", horizontal=" + this.horizontal + ", markerTop=" + this.markerTop + ", cursorX=" + this.cursorX + ", cursorY=" + this.cursorY + ", mType=" + ((int) this.mType) + ", mVersion=" + ((int) this.mVersion) + ", closeSoftKeyboard=" + this.closeSoftKeyboard + '}';
    }
}
