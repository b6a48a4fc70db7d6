package app.protocol;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import rtmp.ControlMessage;
import rtmp.MediaMessage;
import rtmp.RtmpMessage;
import rtmp.SetChunkSizeMessage;
import rtmp.UserControlMessage;

/**
 * Writes each message as chunks: a full (type 0) header on its chunk stream, then type 3 headers
 * before each further chunk. A Set Chunk Size sent out sets the size of what follows.
 */
public class ChunkEncoder extends MessageToByteEncoder<RtmpMessage> {

	private int chunkSize = 128;

	@Override
	protected void encode(ChannelHandlerContext ctx, RtmpMessage msg, ByteBuf out) {
		ByteBuf payload = msg.encodePayload();
		try {
			int csid = msg.getChunkStreamId();
			int timestamp = 0;
			if (msg instanceof MediaMessage && ((MediaMessage) msg).getTimestamp() != null) {
				timestamp = ((MediaMessage) msg).getTimestamp();
			}
			boolean control = msg instanceof ControlMessage || msg instanceof UserControlMessage;
			// media goes out on the one stream a client creates (1), control on stream 0
			int streamId = msg instanceof MediaMessage ? 1 : 0;
			boolean extended = (timestamp & 0xFFFFFFFFL) >= 0xFFFFFF;
			int length = payload.readableBytes();

			writeBasicHeader(out, 0, csid);
			out.writeMedium(extended ? 0xFFFFFF : timestamp);
			out.writeMedium(length);
			out.writeByte(msg.getMessageType());
			out.writeIntLE(control ? 0 : streamId);
			if (extended) out.writeInt(timestamp);
			while (true) {
				int size = Math.min(chunkSize, payload.readableBytes());
				out.writeBytes(payload, size);
				if (!payload.isReadable()) break;
				writeBasicHeader(out, 3, csid);
				if (extended) out.writeInt(timestamp);
			}
			if (msg instanceof SetChunkSizeMessage) {
				chunkSize = ((SetChunkSizeMessage) msg).getChunkSize();
			}
		} finally {
			payload.release();
		}
	}

	private static void writeBasicHeader(ByteBuf out, int fmt, int csid) {
		if (csid < 64) {
			out.writeByte((fmt << 6) | csid);
		} else if (csid < 320) {
			out.writeByte(fmt << 6);
			out.writeByte(csid - 64);
		} else {
			out.writeByte((fmt << 6) | 1);
			out.writeByte((csid - 64) & 0xFF);
			out.writeByte((csid - 64) >> 8);
		}
	}
}
