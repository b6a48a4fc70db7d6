package com.vivo.castmodule.interfaces;

/**
 * CastSdk功能代理类
 */
public abstract class CastSdkProxy {
  /**
   * 本端蓝牙功能开关
   *
   * @param isEnable 是否开启
   */
  public void localBTHandle(boolean isEnable) {
  }
}
