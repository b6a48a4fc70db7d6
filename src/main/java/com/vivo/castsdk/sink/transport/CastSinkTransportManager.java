/*
 * Single shared holder of the sink's video and audio receive queues, created on first use through
 * the nested holder class. receiveClientVideo and receiveClientAudio add packets. takeVideo and
 * takeAudio call the queues' take, which can be interrupted; takeClientVideo and takeClientAudio
 * call poll instead. Video packets are first passed through FrameUtils.sinkWrapTimeStamp when
 * isFQAVersion is true.
 */
package com.vivo.castsdk.sink.transport;

import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sink.utils.FrameUtils;

public class CastSinkTransportManager {

    private CastSinkTransportManager() {
    }

    private static final class SingletonHolder {
        private static final CastSinkTransportManager sSinkTransportManager = new CastSinkTransportManager();
    }

    public static CastSinkTransportManager get() {
        return SingletonHolder.sSinkTransportManager;
    }


    public static final String TAG = "CastSinkTransportManager";


    /**
     * Capacity handed to the audio queue, which enforces it before each insert. The video queue
     * keeps its own limit.
     */
    public static final int MAX_DATA_SIZE = 16;

    private ClientReceiveVideoQueue clientReceiveVideoQueue = new ClientReceiveVideoQueue();
    private ClientReceiveAudioQueue clientReceiveAudioQueue = new ClientReceiveAudioQueue(MAX_DATA_SIZE);


    public void audioClear() {
        clientReceiveAudioQueue.clearAll();
    }

    public void clear() {
        videoClear();
        audioClear();
    }

    /**
     * Only drops the cached key-frame copy; the queued frames stay.
     */
    public void clearKeyFrame() {
        clientReceiveVideoQueue.clearSPSAndPPS();
    }

    public void receiveClientAudio(byte[] packet) {
        clientReceiveAudioQueue.addData(packet);
    }

    public void receiveClientVideo(byte[] packet) {
        if (CastContextProvider.getInstance().isFQAVersion()) {
            clientReceiveVideoQueue.addData(FrameUtils.sinkWrapTimeStamp(packet));
        } else {
            clientReceiveVideoQueue.addData(packet);
        }
    }

    public byte[] takeAudio() throws InterruptedException {
        return clientReceiveAudioQueue.takeData();
    }

    public byte[] takeClientAudio() {
        return clientReceiveAudioQueue.getData();
    }

    public byte[] takeClientVideo() {
        return clientReceiveVideoQueue.getData();
    }

    public byte[] takeVideo() throws InterruptedException {
        return clientReceiveVideoQueue.takeData();
    }

    public void videoClear() {
        clientReceiveVideoQueue.clearAll();
    }

}
