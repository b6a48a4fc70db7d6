/*
 * Listener for the client's ready state and for cursor anchor updates, which arrive as an
 * InputInfo.
 */
package com.vivo.castsdk.sdk.sink;

import com.vivo.castsdk.sdk.common.gson.InputInfo;

public interface ISinkAppInputCallback {
    void notifyClientReady(boolean connected, boolean clientInputCreated);
    void notifyCursorAnchorInfo(InputInfo inputInfo);
}
