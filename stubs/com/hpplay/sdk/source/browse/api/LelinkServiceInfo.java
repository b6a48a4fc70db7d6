// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): a LeLink receiver found by browsing or named
// by a QR code (process/ZenlerenSdkManager), known by its address; its uid is "ip:port".
package com.hpplay.sdk.source.browse.api;

import java.util.HashMap;
import java.util.Map;

public class LelinkServiceInfo {
    private String name;
    private String ip;
    private String uid;
    private String udnUuid;
    private int port;
    private final Map<Integer, Object> browserInfos = new HashMap<>();

    public LelinkServiceInfo() {
    }

    /** A receiver that answered on the LeLink protocol (browse record 1). */
    public LelinkServiceInfo(String name, String ip, int port) {
        this.name = name;
        this.ip = ip;
        this.port = port;
        this.uid = ip + ":" + port;
        browserInfos.put(1, name);
    }

    public int getPort() {
        return port;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getUid() {
        return uid;
    }

    public String getUdnUuid() {
        return udnUuid;
    }

    /** The protocols the receiver answered on (1 LeLink, 3 DLNA), each with its browse record. */
    public Map<Integer, Object> getBrowserInfos() {
        return browserInfos;
    }

    @Override
    public String toString() {
        return "LelinkServiceInfo{name=" + name + ", ip=" + ip + ", uid=" + uid + "}";
    }
}
