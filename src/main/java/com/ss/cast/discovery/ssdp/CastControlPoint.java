/*
 * Tracks remote cast receivers found over SSDP and reports them to registered DeviceListener
 * objects. start() opens two socket lists and then sends a search: notify packets arrive through
 * notifyReceived and search replies through searchResponseReceived. Alive notifications and search
 * responses become CastDevice entries, and byebye packets remove them. A packet is kept only if
 * its protocol and service equal the values given to setProtocol and setSearchTarget, so both must
 * be set before start or nothing is ever added. The device map, keyed by device id, is changed
 * under devLock's write lock, and listeners are called while that lock is held.
 */
package com.ss.cast.discovery.ssdp;

import android.text.TextUtils;

import com.zaltatro.cast.common.CastLogger;
import com.zaltatro.cast.common.CastMonitor;
import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.common.Dispatcher;
import com.zaltatro.cast.common.source.ServiceInfo;
import com.zaltatro.cast.common.utils.DLNAOptionUtils;
import com.zaltatro.cast.linkcommon.cybergarage.cast.CastSSDPPacket;
import com.zaltatro.cast.linkcommon.cybergarage.util.ListenerList;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import cast.ssdp.DeviceListener;
import cast.ssdp.SearchRequest;

public class CastControlPoint {
    private static final String TAG = CastControlPoint.class.getSimpleName();
    private static final String PROTOCOL_VERSION = "1";
    /**
     * With cycle search enabled, the first MAX_QUICK_SEARCH_COUNT posts run on the quick schedule
     * and the later posts, up to MAX_SEARCH_COUNT, run on the slow one; see search().
     */
    private static final int SLOW_SEARCH_INTERVAL_SECONDS = 3;
    private static final int QUICK_SEARCH_INTERVAL_SECONDS = 1;
    private static final int MAX_QUICK_SEARCH_COUNT = 15;
    private static final int MAX_SEARCH_COUNT = 30;
    private boolean mIsStart = false;
    private String mProtocol;
    private String mSearchTarget;
    private String mSourceVersion;
    private CastLogger mLogger;
    private CastMonitor mMonitor;
    private ContextManager.CastContext mCastContext;
    private ListenerList deviceChangeListenerList = new ListenerList();
    private final ReentrantReadWriteLock devLock = new ReentrantReadWriteLock();
    private final ConcurrentHashMap<String, CastDevice> mDeviceMap = new ConcurrentHashMap<>();
    private SsdpNotifySocketList mSsdpNotifySocketList;
    private CastSSDPSearchResponseSocketList mSsdpSearchResponseSocketList;
    /**
     * Counts the posts made by the current search cycle. Every search() call resets it, and the
     * scheduled task reads it to change pace and to stop.
     */
    private int searchCount = 0;

    public CastControlPoint(ContextManager.CastContext context) {
        mCastContext = context;
        mLogger = ContextManager.getLogger(context);
        mMonitor = ContextManager.getMonitor(context);
        mSsdpNotifySocketList = new SsdpNotifySocketList(context, null);
        mSsdpSearchResponseSocketList = new CastSSDPSearchResponseSocketList(context, null);
    }

    /**
     * Listeners are told before the map is updated, both under the write lock. A device id already
     * present is replaced and the listeners are called again, so repeated alive packets report the
     * same device each time.
     */
    private void addDevice(CastDevice device) {
        if (device == null) {
            return;
        }
        devLock.writeLock().lock();
        try {
            performAddDeviceListener(device);
            mDeviceMap.put(device.getDeviceId(), device);
        } finally {
            devLock.writeLock().unlock();
        }
    }

    private SsdpNotifySocketList getSSDPNotifySocketList() {
        return mSsdpNotifySocketList;
    }

    private CastSSDPSearchResponseSocketList getSSDPSearchResponseSocketList() {
        return mSsdpSearchResponseSocketList;
    }

    /**
     * Handles an ssdp:byebye packet with the same protocol and service checks as the alive path.
     * The tracking event is sent before the map lookup, so it is recorded even for ids never seen,
     * while onDeviceLost fires only when the id is present.
     */
    private void removeDevice(CastSSDPPacket ssdpPacket) {
        mLogger.d(TAG, " removeDevice ssdpPacket is " + ssdpPacket);
        if (ssdpPacket == null) {
            mLogger.d(TAG, " removeDevice ssdpPacket is null");
            return;
        }
        String protocol = ssdpPacket.getProtocol();
        if (TextUtils.isEmpty(protocol) || !protocol.equals(getProtocol())) {
            mLogger.d(TAG, " removeDevice protocol error");
            return;
        }
        String service = ssdpPacket.getService();
        if (TextUtils.isEmpty(service) || !service.equals(getSearchTarget())) {
            mLogger.d(TAG, " removeDevice service error");
            return;
        }
        HashMap<String, String> extras = new HashMap<>();
        extras.put("ssdp_packet", ssdpPacket.toString());
        extras.put("ssdp_type", "byebye");
        mMonitor.getSourceMonitor().trackSsdpBrowseEvent("ssdp_receive_success", extras);

        String devId = ssdpPacket.getDeviceId();
        devLock.writeLock().lock();
        try {
            if (mDeviceMap.containsKey(devId)) {
                performRemoveDeviceListener(mDeviceMap.get(devId));
                mDeviceMap.remove(devId);
            }
        } finally {
            devLock.writeLock().unlock();
        }
    }

    public void addDeviceChangeListener(DeviceListener listener) {
        deviceChangeListenerList.add(listener);
    }

    /**
     * Empties the map without taking devLock and without calling onDeviceLost, so listeners keep
     * whatever devices they were told about.
     */
    public void clearDeviceList() {
        mDeviceMap.clear();
    }

    public String getProtocol() {
        return mProtocol;
    }

    public String getSearchTarget() {
        return mSearchTarget;
    }

    public String getSourceVersion() {
        return mSourceVersion;
    }

    public boolean isStart() {
        return mIsStart;
    }

    /**
     * Packets that are neither alive nor byebye are ignored.
     */
    public void notifyReceived(CastSSDPPacket packet) {
        if (packet.isAlive()) {
            addDevice(packet);
        } else if (packet.isByeBye()) {
            removeDevice(packet);
        }
    }

    /**
     * Drops every device whose ip and port both equal those of the given service, whatever its id,
     * so several entries can go in one call. Removing while iterating works because
     * ConcurrentHashMap iterators are weakly consistent and do not throw
     * ConcurrentModificationException.
     */
    public void onDeviceOffline(ServiceInfo serviceinfo) {
        if (serviceinfo == null) {
            return;
        }
        for (Map.Entry<String, CastDevice> entry : mDeviceMap.entrySet()) {
            CastDevice device = entry.getValue();
            if (serviceinfo.ip.equals(device.getIp()) && serviceinfo.port == device.getPort()) {
                // Resolves to the CastDevice overload, which notifies listeners and removes the
                // entry by the device's own id.
                removeDevice(device);
            }
        }
    }


    /**
     * Called from addDevice with devLock's write lock held, so a listener that blocks holds up
     * every other add and remove.
     */
    public void performAddDeviceListener(CastDevice dev) {
        int listenerCount = deviceChangeListenerList.size();
        for (int i = 0; i < listenerCount; i++) {
            DeviceListener listener = (DeviceListener) deviceChangeListenerList.get(i);
            listener.onDeviceFound(dev);
        }
    }

    public void performRemoveDeviceListener(CastDevice dev) {
        int listenerCount = deviceChangeListenerList.size();
        for (int i = 0; i < listenerCount; i++) {
            DeviceListener listener = (DeviceListener) deviceChangeListenerList.get(i);
            listener.onDeviceLost(dev);
        }
    }

    public void removeDeviceChangeListener(DeviceListener listener) {
        deviceChangeListenerList.remove(listener);
    }

    /**
     * Builds one search request from the configured protocol, search target and source version.
     * Without cycle search it is posted once. With it, a task named bdlink_browse posts the
     * request repeatedly, and any earlier task under that name is shut down first so only one
     * cycle runs.
     */
    public void search() {
        SearchRequest request = new SearchRequest(mCastContext);
        request.setProtocol(getProtocol());
        request.setSearchTarget(getSearchTarget());
        request.setSourceVersion(getSourceVersion());
        request.setProtocolVersion(PROTOCOL_VERSION);
        CastSSDPSearchResponseSocketList socketList = getSSDPSearchResponseSocketList();
        if (DLNAOptionUtils.isEnableSsdpCycleSearch(mCastContext)) {
            searchCount = 0;
            Dispatcher.getInstance().shutdownScheduleService("bdlink_browse");
            Dispatcher.getInstance().schedule("bdlink_browse", new Runnable() {
                @Override
                public void run() {
                    // The task stops itself if the socket list has nothing to send on.
                    if (socketList == null || socketList.isEmpty()) {
                        Dispatcher.getInstance().shutdownScheduleService("bdlink_browse");
                        mLogger.d(TAG, "no available socket, stop cyclic search");
                        return;
                    }
                    // Whether to broadcast as well is read from the option on every post.
                    socketList.post(request, DLNAOptionUtils.isEnableSourceBDLinkSSDPBroadcast(mCastContext));
                    searchCount++;
                    mLogger.d(TAG, "searchCount is " + searchCount);
                    // Trace: posts 1 to 14 keep the first schedule, post 15 reschedules this same
                    // task with the slow interval, and post 30 shuts it down, so one search() call
                    // makes at most 30 posts.
                    if (searchCount == MAX_QUICK_SEARCH_COUNT) {
                        Dispatcher.getInstance().shutdownScheduleService("bdlink_browse");
                        Dispatcher.getInstance().schedule("bdlink_browse", this, SLOW_SEARCH_INTERVAL_SECONDS, SLOW_SEARCH_INTERVAL_SECONDS);
                        mLogger.d(TAG, "change to slow search");
                    } else if (searchCount >= MAX_SEARCH_COUNT) {
                        Dispatcher.getInstance().shutdownScheduleService("bdlink_browse");
                        mLogger.d(TAG, "reach max search count, stop cyclic search");
                    }
                }
            }, QUICK_SEARCH_INTERVAL_SECONDS, 0);
        } else {
            socketList.post(request, DLNAOptionUtils.isEnableSourceBDLinkSSDPBroadcast(mCastContext));
        }
    }

    public void searchResponseReceived(CastSSDPPacket packet) {
        addDevice(packet);
    }

    public void setProtocol(String protocol) {
        mProtocol = protocol;
    }

    public void setSearchTarget(String target) {
        mSearchTarget = target;
    }

    public void setSourceVersion(String version) {
        mSourceVersion = version;
    }

    /**
     * Calls stop() first so a repeated start closes the previous sockets and threads. If either
     * socket list fails to open, the method returns false with mIsStart still false and tracks a
     * distinct error code. When the second list fails, the notify list stays open with its thread
     * running.
     */
    public boolean start() {
        mLogger.d(TAG, " start begin");
        stop();

        SsdpNotifySocketList ssdpNotifySocketList = getSSDPNotifySocketList();
        if (!ssdpNotifySocketList.open(DLNAOptionUtils.isEnableSourceBDLinkSSDPBroadcast(mCastContext))) {
            mLogger.w(TAG, " ssdp notify socket open failed");
            mMonitor.getSourceMonitor().trackSsdpErrorEvent("ssdp_start_browse_failed", 1001, "ssdp notify socket open failed");
            return false;
        }
        ssdpNotifySocketList.addListener(this);
        ssdpNotifySocketList.startThread();

        CastSSDPSearchResponseSocketList searchResponseSocketList = getSSDPSearchResponseSocketList();
        if (!searchResponseSocketList.open(0)) {
            mLogger.i(TAG, " ssdp search response socket open failed");
            mMonitor.getSourceMonitor().trackSsdpErrorEvent("ssdp_start_browse_failed", 1002, "ssdp search response socket open failed");
            return false;
        }
        // Set before start(), because a CastSSDPSearchResponseSocket reads its control point only
        // once, when its receive thread begins.
        searchResponseSocketList.setControlPoint(this);
        searchResponseSocketList.start();

        // The first search goes out before mIsStart is set, so isStart() still reads false while
        // it runs.
        search();

        mIsStart = true;
        mLogger.i(TAG, " start end");
        return true;
    }

    /**
     * Stops threads before closing sockets, then clears both lists. It leaves the device map as it
     * is, does not call Dispatcher to end a bdlink_browse cycle, and returns true on every path.
     */
    public boolean stop() {
        mLogger.i(TAG, " stop begin");

        SsdpNotifySocketList ssdpNotifySocketList = getSSDPNotifySocketList();
        ssdpNotifySocketList.stopThread();
        ssdpNotifySocketList.closeSocket();
        ssdpNotifySocketList.clear();

        CastSSDPSearchResponseSocketList ssdpSearchResponseSocketList = getSSDPSearchResponseSocketList();
        ssdpSearchResponseSocketList.stop();
        ssdpSearchResponseSocketList.close();
        ssdpSearchResponseSocketList.clear();

        mIsStart = false;
        mLogger.i(TAG, " stop end");
        return true;
    }

    /**
     * Turns an alive notification or a search response into a CastDevice. Protocol and service
     * must equal the configured values exactly. The port text must parse as an int, so a packet
     * with port "abc" or no port is dropped, after its receive event has already been tracked.
     */
    private void addDevice(CastSSDPPacket ssdpPacket) {
        mLogger.d(TAG, " addDevice ssdpPacket is " + ssdpPacket);
        if (ssdpPacket == null) {
            mLogger.d(TAG, " addDevice ssdpPacket is null");
            return;
        }
        String protocol = ssdpPacket.getProtocol();
        if (TextUtils.isEmpty(protocol) || !protocol.equals(getProtocol())) {
            mLogger.d(TAG, " addDevice protocol error");
            return;
        }
        String service = ssdpPacket.getService();
        if (TextUtils.isEmpty(service) || !service.equals(getSearchTarget())) {
            mLogger.d(TAG, " addDevice service error");
            return;
        }

        HashMap<String, String> extras = new HashMap<>();
        extras.put("ssdp_packet", ssdpPacket.toString());
        extras.put("ssdp_type", "alive");
        mMonitor.getSourceMonitor().trackSsdpBrowseEvent("ssdp_receive_success", extras);
        int port;
        try {
            port = Integer.parseInt(ssdpPacket.getPort());
        } catch (NumberFormatException e) {
            mLogger.d(TAG, " addDevice port error");
            return;
        }
        CastDevice dev = new CastDevice(mCastContext);
        dev.setDeviceId(ssdpPacket.getDeviceId());
        dev.setServiceType(ssdpPacket.getService());
        dev.setProtocol(ssdpPacket.getProtocol());
        dev.setIp(ssdpPacket.getIp());
        dev.setPort(port);
        dev.setMyName(ssdpPacket.getMyName());
        dev.setSinkVersion(ssdpPacket.getSinkVersion());
        // Resolves to the CastDevice overload, which takes the write lock.
        addDevice(dev);
    }

    /**
     * Used by onDeviceOffline. Unlike the byebye path, it notifies listeners without first
     * checking that the id is in the map.
     */
    private void removeDevice(CastDevice dev) {
        devLock.writeLock().lock();
        try {
            performRemoveDeviceListener(dev);
            mDeviceMap.remove(dev.getDeviceId());
        } finally {
            devLock.writeLock().unlock();
        }
    }
}
