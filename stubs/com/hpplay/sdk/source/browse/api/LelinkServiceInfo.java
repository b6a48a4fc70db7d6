// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): a LeLink receiver found by browsing. This
// stand-in reaches no receiver, so none is ever found; the fields stay as the SDK would leave them.
package com.hpplay.sdk.source.browse.api;

import java.util.HashMap;
import java.util.Map;

public class LelinkServiceInfo {
    private String name;
    private String ip;
    private String uid;
    private String udnUuid;
    private final Map<Integer, Object> browserInfos = new HashMap<>();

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
