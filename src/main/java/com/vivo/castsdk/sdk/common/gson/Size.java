package com.vivo.castsdk.sdk.common.gson;

import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;
import com.vivo.castmodule.common.p2p.CastModuleEventTypeMap;
import com.vivo.castmodule.common.p2p.ICastModuleISendAble;

import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * Gson model of a width and height in pixels, with the sink's menu bar height. The JSON keys are
 * "width", "height", "menuBarHeight", "type" and "version". Sent as binary it is the sink's connect
 * accept: [0] = type (123), [1] = version, then width, height and menu bar height as ints.
 */
public class Size implements ICastModuleISendAble {

    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;
    @SerializedName("menuBarHeight")
    private int menuBarHeight;
    @SerializedName("type")
    private byte type = CastModuleEventTypeMap.SinkToSource.P2P_CMD_SINK_CONNECT_ACCEPT;
    @SerializedName("version")
    private byte version;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMenuBarHeight() {
        return menuBarHeight;
    }

    public void setMenuBarHeight(int menuBarHeight) {
        this.menuBarHeight = menuBarHeight;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    /** Reads the layout that toByteArray writes. */
    public static Size fromByteArray(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        byte type = buffer.get();
        byte version = buffer.get();
        Size size = new Size(buffer.getInt(), buffer.getInt());
        size.menuBarHeight = buffer.getInt();
        size.type = type;
        size.version = version;
        return size;
    }

    @Override
    public byte[] toByteArray() {
        return ByteBuffer.allocate(14).put(type).put(version).putInt(width).putInt(height)
                .putInt(menuBarHeight).array();
    }

    /** A rectangle of this size at the origin. */
    public Rect toRect() {
        return new Rect(0, 0, width, height);
    }

    /** The same size turned by 90 degrees: width and height swapped. */
    public Size rotate() {
        return new Size(height, width);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Size)) {
            return false;
        }
        Size size = (Size) o;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        return Objects.hash(width, height);
    }

    @Override
    public String toString() {
        return "Size{width=" + width + ", height=" + height + "}";
    }
}
