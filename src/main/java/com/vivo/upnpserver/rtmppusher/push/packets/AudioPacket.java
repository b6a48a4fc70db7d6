/*
 * Marks an RTMP audio message; as an RtmpMediaPacket, its chunked bytes come from getPayload and
 * getPayloadSize rather than writePayload.
 */
package com.vivo.upnpserver.rtmppusher.push.packets;

import packet.RtmpMediaPacket;

/**
 * RTMP Audio.
 */
public class AudioPacket extends RtmpMediaPacket {

	public AudioPacket(RtmpHeader header) {
		super(header);
	}

	@Override
	public String toString() {
		return "RTMP Audio";
	}

	public AudioPacket() {
		super(new RtmpHeader(RtmpHeader.ChunkType.TYPE_0_FULL, 7, RtmpHeader.MessageType.AUDIO));
	}
	
}
