/*
 * Checks whether the connected P2P peer still answers at the IP level and reports the result
 * through a callback on a background thread. A shared AtomicBoolean lets only one check be pending
 * at a time.
 */
package com.vivo.castmodule.common.p2p;

import android.text.TextUtils;

import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.easy.logger.EasyLog;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

public class P2PDetect {

    private static final String TAG = "P2PDetect";

    /**
     * Set while a check is scheduled or running and cleared on every exit of the task. Any call to
     * networkCheck made meanwhile is dropped, not queued.
     */
    private AtomicBoolean isChecking = new AtomicBoolean(false);

    private P2PDetect() {

    }

    private static class P2PDetectHolder {
        private static final P2PDetect sP2PDetect = new P2PDetect();
    }

    public static P2PDetect getInstance() {
        return P2PDetectHolder.sP2PDetect;
    }

    private boolean ping(String ip) throws IOException {
        // InetAddress.isReachable waits at most 3000 ms. It gives false when the host does not
        // answer in time.
        boolean result = InetAddress.getByName(ip).isReachable(3000);
        return result;
    }

    /**
     * The check runs after delayMilli on a background thread, so the callback never runs on the
     * caller's thread.
     */
    public void networkCheck(CheckCallback callback, long delayMilli){
        if (isChecking.get()) {
            EasyLog.m(TAG, "checking network");
            return;
        }
        isChecking.set(true);
        ThreadPoolUtils.postOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Status 0 is the only value treated as connected. Any other value ends the check
                // without calling the callback.
                int connectionStatus = P2PManager.getInstance().getDeviceConnectStatus();
                if (connectionStatus != 0) {
                    EasyLog.m(TAG, "device status isn't connected");
                    isChecking.set(false);
                    return;
                }
                String address = P2PManager.getInstance().getConnectionDeviceInfo().getRemoteIpAddress();
                if (!TextUtils.isEmpty(address)) {
                    boolean isP2PReachable = false;
                    try{
                        isP2PReachable = ping(address);
                    }catch (Exception e){
                        EasyLog.d(TAG, "ping error");
                    }
                    EasyLog.j(TAG, "isP2PReachable = ", isP2PReachable);
                    if (callback != null) {
                        callback.status(isP2PReachable);
                    }
                } else {
                    // With no remote address the callback is not called at all.
                    EasyLog.m(TAG, "Address is empty");
                }
                isChecking.set(false);
            }
        }, delayMilli);

    }

    public interface CheckCallback {
        void status(boolean isP2PReachable);
    }
}
