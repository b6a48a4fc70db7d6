/*
 * Parses an EBML-framed byte stream, feeding the payload of every element with ID 0xA3 into a
 * MediaCodec and passing each decoded output buffer to an optional ChunkListener. parse first
 * checks the root element ID, then loops: it waits for a free codec input buffer, reads elements
 * until one with ID 0xA3 appears (skipping all others by their declared length), queues that
 * element's payload, and polls once for output. IDs and sizes are EBML variable-length integers
 * read by readVint. The codec must already be configured and started by the caller, and parse only
 * returns normally when an output buffer carries the end-of-stream flag.
 */
package com.vivo.castmodule;

import android.media.MediaCodec;

import com.vivo.easy.logger.EasyLog;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class EbmlParser {
    private InputStream stream;
    private MediaCodec codec;
    private ChunkListener listener = null;

    public interface ChunkListener {
        void chuck(byte[] data);
    }

    public EbmlParser(InputStream stream, MediaCodec codec) {
        this.stream = stream;
        this.codec = codec;
    }

    public void parse() throws Exception {
        int elementId = readElementId();
        readElementSize();
        // The root size is read but its content is not skipped, so the next reads start at the
        // root's first child.
        if (elementId != 0x1a45dfa3) {
            throw new Exception(" invalid root elementId=" + elementId);
        }

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int inputIndex = -1;
            // Polls with a 10 µs timeout until an input buffer is free, spinning without any
            // pause.
            while (true) {
                inputIndex = codec.dequeueInputBuffer(10);
                if (inputIndex >= 0) {
                    break;
                }
            }
            ByteBuffer inBuf = codec.getInputBuffer(inputIndex);
            inBuf.clear();
            // The same input buffer waits across skipped elements until an element with ID 0xA3
            // fills it.
            while (true) {
                int size = -1;
                elementId = readElementId();
                long length = readElementSize();
                EasyLog.debug ("EBMLParser", "elementId =" + Integer.toHexString(elementId) + ", length="+Long.toHexString(length) );
                if (elementId == 0xa3) {
                    // The first 4 payload bytes are dropped, so the rest must fit the buffer: a
                    // length of 0x104 (260) needs 256 bytes remaining.
                    if (length < 4 || length - 4 > inBuf.remaining()) {
                        throw new IOException("invalid block size=" + length);
                    }
                    size = (int) length - 4; //减去开头4字节
                    skipBytes(4); //跳过开始4字节
                    //写到inBuf
                    readIntoBuffer(inBuf, size);
                    ByteBuffer bb = inBuf.duplicate();
                    byte[] content = new byte[bb.remaining()];
                    bb.get(content);
                    codec.queueInputBuffer(inputIndex, 0, size, 0, 0);
                    // 取另一个buffer
                    int index = codec.dequeueOutputBuffer(info, 10);
                    if (index >= 0) {
                        ByteBuffer outputBuffer = codec.getOutputBuffer(index);
                        byte[] outData = new byte[info.size];
                        outputBuffer.get(outData);
                        outputBuffer.clear();
                        // 回调解码后的 PCM 数据
                        if (listener != null) {
                            listener.chuck(outData);
                        }
                        codec.releaseOutputBuffer(index, false);
                        // End of stream on the output side is the only normal way out of parse.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            return;
                        }
                    }
                    break;
                } else {
                    // Any element not matching 0xA3 is skipped whole by its declared length, so
                    // its children are never read.
                    skipBytes(length);
                }
            }
        }
    }

    public int readElementId() throws IOException {
        return readVint(stream, false);
    }

    public int readElementSize() throws IOException {
        return readVint(stream, true);
    }

    // Reads an EBML variable-length integer; stripMask removes the length marker bit
    protected static int readVint(InputStream stream, boolean stripMask) throws IOException {
        int value = 0;
        int id;
        int read = stream.read();
        id = (read & 0xFF);
        if ((read & 128) != 0) {
            value = id - (stripMask ? 128 : 0);
        } else if ((read & 64) != 0) {
            value = id - (stripMask ? 64 : 0);
            value = (value <<= 8) | (stream.read() & 0xFF);
        } else if ((read & 32) != 0) {
            value = id - (stripMask ? 32 : 0);
            value = (value <<= 8) | (stream.read() & 0xFF);
            value = (value <<= 8) | (stream.read() & 0xFF);
        } else if ((read & 16) != 0) {
            value = id - (stripMask ? 16 : 0);
            value = (value <<= 8) | (stream.read() & 0xFF);
            value = (value <<= 8) | (stream.read() & 0xFF);
            value = (value <<= 8) | (stream.read() & 0xFF);
        } else if (read == 1) {
            long val = readLongValue(stream, read);
            if (stripMask) {
                // Clears the marker byte; the int cast then keeps only the low 32 bits of the
                // 8-byte value.
                val &= 0x00FFFFFFFFFFFFFFL;
            }
            return (int) val;
        } else {
            throw new IOException("Unable to get length from stream. [Byte: 0x"
                    + Integer.toHexString(id) + " @ 0x" + Long.toHexString(0) + "]");
        }
        return value;
    }

    public static final long readLongValue(InputStream is, int val) throws IOException {
        long val4 = readInt32WithFirst(is, val);
        long val2 = readBigEndianInt(is);
        // The marker byte plus three more bytes form the high 32 bits and the next four the low
        // 32; masking stops the low half from sign-extending.
        return ((val4) << 32) + (val2 & 0xffffffffL);
    }

    private void readIntoBuffer(ByteBuffer buffer, long size) throws IOException {
        if (size < 0 || size > buffer.remaining()) {
            throw new IOException("invalid block size=" + size);
        }
        byte[] data = new byte[(int) size];
        // A single read may return fewer than size bytes; only the count actually read is put, and
        // the limit is set to that count.
        int readCount = stream.read(data, 0, (int) size);
        if (readCount < 0) {
            throw new EOFException();
        }
        buffer.put(data, 0, readCount);
        buffer.limit(readCount);
    }

    private static final int readBigEndianInt(final InputStream is) throws IOException {
        final int ch1 = is.read();
        final int ch2 = is.read();
        final int ch3 = is.read();
        final int ch4 = is.read();
        // InputStream.read returns -1 at end of stream, so the OR goes negative if any of the four
        // reads hit the end.
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4));
    }

    private static final int readInt32WithFirst(final InputStream is, int first) throws IOException {
        final int ch2 = is.read();
        final int ch3 = is.read();
        final int ch4 = is.read();
        if ((first | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        // The caller's first byte becomes the most significant byte of the big-endian result.
        return ((first << 24) + (ch2 << 16) + (ch3 << 8) + (ch4));
    }

    public void setListener(ChunkListener listener) {
        this.listener = listener;
    }

    private void skipBytes(long count) throws IOException {
        // Skips by reading one byte at a time, which is linear in count.
        for (long i = 0; i < count; i++) {
            stream.read();
        }
    }
}
