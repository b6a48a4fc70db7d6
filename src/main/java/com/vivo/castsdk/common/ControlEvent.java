/*
 * Represents one reverse-control input event passed between devices during casting. Factories
 * build exit, keycode, text, composing, delete, motion, scroll, command and touch variants, each
 * tagged with a numeric type (-1 or 100 to 108). toBinary and fromBinary encode and decode only
 * the keycode (100) and touch (108) layouts, in a fixed big-endian field order that both ends must
 * share; for any other type toBinary returns null. generateMotionEvent turns a single-pointer
 * motion event into a system MotionEvent, merging it with the other held-down pointers kept in a
 * map that the caller owns. The encoded buffer is cached, so fields changed after the first
 * toBinary call are not reflected in it.
 */
package com.vivo.castsdk.common;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.vivo.castsdk.common.bean.Device;
import com.vivo.castmodule.Position;
import com.vivo.castsdk.common.protacal.ISendable;
import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.gson.TouchEvent;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.castmodule.EventController;
import com.vivo.easy.logger.EasyLog;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;

/**
 * 用于描述反向控制事件的实体类.
 */
public final class ControlEvent implements ISendable {
    private static final String TAG = "ControlEvent";

    public static final int COMMAND_BACK_OR_SCREEN_ON = 0;
    public static final int COMMAND_CHANGE_IMAGE_QUALITY = 1;
    public static final int COMMAND_CHANGE_AUDIO_STATE = 2;

    public static final int COMMAND_MOUSE_DRAG = 3;

    public static final int COMMAND_CHANGE_CALL_STATE = 4;

    // 打开/关闭 投屏显示抬头
    public static final int COMMAND_CHANGE_SHOW_NOTIFICATION = 5;

    public static final int COMMAND_REQUEST_KEY_FRAME = 6;

    /**
     * Pointer id for motion events, used as the key in multiTouchPoints; command events carry an
     * id here as well.
     */
    private int id;        // 事件id

    private int type;        // 事件类型

    private int action;        // 事件action

    private int keycode;        // 事件keyCode

    private long actionDownTime; // The time (in  SystemClock#uptimeMillis) when the user originally pressed down to start a stream of position events.

    /**
     * Scroll multiplier carried by scroll events; it stays 1 for every other type.
     */
    private float wheelRadio = 1.0f;

    private String text;
    /**
     * Cursor target and deletion lengths for the text-editing event types.
     */
    private int newCursorPosition, beforeLength, afterLength;

    /**
     * Timestamps copied from the source TouchEvent and sent as 8-byte longs in the touch layout.
     */
    private long mEventTime, mDownTime;
    private int buttonState;    //按键状态
    private int pointerCount;    //触点个数
    private int deviceId = 0;    //设备ID
    private int edgeFlags;      //边运动
    private int flags;      //MotionEvent类中对应flags
    private int source;     //事件来源
    private float xPrecision = 1.0f;    //x精度
    private float yPrecision = 1.0f;    //y精度
    private int metaState;    //MetaState事件
    /**
     * Protocol version from version(), written into each encoded packet; fromBinary replaces it
     * with the sender's value.
     */
    private byte mVersion = version();

    private int buttons;
    /**
     * Positions in video coordinates: motion and scroll events hold one, and touch events hold one
     * per pointer coordinate.
     */
    private Position[] positionsArray;
    private int vScroll, hScroll;

    private MotionEvent.PointerCoords[] pointerCoords;
    private MotionEvent.PointerProperties[] pointerProperties;
    private int mVideoWidth;      //当前视频的宽度
    private int mVideoHeight;

    /**
     * Encoded form, built on the first toBinary call and returned unchanged afterwards.
     */
    private ByteBuf mBinaryContent;

    /**
     * Instances come only from the factories or fromBinary, each of which sets the type.
     */
    private ControlEvent() {
    }

    public static ControlEvent createExitControlEvent() {
        ControlEvent event = new ControlEvent();
        // Type -1 marks an exit request and has no binary layout.
        event.type = -1;
        return event;
    }

    public static ControlEvent createKeycodeControlEvent(int action, int keycode, int metaState) {
        ControlEvent event = new ControlEvent();
        // Type 100 is the only factory event besides touch that toBinary can encode.
        event.type = 100;
        event.action = action;
        event.keycode = keycode;
        event.metaState = metaState;
        return event;
    }


    public static ControlEvent createTextControlEvent(String text) {
        ControlEvent event = new ControlEvent();
        // Type 101 carries text only; the overload that also takes a cursor position uses type
        // 102.
        event.type = 101;
        event.text = text;
        return event;
    }

    public static ControlEvent createTextControlEvent(String text, int newCursorPosition) {
        ControlEvent event = new ControlEvent();
        event.type = 102;
        event.text = text;
        event.newCursorPosition = newCursorPosition;
        return event;
    }

    public static ControlEvent createComposingTextControlEvent(String text, int newCursorPosition) {
        ControlEvent event = new ControlEvent();
        // Type 103 carries text that is still being composed, plus a cursor position.
        event.type = 103;
        event.text = text;
        event.newCursorPosition = newCursorPosition;
        return event;
    }

    public static ControlEvent createDeleteSurroundingTextControlEvent(int beforeLength, int afterLength) {
        ControlEvent event = new ControlEvent();
        // Type 104 holds how many characters to remove before and after the cursor.
        event.type = 104;
        event.beforeLength = beforeLength;
        event.afterLength = afterLength;
        return event;
    }

    public static ControlEvent createMotionControlEvent(int action, int buttons, Position position, int id) {
        ControlEvent event = new ControlEvent();
        // Type 105 holds a single pointer; the id lets generateMotionEvent follow the same finger
        // across down, move and up.
        event.type = 105;
        event.id = id;
        event.action = action;
        event.buttons = buttons;
        event.positionsArray = new Position[]{position};
        return event;
    }

    public static ControlEvent createScrollControlEvent(Position position, int hScroll, int vScroll, float wheelRadio) {
        ControlEvent event = new ControlEvent();
        // Type 106 carries one position with horizontal and vertical scroll amounts.
        event.type = 106;
        event.positionsArray = new Position[]{position};
        event.hScroll = hScroll;
        event.vScroll = vScroll;
        event.wheelRadio = wheelRadio;
        return event;
    }

    public static ControlEvent createCommandControlEvent(int action, int id, String text) {
        ControlEvent event = new ControlEvent();
        // Type 107 keeps the command code in action, with text as an optional payload.
        event.type = 107;
        event.action = action;
        event.id = id;
        event.text = text;
        return event;
    }


    public static ControlEvent createTouchControlEvent(TouchEvent events) {
        ControlEvent event = new ControlEvent();
        // Type 108 copies a whole multi-pointer event, but deviceId is forced to 0 and both
        // precisions to 1 instead of being taken from the source.
        event.type = 108;
        event.action = events.getAction();
        event.buttonState = events.getButtonState();
        event.pointerCount = events.getPointerCount();
        event.metaState = events.getMetaState();
        event.mVideoWidth = events.getVideoWidth();
        event.mVideoHeight = events.getVideoHeight();
        event.pointerCoords = events.getPointerCoords();
        event.pointerProperties = events.getPointerProperties();
        event.deviceId = 0;
        event.edgeFlags = events.getEdgeFlags();
        event.flags = events.getFlags();
        event.source = events.getSource();
        event.xPrecision = 1;
        event.yPrecision = 1;
        // Positions truncate the float coordinates to ints and keep the video size; for example, x
        // 120.7 becomes 120.
        event.positionsArray = new Position[events.getPointerCoords().length];
        for (int i = 0; i < event.positionsArray.length; i++) {
            event.positionsArray[i] = new Position((int) events.getPointerCoords()[i].x, (int) events.getPointerCoords()[i].y, event.mVideoWidth, event.mVideoHeight);
        }
        event.mEventTime = events.getEventTime();
        event.mDownTime = events.getDownTime();
        return event;
    }

    /**
     * Builds the buffer only once; later calls return the same cached instance.
     */
    @Override
    public ByteBuf toBinary() {
        if (mBinaryContent == null) {
            switch (this.type) {
                case 100:
                    // The 10 bytes are: type short 2, version 1, action byte 1, keycode short 2
                    // and metaState int 4. Action and keycode are truncated to those widths.
                    mBinaryContent = Unpooled.buffer(10);
                    mBinaryContent.writeShort((short) type);
                    mBinaryContent.writeByte(mVersion);
                    mBinaryContent.writeByte((byte) action);
                    mBinaryContent.writeShort((short) keycode);
                    mBinaryContent.writeInt(metaState);
                    break;
                case 108:
                    // 54 fixed bytes, plus 36 per coordinate (nine floats) and 8 per property (two
                    // ints); for example, two pointers need 54 + 72 + 16 = 142. Both arrays must
                    // be non-null here.
                    mBinaryContent = Unpooled.buffer(54 + pointerCoords.length * 36 + pointerProperties.length * 8);
                    mBinaryContent.writeShort((short) type);
                    mBinaryContent.writeByte(mVersion);
                    mBinaryContent.writeInt(action);
                    mBinaryContent.writeInt(buttonState);
                    mBinaryContent.writeByte((byte) pointerCount);
                    mBinaryContent.writeInt(metaState);
                    mBinaryContent.writeInt(mVideoWidth);
                    mBinaryContent.writeInt(mVideoHeight);
                    // Array lengths are sent as one signed byte, so each array must hold at most
                    // 127 entries for fromBinary to read them back.
                    mBinaryContent.writeByte((byte) pointerCoords.length);
                    if (pointerCoords.length > 0) {
                        for (MotionEvent.PointerCoords coord : pointerCoords) {
                            mBinaryContent.writeFloat(coord.x);
                            mBinaryContent.writeFloat(coord.y);
                            mBinaryContent.writeFloat(coord.pressure);
                            mBinaryContent.writeFloat(coord.size);
                            mBinaryContent.writeFloat(coord.touchMajor);
                            mBinaryContent.writeFloat(coord.touchMinor);
                            mBinaryContent.writeFloat(coord.toolMajor);
                            mBinaryContent.writeFloat(coord.toolMinor);
                            mBinaryContent.writeFloat(coord.orientation);
                        }
                    }
                    mBinaryContent.writeByte((byte) pointerProperties.length);
                    if (pointerProperties.length > 0) {
                        for (MotionEvent.PointerProperties pointerPropertie : pointerProperties) {
                            mBinaryContent.writeInt(pointerPropertie.id);
                            mBinaryContent.writeInt(pointerPropertie.toolType);
                        }
                    }
                    mBinaryContent.writeInt(edgeFlags);
                    mBinaryContent.writeInt(flags);
                    mBinaryContent.writeInt(source);
                    mBinaryContent.writeLong(mEventTime);
                    mBinaryContent.writeLong(mDownTime);
                    break;
            }
        }
        return mBinaryContent;
    }


    /**
     * Reads fields in exactly the order toBinary writes them. For an unknown type, the returned
     * event has only its type set and the rest of the buffer is left unread.
     */
    public static ControlEvent fromBinary(ByteBuf buf) {
        ControlEvent event = new ControlEvent();
        event.type = buf.readShort();
        switch (event.type) {
            case 100:
                event.mVersion = buf.readByte();
                // Byte and short fields are sign-extended, so an action of 200 written as a byte
                // reads back as -56.
                event.action = buf.readByte();
                event.keycode = buf.readShort();
                event.metaState = buf.readInt();
                break;
            case 108:
                event.mVersion = buf.readByte();
                event.action = buf.readInt();
                event.buttonState = buf.readInt();
                event.pointerCount = buf.readByte();
                event.metaState = buf.readInt();
                event.mVideoWidth = buf.readInt();
                event.mVideoHeight = buf.readInt();
                byte coordLength = buf.readByte();
                // When the count is zero or negative, pointerCoords and positionsArray stay null
                // rather than empty.
                if (coordLength > 0) {
                    event.pointerCoords = new MotionEvent.PointerCoords[coordLength];
                    event.positionsArray = new Position[coordLength];
                    for (int i = 0; i < coordLength; i++) {
                        MotionEvent.PointerCoords coord = new MotionEvent.PointerCoords();
                        coord.x = buf.readFloat();
                        coord.y = buf.readFloat();
                        coord.pressure = buf.readFloat();
                        coord.size = buf.readFloat();
                        coord.touchMajor = buf.readFloat();
                        coord.touchMinor = buf.readFloat();
                        coord.toolMajor = buf.readFloat();
                        coord.toolMinor = buf.readFloat();
                        coord.orientation = buf.readFloat();
                        event.pointerCoords[i] = coord;
                        // Positions are rebuilt the same way createTouchControlEvent builds them,
                        // so both ends hold equal positions.
                        event.positionsArray[i] = new Position((int) coord.x, (int) coord.y, event.mVideoWidth, event.mVideoHeight);
                    }
                }
                byte propertesLengt = buf.readByte();
                if (propertesLengt > 0) {
                    event.pointerProperties = new MotionEvent.PointerProperties[propertesLengt];
                    for (int i = 0; i < propertesLengt; i++) {
                        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
                        properties.id = buf.readInt();
                        properties.toolType = buf.readInt();
                        event.pointerProperties[i] = properties;
                    }
                }
                // deviceId and the precisions are not on the wire and are fixed exactly as
                // createTouchControlEvent fixes them.
                event.deviceId = 0;
                event.edgeFlags = buf.readInt();
                event.flags = buf.readInt();
                event.source = buf.readInt();
                event.xPrecision = 1;
                event.yPrecision = 1;
                event.mEventTime = buf.readLong();
                event.mDownTime = buf.readLong();
                break;
        }
        return event;
    }

    /**
     * 转换为系统的MotionEvent实例.
     *
     * @return 系统的MotionEvent实例
     */
    public MotionEvent generateMotionEvent(Map<Integer, ControlEvent> multiTouchPoints, Device device) {
        // Expects a motion event with one position. The map is kept by the caller across calls and
        // holds the down event of each pointer id still pressed. Every position is mapped through
        // device.getPhysicalPoint, and null is returned when this pointer cannot be mapped or the
        // map ends up empty.
        long now = SystemClock.uptimeMillis();
        Point point = device.getPhysicalPoint(this.getPosition()[0]);
        if (point == null) {
            return null;
        }
        // A down event records now as its own down time and joins the map. A move copies its
        // position into the stored down event, so later events for other pointers include the
        // moved finger.
        if (this.getAction() == MotionEvent.ACTION_DOWN) {
            this.actionDownTime = now;
            multiTouchPoints.put(this.getId(), this);
        }
        if (this.getAction() == MotionEvent.ACTION_MOVE) {
            ControlEvent controlEvent = multiTouchPoints.get(this.getId());
            if (controlEvent != null)
                controlEvent.getPosition()[0] = this.getPosition()[0];
        }
        // The map size picks the system action: if another pointer is already down, a down becomes
        // ACTION_POINTER_DOWN and an up becomes ACTION_POINTER_UP. Every other action is sent as a
        // move.
        int action = MotionEvent.ACTION_MOVE;
        if (this.getAction() == MotionEvent.ACTION_DOWN) {
            if (multiTouchPoints.size() > 1) {
                action = MotionEvent.ACTION_POINTER_DOWN;
            } else {
                action = MotionEvent.ACTION_DOWN;
            }
        }

        if (this.getAction() == MotionEvent.ACTION_UP) {
            if (multiTouchPoints.size() > 1) {
                action = MotionEvent.ACTION_POINTER_UP;
            } else {
                action = MotionEvent.ACTION_UP;
            }
        }


        // Both arrays are sized from the map; an entry whose point cannot be mapped is skipped
        // without advancing i.
        MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[multiTouchPoints.size()];
        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[multiTouchPoints.size()];
        int i = 0;
        int mainPoint = 0;
        for (Map.Entry<Integer, ControlEvent> item : multiTouchPoints.entrySet()) {
            ControlEvent controlEvent = item.getValue();
            Point point1 = device.getPhysicalPoint(controlEvent.getPosition()[0]);
            if (point1 == null) {
                continue;
            }
            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            coords.x = point1.x;
            coords.y = point1.y;
            pointerCoords[i] = coords;
            MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
            properties.id = controlEvent.getId();
            pointerProperties[i] = properties;
            // mainPoint is the index of this event's own pointer within the arrays and feeds the
            // pointer-index bits below.
            if (controlEvent.getId() == this.getId()) {
                mainPoint = i;
            }
            i++;
        }


        // The pointer index goes into the bits above ACTION_POINTER_INDEX_SHIFT (8). For example,
        // the pointer at index 1 lifting gives 1 << 8 | ACTION_POINTER_UP (6) = 262.
        if (action != MotionEvent.ACTION_MOVE)
            action = mainPoint << MotionEvent.ACTION_POINTER_INDEX_SHIFT | action;
        int pointCount = multiTouchPoints.size();
        if (pointCount <= 0) {
            EasyLog.d(TAG, "pointCount must be at least 1");
            return null;
        }

        // The lifted pointer is removed only after its arrays are built, so the up event still
        // lists it.
        if (this.getAction() == MotionEvent.ACTION_UP) {
            multiTouchPoints.remove(this.getId());
        }

        // mSourceTag is passed as the flags argument of MotionEvent.obtain and marks events for
        // the PC-sharing handling.
        int mSourceTag = 0;
        if (PcMirroringUtil.isPcAndPhoneAllSupportPcShare()) {
            mSourceTag |= EventController.pcShareEventFlag;
        }

        // This flag needs both the link state to be set and the named file-manager package to be
        // in the foreground.
        if (PCShareManager.getInstance().isLinkPullUp() && "com.android.filemanager".equals(PcMirroringUtil.getForegroundPackageName(CastContextProvider.getInstance().getContext()))) {
            mSourceTag |= EventController.openFileInPcFlag;
        }

        // The down time is this event's actionDownTime and the event time is now. Meta, button,
        // device and edge fields are passed as zero and both precisions as one.
        return MotionEvent.obtain(actionDownTime, now, action, pointCount, pointerProperties, pointerCoords, 0, 0, 1, 1, 0, 0, 4098, mSourceTag);
    }

    public int getType() {
        return type;
    }

    public int getAction() {
        return action;
    }

    public int getKeycode() {
        return keycode;
    }

    public String getText() {
        return text;
    }

    public int getNewCursorPosition() {
        return newCursorPosition;
    }

    public int getBeforeLength() {
        return beforeLength;
    }

    public int getAfterLength() {
        return afterLength;
    }

    public int getButtons() {
        return buttons;
    }

    /**
     * Returns the live array; generateMotionEvent writes into it to update a held pointer's
     * position.
     */
    public Position[] getPosition() {
        return positionsArray;
    }

    public int getVScroll() {
        return vScroll;
    }

    public int getHScroll() {
        return hScroll;
    }

    public float getWheelRadio() {
        return wheelRadio;
    }


    public long getEventTime() {
        return mEventTime;
    }

    public long getDownTime() {
        return mDownTime;
    }

    public int getButtonState() {
        return buttonState;
    }

    public int getPointerCount() {
        return pointerCount;
    }

    public int getMetaState() {
        return metaState;
    }

    public float getxPrecision() {
        return xPrecision;
    }

    public float getyPrecision() {
        return yPrecision;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getEdgeFlags() {
        return edgeFlags;
    }

    public int getFlags() {
        return flags;
    }

    public int getSource() {
        return source;
    }

    public MotionEvent.PointerProperties[] getPointerProperties() {
        return pointerProperties;
    }

    public MotionEvent.PointerCoords[] getPointerCoords() {
        return pointerCoords;
    }

    public int getId() {
        return id;
    }

    public void setNewCursorPosition(int newCursorPosition) {
        this.newCursorPosition = newCursorPosition;
    }

    public void setBeforeLength(int beforeLength) {
        this.beforeLength = beforeLength;
    }

    public void setAfterLength(int afterLength) {
        this.afterLength = afterLength;
    }

    /**
     * Changing the id of an event already stored in multiTouchPoints does not move it to a new
     * key.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Setting a time after toBinary has run does not change the cached buffer.
     */
    public void setEventTime(long eventTime) {
        this.mEventTime = eventTime;
    }

    public void setDownTime(long downTime) {
        this.mDownTime = downTime;
    }

    /**
     * Prints only identity, version and timing fields, not positions or text.
     */
    @Override
    public String toString() {
        return "ControlEvent{" +
                "id=" + id +
                ", type=" + type +
                ", action=" + action +
                ", keycode=" + keycode +
                ", actionDownTime=" + actionDownTime +
                ", mEventTime=" + mEventTime +
                ", mDownTime=" + mDownTime +
                ", mVersion=" + mVersion +
                '}';
    }
}
