// Stand-in for the ByteLink SDK's copy of the CyberLink UPnP library (linkcommon.cybergarage, vendor, not served):
// told of each search request that a device's search socket receives.
package com.zaltatro.cast.linkcommon.cybergarage.upnp.device;

import com.zaltatro.cast.linkcommon.cybergarage.cast.CastSSDPPacket;

public interface SearchListener {
    void bdlinkDeviceSearchReceived(CastSSDPPacket packet);
}
