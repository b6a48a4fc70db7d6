/*
 * Collects per-frame encode, transport, decode and render times during casting, counts frames per
 * second and reports the latest sample to the sink on a background timer. addFrameData is called
 * once per frame: it stores the timings, may start a short burst of detailed log lines when
 * transport is slow, and arms the reporting loop on its first call. All state is static and shared
 * between callers. resetTaskDelayed clears the arming flag, so the next frame posts the loop
 * again.
 */
package com.vivo.castsdk.common;

import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.easy.logger.EasyLog;

public class AnalyzeUtils {

    private static final String TAG = "AnalyzeUtils";
    private static long oldFpsTime, transportTime, encodeTime, decodeTime, renderTime, oldPrintTime;
    private static int nowFps, oldFps, printCount, printInterval = 10;
    private static final int TRANSPORT_TIME_THRESHOLD = 50, PRINT_SCREEN_CASTING_DELAY_LOG_TOTAL_NUMBER = 10;
    private static boolean taskDelayedFlag = false;
    private static boolean isPing = false;

    /* 设置单帧数据和FPS数据 */
    public static void addFrameData(long encodeTime, long transportTime, long decodeTime, long renderTime) {
        AnalyzeUtils.transportTime = transportTime;
        AnalyzeUtils.encodeTime = encodeTime;
        AnalyzeUtils.decodeTime = decodeTime;
        AnalyzeUtils.renderTime = renderTime;
        nowFps++;
        long currentTime = System.currentTimeMillis();
        printDelayedData(currentTime);
        if (!taskDelayedFlag) {
            taskDelayed();
        }
        // Once more than 1000 ms have passed, the frames counted since the last rollover become
        // oldFps, which is the value the report sends.
        if ((currentTime - oldFpsTime) > 1000) {
            oldFps = nowFps;
            nowFps = 0;
            oldFpsTime = currentTime;
        }
    }

    /* 传输耗时超过阈值时打印单帧数据 */
    private static void printDelayedData(long currentTime) {
        // A burst starts only when transport exceeds 50 ms, no burst is running and printInterval
        // seconds have passed since the last start. It logs only if the report loop is already
        // armed, which also widens the interval to 60 s; otherwise only oldPrintTime moves.
        if (transportTime > TRANSPORT_TIME_THRESHOLD && !isPing && (currentTime - oldPrintTime) > printInterval * 1000) {
            if (taskDelayedFlag) {
                printInterval = 60;
                isPing = true;
            }
            oldPrintTime = currentTime;
        }
        if (isPing) {
            EasyLog.c(TAG, " 当前单帧编码耗时：", encodeTime, " 当前单帧传输耗时：", transportTime, " 当前单帧解码耗时：", decodeTime, " 当前单帧渲染耗时：", renderTime, " 当前统计真实总帧数：", nowFps);
            printCount++;
            // Each burst writes 10 log lines, one per frame, and then stops until the next
            // trigger.
            if (printCount >= PRINT_SCREEN_CASTING_DELAY_LOG_TOTAL_NUMBER) {
                isPing = false;
                printCount = 0;
            }
        }
    }

    public static void resetData() {
        oldFps = 0;
        encodeTime = transportTime = decodeTime = renderTime = 0;
    }

    public static void resetTaskDelayed() {
        taskDelayedFlag = false;
        printInterval = 10;
        nowFps = 0;
    }

    /* 一分钟回传一次数据 */
    public static void taskDelayed() {
        taskDelayedFlag = true;
        // The first report runs after 3 s, and the runnable then reposts itself every 60 s. A
        // sample is sent and cleared only when oldFps is nonzero, so idle periods send nothing.
        ThreadPoolUtils.getBGThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (oldFps != 0) {
                    CastSink.getInstance().putScreenCastingDelayStatistics(encodeTime, transportTime, decodeTime, renderTime, oldFps);
                    resetData();
                }
                ThreadPoolUtils.getBGThreadHandler().postDelayed(this, 60 * 1000);
            }
        }, 3000);
    }
}
