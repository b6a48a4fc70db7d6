/*
 * Browses for receivers over DNS-SD and keeps them by service name. startBrowse lazily makes an
 * NSD helper on the context given to init and browses the current service type. Each service found
 * is resolved, and each resolved service becomes a ServiceInfo built from its TXT attributes,
 * which is stored and handed to the write-cache listener. Lost services, offline devices and
 * disk-cache entries adjust the same map, and getDeviceList copies it out.
 */
package com.ss.cast.discovery.nsd;

import android.content.Context;
import android.text.TextUtils;

import com.ss.cast.discovery.mdns.INsdHelper;
import com.ss.cast.discovery.mdns.NsdFactory;
import com.ss.cast.discovery.mdns.NsdListener;
import com.ss.cast.discovery.mdns.NsdService;
import com.ss.cast.discovery.mdns.NsdUtils;
import com.zaltatro.cast.common.CastLogger;
import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.common.api.IBrowseListener;
import com.zaltatro.cast.common.api.ICastSource;
import com.zaltatro.cast.common.api.IConnectListener;
import com.zaltatro.cast.common.api.ILibraryLoader;
import com.zaltatro.cast.common.api.IPlayerListener;
import com.zaltatro.cast.common.api.IWriteCacheListener;
import com.zaltatro.cast.common.source.IClient;
import com.zaltatro.cast.common.source.SearchType;
import com.zaltatro.cast.common.source.ServiceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds receivers over mDNS/DNS-SD: browses the service type that NsdServer registers, resolves each service and
 * keeps the receivers by service name, built from the TXT attributes that NsdServer publishes (ip, port, name,
 * portMirror). Connecting and playing are the source's; this client only finds.
 */
public class NsdClient implements IClient {
    private static final String TAG = "NsdClient";
    private final CastLogger logger;
    /**
     * A concurrent map, so getDeviceList can copy it while helper callbacks add and remove
     * entries. Keys are the DNS-SD service name, or for disk-cache entries the name or IP.
     */
    private final Map<String, ServiceInfo> devices = new ConcurrentHashMap<>();
    private Context context;
    private INsdHelper nsdHelper;
    private ILibraryLoader libraryLoader;
    private IWriteCacheListener writeCacheListener;
    /**
     * Read at each startBrowse, so setPrivateChannel must come before browsing starts to take
     * effect.
     */
    private String serviceType = "_BDLink._tcp.";

    public NsdClient(ContextManager.CastContext castContext, ICastSource primarySource, ICastSource secondarySource) {
        logger = ContextManager.getLogger(castContext);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void destroy() {
        // The helper is kept, so a later startBrowse browses again with the same one.
        stopBrowse();
        devices.clear();
    }

    @Override
    public synchronized void startBrowse() {
        // Without init the context is null, the factory returns null and nothing is browsed; the
        // next call tries again.
        if (nsdHelper == null) {
            nsdHelper = NsdFactory.createNsdHelper(NsdUtils.getNsdType(), context, nsdListener, TAG, libraryLoader);
        }
        if (nsdHelper != null) {
            nsdHelper.discoverServices(serviceType);
        }
    }

    @Override
    public synchronized void stopBrowse() {
        if (nsdHelper != null) {
            nsdHelper.stopDiscovery();
        }
    }

    /** Browsing runs until stopBrowse. */
    @Override
    public void setBrowseTime(int time_second) {
    }

    /** The receivers found are read through getDeviceList. */
    @Override
    public void setBrowseResultListener(IBrowseListener listener) {
    }

    @Override
    public void setWriteCacheListener(IWriteCacheListener listener) {
        writeCacheListener = listener;
    }

    @Override
    public void setConnectListener(IConnectListener listener) {
    }

    @Override
    public void setPlayerListener(IPlayerListener listener) {
    }

    @Override
    public void onAppendBDLinkInfoSuccess(ServiceInfo info) {
    }

    @Override
    public void onDeviceOffline(ServiceInfo offLineDevice) {
        // Removes every entry with that IP, whatever its key.
        devices.values().removeIf(d -> TextUtils.equals(d.ip, offLineDevice.ip));
    }

    @Override
    public void onDiskCacheFoundService(ServiceInfo diskCacheInfo) {
        // putIfAbsent keeps a resolved entry over a cached one under the same key.
        devices.putIfAbsent(diskCacheInfo.name != null ? diskCacheInfo.name : diskCacheInfo.ip, diskCacheInfo);
    }

    @Override
    public void setOption(int optionKey, Object... value) {
    }

    @Override
    public List<ServiceInfo> getDeviceList(SearchType searchType) {
        // A snapshot; searchType does not narrow it.
        return new ArrayList<>(devices.values());
    }

    /** As NsdServer: a non-empty channel "foo" browses "_foo._tcp.". */
    @Override
    public void setPrivateChannel(String privateChannel) {
        if (!TextUtils.isEmpty(privateChannel)) {
            serviceType = String.format("_%s._tcp.", privateChannel);
        }
    }

    @Override
    public void setLibraryLoader(ILibraryLoader loader) {
        // Passed to the factory only when the first startBrowse makes the helper.
        libraryLoader = loader;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private final NsdListener nsdListener = new NsdListener() {
        @Override
        public void onNsdServiceFound(NsdService service) {
            // Read once so that the check and the call use the same helper.
            INsdHelper helper = nsdHelper;
            if (helper != null) {
                helper.resolveService(service);
            }
        }

        @Override
        public void onNsdServiceLost(NsdService service) {
            // Keyed the same way as onNsdServiceResolved, so the receiver stored under this
            // service name is dropped.
            devices.remove(service.getName());
        }

        @Override
        public void onNsdServiceResolved(NsdService service) {
            Map<String, String> txt = service.getAttributes();
            ServiceInfo info = new ServiceInfo();
            // Each field falls back when its TXT key is missing or empty: with no "name" the
            // service name is used, and with no "ip" the resolved host address.
            info.name = TextUtils.isEmpty(txt.get("name")) ? service.getName() : txt.get("name");
            info.ip = TextUtils.isEmpty(txt.get("ip")) ? service.getHost() : txt.get("ip");
            // A port of "8080" gives 8080. A missing or non-numeric value gives the resolved port,
            // since Integer.parseInt throws on null too, and a missing portMirror gives 0.
            info.port = parseInt(txt.get("port"), service.getPort());
            info.portMirror = parseInt(txt.get("portMirror"), 0);
            // A later resolve of the same service replaces the entry.
            devices.put(service.getName(), info);
            logger.d(TAG, "resolved " + info);
            IWriteCacheListener listener = writeCacheListener;
            if (listener != null) {
                listener.writeCache(info);
            }
        }

        @Override
        public void onNsdDiscoveryFinished() {
        }

        @Override
        public void onNsdRegistered(NsdService service) {
        }

        @Override
        public void onNsdUnRegistered(NsdService service) {
        }

        @Override
        public void onNsdError(String type, int errorCode, String errorMsg) {
            logger.w(TAG, "nsd error " + type + " " + errorCode + " " + errorMsg);
        }
    };
}
