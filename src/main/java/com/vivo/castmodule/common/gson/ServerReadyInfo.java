/*
 * Server-ready message sent from source to sink, carrying reconnect state, the source screen size,
 * gesture navigation, device name and id, capability flags and a video MIME type. The public
 * constructor fills the local-device values from GlobalSettings. toByteArray packs the object into
 * a fixed binary layout and fromByteArray reads that same layout back, so the two must change
 * together, field for field and in order. For JSON, the unannotated fields mType, mVersion and
 * mimeTypeVideo keep their field names as keys.
 */
package com.vivo.castmodule.common.gson;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.vivo.castmodule.common.p2p.CastModuleEventTypeMap;
import com.vivo.castmodule.common.p2p.ICastModuleISendAble;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.sdk.common.gson.Size;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.nio.charset.StandardCharsets;

/**
 * serverReady 协议信息
 */
public class ServerReadyInfo implements ICastModuleISendAble {
    /**
     * First byte of the binary form, holding the server-ready command so the receiver can identify
     * the message.
     */
    private byte mType = CastModuleEventTypeMap.SourceToSink.P2P_CMD_SOURCE_SERVER_READY;
    /**
     * Second byte of the binary form; fromByteArray overwrites it with the received byte.
     */
    private byte mVersion = version();
    @SerializedName("isReconnect")
    private boolean isReconnect;
    @SerializedName(value = "sourceSize")
    private Size sourceSize;
    @SerializedName(value = "navigationGestureOn")
    private boolean navigationGestureOn;

    @SerializedName(value = "sourceDName")
    private String phoneDeviceName;

    @SerializedName("deviceId")
    private String deviceId;

    // 不支持背景投射
    @SerializedName(value = "notSupportAppScreen")
    private boolean notSupportAppScreen;

    @SerializedName(value = "OS20Framework")
    private boolean OS20FrameworkSupportState;

    private String mimeTypeVideo;


    public ServerReadyInfo() {
    }

    /**
     * The caller supplies only the three session values. Name, background-screen support (stored
     * inverted as notSupportAppScreen), framework state and MIME type come from GlobalSettings,
     * and deviceId stays null until setDeviceId is called.
     */
    public ServerReadyInfo(boolean isReconnect, Size sourceSize, boolean navigationGestureOn) {
        this.isReconnect = isReconnect;
        this.sourceSize = sourceSize;
        this.navigationGestureOn = navigationGestureOn;
        this.phoneDeviceName = GlobalSettings.getDevicesName();
        this.notSupportAppScreen = !GlobalSettings.isSupportBackgroundScreenPhone();
        this.OS20FrameworkSupportState = GlobalSettings.getOS20FrameworkSupportState();
        this.mimeTypeVideo = GlobalSettings.getSupportMimeType();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMimeTypeVideo() {
        return mimeTypeVideo;
    }

    public String getPhoneDeviceName() {
        return phoneDeviceName;
    }

    /**
     * Never returns null: an unset size is reported as a new 0 by 0 Size, which is not stored
     * back.
     */
    public Size getSourceSize() {
        return sourceSize == null ? new Size(0, 0) : sourceSize;
    }

    public boolean isNavigationGestureOn() {
        return navigationGestureOn;
    }

    public boolean isNotSupportAppScreen() {
        return notSupportAppScreen;
    }

    public boolean isOS20FrameworkSupportState() {
        return OS20FrameworkSupportState;
    }

    public boolean isReconnect() {
        return isReconnect;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMimeTypeVideo(String mimeTypeVideo) {
        this.mimeTypeVideo = mimeTypeVideo;
    }

    public void setNavigationGestureOn(boolean navigationGestureOn) {
        this.navigationGestureOn = navigationGestureOn;
    }

    public void setPhoneDeviceName(String phoneDeviceName) {
        this.phoneDeviceName = phoneDeviceName;
    }

    public void setReconnect(boolean reconnect) {
        isReconnect = reconnect;
    }

    public void setSourceSize(Size sourceSize) {
        this.sourceSize = sourceSize;
    }

    /**
     * Reads type, version, four one-byte booleans, the size's type and version bytes, then width,
     * height and menu bar height as big-endian ints. Three strings follow, each as a signed short
     * length and that many bytes; for example, a name length of 5 is followed by 5 name bytes. Too
     * short an array makes Netty throw IndexOutOfBoundsException.
     */
    public static ServerReadyInfo fromByteArray(byte[] bytes) {
        ServerReadyInfo extra = new ServerReadyInfo();
        ByteBuf buffer = Unpooled.wrappedBuffer(bytes);
        extra.mType = buffer.readByte();
        extra.mVersion = buffer.readByte();
        extra.isReconnect = buffer.readBoolean();
        extra.navigationGestureOn = buffer.readBoolean();
        extra.notSupportAppScreen = buffer.readBoolean();
        extra.OS20FrameworkSupportState = buffer.readBoolean();
        // A newly constructed instance has no size, so this always creates one to hold the decoded
        // values.
        if (extra.sourceSize == null) {
            extra.sourceSize = new Size(0, 0);
        }
        extra.sourceSize.setType(buffer.readByte());
        extra.sourceSize.setVersion(buffer.readByte());
        extra.sourceSize.setWidth(buffer.readInt());
        extra.sourceSize.setHeight(buffer.readInt());
        extra.sourceSize.setMenuBarHeight(buffer.readInt());
        short nameLen = buffer.readShort();
        // A zero or negative length skips the read and leaves phoneDeviceName null; the same holds
        // for deviceId and mimeTypeVideo below.
        if (nameLen > 0) {
            byte[] nameByte = new byte[nameLen];
            buffer.readBytes(nameByte);
            extra.phoneDeviceName = new String(nameByte);
        }
        short idLen = buffer.readShort();
        if (idLen > 0) {
            byte[] deviceIdByte = new byte[idLen];
            buffer.readBytes(deviceIdByte);
            extra.deviceId = new String(deviceIdByte);
        }
        short mimeLen = buffer.readShort();
        if (mimeLen > 0) {
            byte[] mimeTypeByte = new byte[mimeLen];
            buffer.readBytes(mimeTypeByte);
            extra.mimeTypeVideo = new String(mimeTypeByte);
        }
        ReferenceCountUtil.release(buffer);
        return extra;
    }

    @Override
    public byte[] toByteArray() {
        byte[] nameBytes = new byte[0];
        byte[] deviceIdBytes = new byte[0];
        byte[] mimeTypeBytes = new byte[0];
        if (!TextUtils.isEmpty(phoneDeviceName)) {
            nameBytes = phoneDeviceName.getBytes(StandardCharsets.UTF_8);
        }
        if (!TextUtils.isEmpty(this.deviceId)) {
            deviceIdBytes = this.deviceId.getBytes(StandardCharsets.UTF_8);
        }
        if (!TextUtils.isEmpty(this.mimeTypeVideo)) {
            mimeTypeBytes = this.mimeTypeVideo.getBytes(StandardCharsets.UTF_8);
        }
        ByteBuf buffer = Unpooled.buffer(20 + nameBytes.length + deviceIdBytes.length + mimeTypeBytes.length);
        buffer.writeByte(mType);
        buffer.writeByte(mVersion);
        buffer.writeBoolean(isReconnect);
        buffer.writeBoolean(navigationGestureOn);
        buffer.writeBoolean(notSupportAppScreen);
        buffer.writeBoolean(OS20FrameworkSupportState);
        // Reads sourceSize directly, so it must be set before encoding; the 0 by 0 fallback of
        // getSourceSize does not apply here.
        buffer.writeByte(sourceSize.getType());
        buffer.writeByte(sourceSize.getVersion());
        buffer.writeInt(sourceSize.getWidth());
        buffer.writeInt(sourceSize.getHeight());
        buffer.writeInt(sourceSize.getMenuBarHeight());

        // Each string gets a length short even when empty, written as 0 with no bytes, which keeps
        // the offsets that fromByteArray expects.
        if (nameBytes.length > 0) {
            buffer.writeShort(nameBytes.length);
            buffer.writeBytes(nameBytes);

        } else {
            buffer.writeShort(0);
        }

        if (deviceIdBytes.length > 0) {
            buffer.writeShort(deviceIdBytes.length);
            buffer.writeBytes(deviceIdBytes);

        } else {
            buffer.writeShort(0);
        }

        if (mimeTypeBytes.length > 0) {
            buffer.writeShort(mimeTypeBytes.length);
            buffer.writeBytes(mimeTypeBytes);

        } else {
            buffer.writeShort(0);
        }

        byte[] byteArray = buffer.array();
        ReferenceCountUtil.release(buffer);
        return byteArray;
    }

    @Override
    public String toString() {
        return "ServerReadyInfo{" +
                "  isReconnect=" + isReconnect +
                "  sourceSize=" + sourceSize +
                "  navigationGestureOn=" + navigationGestureOn +
                "  sourceDName=" + phoneDeviceName +
                "  notSupportAppScreen=" + notSupportAppScreen +
                "  OS20FrameworkSupportState=" + OS20FrameworkSupportState +
                "  mimeTypeVideo=" + mimeTypeVideo +
                '}';
    }
}
