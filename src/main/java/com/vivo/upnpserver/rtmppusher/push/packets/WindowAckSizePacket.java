/*
 * Models the RTMP Window Acknowledgement Size message, whose payload is one int read and written
 * through BigEndianIo.
 */
package com.vivo.upnpserver.rtmppusher.push.packets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.BigEndianIo;

/**
 * RTMP Window Acknowledgement Size.
 */
public class WindowAckSizePacket extends RtmpPacket {
	
	private int windowAckSize;

	public WindowAckSizePacket(RtmpHeader header) {
		super(header);
	}

	@Override
	protected byte[] getPayload() {
		return null;
	}

	@Override
	public void readPayload(InputStream in) throws IOException {
		windowAckSize = BigEndianIo.readInt(in);
	}

	@Override
	protected int getPayloadSize() {
		return 0;
	}

	@Override
	protected void writePayload(OutputStream out) throws IOException {
		BigEndianIo.writeInt(out, windowAckSize);
	}

	/**
	 * Returns what readPayload stored, or zero before any read, as the only constructor takes just
	 * a header.
	 */
	public int getWindowAckSize() {
		return windowAckSize;
	}
	
}
