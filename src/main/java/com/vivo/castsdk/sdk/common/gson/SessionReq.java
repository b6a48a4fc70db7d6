/*
 * Holds the settings a session request carries and converts them to and from a fixed binary
 * layout. The settings are a video size limit, bit rate, codec MIME type, audio and drag flags,
 * image quality, device type and a nested DeviceInfo. toBinary writes a 36-byte fixed part
 * followed by the MIME type bytes, and fromBinary reads the same fields back in the same order, so
 * the two methods must always change together. The wire format is set by the order of writes in
 * toBinary, not by the order the fields are declared in. The Gson names on the fields give the
 * keys used when the object is turned into JSON.
 */
package com.vivo.castsdk.sdk.common.gson;

import android.media.MediaFormat;

import com.google.gson.annotations.SerializedName;
import com.vivo.castmodule.SerializableMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class SessionReq implements SerializableMessage {
    // 指定视频流可能的最大尺寸，取两个方向的最大值。
    @SerializedName("max_size")
    private int maxSize;

    //指定视频编码的比特率。
    @SerializedName("bit_rate")
    private int bitRate;

    @SerializedName("split_frame")
    private boolean splitFrame = false;

    //关闭 Sink 端的播放
    @SerializedName("no_audio")
    private boolean noAudio = false;

    // 视频压缩格式
    @SerializedName("mime_type")
    private String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;

    // 是否支持拖拽接力
    @SerializedName("support_drag")
    private boolean supportDragAndDrop = false;

    /**
     * Sent as a 4-byte int between the three flag bytes and needOpenFile. It stays 1 unless the
     * setter or the constructor changes it.
     */
    @SerializedName("image_quality")
    private int imageQuality = 1;

    @SerializedName("need_open_file")
    private boolean needOpenFile = true;

    // 设备形态
    @SerializedName("device_type")
    private int deviceType = 0;

    /**
     * The JSON key keeps the camel-case name isKeyBoardKeys, unlike the snake_case keys of the
     * other fields, so a peer must match it exactly.
     */
    @SerializedName("isKeyBoardKeys")
    private boolean isKeyBoardKeys = false;
    //设备信息
    @SerializedName("device_info")
    private DeviceInfo deviceInfo;

    //消息类型
    public short mType = 110;
    //消息协议版本
    private byte mVersion = version();

    public int getBitRate() {
        return bitRate;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getImageQuality() {
        return imageQuality;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isKeyBoardKeys() {
        return isKeyBoardKeys;
    }

    public boolean isNeedOpenFile() {
        return needOpenFile;
    }

    public boolean isNoAudio() {
        return noAudio;
    }

    public boolean isSplitFrame() {
        return splitFrame;
    }

    public boolean isSupportDragAndDrop() {
        return supportDragAndDrop;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setImageQuality(int imageQuality) {
        this.imageQuality = imageQuality;
    }

    public void setKeyBoardKeys(boolean keyBoardKeys) {
        isKeyBoardKeys = keyBoardKeys;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setNeedOpenFile(boolean needOpenFile) {
        this.needOpenFile = needOpenFile;
    }

    public void setNoAudio(boolean noAudio) {
        this.noAudio = noAudio;
    }

    public void setSplitFrame(boolean splitFrame) {
        this.splitFrame = splitFrame;
    }

    public void setSupportDragAndDrop(boolean supportDragAndDrop) {
        this.supportDragAndDrop = supportDragAndDrop;
    }

    /**
     * Calling this has a side effect: a null deviceInfo is replaced by a new default DeviceInfo,
     * which stays on the object afterwards. Example with the default MIME type "video/avc": its 9
     * bytes give a buffer of 36 + 9 = 45 bytes.
     */
    @Override
    public ByteBuf toBinary() {
        // 固定字段共 36 字节：2 + 1 + 4 + 4 + 1 + 1 + 1 + 4 + 1 + 4 + 1 + 4 + 4 + 4，其后为 mimeType

        //deviceInfo 可以为空
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        // Encoded with the platform default charset, which is also what fromBinary decodes with. A
        // mimeType set to null through the setter or the constructor throws NullPointerException
        // here.
        byte[] bytesContent = mimeType.getBytes();
        //创建缓冲区
        ByteBuf buffer = Unpooled.buffer(36 + bytesContent.length);
        buffer.writeShort(mType);
        buffer.writeByte(mVersion);
        buffer.writeInt(maxSize);
        buffer.writeInt(bitRate);
        buffer.writeBoolean(splitFrame);
        buffer.writeBoolean(noAudio);
        buffer.writeBoolean(supportDragAndDrop);
        buffer.writeInt(imageQuality);
        buffer.writeBoolean(needOpenFile);
        buffer.writeInt(deviceType);
        buffer.writeBoolean(isKeyBoardKeys);
        // The three DeviceInfo ints sit at offsets 24, 28 and 32 and close the fixed part, so the
        // MIME text starts at byte 36.
        buffer.writeInt(deviceInfo.getDeviceType());
        buffer.writeInt(deviceInfo.getSdkInt());
        buffer.writeInt(getDeviceInfo().getCompatibleVersionCode());
        buffer.writeBytes(bytesContent);

        return buffer;
    }

    /**
     * Reads from the current reader index in the same order toBinary writes. The MIME length is
     * taken as capacity minus 36, so the buffer must start at the type field and its capacity must
     * equal the whole message. If fewer bytes are readable, readBytes throws
     * IndexOutOfBoundsException.
     */
    public static SessionReq fromBinary(ByteBuf buffer) {
        SessionReq sessionReq = new SessionReq();
        sessionReq.mType = buffer.readShort();
        sessionReq.mVersion = buffer.readByte();
        sessionReq.maxSize = buffer.readInt();
        sessionReq.bitRate = buffer.readInt();
        sessionReq.splitFrame = buffer.readBoolean();
        sessionReq.noAudio = buffer.readBoolean();
        sessionReq.supportDragAndDrop = buffer.readBoolean();
        sessionReq.imageQuality = buffer.readInt();
        sessionReq.needOpenFile = buffer.readBoolean();
        sessionReq.deviceType = buffer.readInt();
        sessionReq.isKeyBoardKeys = buffer.readBoolean();

        // A fresh DeviceInfo is created on every decode, so a decoded request never has a null
        // deviceInfo.
        sessionReq.deviceInfo = new DeviceInfo();
        sessionReq.deviceInfo.setDeviceType(buffer.readInt());
        sessionReq.deviceInfo.setSdkInt(buffer.readInt());
        sessionReq.deviceInfo.setCompatibleVersionCode(buffer.readInt());

        //取出剩余的字节。
        byte[] bytesBuff = new byte[buffer.capacity() - 36];
        buffer.readBytes(bytesBuff);
        // With the 45-byte example, capacity minus 36 leaves 9 bytes, which are decoded as the
        // MIME text.
        sessionReq.mimeType = new String(bytesBuff);
        return sessionReq;
    }

    @Override
    public String toString() {
        return "SessionReq{" +
            "maxSize=" + maxSize +
            ", bitRate=" + bitRate +
            ", splitFrame=" + splitFrame +
            ", noAudio=" + noAudio +
            ", mimeType='" + mimeType + '\'' +
            ", supportDragAndDrop=" + supportDragAndDrop +
            ", imageQuality=" + imageQuality +
            ", needOpenFile=" + needOpenFile +
            ", deviceType=" + deviceType +
            ", isKeyBoardKeys=" + isKeyBoardKeys +
            ", deviceInfo=" + deviceInfo +
            ", mType=" + mType +
            ", mVersion=" + mVersion +
            '}';
    }

    /**
     * Leaves deviceInfo null and isKeyBoardKeys false. toBinary fills in a default DeviceInfo if
     * deviceInfo is still null when it runs.
     */
    public SessionReq(int maxSize, int bitRate, boolean splitFrame, boolean noAudio, String mimeType, boolean supportDragAndDrop, int imageQuality, boolean needOpenFile, int deviceType) {
        this.maxSize = maxSize;
        this.bitRate = bitRate;
        this.splitFrame = splitFrame;
        this.noAudio = noAudio;
        this.mimeType = mimeType;
        this.supportDragAndDrop = supportDragAndDrop;
        this.imageQuality = imageQuality;
        this.needOpenFile = needOpenFile;
        this.deviceType = deviceType;
    }

    /**
     * Used by fromBinary. Every field starts from its declared default, and maxSize and bitRate
     * start at 0.
     */
    public SessionReq() {
    }
}
