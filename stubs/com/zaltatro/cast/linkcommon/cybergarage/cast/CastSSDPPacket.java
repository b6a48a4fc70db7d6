// Stand-in for the ByteLink SDK's copy of the CyberLink UPnP library (linkcommon.cybergarage, vendor, not served):
// one received SSDP datagram: who sent it, its first line and its headers (names matched without case).
package com.zaltatro.cast.linkcommon.cybergarage.cast;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class CastSSDPPacket {
    private final String text;
    private final String firstLine;
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final String remoteAddress;
    private final int remotePort;

    public CastSSDPPacket(DatagramPacket packet) {
        text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
        remoteAddress = packet.getAddress() == null ? "" : packet.getAddress().getHostAddress();
        remotePort = packet.getPort();
        String[] lines = text.split("\r?\n");
        firstLine = lines.length > 0 ? lines[0].trim() : "";
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
    }

    private String header(String name) {
        return headers.get(name);
    }

    /** The address of the HOST header ("239.250.250.250:1900", "[FF02::C]:1900"); null when absent or unreadable. */
    public InetAddress getHostInetAddress() {
        String host = header("HOST");
        if (host == null) {
            return null;
        }
        int end = host.startsWith("[") ? host.indexOf(']') : host.lastIndexOf(':');
        String addr = host.startsWith("[") ? host.substring(1, Math.max(1, end)) : end > 0 ? host.substring(0, end) : host;
        try {
            return addr.matches("[0-9.]+|.*:.*") ? InetAddress.getByName(addr) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isDiscover() {
        return firstLine.toUpperCase(Locale.ROOT).startsWith("M-SEARCH") && "\"ssdp:discover\"".equals(header("MAN"));
    }

    public boolean isAlive() {
        return "ssdp:alive".equals(header("NTS"));
    }

    public boolean isByeBye() {
        return "ssdp:byebye".equals(header("NTS"));
    }

    public String getProtocol() {
        return header("PROTOCOL");
    }

    public String getService() {
        return header("SERVICE");
    }

    public String getSearchTarget() {
        return header("SEARCHTARGET");
    }

    public String getDeviceId() {
        return header("DEVICEID");
    }

    public String getIp() {
        return header("IP");
    }

    public String getPort() {
        return header("PORT");
    }

    public String getMyName() {
        return header("MYNAME");
    }

    public String getSinkVersion() {
        return header("SINKVERSION");
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public int getRemotePort() {
        return remotePort;
    }

    @Override
    public String toString() {
        return text;
    }
}
