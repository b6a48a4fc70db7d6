package com.vivo.castmodule.interfaces;

/**
 * 鉴权结果回调
 */
public interface ICastAuthorizationCallback {

  /**
   * 返回鉴权结果
   *
   * @param isAuthorized 鉴权结果
   */
  void onResult(boolean isAuthorized);
}
