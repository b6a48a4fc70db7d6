package com.vivo.castmodule.interfaces;

import com.vivo.connect.transfer.Payload;

/**
 * Receives command payloads from a peer, tagged with the sending device's id.
 */
public interface ICastP2PCmdCallback {

  /**
   * on receive cmd
   *
   * @param deviceId deviceId
   * @param payload  cmd payload
   */
  void onPayloadReceived(String deviceId, Payload payload);
}
