/*
 * Mutable holder for pass-through connection data: an integer frequency and an MCC flag, which
 * start as 0 and false.
 */
package com.vivo.castmodule.common.p2p;

/**
 * 连接透传数据
 */
public class ConnectExtraInfo {
    private int mFrequency;
    private boolean mIsMcc;

    public int getFrequency() {
        return mFrequency;
    }

    public boolean isMcc() {
        return mIsMcc;
    }

    public void setFrequency(int frequency) {
        mFrequency = frequency;
    }

    public void setMcc(boolean mcc) {
        mIsMcc = mcc;
    }
}
