/*
 * Reads and writes big-endian integers one byte at a time on plain streams. Each read throws
 * EOFException at the end of the stream rather than returning a partial value.
 */
package io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Big-endian integers on streams, as RTMP writes them (the message stream id aside).
 */
public class BigEndianIo {

    public static int readUnsignedByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    public static int readInt(InputStream in) throws IOException {
        // The top byte is shifted into the sign bit, so the result is a signed int: FF FF FF FF
        // reads as -1.
        return (readUnsignedByte(in) << 24) | readUnsignedInt24(in);
    }

    public static int readUnsignedInt24(InputStream in) throws IOException {
        // Java evaluates operands left to right, so the first byte read is the most significant:
        // 01 02 03 gives 66051.
        return (readUnsignedByte(in) << 16) | (readUnsignedByte(in) << 8) | readUnsignedByte(in);
    }

    public static void readFully(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            // read may return fewer bytes than asked, so the loop goes on from the new offset
            // until the buffer is full. An empty buffer returns at once.
            int n = in.read(buffer, read, buffer.length - read);
            if (n < 0) {
                throw new EOFException();
            }
            read += n;
        }
    }

    public static void writeInt(OutputStream out, int value) throws IOException {
        // OutputStream.write keeps only the low eight bits, so each shift picks out one byte:
        // 0x01020304 writes 01, then 02 03 04.
        out.write(value >>> 24);
        writeUnsignedInt24(out, value);
    }

    public static void writeUnsignedInt24(OutputStream out, int value) throws IOException {
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
