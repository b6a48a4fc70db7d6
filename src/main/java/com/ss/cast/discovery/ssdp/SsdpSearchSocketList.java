/*
 * Opens one search socket per local IPv4 or IPv6 address, all on the same port, each joined to the
 * multicast group for its address family. Only sockets that report opened are kept. The remaining
 * methods apply one step to every kept socket: attach a search listener, start or stop searching,
 * or close. Each open call appends to the list, so listeners should be added after open.
 */
package com.ss.cast.discovery.ssdp;

import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.linkcommon.cybergarage.net.HostInterface;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.device.SearchListener;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import cast.ssdp.SearchSocket;

/**
 * A device's search sockets: one for each address of this device (or each address given), on the IPv4 or IPv6
 * search group as the address is.
 */
public class SsdpSearchSocketList extends Vector<SearchSocket> {
    private final ContextManager.CastContext castContext;
    private final String[] bindAddresses;
    private final int port;
    private final String multicastIPv4;
    private final String multicastIPv6;

    public SsdpSearchSocketList(ContextManager.CastContext castContext, String[] bindAddresses, int port,
            String multicastIPv4, String multicastIPv6) {
        this.castContext = castContext;
        this.bindAddresses = bindAddresses;
        this.port = port;
        this.multicastIPv4 = multicastIPv4;
        this.multicastIPv6 = multicastIPv6;
    }

    /** True when at least one socket opened. */
    public boolean open() {
        // With bindAddresses null, every host address from HostInterface is tried.
        List<String> addresses = bindAddresses != null ? Arrays.asList(bindAddresses) : HostInterface.getHostAddresses();
        for (String address : addresses) {
            // The IPv6 test comes first; an address that is neither IPv6 nor IPv4 is skipped.
            boolean ipv6 = HostInterface.isIPv6Address(address);
            if (!ipv6 && !HostInterface.isIPv4Address(address)) {
                continue;
            }
            // The group follows the address family: an IPv6 address gets multicastIPv6, and any
            // other address gets multicastIPv4.
            SearchSocket socket = new SearchSocket(castContext, address, port, ipv6 ? multicastIPv6 : multicastIPv4);
            if (socket.isOpened()) {
                add(socket);
            }
        }
        return !isEmpty();
    }

    /**
     * Only sockets already in the list get the listener, so sockets added by a later open do not
     * receive it.
     */
    public void addListener(SearchListener listener) {
        for (SearchSocket socket : this) {
            socket.addListener(listener);
        }
    }

    public void startThread() {
        for (SearchSocket socket : this) {
            socket.startSearch();
        }
    }

    public void stopThread() {
        for (SearchSocket socket : this) {
            socket.stopSearch();
        }
    }

    public void closeSocket() {
        for (SearchSocket socket : this) {
            socket.close();
        }
    }
}
