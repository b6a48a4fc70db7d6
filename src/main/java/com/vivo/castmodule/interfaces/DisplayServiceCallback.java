package com.vivo.castmodule.interfaces;

/**
 * sdk参数回调
 */

public interface DisplayServiceCallback {

    /**
     * 窗口需要变成的大小
     *
     * @param width  width
     * @param height height
     */
    void onGlobalLayout(int width, int height);

    /**
     * 窗口图像宽高变化回调
     *
     * @param width  width
     * @param height height
     */
    void onFrameSizeChanged(int width, int height);
}
