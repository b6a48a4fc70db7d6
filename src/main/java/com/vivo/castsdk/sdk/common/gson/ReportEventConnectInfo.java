/*
 * Holds one connection report event, message type 4, with seven text attributes and a same-open-id
 * flag, all as public fields. toBinary writes type, version and the flag. It then writes each
 * string as a 2-byte byte count followed by its bytes, in a fixed order: connectType, entFrom,
 * opMode, state, onStat, pkg, phoneType. fromBinary reads them back in that same order. Nothing in
 * the frame names the fields, so adding or reordering one means changing both methods together.
 */
package com.vivo.castsdk.sdk.common.gson;

import android.text.TextUtils;

import com.vivo.castmodule.SerializableMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class ReportEventConnectInfo implements SerializableMessage {
    public String connectType;
    public String entFrom;
    public String opMode;
    public String state;
    public String onStat;
    public boolean sameOpenId;
    public String pkg;
    public String phoneType;
    /**
     * Message type id that leads every frame.
     */
    public short mType = 4;
    private byte mVersion = version();


    /**
     * Reads from the current reader index. A zero length leaves that field null, so null and empty
     * strings both come back as null. Reading stops after phoneType, and any bytes after it stay
     * unread in the buffer.
     */
    public static ReportEventConnectInfo fromBinary(ByteBuf byteBuf) {
        ReportEventConnectInfo reportEventConnectInfo = new ReportEventConnectInfo();
        reportEventConnectInfo.mType = byteBuf.readShort();
        reportEventConnectInfo.mVersion = byteBuf.readByte();
        reportEventConnectInfo.sameOpenId = byteBuf.readBoolean();
        short connectTypeLength = byteBuf.readShort();
        if (connectTypeLength > 0) {
            byte[] connectTypeBytes = new byte[connectTypeLength];
            byteBuf.readBytes(connectTypeBytes);
            reportEventConnectInfo.connectType = new String(connectTypeBytes);
        }
        short entFromLength = byteBuf.readShort();
        if (entFromLength > 0) {
            byte[] entFromBytes = new byte[entFromLength];
            byteBuf.readBytes(entFromBytes);
            reportEventConnectInfo.entFrom = new String(entFromBytes);
        }
        short opModeLength = byteBuf.readShort();
        if (opModeLength > 0) {
            byte[] opModeBytes = new byte[opModeLength];
            byteBuf.readBytes(opModeBytes);
            reportEventConnectInfo.opMode = new String(opModeBytes);
        }
        short stateLength = byteBuf.readShort();
        if (stateLength > 0) {
            byte[] stateBytes = new byte[stateLength];
            byteBuf.readBytes(stateBytes);
            reportEventConnectInfo.state = new String(stateBytes);
        }
        short onStatLength = byteBuf.readShort();
        if (onStatLength > 0) {
            byte[] onStatBytes = new byte[onStatLength];
            byteBuf.readBytes(onStatBytes);
            reportEventConnectInfo.onStat = new String(onStatBytes);
        }
        short pkgLength = byteBuf.readShort();
        if (pkgLength > 0) {
            byte[] pkgBytes = new byte[pkgLength];
            byteBuf.readBytes(pkgBytes);
            reportEventConnectInfo.pkg = new String(pkgBytes);
        }
        short phoneTypeLength = byteBuf.readShort();
        if (phoneTypeLength > 0) {
            byte[] phoneTypeBytes = new byte[phoneTypeLength];
            byteBuf.readBytes(phoneTypeBytes);
            reportEventConnectInfo.phoneType = new String(phoneTypeBytes);
        }
        return reportEventConnectInfo;
    }

    /**
     * Argument order differs from the frame: isSameOId comes after pkg here, but it is written
     * right after the version byte.
     */
    public ReportEventConnectInfo(String connectType, String entFrom, String opMode, String state, String onStat, String pkg, boolean isSameOId, String phoneType) {
        this.connectType = connectType;
        this.entFrom = entFrom;
        this.opMode = opMode;
        this.state = state;
        this.onStat = onStat;
        this.pkg = pkg;
        this.sameOpenId = isSameOId;
        this.phoneType = phoneType;
    }

    /**
     * Used by fromBinary, which then fills every field itself.
     */
    public ReportEventConnectInfo() {
    }


    /**
     * Strings are turned into bytes with the platform default charset, and fromBinary decodes with
     * the same default.
     */
    @Override
    public ByteBuf toBinary() {
        byte[] connectTypeBytes = TextUtils.isEmpty(connectType) ? new byte[]{} : connectType.getBytes();
        byte[] entFromBytes = TextUtils.isEmpty(entFrom) ? new byte[]{} : entFrom.getBytes();
        byte[] opModeBytes = TextUtils.isEmpty(opMode) ? new byte[]{} : opMode.getBytes();
        byte[] stateBytes = TextUtils.isEmpty(state) ? new byte[]{} : state.getBytes();
        byte[] onStatBytes = TextUtils.isEmpty(onStat) ? new byte[]{} : onStat.getBytes();
        byte[] pkgBytes = TextUtils.isEmpty(pkg) ? new byte[]{} : pkg.getBytes();
        byte[] phoneTypeBytes = TextUtils.isEmpty(phoneType) ? new byte[]{} : phoneType.getBytes();
        // The initial capacity 1*2+1*1+1*1 = 4 counts type, version and flag; the seven 2-byte
        // prefixes add 14 more. A frame with every string empty is therefore 18 bytes. Unpooled
        // heap buffers grow as they are written.
        ByteBuf byteBuf = Unpooled.buffer(1 * 2 + 1 * 1 + 1 * 1
                + connectTypeBytes.length + entFromBytes.length + opModeBytes.length + stateBytes.length + onStatBytes.length
                + pkgBytes.length + phoneTypeBytes.length);
        byteBuf.writeShort(mType);
        byteBuf.writeByte(mVersion);
        byteBuf.writeBoolean(sameOpenId);
        // Example: connectType "ab" is written as length 2 followed by its two bytes; a null or
        // empty one is written as length 0 with no bytes.
        if (connectTypeBytes.length > 0) {
            byteBuf.writeShort(connectTypeBytes.length);
            byteBuf.writeBytes(connectTypeBytes);
        } else {
            byteBuf.writeShort(0);
        }
        if (entFromBytes.length > 0) {
            byteBuf.writeShort(entFromBytes.length);
            byteBuf.writeBytes(entFromBytes);
        } else {
            byteBuf.writeShort(0);
        }
        if (opModeBytes.length > 0) {
            byteBuf.writeShort(opModeBytes.length);
            byteBuf.writeBytes(opModeBytes);
        } else {
            byteBuf.writeShort(0);
        }
        if (stateBytes.length > 0) {
            byteBuf.writeShort(stateBytes.length);
            byteBuf.writeBytes(stateBytes);
        } else {
            byteBuf.writeShort(0);
        }
        if (onStatBytes.length > 0) {
            byteBuf.writeShort(onStatBytes.length);
            byteBuf.writeBytes(onStatBytes);
        } else {
            byteBuf.writeShort(0);
        }
        if (pkgBytes.length > 0) {
            byteBuf.writeShort(pkgBytes.length);
            byteBuf.writeBytes(pkgBytes);
        } else {
            byteBuf.writeShort(0);
        }
        if (phoneTypeBytes.length > 0) {
            byteBuf.writeShort(phoneTypeBytes.length);
            byteBuf.writeBytes(phoneTypeBytes);
        } else {
            byteBuf.writeShort(0);
        }
        return byteBuf;
    }

    @Override
    public String toString() {
        return "ReportEventConnectInfo{" +
                "mType=" + mType +
                ", mVersion=" + mVersion +
                ", connectType=" + connectType +
                ", entFrom=" + entFrom +
                ", opMode=" + opMode +
                ", state=" + state +
                ", onStat=" + onStat +
                ", isSameOId=" + sameOpenId +
                ", pkg=" + pkg +
                ", sourceType=" + sameOpenId +
                '}';
    }
}
