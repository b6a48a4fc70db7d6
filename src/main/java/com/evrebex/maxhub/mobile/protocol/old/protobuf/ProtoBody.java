/*
 * Stores int32 fields in an array indexed by field number. toByteArray encodes every non-zero
 * field in number order using protobuf's coded streams. mergeFrom fills the fields from bytes and
 * keeps any values it does not overwrite. Subclasses map names to numbers and supply either a
 * builder or parseFrom.
 */
package com.evrebex.maxhub.mobile.protocol.old.protobuf;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.IOException;

/**
 * A body of the first protocol's messages: int32 fields numbered from 1, in protobuf's wire
 * format (a field at 0 is not written; a field the reader does not know is skipped).
 */
public abstract class ProtoBody {
    private final int[] fields;

    ProtoBody(int fieldCount) {
        // One extra slot lets field numbers index the array directly. A number above fieldCount
        // throws ArrayIndexOutOfBoundsException in get and set.
        fields = new int[fieldCount + 1];
    }

    int get(int number) {
        return fields[number];
    }

    void set(int number, int value) {
        fields[number] = value;
    }

    public byte[] toByteArray() {
        // The exact size is computed first, so the array is filled without resizing. For example,
        // field 1 = 1 takes 2 bytes and field 2 = 1920 takes 3 bytes, 5 in all; a negative value
        // takes 11.
        int size = 0;
        for (int i = 1; i < fields.length; i++) {
            if (fields[i] != 0) {
                size += CodedOutputStream.computeInt32Size(i, fields[i]);
            }
        }
        byte[] bytes = new byte[size];
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        try {
            for (int i = 1; i < fields.length; i++) {
                if (fields[i] != 0) {
                    out.writeInt32(i, fields[i]);
                }
            }
            // Throws if the writes did not fill exactly the computed size.
            out.checkNoSpaceLeft();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes;
    }

    <T extends ProtoBody> T mergeFrom(byte[] bytes) throws InvalidProtocolBufferException {
        // A null input reads as empty, which leaves all fields as they are.
        CodedInputStream in = CodedInputStream.newInstance(bytes == null ? new byte[0] : bytes);
        try {
            int tag;
            // readTag returns 0 at the end of the input. A repeated field keeps its last value.
            while ((tag = in.readTag()) != 0) {
                int number = WireFormat.getTagFieldNumber(tag);
                // Only known numbers with varint wire type are stored. Anything else is skipped,
                // and an end-group tag stops parsing.
                if (number < fields.length && WireFormat.getTagWireType(tag) == WireFormat.WIRETYPE_VARINT) {
                    fields[number] = in.readInt32();
                } else if (!in.skipField(tag)) {
                    break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage());
        }
        // The cast is unchecked, so the caller's type must be this subclass or a
        // ClassCastException follows at the call site.
        @SuppressWarnings("unchecked")
        T self = (T) this;
        return self;
    }
}
