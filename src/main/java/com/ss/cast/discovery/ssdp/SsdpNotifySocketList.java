/*
 * Joins the notify multicast group once per usable local IPv4 address, keeping only the sockets
 * that open, then runs the same lifecycle step on every kept socket. Callers open first, then
 * attach the control point, start the threads, and later stop and close them. Each open call
 * appends to the list.
 */
package com.ss.cast.discovery.ssdp;

import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.linkcommon.cybergarage.net.HostInterface;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import cast.ssdp.NotifySocket;

/**
 * The control point's notify sockets: one on the notify group for each IPv4 address of this device (or each
 * address given).
 */
public class SsdpNotifySocketList extends Vector<NotifySocket> {
    private final ContextManager.CastContext castContext;
    private final String[] bindAddresses;

    public SsdpNotifySocketList(ContextManager.CastContext castContext, String[] bindAddresses) {
        this.castContext = castContext;
        this.bindAddresses = bindAddresses;
    }

    /** True when at least one socket opened. */
    public boolean open(boolean broadcast) {
        // A null bindAddresses means every host address from HostInterface; an empty array yields
        // no sockets, so open returns false.
        List<String> addresses = bindAddresses != null ? Arrays.asList(bindAddresses) : HostInterface.getHostAddresses();
        for (String address : addresses) {
            // IPv6 and unparseable addresses are skipped here.
            if (!HostInterface.isIPv4Address(address)) {
                continue;
            }
            NotifySocket socket = new NotifySocket(castContext, broadcast);
            // A socket whose openMulticast fails is left out of the list.
            if (socket.openMulticast(address)) {
                add(socket);
            }
        }
        return !isEmpty();
    }

    public void addListener(CastControlPoint controlPoint) {
        for (NotifySocket socket : this) {
            socket.setControlPoint(controlPoint);
        }
    }

    public void startThread() {
        for (NotifySocket socket : this) {
            socket.startThread();
        }
    }

    public void stopThread() {
        for (NotifySocket socket : this) {
            socket.stopThread();
        }
    }

    public void closeSocket() {
        for (NotifySocket socket : this) {
            socket.closeSocket();
        }
    }
}
