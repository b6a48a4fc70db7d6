/*
 * Turns remote input into a form that can be sent as bytes and replayed locally as Android touch
 * events. Factory methods set a numeric type code plus only the fields that type uses. toBinary
 * and decode share one byte layout, defined only for key events (type 100) and full touch events
 * (type 108). toMotionEvent turns one pointer update into a MotionEvent, using a caller-owned map
 * from pointer id to the last ControlEvent for that pointer. It adds to the map on action 0,
 * updates it on action 2 and removes from it on action 1, so the map must be the same instance for
 * every event in a gesture.
 */
package com.vivo.castmodule;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.vivo.castsdk.common.bean.Device;
import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.gson.TouchEvent;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.easy.logger.EasyLog;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.Map.Entry;

public final class ControlEvent implements SerializableMessage {

    private static final String TAG = "L";
    private int keycode;
    /**
     * Positions fed to toMotionEvent, which reads only index 0. fromTouchEvent and decode create
     * one entry per pointer coordinate.
     */
    private Position[] touchPoints;

    /**
     * Type code set by the factory: 100 key, 101 text, 102 and 103 typed text, 104 point, 105
     * touch, 106 scaled touch, 107 id key, 108 full touch, -1 empty.
     */
    private int type;
    private int id;

    /**
     * Starts from version() and is replaced by the byte that decode reads; serialized as one byte
     * right after the type.
     */
    private byte version = version();

    private long eventTime;
    private long downTime;

    /**
     * Down time handed to MotionEvent.obtain. Only toMotionEvent sets it, with the local uptime,
     * when action is 0.
     */
    private long actionDownTime;

    private int action;
    private int startX;
    private int startY;
    private String key;
    private float scale = 1.0f;

    private int videoWidth;
    private int videoHeight;

    /**
     * Built on the first toBinary call and returned unchanged afterwards, so setEventTime or any
     * later field change does not alter bytes already built.
     */
    private ByteBuf buffer;

    private int positionX;
    private int positionY;

    private int axisValue;

    private int metaState;
    private int delta;
    /**
     * Kept apart from the array lengths and written as a single byte, so values above 127 do not
     * survive the round trip.
     */
    private int pointerCount;
    private int buttonState;

    private PointerCoords[] pointerCoords;
    private PointerProperties[] pointerProperties;
    /**
     * Never serialized; every factory and decode leave it 0.
     */
    private int reserved = 0;
    private int edgeFlags;
    private int flags;
    private int source;
    private float scaleX=1.0f;
    private float scaleY=1.0f;

    public int getPositionY() {
        return positionY;
    }

    public int getPositionX() {
        return positionX;
    }


    public int getButtonState() {
        return buttonState;
    }

    public int getReserved() {
        return reserved;
    }

    public long getDownTime() {
        return downTime;
    }

    public int getEdgeFlags() {
        return edgeFlags;
    }

    public long getEventTime() {
        return eventTime;
    }

    private ControlEvent() {

    }

    public int getStartX() {
        return startX;
    }

    public int getId() {
        return id;
    }

    public int getKeycode() {
        return keycode;
    }

    public int getMetaState() {
        return metaState;
    }

    public int getDelta() {
        return delta;
    }

    public PointerCoords[] getPointerCoords() {
        return pointerCoords;
    }

    public int getPointerCount() {
        return pointerCount;
    }

    public PointerProperties[] getPointerProperties() {
        return pointerProperties;
    }

    public Position[] getTouchPoints() {
        return touchPoints;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    /**
     * Serializes only types 100 and 108; for any other type nothing is written and null is
     * returned.
     */
    @Override
    public ByteBuf toBinary() {
        if (buffer == null) {
            if (type == 100) {
                // Key layout, 10 bytes: type short, version byte, action byte, keycode short,
                // metaState int. writeByte and writeShort keep only the low 8 and 16 bits of
                // action and keycode.
                buffer = Unpooled.buffer(2 + 1 + 1 + 2 + 4);
                buffer.writeShort(type);
                buffer.writeByte(version);
                buffer.writeByte(action);
                buffer.writeShort(keycode);
                buffer.writeInt(metaState);
            } else if (type == 108) {
                // Fixed fields take 54 bytes, plus 36 per coordinate (nine 4-byte floats) and 8
                // per property (two ints). For example, one coordinate and one property give 54 +
                // 36 + 8 = 98 bytes.
                buffer = Unpooled.buffer(2 + 1 + 4 + 4 + 1 + 4 + 4 + 4 + 1 + pointerCoords.length * 36 + 1 + pointerProperties.length * 8 + 4 + 4 + 4 + 8 + 8);
                buffer.writeShort(type);
                buffer.writeByte(version);
                buffer.writeInt(action);
                buffer.writeInt(buttonState);
                buffer.writeByte((byte) pointerCount);
                buffer.writeInt(metaState);
                buffer.writeInt(videoWidth);
                buffer.writeInt(videoHeight);
                // The counts written here are the array lengths rather than pointerCount, and
                // decode sizes its arrays from these two bytes.
                buffer.writeByte((byte) pointerCoords.length);
                if (pointerCoords.length > 0) {
                    for (PointerCoords coord : pointerCoords) {
                        buffer.writeFloat(coord.x);
                        buffer.writeFloat(coord.y);
                        buffer.writeFloat(coord.pressure);
                        buffer.writeFloat(coord.size);
                        buffer.writeFloat(coord.touchMajor);
                        buffer.writeFloat(coord.touchMinor);
                        buffer.writeFloat(coord.toolMajor);
                        buffer.writeFloat(coord.toolMinor);
                        buffer.writeFloat(coord.orientation);
                    }
                }
                buffer.writeByte((byte) pointerProperties.length);
                if (pointerProperties.length > 0) {
                    for (PointerProperties property : pointerProperties) {
                        buffer.writeInt(property.id);
                        buffer.writeInt(property.toolType);
                    }
                }
                buffer.writeInt(edgeFlags);
                buffer.writeInt(flags);
                buffer.writeInt(source);
                buffer.writeLong(eventTime);
                buffer.writeLong(downTime);
            }
        }
        return buffer;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    @Override
    public String toString() {
        return "ControlEvent{" +
                "id=" + id +
                ", type=" + type +
                ", action=" + action +
                ", keycode=" + keycode +
                ", actionDownTime=" + actionDownTime +
                ", mEventTime=" + eventTime+
                ", mDownTime=" + downTime +
                ", mVersion=" + version +

                '}';
    }

    public int getAction() {
        return action;
    }

    public int getStartY() {
        return startY;
    }

    public float getScale() {
        return scale;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * Sets only positionX and positionY. touchPoints stays null, so toMotionEvent returns null for
     * this event.
     */
    public static ControlEvent createPointEvent(int xx, int yy) {
        ControlEvent event = new ControlEvent();
        event.type = 104;
        event.positionX = xx;
        event.positionY = yy;
        return event;
    }

    public static ControlEvent createKeyEvent(int action, int keyCode, int metaState) {
        ControlEvent event = new ControlEvent();
        event.type = 100;
        event.action = action;
        event.keycode = keyCode;
        event.metaState = metaState;
        return event;
    }

    /**
     * Single-pointer event for toMotionEvent. id is the key into the pointer map, and axisValue is
     * stored but not serialized.
     */
    public static ControlEvent createTouchEvent(int action, int axisValue, Position position, int id) {
        ControlEvent event = new ControlEvent();
        event.type = 105;
        event.action = action;
        event.axisValue = axisValue;
        event.id = id;
        event.touchPoints = new Position[1];
        event.touchPoints[0] = position;
        return event;
    }

    public static ControlEvent createIdKeyEvent(int action, int id, String key) {
        ControlEvent event = new ControlEvent();
        event.type = 107;
        event.action = action;
        event.id = id;
        event.key = key;
        return event;
    }

    public static ControlEvent createScaledTouchEvent(Position position, int startX, int startY, float scale) {
        ControlEvent event = new ControlEvent();
        event.type = 106;
        event.touchPoints = new Position[1];
        event.touchPoints[0] = position;
        event.startX = startX;
        event.startY = startY;
        event.scale = scale;
        return event;
    }

    public static ControlEvent createEmptyEvent() {
        ControlEvent event = new ControlEvent();
        event.type = -1;
        return event;
    }

    /**
     * Stores the rotation in delta; the text goes in key.
     */
    public static ControlEvent createTypedTextEvent(String text,int rotation) {
        ControlEvent event = new ControlEvent();
        event.type = 102;
        event.key = text;
        event.delta=rotation;
        return event;
    }

    public static ControlEvent createTypedTextEventAlt(String text,int rotation) {
        ControlEvent event = new ControlEvent();
        event.type = 103;
        event.key = text;
        event.delta=rotation;
        return event;
    }



    public static ControlEvent createTextEvent(String text) {
        ControlEvent event = new ControlEvent();
        event.type = 101;
        event.key = text;
        return event;
    }

    /**
     * Wraps a TouchEvent as type 108. touchPoints is derived from the coordinates so toMotionEvent
     * can also consume the result.
     */
    public static ControlEvent fromTouchEvent(TouchEvent event) {
        ControlEvent controlEvent = new ControlEvent();
        controlEvent.type = 108;
        controlEvent.action = event.getAction();
        controlEvent.buttonState = event.getButtonState();
        controlEvent.pointerCount = event.getPointerCount();
        controlEvent.metaState = event.getMetaState();
        controlEvent.videoWidth = event.getVideoWidth();
        controlEvent.videoHeight = event.getVideoHeight();
        controlEvent.pointerCoords = event.getPointerCoords();
        controlEvent.pointerProperties = event.getPointerProperties();
        controlEvent.reserved = 0;
        controlEvent.edgeFlags = event.getEdgeFlags();
        controlEvent.flags = event.getFlags();
        controlEvent.source = event.getSource();
        controlEvent.scaleX = 1.0F;
        controlEvent.scaleY = 1.0F;
        controlEvent.touchPoints = new Position[event.getPointerCoords().length];
        for (int i = 0; i < controlEvent.touchPoints.length; i++) {
            PointerCoords coord = event.getPointerCoords()[i];
            // Coordinates are truncated toward zero (for example, 12.9 becomes 12) and paired with
            // the video size.
            controlEvent.touchPoints[i] = new Position((int) coord.x, (int) coord.y, controlEvent.videoWidth, controlEvent.videoHeight);
        }
        controlEvent.eventTime = event.getEventTime();
        controlEvent.downTime = event.getDownTime();

        return controlEvent;
    }

    /**
     * Reads fields in exactly the order toBinary writes them, so any layout change must be made in
     * both methods. For any type other than 100 or 108, only the type is read.
     */
    public static ControlEvent decode(ByteBuf cb) {
        ControlEvent event = new ControlEvent();
        event.type = cb.readShort();
        if (event.type == 100) {
            event.version = cb.readByte();
            event.action = cb.readByte();
            event.keycode = cb.readShort();
            event.metaState = cb.readInt();

        } else if (event.type == 108) {
            event.version = cb.readByte();
            event.action = cb.readInt();
            event.buttonState = cb.readInt();
            event.pointerCount = cb.readByte();
            event.metaState = cb.readInt();
            event.videoWidth = cb.readInt();
            event.videoHeight = cb.readInt();
            // readByte is signed, so a negative count byte becomes an empty array instead of
            // causing an exception.
            int pointerCoordsSize = Math.max(cb.readByte(), 0);
            event.pointerCoords = new PointerCoords[pointerCoordsSize];
            event.touchPoints = new Position[pointerCoordsSize];
            if (pointerCoordsSize > 0) {
                for (int i = 0; i < pointerCoordsSize; i++) {
                    PointerCoords coord = new PointerCoords();
                    coord.x = cb.readFloat();
                    coord.y = cb.readFloat();
                    coord.pressure = cb.readFloat();
                    coord.size = cb.readFloat();
                    coord.touchMajor = cb.readFloat();
                    coord.touchMinor = cb.readFloat();
                    coord.toolMajor = cb.readFloat();
                    coord.toolMinor = cb.readFloat();
                    coord.orientation = cb.readFloat();
                    event.pointerCoords[i] = coord;
                    // Rebuilds touchPoints the same way fromTouchEvent does, so a decoded event
                    // can go straight to toMotionEvent.
                    event.touchPoints[i] = new Position((int) coord.x, (int) coord.y, event.videoWidth, event.videoHeight);

                }
            }
            int pointerPropertiesSize = Math.max(cb.readByte(), 0);
            event.pointerProperties = new PointerProperties[pointerPropertiesSize];
            if (pointerPropertiesSize > 0) {
                for (int i = 0; i < pointerPropertiesSize; i++) {
                    PointerProperties property = new PointerProperties();
                    property.id = cb.readInt();
                    property.toolType = cb.readInt();
                    event.pointerProperties[i] = property;
                }
            }
            event.reserved = 0;
            event.edgeFlags = cb.readInt();
            event.flags = cb.readInt();
            event.source = cb.readInt();
            event.scaleX = 1.0F;
            event.scaleY = 1.0F;

            event.eventTime = cb.readLong();
            event.downTime = cb.readLong();
        }
        return event;
    }

    /**
     * Returns null when there is no first point, when Device cannot map a point, or when no
     * tracked pointer maps. Otherwise it emits every tracked pointer, with this event's action
     * index pointing at its own pointer.
     */
    public MotionEvent toMotionEvent(Map<Integer, ControlEvent> pointsMap, Device dev) {
        // The event is stamped with local uptime; the sender's eventTime is not used here.
        long when = SystemClock.uptimeMillis();
        Position[] points = getTouchPoints();
        if (points == null || points.length == 0 || points[0] == null) {
            return null;
        }
        // Checked before the map is touched, so an unmappable down does not register a pointer.
        Point scaledPoint = dev.getPhysicalPoint((points[0]));
        if (scaledPoint == null) {
            return null;
        }
        // Registering before the actions are derived makes this pointer count in the map sizes
        // used below.
        if (getAction() == 0) {
            actionDownTime = when;
            pointsMap.put(getId(), this);
        }
        // Copies this move's point into the stored event's array slot, so events for other
        // pointers report this pointer's latest position.
        if (getAction() == 2) {
            ControlEvent ce = pointsMap.get(getId());
            if (ce != null) {
                ce.getTouchPoints()[0] = this.getTouchPoints()[0];
            }
        }
        int newAction;
        // A second simultaneous down becomes ACTION_POINTER_DOWN; the first becomes ACTION_DOWN.
        // Every action other than 0 and 1 is treated as a move.
        if (getAction() == 0) {
            if (pointsMap.size() > 1) {
                newAction = MotionEvent.ACTION_POINTER_DOWN;
            } else {
                newAction = MotionEvent.ACTION_DOWN;
            }
        } else {
            newAction = MotionEvent.ACTION_MOVE;
        }
        // An up while other pointers remain becomes ACTION_POINTER_UP; the last pointer becomes
        // ACTION_UP.
        if (getAction() == 1) {
            if (pointsMap.size() > 1) {
                newAction = MotionEvent.ACTION_POINTER_UP;
            } else {
                newAction = MotionEvent.ACTION_UP;
            }
        }
        // The arrays are sized to the map, but entries that cannot be mapped are skipped. Only the
        // first curPointerIndex slots are filled, and that is the count passed to obtain.
        PointerProperties[] pps = new PointerProperties[pointsMap.size()];
        PointerCoords[] pcs = new PointerCoords[pointsMap.size()];
        int curPointerIndex = 0;
        int curPointerId = 0;
        for (Entry<Integer, ControlEvent> entry : pointsMap.entrySet()) {
            ControlEvent value = entry.getValue();
            Position[] valuePoints = value.getTouchPoints();
            if (valuePoints == null || valuePoints.length == 0 || valuePoints[0] == null) {
                continue;
            }
            Point p = dev.getPhysicalPoint(valuePoints[0]);
            if (p == null) {
                continue;
            }
            PointerCoords pc = new PointerCoords();
            pc.x = p.x;
            pc.y = p.y;
            pcs[curPointerIndex] = pc;
            PointerProperties pp = new PointerProperties();
            pp.id = value.getId();
            pps[curPointerIndex] = pp;
            // Records where this event's own pointer sits in the emitted arrays; it stays 0 if
            // that pointer was skipped.
            if (value.getId() == getId()) {
                curPointerId = curPointerIndex;
            }
            curPointerIndex++;
        }
        // Puts the pointer index into the action bits. For example, ACTION_POINTER_DOWN (5) at
        // index 1 gives 5 + (1 << 8) = 261.
        if (newAction != MotionEvent.ACTION_MOVE) {
            newAction = newAction + (curPointerId << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        } else {
            newAction = MotionEvent.ACTION_MOVE;
        }
        int pointCount = curPointerIndex;
        if (pointCount <= 0) {
            EasyLog.error(TAG, "pointCount must be at least 1");
            return null;
        }
        // Removal happens after the arrays are built, so the lifted pointer is still included in
        // its own up event.
        if (getAction() == 1) {
            pointsMap.remove(getId());
        }
        int sysFlags = 0;
        if (PcMirroringUtil.isPcAndPhoneAllSupportPcShare()) {
            sysFlags |= EventController.pcShareEventFlag;
        }
        // The second flag is added only while the PC share link reports pull-up and the named
        // package is in the foreground.
        if (PCShareManager.getRegisteredInstance().isLinkPullUp() &&
                "com.android.filemanager".equals(
                        PcMirroringUtil.getForegroundPackageName(CastContextProvider.getInstance().getContext()))) {
            sysFlags |= EventController.openFileInPcFlag;
        }
        // Fixed values: precision 1.0, device id 0 and edge flags 0, with the source set to
        // touchscreen and sysFlags passed as the final flags argument.
        return MotionEvent.obtain(actionDownTime,
                when, newAction, pointCount,
                pps, pcs, 0, 0, 1.0f, 1.0f,
                0, 0, InputDevice.SOURCE_TOUCHSCREEN, sysFlags);
    }


}
