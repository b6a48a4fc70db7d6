/*
 * Listens for SSDP packets on a multicast group and forwards discovery requests to registered
 * listeners. The constructor opens the socket at once through openInterface, which rejects mixed
 * address families. startSearch then starts a thread that loops: it receives a packet, waits
 * briefly and notifies listeners when the packet is a discover request. stopSearch closes the
 * socket and clears the thread field, and the loop stops on whichever of the two it meets first.
 */
package cast.ssdp;

import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.linkcommon.cybergarage.cast.CastSSDPPacket;
import com.zaltatro.cast.linkcommon.cybergarage.net.HostInterface;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.device.SearchListener;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp.HTTPMUSocket;
import com.zaltatro.cast.linkcommon.cybergarage.util.ListenerList;
import com.zaltatro.cast.linkcommon.cybergarage.util.TimerUtil;

import java.io.IOException;

public class SearchSocket extends HTTPMUSocket implements Runnable {
    private static final String tag = SearchSocket.class.getSimpleName();
    /**
     * Written only by openInterface, from the address family of the bind and group addresses.
     */
    private boolean ipv6;
    /**
     * Listeners are called by index order on the receive thread.
     */
    private ListenerList listeners = new ListenerList();
    private Thread thread = null;

    public SearchSocket(ContextManager.CastContext castContext, String bindAddress, int port, String multicastAddress) {
        super(castContext);
        openInterface(bindAddress, multicastAddress);
    }

    /**
     * The thread name is just the prefix unless a local address is known, in which case local:port
     * -> group:port is appended.
     */
    public void startSearch() {
        StringBuilder sb = new StringBuilder("BDLinkSSDPSearchSocket/");
        String localAddress = getLocalAddress();
        if (localAddress != null && localAddress.length() > 0) {
            sb.append(getLocalAddress());
            sb.append(':');
            sb.append(getLocalPort());
            sb.append(" -> ");
            sb.append(getMulticastAddress());
            sb.append(':');
            sb.append(getMulticastPort());
        }
        Logger.d(tag, "will start thread:" + sb.toString());
        this.thread = new Thread(this, sb.toString());
        this.thread.start();
    }

    /**
     * The size is read once before the loop, so a listener added during dispatch is first called
     * for the next packet.
     */
    public void notifyListeners(CastSSDPPacket castSSDPPacket) {
        int size = this.listeners.size();
        for (int i = 0; i < size; i++) {
            ((SearchListener) this.listeners.get(i)).bdlinkDeviceSearchReceived(castSSDPPacket);
        }
    }

    public void addListener(SearchListener searchListener) {
        this.listeners.add(searchListener);
    }

    public boolean openInterface(String bindAddress, String multicastAddress) {
        if (HostInterface.isIPv6Address(bindAddress) && HostInterface.isIPv6Address(multicastAddress)) {
            this.ipv6 = true;
        } else if (!HostInterface.isIPv4Address(bindAddress) || !HostInterface.isIPv4Address(multicastAddress)) {
            throw new IllegalArgumentException("Cannot open a UDP Socket for IPv6 address on IPv4 interface or viceversa");
        } else {
            this.ipv6 = false;
        }
        return open(multicastAddress, 1900, bindAddress);
    }

    /**
     * Closing first lets a blocked receive fail, so the loop leaves through its IOException branch
     * instead of waiting for a packet.
     */
    public void stopSearch() {
        Logger.d(tag, "stop");
        close();
        this.thread = null;
    }

    public void run() {
        Thread thread = Thread.currentThread();
        while (this.thread == thread) {
            Thread.yield();
            CastSSDPPacket castSSDPPacket = null;
            try {
                CastSSDPPacket receiveBDLink = receiveBDLink();
                castSSDPPacket = receiveBDLink;
            } catch (IOException e) {
                // Ends the thread without logging, which is also the normal exit after stopSearch.
                return;
            }
            if (castSSDPPacket != null) {
                // The pause runs on the receive thread, so it also delays the next receive.
                TimerUtil.waitTime(5);
                // Only discover packets reach listeners; all other SSDP traffic is read and
                // dropped.
                if (castSSDPPacket.isDiscover()) {
                    notifyListeners(castSSDPPacket);
                }
            }
        }
    }
}
