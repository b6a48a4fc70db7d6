package com.vivo.castmodule.interfaces;

/**
 * status Callback
 */
public interface ICastStatusCallback {

  /**
   * get status result
   *
   * @param status status
   */
  void onResult(int status);
}
