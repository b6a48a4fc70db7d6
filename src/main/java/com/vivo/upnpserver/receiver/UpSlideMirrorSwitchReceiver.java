/*
 * Responds to the system UI mirror tile being switched off by tearing down the cast. A Wi-Fi
 * Display that is casting with no tracked device is disconnected at once. After 300 ms, the
 * tracked device is disconnected, or only the search is stopped while a snap-screen cast is
 * active. It also closes the device connect page, closes the FAQ page on tablets, and reports the
 * disconnect duration.
 */
package com.vivo.upnpserver.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.vivo.upnpserver.activity.DeviceConnectActivity;
import com.vivo.upnpserver.activity.FAQActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.snapcast.SnapCastManager;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.UpnpUtils;

import app.renderer.PlaceholderDevice;

import app.upnp.CastManager;
import app.upnp.UpnpDeviceManager;

import app.cast.WifiDisplayController;

import app.device.RemoteDevice2;

import config.ReportConfig;

import report.ReportManager2;

/**
 * @description: 上滑镜像磁贴关闭广播
 */
public class UpSlideMirrorSwitchReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if ("com.vivo.systemui.switch.state.changed".equals(intent.getAction())) {
            Logger2.debug("UpSlideMirrorSwitchReceiver", " UpSlideMirrorSwitchReceiver onReceive ");
            // This covers a Wi-Fi Display cast that the device manager does not track; the delayed
            // step below acts only on the tracked device.
            if (UpnpDeviceManager.getInstance().getCurrentDevice() == null && WifiDisplayController.isCasting(UpnpApplication.getInstance())) {
                WifiDisplayController.getInstance().disconnectWifiDisplay2();
            }
            // The current device is read inside the runnable, so the decision uses the state 300
            // ms later rather than the state at receive time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
                    // Placeholder devices are disconnected directly; every other case, including
                    // null, goes through CastManager.
                    if (currentDevice instanceof PlaceholderDevice) {
                        currentDevice.disconnect();
                    } else {
                        if (SnapCastManager.instance.isCastingToSnapScreen()) {
                            Logger2.debug("UpSlideMirrorSwitchReceiver", "此场景仅停止搜索，不断开，否则随拍屏会被断开 ");
                            CastManager.getInstance().stopSearch();
                        } else {
                            CastManager.getInstance().disconnectCast();
                        }
                    }
                    UpnpUtils.collapseStatusBar(context);
                }
            }, 300);
            // These page closings run right away, before the delayed teardown fires.
            Activity currentActivityInstance = UpnpApplication.getInstance().getCurrentActivityInstance();
            if (currentActivityInstance != null && currentActivityInstance instanceof DeviceConnectActivity) {
                ((DeviceConnectActivity) currentActivityInstance).finishWithResult();
            }
            if (currentActivityInstance != null && (currentActivityInstance instanceof FAQActivity) && UpnpUtils.isTabletDevice()) {
                ((FAQActivity) currentActivityInstance).close();
            }
            // The duration is the absolute gap from ReportConfig.startTime, reported with source
            // code "2" for this tile.
            ReportManager2.reportDisconnectFrom(null, "2", ReportConfig.sourceTag, Math.abs(System.currentTimeMillis() - ReportConfig.startTime));
        }
    }
}
