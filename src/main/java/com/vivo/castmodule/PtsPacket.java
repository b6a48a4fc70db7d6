/*
 * Holds the timestamps of one video frame's trip: encode, transport, send, queue and a nano-time
 * stamp, all fixed at construction, plus a dequeue stamp set later. Callers supply the values; no
 * units are converted.
 */
package com.vivo.castmodule;

public class PtsPacket {
    /**
     * 帧编码的时间
     */
    private final long encodeTime;

    /**
     * Stored and readable through its getter and toString.
     */
    private final long transportTimeStamp;

    /**
     * 包发送的时间戳
     */
    private final long sendTimeStamp;

    /**
     * 入队的时间戳
     */
    private final long queueTimeStamp;

    private final long nanoTimeTimeStamp;

    /**
     * 出队的时间戳
     */
    private long dequeueTimeStamp;

    public PtsPacket(long encodeTime, long transportTimeStamp, long sendTimeStamp, long queueTimeStamp, long nanoTimeTimeStamp) {
        this.encodeTime = encodeTime;
        this.transportTimeStamp = transportTimeStamp;
        this.sendTimeStamp = sendTimeStamp;
        this.queueTimeStamp = queueTimeStamp;
        this.nanoTimeTimeStamp = nanoTimeTimeStamp;
    }

    public void setDequeueTimeStamp(long dequeueTimeStamp) {
        this.dequeueTimeStamp = dequeueTimeStamp;
    }

    public long getDequeueTimeStamp() {
        return dequeueTimeStamp;
    }

    public long getEncodeTime() {
        return encodeTime;
    }

    public long getNanoTimeTimeStamp() {
        return nanoTimeTimeStamp;
    }

    public long getTransportTimeStamp() {
        return transportTimeStamp;
    }

    @Override
    public String toString() {
        return "PtsPacket{" +
                "encodeTime=" + encodeTime +
                ", transportTimeStamp=" + transportTimeStamp +
                ", sendTimeStamp=" + sendTimeStamp +
                ", queueTimeStamp=" + queueTimeStamp +
                ", nanoTimeTimeStamp=" + nanoTimeTimeStamp +
                ", dequeueTimeStamp=" + dequeueTimeStamp +
                '}';
    }
}
