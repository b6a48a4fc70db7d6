/*
 * Describes the state of a cast display (size, rotation, full-screen and pull-up flags,
 * virtual-display details, app names and icon) and encodes it as a Netty ByteBuf message with type
 * tag 117. toBinary picks one of two layouts. When CastContextProvider reports isAdaptPadOS2, it
 * writes version 2 with three more ints, a boolean and five length-prefixed fields; otherwise it
 * writes a shorter layout ending in the raw package name. fromBinary chooses the layout from the
 * version byte it reads, so sender and receiver must agree on it. The package-name setters also
 * look up app labels, and for the virtual display the icon, through the cast context.
 */
package com.vivo.castsdk.sdk.common.gson;

import android.text.TextUtils;

import com.vivo.castmodule.AppNameUtils;
import com.vivo.castmodule.SerializableMessage;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.castsdk.sdk.common.utils.ImageUtils;
import com.vivo.easy.logger.EasyLog;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public final class DisplayInfo implements SerializableMessage {

    private static final String TAG = "DisplayInfo";
    /**
     * fromBinary reads the extended fields only when the received version is at least this value.
     */
    private static final int VERSION_CODE_ADAPT_PAD_OS2 = 2;
    private Size size;
    private int rotation;
    private boolean isFullScreen;
    private int mDisplayScreenType;
    private boolean showLoading = false;
    private boolean isMoveAppToDisplay = false;
    /**
     * Kept only for setNoLinkPullUp, resetValue and toString; neither binary layout carries it.
     */
    @Deprecated
    private boolean isNoLinkPullUp = false;
    private boolean isLinkPullUp = false;
    private boolean isNFCFullScreen = false;
    private int rotationVirtualDisplay;
    private boolean firstRotationVirtualDisplay;
    private String packageName;
    /**
     * Public field, written as the first short of both layouts; fromBinary replaces it with the
     * received tag.
     */
    public short mType = 117;
    private byte mVersion = version();
    private int menuHeight = 0;
    private String appName;
    private int appScreenType;
    /**
     * Starts as "" rather than null, unlike the other strings, and fromBinary keeps that default
     * when this field's length is zero.
     */
    private String virtualDisplayPackageName = "";
    private String virtualDisplayAppName;
    private boolean mIsAppScreen;

    private int movingDirectionType = 0;
    private byte[] appIcon; //应用图标

    public DisplayInfo() {
    }

    /**
     * Assumes the buffer starts at the type tag. The fixed fields come in the same order for both
     * versions. Version 2 or higher then reads three ints and a boolean plus five fields, each
     * with a short length prefix. Older versions treat every remaining byte as the package name,
     * so the old layout's ":" placeholder for an empty package comes back as ":".
     */
    public static DisplayInfo fromBinary(ByteBuf byteBuf) {
        DisplayInfo displayInfo = new DisplayInfo();
        displayInfo.mType = byteBuf.readShort();
        displayInfo.mVersion = byteBuf.readByte();
        int width = byteBuf.readInt();
        int height = byteBuf.readInt();
        displayInfo.size = new Size(width, height);
        displayInfo.rotation = byteBuf.readInt();
        displayInfo.isFullScreen = byteBuf.readBoolean();
        displayInfo.mDisplayScreenType = byteBuf.readInt();
        displayInfo.showLoading = byteBuf.readBoolean();
        displayInfo.isMoveAppToDisplay = byteBuf.readBoolean();
        displayInfo.isLinkPullUp = byteBuf.readBoolean();
        displayInfo.isNFCFullScreen = byteBuf.readBoolean();
        displayInfo.rotationVirtualDisplay = byteBuf.readInt();
        displayInfo.firstRotationVirtualDisplay = byteBuf.readBoolean();
        // The version tested is the byte just received, not this side's own isAdaptPadOS2 setting.
        if (displayInfo.mVersion >= VERSION_CODE_ADAPT_PAD_OS2) {
            displayInfo.menuHeight = byteBuf.readInt();
            displayInfo.appScreenType = byteBuf.readInt();
            displayInfo.mIsAppScreen = byteBuf.readBoolean();
            displayInfo.movingDirectionType = byteBuf.readInt();
            // 每个字段前有2字节长度，长度为0时没有内容
            short packageNameLength = byteBuf.readShort();
            // A zero length leaves the field at its default: null for packageName, appName,
            // virtualDisplayAppName and appIcon, and "" for virtualDisplayPackageName.
            if (packageNameLength > 0) {
                byte[] content = readContent(byteBuf, packageNameLength);
                displayInfo.packageName = new String(content);
            }
            short appNameLength = byteBuf.readShort();
            if (appNameLength > 0) {
                byte[] content = readContent(byteBuf, appNameLength);
                displayInfo.appName = new String(content);
            }
            short virtualDisplayPackageLength = byteBuf.readShort();
            if (virtualDisplayPackageLength > 0) {
                byte[] content = readContent(byteBuf, virtualDisplayPackageLength);
                displayInfo.virtualDisplayPackageName = new String(content);
            }
            short virtualDisplayAppNameLength = byteBuf.readShort();
            if (virtualDisplayAppNameLength > 0) {
                byte[] content = readContent(byteBuf, virtualDisplayAppNameLength);
                displayInfo.virtualDisplayAppName = new String(content);
            }
            short appIconLength = byteBuf.readShort();
            if (appIconLength > 0) {
                byte[] content = readContent(byteBuf, appIconLength);
                displayInfo.appIcon = content;
            }
            // Only the extended layout is logged on receipt.
            EasyLog.debug(TAG, displayInfo.toString());
        } else {
            // 旧版本：剩余内容全部是包名
            byte[] content = new byte[byteBuf.readableBytes()];
            byteBuf.readBytes(content);
            displayInfo.packageName = new String(content);
        }
        return displayInfo;
    }

    /**
     * Rejects a negative length, or one longer than what remains, before allocating, and the
     * exception names both numbers; for example, length 10 with 4 readable bytes throws.
     */
    private static byte[] readContent(ByteBuf byteBuf, int length) {
        if (length < 0 || length > byteBuf.readableBytes()) {
            throw new IndexOutOfBoundsException("length " + length + " exceeds readable bytes " + byteBuf.readableBytes());
        }
        byte[] content = new byte[length];
        byteBuf.readBytes(content);
        return content;
    }

    public byte[] getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public int getAppScreenType() {
        return appScreenType;
    }

    public int getDisplayScreenType() {
        return mDisplayScreenType;
    }

    public int getMenuHeight() {
        return menuHeight;
    }

    public int getMovingDirectionType() {
        return movingDirectionType;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getRotation() {
        return rotation;
    }

    public int getRotationVirtualDisplay() {
        return rotationVirtualDisplay;
    }

    public Size getSize() {
        return size;
    }

    public String getVirtualDisplayAppName() {
        return virtualDisplayAppName;
    }

    public String getVirtualDisplayPackageName() {
        return virtualDisplayPackageName;
    }

    public boolean isAppScreen() {
        return mIsAppScreen;
    }

    public boolean isFirstRotationVirtualDisplay() {
        return firstRotationVirtualDisplay;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public boolean isLinkPullUp() {
        return isLinkPullUp;
    }

    public boolean isMoveApp() {
        return isMoveAppToDisplay;
    }

    public boolean isNFCFullScreen() {
        return isNFCFullScreen;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    /**
     * Clears the full-screen and both pull-up flags and sets screen type 1; size, rotation, names
     * and all other fields keep their values.
     */
    public void resetValue() {
        this.isFullScreen = false;
        this.isNoLinkPullUp = false;
        this.isLinkPullUp = false;
        this.isNFCFullScreen = false;
        this.mDisplayScreenType = 1;
    }

    public void setAppIcon(byte[] appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppScreen(boolean mIsAppScreen) {
        this.mIsAppScreen = mIsAppScreen;
    }

    public void setAppScreenType(int appScreenType) {
        this.appScreenType = appScreenType;
    }

    public void setDisplayScreenType(int mDisplayScreenType) {
        this.mDisplayScreenType = mDisplayScreenType;
    }

    public void setFirstRotationVirtualDisplay(boolean firstRotationVirtualDisplay) {
        this.firstRotationVirtualDisplay = firstRotationVirtualDisplay;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public void setLinkPullUp(boolean linkPullUp) {
        isLinkPullUp = linkPullUp;
    }

    public void setMenuHeight(int menuHeight) {
        this.menuHeight = menuHeight;
    }

    public void setMoveApp(boolean moveApp) {
        this.isMoveAppToDisplay = moveApp;
    }

    public void setMovingDirectionType(int movingDirectionType) {
        this.movingDirectionType = movingDirectionType;
    }

    public void setNFCFullScreen(boolean NFCFullScreen) {
        isNFCFullScreen = NFCFullScreen;
    }

    public void setNoLinkPullUp(boolean noLinkPullUp) {
        isNoLinkPullUp = noLinkPullUp;
    }

    /**
     * Also derives appName: it is "" when the package is null or empty or FtDeviceInfo.isPad() is
     * true, and otherwise the label from AppNameUtils.getAppLabel through the cast context.
     * Calling this overwrites any appName set earlier, so setAppName must come after it to take
     * effect.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
        if (TextUtils.isEmpty(packageName) || FtDeviceInfo.isPad()) {
            this.appName = "";
        } else {
            this.appName = AppNameUtils.getAppLabel(CastContextProvider.getInstance().getContext(), packageName);
            EasyLog.debugArgs(TAG, "setPackageName packageName:", packageName, "   appName:", this.appName);
        }
    }

    public void setRotationVirtualDisplay(int rotationVirtualDisplay) {
        this.rotationVirtualDisplay = rotationVirtualDisplay;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public void setVirtualDisplayAppName(String virtualDisplayAppName) {
        this.virtualDisplayAppName = virtualDisplayAppName;
    }

    /**
     * Works like setPackageName but for the virtual display. On the non-pad, non-empty path it
     * also replaces appIcon with the app's icon bytes from ImageUtils; on the empty or pad path
     * appIcon is left as it was.
     */
    public void setVirtualDisplayPackageName(String virtualDisplayPackageName) {
        this.virtualDisplayPackageName = virtualDisplayPackageName;
        if (TextUtils.isEmpty(virtualDisplayPackageName) || FtDeviceInfo.isPad()) {
            this.virtualDisplayAppName = "";
        } else {
            String appLabel = AppNameUtils.getAppLabel(CastContextProvider.getInstance().getContext(), virtualDisplayPackageName);
            this.virtualDisplayAppName = appLabel;
            EasyLog.debugArgs(TAG, "setVirtualDisplayPackageName virtualDisplayPackageName:", virtualDisplayPackageName, "   virtualDisplayAppName:", this.virtualDisplayAppName);
            this.appIcon = ImageUtils.getAppIconByteArray(CastContextProvider.getInstance().getContext(), virtualDisplayPackageName);
        }
    }

    @Override
    public ByteBuf toBinary() {
        // A null size is replaced with 0x0 here and stays set on this object.
        if (size == null) {
            size = new Size(0, 0);
        }

        // isAdaptPadOS2 is read from the shared CastContextProvider on each call, so the same
        // object can be encoded in either layout.
        if (CastContextProvider.getInstance().isAdaptPadOS2()) {
            EasyLog.debug(TAG, toString());
            byte[] content = (TextUtils.isEmpty(packageName) ? "" : packageName).getBytes();
            byte[] appNameContent = (TextUtils.isEmpty(appName) ? "" : appName).getBytes();
            byte[] virtualDisplayPackageContent = (TextUtils.isEmpty(virtualDisplayPackageName) ? "" : virtualDisplayPackageName).getBytes();
            byte[] virtualDisplayAppNameContent = (TextUtils.isEmpty(virtualDisplayAppName) ? "" : virtualDisplayAppName).getBytes();
            byte[] appIcon = this.appIcon != null ? this.appIcon : new byte[0];
            ByteBuf buffer;
            // The initial capacity is a fixed header estimate plus every variable field; Netty's
            // unpooled heap buffer grows if the writes need more.
            buffer = Unpooled.buffer(50 + content.length + appNameContent.length + virtualDisplayPackageContent.length + virtualDisplayAppNameContent.length + appIcon.length);
            buffer.writeShort(mType);
            // Forces version 2 on this object before writing, so toString and later sends report 2
            // even if it started lower.
            mVersion = 2;
            buffer.writeByte(mVersion);

            buffer.writeInt(this.size.getWidth());
            buffer.writeInt(this.size.getHeight());
            buffer.writeInt(this.rotation);
            buffer.writeBoolean(this.isFullScreen);
            buffer.writeInt(this.mDisplayScreenType);
            buffer.writeBoolean(this.showLoading);
            buffer.writeBoolean(this.isMoveAppToDisplay);
            buffer.writeBoolean(this.isLinkPullUp);
            buffer.writeBoolean(this.isNFCFullScreen);
            buffer.writeInt(this.rotationVirtualDisplay);
            buffer.writeBoolean(this.firstRotationVirtualDisplay);
            buffer.writeInt(this.menuHeight);
            buffer.writeInt(this.appScreenType);

            buffer.writeBoolean(this.mIsAppScreen);
            buffer.writeInt(this.movingDirectionType);
            // Each text field and the icon is written as a 2-byte length followed by its bytes; an
            // empty field writes only a zero length, which fromBinary reads back as nothing. For
            // example, packageName "ab" writes 00 02 then its two bytes.
            if (content.length > 0) {
                buffer.writeShort(content.length);
                buffer.writeBytes(content);
            } else {
                buffer.writeShort(0);
            }
            if (appNameContent.length > 0) {
                buffer.writeShort(appNameContent.length);
                buffer.writeBytes(appNameContent);
            } else {
                buffer.writeShort(0);
            }

            if (virtualDisplayPackageContent.length > 0) {
                buffer.writeShort(virtualDisplayPackageContent.length);
                buffer.writeBytes(virtualDisplayPackageContent);
            } else {
                buffer.writeShort(0);
            }
            if (virtualDisplayAppNameContent.length > 0) {
                buffer.writeShort(virtualDisplayAppNameContent.length);
                buffer.writeBytes(virtualDisplayAppNameContent);
            } else {
                buffer.writeShort(0);
            }
            // Icon bytes are written as stored, and a null icon sends length 0.
            if (appIcon.length > 0) {
                buffer.writeShort(appIcon.length);
                buffer.writeBytes(appIcon);
            } else {
                buffer.writeShort(0);
            }

            return buffer;
        } else {

            // This layout has no length prefix, so a null or empty package is sent as the single
            // byte ':'. The capacity of 29 is the 3 header bytes plus 26 bytes of fixed fields.
            byte[] content = (TextUtils.isEmpty(packageName) ? ":" : packageName).getBytes();
            ByteBuf buffer;
            buffer = Unpooled.buffer(29 + content.length);
            buffer.writeShort(mType);
            buffer.writeByte(mVersion);

            buffer.writeInt(this.size.getWidth());
            buffer.writeInt(this.size.getHeight());
            buffer.writeInt(this.rotation);
            buffer.writeBoolean(this.isFullScreen);
            buffer.writeInt(this.mDisplayScreenType);
            buffer.writeBoolean(this.showLoading);
            buffer.writeBoolean(this.isMoveAppToDisplay);
            buffer.writeBoolean(this.isLinkPullUp);
            buffer.writeBoolean(this.isNFCFullScreen);
            buffer.writeInt(this.rotationVirtualDisplay);
            buffer.writeBoolean(this.firstRotationVirtualDisplay);
            buffer.writeBytes(content);

            // Clears the NFC flag after writing it, so it goes out in one message unless set
            // again; the version-2 branch does not clear it.
            this.isNFCFullScreen = false;
            return buffer;
        }
    }

    /**
     * Logs appIcon by length only, counting null as 0.
     */
    @Override
    public String toString() {
        return "DisplayInfo{"
            + "size="
            + size
            + ", rotation="
            + rotation
            + ", isFullScreen="
            + isFullScreen
            + ", mDisplayScreenType="
            + mDisplayScreenType
            + ", packageName='"
            + packageName
            + '\''
            + ", showLoading="
            + showLoading
            + ", isMoveApp="
            + isMoveAppToDisplay
            + ", isNoLinkPullUp="
            + isNoLinkPullUp
            + ", isLinkPullUp="
            + isLinkPullUp
            + ", isNFCFullScreen="
            + isNFCFullScreen
            + ", rotationVirtualDisplay="
            + rotationVirtualDisplay
            + ", firstRotationVirtualDisplay="
            + firstRotationVirtualDisplay
            + ", mType="
            + mType
            + ", mVersion="
            + mVersion
            + ", menuHeight="
            + menuHeight
            + ", appScreenType="
            + appScreenType
            + ", appName="
            + appName
            + ", virtualDisplayPackageName="
            + virtualDisplayPackageName
            + ", virtualDisplayAppName="
            + virtualDisplayAppName
            + ", mIsAppScreen="
            + mIsAppScreen
            + ", movingDirectionType="
            + movingDirectionType
            + ", appIcon.length="
            + (appIcon != null ? appIcon.length : 0)
            + '}';
    }

    /**
     * Leaves every other field at its default, so rotation is 0 and virtualDisplayPackageName is
     * "".
     */
    public DisplayInfo(Size size) {
        this.size = size;
    }

    /**
     * @see #setPackageName(String)
     */
    public void setPackageName(String packageName, boolean isNFCFullScreen) {
        // Runs the one-argument setter first, so appName is derived, then sets the NFC flag.
        setPackageName(packageName);
        this.isNFCFullScreen = isNFCFullScreen;
    }

    public DisplayInfo(Size size, int rotation) {
        this.size = size;
        this.rotation = rotation;
    }

    public DisplayInfo(Size size, boolean isFullScreen, boolean isMoveAppToDisplay, int mDisplayScreenType) {
        this.size = size;
        this.isFullScreen = isFullScreen;
        this.isMoveAppToDisplay = isMoveAppToDisplay;
        this.mDisplayScreenType = mDisplayScreenType;
    }
}
