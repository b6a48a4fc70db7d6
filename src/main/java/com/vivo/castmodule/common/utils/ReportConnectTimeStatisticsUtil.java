/*
 * Collects connection timings for a cast session and reports them through ReportManager once video
 * starts rendering. Each start method stamps a field with System.currentTimeMillis(), and the
 * matching stop method overwrites it with the elapsed milliseconds, so a field holds an epoch
 * stamp between the two calls and a duration after the stop. Timings from the peer arrive as
 * SourceConnectWaitTimeInfo or SinkConnectWaitTimeInfo. On a pad, setVideoRendering and
 * saveSourceConnectWaitTimeInfo work together so the initiator's report fires once both the
 * rendering flag and the peer's info are present, in either order. After a report, the cast,
 * agree, channel and scan values are reset for the next connection.
 */
package com.vivo.castmodule.common.utils;

import android.text.TextUtils;

import com.vivo.castmodule.CastNetworkManager;
import com.vivo.castmodule.common.ReportManager;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castsdk.sdk.common.gson.SinkConnectWaitTimeInfo;
import com.vivo.castsdk.sdk.common.gson.SourceConnectWaitTimeInfo;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.easy.logger.EasyLog;

import java.util.HashMap;
import java.util.Map;

public class ReportConnectTimeStatisticsUtil {
    public static final String TAG = "ReportConnectTimeStatisticsUtil";
    /**
     * Like the other timing fields below, holds a start stamp in epoch milliseconds until its stop
     * method runs, then the elapsed duration; saveSourceConnectWaitTimeInfo may overwrite it with
     * the peer's value instead.
     */
    private long sourceAgreeConnectTime;
    private long acceptConnectionTime;
    private long castScreenConnectTime;
    private long connectTime;
    private long connectBaseTotalTime;
    private long checkConnectStateTime;
    private long sourceAgreeRecordTime;
    /**
     * Set through setVideoRendering; it also keeps stopCastScreenConnectTime from converting
     * castScreenConnectTime a second time.
     */
    private boolean isVideoRendering = false;
    private boolean isLocalInitiateConnect = false;
    /**
     * Channel type sent with the report; it is taken from the peer's info and reset to 0 after
     * each report.
     */
    private int remoteChannelType;
    /**
     * Milliseconds from scan start to the first device seen, or -1 when no device has been seen
     * since the last reset.
     */
    private long firstDeviceScanTime = -1;
    private long startScanDeviceTime;
    /**
     * Maps a device id to the milliseconds from scan start until that device was first seen; later
     * sightings of the same id keep the first value.
     */
    private final Map<String, Long> scanDeviceDetailTimeMap = new HashMap<>();
    private long sourceAgreeCastServiceTime;
    private long sinkAgreeCastServiceTime;
    private long checkAppAuthorizationTime;
    private long connectVideoControlTime;
    /**
     * Peer timings kept until a report uses them or rendering stops; a non-null value lets
     * setVideoRendering(true) report right away.
     */
    private SourceConnectWaitTimeInfo sourceConnectWaitTimeInfo;

   public long getSourceAgreeConnectTime() {
        return sourceAgreeConnectTime;
    }

    public long getSourceAgreeRecordTime(){
        return sourceAgreeRecordTime;
    }

    public boolean isLocalInitiateConnect() {
        return isLocalInitiateConnect;
    }

    public boolean isVideoRendering() {
        return isVideoRendering;
    }

    /**
     * Takes the peer's agree and record durations in place of any local values. If video is
     * already rendering, the report fires now; otherwise setVideoRendering(true) fires it later
     * using the stored info.
     */
    public void saveSourceConnectWaitTimeInfo(SourceConnectWaitTimeInfo sourceConnectWaitTimeInfo) {
        this.sourceConnectWaitTimeInfo = sourceConnectWaitTimeInfo;
        sourceAgreeConnectTime = sourceConnectWaitTimeInfo.getSourceAgreeConnectTime();
        sourceAgreeRecordTime = sourceConnectWaitTimeInfo.getSourceAgreeRecordTime();
        remoteChannelType = sourceConnectWaitTimeInfo.getChannelType();
        if (isVideoRendering()) {
            sinkConnectSourceTime();
        }
    }

    public void setLocalInitiateConnect(boolean isLocalInitiateConnect) {
        this.isLocalInitiateConnect = isLocalInitiateConnect;
    }

    /**
     * Only pads get past the early return; on other devices the flag is set, but nothing is
     * reported or cleared.
     */
    public void setVideoRendering(boolean videoRendering) {
        isVideoRendering = videoRendering;
        if (!FtDeviceInfo.isPad()) {
            return;
        }
        if (isVideoRendering) {
            // Local side initiated: report success, and compute the timings now only if the peer's
            // info has already arrived.
            if (isLocalInitiateConnect()) {
                ReportManager.getInstance().putConnectDeviceSuccess();
                if (sourceConnectWaitTimeInfo != null) {
                    sinkConnectSourceTime();
                }
            } else {
                // Remote side initiated: report the accepted request, then send this side's sink
                // agree and video control durations, plus the refreshed Wi-Fi channel type, to the
                // source.
                ReportManager.getInstance().putReceiveConnectionRequestSuccess(true, true, 0);
                SinkConnectWaitTimeInfo sinkConnectWaitTimeInfo = new SinkConnectWaitTimeInfo();
                sinkConnectWaitTimeInfo.setSinkAgreeCastServiceTime(sinkAgreeCastServiceTime);
                sinkConnectWaitTimeInfo.setConnectVideoControlTime(connectVideoControlTime);
                sinkConnectWaitTimeInfo.setChannelType(CastNetworkManager.getInstance().refreshWifiChannelType());
                CastSink.getInstance().sendBinaryEventToSource(sinkConnectWaitTimeInfo);
            }
            ReportManager.getInstance().setStatisticsScreenStartTime(System.currentTimeMillis());
        } else {
            // Rendering stopped: discard the peer info so it cannot leak into the next session's
            // report.
            sourceConnectWaitTimeInfo = null;
        }
    }

    /**
     * Reads durations, so the matching stop methods must have run first. Example:
     * checkConnectState 300 + connect 500 + accept 400 - sourceAgreeConnect 200 gives 1000 ms.
     */
    public void sinkConnectSourceConnectBaseTime() {
        connectBaseTotalTime = checkConnectStateTime + connectTime + acceptConnectionTime - sourceAgreeConnectTime;
        EasyLog.debug(TAG, "SinkConnectSourceConnectBaseTime: ", connectBaseTotalTime, " = (", checkConnectStateTime, " + ", connectTime, " + ", acceptConnectionTime, ") - ", sourceAgreeConnectTime);
    }

    public void sinkConnectSourceTime() {
        sinkConnectSourceConnectBaseTime();
        // Continuing the example with castScreen 5000 and sourceAgreeRecord 300: 5000 - 200 - 300
        // - (1000 - 300) = 3800 ms.
        long cssTime = castScreenConnectTime - sourceAgreeConnectTime - sourceAgreeRecordTime - (connectBaseTotalTime - checkConnectStateTime);
        EasyLog.debug(TAG, "sinkConnectSourceCastScreenTime: ", cssTime, " = ", castScreenConnectTime, " - ", sourceAgreeConnectTime, " - ", sourceAgreeRecordTime, " - (", connectBaseTotalTime, " - ", checkConnectStateTime, ")");
        String deviceId = P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId();
        // Stays -1 when there are no scan results, when the connected device id is empty, or when
        // that id was never seen in the scan.
        long firstScanTime = -1;
        if (!scanDeviceDetailTimeMap.isEmpty() && !TextUtils.isEmpty(deviceId)) {
            firstScanTime = scanDeviceDetailTimeMap.getOrDefault(deviceId, -1L);
        }
        ReportManager.getInstance().putObveZoConnectSuccess(connectBaseTotalTime, cssTime, firstDeviceScanTime, connectVideoControlTime, firstScanTime, remoteChannelType);
        // Reset so that a later session does not reuse these values.
        sourceConnectWaitTimeInfo = null;
        castScreenConnectTime = 0;
        sourceAgreeConnectTime = 0;
        sourceAgreeRecordTime = 0;
        remoteChannelType = 0;
        connectBaseTotalTime = 0;
        checkConnectStateTime = 0;
        firstDeviceScanTime = -1;
        scanDeviceDetailTimeMap.clear();
    }

    public void sourceConnectSinkConnectBaseTime() {
        // Same shape as the sink-to-source base, but it uses app authorization and the peer's sink
        // agree time. Example: 200 + 500 + 400 - 100 = 1000 ms.
        connectBaseTotalTime = checkAppAuthorizationTime + connectTime + acceptConnectionTime - sinkAgreeCastServiceTime;
        EasyLog.debug(TAG, "SourceConnectSinkConnectBaseTime: ", connectBaseTotalTime, " = (", checkAppAuthorizationTime, " + ", connectTime, " + ", acceptConnectionTime, ") - ", sinkAgreeCastServiceTime);
    }

    /**
     * The peer's values replace the local sink agree time, video control time and channel type
     * before anything is computed.
     */
    public void sourceConnectSinkTime(SinkConnectWaitTimeInfo sinkConnectWaitTimeInfo) {
        sinkAgreeCastServiceTime = sinkConnectWaitTimeInfo.getSinkAgreeCastServiceTime();
        connectVideoControlTime = sinkConnectWaitTimeInfo.getConnectVideoControlTime();
        remoteChannelType = sinkConnectWaitTimeInfo.getChannelType();
        sourceConnectSinkConnectBaseTime();
        // With castScreen 5000, sourceAgreeConnect 200, sourceAgreeRecord 300, sinkAgree 100, base
        // 1000 and authorization 200: 5000 - 200 - 300 - 100 - 800 = 3600 ms.
        long cssTime = castScreenConnectTime - sourceAgreeConnectTime - sourceAgreeRecordTime - sinkAgreeCastServiceTime - (connectBaseTotalTime - checkAppAuthorizationTime);
        EasyLog.debug(TAG, "SourceConnectSinkCastScreenTime: ", cssTime, " = ", castScreenConnectTime, " - ", sourceAgreeConnectTime, " - ", sourceAgreeRecordTime, " - ", sinkAgreeCastServiceTime, " - (", connectBaseTotalTime, " - ", checkAppAuthorizationTime, ")");

        String deviceId = P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId();
        long firstScanTime = -1;
        if (!scanDeviceDetailTimeMap.isEmpty() && !TextUtils.isEmpty(deviceId)) {
            firstScanTime = scanDeviceDetailTimeMap.getOrDefault(deviceId, -1L);
        }
        ReportManager.getInstance().putObveZoConnectSuccess(connectBaseTotalTime, cssTime, firstDeviceScanTime, connectVideoControlTime, firstScanTime, remoteChannelType);
        castScreenConnectTime = 0;
        sourceAgreeConnectTime = 0;
        sourceAgreeRecordTime = 0;
        remoteChannelType = 0;
        sinkAgreeCastServiceTime = 0;
        connectBaseTotalTime = 0;
        checkAppAuthorizationTime = 0;
        firstDeviceScanTime = -1;
        scanDeviceDetailTimeMap.clear();
    }

    public void startAcceptConnectionTime() {
        acceptConnectionTime = System.currentTimeMillis();
        // Clearing the rendering flag lets a later stopCastScreenConnectTime convert the cast
        // timer again; on pads it also drops stale peer info.
        setVideoRendering(false);
    }

    public void startCastScreenConnectTime() {
        castScreenConnectTime = System.currentTimeMillis();
        // Marks this side as the initiator so that setVideoRendering(true) takes the local branch.
        setLocalInitiateConnect(true);
    }

    public void startConnectTime() {
        connectTime = System.currentTimeMillis();
    }

    public void startCheckConnectStateTime() {
        checkConnectStateTime = System.currentTimeMillis();
    }

    public void startScanDeviceTime() {
        startScanDeviceTime = System.currentTimeMillis();
        // Each scan starts with an empty sighting map, so first-seen times are measured from this
        // scan.
        firstDeviceScanTime = -1;
        scanDeviceDetailTimeMap.clear();
    }

    public void startSourceAgreeConnectTime() {
        sourceAgreeConnectTime = System.currentTimeMillis();
    }

    public void startSourceAgreeRecordTime() {
        sourceAgreeRecordTime = System.currentTimeMillis();
    }
     public void startSinkAgreeCastServiceTime() {
        sinkAgreeCastServiceTime = System.currentTimeMillis();
    }

    public void startSourceAgreeCastServiceTime() {
        sourceAgreeCastServiceTime = System.currentTimeMillis();
    }

    public void startCheckAppAuthorizationTime() {
        checkAppAuthorizationTime = System.currentTimeMillis();
        // Ends the source agree cast service timer here, so that duration runs up to the start of
        // the authorization check.
        stopSourceAgreeCastServiceTime();
    }

    public void startConnectVideoControlTime() {
        connectVideoControlTime = System.currentTimeMillis();
    }

    public void stopAcceptConnectionTime() {
        // Needs startAcceptConnectionTime first; without it the result is the milliseconds since
        // the epoch.
        acceptConnectionTime = System.currentTimeMillis() - acceptConnectionTime;
    }

    public void stopCastScreenConnectTime() {
        // Only the first stop after rendering was cleared converts the stamp; a repeated call
        // would subtract a duration from the clock.
        if (isVideoRendering){
            return;
        }
        castScreenConnectTime = System.currentTimeMillis() - castScreenConnectTime;
        // Turning rendering on may trigger the report through setVideoRendering.
        setVideoRendering(true);
    }

    public void stopConnectTime() {
        connectTime = System.currentTimeMillis() - connectTime;
    }

    public void stopCheckConnectStateTime() {
        checkConnectStateTime = System.currentTimeMillis() - checkConnectStateTime;
    }

    public void stopScanDeviceTime(String deviceId) {
        long scanTime = System.currentTimeMillis() - startScanDeviceTime;
        // An empty map means this is the first device found in the scan.
        if (scanDeviceDetailTimeMap.isEmpty()) {
            firstDeviceScanTime = scanTime;
        }
        // Only the first sighting time for each device is kept.
        if (!scanDeviceDetailTimeMap.containsKey(deviceId)) {
            scanDeviceDetailTimeMap.put(deviceId, scanTime);
        }
    }

    public void stopSourceAgreeConnectTime() {
        sourceAgreeConnectTime = System.currentTimeMillis() - sourceAgreeConnectTime;
    }

    public void stopSourceAgreeRecordTime() {
        sourceAgreeRecordTime = System.currentTimeMillis() - sourceAgreeRecordTime;
    }
    public void stopSinkAgreeCastServiceTime() {
        sinkAgreeCastServiceTime = System.currentTimeMillis() - sinkAgreeCastServiceTime;
    }

    public void stopSourceAgreeCastServiceTime() {
        sourceAgreeCastServiceTime = System.currentTimeMillis() - sourceAgreeCastServiceTime;
    }
    public void stopCheckAppAuthorizationTime() {
        checkAppAuthorizationTime = System.currentTimeMillis() - checkAppAuthorizationTime;
    }
    public void stopConnectVideoControlTime() {
        connectVideoControlTime = System.currentTimeMillis() - connectVideoControlTime;
    }
}
