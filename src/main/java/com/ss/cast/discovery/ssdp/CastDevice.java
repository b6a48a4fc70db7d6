/*
 * Advertises this device over SSDP and answers searches for it. start() first runs a full stop,
 * which sends byebye on every current host address, then caches the host addresses. It opens
 * search sockets on port 1900 for the given multicast group and the SSDP IPv6 address, and
 * registers itself as their SearchListener. It then announces alive on each cached address and
 * starts a DeviceTask with this device. Incoming searches reach bdlinkDeviceSearchReceived, are
 * filtered by service type and protocol, and are answered by unicast to the sender, so the setters
 * must be called before start.
 */
package com.ss.cast.discovery.ssdp;

import android.text.TextUtils;

import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.utils.DLNAOptionUtils;
import com.zaltatro.cast.linkcommon.cybergarage.cast.CastSSDPPacket;
import com.zaltatro.cast.linkcommon.cybergarage.net.HostInterface;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.device.SearchListener;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp.SSDP;

import java.util.ArrayList;

import cast.ssdp.DeviceTask;
import cast.ssdp.NotifyRequest;
import cast.ssdp.OkResponse;
import cast.ssdp.NotifySocket;

public class CastDevice implements SearchListener {
  private static final String TAG = CastDevice.class.getSimpleName();
  private static final String PROTOCOL_VERSION = "1";

  private String mDeviceId;
  private String mServiceType;
  private String mIp;
  private int mPort;
  private String mProtocol;
  private int mLeaseTime;
  private String mSinkVersion;
  private String mMyName;
  private DeviceTask mAdvertiser;
  private SsdpSearchSocketList mSsdpSearchSockList;
  /**
   * Filled by start() from HostInterface, and announce() sends on each non-empty entry. byebye()
   * asks HostInterface again instead, so the two sets can differ if interfaces change.
   */
  public ArrayList<String> hostAddresses = new ArrayList<String>();
  private ContextManager.CastContext mCastContext;

  public CastDevice() {
    this(null);
  }

  public CastDevice(ContextManager.CastContext castContext) {
    mCastContext = castContext;
  }

  public boolean stop() {
    return stop(true);
  }

  /**
   * The byebye goes out first, while the device fields still describe it. The search sockets are
   * then stopped, closed and cleared, and the advertiser is stopped and dropped so a later start
   * builds a new one.
   */
  private boolean stop(boolean isSendByeBye) {
    if (isSendByeBye) {
      byebye();
    }
    if (mSsdpSearchSockList != null) {
      mSsdpSearchSockList.stopThread();
      mSsdpSearchSockList.closeSocket();
      mSsdpSearchSockList.clear();
    }

    if (mAdvertiser != null) {
      mAdvertiser.stop();
      mAdvertiser = null;
    }
    return true;
  }

  /**
   * Reads all addresses into an array before sending and skips null or empty entries.
   */
  public void byebye() {
    int nHostAddrs = HostInterface.getNHostAddresses();
    String[] hostAddrs = new String[nHostAddrs];
    for (int n = 0; n < nHostAddrs; n++) {
      hostAddrs[n] = HostInterface.getHostAddress(n);
    }
    for (String hostAddr : hostAddrs) {
      if ((hostAddr != null) && (0 < hostAddr.length())) {
        byebye(hostAddr);
      }
    }
  }

  /**
   * A byebye carries only id, service, protocol and protocol version, enough for a control point
   * to remove the device by id. It is always sent through postNotify, and it is also broadcast
   * when the sink broadcast option is on.
   */
  public void byebye(String bindAddr) {
    NotifyRequest ssdpReq = new NotifyRequest(mCastContext);
    ssdpReq.setNts("ssdp:byebye");
    ssdpReq.setDeviceId(getDeviceId());
    ssdpReq.setService(getServiceType());
    ssdpReq.setProtocol(getProtocol());
    ssdpReq.setProtocolVersion(PROTOCOL_VERSION);

    Logger.d(TAG, " byebye ssdpReq is : " + ssdpReq + " bindAddr is: " + bindAddr);
    new NotifySocket(mCastContext, false).postNotify(ssdpReq, bindAddr, 0);

    if (DLNAOptionUtils.isEnableSinkBDLinkSSDPBroadcast(mCastContext)) {
      new NotifySocket(mCastContext, false).postBroadcast(ssdpReq, bindAddr, 0);
    }
  }

  public void announce() {
    for (String hostAddress : hostAddresses) {
      if (TextUtils.isEmpty(hostAddress)) {
        continue;
      }
      announce(hostAddress);
    }
  }

  /**
   * Alive announcements also carry ip, port, name and sink version, so a control point can build a
   * full device entry. The port is sent as text.
   */
  public void announce(String bindAddr) {
    NotifyRequest ssdpReq = new NotifyRequest(mCastContext);
    ssdpReq.setNts("ssdp:alive");
    ssdpReq.setDeviceId(getDeviceId());
    ssdpReq.setService(getServiceType());
    ssdpReq.setProtocol(getProtocol());
    ssdpReq.setProtocolVersion(PROTOCOL_VERSION);
    ssdpReq.setIp(getIp());
    ssdpReq.setPort(String.valueOf(getPort()));
    ssdpReq.setMyName(getMyName());
    ssdpReq.setSinkVersion(getSinkVersion());
    Logger.d(TAG, " announce ssdpReq is : " + ssdpReq + " bindAddr is: " + bindAddr);
    new NotifySocket(mCastContext, false).postNotify(ssdpReq, bindAddr, 0);

    if (DLNAOptionUtils.isEnableSinkBDLinkSSDPBroadcast(mCastContext)) {
      new NotifySocket(mCastContext, false).postBroadcast(ssdpReq, bindAddr, 0);
    }
  }

  @Override
  public void bdlinkDeviceSearchReceived(CastSSDPPacket ssdpPacket) {
    deviceSearchResponse(ssdpPacket);
  }

  /**
   * Matching is by substring: a search target containing the service type and a protocol
   * containing this device's protocol both pass, so a target "a:b" matches service type "b". An
   * empty value on either side rejects the search.
   */
  public void deviceSearchResponse(CastSSDPPacket ssdpPacket) {
    Logger.d(TAG, "deviceSearchResponse, ssdpPacket:" + ssdpPacket);
    String searchTarget = ssdpPacket.getSearchTarget();
    String protocol = ssdpPacket.getProtocol();
    if (TextUtils.isEmpty(searchTarget) || TextUtils.isEmpty(getServiceType())
        || !searchTarget.contains(getServiceType())) {
      Logger.d(TAG, "deviceSearchResponse, searchTarget:" + searchTarget + " getServiceType "
          + getServiceType());
      return;
    } else if (TextUtils.isEmpty(protocol) || TextUtils.isEmpty(getProtocol())
        || !protocol.contains(getProtocol())) {
      Logger.d(TAG, "deviceSearchResponse, protocol:" + protocol + " getProtocol() " + getProtocol());
      return;
    } else {
      postSearchResponse(ssdpPacket);
    }
  }

  public String getDeviceId() {
    return mDeviceId;
  }

  public String getIp() {
    return mIp;
  }

  public int getLeaseTime() {
    return mLeaseTime;
  }

  public String getMyName() {
    return mMyName;
  }

  public int getPort() {
    return mPort;
  }

  public String getProtocol() {
    return mProtocol;
  }

  public String getServiceType() {
    return mServiceType;
  }

  public String getSinkVersion() {
    return mSinkVersion;
  }

  /**
   * Each response opens a new CastSSDPSearchResponseSocket and sends the OkResponse to the address
   * and port the search came from. The result is true on every path.
   */
  public boolean postSearchResponse(CastSSDPPacket ssdpPacket) {
    OkResponse ssdpRes = new OkResponse(mCastContext);
    ssdpRes.setDeviceId(getDeviceId());
    ssdpRes.setService(getServiceType());
    ssdpRes.setProtocol(getProtocol());
    ssdpRes.setProtocolVersion(PROTOCOL_VERSION);
    ssdpRes.setIp(getIp());
    ssdpRes.setPort(String.valueOf(getPort()));
    ssdpRes.setMyName(getMyName());
    ssdpRes.setSinkVersion(getSinkVersion());

    String remoteAddr = ssdpPacket.getRemoteAddress();
    int remotePort = ssdpPacket.getRemotePort();

    CastSSDPSearchResponseSocket ssr = new CastSSDPSearchResponseSocket(mCastContext);
    ssr.open();
    Logger.d(TAG, " postSearchResponse ssdpRes is : " + ssdpRes + " remoteAddr is: " + remoteAddr);
    ssr.post(remoteAddr, remotePort, ssdpRes);
    return true;
  }

  public void setDeviceId(String deviceId) {
    mDeviceId = deviceId;
  }

  public void setIp(String ip) {
    mIp = ip;
  }

  public void setLeaseTime(int leaseTime) {
    mLeaseTime = leaseTime;
  }

  public void setMyName(String myName) {
    mMyName = myName;
  }

  public void setPort(int port) {
    mPort = port;
  }

  public void setProtocol(String protocol) {
    mProtocol = protocol;
  }

  public void setServiceType(String serviceType) {
    mServiceType = serviceType;
  }

  public void setSinkVersion(String sinkVersion) {
    mSinkVersion = sinkVersion;
  }

  /**
   * Returns false if the search sockets fail to open. By then the host addresses are already
   * refreshed, but no announcement is sent and no advertiser runs.
   */
  public boolean start() {
    stop(true);

    hostAddresses = HostInterface.getHostAddresses();

    // listen for search requests from control points
    mSsdpSearchSockList =
        new SsdpSearchSocketList(mCastContext, null, 1900, "239.250.250.250",
            SSDP.getIPv6Address());
    if (!mSsdpSearchSockList.open()) {
      return false;
    }
    mSsdpSearchSockList.addListener(this);
    mSsdpSearchSockList.startThread();

    announce();
    mAdvertiser = new DeviceTask(this);
    mAdvertiser.start();
    return true;
  }

  @Override
  public String toString() {
    return "Device{" + ", mDeviceId='" + mDeviceId + '\''
        + ", mServiceType='" + mServiceType + '\'' + ", mIp='"
        + mIp + '\''
        + ", mPort='" + mPort + '\''
        + ", mProtocol='" + mProtocol + '\''
        + ", mLeaseTime='" +mLeaseTime + '\''
        + ", mSinkVersion='" + mSinkVersion + '\''
        + ", mMyName='" + mMyName + '\'' + '}';
  }
}
