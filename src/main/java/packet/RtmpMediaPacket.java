/*
 * Carries an audio or video payload as an array with a separate length, so a sender can pass a
 * reused, larger buffer and only its first size bytes go out.
 */
package packet;

import com.vivo.upnpserver.rtmppusher.push.packets.RtmpHeader;
import com.vivo.upnpserver.rtmppusher.push.packets.RtmpPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.BigEndianIo;

/**
 * An audio or video packet: an FLV tag body, sent as the first size bytes of its array.
 */
public abstract class RtmpMediaPacket extends RtmpPacket {

	protected byte[] data;
	/**
	 * May be less than data.length; getPayloadSize and writePayload use it, while getData returns
	 * the whole array.
	 */
	protected int size;

	public RtmpMediaPacket(RtmpHeader header) {
		super(header);
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data, int size) {
		this.data = data;
		this.size = size;
	}

	public void setData(byte[] data) {
		setData(data, data.length);
	}

	@Override
	protected byte[] getPayload() {
		return data;
	}

	@Override
	protected int getPayloadSize() {
		return size;
	}

	@Override
	public void readPayload(InputStream in) throws IOException {
		// A received message fills an array of exactly the header's packet length.
		data = new byte[header.getPacketLength()];
		BigEndianIo.readFully(in, data);
		size = data.length;
	}

	@Override
	protected void writePayload(OutputStream out) throws IOException {
		out.write(data, 0, size);
	}
}
