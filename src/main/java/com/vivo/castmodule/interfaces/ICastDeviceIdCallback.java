package com.vivo.castmodule.interfaces;

/**
 * Result of ICastManager.getLocalDeviceId, whose default implementation never invokes it.
 */
public interface ICastDeviceIdCallback {

  /**
   * get deviceId result
   *
   * @param deviceId deviceId
   */
  void onDeviceId(String deviceId);
}
