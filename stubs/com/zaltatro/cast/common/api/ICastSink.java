// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// a receiver core as its advertising servers see it.
package com.zaltatro.cast.common.api;

import com.zaltatro.cast.common.sink.ServiceInfo;

public interface ICastSink {
    ServiceInfo getServiceInfo();

    void upDateServerName(String name);

    void startSsdpServer(String serviceName);

    void stopSsdpServer();

    void setSsdpPrivateChannel(String privateChannel);
}
