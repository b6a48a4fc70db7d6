/*
 * Reports the source's user-attention value, a screen wakelock flag and an optional media status
 * as a message of type 0x03E8. The media status holds a play state, a process id and a package
 * name. The binary form is an 8-byte header (type, version, attention int, wakelock byte),
 * followed by the media part only when mediaStatus is set. fromBinary decides whether the media
 * part is present only from whether any bytes remain after the header, so toBinary and fromBinary
 * must keep the same order and sizes.
 */
package com.vivo.castsdk.sdk.common.gson;

import android.text.TextUtils;

import com.vivo.castmodule.SerializableMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Objects;

/**
 * Source端状态
 */
public class SourceStatusInfo implements SerializableMessage {

    private static final String TAG = "SourceStatusInfo";

    //消息类型
    private short mType = 0x03E8;
    //消息协议版本
    private byte mVersion = version();

    /**
     * The value -1 is also the default for userAttention.
     */
    public static final int MEDIA_STATUS_NONE = -1;
    public static final int MEDIA_STATUS_PLAYING = 1;//播放状态

    // 用户注意力状态
    private int userAttention = MEDIA_STATUS_NONE;

    // 是否保持前方熄屏锁
    private boolean isScreenWakelock = false;

    //当前媒体状态
    private MediaStatus mediaStatus;

    /**
     * Reads the header from the current reader index. The package name length is capacity minus 16
     * (8 header + 4 playStatus + 4 pid), so the buffer must hold exactly one message starting at
     * its first byte.
     */
    public static SourceStatusInfo fromBinary(ByteBuf buffer) {
        SourceStatusInfo sourceStatusInfo = new SourceStatusInfo();
        sourceStatusInfo.mType = buffer.readShort();
        sourceStatusInfo.mVersion = buffer.readByte();
        sourceStatusInfo.userAttention = buffer.readInt();
        sourceStatusInfo.isScreenWakelock = buffer.readBoolean();

        int canReadBytes = buffer.readableBytes();
        // If no bytes follow the header, the sender had no media status, and mediaStatus is left
        // null.
        if (canReadBytes <= 0) {
            return sourceStatusInfo;
        }
        MediaStatus mediaStatus = new MediaStatus();

        mediaStatus.playStatus = buffer.readInt();
        mediaStatus.pid = buffer.readInt();

        //取出剩余的字节作为包名，固定字段共 16 字节
        byte[] bytesBuff = new byte[buffer.capacity() - 16];
        buffer.readBytes(bytesBuff);
        // Decoded with the platform default charset. A zero-length name becomes "", so a null
        // package name that toBinary sent comes back as an empty string.
        mediaStatus.packageName = new String(bytesBuff);

        sourceStatusInfo.mediaStatus = mediaStatus;

        return sourceStatusInfo;
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public int getUserAttention() {
        return userAttention;
    }

    public boolean isScreenWakelock() {
        return isScreenWakelock;
    }

    public void setMediaStatus(MediaStatus mediaStatus) {
        this.mediaStatus = mediaStatus;
    }

    public void setScreenWakelock(boolean screenWakelock) {
        isScreenWakelock = screenWakelock;
    }

    public void setUserAttention(int userAttention) {
        this.userAttention = userAttention;
    }

    /**
     * The buffer size is 8 for the header, plus, when there is a media status, 8 for playStatus
     * and pid and then the package bytes. For example, a 7-byte package name gives 8 + 15 = 23
     * bytes.
     */
    @Override
    public ByteBuf toBinary() {
        /**
         * userAttention 4 字节  不能为空
         * isScreenWakelock 1字节 不能为空
         * mediaStatus 非必须
         */

        int length = 0;
        byte[] bytesContent = new byte[0];
        if (mediaStatus != null) {
            String packageName = mediaStatus.packageName;
            // Null or empty names become "", so getBytes never receives null, and the media part
            // is then exactly 8 bytes.
            if (TextUtils.isEmpty(packageName)) {
                packageName = "";
            }
            bytesContent = packageName.getBytes();
            length = bytesContent.length + 8;
        }

        ByteBuf buffer = Unpooled.buffer(8 + length);
        //写入消息类型
        buffer.writeShort(mType);
        //写入消息协议版本
        buffer.writeByte(mVersion);

        buffer.writeInt(userAttention);
        buffer.writeBoolean(isScreenWakelock);

        if (mediaStatus != null) {
            buffer.writeInt(mediaStatus.playStatus);
            buffer.writeInt(mediaStatus.pid);
            buffer.writeBytes(bytesContent);
        }

        return buffer;
    }

    @Override
    public String toString() {
        return "SourceStatusInfo{" +
                "userAttention=" + userAttention +
                ", isScreenWakelock=" + isScreenWakelock +
                ", mediaStatus=" + mediaStatus +
                ", mType=" + mType +
                ", mVersion=" + mVersion +
                '}';
    }


    /**
     * A value type compared on all three of its fields. equals and hashCode use the same fields,
     * so instances behave consistently in hash-based collections and in change checks.
     */
    public static class MediaStatus {
        private int playStatus;
        private int pid;
        private String packageName;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj instanceof MediaStatus) {
                MediaStatus status = (MediaStatus) obj;

                // TextUtils.equals treats two null package names as equal.
                return playStatus == status.playStatus
                        && pid == status.pid
                        && TextUtils.equals(packageName, status.packageName);
            }

            return false;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getPid() {
            return pid;
        }

        public int getPlayStatus() {
            return playStatus;
        }

        @Override
        public int hashCode() {
            return Objects.hash(playStatus, pid, packageName);
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setPlayStatus(int playStatus) {
            this.playStatus = playStatus;
        }

        @Override
        public String toString() {
            return "MediaStatus{" +
                    "playStatus=" + playStatus +
                    ", pid=" + pid +
                    ", packageName='" + packageName + '\'' +
                    '}';
        }
    }
}
