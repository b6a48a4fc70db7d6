// Stand-in for the ByteLink SDK's copy of the CyberLink UPnP library (linkcommon.cybergarage, vendor, not served):
// a request that goes out as one datagram's text: request line, headers, blank line.
package com.zaltatro.cast.linkcommon.cybergarage.http;

import com.zaltatro.cast.common.ContextManager;

public class HTTPRequest extends HTTPPacket {
    private String method = "GET";
    private String uri = "/";

    public HTTPRequest(ContextManager.CastContext castContext) {
        // the SDK's context: nothing in a packet reads it
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    /** The HOST header; an IPv6 address goes in brackets. */
    public void setHost(String host, int port) {
        setHeader("HOST", (host.contains(":") ? "[" + host + "]" : host) + ":" + port);
    }

    @Override
    public String toString() {
        return method + " " + uri + " HTTP/" + getVersion() + "\r\n" + getHeaderString() + "\r\n";
    }
}
