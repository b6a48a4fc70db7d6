/*
 * Groups the two contracts for streaming mirror data: a Sender that connects, pushes timestamped
 * packets and sets the frame rate, and a Listener that receives its connection and buffer
 * callbacks.
 */
package com.evrebex.maxhub.mobile.protocol.base;

public class MirrorDataSender {


    public interface Sender {

        void clearBuffers();

        void connectToServer(String ip, int port, Listener listener);

        void disconnect();

        void sendPackage(byte[] data, int dataSize, long timeStamp);

        void setFps(int fps);
    }

    public interface Listener {

        void onClearBuffer();

        void onConnectError();

        void onConnectSuccess();
    }

}
