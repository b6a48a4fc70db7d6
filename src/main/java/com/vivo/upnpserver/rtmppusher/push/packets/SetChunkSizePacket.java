/*
 * Models the RTMP Set Chunk Size message, whose payload is one int read and written through
 * BigEndianIo.
 */
package com.vivo.upnpserver.rtmppusher.push.packets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.BigEndianIo;

/**
 * RTMP Set Chunk Size.
 */
public class SetChunkSizePacket extends RtmpPacket {
	
	private int chunkSize;
	
	public SetChunkSizePacket(RtmpHeader header) {
		super(header);
	}

	@Override
	protected byte[] getPayload() {
		return null;
	}

	@Override
	public void readPayload(InputStream in) throws IOException {
		chunkSize = BigEndianIo.readInt(in);
	}

	@Override
	protected int getPayloadSize() {
		return 0;
	}

	@Override
	protected void writePayload(OutputStream out) throws IOException {
		BigEndianIo.writeInt(out, chunkSize);
	}

	/**
	 * Returns the value readPayload stored; it is zero if no payload has been read, since the only
	 * constructor takes just a header.
	 */
	public int getChunkSize() {
		return chunkSize;
	}
	
}
