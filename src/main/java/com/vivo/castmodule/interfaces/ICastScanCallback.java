package com.vivo.castmodule.interfaces;

import com.vivo.castmodule.common.p2p.DeviceScanInfo;

import java.util.List;

/**
 * scan devices Callback
 */
public interface ICastScanCallback {

  /**
   * get devices
   *
   * @param list list
   */
  void onDevicesRefresh(List<DeviceScanInfo> list);
}
