/*
 * Packs a list of DropItem records behind one type and version header and unpacks them again.
 */
package com.vivo.castsdk.sdk.common.gson;

import com.vivo.castmodule.SerializableMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;

public class DropItems implements SerializableMessage {
    private short mType = 1007;
    private byte mVersion = version();
    public ArrayList<DropItem> mDropItems = new ArrayList<>();

    public static DropItems fromBinary(ByteBuf buf) {
        DropItems dropBleItems = new DropItems();
        dropBleItems.mType = buf.readShort();
        dropBleItems.mVersion = buf.readByte();
        // Keeps reading records until the reader index reaches the buffer's capacity, so every
        // byte after the header up to capacity is taken as further records.
        while (buf.readerIndex() < buf.capacity()) {
            DropItem dropItem = DropItem.fromBinary(buf);
            dropBleItems.mDropItems.add(dropItem);
        }
        return dropBleItems;
    }

    @Override // com.vivo.castmodule.SerializableMessage
    public ByteBuf toBinary() {
        // An empty list gets one default item added to it, so the output always holds at least one
        // record: 3 header bytes plus 28 gives 31 bytes.
        if (this.mDropItems.size() == 0) {
            mDropItems.add(new DropItem());
        }

        int capacity = 2 + 1;
        for (DropItem dropItem : this.mDropItems) {
            // This first pass only fills each item's mItemCapacity, which toBinary sets as a side
            // effect; the second loop encodes again to copy the bytes.
            dropItem.toBinary();
            capacity += dropItem.mItemCapacity;
        }

        ByteBuf binaryBuf = Unpooled.buffer(capacity);
        binaryBuf.writeShort(this.mType);
        binaryBuf.writeByte(this.mVersion);

        for (DropItem dropItem2 : this.mDropItems) {
            ByteBuf bleItemBuf = dropItem2.toBinary();
            binaryBuf.writeBytes(bleItemBuf);
            bleItemBuf.release();
        }
        return binaryBuf;
    }

    public String toString() {
        return "DropItems{mDropItems=" + this.mDropItems + ", mType=" + ((int) this.mType) + ", mVersion=" + ((int) this.mVersion) + '}';
    }
}
