package chunk;

import com.vivo.upnpserver.rtmppusher.push.packets.RtmpHeader;

import java.util.HashMap;
import java.util.Map;

/**
 * What one connection's writer has sent on each chunk stream, so that a packet may use a relative
 * (type 1) header where the peer already has a full one.
 */
public class ChunkHeaderPolicy {

	private final Map<Integer, RtmpHeader> previousHeaders = new HashMap<>();
	private final Map<RtmpHeader.MessageType, Boolean> sent = new HashMap<>();

	/**
	 * True once a header of this message type went out, so its chunk stream has a header to be
	 * relative to.
	 */
	public synchronized boolean canUseRelativeHeader(RtmpHeader.MessageType messageType) {
		return sent.containsKey(messageType);
	}

	public synchronized RtmpHeader getPreviousHeader(int chunkStreamId) {
		return previousHeaders.get(chunkStreamId);
	}

	public synchronized void setPreviousHeader(int chunkStreamId, RtmpHeader header) {
		previousHeaders.put(chunkStreamId, header);
		sent.put(header.getMessageType(), Boolean.TRUE);
	}
}
