/*
 * Runs the client side of RTMP on one socket. connect parses the URL, does the handshake, then
 * sends connect and createStream and keeps the new message stream id. publish, play, pause and the
 * media senders stamp that id on their packets, so connect must come first. send splits packets
 * into chunks under a lock. Replies are read on the caller's thread, with each waiting step
 * looping over readCommand and readMessage until its reply comes.
 */
package com.vivo.upnpserver.rtmppusher.push;

import com.vivo.upnpserver.rtmppusher.push.packets.AudioPacket;
import com.vivo.upnpserver.rtmppusher.push.packets.CommandPacket;
import com.vivo.upnpserver.rtmppusher.push.packets.RtmpHeader;
import com.vivo.upnpserver.rtmppusher.push.packets.RtmpPacket;
import com.vivo.upnpserver.rtmppusher.push.packets.VideoPacket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import chunk.ChunkHeaderPolicy;
import io.BigEndianIo;

/**
 * One RTMP client connection: handshake, connect and createStream, then publish (send audio and
 * video packets) or play. Replies are read on the calling thread until the awaited one comes.
 */
public class RtmpConnection {

	/**
	 * Outgoing chunk size; 128 is RTMP's default, so the peer can read these chunks without first
	 * being told a size.
	 */
	private static final int CHUNK_SIZE = 128;

	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private final ChunkHeaderPolicy policy = new ChunkHeaderPolicy();
	private int readChunkSize = 128;
	private int transactionId = 0;
	private int streamId;
	private String streamName;
	/**
	 * Per chunk stream id, the last header read: timestamp, message length, type, message stream
	 * id, and 1 if the timestamp was extended. Chunk types 1 to 3 inherit from it whatever they
	 * leave out.
	 */
	private final Map<Integer, int[]> readHeaders = new HashMap<>();
	private final Map<Integer, ByteArrayOutputStream> readBodies = new HashMap<>();

	/**
	 * Connects to rtmp://host[:port]/app[/stream] and creates a stream; the URL's last path segment
	 * after the app is the stream name (empty when there is none).
	 */
	public void connect(String url) throws IOException {
		URI uri = URI.create(url);
		String path = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
		int slash = path.indexOf('/');
		String app = slash < 0 ? path : path.substring(0, slash);
		streamName = slash < 0 ? "" : path.substring(slash + 1);
		socket = new Socket();
		socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935), 5000);
		in = new BufferedInputStream(socket.getInputStream());
		out = new BufferedOutputStream(socket.getOutputStream());
		handshake();

		CommandPacket connect = new CommandPacket("connect", ++transactionId);
		Map<String, Object> args = new LinkedHashMap<>();
		args.put("app", app);
		args.put("type", "nonprivate");
		args.put("tcUrl", url.substring(0, url.length() - (streamName.isEmpty() ? 0 : streamName.length() + 1)));
		connect.addData(args);
		send(connect);
		awaitResult(transactionId);

		send(new CommandPacket("createStream", ++transactionId));
		List<Object> result = awaitResult(transactionId);
		// The new stream id is the reply's second data value; if that is missing or not a number,
		// 1 is used.
		streamId = result.size() > 1 && result.get(1) instanceof Number ? ((Number) result.get(1)).intValue() : 1;
	}

	private void handshake() throws IOException {
		// C1 is 1536 bytes, the first 8 zeroed and the rest random, sent after the version byte 3.
		byte[] c1 = new byte[1536];
		new Random().nextBytes(c1);
		for (int i = 0; i < 8; i++) c1[i] = 0;
		out.write(0x03);
		out.write(c1);
		out.flush();
		byte[] s0s1 = new byte[1537];
		BigEndianIo.readFully(in, s0s1);
		BigEndianIo.readFully(in, new byte[1536]); // S2
		out.write(s0s1, 1, 1536); // C2 echoes S1
		out.flush();
	}

	public void publish() throws IOException {
		streamCommand("publish", "live");
		awaitStatus();
	}

	public void play() throws IOException {
		streamCommand("play", null);
		awaitStatus();
	}

	/**
	 * Play only: pauses or resumes the stream at the given time.
	 */
	public void pause(boolean pause, int timestamp) throws IOException {
		// Goes out with transaction id 0 and a null command object; the time is sent as a double
		// because AMF numbers are doubles.
		CommandPacket packet = new CommandPacket("pause", 0);
		packet.getHeader().setMessageStreamId(streamId);
		packet.addData(null);
		packet.addData(pause);
		packet.addData((double) timestamp);
		send(packet);
	}

	private void streamCommand(String name, String type) throws IOException {
		CommandPacket packet = new CommandPacket(name, 0);
		packet.getHeader().setMessageStreamId(streamId);
		packet.addData(null);
		packet.addData(streamName);
		if (type != null) packet.addData(type);
		send(packet);
	}

	public void sendAudio(byte[] data, int size, int timestamp) throws IOException {
		AudioPacket packet = new AudioPacket();
		packet.setData(data, size);
		sendMedia(packet, timestamp);
	}

	public void sendVideo(byte[] data, int size, int timestamp) throws IOException {
		VideoPacket packet = new VideoPacket();
		packet.setData(data, size);
		sendMedia(packet, timestamp);
	}

	private void sendMedia(RtmpPacket packet, int timestamp) throws IOException {
		packet.getHeader().setMessageStreamId(streamId);
		packet.getHeader().setAbsoluteTimestamp(timestamp);
		send(packet);
	}

	/**
	 * Synchronized so the chunks of two packets sent from different threads cannot interleave, and
	 * the shared policy sees headers in the order they are written.
	 */
	private synchronized void send(RtmpPacket packet) throws IOException {
		packet.writeChunks(out, CHUNK_SIZE, policy);
		out.flush();
	}

	private List<Object> awaitResult(int transaction) throws IOException {
		while (true) {
			CommandPacket packet = readCommand();
			if (packet.getTransactionId() == transaction) {
				// A matching reply that is not _result, such as _error, throws with its name and
				// data; replies with other ids are skipped.
				if (!"_result".equals(packet.getCommandName())) {
					throw new IOException(packet.getCommandName() + " " + packet.getData());
				}
				return packet.getData();
			}
		}
	}

	private void awaitStatus() throws IOException {
		while (true) {
			CommandPacket packet = readCommand();
			// The first onStatus decides: its info object is the second data value, and only a
			// level of error throws, with the status code as the message.
			if ("onStatus".equals(packet.getCommandName())) {
				List<Object> data = packet.getData();
				Object info = data != null && data.size() > 1 ? data.get(1) : null;
				if (info instanceof Map && "error".equals(((Map<?, ?>) info).get("level"))) {
					throw new IOException(String.valueOf(((Map<?, ?>) info).get("code")));
				}
				return;
			}
		}
	}

	/**
	 * Reads messages until a command comes; a Set Chunk Size on the way is applied, the rest
	 * dropped.
	 */
	public CommandPacket readCommand() throws IOException {
		while (true) {
			int[] header = new int[4];
			byte[] body = readMessage(header);
			if (header[2] == RtmpHeader.MessageType.SET_CHUNK_SIZE.getValue()) {
				readChunkSize = BigEndianIo.readInt(new ByteArrayInputStream(body));
			} else if (header[2] == RtmpHeader.MessageType.COMMAND_AMF0.getValue()) {
				RtmpHeader rtmpHeader = new RtmpHeader(RtmpHeader.ChunkType.TYPE_0_FULL, 3, RtmpHeader.MessageType.COMMAND_AMF0);
				rtmpHeader.setPacketLength(body.length);
				CommandPacket packet = new CommandPacket(rtmpHeader);
				packet.readPayload(new ByteArrayInputStream(body));
				return packet;
			}
		}
	}

	/**
	 * Reads chunks until one message is whole; header gets its timestamp, length, type and
	 * message stream id.
	 */
	public byte[] readMessage(int[] header) throws IOException {
		while (true) {
			int first = BigEndianIo.readUnsignedByte(in);
			// The top 2 bits are the chunk type and the low 6 the chunk stream id; 0 and 1 mean
			// one or two more id bytes follow, e.g. 0x01, 0x10, 0x02 gives 64 + 16 + 2 * 256 =
			// 592.
			int fmt = first >> 6;
			int csid = first & 0x3F;
			if (csid == 0) {
				csid = 64 + BigEndianIo.readUnsignedByte(in);
			} else if (csid == 1) {
				csid = 64 + BigEndianIo.readUnsignedByte(in) + BigEndianIo.readUnsignedByte(in) * 256;
			}
			int[] last = readHeaders.get(csid);
			if (last == null) {
				last = new int[5];
				readHeaders.put(csid, last);
			}
			ByteArrayOutputStream body = readBodies.get(csid);
			if (fmt < 3) {
				int ts = BigEndianIo.readUnsignedInt24(in);
				if (fmt < 2) {
					last[1] = BigEndianIo.readUnsignedInt24(in);
					last[2] = BigEndianIo.readUnsignedByte(in);
				}
				if (fmt == 0) {
					last[3] = Integer.reverseBytes(BigEndianIo.readInt(in));
				}
				// 0xFFFFFF in the timestamp field means the real value follows in 4 bytes. The
				// flag is kept because later type-3 chunks on this chunk stream repeat those 4
				// bytes, which are read and skipped below.
				last[4] = ts == 0xFFFFFF ? 1 : 0;
				if (ts == 0xFFFFFF) ts = BigEndianIo.readInt(in);
				// Type 0 sets the absolute time and types 1 and 2 add a delta: 1000, then deltas
				// of 40 and 40, gives 1040 and then 1080. Type 3 leaves it unchanged.
				last[0] = fmt == 0 ? ts : last[0] + ts;
			} else if (last[4] == 1) {
				BigEndianIo.readInt(in);
			}
			if (body == null) {
				body = new ByteArrayOutputStream();
				readBodies.put(csid, body);
			}
			// Reads one chunk, capped at what the message still lacks: a 300-byte message at chunk
			// size 128 arrives as 128, 128 and 44 bytes.
			byte[] chunk = new byte[Math.min(readChunkSize, last[1] - body.size())];
			BigEndianIo.readFully(in, chunk);
			body.write(chunk);
			if (body.size() >= last[1]) {
				System.arraycopy(last, 0, header, 0, 4);
				byte[] message = body.toByteArray();
				body.reset();
				return message;
			}
		}
	}

	public int getStreamId() {
		return streamId;
	}

	public void close() {
		try {
			if (socket != null) socket.close();
		} catch (IOException ignored) {
		}
	}
}
