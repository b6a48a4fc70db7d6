package app.protocol;

import com.vivo.upnpserver.utils.Logger2;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.stream.StreamManager;
import model.DeviceTag;
import model.Stream;
import rtmp.CommandMessage;
import rtmp.DataMessage;
import rtmp.MediaMessage;
import rtmp.RtmpMessage;
import rtmp.SetChunkSizeMessage;
import rtmp.SetPeerBandwidthMessage;
import rtmp.WindowAckSizeMessage;

/**
 * The NetConnection and NetStream commands of one RTMP connection: connect, createStream, then
 * publish (its media goes into the StreamManager's stream) or play (it receives a stream).
 */
public class RtmpMessageHandler extends SimpleChannelInboundHandler<RtmpMessage> {

	private final StreamManager streamManager;
	private String app = "";
	private DeviceTag publishing;
	private Stream playing;

	public RtmpMessageHandler(StreamManager streamManager) {
		this.streamManager = streamManager;
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, RtmpMessage msg) {
		if (msg instanceof CommandMessage) {
			handleCommand(ctx, ((CommandMessage) msg).getValues());
		} else if (msg instanceof MediaMessage || msg instanceof DataMessage) {
			Stream stream = publishing == null ? null : streamManager.getStream(publishing);
			if (stream != null) {
				stream.addContent(msg);
			}
		}
	}

	private void handleCommand(ChannelHandlerContext ctx, List<Object> values) {
		if (values.isEmpty()) return;
		String name = String.valueOf(values.get(0));
		Object txn = values.size() > 1 ? values.get(1) : 0.0;
		Logger2.info("RtmpMessageHandler", "command " + name);
		switch (name) {
			case "connect":
				if (values.size() > 2 && values.get(2) instanceof Map) {
					Object appName = ((Map<?, ?>) values.get(2)).get("app");
					app = appName == null ? "" : String.valueOf(appName);
				}
				ctx.write(new WindowAckSizeMessage(RtmpConnectionHandler.ACK_WINDOW));
				ctx.write(new SetPeerBandwidthMessage(RtmpConnectionHandler.ACK_WINDOW, 2));
				ctx.write(new SetChunkSizeMessage(4096));
				Map<String, Object> props = new LinkedHashMap<>();
				props.put("fmsVer", "FMS/3,0,1,123");
				props.put("capabilities", 31.0);
				ctx.writeAndFlush(new CommandMessage(Arrays.asList("_result", txn, props,
						status("status", "NetConnection.Connect.Success", "Connection succeeded."))));
				break;
			case "createStream":
				ctx.writeAndFlush(new CommandMessage(Arrays.asList("_result", txn, null, 1.0)));
				break;
			case "publish":
				DeviceTag tag = new DeviceTag(app, streamName(values), false);
				Stream stream = streamManager.getStream(tag);
				if (stream != null && stream.getPublisher() != null && stream.getPublisher().isActive()) {
					ctx.writeAndFlush(onStatus("error", "NetStream.Publish.BadName", "Stream already publishing"));
					return;
				}
				if (stream == null) {
					stream = streamManager.newStream(tag);
				}
				stream.setPublisher(ctx.channel());
				publishing = tag;
				ctx.writeAndFlush(onStatus("status", "NetStream.Publish.Start", "Start publishing"));
				break;
			case "play":
				Stream source = streamManager.getStream(new DeviceTag(app, streamName(values), false));
				if (source == null) {
					ctx.writeAndFlush(onStatus("error", "NetStream.Play.StreamNotFound", "No such stream"));
					return;
				}
				ctx.writeAndFlush(onStatus("status", "NetStream.Play.Start", "Start live"));
				source.addSubscriber(ctx.channel());
				playing = source;
				break;
			case "pause":
				// NetStream.pause: [pause, txn, null, paused, milliseconds]; a paused player gets nothing
				if (playing != null && values.size() > 3 && values.get(3) instanceof Boolean) {
					if ((Boolean) values.get(3)) {
						playing.removeSubscriber(ctx.channel());
						ctx.writeAndFlush(onStatus("status", "NetStream.Pause.Notify", "Paused"));
					} else {
						ctx.writeAndFlush(onStatus("status", "NetStream.Unpause.Notify", "Unpaused"));
						playing.addSubscriber(ctx.channel());
					}
				}
				break;
			case "deleteStream":
			case "closeStream":
			case "FCUnpublish":
				release(ctx);
				break;
			default:
				break;
		}
	}

	private static String streamName(List<Object> values) {
		String name = values.size() > 3 ? String.valueOf(values.get(3)) : "";
		int query = name.indexOf('?');
		return query >= 0 ? name.substring(0, query) : name;
	}

	private static Map<String, Object> status(String level, String code, String description) {
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("level", level);
		info.put("code", code);
		info.put("description", description);
		return info;
	}

	private static CommandMessage onStatus(String level, String code, String description) {
		List<Object> values = new ArrayList<>(Arrays.asList("onStatus", 0.0, null));
		values.add(status(level, code, description));
		return new CommandMessage(values);
	}

	private void release(ChannelHandlerContext ctx) {
		if (publishing != null) {
			streamManager.remove(publishing);
			publishing = null;
		}
		if (playing != null) {
			playing.removeSubscriber(ctx.channel());
			playing = null;
		}
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		release(ctx);
		super.channelInactive(ctx);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		Logger2.error("RtmpMessageHandler", "closing " + ctx.channel().remoteAddress(), cause);
		ctx.close();
	}
}
