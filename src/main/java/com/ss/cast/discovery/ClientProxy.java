/*
 * Fans one discovery client interface out to an mDNS (NSD) client, an SSDP client and, when its
 * class can be loaded by name, a BLE client. Most setters and lifecycle calls are forwarded to
 * each backend that exists, while getDeviceList sends each search type to a single backend. On
 * startBrowse it sets up an offline detector and a disk cache, each only if its option is enabled.
 * Their callbacks come back into this proxy, which passes them on to the backends. init also
 * passes the context to the disk cache helper.
 */
package com.ss.cast.discovery;

import android.content.Context;

import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.common.api.IBrowseListener;
import com.zaltatro.cast.common.api.ICastSource;
import com.zaltatro.cast.common.api.IConnectListener;
import com.zaltatro.cast.common.api.ILibraryLoader;
import com.zaltatro.cast.common.api.ILogger;
import com.zaltatro.cast.common.api.IPlayerListener;
import com.zaltatro.cast.common.api.IWriteCacheListener;
import com.zaltatro.cast.common.source.IClient;
import com.zaltatro.cast.common.source.SearchType;
import com.zaltatro.cast.common.source.ServiceInfo;
import com.zaltatro.cast.common.utils.DLNAOptionUtils;
import com.ss.cast.discovery.nsd.NsdClient;

import java.util.List;

import cast.nsd.BdLinkServiceDetector;
import cast.nsd.DiskCacheHelper;
import callback.DeviceListProvider;
import callback.DeviceOfflineListener;
import callback.DiskCacheFoundListener;
import cast.discovery.SsdpClient;

public class ClientProxy implements IClient {

    private final IClient mNsdClient;
    private final BdLinkServiceDetector bdLinkServiceDetector;
    private final DiskCacheHelper diskCacheHelper;
    private final IClient mSsdpClient;
    /**
     * Not final because it stays null when the reflective lookup fails; every BLE call in this
     * class checks for null first.
     */
    private IClient mBleClient;

    private ContextManager.CastContext mCastContext;

    public ClientProxy(ContextManager.CastContext castContext, ICastSource primaryCastSource, ICastSource secondaryCastSource) {
        mCastContext = castContext;

        diskCacheHelper = new DiskCacheHelper(castContext, primaryCastSource);
        bdLinkServiceDetector = new BdLinkServiceDetector(castContext, primaryCastSource);

        mNsdClient = new NsdClient(castContext, primaryCastSource, secondaryCastSource);
        mSsdpClient = new SsdpClient(castContext, primaryCastSource, secondaryCastSource);
        // BLE discovery is optional and only used when its module is present
        try {
            // Loading by name means there is no compile-time dependency on the BLE module; the
            // target class must have a constructor taking (CastContext, ICastSource, ICastSource)
            // in that order.
            mBleClient = (IClient) Class.forName("com.ss.cast.ble.BleClient")
                    .getDeclaredConstructor(ContextManager.CastContext.class, ICastSource.class, ICastSource.class)
                    .newInstance(castContext, primaryCastSource, secondaryCastSource);
        } catch (Throwable e) {
            // Any Throwable, including a missing class or a linkage error, is caught, so a missing
            // BLE module leaves mBleClient null and construction still succeeds.
            e.printStackTrace();
        }
    }

    /**
     * Runs on every startBrowse. The isRunning checks stop repeated browses from registering
     * listeners and starting a helper twice. The options are read on each call, so an option
     * enabled later takes effect on the next browse.
     */
    private void initCacheAndServiceDetector() {
        if (!bdLinkServiceDetector.isRunning() && DLNAOptionUtils.isEnableDeviceOffline(mCastContext)) {
            // Devices the detector reports as offline go through onDeviceOffline, which passes
            // them to every backend.
            bdLinkServiceDetector.setOfflineListener(new DeviceOfflineListener() {
                @Override
                public void onDeviceOffline(ServiceInfo service) {
                    ClientProxy.this.onDeviceOffline(service);
                }
            });
            // The detector reads current device lists through getDeviceList, so each request goes
            // to the backend for its search type.
            bdLinkServiceDetector.setDeviceListProvider(new DeviceListProvider() {
                @Override
                public List<ServiceInfo> getDeviceList(SearchType type) {
                    return ClientProxy.this.getDeviceList(type);
                }
            });
            bdLinkServiceDetector.start();
        }
        if (!diskCacheHelper.isRunning() && DLNAOptionUtils.isEnableBdlinkDiskCache(mCastContext)) {
            diskCacheHelper.setFoundListener(new DiskCacheFoundListener() {
                @Override
                public void onDiskCacheFound(ServiceInfo service) {
                    ClientProxy.this.onDiskCacheFoundService(service);
                }
            });
            // Installs the write-cache listener on every backend, so services they pass to
            // writeCache are saved by the disk cache helper.
            setWriteCacheListener(new IWriteCacheListener() {
                @Override
                public void writeCache(ServiceInfo serviceInfo) {
                    diskCacheHelper.saveToCache(serviceInfo);
                }
            });
            diskCacheHelper.start();
        }
    }

    @Override
    public void destroy() {
        if (mNsdClient != null) {
            mNsdClient.destroy();
        }
        if (mBleClient != null) {
            mBleClient.destroy();
        }
        mSsdpClient.destroy();
        // Stops the detector only when initCacheAndServiceDetector has started it.
        if(bdLinkServiceDetector.isRunning()) {
            bdLinkServiceDetector.stop();
        }

    }

    @Override
    public List<ServiceInfo> getDeviceList(SearchType searchType) {
        // Each search type maps to one backend; for example SSDP returns only the SSDP client's
        // list. BLE with no loaded module, or any other type, returns null, so callers must handle
        // null.
        if (SearchType.MDNS.equals(searchType)) {
            return mNsdClient.getDeviceList(searchType);
        } else if (SearchType.SSDP.equals(searchType)) {
            return mSsdpClient.getDeviceList(searchType);
        } else if (mBleClient != null && SearchType.BLE.equals(searchType)) {
            return mBleClient.getDeviceList(searchType);
        }
        return null;
    }

    @Override
    public void init(Context context) {
        if (mNsdClient != null) {
            mNsdClient.init(context);
        }
        if (mBleClient != null) {
            mBleClient.init(context);
        }
        mSsdpClient.init(context);
        // The disk cache helper receives the context here as well as the clients.
        diskCacheHelper.init(context);
    }

    /**
     * Appended link info goes only to the NSD and BLE clients, not to SSDP.
     */
    @Override
    public void onAppendBDLinkInfoSuccess(ServiceInfo info) {
        if (mNsdClient != null) {
            mNsdClient.onAppendBDLinkInfoSuccess(info);
        }
        if (mBleClient != null) {
            mBleClient.onAppendBDLinkInfoSuccess(info);
        }
    }

    @Override
    public void onDeviceOffline(ServiceInfo service) {
        mNsdClient.onDeviceOffline(service);
        if (mBleClient != null) {
            mBleClient.onDeviceOffline(service);
        }
        mSsdpClient.onDeviceOffline(service);
    }

    @Override
    public void onDiskCacheFoundService(ServiceInfo service) {
        mNsdClient.onDiskCacheFoundService(service);
        if (mBleClient != null) {
            mBleClient.onDiskCacheFoundService(service);
        }
        mSsdpClient.onDiskCacheFoundService(service);
    }

    @Override
    public void setBrowseResultListener(IBrowseListener iBrowseListener) {
        if (mNsdClient != null) {
            mNsdClient.setBrowseResultListener(iBrowseListener);
        }
        if (mBleClient != null) {
            mBleClient.setBrowseResultListener(iBrowseListener);
        }
        mSsdpClient.setBrowseResultListener(iBrowseListener);
    }

    @Override
    public void setBrowseTime(int time) {
        if (mNsdClient != null) {
            mNsdClient.setBrowseTime(time);
        }
        if (mBleClient != null) {
            mBleClient.setBrowseTime(time);
        }
        mSsdpClient.setBrowseTime(time);
    }

    @Override
    public void setConnectListener(IConnectListener iConnectListener) {
        if (mNsdClient != null) {
            mNsdClient.setConnectListener(iConnectListener);
        }
        if (mBleClient != null) {
            mBleClient.setConnectListener(iConnectListener);
        }
        mSsdpClient.setConnectListener(iConnectListener);
    }

    /**
     * The library loader goes only to the NSD and BLE clients; setPlayerListener below follows the
     * same pattern.
     */
    @Override
    public void setLibraryLoader(ILibraryLoader iLibraryLoader) {
        if (mNsdClient != null) {
            mNsdClient.setLibraryLoader(iLibraryLoader);
        }
        if (mBleClient != null) {
            mBleClient.setLibraryLoader(iLibraryLoader);
        }
    }

    @Override
    public void setLogger(ILogger iLogger) {
        if (mNsdClient != null) {
            mNsdClient.setLogger(iLogger);
        }
        if (mBleClient != null) {
            mBleClient.setLogger(iLogger);
        }
        mSsdpClient.setLogger(iLogger);
    }

    @Override
    public void setOption(int what, Object... obj) {
        if (mNsdClient != null) {
            mNsdClient.setOption(what, obj);
        }
        if (mBleClient != null) {
            mBleClient.setOption(what, obj);
        }
        mSsdpClient.setOption(what, obj);
    }

    @Override
    public void setPlayerListener(IPlayerListener iPlayerListener) {
        if (mNsdClient != null) {
            mNsdClient.setPlayerListener(iPlayerListener);
        }
        if (mBleClient != null) {
            mBleClient.setPlayerListener(iPlayerListener);
        }
    }

    @Override
    public void setPrivateChannel(String privateChannel) {
        if (mNsdClient != null) {
            mNsdClient.setPrivateChannel(privateChannel);
        }
        if (mBleClient != null) {
            mBleClient.setPrivateChannel(privateChannel);
        }
        mSsdpClient.setPrivateChannel(privateChannel);
        // The disk cache helper also receives the private channel, alongside the clients.
        diskCacheHelper.setPrivateChannel(privateChannel);
    }

    @Override
    public void setWriteCacheListener(IWriteCacheListener listener) {
        mNsdClient.setWriteCacheListener(listener);

        if (mBleClient != null) {
            mBleClient.setWriteCacheListener(listener);
        }
        mSsdpClient.setWriteCacheListener(listener);
    }


    @Override
    public void startBrowse() {
        // Detector and cache are set up, and the cache restored, before any client starts
        // browsing.
        initCacheAndServiceDetector();
        diskCacheHelper.restore();
        if (mNsdClient != null) {
            mNsdClient.startBrowse();
        }
        if (mBleClient != null) {
            mBleClient.startBrowse();
        }
        mSsdpClient.startBrowse();
    }

    /**
     * Stops only the clients; the detector and disk cache keep their state, and destroy stops the
     * detector.
     */
    @Override
    public void stopBrowse() {
        if (mNsdClient != null) {
            mNsdClient.stopBrowse();
        }
        if (mBleClient != null) {
            mBleClient.stopBrowse();
        }
        mSsdpClient.stopBrowse();
    }
}
