package com.vivo.upnpserver.rtmppusher.push.io;

import com.vivo.upnpserver.rtmppusher.push.packets.RtmpPacket;

/**
 * Signals that a window acknowledgement is due, carrying the number of bytes
 * read and the packet involved.
 */
public class WindowAckRequired extends Exception {

	private int bytesRead;
	private RtmpPacket rtmpPacket;

	/**
	 * A checked exception that carries data rather than text. super() leaves the message and cause
	 * null.
	 */
	public WindowAckRequired(int bytesRead, RtmpPacket rtmpPacket) {
		super();
		this.rtmpPacket = rtmpPacket;
		this.bytesRead = bytesRead;
	}

	public int getBytesRead() {
		return bytesRead;
	}

	public RtmpPacket getRtmpPacket() {
		return rtmpPacket;
	}

}
