package com.evrebex.maxhub.mobile.protocol.base;

/**
 * One encoded frame on its way to the board: its bytes, how many of them count, and its time.
 */
public class PayloadData {
    private byte[] data;
    private int length;
    private long timeStamp;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
