package cast.ssdp;

import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.linkcommon.cybergarage.cast.CastSSDPPacket;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp.HTTPMUSocket;
import com.ss.cast.discovery.ssdp.CastControlPoint;

import java.io.IOException;
import java.net.InetAddress;

public class NotifySocket extends HTTPMUSocket implements Runnable {
    private static final String tag = NotifySocket.class.getSimpleName();
    private CastControlPoint controlPoint = null;
    private Thread thread = null;
    /**
     * When true, the receive loop also accepts packets addressed to 255.255.255.255.
     */
    private final boolean broadcast;

    public NotifySocket(ContextManager.CastContext castContext, boolean broadcast) {
        super(castContext);
        this.broadcast = broadcast;
    }

    public void setControlPoint(CastControlPoint castControlPoint) {
        this.controlPoint = castControlPoint;
    }

    /**
     * Binds to the fixed group and port 1900 on the interface named by str and returns whatever
     * the base open reports.
     */
    public boolean openMulticast(String str) {
        setMulticastInetAddress("239.250.250.250", 1900);
        return super.open("239.250.250.250", 1900, str);
    }

    /**
     * Sets both the HOST header and the socket target, so an earlier postBroadcast does not leave
     * later notifies going to the broadcast address.
     */
    public boolean postNotify(NotifyRequest notifyRequest, String str, int offset) {
        notifyRequest.setHost("239.250.250.250", 1900);
        setMulticastInetAddress("239.250.250.250", 1900);
        return post(notifyRequest, str, offset);
    }

    /**
     * The thread name is just the prefix when no local address is known; otherwise local:port ->
     * group:port and the tag are appended.
     */
    public void startThread() {
        StringBuilder stringBuilder = new StringBuilder("BDLinkSSDPNotifySocket/");
        String localAddress = getLocalAddress();
        if (localAddress != null && localAddress.length() > 0) {
            stringBuilder.append(getLocalAddress());
            stringBuilder.append(':');
            stringBuilder.append(getLocalPort());
            stringBuilder.append(" -> ");
            stringBuilder.append(getMulticastAddress());
            stringBuilder.append(':');
            stringBuilder.append(getMulticastPort());
            stringBuilder.append(tag);
        }
        Logger.d(tag, " start:" + stringBuilder);
        // The field must hold this thread before it runs, because run loops only while the field
        // equals its own thread.
        thread = new Thread(this, stringBuilder.toString());
        thread.start();
    }

    public boolean postBroadcast(NotifyRequest notifyRequest, String str, int offset) {
        notifyRequest.setHost("255.255.255.255", 1900);
        setMulticastInetAddress("255.255.255.255", 1900);
        return postWithBroadcast(notifyRequest, str, offset);
    }

    /**
     * This only clears the field, so a receive that is blocked keeps the thread alive until a
     * packet arrives or receiving fails.
     */
    public void stopThread() {
        Logger.d(tag, " stop");
        thread = null;
    }

    public boolean closeSocket() {
        return super.close();
    }

    public void run() {
        Thread thread = Thread.currentThread();
        // The loop ends once stopThread nulls the field or a later startThread replaces it.
        while (this.thread == thread) {
            Thread.yield();
            CastSSDPPacket packet = null;
            try {
                packet = receiveBDLink();
            } catch (IOException e) {
                Logger.d(tag, " receive notify exception " + e.getMessage());
                // A receive error ends the loop for good; receiving again needs another
                // startThread.
                return;
            }
            if (packet != null) {
                InetAddress multicastInetAddress = getMulticastInetAddress();
                InetAddress hostInetAddress = packet.getHostInetAddress();
                if (!multicastInetAddress.equals(hostInetAddress) && (!this.broadcast || !"255.255.255.255".equals(hostInetAddress.getHostAddress()))) {
                    Logger.d(tag, " Invalidate Multicast Received from IP " + multicastInetAddress + " on " + hostInetAddress);
                } else {
                    // Copied to a local so that a concurrent setControlPoint(null) between the
                    // check and the call cannot cause a null dereference.
                    CastControlPoint controlPoint = this.controlPoint;
                    if (controlPoint != null) {
                        controlPoint.notifyReceived(packet);
                    }
                }
            }
        }
    }
}
