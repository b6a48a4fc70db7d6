// Stand-in for the ByteLink SDK's copy of the CyberLink UPnP library (linkcommon.cybergarage, vendor, not served):
// a response's status line and headers.
package com.zaltatro.cast.linkcommon.cybergarage.http;

import com.zaltatro.cast.common.ContextManager;

public class HTTPResponse extends HTTPPacket {
    private int statusCode;

    public HTTPResponse(ContextManager.CastContext castContext) {
        // the SDK's context: nothing in a packet reads it
    }

    public void setStatusCode(int code) {
        statusCode = code;
    }

    public String getStatusLineString() {
        return "HTTP/" + getVersion() + " " + statusCode + " " + (statusCode == 200 ? "OK" : "") + "\r\n";
    }
}
