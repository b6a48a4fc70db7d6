// Stand-in for the ByteLink SDK's copy of the CyberLink UPnP library (linkcommon.cybergarage, vendor, not served):
// what an HTTP request and response share: the version and the header lines, in the order they were set.
package com.zaltatro.cast.linkcommon.cybergarage.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class HTTPPacket {
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String version = "1.1";

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    /** A null value is sent as an empty one. */
    public void setHeader(String name, String value) {
        headers.put(name, value == null ? "" : value);
    }

    /** Each header as "NAME: value" and CRLF. */
    public String getHeaderString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        return sb.toString();
    }
}
