package app.protocol;

import com.vivo.upnpserver.utils.Logger2;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import rtmp.AcknowledgementMessage;

/**
 * First in the RTMP pipeline: it sees the raw bytes, acknowledges each window of them that the
 * peer sends (the window the server announces on connect), and closes the connection on an error.
 */
public class RtmpConnectionHandler extends ChannelInboundHandlerAdapter {

	public static final int ACK_WINDOW = 5000000;

	private long bytesRead;
	private long lastAck;

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		Logger2.info("RtmpConnectionHandler", "connected " + ctx.channel().remoteAddress());
		super.channelActive(ctx);
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		if (msg instanceof ByteBuf) {
			bytesRead += ((ByteBuf) msg).readableBytes();
			if (bytesRead - lastAck >= ACK_WINDOW) {
				lastAck = bytesRead;
				ctx.channel().writeAndFlush(new AcknowledgementMessage((int) bytesRead));
			}
		}
		super.channelRead(ctx, msg);
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		Logger2.info("RtmpConnectionHandler", "disconnected " + ctx.channel().remoteAddress());
		super.channelInactive(ctx);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		Logger2.error("RtmpConnectionHandler", "closing " + ctx.channel().remoteAddress(), cause);
		ctx.close();
	}
}
