// Stand-in for the ByteLink SDK's copy of the CyberLink UPnP library (linkcommon.cybergarage, vendor, not served):
// a unicast UDP socket that sends SSDP text and reads the replies.
package com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp;

import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.linkcommon.cybergarage.cast.CastSSDPPacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class HTTPUSocket {
    private DatagramSocket socket;

    public HTTPUSocket(ContextManager.CastContext castContext) {
    }

    public DatagramSocket getDatagramSocket() {
        return socket;
    }

    /** On any free port of every address. */
    public boolean open() {
        return open(0, null);
    }

    /** On this port (0: any free one) of bindAddr (null or empty: every address). */
    public boolean open(int port, String bindAddr) {
        close();
        try {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(bindAddr == null || bindAddr.isEmpty() ? new InetSocketAddress(port)
                    : new InetSocketAddress(InetAddress.getByName(bindAddr), port));
            return true;
        } catch (IOException | RuntimeException e) {
            close();
            return false;
        }
    }

    public boolean close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        return true;
    }

    /**
     * Sends the text to addr:port from this socket, opening it first on bindAddr (empty: every address) when it
     * is not open; broadcast allows a broadcast target.
     */
    public boolean post(String addr, int port, String msg, String bindAddr, boolean broadcast) {
        if (socket == null && !open(0, bindAddr)) {
            return false;
        }
        try {
            socket.setBroadcast(broadcast);
            byte[] bytes = msg.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(addr), port));
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** The next datagram; null once the socket is closed or fails. */
    public CastSSDPPacket receiveBDlink() {
        DatagramSocket in = socket;
        if (in == null) {
            return null;
        }
        try {
            byte[] buf = new byte[1024 * 8];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            in.receive(packet);
            return new CastSSDPPacket(packet);
        } catch (IOException e) {
            return null;
        }
    }
}
