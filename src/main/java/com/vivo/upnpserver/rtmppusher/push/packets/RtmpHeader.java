package com.vivo.upnpserver.rtmppusher.push.packets;

import java.io.IOException;
import java.io.OutputStream;

import chunk.ChunkHeaderPolicy;
import io.BigEndianIo;

/**
 * The header of an RTMP chunk: the basic header (chunk type and chunk stream id) and the message
 * header, of which chunk types 1-3 leave out what the chunk stream's previous header gave.
 */
public class RtmpHeader {

	public enum ChunkType {
		TYPE_0_FULL(0x00, 11),
		TYPE_1_RELATIVE_LARGE(0x01, 7),
		TYPE_2_RELATIVE_TIMESTAMP_ONLY(0x02, 3),
		TYPE_3_RELATIVE_SINGLE_BYTE(0x03, 0);

		private final int value;
		private final int messageHeaderSize;

		ChunkType(int value, int messageHeaderSize) {
			this.value = value;
			this.messageHeaderSize = messageHeaderSize;
		}

		public int getValue() {
			return value;
		}

		public int getMessageHeaderSize() {
			return messageHeaderSize;
		}
	}

	public enum MessageType {
		SET_CHUNK_SIZE(0x01),
		ABORT(0x02),
		ACKNOWLEDGEMENT(0x03),
		USER_CONTROL_MESSAGE(0x04),
		WINDOW_ACKNOWLEDGEMENT_SIZE(0x05),
		SET_PEER_BANDWIDTH(0x06),
		AUDIO(0x08),
		VIDEO(0x09),
		DATA_AMF3(0x0F),
		COMMAND_AMF3(0x11),
		DATA_AMF0(0x12),
		COMMAND_AMF0(0x14);

		private final int value;

		MessageType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static MessageType valueOf(int value) {
			for (MessageType type : values()) {
				if (type.value == value) return type;
			}
			throw new IllegalArgumentException("Unknown message type: " + value);
		}
	}

	private ChunkType chunkType;
	private int chunkStreamId;
	private int absoluteTimestamp;
	private int timestampDelta;
	private int packetLength;
	private MessageType messageType;
	private int messageStreamId;

	public RtmpHeader() {
	}

	public RtmpHeader(ChunkType chunkType, int chunkStreamId, MessageType messageType) {
		this.chunkType = chunkType;
		this.chunkStreamId = chunkStreamId;
		this.messageType = messageType;
	}

	/**
	 * Writes the header in the given chunk type. The policy remembers the full header of each
	 * chunk stream: a relative header (types 1 and 2) takes its time delta from it, and falls back
	 * to a full one when there is none or the message stream id changed.
	 */
	public void writeTo(OutputStream out, ChunkType chunkType, ChunkHeaderPolicy chunkHeaderPolicy) throws IOException {
		RtmpHeader previous = chunkHeaderPolicy.getPreviousHeader(chunkStreamId);
		if ((chunkType == ChunkType.TYPE_1_RELATIVE_LARGE || chunkType == ChunkType.TYPE_2_RELATIVE_TIMESTAMP_ONLY)
				&& (previous == null || previous.messageStreamId != messageStreamId
				|| (chunkType == ChunkType.TYPE_2_RELATIVE_TIMESTAMP_ONLY
				&& (previous.packetLength != packetLength || previous.messageType != messageType)))) {
			chunkType = ChunkType.TYPE_0_FULL;
		}
		if (chunkType == ChunkType.TYPE_1_RELATIVE_LARGE || chunkType == ChunkType.TYPE_2_RELATIVE_TIMESTAMP_ONLY) {
			timestampDelta = absoluteTimestamp - previous.absoluteTimestamp;
		}
		// basic header
		if (chunkStreamId < 64) {
			out.write((chunkType.getValue() << 6) | chunkStreamId);
		} else {
			out.write(chunkType.getValue() << 6);
			out.write(chunkStreamId - 64);
		}
		if (chunkType == ChunkType.TYPE_3_RELATIVE_SINGLE_BYTE) {
			// a continuation chunk repeats its message's extended timestamp
			int first = this.chunkType == ChunkType.TYPE_0_FULL ? absoluteTimestamp : timestampDelta;
			if (first >= 0xFFFFFF) {
				BigEndianIo.writeInt(out, first);
			}
			return;
		}
		int time = chunkType == ChunkType.TYPE_0_FULL ? absoluteTimestamp : timestampDelta;
		boolean extended = time >= 0xFFFFFF;
		BigEndianIo.writeUnsignedInt24(out, extended ? 0xFFFFFF : time);
		if (chunkType != ChunkType.TYPE_2_RELATIVE_TIMESTAMP_ONLY) {
			BigEndianIo.writeUnsignedInt24(out, packetLength);
			out.write(messageType.getValue());
			if (chunkType == ChunkType.TYPE_0_FULL) {
				// the message stream id is little-endian
				out.write(messageStreamId);
				out.write(messageStreamId >>> 8);
				out.write(messageStreamId >>> 16);
				out.write(messageStreamId >>> 24);
			}
		}
		if (extended) {
			BigEndianIo.writeInt(out, time);
		}
		this.chunkType = chunkType;
		chunkHeaderPolicy.setPreviousHeader(chunkStreamId, this);
	}

	public ChunkType getChunkType() {
		return chunkType;
	}

	public int getChunkStreamId() {
		return chunkStreamId;
	}

	public int getAbsoluteTimestamp() {
		return absoluteTimestamp;
	}

	public void setAbsoluteTimestamp(int absoluteTimestamp) {
		this.absoluteTimestamp = absoluteTimestamp;
	}

	public int getTimestampDelta() {
		return timestampDelta;
	}

	public int getPacketLength() {
		return packetLength;
	}

	public void setPacketLength(int packetLength) {
		this.packetLength = packetLength;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public int getMessageStreamId() {
		return messageStreamId;
	}

	public void setMessageStreamId(int messageStreamId) {
		this.messageStreamId = messageStreamId;
	}
}
