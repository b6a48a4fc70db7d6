package com.vivo.upnpserver.rtmppusher.push.packets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import chunk.ChunkHeaderPolicy;
import packet.RtmpMediaPacket;

/**
 * An RTMP packet, written out in chunks behind an RTMP header.
 */
public abstract class RtmpPacket {

	protected RtmpHeader header;

	public RtmpPacket(RtmpHeader header) {
		this.header = header;
	}

	public RtmpHeader getHeader() {
		return header;
	}

	/**
	 * Write the RTMP message payload to the given output stream.
	 *
	 * @param out
	 * @throws IOException
	 */
	protected abstract void writePayload(OutputStream out) throws IOException;

	/**
	 * Returns the byte representation of the RTMP message payload.
	 * Used for media packets when writing chunks.
	 *
	 * @return byte array of the payload, or null
	 */
	protected abstract byte[] getPayload();

	/**
	 * Read RTMP packet payload.
	 *
	 * @param in
	 * @throws IOException
	 */
	public abstract void readPayload(InputStream in) throws IOException;

	/**
	 * Get RTMP message payload size. Used for media packets when writing chunks.
	 *
	 * @return RTMP message payload size.
	 */
	protected abstract int getPayloadSize();

	/**
	 * Write the RTMP packet to the given output stream. Each chunk should begin with basic header and message header.
	 *
	 * @throws IOException
	 */
	public void writeChunks(OutputStream out, int chunkSize, ChunkHeaderPolicy chunkHeaderPolicy) throws IOException {
		// writePayload runs for every packet, media included, even though media packets then send
		// getPayload() instead.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		writePayload(bos);

		byte[] payload;
		int payloadSize;

		// Media packets give payload and size directly, so getPayloadSize() must not exceed the
		// array length or the write throws. The length is set before the first header because that
		// full header carries it.
		if (this instanceof RtmpMediaPacket) { // Only for media packets
			payload = getPayload();
			payloadSize = getPayloadSize();
		} else {
			payload = bos.toByteArray();
			payloadSize = payload.length;
		}

		// Set header body/payload size
		header.setPacketLength(payloadSize);

		// Write first header and initial chunk
		header.writeTo(out, RtmpHeader.ChunkType.TYPE_0_FULL, chunkHeaderPolicy);
		int chunkStartPosition = 0;
		// chunkSize must be positive or this never ends. The test is strictly greater, so a
		// payload exactly chunkSize long goes out as one chunk. Example: 300 bytes at 128 gives
		// full header, 128, type 3, 128, type 3, 44.
		while (payloadSize > chunkSize) {
			out.write(payload, chunkStartPosition, chunkSize);
			payloadSize -= chunkSize;
			chunkStartPosition += chunkSize;
			header.writeTo(out, RtmpHeader.ChunkType.TYPE_3_RELATIVE_SINGLE_BYTE, chunkHeaderPolicy); // Write next headers and final chunk
		}
		// Final chunk must be processed here
		out.write(payload, chunkStartPosition, payloadSize);
	}

}
