/*
 * Encodes and decodes an RTMP AMF0 data message: a name string followed by AMF values that
 * RtmpAmfPacket reads and writes, in the same order both ways.
 */
package com.vivo.upnpserver.rtmppusher.push.packets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import amf.AmfStringCodec;
import packet.RtmpAmfPacket;

/**
 * RTMP Data: a data name followed by AMF-encoded data.
 */
public class DataPacket extends RtmpAmfPacket {

	private String dataName;
	
	public DataPacket(String dataName) {
		super(new RtmpHeader(RtmpHeader.ChunkType.TYPE_0_FULL, 3, RtmpHeader.MessageType.DATA_AMF0));
		this.dataName = dataName;
	}
	
	public DataPacket(RtmpHeader header) {
		super(header);
	}

	@Override
	protected byte[] getPayload() {
		return null;
	}

	/**
	 * Unlike CommandPacket, there is no transaction ID here, so only the encoded size of the name
	 * is passed on as the bytes already consumed.
	 */
	@Override
	public void readPayload(InputStream in) throws IOException {
		dataName = AmfStringCodec.readString(in, false);
		readVariableData(in, AmfStringCodec.sizeOf(dataName, false));
	}

	@Override
	protected int getPayloadSize() {
		return 0;
	}

	@Override
	protected void writePayload(OutputStream out) throws IOException {
		AmfStringCodec.writeString(out, dataName, false);
		writeVariableData(out);
	}
	
}
