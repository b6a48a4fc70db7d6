// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// what a receiver advertises about itself.
package com.zaltatro.cast.common.sink;

public class ServiceInfo {
    public String name;
    public String ip;
    public String ipv6;
    public int port;
    public String data;
    public String bdlinkVersion;
    public int portMirror;
    public int width;
    public int height;
    public int fps;
    public int features;
    public String deviceID;
    public String bytelinkVersion;

    @Override
    public String toString() {
        return "ServiceInfo{name=" + name + ", ip=" + ip + ", ipv6=" + ipv6 + ", port=" + port + ", portMirror="
                + portMirror + ", " + width + "x" + height + "@" + fps + ", features=" + features + ", deviceID="
                + deviceID + ", bytelinkVersion=" + bytelinkVersion + ", bdlinkVersion=" + bdlinkVersion + "}";
    }
}
