/*
 * Audio packet queue that, before each insert, has the underlying queue apply the capacity given
 * at construction, then puts the packet.
 */
package com.vivo.castsdk.sink.transport;

import com.vivo.castmodule.BlockingByteQueue2;
import com.vivo.easy.logger.EasyLog;

public class ClientReceiveAudioQueue {

    private static final String TAG = "ClientReceiveAudioQueue";

    private final BlockingByteQueue2<byte[]> clientReceiverAudioQueue = new BlockingByteQueue2<byte[]>();
    private final int capacity;

    public ClientReceiveAudioQueue(int capacity) {
        this.capacity = capacity;
    }

    private void clearMoreThanCapacity() {
        // Runs on every addData call, so the limit is applied before each new packet is queued.
        clientReceiverAudioQueue.setCapacity(true, this.capacity);
    }

    public void addData(byte[] data) {
        clearMoreThanCapacity();
        try {
            // If put is interrupted, the packet is not queued and the exception is only logged.
            clientReceiverAudioQueue.put(data);
        } catch (InterruptedException e) {
            EasyLog.e(TAG, "Exception trace:", e);
        }
    }

    public void clearAll() {
        clientReceiverAudioQueue.clear();
    }

    public byte[] getData() {
        return clientReceiverAudioQueue.poll();
    }

    public int size() {
        return clientReceiverAudioQueue.size();
    }

    public byte[] takeData() throws InterruptedException {
        return clientReceiverAudioQueue.take();
    }
}
