/*
 * Carries one phone notification as message type 1010: the source package, app label, title, text,
 * intent id, clone flag, unread count and an optional icon. Gson maps it through the
 * SerializedName keys, and it can also be packed into a Netty ByteBuf. toBinary writes a fixed
 * header, then four strings each with a short length prefix. It adds an icon block only when the
 * cast context reports the adapted pad mode. fromBinary reads the same order back and takes the
 * icon block only when the version byte is at least 2, so the version byte tells a reader whether
 * the icon follows the strings.
 */
package com.vivo.castsdk.sdk.common.gson;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.vivo.castmodule.SerializableMessage;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.easy.logger.EasyLog;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class NotificationContent implements SerializableMessage {
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("appName")
    private String appName;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("pendingIntentId")
    private int pendingIntentId;
    //是否是分身应用，true:代表分身应用，false:普通应用
    @SerializedName("isCloneApp")
    private boolean isCloneApp;
    //应用未读数
    @SerializedName("unReadCount")
    private int unReadCount;
    @SerializedName("appIcon")
    private byte[] appIcon;
    /**
     * Lowest frame version that carries the icon block; toBinary raises mVersion to it and
     * fromBinary compares against it.
     */
    private static final int VERSION_CODE_ADAPT_PAD_OS2 = 2;
    /**
     * Message type id written first in every frame; fromBinary overwrites it with whatever the
     * sender wrote.
     */
    public short mType = 1010;
    /**
     * Starts at the interface's version(); toBinary may raise it to 2, and the object keeps that
     * value after the call.
     */
    private byte mVersion = version();

    /**
     * Reads fields in exactly the order toBinary writes them, starting at the buffer's current
     * reader index. A string whose length prefix is 0 stays null, not empty, so a null or empty
     * field on the sending side comes back as null. Bytes are decoded with the platform default
     * charset, matching getBytes() in toBinary.
     */
    public static NotificationContent fromBinary(ByteBuf byteBuf) {
        NotificationContent notificationContent = new NotificationContent();
        notificationContent.mType = byteBuf.readShort();
        notificationContent.mVersion = byteBuf.readByte();
        notificationContent.pendingIntentId = byteBuf.readInt();
        notificationContent.isCloneApp = byteBuf.readBoolean();
        notificationContent.unReadCount = byteBuf.readInt();
        short packageNameLength = byteBuf.readShort();
        if (packageNameLength > 0) {
            byte[] packageNameBytes = new byte[packageNameLength];
            byteBuf.readBytes(packageNameBytes);
            notificationContent.packageName = new String(packageNameBytes);
        }
        short appNameLength = byteBuf.readShort();
        if (appNameLength > 0) {
            byte[] appNameBytes = new byte[appNameLength];
            byteBuf.readBytes(appNameBytes);
            notificationContent.appName = new String(appNameBytes);
        }
        short titleLength = byteBuf.readShort();
        if (titleLength > 0) {
            byte[] titleBytes = new byte[titleLength];
            byteBuf.readBytes(titleBytes);
            notificationContent.title = new String(titleBytes);
        }
        short contentLength = byteBuf.readShort();
        if (contentLength > 0) {
            byte[] contentBytes = new byte[contentLength];
            byteBuf.readBytes(contentBytes);
            notificationContent.content = new String(contentBytes);
        }
        // Frames with a version below 2 end after the content string, so the icon is read only for
        // newer frames; for older ones appIcon stays null.
        if (notificationContent.mVersion >= VERSION_CODE_ADAPT_PAD_OS2) {
            short appIconLength = byteBuf.readShort();
            if (appIconLength > 0) {
                byte[] appIconBytes = new byte[appIconLength];
                byteBuf.readBytes(appIconBytes);
                notificationContent.appIcon = appIconBytes;
            }
        }
        return notificationContent;
    }


    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getPendingIntentId() {
        return pendingIntentId;
    }

    public boolean isCloneApp() {
        return isCloneApp;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPendingIntentId(int pendingIntentId) {
        this.pendingIntentId = pendingIntentId;
    }

    public void setCloneApp(boolean cloneApp) {
        isCloneApp = cloneApp;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public void setAppIcon(byte[] appIcon) {
        this.appIcon = appIcon;
    }

    public byte[] getAppIcon() {
        return appIcon;
    }

    /**
     * Shows the icon as its byte count rather than its contents; a null icon prints as 0.
     */
    @Override
    public String toString() {
        return "NotificationContent{" +
                "packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", pendingIntentId=" + pendingIntentId +
                ", isCloneApp=" + isCloneApp +
                ", unReadCount=" + unReadCount +
                ", mType=" + mType +
                ", mVersion=" + mVersion +
                ", appIcon=" + (appIcon != null ? appIcon.length : 0) +
                '}';
    }

    /**
     * Null and empty strings are written with a length of 0. Each prefix is the byte count of the
     * default-charset encoding, so a multi-byte character adds more than one. Example: title "Hi"
     * goes out as prefix 2 followed by two bytes.
     */
    @Override
    public ByteBuf toBinary() {
        byte[] packageNameBytes = TextUtils.isEmpty(packageName) ? new byte[]{} : packageName.getBytes();
        byte[] appNameBytes = TextUtils.isEmpty(appName) ? new byte[]{} : appName.getBytes();
        byte[] titleBytes = TextUtils.isEmpty(title) ? new byte[]{} : title.getBytes();
        byte[] contentBytes = TextUtils.isEmpty(content) ? new byte[]{} : content.getBytes();
        byte[] appIconBytes = appIcon == null ? new byte[]{} : appIcon;

        ByteBuf byteBuf;
        // In adapted pad mode the version becomes 2 before the header is written. The version byte
        // sent then tells fromBinary to expect the icon block that the second check below appends,
        // so both checks have to agree.
        if (CastContextProvider.getInstance().isAdaptPadOS2WithoutFramework()) {
            EasyLog.debug("NotificationContent", "AppIconBytes length:", appIconBytes.length);
            // 5*2+1+4+1+4 = 20 is the initial capacity before payloads. The fixed bytes actually
            // written are 20 without the icon prefix and 22 with it. Unpooled heap buffers grow
            // past their initial capacity as they are written.
            byteBuf = Unpooled.buffer(5 * 2 + 1 + 4 + 1 + 4 +
                    packageNameBytes.length + appNameBytes.length + titleBytes.length + contentBytes.length + appIconBytes.length);
            //设置安装包logo则需要将协议版本升级
            this.mVersion = VERSION_CODE_ADAPT_PAD_OS2;
        } else {
            byteBuf = Unpooled.buffer(5 * 2 + 1 + 4 + 1 + 4 +
                    packageNameBytes.length + appNameBytes.length + titleBytes.length + contentBytes.length);
        }
        byteBuf.writeShort(mType);
        byteBuf.writeByte(mVersion);
        byteBuf.writeInt(pendingIntentId);
        byteBuf.writeBoolean(isCloneApp);
        byteBuf.writeInt(unReadCount);
        if (packageNameBytes.length > 0) {
            byteBuf.writeShort(packageNameBytes.length);
            byteBuf.writeBytes(packageNameBytes);
        } else {
            byteBuf.writeShort(0);
        }
        if (appNameBytes.length > 0) {
            byteBuf.writeShort(appNameBytes.length);
            byteBuf.writeBytes(appNameBytes);
        } else {
            byteBuf.writeShort(0);
        }
        if (titleBytes.length > 0) {
            byteBuf.writeShort(titleBytes.length);
            byteBuf.writeBytes(titleBytes);
        } else {
            byteBuf.writeShort(0);
        }
        if (contentBytes.length > 0) {
            byteBuf.writeShort(contentBytes.length);
            byteBuf.writeBytes(contentBytes);
        } else {
            byteBuf.writeShort(0);
        }
        // Mirrors the check above: the icon block is appended only when the version byte was
        // raised to 2. An absent icon still gets a 0 prefix here, which fromBinary reads and
        // skips.
        if (CastContextProvider.getInstance().isAdaptPadOS2WithoutFramework()) {
            if (appIconBytes.length > 0) {
                byteBuf.writeShort(appIconBytes.length);
                byteBuf.writeBytes(appIconBytes);
            } else {
                byteBuf.writeShort(0);
            }
        }
        return byteBuf;
    }
}
