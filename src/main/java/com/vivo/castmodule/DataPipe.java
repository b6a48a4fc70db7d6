/*
 * Keeps one process-wide pair of byte-array queues: an input queue (a ClientAudioQueue constructed
 * with 16) and an output FrameQueue. Producers call offerInput or offerOutput and consumers call
 * takeInput or takeOutput; both take methods declare InterruptedException. offerOutput may append
 * delay timing to each frame before queuing it.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.CastContextProvider;

public class DataPipe {

    private ClientAudioQueue inputQueue;

    private FrameQueue outputQueue;

    private DataPipe() {
        outputQueue = new FrameQueue();
        inputQueue = new ClientAudioQueue(16);
    }

    public static DataPipe getInstance() {
        return DataPipeHolder.INSTANCE;
    }

    public void clearInput() {
        inputQueue.clear();
    }

    public void reset() {
        clearOutput();
        clearInput();
    }

    public byte[] takeInput() throws InterruptedException {
        return inputQueue.dequeue();
    }

    public byte[] takeOutput() throws InterruptedException {
        return outputQueue.take();
    }

    public void clearOutput() {
        outputQueue.clear();
    }

    public void offerInput(byte[] item) {
        inputQueue.enqueue(item);
    }

    /**
     * When isFQAVersion is true, the frame is queued as returned by
     * FrameTimestampUtils.appendDelay rather than as passed in, so consumers receive the extended
     * array.
     */
    public void offerOutput(byte[] item) {
        if (CastContextProvider.getInstance().isFQAVersion()) {

            outputQueue.push(FrameTimestampUtils.appendDelay(item));
        } else {
            outputQueue.push(item);
        }
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and the JVM's
     * class initialization makes that creation happen once.
     */
    private static abstract class DataPipeHolder {
        private static final DataPipe INSTANCE = new DataPipe();
    }
}
