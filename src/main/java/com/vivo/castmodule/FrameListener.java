/*
 * Callback that receives a data frame as a raw byte array.
 */
package com.vivo.castmodule;

public interface FrameListener {
    /**
     * 数据帧数据监听
     */

    void onFrame(byte[] frame);
}
