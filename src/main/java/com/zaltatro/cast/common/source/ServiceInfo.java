package com.zaltatro.cast.common.source;

/**
 * A ByteLink receiver as the source side knows it: where it listens for the mirror stream, the
 * connection that serves it, and the stream settings it asked for.
 */
public class ServiceInfo {
    public String name;
    public String ip;
    /** The port its discovery announced (SSDP, mDNS). */
    public int port;
    public int portMirror;
    public String connectID;
    public String protocols;
    public int fps;
    public int bitrate;
    public int audioSource;
    public int serverMode;

    @Override
    public String toString() {
        return "ServiceInfo{name=" + name + ", ip=" + ip + ", port=" + port + ", portMirror=" + portMirror + ", connectID=" + connectID
                + ", protocols=" + protocols + ", fps=" + fps + ", bitrate=" + bitrate + ", audioSource=" + audioSource
                + ", serverMode=" + serverMode + "}";
    }
}
