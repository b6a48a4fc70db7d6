/*
 * Reads and writes AMF0 number values: a one-byte type marker, then the double's 64 bits, most
 * significant byte first, through the BigEndianIo helpers.
 */
package amf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.BigEndianIo;

/**
 * AMF0 numbers: the 0x00 type marker and an 8-byte big-endian double (9 bytes).
 */
public class AmfNumberCodec {

    public static double readNumber(InputStream in) throws IOException {
        // The marker byte is read and not checked.
        BigEndianIo.readUnsignedByte(in); // 0x00
        // Each half is masked to unsigned before joining, so a negative low half cannot set the
        // high 32 bits.
        long high = BigEndianIo.readInt(in) & 0xFFFFFFFFL;
        long low = BigEndianIo.readInt(in) & 0xFFFFFFFFL;
        return Double.longBitsToDouble((high << 32) | low);
    }

    public static void writeNumber(OutputStream out, double number) throws IOException {
        long bits = Double.doubleToLongBits(number);
        out.write(0x00);
        BigEndianIo.writeInt(out, (int) (bits >>> 32));
        // The int cast keeps the low 32 bits.
        BigEndianIo.writeInt(out, (int) bits);
    }
}
