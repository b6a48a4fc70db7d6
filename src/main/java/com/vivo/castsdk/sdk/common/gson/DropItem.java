/*
 * Encodes one dropped file or folder as a length-prefixed binary record and decodes it back, with
 * the same fields also mapped for Gson. toBinary writes type, version, name, directory flag, save
 * path, size, date, MIME type and source in that order, and fromBinary must read them in that same
 * order. toBinary also records the record's byte size in mItemCapacity, which DropItems reads to
 * size the buffer that holds several records.
 */
package com.vivo.castsdk.sdk.common.gson;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.vivo.castmodule.SerializableMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class DropItem implements SerializableMessage {
    /**
     * When set, toBinary returns this buffer as it is and skips encoding, so mItemCapacity is not
     * recomputed.
     */
    public ByteBuf byteContent;
    @SerializedName("fileName")
    public String fileName;
    @SerializedName("isDirectory")
    public boolean isDirectory;
    @SerializedName("savePath")
    public String savePath;
    /**
     * Byte length of the last encoding; it stays 0 until toBinary has encoded the fields.
     */
    public int mItemCapacity = 0;
    @SerializedName("fileSize")
    public long fileSize = 0;
    /**
     * Gson maps this field to the JSON key "data".
     */
    @SerializedName("data")
    public long date = 0;
    public String mimeType;
    @SerializedName("fileFrom")
    public String fileFrom;
    public short mType = 1011;
    public byte mVersion = version();

    public static DropItem fromBinary(ByteBuf buf) {
        byte[] byteInfo;
        DropItem dropBleItem = new DropItem();
        dropBleItem.mType = buf.readShort();
        dropBleItem.mVersion = buf.readByte();
        // Each string is a signed 16-bit length followed by that many bytes; a length of 0 or less
        // reads nothing and leaves the field null, so an empty string written by toBinary comes
        // back as null.
        int fileNameLen = buf.readShort();
        if (fileNameLen > 0) {
            byteInfo = new byte[fileNameLen];
            buf.readBytes(byteInfo);
            // Bytes are decoded with the platform default charset, matching the plain getBytes
            // calls in toBinary.
            dropBleItem.fileName = new String(byteInfo);
        }
        dropBleItem.isDirectory = buf.readBoolean();
        int savePathLen = buf.readShort();
        if (savePathLen > 0) {
            byteInfo = new byte[savePathLen];
            buf.readBytes(byteInfo);
            dropBleItem.savePath = new String(byteInfo);
        }
        dropBleItem.fileSize = buf.readLong();
        dropBleItem.date = buf.readLong();
        int mimeTypeLen = buf.readShort();
        if (mimeTypeLen > 0) {
            byteInfo = new byte[mimeTypeLen];
            buf.readBytes(byteInfo);
            dropBleItem.mimeType = new String(byteInfo);
        }
        int fileFromLen = buf.readShort();
        if (fileFromLen > 0) {
            byteInfo = new byte[fileFromLen];
            buf.readBytes(byteInfo);
            dropBleItem.fileFrom = new String(byteInfo);
        }
        return dropBleItem;
    }

    @Override // com.vivo.castmodule.SerializableMessage
    public ByteBuf toBinary() {
        if (this.byteContent != null) {
            return this.byteContent;
        }

        // Null and empty strings both become zero-length arrays, which are written as a 0 length
        // with no bytes after it.
        byte[] fileNameByte = new byte[0];
        if (!TextUtils.isEmpty(this.fileName)) {
            fileNameByte = this.fileName.getBytes();
        }

        byte[] saveUriByte = new byte[0];
        if (!TextUtils.isEmpty(this.savePath)) {
            saveUriByte = this.savePath.getBytes();
        }

        byte[] mimeTypeByte = new byte[0];
        if (!TextUtils.isEmpty(this.mimeType)) {
            mimeTypeByte = this.mimeType.getBytes();
        }

        byte[] fileFromByte = new byte[0];
        if (!TextUtils.isEmpty(this.fileFrom)) {
            fileFromByte = this.fileFrom.getBytes();
        }

        // The fixed part is 28 bytes: type 2, version 1, four length prefixes of 2 each, directory
        // flag 1, size 8 and date 8. For example, fileName "a.txt" and savePath "/sd" with no MIME
        // type or source give 28 + 5 + 3 = 36.
        this.mItemCapacity = 2 + 1 + 2 + fileNameByte.length + 1 + 2 + saveUriByte.length + 8 + 8 + 2 + mimeTypeByte.length + 2 + fileFromByte.length;
        ByteBuf binaryBuf = Unpooled.buffer(this.mItemCapacity);
        binaryBuf.writeShort(this.mType);
        binaryBuf.writeByte(this.mVersion);

        if (fileNameByte.length > 0) {
            binaryBuf.writeShort(fileNameByte.length);
            binaryBuf.writeBytes(fileNameByte);
        } else {
            binaryBuf.writeShort(0);
        }

        binaryBuf.writeBoolean(this.isDirectory);

        if (saveUriByte.length > 0) {
            binaryBuf.writeShort(saveUriByte.length);
            binaryBuf.writeBytes(saveUriByte);
        } else {
            binaryBuf.writeShort(0);
        }

        binaryBuf.writeLong(this.fileSize);
        binaryBuf.writeLong(this.date);

        if (mimeTypeByte.length > 0) {
            binaryBuf.writeShort(mimeTypeByte.length);
            binaryBuf.writeBytes(mimeTypeByte);
        } else {
            binaryBuf.writeShort(0);
        }

        if (fileFromByte.length > 0) {
            binaryBuf.writeShort(fileFromByte.length);
            binaryBuf.writeBytes(fileFromByte);
        } else {
            binaryBuf.writeShort(0);
        }

        return binaryBuf;
    }

    public String toString() {
        return "DropItem{fileName='" + this.fileName + "', isDirectory=" + this.isDirectory + ", savePath='" + this.savePath + "', fileSize=" + this.fileSize + ", date=" + this.date + ", mimeType='" + this.mimeType + "', fileFrom='" + this.fileFrom + "', mType=" + ((int) this.mType) + ", mVersion=" + ((int) this.mVersion) + ", byteContent=" + this.byteContent + ", mItemCapacity=" + this.mItemCapacity + '}';
    }
}
