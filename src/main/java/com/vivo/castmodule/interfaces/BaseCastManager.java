/*
 * Base class for cast managers: the constructor logs build identifiers, one method starts the cast
 * SDK, and two overloads ask P2PManager to check the app's authorization. Both overloads share a
 * flag that turns away new checks while an earlier one is still waiting for its result.
 */
package com.vivo.castmodule.interfaces;

import android.app.Application;

import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castsdk.common.VivoCastSdkInit;
import com.vivo.easy.logger.EasyLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class BaseCastManager {

  private static final String BASE_TAG = "BaseCastManager";

  /**
   * True while no authorization check is pending; both overloads clear it before calling
   * P2PManager and set it again in the result callback.
   */
  private AtomicBoolean isCheckCallback = new AtomicBoolean(true);

  protected BaseCastManager() {
    EasyLog.j(
        BASE_TAG,
        "buildTime = ",
        "202510281928",
        ", commitId = ",
        "c6d1b7b3",
        ", LocalCastModuleVersion = 16070");
  }

  /**
   * 初始化SDK
   *
   * @param application application
   */
  public void initViVoCastSDK(Application application) {
    VivoCastSdkInit.getInstance().init(application);
  }


  /**
   * 校验Application鉴权
   *
   * @param callback 鉴权结果callback
   */
  public void checkAuthorization(ICastAuthorizationCallback callback) {
    // The null check runs before the pending test, so a null callback throws even when the call
    // would be ignored.
    if (callback == null) {
      throw new NullPointerException("ICastAuthorizationCallback is null");
    }
    // While a check is pending, the call only logs and returns, and this caller's callback never
    // gets a result.
    if (!isCheckCallback.get()) {
      EasyLog.m(BASE_TAG, "authorize checking");
      return;
    }
    isCheckCallback.set(false);
    P2PManager.getInstance()
        .checkAppAuthorization(
            new ICastAuthorizationCallback() {
              @Override
              public void onResult(boolean isAuthorized) {
                isCheckCallback.set(true);
                callback.onResult(isAuthorized);
              }
            });
  }


  /**
   * 校验Application鉴权
   */
  protected void checkAuthorization() {
    if (!isCheckCallback.get()) {
      EasyLog.m(BASE_TAG, "authorize checking");
      return;
    }
    isCheckCallback.set(false);
    P2PManager.getInstance()
        .checkAppAuthorization(
            new ICastAuthorizationCallback() {
              @Override
              public void onResult(boolean isAuthorized) {
                // This only reopens the gate; the result is dropped, because this overload has no
                // caller callback to forward it to.
                isCheckCallback.set(true);
              }
            });
  }

}
