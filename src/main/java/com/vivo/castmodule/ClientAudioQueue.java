/*
 * Wraps a BlockingByteQueue2 of audio byte arrays: enqueue applies the fixed capacity before every
 * put, dequeue blocks in take until data arrives, and clear empties the queue.
 */
package com.vivo.castmodule;

import com.vivo.easy.logger.EasyLog;

public class ClientAudioQueue {

    private final int capacity;
    private final BlockingByteQueue2 audioQueue = new BlockingByteQueue2();

    public ClientAudioQueue(int capacity) {
        this.capacity = capacity;
    }

    private void applyCapacity() {
        audioQueue.setCapacity(true, capacity);
    }

    public void enqueue(byte[] data) {
        applyCapacity();
        try {
            audioQueue.put(data);
        } catch (InterruptedException e) {
            // An interrupted put is only logged; the exception does not reach the caller.
            EasyLog.error("ClientReceiveAudioQueue", "Exception trace:", e);
        }
    }

    public byte[] dequeue() throws InterruptedException {
        return (byte[]) audioQueue.take();
    }

    public void clear() {
        audioQueue.clear();
    }
}
