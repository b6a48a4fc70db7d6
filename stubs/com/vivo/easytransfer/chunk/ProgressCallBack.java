package com.vivo.easytransfer.chunk;

/**
 * Stand-in for the phone-clone transfer SDK (com.vivo.easytransfer, served by no registry; the clone app that drives it can't be had): progress of one backup or restore run.
 */
public interface ProgressCallBack {
    void onStart(int code);

    void onProgressCount(long done, long total);

    void onProgressSize(long done, long total);

    void onFinish(int code);
}
