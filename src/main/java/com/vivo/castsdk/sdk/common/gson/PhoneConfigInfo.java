/*
 * Packs the phone's state as message type 1001: a gesture navigation flag, whether the launcher is
 * showing, the lock state and a package name. toBinary writes type, version and the three
 * booleans, then the raw name bytes with no length prefix. fromBinary works out the name length
 * from the buffer capacity, so it needs a buffer that holds exactly one frame.
 */
package com.vivo.castsdk.sdk.common.gson;

import android.text.TextUtils;

import com.vivo.castmodule.SerializableMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class PhoneConfigInfo implements SerializableMessage {
    /**
     * Public and set directly; no constructor or setter takes it.
     */
    public boolean navigationGestureOn;
    private boolean isLauncher;
    private boolean isLock;
    private String packageName;
    public short mType = 1001;
    private byte mVersion = version();

    public PhoneConfigInfo() {
    }

    public static PhoneConfigInfo fromBinary(ByteBuf byteBuf) {
        PhoneConfigInfo phoneConfigInfo = new PhoneConfigInfo();
        phoneConfigInfo.mType = byteBuf.readShort();
        phoneConfigInfo.mVersion = byteBuf.readByte();
        //是否是手势导航
        phoneConfigInfo.navigationGestureOn = byteBuf.readBoolean();
        phoneConfigInfo.isLauncher = byteBuf.readBoolean();
        phoneConfigInfo.isLock = byteBuf.readBoolean();
        // The header is 6 bytes (type 2 + version 1 + three booleans), and 1+1+1+2+1 = 6, so the
        // name takes whatever capacity is left: a 16-byte buffer gives a 10-byte name. The buffer
        // must therefore hold this frame alone, starting at index 0.
        byte[] packageBytes = new byte[byteBuf.capacity() - 1 - 1 - 1 - 2 - 1];
        byteBuf.readBytes(packageBytes);
        phoneConfigInfo.packageName = new String(packageBytes);
        return phoneConfigInfo;
    }

    public PhoneConfigInfo(String packageName) {
        this.packageName = packageName;
    }

    public PhoneConfigInfo(boolean isLauncher) {
        this.isLauncher = isLauncher;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isLauncher() {
        return isLauncher;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLauncher(boolean launcher) {
        isLauncher = launcher;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "PhoneConfigInfo{" +
                "navigationGestureOn=" + navigationGestureOn +
                ", isLauncher=" + isLauncher +
                ", isLock=" + isLock +
                ", packageName='" + packageName + '\'' +
                ", mType=" + mType +
                ", mVersion=" + mVersion +
                '}';
    }

    @Override
    public ByteBuf toBinary() {
        byte[] packageNameByte = TextUtils.isEmpty(packageName) ? new byte[]{} : packageName.getBytes();
        // 1*4+2*1 = 6 matches the header exactly, so the capacity equals the frame size, which is
        // the length fromBinary relies on.
        ByteBuf byteBuf = Unpooled.buffer(1 * 4 + 2 * 1 + packageNameByte.length);
        byteBuf.writeShort(mType);
        byteBuf.writeByte(mVersion);
        byteBuf.writeBoolean(navigationGestureOn);
        byteBuf.writeBoolean(isLauncher);
        byteBuf.writeBoolean(isLock);
        // A null or empty name writes nothing here, and fromBinary then reads back an empty
        // string, not null.
        byteBuf.writeBytes(packageNameByte);
        return byteBuf;
    }
}
