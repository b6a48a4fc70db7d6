/*
 * Callback that receives encoded output one frame buffer at a time, as given to IEncoder.start.
 */
package com.vivo.castsdk.source.encode;

public interface OnFrameListener {
    void onFrame(byte[] buffer);
}
