/*
 * Models the RTMP acknowledgement message, whose payload is a single sequence number: readPayload
 * fills it from the stream and writePayload emits it again through BigEndianIo.
 */
package com.vivo.upnpserver.rtmppusher.push.packets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.BigEndianIo;

/**
 * RTMP Acknowledgment.
 */
public class AcknowledgementPacket extends RtmpPacket {
	
	private int sequenceNumber; // 4 bytes

	public AcknowledgementPacket(RtmpHeader header) {
		super(header);
	}

	/**
	 * Not consulted: writeChunks uses getPayload and getPayloadSize only for RtmpMediaPacket
	 * types, and takes this packet's bytes from writePayload instead.
	 */
	@Override
	protected byte[] getPayload() {
		return null;
	}

	@Override
	public void readPayload(InputStream in) throws IOException {
		sequenceNumber = BigEndianIo.readInt(in);
	}

	@Override
	protected int getPayloadSize() {
		return 0;
	}

	@Override
	protected void writePayload(OutputStream out) throws IOException {
		BigEndianIo.writeInt(out, sequenceNumber);
	}
	
	@Override
	public String toString() {
		return "RTMP Acknowledgment (sequence number: " + sequenceNumber + ")";
	}

}
