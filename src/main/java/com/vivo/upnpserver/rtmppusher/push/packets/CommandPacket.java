/*
 * Encodes and decodes an RTMP AMF0 command: a name string, a transaction ID sent as an AMF number,
 * then further AMF values handled by RtmpAmfPacket. writePayload emits these in the same order
 * readPayload consumes them.
 */
package com.vivo.upnpserver.rtmppusher.push.packets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import amf.AmfNumberCodec;
import amf.AmfStringCodec;
import chunk.ChunkHeaderPolicy;
import packet.RtmpAmfPacket;

/**
 * RTMP Command: a command name and a transaction ID followed by AMF-encoded data.
 */
public class CommandPacket extends RtmpAmfPacket {

	private String commandName;
	private int transactionId;
	
	public CommandPacket(String commandName, int transactionId) {
		super(new RtmpHeader(RtmpHeader.ChunkType.TYPE_0_FULL, 3, RtmpHeader.MessageType.COMMAND_AMF0));
		this.commandName = commandName;
		this.transactionId = transactionId;
	}

	public CommandPacket(String commandName, int transactionId, ChunkHeaderPolicy chunkHeaderPolicy) {
		// Starts with a TYPE_1_RELATIVE_LARGE header only when the policy allows a relative header
		// for COMMAND_AMF0 messages; otherwise it falls back to TYPE_0_FULL, like the two-argument
		// constructor.
		super(new RtmpHeader(chunkHeaderPolicy.canUseRelativeHeader(RtmpHeader.MessageType.COMMAND_AMF0) ? RtmpHeader.ChunkType.TYPE_1_RELATIVE_LARGE : RtmpHeader.ChunkType.TYPE_0_FULL, 3, RtmpHeader.MessageType.COMMAND_AMF0));
		this.commandName = commandName;
		this.transactionId = transactionId;
	}

	public CommandPacket(RtmpHeader header) {
		super(header);
	}

	@Override
	protected byte[] getPayload() {
		return null;
	}

	/**
	 * The count passed to readVariableData is the bytes already read: 9 for the transaction ID as
	 * an AMF0 number (one marker byte plus an 8-byte double), plus the encoded size of the name.
	 */
	@Override
	public void readPayload(InputStream in) throws IOException {
		// Command name
		commandName = AmfStringCodec.readString(in, false);
		
		// Transaction ID
		transactionId = (int)AmfNumberCodec.readNumber(in);
		
		// Command object
		readVariableData(in, 9 + AmfStringCodec.sizeOf(commandName, false));
	}

	@Override
	protected int getPayloadSize() {
		return 0;
	}

	@Override
	protected void writePayload(OutputStream out) throws IOException {
		// Command name
		AmfStringCodec.writeString(out, commandName, false);
		
		// Transaction ID
		AmfNumberCodec.writeNumber(out, transactionId);
		
		// Command object
		writeVariableData(out);
	}
	
	public String getCommandName() {
		return commandName;
	}
	
	public int getTransactionId() {
		return transactionId;
	}
	
	@Override
	public String toString() {
		return "RTMP Command (command: " + commandName + ", transaction ID: " + transactionId + ")";
	}
	
}
