/*
 * Receives mirroring callbacks from the cast SDK and turns connect, disconnect and error into app
 * state changes on the handler's thread. A connect registers and selects a GardaLorDevice, closes
 * the connect screen and posts a control notification. It also starts pinging the receiver and
 * sends manufacturer info through GardaLorHelper. Disconnect and error undo that setup and, if a
 * session was live, report its duration once, using the shared connected flag and connectTime.
 * Other callbacks only log, and onStartMirrorAuthorization returns false.
 */
package app.gardalor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.i_2;

import com.zaltatro.cast.common.source.IMirrorListener;
import com.zaltatro.cast.common.source.ServiceInfo;
import com.zaltatro.cast.common.source.Statistics;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.DeviceConnectActivity;
import com.vivo.upnpserver.activity.UpnpDeviceSearchActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.gardalor.GardaLorProjectionService;
import com.vivo.upnpserver.capture.CaptureMirrorManager;
import com.vivo.upnpserver.receiver.MediaPushReceiver;
import com.vivo.upnpserver.report.bean.PushFunctionReportBean;
import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PingManager2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;

import app.cast.IdleCastManager;
import history.HistoryManager;
import app.renderer.GardaLorDevice;
import app.report.EventTracker;
import config.ReportConfig;
import callout.CalloutManager;
import callout.DocumentManager;
import app.upnp.UpnpDeviceManager;
import report.ReportManager2;

public class GardaLorMirrorListener implements IMirrorListener {

    private static final String TAG = "GardaLorMirrorListener";
    private Handler handler;
    /**
     * connected and connectTime are written only inside runnables posted to handler, so they
     * change on that thread; a connectTime of -1 means no session is being timed.
     */
    private boolean connected = false;
    private long connectTime = -1;

    public GardaLorMirrorListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onStart(int channel) {
        Logger2.i(TAG, "IMirrorListener onStart: id:" + channel);
    }

    /**
     * Only a DeviceConnectActivity in front is closed, through finishWithResult; any other
     * activity, or none, is left alone.
     */
    private void finishCurrentActivity() {
        Context currentContext = UpnpApplication.getInstance().getCurrentActivityInstance();
        if (currentContext != null) {
            Logger2.i(TAG, " GardaLorMirrorListener currentActivity:" + currentContext.getPackageName());
            if (currentContext instanceof DeviceConnectActivity) {
                Logger2.i(TAG, " GardaLorMirrorListener currentActivity finish");
                ((DeviceConnectActivity) currentContext).finishWithResult();
            }
        }
    }

    @Override
    public void onConnect(ServiceInfo serviceInfo, int ret) {
        Logger2.i(TAG, "IMirrorListener onConnect: serviceInfo:" + serviceInfo.toString());
        // SDK callbacks are handed to the handler, which wraps the main looper when created by
        // GardaLorHelper. The UI, notification and activity calls below run there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger2.i(TAG, "IMirrorListener onConnect: run:");
                connected = true;
                connectTime = System.currentTimeMillis();

                // The device is added, the list refreshed and only then selected, so the selection
                // points at a device already in the list.
                GardaLorDevice device = new GardaLorDevice(serviceInfo.name, 5);
                device.setServiceInfo(serviceInfo);
                UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
                manager.addGardaLorDevice(device);
                manager.refreshDeviceList();
                manager.setCurrentSelectDevice(device);

                CaptureMirrorManager.getInstance().notifyQrConnectResult(true, null);
                CaptureMirrorManager.getInstance().cancelConnect();
                PushStatusMarkUtils.setFloatingBallHidden(true);
                IdleCastManager.getInstance(UpnpApplication.getInstance()).startIdleCastDirect();
                finishCurrentActivity();
                buildAndShowNotification(serviceInfo);
                ReportManager2.reportConnectResult("6", true, null);
                PingManager2.getInstance().startPing(serviceInfo.ip);
                // Sent last, once the UI, notification and ping are set up; it goes back through
                // the helper singleton to the source.
                GardaLorHelper.getInstance().sendManufacturerInfo(serviceInfo);
            }
        });
    }

    @Override
    public void onConnected(ServiceInfo serviceInfo) {
        Logger2.i(TAG, "IMirrorListener onConnected: id:" + serviceInfo.name);
        // Only logs and defers to the interface's default onConnected.
        IMirrorListener.super.onConnected(serviceInfo);
    }

    @Override
    public void onDisconnect(final ServiceInfo serviceInfo, final int reason, int info) {
        Logger2.i(TAG, "IMirrorListener onDisconnect: serviceInfo:" + serviceInfo.toString() + " isConnected " + connected);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The report and toast follow only a session that onConnect started, and setting
                // connected to false stops a later onError or onDisconnect from reporting it
                // again. Example: connectTime 1000 and now 61000 reports 60000 ms.
                if (connected) {
                    // Skips the report when no start was recorded (-1) or when the clock now reads
                    // earlier than the start.
                    if (connectTime > 0 && connectTime < System.currentTimeMillis()) {
                        PushFunctionReportBean reportBean = new PushFunctionReportBean(
                                "1", "10", "4", (System.currentTimeMillis() - connectTime),
                                ReportConfig.entranceType, ReportConfig.entranceDetail,
                                "16".equals(ReportConfig.entranceType) ? ReportConfig.entranceExtra : null);
                        EventTracker.trackSingleEvent("A108|10002", reportBean);
                        connectTime = -1;
                    }
                    UpnpUtils.showToastWithCooldown(UpnpApplication.getInstance(), R.string.disconnect_device);
                    connected = false;
                }
                // The teardown below runs whether or not a session was marked connected.
                HistoryManager.getInstance(UpnpApplication.getInstance()).dismiss();
                UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
                // The device is removed by connectID, while onConnect created it from the service
                // name.
                manager.removeGardaLorDevice(serviceInfo.connectID);
                manager.refreshDeviceList();
                manager.setCurrentSelectDevice(null);
                GardaLorHelper.getInstance().setVersion(null);
                IdleCastManager.getInstance(UpnpApplication.getInstance()).stopIdleCast();
                CalloutManager.getInstance(UpnpApplication.getInstance()).stop();
                DocumentManager.getInstance(UpnpApplication.getInstance()).release();
                PingManager2.getInstance().stopPing();
            }
        });
    }

    @Override
    public void onStop(int channel) {
        Logger2.i(TAG, "IMirrorListener onStop: id:" + channel);
    }

    @Override
    public void onError(final ServiceInfo serviceInfo, final int errCode, final String errMsg) {
        Logger2.i(TAG, "IMirrorListener onError: serviceInfo:" + serviceInfo + ", errCode:" + errCode + ", errMsg:" + errMsg + " isConnected " + connected);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Same session-duration report as onDisconnect, plus a disconnect report timed
                // from ReportConfig.connectStartTime; Math.abs keeps that figure non-negative if
                // the start is later than now. No toast is shown on this path.
                if (connected) {
                    if (connectTime > 0 && connectTime < System.currentTimeMillis()) {
                        PushFunctionReportBean reportBean = new PushFunctionReportBean(
                                "1", "10", "4", (System.currentTimeMillis() - connectTime),
                                ReportConfig.entranceType, ReportConfig.entranceDetail,
                                "16".equals(ReportConfig.entranceType) ? ReportConfig.entranceExtra : null);
                        EventTracker.trackSingleEvent("A108|10002", reportBean);
                        ReportManager2.reportDisconnectFrom(String.valueOf(errCode), "7", ReportConfig.connectProtocol,
                                Math.abs(System.currentTimeMillis() - ReportConfig.connectStartTime));
                        connectTime = -1;
                    }
                    connected = false;
                }
                // Reported even when no session was connected, so a failed connect attempt also
                // delivers a false QR result carrying the error code.
                CaptureMirrorManager.getInstance().notifyQrConnectResult(false, String.valueOf(errCode));
                CaptureMirrorManager.getInstance().cancelConnect();
                HistoryManager.getInstance(UpnpApplication.getInstance()).dismiss();
                UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
                manager.removeGardaLorDevice(serviceInfo.connectID);
                manager.refreshDeviceList();
                manager.setCurrentSelectDevice(null);
                GardaLorHelper.getInstance().setVersion(null);
                IdleCastManager.getInstance(UpnpApplication.getInstance()).stopIdleCast();
                CalloutManager.getInstance(UpnpApplication.getInstance()).stop();
                DocumentManager.getInstance(UpnpApplication.getInstance()).release();
                // Unlike onDisconnect, this path also stops GardaLorProjectionService.
                Intent intent = new Intent(UpnpApplication.getInstance(), GardaLorProjectionService.class);
                UpnpApplication.getInstance().stopService(intent);
                // The assignment stores the error code in ReportConfig.lastErrorCode and passes
                // that same string as the third argument.
                ReportManager2.reportConnectResult("6", false, ReportConfig.lastErrorCode = String.valueOf(errCode));
                PingManager2.getInstance().stopPing();
            }
        });
    }

    @Override
    public boolean onStartMirrorAuthorization() {
        Logger2.i(TAG, "IMirrorListener onStartMirrorAuthorization");
        // Returns false unconditionally, with nothing else done.
        return false;
    }

    @Override
    public void onMirrorModeChange(int what) {
        Logger2.i(TAG, "IMirrorListener onMirrorModeChange: what:" + what);
    }

    @Override
    public void onStatistics(Statistics statistics) {
        Logger2.verbose(TAG, "IMirrorListener onStatistics: stat:" + statistics);
    }


    /**
     * 构建通知/控制栏
     */
    private void buildAndShowNotification(final ServiceInfo serviceInfo) {
        // Called from onConnect on the handler thread, after the device has been selected.
        Context context = UpnpApplication.getInstance();
        Logger2.i(TAG, "updateNotification() ");
        i_2 targetNotificationBuilder = UpnpUtils.createNotificationBuilder(context, context.getString(R.string.safe_center_channel));

        // The resource text is trimmed and one space appended, and the result is used as the
        // format pattern for the device name; a resource "Casting to %s" and the name TV give
        // "Casting to TV ".
        String deviceName = String.format(context.getString(R.string.screen_cast_device).trim() + " ", serviceInfo.name);
        Intent intent = new Intent(context, UpnpDeviceSearchActivity.class);
        intent.putExtra("device_search_source_key", 2);
        intent.putExtra("from_where", 4);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification opens the device search activity with the source and origin
        // extras, using request code 0 and FLAG_IMMUTABLE.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // Seconds since the epoch, truncated to int; both broadcast intents share this code but
        // carry different actions, so the two PendingIntents stay distinct.
        int requestCode = (int) (System.currentTimeMillis() / 1000L);
        Intent disconnectIntent = new Intent(context, MediaPushReceiver.class);
        disconnectIntent.setAction("com.vivo.upnpserver.disconnect");
        PendingIntent networkRequest1 = PendingIntent.getBroadcast(context, requestCode, disconnectIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent showPanelIntent = new Intent(context, MediaPushReceiver.class);
        showPanelIntent.setAction("com.vivo.upnpserver.panel");
        PendingIntent networkRequest2 = PendingIntent.getBroadcast(context, requestCode, showPanelIntent, PendingIntent.FLAG_IMMUTABLE);

        // The builder calls receive the current time, PRIORITY_HIGH, the formatted name and the
        // content intent. They also receive two actions: control panel wired to the panel
        // broadcast and disconnect wired to the disconnect broadcast.
        targetNotificationBuilder.y(System.currentTimeMillis())
                .v(true)
                .t(Notification.PRIORITY_HIGH)
                .f(false)
                .k(deviceName)
                .i(contentIntent).a(0, context.getString(R.string.control_panel), networkRequest2)
                .a(0, context.getString(R.string.disconnect), networkRequest1)
                .r(true);
        // The extras carry a summary icon resource and an always-expand flag and are handed to the
        // builder's o.
        Bundle extras = new Bundle();
        extras.putInt("vivo.summaryIconRes", R.drawable.screen_cast);
        extras.putBoolean("custom_always_expand", true);
        targetNotificationBuilder.w(R.drawable.ic_launcher);
        targetNotificationBuilder.o(extras);
        Notification connectedNotification = targetNotificationBuilder.c();
        // Assigning defaults replaces any default flags the builder set, leaving sound as the only
        // one.
        connectedNotification.defaults = Notification.DEFAULT_SOUND;//通知增加声音
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 10157 makes a later connect replace this notification instead of adding a
        // second one.
        manager.notify(10157, connectedNotification);
    }

}
