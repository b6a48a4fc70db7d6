/*
 * Listens for one disconnect broadcast and ends the current cast connection, choosing the source
 * or sink manager by device type.
 */
package com.vivo.castmodule.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.interfaces.impl.CastSinkManagerImpl;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.easy.logger.EasyLog;

public class VivoCastReceiver extends BroadcastReceiver {
    private static final String TAG = "VivoCastReceiver";
    private static final String ACTION_DISCONNECT = "com.vivo.cast.ACTION_DISCONNECT";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String action = intent.getAction();
            EasyLog.debug(TAG, "onReceive: action " + action);
            // A null action makes the string switch throw a NullPointerException, which the catch
            // below logs; any other action falls through and does nothing.
            switch (action) {
                case ACTION_DISCONNECT: {
                    // Non-pad devices disconnect through the source manager and pads through the
                    // sink manager, both passing the connected device's id and the code 2033.
                    if (!FtDeviceInfo.isPad()) {
                        CastSourceManagerImpl.getInstance().disconnect(P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId(), 2033);
                    } else {
                        CastSinkManagerImpl.getInstance().disconnect(P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId(), 2033);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Exceptions from the lookup or the disconnect are logged and not rethrown.
            EasyLog.debug(TAG, "onReceive: e " + e);
        }
    }
}
