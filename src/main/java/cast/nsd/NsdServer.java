/*
 * Advertises this device on the local network as a DNS-SD service through an INsdHelper. The
 * helper type comes from NsdUtils settings, and the service carries key-value attributes merged
 * from two sinks' ServiceInfo. init and setPrivateChannel set the service type and identity text,
 * and setOption sets the invite port and library loader; startNsdServer reads these when it runs.
 * startServer and stopServer only post work to a single Handler, so registration and
 * unregistration run on that looper in the order they were requested. The nested listener adopts a
 * registered name that the network extended and forwards errors to the server listener.
 */
package cast.nsd;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zaltatro.cast.common.Dispatcher;
import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.StringUtil;
import com.zaltatro.cast.common.api.ICastSink;
import com.zaltatro.cast.common.api.ILibraryLoader;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.config.Config;
import com.zaltatro.cast.common.sink.IServer;
import com.zaltatro.cast.common.sink.ServiceInfo;
import com.ss.cast.discovery.mdns.INsdHelper;
import com.ss.cast.discovery.mdns.NsdFactory;
import com.ss.cast.discovery.mdns.NsdListener;
import com.ss.cast.discovery.mdns.NsdService;
import com.ss.cast.discovery.mdns.NsdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NsdServer implements IServer {
    private static final String TAG = "NsdServer";
    private String privateChannel = "";
    /**
     * Read each time a start task runs; setPrivateChannel replaces it, so a channel set after
     * startServer still applies if set before that posted task executes.
     */
    private String serviceType = "_BDLink._tcp.";
    private String serviceName;
    private INsdHelper nsdHelper;
    private String registrationName;
    private Context context;
    /**
     * Bound to the Dispatcher's looper; every start and stop task runs there, which keeps
     * serviceName, protocols, nsdHelper and registrationName touched from one thread during
     * registration.
     */
    public Handler handler;
    private IServerListener serverListener;
    private boolean logEnabled = false;
    private List<String> protocols = new ArrayList<>();
    private ILibraryLoader libraryLoader;
    public ICastSink primarySink;
    public ICastSink secondarySink;
    public String customInfo;
    /**
     * Published as the "portInvite" attribute; changed only through setOption.
     */
    private int invitePort = 3230;

    public NsdServer(ICastSink primarySink, ICastSink secondarySink) {
        this.primarySink = primarySink;
        this.secondarySink = secondarySink;
        handler = new Handler(Dispatcher.getInstance().getGardaLorThreadLooper());
    }

    @Override
    public void addProtocols(List<String> protocols) {
        // Replaces rather than appends, so the list always matches the latest start request;
        // buildServiceInfoMap checks it for "BDLink" and "ByteLink".
        this.protocols.clear();
        this.protocols.addAll(protocols);
    }

    @Override
    public void init(Context context, Config config) {
        this.context = context;
        // With a null config the debug flag, service type and customInfo keep their current
        // values.
        if (config != null) {
            logEnabled = config.isEnableDebug();
            setPrivateChannel(config.getPrivateChannel());
            Map<String, String> map = config.getIdentityMap();
            customInfo = encodeIdentityMap(map);
        }
    }

    /**
     * Joins entries as key=value separated by commas, e.g. {a=1, b=2} gives "a=1,b=2", in the
     * map's iteration order; null or empty input gives "". Null keys or values are appended as the
     * text "null".
     */
    private static String encodeIdentityMap(Map<String, String> identityMap) {
        if (identityMap == null || identityMap.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> item : identityMap.entrySet()) {
            sb.append(item.getKey());
            sb.append("=");
            sb.append(item.getValue());
            sb.append(',');
        }
        if (sb.length() > 0) {
            // Drops the comma added after the last entry.
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    @Override
    public void reStartServer() {
        stopServer();
        // copy, since addProtocols clears the list it is given
        startServer(serviceName, new ArrayList<>(protocols));
    }

    @Override
    public void setOption(int key, Object... values) {
        switch (key) {
            case 10093:
                // values must hold at least one element; a first element of the wrong type is
                // ignored without changing anything.
                if (values[0] instanceof Integer) {
                    invitePort = (int) values[0];
                    Logger.i(TAG, "OPTION_SOURCE_INVITE_PORT:" + invitePort);
                }
                break;
            case 100041:
                if (values[0] instanceof ILibraryLoader) {
                    libraryLoader = (ILibraryLoader) values[0];
                    Logger.i(TAG, "OPTION_SET_LIBRARY_LOADER:" + libraryLoader);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setPrivateChannel(String privateChannelName) {
        Logger.i(TAG, "setPrivateChannel, privateChannel:" + privateChannelName);
        // A null or empty name leaves both the channel and the current service type untouched.
        if (TextUtils.isEmpty(privateChannelName)) {
            return;
        }
        privateChannel = privateChannelName;
        // For example, "abc" becomes "_abc._tcp.".
        serviceType = String.format("_%s._tcp.", privateChannelName);
    }

    @Override
    public void setServerListener(IServerListener serverListener) {
        this.serverListener = serverListener;
    }

    @Override
    public synchronized void startServer(String name, List<String> protocolList) {
        Logger.i(TAG, "startServer: " + name);
        // Returns at once; registration happens later on the handler thread, so the caller sees no
        // result or failure here.
        handler.post(() -> startNsdServer(name, protocolList));
    }

    @Override
    public synchronized void stopServer() {
        Logger.i(TAG, "stopServer");
        handler.post(() -> stopNsdRegistration());
    }

    private void startNsdServer(String name, List protocolList) {
        // Stored on the handler thread before buildServiceInfoMap runs, because that method reads
        // serviceName and protocols.
        serviceName = name;
        addProtocols(protocolList);
        ServiceInfo bdlinkServiceInfo = null;
        if (primarySink != null) {
            bdlinkServiceInfo = primarySink.getServiceInfo();
        }
        String serviceName = name;
        Map<String, String> serviceInfo = buildServiceInfoMap();

        boolean enableDnssd = NsdUtils.isDnssdEnabledFromGrayConfig();
        boolean forceDnssd = NsdUtils.isDnssdEnabledFromLocalConfig();
        NsdFactory.Type nsdType = NsdUtils.getNsdType();

        Logger.i(TAG, "startServer, enableDnssd:" + enableDnssd + ", forceDnssd: " + forceDnssd + ", type:" + nsdType);
        // A fresh helper is created on every start; if the factory returns null, nothing is
        // registered and registrationName keeps its previous value.
        nsdHelper = NsdFactory.createNsdHelper(
                nsdType,
                context,
                nsdListener,
                TAG,
                libraryLoader
        );
        if (nsdHelper != null) {
            nsdHelper.setLogEnabled(logEnabled);
            // Uses the primary sink's advertised port, or 3530 when it has no ServiceInfo. The
            // returned name is what stopNsdRegistration later unregisters.
            registrationName = nsdHelper.registerService(serviceName, serviceType, bdlinkServiceInfo != null ? bdlinkServiceInfo.port : 3530, serviceInfo, nsdListener);
        }
    }

    private Map<String, String> buildServiceInfoMap() {
        ServiceInfo bdlinkServiceInfo = null;
        if (primarySink != null) {
            bdlinkServiceInfo = primarySink.getServiceInfo();
        }

        // Starts empty and is filled only from the sinks whose protocol is listed in protocols, so
        // an unlisted protocol leaves its fields at ServiceInfo's defaults.
        ServiceInfo combinedServiceInfo = new ServiceInfo();
        if (bdlinkServiceInfo != null) {
            if (protocols.contains("BDLink")) {
                combinedServiceInfo.ip = bdlinkServiceInfo.ip;
                combinedServiceInfo.port = bdlinkServiceInfo.port;
                combinedServiceInfo.data = bdlinkServiceInfo.data;
                combinedServiceInfo.ipv6 = bdlinkServiceInfo.ipv6;
                combinedServiceInfo.bdlinkVersion = bdlinkServiceInfo.bdlinkVersion;
            }
        }

        if (secondarySink != null && protocols.contains("ByteLink")) {
            // The secondary sink must return a non-null ServiceInfo here, because its fields are
            // read without a check.
            ServiceInfo bytelinkServiceInfo = secondarySink.getServiceInfo();
            // Falls back to the requested service name when the secondary sink reports none; the
            // else branch below uses the same name.
            combinedServiceInfo.name = bytelinkServiceInfo.name != null ? bytelinkServiceInfo.name : serviceName;
            combinedServiceInfo.portMirror = bytelinkServiceInfo.portMirror;
            combinedServiceInfo.width = bytelinkServiceInfo.width;
            combinedServiceInfo.height = bytelinkServiceInfo.height;
            combinedServiceInfo.fps = bytelinkServiceInfo.fps;
            combinedServiceInfo.features = bytelinkServiceInfo.features;
            combinedServiceInfo.deviceID = bytelinkServiceInfo.deviceID;
            combinedServiceInfo.bytelinkVersion = bytelinkServiceInfo.bytelinkVersion;
            Logger.i(TAG, "startServer, bytelinkServiceInfo:" + bytelinkServiceInfo + ", combinedServiceInfo:" + combinedServiceInfo);
        } else {
            combinedServiceInfo.name = serviceName;
        }
        Logger.i(TAG, "startServer, bdlinkServiceInfo:" + bdlinkServiceInfo + ", combinedServiceInfo:" + combinedServiceInfo + ", mCustomInfo:" + customInfo);

        Map<String, String> serviceInfo = new HashMap<>();
        serviceInfo.put("ip", combinedServiceInfo.ip);
        // A null or empty IPv6 address is published as an empty string.
        serviceInfo.put("ipv6", TextUtils.isEmpty(combinedServiceInfo.ipv6) ? "" : combinedServiceInfo.ipv6);
        serviceInfo.put("port", Integer.toString(combinedServiceInfo.port));
        serviceInfo.put("data", combinedServiceInfo.data);
        serviceInfo.put("name", combinedServiceInfo.name);
        serviceInfo.put("portMirror", Integer.toString(combinedServiceInfo.portMirror));
        serviceInfo.put("portInvite", Integer.toString(invitePort));
        serviceInfo.put("width", Integer.toString(combinedServiceInfo.width));
        serviceInfo.put("height", Integer.toString(combinedServiceInfo.height));
        serviceInfo.put("fps", Integer.toString(combinedServiceInfo.fps));
        serviceInfo.put("features", Integer.toString(combinedServiceInfo.features));
        serviceInfo.put("deviceID", combinedServiceInfo.deviceID);
        serviceInfo.put("bytelinkver", combinedServiceInfo.bytelinkVersion);
        serviceInfo.put("bdlinkver", combinedServiceInfo.bdlinkVersion);
        serviceInfo.put("protver", "4");
        // The customInfo key is left out entirely when init found no identity map.
        if(!StringUtil.isEmpty(customInfo))
            serviceInfo.put("customInfo", customInfo);
        return serviceInfo;
    }

    private void stopNsdRegistration() {
        // Unregisters only when both a helper and a registered name exist; the helper is dropped
        // so the next start creates a new one.
        if (nsdHelper != null) {
            if (registrationName != null) {
                nsdHelper.unregisterService(registrationName);
                nsdHelper = null;
            }
        }
    }

    /**
     * One listener instance serves both helper creation and registration callbacks; its
     * serviceName refers to this server's field.
     */
    private NsdListener nsdListener = new NsdListener() {
        @Override
        public void onNsdServiceFound(NsdService serviceInfo) {
        }


        @Override
        public void onNsdServiceLost(NsdService serviceInfo) {
        }

        @Override
        public void onNsdRegistered(NsdService serviceInfo) {
            Logger.i(TAG, "onNsdRegistered: " + serviceInfo);
            String registerName = (serviceInfo == null ? "" : serviceInfo.getName());
            Logger.i(TAG, "mServiceName is " + serviceName + ", registerName is " + registerName);
            // Accepts the registered name only when it extends the requested one, e.g. requested
            // "TV" registered as "TV (2)"; the new name becomes serviceName and is passed to the
            // primary sink.
            if (!TextUtils.isEmpty(serviceName) && !TextUtils.isEmpty(registerName) && !TextUtils.equals(serviceName, registerName) && registerName.startsWith(serviceName)) {
                serviceName = registerName;
                if (primarySink != null) {
                    primarySink.upDateServerName(serviceName);
                }
            }
        }

        @Override
        public void onNsdUnRegistered(NsdService serviceInfo) {
            Logger.i(TAG, "onNsdUnRegistered: " + serviceInfo);
        }

        @Override
        public void onNsdDiscoveryFinished() {
        }

        @Override
        public void onNsdServiceResolved(NsdService serviceInfo) {
        }

        @Override
        public void onNsdError(String serviceType, int errCode, String errObj) {
            if (serverListener != null) {
                // The helper's error code is passed through as the third argument, after two fixed
                // codes.
                serverListener.onError(5, 10009, errCode);
            }
        }
    };
}
