/*
 * Fans one advertising-server interface out to NSD and SSDP servers and, when its class can be
 * loaded by name, a BLE server. init reads the config and enables the proxy only when the local
 * protocols text contains "BDLink" or "ByteLink". While disabled, startServer, stopServer and
 * reStartServer do nothing, though options, channel, listener and protocols are still forwarded.
 * Once enabled, init restarts the servers with the stored name and protocol list. It then starts a
 * network monitor that restarts them whenever a network becomes available, reusing the same stored
 * values.
 */
package com.ss.cast.discovery;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.cast.common.NetworkUtil;
import com.zaltatro.cast.common.api.ICastSink;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.config.Config;
import com.zaltatro.cast.common.network.NetworkMonitor;
import com.zaltatro.cast.common.sink.IServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cast.nsd.NsdServer;

import cast.discovery.SsdpServer;

public class ServerProxy implements IServer {

    private final IServer mNsdServer;
    private final IServer mSsdpServer;
    /**
     * Stays null when the BLE class cannot be loaded; every BLE call checks for null.
     */
    private IServer mBleServer;
    private NetworkMonitor mNetworkMonitor;
    /**
     * Volatile so the network monitor callback sees the values written by init and deInit.
     */
    private volatile boolean mIsInited;
    /**
     * Default name, used until the config or startServer supplies another.
     */
    private String mServiceName = "GardaLor";
    /**
     * Holds the protocol list replayed on network-driven restarts; it is replaced in place with
     * clear and addAll.
     */
    private List<String> mProtocols = new CopyOnWriteArrayList<>();

    public ServerProxy(ICastSink primaryCastSink, ICastSink secondaryCastSink) {
        mNsdServer = new NsdServer(primaryCastSink, secondaryCastSink);
        mSsdpServer = new SsdpServer(primaryCastSink, secondaryCastSink);
        // BLE advertising is optional and only used when its module is present
        try {
            mBleServer = (IServer) Class.forName("com.ss.cast.ble.BleServer")
                    .getDeclaredConstructor(ICastSink.class, ICastSink.class)
                    .newInstance(primaryCastSink, secondaryCastSink);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addProtocols(List<String> list) {
        // A null or empty list keeps the stored protocols, but that list is still forwarded to the
        // servers unchanged.
        if (list != null && list.size() > 0) {
            mProtocols.clear();
            mProtocols.addAll(list);
        }
        if (mNsdServer != null) {
            mNsdServer.addProtocols(list);
        }
        if (mBleServer != null) {
            mBleServer.addProtocols(list);
        }
        mSsdpServer.addProtocols(list);
    }

    /**
     * Written only by init; until then it is false, so start, stop and restart do nothing.
     */
    private boolean mEnableServerProxy;

    @Override
    public void deInit() {
        if (mNetworkMonitor != null) {
            mNetworkMonitor.stop();
        }
        // Stops the monitor but not the servers; clearing mIsInited also makes any late
        // onAvailable call skip the restart.
        mIsInited = false;
    }

    @Override
    public void init(Context context, Config config) {
        // A null config returns early and leaves the enabled flag and service name as they were.
        if (config == null) return;
        String localProtocols = config.getLocalProtocols();
        // For example "DLNA,BDLink" enables the proxy; "DLNA" or an empty value disables it, and
        // init returns below before any server is initialised.
        mEnableServerProxy = !TextUtils.isEmpty(localProtocols) && (localProtocols.contains("BDLink") || localProtocols.contains("ByteLink"));
        if (!TextUtils.isEmpty(config.getServiceName())) {
            mServiceName = config.getServiceName();
        }
        if (!mEnableServerProxy) return;
        if (mNsdServer != null) {
            mNsdServer.init(context, config);
        }

        if (mBleServer != null) {
            mBleServer.init(context, config);
        }
        mSsdpServer.init(context, config);

        if (mNetworkMonitor == null) {
            // Created once and kept across later init calls.
            mNetworkMonitor = new NetworkMonitor(null, 1, 200, new NetworkMonitor.INetworkChangeListener() {
                @Override
                public void onAvailable(NetworkUtil.NetworkType oldType, NetworkUtil.NetworkType newNetwork) {
                    // Restarts only after init has completed and before deInit.
                    if (mIsInited && mEnableServerProxy) {
                        stopServer();
                        startServer(mServiceName, mProtocols);
                    }
                }

                @Override
                public void onLost(NetworkUtil.NetworkType oldType) {

                }
            });
        }
        // Stopping first means a repeated init resets servers that are already running.
        stopServer();
        startServer(mServiceName, mProtocols);

        if (mNetworkMonitor != null) {
            mNetworkMonitor.start();
        }
        // Set last, so a monitor callback during setup does not trigger a restart.
        mIsInited = true;
    }

    @Override
    public void reStartServer() {
        if (!mEnableServerProxy) return;
        if (mNsdServer != null) {
            mNsdServer.reStartServer();
        }
        if (mBleServer != null) {
            mBleServer.reStartServer();
        }
        mSsdpServer.reStartServer();
    }

    @Override
    public void setOption(int what, Object... obj) {
        if (mNsdServer != null) {
            mNsdServer.setOption(what, obj);
        }
        if (mBleServer != null) {
            mBleServer.setOption(what, obj);
        }
        mSsdpServer.setOption(what, obj);
    }

    @Override
    public void setPrivateChannel(String privateChannel) {
        if (mNsdServer != null) {
            mNsdServer.setPrivateChannel(privateChannel);
        }
        if (mBleServer != null) {
            mBleServer.setPrivateChannel(privateChannel);
        }
        mSsdpServer.setPrivateChannel(privateChannel);
    }

    @Override
    public void setServerListener(IServerListener iServerListener) {
        if (mNsdServer != null) {
            mNsdServer.setServerListener(iServerListener);
        }
        if (mBleServer != null) {
            mBleServer.setServerListener(iServerListener);
        }
        mSsdpServer.setServerListener(iServerListener);
    }

    @Override
    public void startServer(String name, List<String> list) {
        if (!mEnableServerProxy) return;
        mServiceName = name;
        if (list != null && list.size() > 0) {
            // init and the network callback pass mProtocols itself as the list. The copy is taken
            // before clear, because otherwise clear would empty the source and addAll would add
            // nothing.
            List<String> resultList  = new ArrayList<>(list);
            mProtocols.clear();
            mProtocols.addAll(resultList );
        }
        if (mNsdServer != null) {
            mNsdServer.startServer(name, list);
        }

        if (mBleServer != null) {
            mBleServer.startServer(name, list);
        }

        mSsdpServer.startServer(name, list);
    }

    @Override
    public void stopServer() {
        if (!mEnableServerProxy) return;
        if (mNsdServer != null) {
            mNsdServer.stopServer();
        }
        if (mBleServer != null) {
            mBleServer.stopServer();
        }
        mSsdpServer.stopServer();
    }
}
