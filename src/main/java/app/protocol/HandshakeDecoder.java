/*
 * Runs a fixed-size opening exchange on a Netty channel before later handlers see any data. It
 * waits for a one-byte header plus a 0x600-byte block, answers with a header and two blocks, then
 * waits for one more block and removes itself from the pipeline.
 */
package app.protocol;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import app.util.ByteUtils;

public class HandshakeDecoder extends ByteToMessageDecoder {
	byte[] buffer = new byte[blockSize];
	boolean handshakeSent, finished;
	static int headerSize = 1;
	static byte messageType = 0x03;
	static int blockSize = 0x600;
	
	private void sendHandshake(ChannelHandlerContext ctx) {
		ByteBuf buf = Unpooled.buffer(headerSize + blockSize + blockSize);
		// write first block
		buf.writeByte(messageType);
		// 0-3 and 4-7 are written as zero
		buf.writeInt(0);
		buf.writeInt(0);
		// 8-1535
		buf.writeBytes(ByteUtils.createBytes(blockSize-8));
		// write second block, same layout as first block
		buf.writeInt(0);
		buf.writeInt(0);
		buf.writeBytes(ByteUtils.createBytes(blockSize-8));
		ctx.writeAndFlush(buf);
	}
	
	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf buf, List<Object> out) {
		if (finished) {
			ctx.fireChannelRead(buf);
			return;
		} 
		if (!handshakeSent) {
			// Returning without reading leaves the bytes accumulated, so decode runs again once
			// more data has arrived.
			if (buf.readableBytes() < headerSize + blockSize)
				return;
			buf.readByte();
			buf.readBytes(buffer);
			sendHandshake(ctx);
			handshakeSent = true;
		} else {
			if (buf.readableBytes() < blockSize)
				return;
			buf.readBytes(buffer);
			buffer = null;
			finished = true;
			// Once this handler is removed, ByteToMessageDecoder passes any bytes still buffered
			// after this block on to the next handler.
			ctx.channel().pipeline().remove(this);
		}
	}
}
