package com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.projection;

import com.evrebex.maxhub.mobile.protocol.base.MirrorDataSender;
import com.evrebex.maxhub.mobile.protocol.newprotocol.CrcpManager;

/**
 * The new protocol's video goes on the CRCP session, so "connecting" needs only that session;
 * frames go straight to the data controller, which queues none.
 */
public class NewMirrorDataSender implements MirrorDataSender.Sender {

    @Override
    public void clearBuffers() {
    }

    @Override
    public void connectToServer(String ip, int port, MirrorDataSender.Listener listener) {
        if (CrcpManager.getInstance().isConnected()) {
            listener.onConnectSuccess();
        } else {
            listener.onConnectError();
        }
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void sendPackage(byte[] data, int dataSize, long timeStamp) {
        DataSource.getInstance().getDataController().addPackage(data, dataSize, timeStamp);
    }

    @Override
    public void setFps(int fps) {
    }
}
