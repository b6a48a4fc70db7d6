// Stand-in for the ByteLink SDK's copy of the CyberLink UPnP library (linkcommon.cybergarage, vendor, not served):
// a multicast socket joined to an SSDP group on the interface of one local address, and sends to that group
// (or to the broadcast address) from that address.
package com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp;

import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.linkcommon.cybergarage.cast.CastSSDPPacket;
import com.zaltatro.cast.linkcommon.cybergarage.http.HTTPRequest;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;

public class HTTPMUSocket {
    private MulticastSocket socket;
    private InetSocketAddress group;
    private NetworkInterface networkInterface;
    private String localAddress = "";

    public HTTPMUSocket(ContextManager.CastContext castContext) {
    }

    public void setMulticastInetAddress(String address, int port) {
        group = new InetSocketAddress(address, port);
    }

    public InetAddress getMulticastInetAddress() {
        return group == null ? null : group.getAddress();
    }

    public String getMulticastAddress() {
        return group == null ? "" : group.getAddress().getHostAddress();
    }

    public int getMulticastPort() {
        return group == null ? 0 : group.getPort();
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public int getLocalPort() {
        return socket == null ? 0 : socket.getLocalPort();
    }

    public boolean isOpened() {
        return socket != null;
    }

    private static NetworkInterface interfaceOf(String bindAddr) throws IOException {
        return bindAddr == null || bindAddr.isEmpty() ? null : NetworkInterface.getByInetAddress(InetAddress.getByName(bindAddr));
    }

    /** Listens on the port and joins the group on the interface that holds bindAddr. */
    public boolean open(String address, int port, String bindAddr) {
        close();
        try {
            setMulticastInetAddress(address, port);
            networkInterface = interfaceOf(bindAddr);
            socket = new MulticastSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
            socket.joinGroup(group, networkInterface);
            localAddress = bindAddr == null ? "" : bindAddr;
            return true;
        } catch (IOException | RuntimeException e) {
            close();
            return false;
        }
    }

    public boolean close() {
        if (socket != null) {
            try {
                socket.leaveGroup(group, networkInterface);
            } catch (IOException | RuntimeException e) {
                // closing anyway
            }
            socket.close();
            socket = null;
        }
        return true;
    }

    /** Sends the request to the group from a socket of its own on bindAddr:bindPort. */
    public boolean post(HTTPRequest request, String bindAddr, int bindPort) {
        try (MulticastSocket out = new MulticastSocket(null)) {
            out.setReuseAddress(true);
            out.bind(bindAddr == null || bindAddr.isEmpty() ? new InetSocketAddress(bindPort)
                    : new InetSocketAddress(InetAddress.getByName(bindAddr), bindPort));
            NetworkInterface ni = interfaceOf(bindAddr);
            if (ni != null) {
                out.setNetworkInterface(ni);
            }
            out.setTimeToLive(4);
            send(out, request);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Sends the request to the target address (the broadcast address) with broadcast allowed. */
    public boolean postWithBroadcast(HTTPRequest request, String bindAddr, int bindPort) {
        try (DatagramSocket out = new DatagramSocket(null)) {
            out.setReuseAddress(true);
            out.bind(bindAddr == null || bindAddr.isEmpty() ? new InetSocketAddress(bindPort)
                    : new InetSocketAddress(InetAddress.getByName(bindAddr), bindPort));
            out.setBroadcast(true);
            send(out, request);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private void send(DatagramSocket out, HTTPRequest request) throws IOException {
        byte[] bytes = request.toString().getBytes(StandardCharsets.UTF_8);
        out.send(new DatagramPacket(bytes, bytes.length, group));
    }

    /** Waits for the next datagram; a closed socket throws, which ends the caller's loop. */
    public CastSSDPPacket receiveBDLink() throws IOException {
        MulticastSocket in = socket;
        if (in == null) {
            throw new IOException("socket not open");
        }
        byte[] buf = new byte[1024 * 8];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        in.receive(packet);
        return new CastSSDPPacket(packet);
    }
}
