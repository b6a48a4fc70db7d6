package com.evrebex.maxhub.mobile.protocol.newprotocol.mirror;

import com.evrebex.maxhub.mobile.protocol.ClientManager;
import com.evrebex.maxhub.mobile.protocol.base.Mirror;

/**
 * A mirror manager's commands to the board, through the session's mirror service; the board's
 * answers go to the manager.
 */
public class MirrorProtocolService {
    private final Mirror.Listener mListener;

    public MirrorProtocolService(Mirror.Listener listener) {
        mListener = listener;
    }

    public void startMirror() {
        Mirror.Service service = ClientManager.getInstance().getMirrorService();
        service.init(mListener);
        service.sendStartMirrorCommand();
    }

    public void stopMirror() {
        ClientManager.getInstance().getMirrorService().sendStopMirrorCommand();
    }
}
