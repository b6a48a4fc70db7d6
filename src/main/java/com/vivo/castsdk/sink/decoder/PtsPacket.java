/*
 * Holds timing values for one packet. Five are fixed at construction and a dequeue time is set
 * later through its setter. Getters expose four of them; sendTimeStamp and queueTimeStamp appear
 * only in toString().
 */
package com.vivo.castsdk.sink.decoder;

import androidx.annotation.NonNull;

public class PtsPacket {

    private final long encodeTime;

    private final long transportTimeStamp;

    private final long sendTimeStamp;
    
    private final long queueTimeStamp;

    private final long nanoTimeTimeStamp;
    
    /**
     * Stays 0 until setDequeueTimeStamp() is called, since Java initialises long fields to zero.
     */
    private long dequeueTimeStamp;

    public PtsPacket(long encodeTime, long transportTimeStamp, long sendTimeStamp, long queueTimeStamp, long nanoTimeTimeStamp) {
        this.encodeTime = encodeTime;
        this.transportTimeStamp = transportTimeStamp;
        this.sendTimeStamp = sendTimeStamp;
        this.queueTimeStamp = queueTimeStamp;
        this.nanoTimeTimeStamp = nanoTimeTimeStamp;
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

    public void setDequeueTimeStamp(long dequeueTimeStamp) {
        this.dequeueTimeStamp = dequeueTimeStamp;
    }

    /**
     * Prints every field, so a packet whose dequeue time was never set shows dequeueTimeStamp=0.
     */
    @NonNull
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
