/*
 * Handles the two actions sent from the cast notification's buttons. Disconnect stops the current
 * cast device, clears the matching selection in the device manager, and reports the click and the
 * session duration. Panel collapses the status bar and tells the application's play observers to
 * show the player. Both paths read the current device from the device manager. When there is none,
 * they cancel the notification instead of reporting a click with a device type.
 */
package com.vivo.upnpserver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.report.bean.ButtonNameReportBean;
import com.vivo.upnpserver.report.bean.NotificationClickReportBean;
import com.vivo.upnpserver.service.LocalPushServiceManager;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.UpnpUtils;

import app.report.EventTracker;

import app.renderer.ZenlerenDevice;
import app.renderer.MaxHubDevice;

import app.upnp.UpnpDeviceManager;

import app.device.RemoteDevice2;

import config.ReportConfig;

import report.ReportManager2;

/**
 * Receives the media push notification's disconnect and control panel actions
 *
 */
public class MediaPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.info("MediaPushReceiver", "MediaPushReceiver onReceive()");
        LogBufferUtils.logWithTag("MediaPushReceiver", "MediaPushReceiver onReceive()");

        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals("com.vivo.upnpserver.disconnect")) {
            Logger2.info("MediaPushReceiver", "MediaPushReceiver onReceive() : disconnect");
            LogBufferUtils.logWithTag("MediaPushReceiver", "MediaPushReceiver onReceive() : disconnect");
            // The shade is collapsed before any device work, so it closes even when no current
            // device is found.
            UpnpUtils.collapseStatusBar(context);
            UpnpDeviceManager deviceManager = UpnpDeviceManager.getInstance();
            RemoteDevice2 currentDevice = deviceManager.getCurrentDevice();
            if (currentDevice != null) {
                // This device class ends its session through stopMirror rather than disconnect;
                // every other device type uses the common disconnect call.
                if (currentDevice instanceof MaxHubDevice) {
                    MaxHubDevice maxHubDevice = (MaxHubDevice) currentDevice;
                    maxHubDevice.stopMirror();
                } else {
                    currentDevice.disconnect();
                }
                // Zenleren devices clear the current device; every other type only clears the
                // current selected device.
                if (currentDevice instanceof ZenlerenDevice) {
                    deviceManager.setCurrentZenlerenSelectDevice(null);
                } else {
                    deviceManager.setCurrentSelectDevice(null);
                }
                // The click report carries the device's numeric type as text plus a button code:
                // "1" here for disconnect, "3" in the panel branch below.
                NotificationClickReportBean clickBean = new NotificationClickReportBean(String.valueOf(currentDevice.getType()), "1");
                EventTracker.trackSingleEvent("A108|25|1|10", clickBean);
            } else {
                // With no current device there is no session to end, so only the notification is
                // cancelled and no click event is tracked.
                LocalPushServiceManager.getInstance().cancelNotification3(context);
            }
            ButtonNameReportBean reportBean = new ButtonNameReportBean("1");
            EventTracker.trackTraceEvent("A108|10008", reportBean);
            // The duration is the absolute gap between now and ReportConfig.startTime, so it is
            // never negative. For example, a start of 10000 and a now of 4000 give 6000.
            ReportManager2.reportDisconnectFrom(null, "1", ReportConfig.sourceTag, Math.abs(System.currentTimeMillis() - ReportConfig.startTime));
        } else if (action.equals("com.vivo.upnpserver.panel")) {
            Logger2.info("MediaPushReceiver", "MediaPushReceiver onReceive() : control panel");
            LogBufferUtils.logWithTag("MediaPushReceiver", "MediaPushReceiver onReceive() : control panel");
            UpnpUtils.collapseStatusBar(context);
            // Observers registered on the application decide how the playback panel is shown; this
            // receiver only triggers them.
            UpnpApplication.getInstance().notifyShowPlayObservers();

            ButtonNameReportBean reportBean = new ButtonNameReportBean("3");
            EventTracker.trackTraceEvent("A108|10008", reportBean);

            RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
            if (currentDevice != null) {
                NotificationClickReportBean clickBean = new NotificationClickReportBean(String.valueOf(currentDevice.getType()), "3");
                EventTracker.trackSingleEvent("A108|25|1|10", clickBean);
            } else {
                LocalPushServiceManager.getInstance().cancelNotification3(context);
            }

        }
    }

}
