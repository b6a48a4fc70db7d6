/*
 * Singleton that tracks cast link quality. It owns one NetworkMonitor2 between startMonitor and
 * stopMonitor, reports Wi-Fi channel changes from a broadcast receiver, and on the sending side
 * samples 60 frame send delays at a time, asking CastSource to ping when their spread is wide. In
 * PCM mode it tags up to 60 video and 60 audio payloads with a timestamp header, which
 * unpacketData strips on receipt to average delays. The track counters are shared by packetData,
 * unpacketData, calculateAvgDelay and resetState.
 */
package com.vivo.castmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Build;

import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.easy.logger.EasyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class CastNetworkManager {
    private NetworkMonitor2 networkMonitor;
    private int wifiChannelType;
    private final String tag;
    public int sampleCount;
    /**
     * Send times are queued by recordSendTime and consumed oldest first by onFrameSent.
     */
    public CopyOnWriteArrayList<Long> pendingTimestamps;
    public List<Float> delayDeltas;
    /**
     * While this is false, new send times are dropped; onFrameSent turns it off after 60 samples
     * and back on 60 seconds later.
     */
    private AtomicBoolean sampling;
    private long lastTimestamp;
    public List frameList;
    private final long resetIntervalMs;
    private int monitorInterval;
    private int videoSampleCount;
    private float videoDelaySum;
    private float avgVideoDelay;
    private int audioSampleCount;
    private float audioDelaySum;
    private float avgAudioDelay;
    public volatile boolean videoAssertReady;
    public volatile boolean audioAssertReady;
    private final BroadcastReceiver wifiStateReceiver;

    /**
     * Returns -1 when no monitor is running; otherwise it caches the monitor's type so the
     * receiver treats it as the known value.
     */
    public int refreshWifiChannelType() {
        NetworkMonitor2 networkMonitor2 = this.networkMonitor;
        if (networkMonitor2 == null) {
            return -1;
        }
        int type = networkMonitor2.getWifiConnectType();
        this.wifiChannelType = type;
        return type;
    }

    /**
     * The holder class delays creation until the first getInstance call, and JVM
     * class-initialization rules create the instance once.
     */
    private abstract static class SingletonHolder {
        private static final CastNetworkManager instance = new CastNetworkManager();
    }

    private CastNetworkManager() {
        this.tag = "CastNetWorkManager";
        this.sampleCount = 0;
        this.pendingTimestamps = new CopyOnWriteArrayList<>();
        this.delayDeltas = new ArrayList<>();
        this.sampling = new AtomicBoolean(true);
        this.lastTimestamp = 0L;
        this.frameList = new ArrayList();
        this.resetIntervalMs = 60000L;
        this.monitorInterval = -1;
        this.videoSampleCount = 0;
        this.videoDelaySum = 0.0f;
        this.avgVideoDelay = 0.0f;
        this.audioSampleCount = 0;
        this.audioDelaySum = 0.0f;
        this.avgAudioDelay = 0.0f;
        this.videoAssertReady = false;
        this.audioAssertReady = false;
        this.wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo connectNetwork;
                // Acts only on a connected STATE_CHANGE broadcast while a monitor exists; other
                // broadcasts are ignored.
                if ("android.net.wifi.STATE_CHANGE".equals(intent.getAction()) && (connectNetwork = (NetworkInfo) intent.getParcelableExtra("networkInfo")) != null && connectNetwork.isConnected() && CastNetworkManager.this.networkMonitor != null) {
                    int currentWifiChannelType = CastNetworkManager.this.networkMonitor.getWifiConnectType();
                    if (CastNetworkManager.this.wifiChannelType != currentWifiChannelType) {
                        // Pads report both the old and the new type to the sink, while other
                        // devices report only the new type to the source. The cache is updated
                        // afterwards in either case.
                        if (FtDeviceInfo.isPad()) {
                            CastSink.getInstance().onSinkUpdateWifiChannelType(CastNetworkManager.this.wifiChannelType, currentWifiChannelType);
                        } else {
                            CastSource.getInstance().onUpdateWifiChannelType(currentWifiChannelType);
                        }
                        CastNetworkManager.this.wifiChannelType = currentWifiChannelType;
                    }
                }
            }
        };
    }

    public static CastNetworkManager getInstance() {
        return SingletonHolder.instance;
    }

    private void clearTimestamps() {
        if (this.pendingTimestamps.size() > 0) {
            this.pendingTimestamps.clear();
        }
    }

    public void stopMonitor() {
        NetworkMonitor2 networkMonitor2 = this.networkMonitor;
        if (networkMonitor2 != null) {
            networkMonitor2.stopMonitor();
            this.networkMonitor = null;
        }
        // Runs even when no monitor exists, so counters and queues are cleared on every stop.
        resetState();
    }

    /**
     * Only startMonitor reads this value, so it must be set before starting to take effect; the
     * default is -1.
     */
    public void setMonitorInterval(int monitorInterval) {
        this.monitorInterval = monitorInterval;
    }

    public void startMonitor(NetworkMonitor2.NetworkListener networkListener) {
        // A second start while a monitor exists is ignored, and the first listener is kept.
        if (this.networkMonitor != null) {
            EasyLog.info("CastNetWorkManager", "NetworkMonitor has alredy start");
            return;
        }
        NetworkMonitor2 networkMonitor2 = new NetworkMonitor2(CastContextProvider.getInstance().getContext(), networkListener);
        this.networkMonitor = networkMonitor2;
        networkMonitor2.setP2pFrequency(this.monitorInterval);
        ThreadPoolUtils.postOnBackgroundThread(this.networkMonitor);
        if (!FtDeviceInfo.isPad()) {
            this.networkMonitor.addListener(new NetworkMonitor2.NetworkListener() {
            });
            // On non-pad devices only, the header-tagging ready flags become true 5000 ms after
            // start.
            ThreadPoolUtils.postOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    CastNetworkManager.this.videoAssertReady = true;
                    CastNetworkManager.this.audioAssertReady = true;
                    EasyLog.info("CastNetWorkManager", "startAssert");
                }
            }, 5000L);
        }
    }

    public void setMonitorListener(NetworkMonitor2.NetworkListener networkListener) {
        NetworkMonitor2 networkMonitor2 = this.networkMonitor;
        if (networkMonitor2 != null) {
            networkMonitor2.addListener(networkListener);
        }
    }

    /**
     * Clears queued send times, samples and the ready flags; the delay sums, averages and sampling
     * flag keep their values.
     */
    public void resetState() {
        this.pendingTimestamps.clear();
        this.delayDeltas.clear();
        this.sampleCount = 0;
        this.videoAssertReady = false;
        this.audioAssertReady = false;
        this.videoSampleCount = 0;
        this.audioSampleCount = 0;
    }

    /**
     * Also hands the type to the config's P2P node log when a config exists. Type 3 maps to "SCC"
     * and 2 to "MCC". Anything else maps to "DBS", including the 1 returned when no monitor runs.
     */
    public String getChannelTypeName() {
        int type = getNetworkType();
        KeyNodeLogger config = CastConfigHolder.getInstance().getConfig();
        if (config != null) {
            config.onSaveP2PNodeLog(type);
        }
        if (3 == type) {
            return "SCC";
        }
        return 2 == type ? "MCC" : "DBS";
    }

    /**
     * Population standard deviation, dividing by n. For example, [1, 3] has mean 2 and variance 1,
     * so the result is 1. An empty list yields NaN from 0/0.
     */
    public float stdDeviation(List<Float> data) {
        float sum = 0.0f;
        for (Float delayDelta : data) {
            float f = delayDelta.floatValue();
            sum += f;
        }
        float mean = sum / data.size();
        float temp = 0.0f;
        for (Float delayDelta2 : data) {
            float f2 = delayDelta2.floatValue();
            temp = (float) (temp + Math.pow(f2 - mean, 2.0d));
        }
        float var = temp / data.size();
        return (float) Math.sqrt(var);
    }

    /**
     * Sorts the caller's list in place, which the quartile helpers require. Returns true when the
     * standard deviation exceeds 1.5 times the interquartile range; for example, an IQR of 10 with
     * a std of 16 gives true, since 16 > 15.
     */
    public boolean isDataDistributed(List<Float> data) {
        Collections.sort(data);
        float lower = getLowerQuartile(data);
        float upper = getUpperQuartile(data);
        float interQuartileRange = upper - lower;
        float std = stdDeviation(data);
        EasyLog.info("CastNetWorkManager", "isDataDistributed : " + interQuartileRange + " " + std);
        return ((double) std) > ((double) interQuartileRange) * 1.5d;
    }

    /**
     * Median of the lower half of a sorted list. For 60 items, basePos is 30 and middlePos is 15;
     * the size is even, so the result is the mean of indices 14 and 15. For 7 items it is index 1.
     */
    private float getLowerQuartile(List<Float> data) {
        int basePos = data.size() / 2;
        float l1 = 0.0f;
        int middlePos = basePos / 2;
        int odd = data.size() % 2;
        if (odd == 0) {
            float l2 = data.get(middlePos).floatValue();
            l1 = (data.get(middlePos - 1).floatValue() + l2) / 2.0f;
        } else {
            l1 = data.get(middlePos).floatValue();
        }
        return l1;
    }

    /**
     * Same scheme on the upper half, offset by basePos. For 60 items the index is 30 + 15 = 45,
     * averaged with 44; for 7 items it is index 4.
     */
    private float getUpperQuartile(List<Float> data) {
        int basePos = data.size() / 2;
        float u = 0.0f;
        int middlePos = basePos / 2;
        int odd = data.size() % 2;
        if (odd == 0) {
            int upperPos = basePos + middlePos;
            float u2 = data.get(upperPos).floatValue();
            u = (u2 + data.get(upperPos - 1).floatValue()) / 2.0f;
        } else {
            u = data.get(basePos + middlePos).floatValue();
        }
        return u;
    }

    /**
     * Each queued time must be matched by one later onFrameSent call. While sampling is paused,
     * the queue is emptied instead.
     */
    public void recordSendTime() {
        if (!this.sampling.get()) {
            clearTimestamps();
        } else {
            this.pendingTimestamps.add(Long.valueOf(System.currentTimeMillis()));
        }
    }

    public void onFrameSent(boolean success) {
        if (this.sampling.get() && this.pendingTimestamps.size() != 0) {
            // The delay pairs this result with the oldest queued send time, so results must arrive
            // in send order. The entry is removed whether or not the send succeeded.
            long endTime = System.currentTimeMillis() - this.pendingTimestamps.get(0).longValue();
            this.pendingTimestamps.remove(0);
            if (success) {
                this.delayDeltas.add(Float.valueOf((float) endTime));
                this.sampleCount++;
                // After 60 successful samples, sampling pauses and the batch is tested and then
                // cleared. A failed send never counts toward the 60.
                if (this.sampleCount == 60) {
                    this.sampling.set(false);
                    if (isDataDistributed(this.delayDeltas)) {
                        EasyLog.info("CastNetWorkManager", "isDataDistributed");
                        CastSource.getInstance().startPing();
                    }
                    this.sampleCount = 0;
                    this.delayDeltas.clear();
                    // Resume sampling after a pause
                    ThreadPoolUtils.postOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            CastNetworkManager.this.sampling.set(true);
                        }
                    }, 60000L);
                    return;
                }
                return;
            }
            EasyLog.info("CastNetWorkManager", "drop video, send fail");
            return;
        }
        // Reached when sampling is paused or nothing is queued; leftover times are dropped so
        // later pairs are not skewed.
        clearTimestamps();
    }

    /**
     * The ratio goes to the monitor's onPingAverage when a monitor runs. Pads also send it to the
     * source as text in a TextEvent2 with code 125 and report it via the sink; other devices
     * report it via the source.
     */
    public void reportDropFrame(float dropRatio) {
        NetworkMonitor2 networkMonitor2 = this.networkMonitor;
        if (networkMonitor2 != null) {
            networkMonitor2.onPingAverage(dropRatio);
        }
        if (FtDeviceInfo.isPad()) {
            CastSinkManager.getInstance().sendBinaryToSource(new TextEvent2((short) 125, String.valueOf(dropRatio)));
            CastSink.getInstance().reportCastScreenDropFrame(dropRatio);
            return;
        }
        CastSource.getInstance().reportCastScreenDropFrame(dropRatio);
    }

    /**
     * Prepends a 17 byte header: marker bytes 0xFF 0xF8, then the send timestamp as text from offset 2.
     */
    private byte[] addPacketHeader(byte[] pcmData) {
        byte[] resultData = new byte[pcmData.length + 17];
        resultData[0] = -1;
        resultData[1] = -8;
        byte[] timestampBytes = String.valueOf(System.currentTimeMillis()).getBytes();
        // A timestamp of up to 15 characters fits in bytes 2 to 16. Unused header bytes stay zero,
        // and the trim() in unpacketData drops them before parsing.
        System.arraycopy(timestampBytes, 0, resultData, 2, timestampBytes.length);
        System.arraycopy(pcmData, 0, resultData, 17, pcmData.length);
        return resultData;
    }

    public void unregisterWifiReceiver(Context context) {
        if (context == null) {
            return;
        }
        context.unregisterReceiver(this.wifiStateReceiver);
    }

    public void registerWifiReceiver(Context context) {
        if (context == null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        if (Build.VERSION.SDK_INT >= 34) {
            context.registerReceiver(this.wifiStateReceiver, intentFilter, 4);
        } else {
            context.registerReceiver(this.wifiStateReceiver, intentFilter);
        }
    }

    /**
     * Returns 1 when no monitor runs, which getChannelTypeName maps to "DBS".
     */
    public int getNetworkType() {
        if (this.networkMonitor == null) {
            return 1;
        }
        int type = this.networkMonitor.getConnectType();
        return type;
    }

    /**
     * Outside PCM mode, data passes through unchanged. Track type 1 counts as video and any other
     * type as audio. Each track gets headers on its first 60 packets; after that its ready flag is
     * cleared and packets pass plain until resetState zeroes the counters.
     */
    public byte[] packetData(byte[] data, int trackType) {
        if (!CastContextProvider.getInstance().isPcmVersion()) {
            return data;
        }
        if (trackType == 1) {
            if (this.videoSampleCount >= 60) {
                this.videoAssertReady = false;
                return data;
            }
            this.videoSampleCount++;
        } else {
            if (this.audioSampleCount >= 60) {
                this.audioAssertReady = false;
                return data;
            }
            this.audioSampleCount++;
        }
        return addPacketHeader(data);
    }

    public boolean isHeaderPacket(byte[] data) {
        boolean result = data[0] == -1 && data[1] == -8;
        return result;
    }

    public byte[] unpacketData(byte[] data) {
        if (!CastContextProvider.getInstance().isPcmVersion()) {
            return data;
        }
        // Header packets lose their 17 header bytes. Delays are recorded only while the sink is
        // dimmed, as now minus the sent timestamp minus the dim alpha; for example, sent at 1000,
        // now 1040 and alpha 10 gives 30.
        if (isHeaderPacket(data)) {
            byte[] timestampBytes = new byte[15];
            byte[] resultData = new byte[data.length - 17];
            System.arraycopy(data, 2, timestampBytes, 0, timestampBytes.length);
            System.arraycopy(data, 17, resultData, 0, resultData.length);
            if (CastSinkManager.getInstance().isDimmed()) {
                float alpha = CastSinkManager.getInstance().getDimAlpha();
                try {
                    long timestamp = Long.parseLong(new String(timestampBytes).trim());
                    float delay = (System.currentTimeMillis() - timestamp) - alpha;
                    // Payloads that carry the FrameTimestampUtils magic header are counted as
                    // audio, and all others as video.
                    if (FrameTimestampUtils.hasMagicHeader(resultData)) {
                        this.audioDelaySum += delay;
                        this.audioSampleCount++;
                    } else {
                        this.videoDelaySum += delay;
                        this.videoSampleCount++;
                    }
                } catch (NumberFormatException e) {
                    // An unparsable timestamp skips the sample, but the payload is still returned.
                    EasyLog.debug("CastNetWorkManager", "unPacketData : " + e);
                }
            }
            return resultData;
        }
        // A plain packet closes the current window, so averages are computed from the samples that
        // headered packets gathered.
        calculateAvgDelay(data);
        return data;
    }

    /**
     * Ignores payloads with the magic header. Averages and resets only when at least one video
     * sample exists; audio is averaged in the same pass only if it also has samples. For example,
     * a video sum of 90 over 3 samples gives 30, and then the sum and count return to 0.
     */
    public void calculateAvgDelay(byte[] data) {
        if (FrameTimestampUtils.hasMagicHeader(data)) {
            return;
        }
        if (this.videoSampleCount > 0) {
            this.avgVideoDelay = this.videoDelaySum / this.videoSampleCount;
            this.videoDelaySum = 0.0f;
            this.videoSampleCount = 0;
            if (this.audioSampleCount > 0) {
                this.avgAudioDelay = this.audioDelaySum / this.audioSampleCount;
                this.audioDelaySum = 0.0f;
                this.audioSampleCount = 0;
            }
            EasyLog.info("CastNetWorkManager", "calulateAvgDelay avgVideoDelay : " + this.avgVideoDelay + "  ,avgAudioDelay : " + this.avgAudioDelay);
        }
    }
}
