package com.vivo.castmodule.interfaces;

/**
 * Result of ICastManager.getConnectInfo: connection info as a string for one device.
 */
public interface ICastConnectInfoCallback {

  /**
   * callback connect info
   *
   * @param deviceId deviceId
   * @param info     info
   */
  void connectInfo(String deviceId, String info);
}
