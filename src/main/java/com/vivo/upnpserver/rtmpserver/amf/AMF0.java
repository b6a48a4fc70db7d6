/*
 * Writes and reads AMF0 values on Netty ByteBufs. It maps Java types to markers: numbers to
 * doubles, then Boolean, String, Map to an object, List to a strict array, Date and null. encode
 * recurses through nested maps and lists. decode is its inverse and also accepts ECMA arrays, long
 * strings and undefined. decodeAll reads values back to back until the buffer is empty, as a
 * command body is a run of them.
 */
package com.vivo.upnpserver.rtmpserver.amf;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * AMF0 values as the RTMP command and data messages carry them: Number (Double), Boolean,
 * String, Object and ECMA array (Map), null, strict array (List) and Date.
 */
public class AMF0 {

    public static void encode(ByteBuf out, List<Object> values) {
        for (Object value : values) {
            encode(out, value);
        }
    }

    @SuppressWarnings("unchecked")
    public static void encode(ByteBuf out, Object value) {
        if (value == null) {
            out.writeByte(0x05);
        } else if (value instanceof Number) {
            out.writeByte(0x00);
            // Any Number, an Integer included, goes out as an 8-byte double, so it decodes as a
            // Double.
            out.writeLong(Double.doubleToLongBits(((Number) value).doubleValue()));
        } else if (value instanceof Boolean) {
            out.writeByte(0x01);
            out.writeByte((Boolean) value ? 1 : 0);
        } else if (value instanceof String) {
            byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
            // Strings over 65535 UTF-8 bytes don't fit a 2-byte length, so they take the
            // long-string marker with a 4-byte length.
            if (bytes.length > 0xFFFF) {
                out.writeByte(0x0C);
                out.writeInt(bytes.length);
            } else {
                out.writeByte(0x02);
                out.writeShort(bytes.length);
            }
            out.writeBytes(bytes);
        } else if (value instanceof Map) {
            out.writeByte(0x03);
            // Keys are cast to String, so a map with other key types fails here. The object ends
            // with an empty key followed by the end marker 0x09.
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                writeKey(out, entry.getKey());
                encode(out, entry.getValue());
            }
            writeKey(out, "");
            out.writeByte(0x09);
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            out.writeByte(0x0A);
            out.writeInt(list.size());
            encode(out, list);
        } else if (value instanceof Date) {
            out.writeByte(0x0B);
            // A date is its milliseconds since the epoch as a double, followed by a 2-byte time
            // zone written as 0.
            out.writeLong(Double.doubleToLongBits(((Date) value).getTime()));
            out.writeShort(0);
        } else {
            throw new IllegalArgumentException("not an AMF0 value: " + value.getClass());
        }
    }

    private static void writeKey(ByteBuf out, String key) {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        out.writeShort(bytes.length);
        out.writeBytes(bytes);
    }

    private static String readString(ByteBuf in, int length) {
        byte[] bytes = new byte[length];
        in.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Decodes every value left in the buffer.
     */
    public static List<Object> decodeAll(ByteBuf in) {
        List<Object> values = new ArrayList<>();
        while (in.isReadable()) {
            values.add(decode(in));
        }
        return values;
    }

    public static Object decode(ByteBuf in) {
        int type = in.readUnsignedByte();
        switch (type) {
            case 0x00:
                return Double.longBitsToDouble(in.readLong());
            case 0x01:
                return in.readByte() != 0;
            case 0x02:
                return readString(in, in.readUnsignedShort());
            case 0x0C:
                return readString(in, in.readInt());
            case 0x08:
                // No break: once the count is skipped, an ECMA array is read exactly like an
                // object.
                in.readInt(); // ECMA array: the count is a hint, the end marker closes it
            case 0x03:
                Map<String, Object> map = new LinkedHashMap<>();
                while (true) {
                    String key = readString(in, in.readUnsignedShort());
                    // Peeks at the next byte without consuming it, so an empty key that is not
                    // followed by the end marker is still read as a key.
                    if (key.isEmpty() && in.getUnsignedByte(in.readerIndex()) == 0x09) {
                        in.readByte();
                        return map;
                    }
                    map.put(key, decode(in));
                }
            case 0x0A:
                int count = in.readInt();
                List<Object> list = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    list.add(decode(in));
                }
                return list;
            case 0x0B:
                // Fractions of a millisecond are dropped, and the time-zone field is read and
                // ignored.
                Date date = new Date((long) Double.longBitsToDouble(in.readLong()));
                in.readShort();
                return date;
            case 0x05:
            // Both null and undefined decode to null.
            case 0x06:
                return null;
            default:
                throw new IllegalArgumentException("unsupported AMF0 type " + type);
        }
    }
}
