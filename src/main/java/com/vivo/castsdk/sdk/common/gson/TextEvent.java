/*
 * Encodes a text-input event as a binary message: two bytes of event type, then a version byte,
 * then a body that depends on the type. Type 101 carries only text, types 102 and 103 carry a
 * cursor position plus text, and type 104 carries the lengths before and after the cursor.
 * toBinary builds the bytes once and caches them in mBinaryContent, and fromBinary switches on the
 * same type values to read them back.
 */
package com.vivo.castsdk.sdk.common.gson;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.vivo.castmodule.SerializableMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 作用：文字输入事件
 */
public class TextEvent implements SerializableMessage {
    // 输入的字符串
    @SerializedName("text")
    private String text;
    //更新后光标 的位置
    @SerializedName("newCursorPosition")
    private int newCursorPosition;
    //光标前选中区的长度
    @SerializedName("beforeLength")
    private int beforeLength;
    //光标后选中区的长度
    @SerializedName("afterLength")
    private int afterLength;
    @SerializedName("textEventType")
    private int textEventType;

    private byte mVersion = version();
    /**
     * Filled on the first toBinary call and returned on every later call. Setters called
     * afterwards do not change the encoded bytes.
     */
    private ByteBuf mBinaryContent;

    @Override
    public String toString() {
        return "TextEvent{" +
                "text='" + text + '\'' +
                ", newCursorPosition=" + newCursorPosition +
                ", beforeLength=" + beforeLength +
                ", afterLength=" + afterLength +
                ", textEventType=" + textEventType +
                ", mVersion=" + mVersion +
                ", mBinaryContent=" + mBinaryContent +
                '}';
    }

    /**
     * Fixes the type to 104, so text and newCursorPosition stay unset and are not encoded.
     */
    public TextEvent(int beforeLength, int afterLength) {
        this.textEventType = 104;
        this.beforeLength = beforeLength;
        this.afterLength = afterLength;
    }

    public TextEvent(int textEventType, String text, int newCursorPosition) {
        this.textEventType = textEventType;
        this.text = text;
        this.newCursorPosition = newCursorPosition;
    }

    public TextEvent() {
    }

    public int getAfterLength() {
        return afterLength;
    }

    public int getBeforeLength() {
        return beforeLength;
    }

    public int getNewCursorPosition() {
        return newCursorPosition;
    }

    public String getText() {
        return text;
    }

    public int getTextEventType() {
        return textEventType;
    }

    public void setAfterLength(int afterLength) {
        this.afterLength = afterLength;
    }

    public void setBeforeLength(int beforeLength) {
        this.beforeLength = beforeLength;
    }

    public void setNewCursorPosition(int newCursorPosition) {
        this.newCursorPosition = newCursorPosition;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextEventType(int textEventType) {
        this.textEventType = textEventType;
    }

    /**
     * The type is read as a short and widened to int. The text length is capacity minus the bytes
     * already read, so the buffer must hold exactly one event starting at its first byte. For a
     * type outside 101 to 104 nothing more is read, and the version keeps its default.
     */
    public static TextEvent fromBinary(ByteBuf buffer) {
        TextEvent textEvent = new TextEvent();
        textEvent.textEventType = buffer.readShort();

        //取出剩余的字节。
        byte[] bytesBuff;
        switch (textEvent.textEventType) {
            case 101:
                textEvent.mVersion = buffer.readByte();//取出版本
                bytesBuff = new byte[buffer.capacity() - 3];
                buffer.readBytes(bytesBuff);
                textEvent.text = new String(bytesBuff);
                break;
            case 102:
            case 103:
                textEvent.mVersion = buffer.readByte();//取出版本
                textEvent.newCursorPosition = buffer.readInt();
                // 7 = 2 type + 1 version + 4 cursor. For example, a 9-byte message of type 102
                // leaves 2 bytes of text.
                bytesBuff = new byte[buffer.capacity() - 7];
                buffer.readBytes(bytesBuff);
                textEvent.text = new String(bytesBuff);
                break;
            case 104:
                textEvent.mVersion = buffer.readByte();//取出版本
                textEvent.beforeLength = buffer.readInt();
                textEvent.afterLength = buffer.readInt();
                break;
        }


        return textEvent;
    }

    @Override
    public ByteBuf toBinary() {
        if (mBinaryContent == null) {
            byte[] bytesContent;
            String txt = this.text;
            // Null or empty text is sent as zero bytes, so it decodes as "" rather than null.
            if (TextUtils.isEmpty(txt)) {
                txt = "";
            }
            bytesContent = txt.getBytes();

            // 头部为 2 字节类型 + 1 字节版本
            switch (textEventType) {
                case 101:
                    mBinaryContent = Unpooled.buffer(bytesContent.length + 3);
                    mBinaryContent.writeShort((short) textEventType);
                    mBinaryContent.writeByte(mVersion);
                    mBinaryContent.writeBytes(bytesContent);
                    break;
                case 102:
                case 103:
                    // For "ab" with type 102 this is 2 + 7 = 9 bytes: type, version, cursor, then
                    // the text.
                    mBinaryContent = Unpooled.buffer(bytesContent.length + 7);
                    mBinaryContent.writeShort((short) textEventType);
                    mBinaryContent.writeByte(mVersion);
                    mBinaryContent.writeInt(newCursorPosition);
                    mBinaryContent.writeBytes(bytesContent);
                    break;
                case 104:
                    // A fixed 11 bytes: 2 type + 1 version + 4 beforeLength + 4 afterLength; any
                    // text is ignored.
                    mBinaryContent = Unpooled.buffer(11);
                    mBinaryContent.writeShort((short) textEventType);
                    mBinaryContent.writeByte(mVersion);
                    mBinaryContent.writeInt(beforeLength);
                    mBinaryContent.writeInt(afterLength);
                    break;
            }
        }
        // Stays null when textEventType is not one of 101 to 104, so the caller gets null in that
        // case.
        return mBinaryContent;
    }
}
