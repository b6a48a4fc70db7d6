/*
 * Adapts the generic discovery client interface to SSDP browsing handled by a primary cast source.
 * Browse, device-list, listener, offline, disk-cache and private-channel calls are forwarded only
 * when init has found BDLink among the local protocols and a primary source exists. Otherwise they
 * do nothing, and getDeviceList returns null. startBrowse and stopBrowse are further gated by the
 * DLNA SSDP-search option. The logger, connect, player, browse-time, option, library-loader,
 * BDLink-append and destroy calls are accepted and ignored.
 */
package cast.discovery;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.cast.common.CastLogger;
import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.common.api.IBrowseListener;
import com.zaltatro.cast.common.api.ICastSource;
import com.zaltatro.cast.common.api.IConnectListener;
import com.zaltatro.cast.common.api.ILibraryLoader;
import com.zaltatro.cast.common.api.ILogger;
import com.zaltatro.cast.common.api.IPlayerListener;
import com.zaltatro.cast.common.api.IWriteCacheListener;
import com.zaltatro.cast.common.config.Config;
import com.zaltatro.cast.common.source.IClient;
import com.zaltatro.cast.common.source.SearchType;
import com.zaltatro.cast.common.source.ServiceInfo;
import com.zaltatro.cast.common.utils.DLNAOptionUtils;

import java.util.List;

public class SsdpClient implements IClient {
    private  static final String TAG = "a";
    private CastLogger logger;
    /**
     * This stays false until init runs, so every forwarding method is a no-op before init.
     */
    private boolean ssdpEnabled;
    private ICastSource primarySource;
    private ICastSource secondarySource;
    private ContextManager.CastContext castContext;

    public SsdpClient(ContextManager.CastContext castContext, ICastSource primarySource, ICastSource secondarySource) {
        this.castContext = castContext;
        logger = ContextManager.getLogger(castContext);
        this.primarySource = primarySource;
        this.secondarySource = secondarySource;
    }

    @Override
    public void init(Context context) {
        Config config = ContextManager.getConfigManager(castContext).getInitConfig();
        setPrivateChannel(config.getPrivateChannel());
        // Example: "DLNA,BDLink" enables SSDP, while null, an empty string or a list without that
        // text disables it. Because contains matches substrings, any string holding BDLink counts.
        String protocols = config.getLocalProtocols();
        // SSDP discovery is only used when BDLink is among the local protocols
        ssdpEnabled = !TextUtils.isEmpty(protocols) && protocols.contains("BDLink");
    }

    @Override
    public void setLogger(ILogger logger) {

    }

    @Override
    public void setConnectListener(IConnectListener listener) {

    }

    @Override
    public void setPlayerListener(IPlayerListener listener) {

    }

    @Override
    public List<ServiceInfo> getDeviceList(SearchType type) {
        // Callers must handle null, which is returned when SSDP is disabled or there is no primary
        // source. No empty list is produced here.
        if (ssdpEnabled && primarySource != null) {
            return primarySource.getSsdpServiceInfoList();
        }
        return null;
    }


    @Override
    public void setBrowseResultListener(IBrowseListener listener) {
        if (ssdpEnabled && primarySource != null) {
            primarySource.setSsdpBrowseResultListener(listener);
        }
    }

    @Override
    public void setBrowseTime(int times) {

    }

    @Override
    public void setWriteCacheListener(IWriteCacheListener listener) {
        if (ssdpEnabled && primarySource != null) {
            primarySource.setSsdpWriteCacheListener(listener);
        }
    }

    @Override
    public void onDeviceOffline(ServiceInfo deviceInfo) {
        if (ssdpEnabled && primarySource != null) {
            primarySource.onSsdpDeviceOffline(deviceInfo);
        }
    }

    @Override
    public void onAppendBDLinkInfoSuccess(ServiceInfo deviceInfo) {

    }

    @Override
    public void startBrowse() {
        // The option is read on every call and checked before ssdpEnabled. When it is off, both
        // startBrowse and stopBrowse log and return without reaching the source.
        if (!DLNAOptionUtils.isEnableSsdpSearch(castContext)) {
            logger.d(TAG, "startBrowse ssdp search is not open");
            return;
        }
        if (ssdpEnabled && primarySource != null) {
            primarySource.startSsdpBrowse();
        }
    }

    @Override
    public void stopBrowse() {
        if (!DLNAOptionUtils.isEnableSsdpSearch(castContext)) {
            logger.d(TAG, "stopBrowse ssdp search is not open");
            return;
        }
        if (ssdpEnabled && primarySource != null) {
            primarySource.stopSsdpBrowse();
        }
    }

    @Override
    public void setOption(int optionType, Object... values) {

    }

    @Override
    public void destroy() {

    }

	@Override
    public void setLibraryLoader(ILibraryLoader libraryLoader) {

    }

    @Override
    public void onDiskCacheFoundService(ServiceInfo serviceInfo) {
        if (ssdpEnabled && primarySource != null) {
            primarySource.onDiskCacheFoundService(serviceInfo);
        }
    }

    @Override
    public void setPrivateChannel(String privateChannel) {
        // init calls this before it computes ssdpEnabled, so the channel reaches the source only
        // once the flag is already true.
        if (ssdpEnabled && primarySource != null) {
            primarySource.setSsdpPrivateChannel(privateChannel);
        }
    }
}
