// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// a sender core as its discovery clients see it (its SSDP browse).
package com.zaltatro.cast.common.api;

import com.zaltatro.cast.common.source.ServiceInfo;

import java.util.List;

public interface ICastSource {
    List<ServiceInfo> getSsdpServiceInfoList();

    void setSsdpBrowseResultListener(IBrowseListener listener);

    void setSsdpWriteCacheListener(IWriteCacheListener listener);

    void onSsdpDeviceOffline(ServiceInfo info);

    void onDiskCacheFoundService(ServiceInfo info);

    void startSsdpBrowse();

    void stopSsdpBrowse();

    void setSsdpPrivateChannel(String privateChannel);
}
