package com.vivo.castmodule;

/**
 * Single callback with no arguments; implementers receive no result or error data.
 */
public interface OnFinishListener {
    void onFinish();
}
