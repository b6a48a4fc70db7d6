/*
 * Runs the sink-side SSDP server on the primary cast sink, keeping a protocol list and the last
 * service name. Start and stop act only when the DLNA sink SSDP-server option is on and BDLink is
 * in the stored list. reStartServer stops, then starts again with the stored name and list. init
 * pushes the private channel to the primary sink whatever the protocols are.
 */
package cast.discovery;

import android.content.Context;

import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.api.ICastSink;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.config.Config;
import com.zaltatro.cast.common.sink.IServer;
import com.zaltatro.cast.common.utils.DLNAOptionUtils;

import java.util.ArrayList;
import java.util.List;

public class SsdpServer implements IServer {
    private static final String TAG = "b";
    private final List<String> protocols = new ArrayList<>();
    private ICastSink primarySink;
    private ICastSink secondarySink;
    private String serverName;

    public SsdpServer(ICastSink primarySink, ICastSink secondarySink) {
        this.primarySink = primarySink;
        this.secondarySink = secondarySink;
    }

    @Override
    public void init(Context context, Config channelConfig) {
        setPrivateChannel(channelConfig.getPrivateChannel());
    }

    @Override
    public void setServerListener(IServerListener listener) {

    }

    @Override
    public void addProtocols(List<String> protocols) {
        // Replaces the stored list, whereas startServer appends to it.
        this.protocols.clear();
        this.protocols.addAll(protocols);
    }

    @Override
    public void startServer(String serviceName, List<String> protocols) {
        Logger.d(TAG, "startServer");
        if (!DLNAOptionUtils.isEnableSinkSsdpServer()) {
            Logger.d(TAG, "startServer ssdp server is not open");
            return;
        }
        // Appending happens before the BDLink check, so a BDLink entry from addProtocols or an
        // earlier start is enough to start the sink.
        this.protocols.addAll(protocols);
        // Saved for reStartServer, which passes it back in. It stays null until a start gets past
        // the option check.
        serverName = serviceName;
        if (primarySink != null && this.protocols.contains("BDLink")) {
            primarySink.startSsdpServer(serviceName);
        }
    }

    @Override
    public void setOption(int optionType, Object... values) {

    }

    @Override
    public void stopServer() {
        Logger.d(TAG, "stopServer");
        if (!DLNAOptionUtils.isEnableSinkSsdpServer()) {
            Logger.d(TAG, "stopServer ssdp server is not open");
            return;
        }
        // Uses the same BDLink test as startServer, so the sink is stopped only while the stored
        // list still names that protocol.
        if (primarySink != null && protocols.contains("BDLink")) {
            primarySink.stopSsdpServer();
        }
    }

    @Override
    public void reStartServer() {
        stopServer();
        startServer(serverName, protocols);
    }

    @Override
    public void setPrivateChannel(String privateChannel) {
        if (primarySink != null) {
            primarySink.setSsdpPrivateChannel(privateChannel);
        }
    }
}
