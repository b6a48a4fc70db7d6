/*
 * Sends SSDP search requests and OK responses over one HTTPU socket. Once start() is called, it
 * reads replies on a thread of its own and passes each parsed packet to
 * CastControlPoint.searchResponseReceived. The thread field is the run flag: run loops only while
 * the field still refers to the running thread, so stop() just clears it.
 */
package com.ss.cast.discovery.ssdp;

import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.linkcommon.cybergarage.cast.CastSSDPPacket;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp.HTTPUSocket;

import java.net.DatagramSocket;
import java.net.InetAddress;

import cast.ssdp.OkResponse;
import cast.ssdp.SearchRequest;

public class CastSSDPSearchResponseSocket extends HTTPUSocket implements Runnable {
    private final static String TAG = CastSSDPSearchResponseSocket.class.getSimpleName();
    private CastControlPoint mControlPoint = null;
    private Thread deviceSearchResponseThread = null;

    public CastSSDPSearchResponseSocket(ContextManager.CastContext castContext) {
        super(castContext);
        setControlPoint(null);
    }

    public CastControlPoint getControlPoint() {
        return mControlPoint;
    }

    public boolean post(String host, int port, SearchRequest ssdpReq) {
        Logger.d(TAG, " post search request addr:" + host + ", port:" + port + ", req:" + ssdpReq.toString());
        return post(host, port, ssdpReq.toString(), "", false);
    }

    public boolean post(String host, int port, OkResponse ssdpRes) {
        return post(host, port, ssdpRes.getResponseString(), "", false);
    }

    @Override
    public void run() {
        // The control point is read once here, so setControlPoint after start has no effect on a
        // running thread. With none set, packets are only read and logged.
        Thread thisThread = Thread.currentThread();
        CastControlPoint controlPoint = getControlPoint();
        while (deviceSearchResponseThread == thisThread) {
            Thread.yield();
            CastSSDPPacket packet = receiveBDlink();
            // A null packet ends the loop even when stop() was not called.
            if (packet == null) {
                break;
            }
            Logger.d(TAG, " receive search package " + packet);
            if (controlPoint != null) {
                controlPoint.searchResponseReceived(packet);
            }
        }
    }

    public void setControlPoint(CastControlPoint controlPoint) {
        mControlPoint = controlPoint;
    }

    /**
     * The thread name records the local address and port when the socket is open. A second start
     * while a thread is set returns without starting another.
     */
    public void start() {
        StringBuffer threadName = new StringBuffer();
        threadName.append("CastSSDPSearchResponseSocket");
        threadName.append('/');

        DatagramSocket socket = getDatagramSocket();
        if (socket != null) {
            InetAddress addr = socket.getLocalAddress();
            if (addr != null) {
                threadName.append(addr);
                threadName.append(':');
                threadName.append(socket.getLocalPort());
            }
        }

        if (deviceSearchResponseThread != null) {
            return;
        }
        Logger.d(TAG, " start:" + threadName);
        deviceSearchResponseThread = new Thread(this, threadName.toString());
        deviceSearchResponseThread.start();
    }

    /**
     * Only clears the thread reference. A receive already waiting keeps waiting until it returns,
     * and the socket stays open.
     */
    public void stop() {
        Logger.d(TAG, " stop");
        deviceSearchResponseThread = null;
    }
}
