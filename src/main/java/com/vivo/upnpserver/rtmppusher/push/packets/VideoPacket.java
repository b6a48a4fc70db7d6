/*
 * Marks an RTMP video message; the no-argument constructor gives it a full header of type VIDEO,
 * and its bytes come through RtmpMediaPacket's getPayload.
 */
package com.vivo.upnpserver.rtmppusher.push.packets;

import packet.RtmpMediaPacket;

/**
 * RTMP Video.
 */
public class VideoPacket extends RtmpMediaPacket {

	public VideoPacket(RtmpHeader header) {
		super(header);
	}

	@Override
	public String toString() {
		return "RTMP Video";
	}

	public VideoPacket() {
		super(new RtmpHeader(RtmpHeader.ChunkType.TYPE_0_FULL, 6, RtmpHeader.MessageType.VIDEO));
	}
	
}
