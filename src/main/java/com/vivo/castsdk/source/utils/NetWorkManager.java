/*
 * Turns cast traffic timing into network hints and stamps frames so receive delay can be measured.
 * On the sending side, writeVideoStart queues a start time and writeVideoComplete pops the oldest
 * one to time each send. On the receiving side, receiveVideo times the gaps between frames. After
 * 60 samples, isDataDistributed checks whether the standard deviation is more than 1.5 times the
 * interquartile range; if so it asks CastSource to ping, and sampling pauses for a minute.
 * packetData puts a marker and send time in front of up to 60 video and 60 audio frames, and
 * unPacketData strips them and sums delays that calulateAvgDelay averages. startMonitor creates
 * the NetworkMonitor whose connect type and level the getters expose, with defaults when none
 * exists.
 */
package com.vivo.castsdk.source.utils;

import com.vivo.castsdk.common.IReportKeyNodeLogCallBack;
import com.vivo.castsdk.common.ReportKeyNodeLogCallBackManager;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castmodule.CastSinkManager;
import com.vivo.castmodule.TextEvent2;
import com.vivo.castsdk.sink.utils.FrameUtils;
import com.vivo.easy.logger.EasyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通过时间戳计算投屏数据的传输时延，并分析发送/接收间隔的离散程度来判断网络状况
 */
public class NetWorkManager {

    /**
     * FIFO of send start times in milliseconds; each writeVideoComplete takes the head, so starts
     * and completes must pair in order.
     */
    public CopyOnWriteArrayList<Long> writeTimes = new CopyOnWriteArrayList();
    public List<Float> sendTimes = new ArrayList();
    public List<Float> receiveTimes = new ArrayList();
    /**
     * One counter shared by writeVideoComplete and receiveVideo; when it reaches 60 a batch is
     * analysed and it returns to 0.
     */
    public int frameNum = 0;
    private final String TAG = "CastNetWorkManager";
    /**
     * True while sampling; set false when a 60-sample batch closes and set true again by a task
     * posted DELAY (60 s) later.
     */
    private AtomicBoolean analyze = new AtomicBoolean(true);
    /**
     * Time of the previous received video frame; 0 means the next frame only starts the clock.
     */
    private long time = 0;
    private final long DELAY = 60 * 1000;
    private NetworkMonitor monitor;
    private int p2pFrequency = -1;
    /**
     * Set true by startMonitor after ASSERT_DELAY or on a status change; set false once packetData
     * has stamped 60 video frames, or by release.
     */
    public volatile boolean isVideoAseert;

    public  float getAvgVideoDelay() {
        return avgVideoDelay;
    }

    private float avgVideoDelay;


    public  float getAvgAudioDelay() {
        return avgAudioDelay;
    }

    private float avgAudioDelay;
    /**
     * Summed in unPacketData for stamped frames, then averaged and reset to zero in
     * calulateAvgDelay.
     */
    private float totalAudioDelay;
    private float totalVideoDelay;
    private int videoNum;
    private int audioNum;

    public volatile boolean isAudioAssert;

    public static final int AUDIO = 2 ;
    public static final int VIDEO = 1 ;
    /**
     * Called for unstamped frames. A non-audio frame publishes the averages only if at least one
     * video delay was summed; audio is averaged only at that point. Example: video delays 30, 40
     * and 50 give avgVideoDelay 40.
     */
    public void calulateAvgDelay(byte[] data) {

        if(!FrameUtils.isAudioFrame(data)){
            if(videoNum > 0) {
                avgVideoDelay = totalVideoDelay / videoNum;
                totalVideoDelay = 0;
                videoNum = 0;

                if (audioNum > 0) {
                    avgAudioDelay = totalAudioDelay / audioNum;
                    totalAudioDelay = 0;
                    audioNum = 0;
                }
                EasyLog.h(TAG, "calulateAvgDelay avgVideoDelay : " + avgVideoDelay
                        + "  ,avgAudioDelay : " + avgAudioDelay);
            }
        }
    }


    public void setConnectTypeCallBack(NetworkMonitor.ConnectTypeCallBack connectTypeCallBack) {
        if (monitor != null) {
            monitor.setConnectTypeCallBack(connectTypeCallBack);
        }
    }

    /**
     * 分析码流发送速度
     *
     * @param breakTheFrame 是否发送成功
     */
    public void writeVideoComplete(boolean breakTheFrame) {
        // While paused, or with nothing queued, stale start times are dropped so they cannot pair
        // with a later completion.
        if (!analyze.get() || writeTimes.size() == 0) {
            clearWriteTimes();
            return;
        }
        long endTime = System.currentTimeMillis();
        long time = writeTimes.get(0);
        writeTimes.remove(0);
        // Example: a start time of 1000 ms and an end time of 1035 ms give a delay of 35 ms.
        float delay = endTime - time;
        // A failed send is only logged, but its start time has already been consumed, so the queue
        // stays aligned.
        if (breakTheFrame) {
            sendTimes.add(delay);
            frameNum++;
            // Batch closes: pause sampling, test the spread, reset, then resume 60 s later.
            if (frameNum == 60) {
                analyze.set(false);
                if (isDataDistributed(sendTimes)) {
                    EasyLog.h(TAG, "isDataDistributed");
                    CastSource.getInstance().startPing();
                }
                frameNum = 0;
                sendTimes.clear();
                ThreadPoolUtils.postOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        analyze.set(true);
                    }
                }, DELAY);
            }
        } else {
            EasyLog.h(TAG, "drop video, send fail");
        }
    }

    /**
     * 分析上行速度
     */
    public void writeVideoStart() {
        if (!analyze.get()) {
            clearWriteTimes();
            return;
        }
        writeTimes.add(System.currentTimeMillis());
    }

    /**
     * 分析视频帧接收间隔
     */
    public void receiveVideo() {
        if (!analyze.get()) {
            return;
        }
        // The first frame only records the time, so a batch of 60 intervals spans 61 frames.
        if (time > 0) {
            float interval = System.currentTimeMillis() - time;
            time = System.currentTimeMillis();
            receiveTimes.add(interval);
            frameNum++;
            if (frameNum == 60) {
                analyze.set(false);
                if (isDataDistributed(receiveTimes)) {
                    CastSource.getInstance().startPing();
                }
                // Resetting time keeps the 60 s pause from counting as an interval when sampling
                // resumes.
                time = 0;
                frameNum = 0;
                receiveTimes.clear();
                ThreadPoolUtils.postOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        analyze.set(true);
                    }
                }, DELAY);
            }
        } else {
            time = System.currentTimeMillis();
        }
    }

    private void clearWriteTimes() {
        if (writeTimes.size() > 0) {
            writeTimes.clear();
        }
    }

    private NetWorkManager() {
    }

    /**
     * Sorts the caller's list in place, which the quartile helpers need because they index into
     * it. Example: IQR 4 ms and SD 7 ms gives 7 > 6, so it returns true.
     */
    public boolean isDataDistributed(List<Float> sendTimes) {
        Collections.sort(sendTimes);
        //4分位距
        float q1 = calculateQ1(sendTimes);
        float q3 = calculateQ3(sendTimes);
        float qr = q3 - q1;
        //标准差
        float standardDeviation = standardDeviation(sendTimes);
        EasyLog.h(TAG, "isDataDistributed : " + qr + " " + standardDeviation);
        //离散化率
        return standardDeviation > qr * 1.5;
    }


    /**
     * Population deviation, dividing by n. Example: {10, 20, 30} has mean 20 and squared gaps
     * summing to 200; 200/3 ≈ 66.7, whose square root is about 8.16.
     */
    public float standardDeviation(List<Float> data) {
        float sum = 0, ave;
        for (float d : data) {
            sum += d;
        }
        ave = sum / data.size();
        float sumOfSquares = 0;
        for (float d : data) {
            sumOfSquares = (float) (sumOfSquares + Math.pow(d - ave, 2));
        }
        return (float) Math.sqrt(sumOfSquares / data.size());
    }

    /**
     * Expects a sorted list. For n = 60: middle is 30, index is 30 + 15 = 45, and it averages
     * items 44 and 45. For n = 7: middle is 3 and it reads index 4.
     */
    private float calculateQ3(List<Float> data) {
        int middle = data.size() / 2;
        float q3;
        if (data.size() % 2 == 0) {
            q3 = middle + middle / 2;
            q3 = (data.get((int) q3).floatValue() + data.get((int) q3 - 1).floatValue()) / 2;
        } else {
            q3 = data.get((int) (middle + middle / 2)).floatValue();
        }
        return q3;
    }

    /**
     * Expects a sorted list. For n = 60 it averages items 14 and 15. For n = 7 it reads index 1.
     */
    private float calculateQ1(List<Float> data) {
        int middle = data.size() / 2;
        float q1;
        if (data.size() % 2 == 0) {
            q1 = middle / 2;
            q1 = (data.get((int) q1).floatValue() + data.get((int) q1 - 1).floatValue()) / 2;
        } else {
            q1 = data.get(middle / 2).floatValue();
        }
        return q1;
    }

    public int getConnectType() {
        // With no monitor this returns 1, which getConnectTypeStr maps to "DBS".
        return monitor == null ? 1 : monitor.getConnectType();
    }

    /**
     * Stored for the next startMonitor; a monitor that already exists does not see later values.
     */
    public void setP2pFrequency(int p2pFrequency) {
        this.p2pFrequency = p2pFrequency;
    }

    public void setCallBack(NetworkMonitor.NetStatusCallBack callBack) {
        if (monitor != null) {
            monitor.setCallBack(callBack);
        }
    }

    /**
     * Only the first call builds a monitor; later calls log and ignore their callback. The monitor
     * is run once in the background and then reschedules itself. On non-pad devices, stamping is
     * re-armed 5 s after start and on every status change.
     */
    public void startMonitor(NetworkMonitor.NetStatusCallBack callBack) {
        if (monitor != null) {
            EasyLog.h(TAG, "NetworkMonitor has alredy start");
            return;
        }
        monitor = new NetworkMonitor(CastContextProvider.getInstance().getContext(), callBack);
        monitor.setP2pFrequency(p2pFrequency);
        ThreadPoolUtils.postOnBackgroundThread(monitor);
        if (!FtDeviceInfo.isPad()) {
            monitor.setCallBack(new NetworkMonitor.NetStatusCallBack() {
                @Override
                public void statusChange(int status) {
                    // Zeroing the counts lets packetData stamp another 60 frames of each type.
                    videoNum = 0;
                    audioNum = 0;
                    isVideoAseert = true;
                    isAudioAssert = true;
                    EasyLog.h(TAG, "statusChange");
                }
            });

            ThreadPoolUtils.postOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    isVideoAseert = true;
                    isAudioAssert = true;
                    EasyLog.h(TAG, "startAssert");
                }
            }, ASSERT_DELAY);
        }
    }


    private static final int ASSERT_DELAY = 5000;

    /**
     * Stops the monitor's callbacks and pending runs before clearing the sampling state.
     */
    public void stopMonitor() {
        if (monitor != null) {
            monitor.stop();
            monitor = null;
        }
        release();
    }

    /**
     * Resets send-side samples and stamping counters; receive-side fields and delay totals are
     * left as they are.
     */
    public void release() {
        writeTimes.clear();
        sendTimes.clear();
        frameNum = 0;
        isVideoAseert = false;
        isAudioAssert = false;
        videoNum = 0;
        audioNum = 0;
    }


    /**
     * Gives the ping average to the monitor for level grading. A pad also sends it to the source
     * as a TextEvent2 with code 125 and reports it through CastSink; other devices report through
     * CastSource.
     */
    public void pingAvarage(float time) {
        if (monitor != null) {
            monitor.pingAvarage(time);
        }

        if (FtDeviceInfo.isPad()) {
            TextEvent2 event = new TextEvent2((short) 125, String.valueOf(time));
            CastSinkManager.getInstance().sendBinaryToSource(event);
            CastSink.getInstance().reportCastScreenDropFrame(time);
        } else{
            CastSource.getInstance().reportCastScreenDropFrame(time);
        }
    }

    /**
     * Checks only the two marker bytes, so unPacketData separately requires the full 17-byte
     * header.
     */
    public boolean isAseertTime(byte[] bytes) {
        return bytes != null && bytes.length >= MARK
                && bytes[0] == (byte) 0xff && bytes[1] == (byte) 0xf8;
    }

    /**
     * Layout is 2 marker bytes, then 15 bytes of decimal millisecond digits, then the payload. A
     * 13-digit time leaves two zero bytes, which unPacketData's trim removes.
     */
    private byte[] assertExtraData(byte[] data) {
        byte[] currentTime = String.valueOf(System.currentTimeMillis()).getBytes();
        byte[] bytes = new byte[TIME_LENGTH + data.length + MARK];
        bytes[0] = (byte) 0xff;
        bytes[1] = (byte) 0xf8;
        System.arraycopy(currentTime, 0, bytes, MARK, currentTime.length);
        System.arraycopy(data, 0, bytes, MARK + TIME_LENGTH, data.length);
        return bytes;
    }

    private static final int TIME_LENGTH = 15;
    private static final int MARK = 2;

    public int getLevel() {
        // With no monitor the level defaults to LEVER_NORMAL.
        return monitor == null ? NetworkMonitor.LEVER_NORMAL : monitor.getNetStatus();
    }

    /**
     * Reports the raw type to the key-node log callback when one is set, then maps 3 to "SCC", 2
     * to "MCC" and any other value to "DBS".
     */
    public String getConnectTypeStr(){
        int type = getConnectType();
       IReportKeyNodeLogCallBack logCallBack =  ReportKeyNodeLogCallBackManager.getInstance().getReportKeyNodeLogCallBack();
        if(logCallBack != null) {
            logCallBack.onSaveP2PNodeLog(type);
        }
        if(3 == type){
            return "SCC";
        } else if(2 == type){
            return  "MCC";
        } else {
            return "DBS";
        }
    }

    /**
     * The holder class creates the instance on the first getInstance call, under the JVM's
     * class-initialisation locking.
     */
    private static final class NetWorkManagerHolder {
        private static final NetWorkManager INSTANCE = new NetWorkManager();
    }

    public static NetWorkManager getInstance() {
        return NetWorkManagerHolder.INSTANCE;
    }


    /**
     * Leaves data unchanged unless the context reports a PCM version. Any type other than VIDEO
     * counts as audio. Once 60 frames of a type have been stamped, that type's assert flag is
     * cleared and its frames pass through until the counts are reset.
     */
    public byte[] packetData(byte[] data, int type) {
        if (!CastContextProvider.getInstance().isPcmVersion()) {
            return data;
        }

        if (type == VIDEO) {
            if (videoNum >= 60) {
                isVideoAseert = false;
                return data;
            }
            videoNum++;
        } else {
            if (audioNum >= 60) {
                isAudioAssert = false;
                return data;
            }
            audioNum++;
        }
        return assertExtraData(data);
    }

    /**
     * Input that is unstamped or shorter than 17 bytes is returned as is and triggers
     * calulateAvgDelay; stamped input is split into time and payload.
     */
    public byte[] unPacketData(byte[] data) {
        if (!CastContextProvider.getInstance().isPcmVersion()) {
            return data;
        }

        boolean isAseert = isAseertTime(data);
        if (!isAseert || data.length < MARK + TIME_LENGTH) {
            calulateAvgDelay(data);
            return data;
        }
        byte[] time = new byte[TIME_LENGTH];
        byte[] frameData = new byte[data.length - TIME_LENGTH - MARK];
        System.arraycopy(data, MARK, time, 0, TIME_LENGTH);
        System.arraycopy(data, MARK + TIME_LENGTH, frameData, 0, frameData.length);
        // Delay is summed only while the sink reports dimmed, minus getDimAlpha. Example: sent at
        // 1000, received at 1060, offset 20 gives 40 ms. An unparsable time returns the payload
        // without a sample.
        if(CastSinkManager.getInstance().isDimmed()) {
            float timeOfSet = CastSinkManager.getInstance().getDimAlpha();
            long timen;
            try {
                timen = Long.parseLong(new String(time).trim());
            } catch (NumberFormatException e) {
                EasyLog.h(TAG, "unPacketData invalid time");
                return frameData;
            }
            long timeDe = System.currentTimeMillis();
            float de = timeDe - timen - timeOfSet;

            if (FrameUtils.isAudioFrame(frameData)) {
                totalAudioDelay += de;
                audioNum++;
            } else {
                totalVideoDelay += de;
                videoNum++;
            }
       }

        return frameData;
    }


    /**
     * Maps the level to a size: GENERAL is 600, NORMAL is 720, WEAK is 480, and an unknown level
     * is 720.
     */
    public int getResolutionSize(int level) {
        switch (level) {
            case NetworkMonitor.LEVER_GENERAL:
                return SIZE_GENERAL;

            case NetworkMonitor.LEVER_NORMAL:
                return SIZE_NORMAL;

            case NetworkMonitor.LEVER_WEAK:
                return SIZE_WEAK;
        }
        return SIZE_NORMAL;
    }

    private static final int SIZE_NORMAL = 720;
    private static final int SIZE_GENERAL = 600;
    private static final int SIZE_WEAK = 480;


}
