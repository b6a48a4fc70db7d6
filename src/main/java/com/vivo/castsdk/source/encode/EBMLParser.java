/*
 * Walks an EBML stream from an InputStream and feeds the payload of each element with ID 0xA3 into
 * a MediaCodec, handing each output buffer to a listener as a byte array. parser drives
 * everything. It reads IDs and lengths through readBytes, which uses readInt and readLong for
 * multi-byte values, and it moves past other elements with skip. The stream, the codec and the
 * listener are the only state, and the codec must already be configured and started before parser
 * is called.
 */
package com.vivo.castsdk.source.encode;

import android.media.MediaCodec;

import com.vivo.easy.logger.EasyLog;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class EBMLParser {
    public final static String TAG = "EBMLParser";

    private InputStream audio;
    private MediaCodec codec;

    public EBMLParser(InputStream stream, MediaCodec mediaCodec) {
        this.audio = stream;
        this.codec = mediaCodec;
    }

    /**
     * Decodes one EBML variable-length integer: the first set bit of the leading byte gives the
     * total size (1 to 4 bytes, or 8 when that byte is 0x01), and unSetIt clears that marker bit,
     * as lengths need and IDs keep. Example: 0x81 reads as 1 for a length and 0x81 for an ID; 0x40
     * 0x05 as a length gives 5.
     */
    protected static int readBytes(final InputStream mStream, final boolean unSetIt) throws IOException {
        int raw = mStream.read();
        int firstByte = raw & 0xff;
        if ((firstByte & 0x80) != 0)
            return firstByte - (unSetIt ? 128 : 0);
        if ((firstByte & 0x40) != 0)
            return ((firstByte - (unSetIt ? 64 : 0)) << 8) | (mStream.read() & 0xff);
        if ((firstByte & 0x20) != 0)
            return ((firstByte - (unSetIt ? 32 : 0)) << 16) | (mStream.read() & 0xff) << 8
                    | (mStream.read() & 0xff);
        if ((firstByte & 0x10) != 0)
            return ((firstByte - (unSetIt ? 16 : 0)) << 24) | (mStream.read() & 0xff) << 16
                    | (mStream.read() & 0xff) << 8 | (mStream.read() & 0xff);
        // The leading 0x01 is passed on as the top byte so readLong rebuilds all eight bytes; for
        // lengths the mask clears that top byte, and the int cast keeps only the low 32 bits.
        if (firstByte == 1)
            return (int) (unSetIt ? (readLong(mStream, raw) & 0xffffffffffffffL)
                    : readLong(mStream, raw));
        // Leading bytes 0x00 and 0x02 to 0x0F land here; the reported offset is always 0.
        throw new IOException("Unable to get length from stream. " + "[Byte: 0x"
                + Integer.toHexString(firstByte) + " @ 0x" + Long.toHexString(0) + "]");
    }

    /**
     * Takes whatever one read call returns, up to len bytes, and sets the buffer limit to that
     * count, which may be less than len.
     */
    private void readContent(ByteBuffer buffer, long len) throws IOException {
        byte[] bytes = new byte[(int) len];
        int count = audio.read(bytes, 0, (int) len);
        buffer.put(bytes, 0, count);
        buffer.limit(count);
    }

    /**
     * Big-endian 32-bit read; a -1 from end of stream makes the OR negative and raises
     * EOFException.
     */
    private static final int readInt(InputStream inp) throws IOException {
        int ch1 = inp.read();
        int ch2 = inp.read();
        int ch3 = inp.read();
        int ch4 = inp.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException();
        return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
    }

    /**
     * Same as readInt, but the top byte is supplied by the caller, so only three more bytes are
     * read.
     */
    private static final int readInt(InputStream mStream, final int toPreAppend) throws IOException {
        int ch1 = mStream.read();
        int ch2 = mStream.read();
        int ch3 = mStream.read();
        if ((toPreAppend | ch1 | ch2 | ch3) < 0)
            throw new EOFException();
        return ((toPreAppend << 24) + (ch1 << 16) + (ch2 << 8) + (ch3 << 0));
    }

    public final static long readLong(final InputStream mStream) throws IOException {
        // The mask keeps the low half's sign bit from being subtracted from the high half when the
        // two are added.
        return (((long) readInt(mStream)) << 32) + (readInt(mStream) & 0xFFFFFFFFL);
    }

    /**
     * Eight-byte value whose first byte readBytes has already consumed and passes in as
     * toPreAppend.
     */
    public final static long readLong(final InputStream mStream, final int toPreAppend) throws IOException {
        return (((long) readInt(mStream, toPreAppend)) << 32) + (readInt(mStream) & 0xFFFFFFFFL);
    }

    /**
     * Discards len bytes one read at a time; reaching end of stream does not end the loop early.
     */
    private void skip(long len) throws IOException {
        while (len > 0) {
            audio.read();
            len--;
        }
    }

    /**
     * Requires the EBML header ID 0x1A45DFA3 first, then loops: for each free input buffer it
     * reads elements, skipping all except 0xA3, queues that one payload, then polls once for
     * output.
     */
    public void parser() throws Exception {
        int id = readId();
        // The root length is read and dropped, so the header's children and everything after are
        // walked as one flat sequence by the inner loop.
        readLength();
        if (id != 0x1A45DFA3) {
            throw new Exception(" invalid root elementId=" + id);
        }

        MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
        while (true) {
            // Waits at most 10 microseconds; when no input buffer is free, that pass reads nothing
            // from the stream and does not poll for output.
            int inputBufferIndex = codec.dequeueInputBuffer(10);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
                inputBuffer.clear();
                while (true) {
                    int eleId = readId();
                    long len = readLength();
                    EasyLog.d(TAG, "elementId =" + Integer.toHexString(eleId)
                            + ", length=" + Long.toHexString(len));
                    if (eleId == 0xA3) {
                        // The payload is the element length minus four leading bytes that are
                        // skipped; e.g. a length of 0x104 queues 256 bytes.
                        int dataLen = (int) len - 4;
                        skip(4);
                        readContent(inputBuffer, dataLen);
                        // The duplicate has its own position, so draining it into a throwaway
                        // array leaves inputBuffer's position and limit unchanged.
                        ByteBuffer copy = inputBuffer.duplicate();
                        copy.get(new byte[copy.remaining()]);
                        // Every block is queued at offset 0 with presentation time 0 and no flags.
                        codec.queueInputBuffer(inputBufferIndex, 0, dataLen, 0, 0);
                        break;
                    } else {
                        skip(len);
                    }
                }
                // One 10-microsecond output poll follows each queued input, so output that is not
                // ready yet is collected on a later pass.
                int outputBufferIndex = codec.dequeueOutputBuffer(mBufferInfo, 10);
                if (outputBufferIndex >= 0) {

                    ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
                    int dataLen = mBufferInfo.size;
                    byte[] buffer = new byte[dataLen];
                    outputBuffer.get(buffer); //对数据进行消费
                    outputBuffer.clear(); //数据取出后清空此Buffer
                    if (listener != null) {
                        listener.chuck(buffer);
                    }
                    codec.releaseOutputBuffer(outputBufferIndex, false);
                    // The outer loop ends only on an output buffer flagged end-of-stream or when a
                    // read throws.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        }
    }

    public int readId() throws IOException {
        return readBytes(audio, false);
    }

    public int readLength() throws IOException {
        return readBytes(audio, true);
    }

    /**
     * Gets each output buffer as a fresh array; when null, output buffers are released without
     * being passed on.
     */
    private onChuckListener listener = null;

    public void setListener(onChuckListener listener) {
        this.listener = listener;
    }

    public interface onChuckListener {
        void chuck(byte[] data);
    }
}
