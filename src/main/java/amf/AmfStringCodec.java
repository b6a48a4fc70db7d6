package amf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import io.BigEndianIo;

/**
 * AMF0 short strings. A key (an object's property name) is the 2-byte length and the bytes; a
 * value has the 0x02 type marker in front.
 */
public class AmfStringCodec {

    public static String readString(InputStream in, boolean isKey) throws IOException {
        if (!isKey) {
            BigEndianIo.readUnsignedByte(in); // 0x02
        }
        int length = (BigEndianIo.readUnsignedByte(in) << 8) | BigEndianIo.readUnsignedByte(in);
        byte[] bytes = new byte[length];
        BigEndianIo.readFully(in, bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static void writeString(OutputStream out, String string, boolean isKey) throws IOException {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        if (!isKey) {
            out.write(0x02);
        }
        out.write(bytes.length >> 8);
        out.write(bytes.length);
        out.write(bytes);
    }

    public static int sizeOf(String string, boolean isKey) {
        return (isKey ? 0 : 1) + 2 + string.getBytes(StandardCharsets.UTF_8).length;
    }
}
