// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// connection events of a receiver.
package com.zaltatro.cast.common.api;

import com.zaltatro.cast.common.source.ServiceInfo;

public interface IConnectListener {
    void onConnect(ServiceInfo info, int ret);

    default void onConnected(ServiceInfo info) {
    }

    void onDisconnect(ServiceInfo info, int reason, int extra);

    void onError(ServiceInfo info, int errorCode, String msg);
}
