/*
 * Netty hands decode the bytes received so far. decodeChunk reads one chunk at a time, and if the
 * chunk is incomplete it leaves all state untouched, so decode can rewind and wait for more data.
 * Complete message bodies are turned by type id into RTMP message objects. A Set Chunk Size
 * message changes the size used for every later chunk, and partial bodies are freed when the
 * handler is removed.
 */
package app.protocol;

import com.vivo.upnpserver.rtmpserver.amf.AMF0;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rtmp.AbortMessage;
import rtmp.AcknowledgementMessage;
import rtmp.AudioMessage;
import rtmp.CommandMessage;
import rtmp.DataMessage;
import rtmp.MediaMessage;
import rtmp.RtmpMessage;
import rtmp.SetChunkSizeMessage;
import rtmp.SetPeerBandwidthMessage;
import rtmp.UserControlMessage;
import rtmp.VideoMessage;
import rtmp.WindowAckSizeMessage;

/**
 * Reads the RTMP chunk stream after the handshake and puts out whole messages. Each chunk stream
 * keeps its last header, as chunk types 1-3 leave fields out, and its message so far.
 */
public class ChunkDecoder extends ByteToMessageDecoder {

	/**
	 * 128 bytes is the RTMP default until the peer sends Set Chunk Size.
	 */
	private int chunkSize = 128;
	private final Map<Integer, ChunkState> states = new HashMap<>();

	private static class ChunkState {
		int timestamp, timestampDelta, length, typeId, streamId;
		boolean extended;
		ByteBuf body;
	}

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
		while (in.isReadable()) {
			int start = in.readerIndex();
			if (!decodeChunk(ctx, in, out)) {
				// Rewinding to the chunk start lets ByteToMessageDecoder keep the bytes and call
				// again when more arrive.
				in.readerIndex(start);
				return;
			}
		}
	}

	/**
	 * Reads one chunk, or returns false and reads nothing when it has not all arrived.
	 */
	private boolean decodeChunk(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
		int first = in.readUnsignedByte();
		// The top two bits are the header format and the low six the chunk stream ID; for example,
		// 0x43 gives fmt 1, csid 3.
		int fmt = first >> 6;
		int csid = first & 0x3F;
		if (csid == 0) {
			if (!in.isReadable()) return false;
			// ID 0 means one more byte holds csid minus 64, and ID 1 means two more bytes,
			// little-endian; for example, bytes 0x10, 0x01 give 64 + 16 + 256 = 336.
			csid = 64 + in.readUnsignedByte();
		} else if (csid == 1) {
			if (in.readableBytes() < 2) return false;
			csid = 64 + in.readUnsignedByte() + in.readUnsignedByte() * 256;
		}
		// Header size follows the format: 11 bytes for a full header, 7 without stream ID, 3 with
		// only a timestamp, 0 reusing everything.
		int headerSize = fmt == 0 ? 11 : fmt == 1 ? 7 : fmt == 2 ? 3 : 0;
		if (in.readableBytes() < headerSize) return false;
		ChunkState old = states.get(csid);
		ChunkState s = old != null ? old : new ChunkState();
		// Fields that a shorter header leaves out keep the stream's previous values.
		int ts = 0, length = s.length, typeId = s.typeId, streamId = s.streamId;
		if (fmt < 3) {
			ts = in.readUnsignedMedium();
			if (fmt < 2) {
				length = in.readUnsignedMedium();
				typeId = in.readUnsignedByte();
			}
			if (fmt == 0) {
				streamId = in.readIntLE();
			}
		}
		// 0xFFFFFF in the 3-byte field signals a 4-byte extended timestamp; type 3 chunks repeat
		// that field when the stream's last header had one, and it is consumed without replacing
		// ts.
		boolean extended = fmt < 3 ? ts == 0xFFFFFF : s.extended;
		if (extended) {
			if (in.readableBytes() < 4) return false;
			long ext = in.readUnsignedInt();
			if (fmt < 3) ts = (int) ext;
		}
		if (fmt == 3) {
			ts = s.timestampDelta;
		}
		boolean newMessage = s.body == null || s.body.writerIndex() == 0;
		// A continuation chunk carries the rest of the message up to chunkSize; for example,
		// length 300 at chunk size 128 arrives as 128, 128 and 44 bytes.
		int remaining = newMessage ? length : s.length - s.body.writerIndex();
		int size = Math.min(remaining, chunkSize);
		// No state has changed before this check, so returning false here leaves nothing to undo.
		if (in.readableBytes() < size) return false;

		if (newMessage) {
			s.length = length;
			s.typeId = typeId;
			s.streamId = streamId;
			s.extended = extended;
			if (fmt == 0) {
				s.timestamp = ts;
				s.timestampDelta = 0;
			} else {
				// Types 1 to 3 carry a delta that is added to the stream's last timestamp; a type
				// 3 chunk that starts a new message reuses the previous delta.
				s.timestampDelta = ts;
				s.timestamp += ts;
			}
			if (s.body == null) {
				s.body = ctx.alloc().buffer(length);
			}
		}
		states.put(csid, s);
		s.body.writeBytes(in, size);
		if (s.body.writerIndex() >= s.length) {
			try {
				RtmpMessage msg = toMessage(s);
				if (msg != null) {
					msg.setInboundBodyLength(s.length);
					msg.setInboundHeaderLength(headerSize + 1);
					out.add(msg);
				}
			} finally {
				// Runs in finally, so the body is freed even when parsing throws or the type is
				// unknown.
				s.body.release();
				s.body = null;
			}
		}
		return true;
	}

	private RtmpMessage toMessage(ChunkState s) {
		ByteBuf body = s.body;
		switch (s.typeId) {
			case 1:
				// The top bit is masked off; the new size applies to every chunk read after this
				// one.
				chunkSize = body.readInt() & 0x7FFFFFFF;
				return new SetChunkSizeMessage(chunkSize);
			case 2:
				int csid = body.readInt();
				ChunkState aborted = states.get(csid);
				// Drops the named stream's partial message, so its next chunk starts a new one.
				if (aborted != null && aborted.body != null) {
					aborted.body.release();
					aborted.body = null;
				}
				return new AbortMessage(csid);
			case 3:
				return new AcknowledgementMessage(body.readInt());
			case 4:
				// Event type, then a 4-byte value when present, otherwise 0.
				return new UserControlMessage(body.readShort(), body.readableBytes() >= 4 ? body.readInt() : 0);
			case 5:
				return new WindowAckSizeMessage(body.readInt());
			case 6:
				// The limit type defaults to 2 when its byte is absent.
				return new SetPeerBandwidthMessage(body.readInt(), body.isReadable() ? body.readUnsignedByte() : 2);
			case 8:
			case 9:
				byte[] data = new byte[body.readableBytes()];
				body.readBytes(data);
				MediaMessage media;
				if (s.typeId == 8) {
					AudioMessage audio = new AudioMessage();
					audio.setAudioData(data);
					media = audio;
				} else {
					VideoMessage video = new VideoMessage();
					video.setVideoData(data);
					media = video;
				}
				media.setTimestamp(s.timestamp);
				media.setTimestampDelta(s.timestampDelta);
				return media;
			case 15: // AMF3 data: the values themselves are AMF0
			case 18:
				if (s.typeId == 15) body.skipBytes(1);
				return new DataMessage(AMF0.decodeAll(body));
			case 17: // AMF3 command: a leading 0 byte, then AMF0 values
			case 20:
				if (s.typeId == 17) body.skipBytes(1);
				return new CommandMessage(AMF0.decodeAll(body));
			default:
				return null;
		}
	}

	@Override
	protected void handlerRemoved0(ChannelHandlerContext ctx) {
		// Partial bodies still held are freed when the decoder leaves the pipeline.
		for (ChunkState s : states.values()) {
			if (s.body != null) {
				s.body.release();
				s.body = null;
			}
		}
	}
}
