/*
 * Keeps static per-frame timing samples for the sink's screen cast and reports them periodically.
 * recordFrame stores the latest encode, transfer, decode and render times, counts frames per
 * window of just over one second, and starts the reporter on first use. The reporter runs on the
 * background handler 3 s later and then every 60 s, sending the latest sample and frame count to
 * CastSink and skipping when no window has closed since the last send. checkSlowMode adds bursts
 * of per-frame debug logging when transfer time is high.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.easy.logger.EasyLog;

public abstract  class FrameAnalyzer {
    /**
     * Clears the reported sample, so the reporter only sends again after recordFrame closes a new
     * window.
     */
    public static void resetTimings() {
        framesLastSecond = 0;
        encodeTime = 0;
        transferTime = 0;
        decodeTime = 0;
        renderTime = 0;
    }
    private static boolean started = false;
    private static int intervalSeconds = 10;
    private static long encodeTime;
    private static long transferTime;
    private static long decodeTime;
    private static long renderTime;
    private static long lastLogTime;
    private static long lastFrameTime;
    private static int frameCount;
    private static boolean slowMode = false;
    private static int slowFrameCount = 0;
    private static int framesLastSecond = 0;

    /**
     * Returns the slow-log interval to 10 s and restarts the frame count; the next recordFrame
     * calls startReporting again.
     */
    public static void resetState() {
        started = false;
        intervalSeconds = 10;
        frameCount = 0;
    }

    public static void startReporting() {
        started = true;
        ThreadPoolUtils.getBGThreadHandler().postDelayed(new Runnable() {
            public void run() {
                if (framesLastSecond != 0) {
                    CastSink.getInstance().putScreenCastingDelayStatistics(encodeTime, transferTime, decodeTime, renderTime, framesLastSecond);
                    FrameAnalyzer.resetTimings();
                }
                // Reschedules itself, so the loop keeps running for as long as the background
                // handler does.
                ThreadPoolUtils.getBGThreadHandler().postDelayed(this, 60 * 1000);
            }
        }, 3000);
    }

    // 记录单帧处理延迟
    public static void recordFrame(long mediaCodecTime, long transferTime, long decodeTime, long frameRenderTime) {
        FrameAnalyzer.transferTime = transferTime;
        FrameAnalyzer.encodeTime = mediaCodecTime;
        FrameAnalyzer.decodeTime = decodeTime;
        FrameAnalyzer.renderTime = frameRenderTime;

        ++frameCount;
        long now = System.currentTimeMillis(); // 计算当前时间
        checkSlowMode(now);

        if (!started) {
            startReporting();
        }
        // lastFrameTime starts at 0, so the first frame always closes a window with
        // framesLastSecond = 1. After that a window closes on the first frame more than 1000 ms
        // after the previous close.
        long jitter = now - lastFrameTime;
        if (jitter > 1000) { // 每隔1000毫秒记录一次这段时间内的帧数
            framesLastSecond = frameCount;
            frameCount = 0;
            lastFrameTime = now;
        }
    }

    /**
     * Enters slow mode when transfer time exceeds 50 ms and the interval since the last trigger
     * has passed; before reporting has started it only records the time. In slow mode it logs the
     * next 10 frames and then leaves it, and after the first trigger the interval grows from 10 s
     * to 60 s.
     */
    private static void checkSlowMode(long now) {
            if (transferTime > 50 && !slowMode && now - lastLogTime > intervalSeconds * 1000) {
                if (started) {
                    intervalSeconds = 60;
                    slowMode = true;
                }
                lastLogTime = now;
            }

            if (slowMode) {
                EasyLog.debug("AnalyzeUtils", " 当前单帧编码耗时：", encodeTime, " 当前单帧传输耗时：", transferTime,
                        " 当前单帧解码耗时：", decodeTime, " 当前单帧渲染耗时：", renderTime,
                        " 当前统计真实总帧数：", frameCount);
                ++slowFrameCount;
                if (slowFrameCount >= 10) {
                    slowMode = false;
                    slowFrameCount = 0;
                }
            }
        }

}
