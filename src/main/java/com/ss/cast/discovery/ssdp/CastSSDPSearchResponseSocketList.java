package com.ss.cast.discovery.ssdp;

import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.linkcommon.cybergarage.net.HostInterface;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import cast.ssdp.SearchRequest;

/**
 * The control point's search sockets: one unicast socket on each IPv4 address of this device (or each address
 * given); a search goes out from each and the replies come back to it.
 */
public class CastSSDPSearchResponseSocketList extends Vector<CastSSDPSearchResponseSocket> {
    private final ContextManager.CastContext castContext;
    private final String[] bindAddresses;

    public CastSSDPSearchResponseSocketList(ContextManager.CastContext castContext, String[] bindAddresses) {
        this.castContext = castContext;
        this.bindAddresses = bindAddresses;
    }

    /** True when at least one socket opened on this port (0: any free one). */
    public boolean open(int port) {
        List<String> addresses = bindAddresses != null ? Arrays.asList(bindAddresses) : HostInterface.getHostAddresses();
        for (String address : addresses) {
            if (!HostInterface.isIPv4Address(address)) {
                continue;
            }
            CastSSDPSearchResponseSocket socket = new CastSSDPSearchResponseSocket(castContext);
            if (socket.open(port, address)) {
                add(socket);
            }
        }
        return !isEmpty();
    }

    public void setControlPoint(CastControlPoint controlPoint) {
        for (CastSSDPSearchResponseSocket socket : this) {
            socket.setControlPoint(controlPoint);
        }
    }

    /** Sends the search to the search group from every socket, and to the broadcast address too when asked. */
    public void post(SearchRequest request, boolean broadcast) {
        for (CastSSDPSearchResponseSocket socket : this) {
            String local = socket.getDatagramSocket() == null ? "" : socket.getDatagramSocket().getLocalAddress().getHostAddress();
            request.setSearchHost(local);
            socket.post("239.250.250.250", 1900, request);
            if (broadcast) {
                socket.post("255.255.255.255", 1900, request.toString(), "", true);
            }
        }
    }

    public void start() {
        for (CastSSDPSearchResponseSocket socket : this) {
            socket.start();
        }
    }

    public void stop() {
        for (CastSSDPSearchResponseSocket socket : this) {
            socket.stop();
        }
    }

    public void close() {
        for (CastSSDPSearchResponseSocket socket : this) {
            socket.close();
        }
    }
}
