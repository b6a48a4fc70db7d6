// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// a receiver's advertising server (mDNS, SSDP, BLE) as the SDK drives it.
package com.zaltatro.cast.common.sink;

import android.content.Context;

import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.config.Config;

import java.util.List;

public interface IServer {
    void init(Context context, Config config);

    default void deInit() {
    }

    void addProtocols(List<String> protocols);

    void startServer(String serviceName, List<String> protocols);

    void stopServer();

    void reStartServer();

    void setOption(int what, Object... values);

    void setPrivateChannel(String privateChannel);

    void setServerListener(IServerListener listener);
}
