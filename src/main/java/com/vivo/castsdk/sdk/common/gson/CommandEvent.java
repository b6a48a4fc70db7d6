/*
 * Carries a command (action code, id and optional text) and converts it to and from a Netty
 * ByteBuf. The binary form is a short type tag, a version byte, the action and id as 4-byte ints,
 * then the text bytes with no length prefix. The text must therefore come last and runs to the end
 * of the buffer. toString maps the known action codes to names for logging.
 */
package com.vivo.castsdk.sdk.common.gson;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.vivo.castmodule.SerializableMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class CommandEvent implements SerializableMessage {
    /**
     * These codes are used only by actionToString for log names; the action field itself accepts
     * any int.
     */
    private static final int COMMAND_BACK_OR_SCREEN_ON = 0;
    private static final int COMMAND_CHANGE_IMAGE_QUALITY = 1;
    private static final int COMMAND_CHANGE_AUDIO_STATE = 2;
    private static final int COMMAND_MOUSE_DRAG = 3;
    private static final int COMMAND_CHANGE_CALL_STATE = 4;
    private static final int COMMAND_CHANGE_SHOW_NOTIFICATION = 5;
    private static final int COMMAND_REQUEST_KEY_FRAME = 6;

    @SerializedName("action")
    private int action;
    @SerializedName("id")
    private int id;
    @SerializedName("text")
    private String text;
    /**
     * Type tag written first by toBinary; fromBinary overwrites it with whatever tag the buffer
     * holds.
     */
    private short mType = 107;
    private byte mVersion = version();

    public CommandEvent() {
    }

    public CommandEvent(int action, int id, String text) {
        this.action = action;
        this.id = id;
        this.text = text;
    }

    /**
     * Expects the buffer to start at the type tag and consumes every remaining readable byte as
     * text, so it must receive exactly one message. A message sent with null or empty text comes
     * back as "" rather than null. Text is decoded with the platform default charset.
     */
    public static CommandEvent fromBinary(ByteBuf byteBuf) {
        CommandEvent commandEvent = new CommandEvent();
        commandEvent.mType = byteBuf.readShort();
        commandEvent.mVersion = byteBuf.readByte();
        commandEvent.action = byteBuf.readInt();
        commandEvent.id = byteBuf.readInt();
        byte[] result = new byte[byteBuf.readableBytes()];
        byteBuf.readBytes(result);
        commandEvent.text = new String(result);
        return commandEvent;
    }

    public int getAction() {
        return action;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public ByteBuf toBinary() {
        // Null and empty text both become zero bytes. The capacity of 11 covers the 2+1+4+4 header
        // bytes, so action 1, id 5 and text "ab" give a 13-byte buffer.
        byte[] content = (TextUtils.isEmpty(text) ? "" : text).getBytes();
        ByteBuf buffer;
        buffer = Unpooled.buffer(content.length + 11);
        buffer.writeShort(mType);
        buffer.writeByte(mVersion);
        buffer.writeInt(action);
        buffer.writeInt(id);
        buffer.writeBytes(content);
        return buffer;
    }

    private String actionToString(int actionCode) {
        switch (actionCode) {
            case COMMAND_BACK_OR_SCREEN_ON:
                return "COMMAND_BACK_OR_SCREEN_ON";

            case COMMAND_CHANGE_IMAGE_QUALITY:
                return "COMMAND_CHANGE_IMAGE_QUALITY";

            case COMMAND_CHANGE_AUDIO_STATE:
                return "COMMAND_CHANGE_AUDIO_STATE";

            case COMMAND_MOUSE_DRAG:
                return "COMMAND_MOUSE_DRAG";

            case COMMAND_CHANGE_CALL_STATE:
                return "COMMAND_CHANGE_CALL_STATE";

            case COMMAND_CHANGE_SHOW_NOTIFICATION:
                return "COMMAND_CHANGE_SHOW_NOTIFICATION";

            case COMMAND_REQUEST_KEY_FRAME:
                return "COMMAND_REQUEST_KEY_FRAME";

            // Unknown codes log as an empty string.
            default:
                break;
        }
        return "";
    }

    @Override
    public String toString() {
        return "CommandEvent{"
            + "action="
            + actionToString(action)
            + ", id="
            + id
            + ", text='"
            + text
            + '\''
            + ", mType="
            + mType
            + ", mVersion="
            + mVersion
            + '}';
    }
}
