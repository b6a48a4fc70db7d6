/*
 * Reacts to Wi-Fi P2P broadcasts for a pending MiracastDevice by turning the network detailed
 * state into telemetry, a stored per-device config value and UI cleanup. The shared static
 * ReportConfig fields pendingCastDevice and userDisconnect decide whether and how each state is
 * handled. On FAILED it sends error and result reports and, for a group-creation failure, stores a
 * config value keyed by getDeviceId3(). On a DISCONNECTED not started by the user it reports,
 * hides loading, stops pinging and closes the guide activity. On CONNECTED it pings the group
 * owner and may store a success value.
 */
package com.vivo.upnpserver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import androidx.annotation.RequiresApi;

import app.presentation.BackgroundCastUtil;

import com.vivo.upnpserver.activity.VClockGuideActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.report.bean.MirrorScreenErrorInfoBean;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.LogUtils2;
import com.vivo.upnpserver.utils.PingManager2;

import config.ReportConfig;

import app.device.RemoteDevice2;

import app.upnp.UpnpDeviceManager;

import app.renderer.MiracastDevice;

import report.ReportManager2;

import app.report.EventTracker;

public class WifiP2PStatusReceiver extends BroadcastReceiver {

    /**
     * The API 29 requirement matches WifiP2pGroup.getFrequency, which the CONNECTED branch calls.
     */
    @RequiresApi(api = 29)
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        // Everything below depends on this extra; when it is missing the method only writes two
        // log lines and changes no state.
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
        // These three custom extras must all be present for the detailed Miracast error report; if
        // any is missing the generic mirror error report is sent instead.
        String failedType = intent.getStringExtra("vivo_p2p_connection_type");
        String failedStep = intent.getStringExtra("vivo_p2p_failed_step");
        String failedReason = intent.getStringExtra("vivo_p2p_connection_end_reason");
        // -2 when the extra is absent
        int connectType = intent.getIntExtra("vivo_p2p_is_group_owner", -2);
        LogUtils2.i("WifiP2PStatusReceiver", " WifiP2PStatusReceiver networkInfo " + networkInfo);
        LogBufferUtils.logWithTag("WifiP2PStatusReceiver", " WifiP2PStatusReceiver networkInfo " + networkInfo);
        if (networkInfo != null) {
            // States are compared by enum name, so only FAILED, DISCONNECTED and CONNECTED lead to
            // action; any other state, such as CONNECTING, is only logged.
            String detailState = networkInfo.getDetailedState().name();
            // Device-specific work in each branch needs this pending device to be a
            // MiracastDevice; the logged hasConfigDevice value is null when no device is pending.
            RemoteDevice2 device = ReportConfig.pendingCastDevice;
            LogUtils2.i("WifiP2PStatusReceiver", " WifiP2PStatusReceiver detailState:" + detailState + " by user " +
                    ReportConfig.userDisconnect + ",failedType " + failedType + ",failedStep:" + failedStep + ",failedReason:"
                    + failedReason + ",connectType:" + connectType + ",hasConfigDevice:" + ((device == null) ? null : UpnpDeviceManager.getInstance().hasConfigDevice(device.getDeviceId3())) + ",detailState:" + detailState
            );
            LogBufferUtils.logWithTag("WifiP2PStatusReceiver", " WifiP2PStatusReceiver detailState:" + detailState + " by user " +
                    ReportConfig.userDisconnect + ",failedType " + failedType + ",failedStep:" + failedStep + ",failedReason:"
                    + failedReason + ",connectType:" + connectType + ",hasConfigDevice:" + ((device == null) ? null : UpnpDeviceManager.getInstance().hasConfigDevice(device.getDeviceId3())) + ",detailState:" + detailState
            );
            if (NetworkInfo.DetailedState.FAILED.name().equals(detailState)) {
                if (device != null) {
                    if (device instanceof MiracastDevice) {
                        if (failedType != null && failedStep != null && failedReason != null) {
                            ReportManager2.reportMiracastConnectError(device, networkInfo, failedStep, failedReason, failedType);
                        } else {
                            ReportManager2.reportMirrorConnectError(device, networkInfo);
                        }
                        // The failure code goes into shared config and is passed to both result
                        // reports that follow.
                        ReportConfig.connectErrorCode = "2002";
                        ReportConfig.connectStartTime = System.currentTimeMillis();
                        ReportManager2.doConnectDeviceResultReport("0", "1", ReportConfig.connectErrorCode);
                        ReportManager2.reportConnectResult("2", false, ReportConfig.connectErrorCode);
                        // With connectType 1 and no stored config for the device, only a log line
                        // results and nothing is stored.
                        if (connectType == 1) {
                            if (!UpnpDeviceManager.getInstance().hasConfigDevice(device.getDeviceId3())) {
                                LogUtils2.i("WifiP2PStatusReceiver", "WifiP2PStatusReceiver not config, connect failed by go, no need to config ");
                                LogBufferUtils.logWithTag("WifiP2PStatusReceiver", "WifiP2PStatusReceiver not config, connect failed by go, no need to config ");
                            }
                        }
                        // Only a group-creation failure stores anything: connectType 1 or -1 with
                        // an existing entry stores 4, while 0 or -1 with no entry stores 2. For
                        // example, -1 with no entry fails the first test and stores 2, 0 with an
                        // entry stores nothing, and an absent extra (-2) never stores.
                        if (failedStep != null && "group_created_failed".equals(failedStep)) {
                            if ((connectType == 1 || connectType == -1) && UpnpDeviceManager.getInstance().hasConfigDevice(device.getDeviceId3())) {
                                LogUtils2.i("WifiP2PStatusReceiver", "WifiP2PStatusReceiver connect failed by go or unknown, remember it");
                                LogBufferUtils.logWithTag("WifiP2PStatusReceiver", "WifiP2PStatusReceiver connect failed by go or unknown, remember it");
                                UpnpDeviceManager.getInstance().setConfigDevice(device.getDeviceId3(), 4);
                            } else {
                                if ((connectType == 0 || connectType == -1) && !UpnpDeviceManager.getInstance().hasConfigDevice(device.getDeviceId3())) {
                                    LogUtils2.i("WifiP2PStatusReceiver", "WifiP2PStatusReceiver first connect failed by gc or unknown, remember it");
                                    LogBufferUtils.logWithTag("WifiP2PStatusReceiver", "WifiP2PStatusReceiver first connect failed by gc or unknown, remember it");
                                    UpnpDeviceManager.getInstance().setConfigDevice(device.getDeviceId3(), 2);
                                }
                            }
                        }
                        // Clearing the pending device makes later broadcasts for this attempt skip
                        // all device-specific work.
                        ReportConfig.pendingCastDevice = null;
                    }
                }
            } else if (NetworkInfo.DetailedState.DISCONNECTED.name().equals(detailState) && !ReportConfig.userDisconnect) {
                if (device != null) {
                    if (device instanceof MiracastDevice) {
                        reportConnectError(device, networkInfo);

                    }
                }
                ReportConfig.userDisconnect = false;

                // This cleanup runs whatever the pending device is, even none: loading is hidden,
                // the ping started on CONNECTED is stopped, and VClockGuideActivity is finished if
                // it is the current activity.
                BackgroundCastUtil.setLoadingVisible(context, false);
                PingManager2.getInstance().stopPing();
                if (UpnpApplication.getInstance().getCurrentActivityInstance() instanceof VClockGuideActivity) {
                    UpnpApplication.getInstance().getCurrentActivityInstance().finish();
                }
            } else if (NetworkInfo.DetailedState.CONNECTED.name().equals(detailState)) {
                if (device != null) {
                    if (device instanceof MiracastDevice) {
                        // The P2P info and group extras come with the connection-changed action,
                        // so pinging and frequency capture happen only for that action.
                        if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(intent.getAction())) {
                            WifiP2pInfo p2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                            String ip = p2pInfo.groupOwnerAddress.getHostAddress();
                            LogUtils2.debug("WifiP2PStatusReceiver", "WifiP2PStatusReceiver p2pInfo: " + ip);
                            PingManager2.getInstance().startPing(ip);
                            if (p2pInfo.groupFormed) {
                                WifiP2pGroup group = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
                                int frequency = group.getFrequency();
                                ReportManager2.connectRetryCount = frequency;
                            }
                        }
                        // A success with no connectType extra (-2) on a device whose stored config
                        // passes isConfigDeviceGo stores 3.
                        if (UpnpDeviceManager.getInstance().hasConfigDevice(device.getDeviceId3()) && connectType == -2 && UpnpDeviceManager.getInstance().isConfigDeviceGo(device.getDeviceId3())) {
                            LogUtils2.i("WifiP2PStatusReceiver", "WifiP2PStatusReceiver connect success by go, remember it");
                            LogBufferUtils.logWithTag("WifiP2PStatusReceiver", "WifiP2PStatusReceiver connect success by go, remember it");
                            UpnpDeviceManager.getInstance().setConfigDevice(device.getDeviceId3(), 3);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends one event with error code 2001, built from shared ReportConfig values, the device UUID
     * and the network info text; it is called only on an unexpected DISCONNECTED for a Miracast
     * device.
     */
    private void reportConnectError(RemoteDevice2 device, NetworkInfo networkInfo) {
        MirrorScreenErrorInfoBean bean = new MirrorScreenErrorInfoBean(ReportConfig.protocolType, "2001", networkInfo.toString(), device.getUuid(), ReportConfig.entFrom,
                ReportConfig.qrFrom);
        EventTracker.trackSingleEvent("A108|10025", bean);
    }

}
