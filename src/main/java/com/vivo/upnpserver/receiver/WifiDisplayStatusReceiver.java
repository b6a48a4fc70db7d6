/*
 * Tracks the platform Wi-Fi Display (Miracast) status broadcast and turns each active-display
 * state into cast bookkeeping. onReceive reads the state through reflection and lets
 * handleDisplayState forward the raw status to WifiDisplayController, then branches. CONNECTING
 * arms a connect attempt. CONNECTED completes the attempt for a selected MiracastDevice, starts
 * the notification service and records timings. NOT_CONNECTED either reports a failed attempt or
 * tears down an established mirror. The fields mTryToConnect, mConnectedMiracast and startTime
 * carry this state from one broadcast to the next only while the same instance receives them.
 */
package com.vivo.upnpserver.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;

import config.ReportConfig;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.DeviceConnectActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.capture.CaptureMirrorManager;
import com.vivo.upnpserver.report.bean.MirrorConnectSuccessInfoBean;
import com.vivo.upnpserver.report.bean.PushFunctionReportBean;
import com.vivo.upnpserver.sdk.ConnInfo;
import com.vivo.upnpserver.sdk.UpnpSdkService;
import com.vivo.upnpserver.service.UpnpWfdNotificationService;
import com.vivo.upnpserver.snapcast.SnapCastManager;
import com.vivo.upnpserver.utils.DialogUtil;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PingManager2;
import com.vivo.upnpserver.utils.SystemPropertyUtils;
import com.vivo.upnpserver.utils.UpnpUtils;

import app.renderer.DlnaDevice;
import app.renderer.MiracastDevice;

import app.upnp.CastManager;
import app.upnp.UpnpDeviceManager;

import app.device.RemoteDevice2;

import app.report.EventTracker;
import report.ReportManager2;
import obdeto.ObdeToManager;
import cast.devicescan.ScanDeviceManager;
import app.tracking.ReportBuilder;

import callback.DialogCallback;

import app.cast.AudioPushBiz;
import app.cast.DocumentPushBiz;
import app.cast.IdleCastManager;
import app.cast.ImagePushBiz;
import app.cast.NfcCastManager;
import app.cast.UpnpServerManager;
import app.cast.WifiDisplayController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Receiver miracast device connect info receive
 *
 */
public class WifiDisplayStatusReceiver extends BroadcastReceiver {
    /**
     * These match the platform WifiDisplayStatus active-display states: not connected, connecting
     * and connected.
     */
    private static final int DISPLAY_STATE_NOT_CONNECTED = 0;
    private static final int DISPLAY_STATE_CONNECTING = 1;
    private static final int DISPLAY_STATE_CONNECTED = 2;
    /**
     * This is public and static, so it is shared by all instances. While it is true, the next
     * broadcast is not forwarded to WifiDisplayController; that broadcast only clears the flag.
     */
    public static boolean isFirstSearch = true;
    /**
     * Holds the moment the mirror connected, which reportPushFunction uses for the session length;
     * -1 means no session is being timed.
     */
    private long startTime = -1;
    /**
     * Set by CONNECTING and cleared after CONNECTED for a MiracastDevice selection or after
     * NOT_CONNECTED. While it is true and no CONNECTED was seen, NOT_CONNECTED is handled as a
     * failed attempt.
     */
    private boolean mTryToConnect = false;
    /**
     * True from a CONNECTED for a MiracastDevice selection until the next teardown or CONNECTING.
     * It switches NOT_CONNECTED from failure handling to teardown.
     */
    private boolean mConnectedMiracast = false;

    /**
     * Reflective handles, looked up lazily on first use and then reused, because WifiDisplayStatus
     * and WifiDisplay are hidden platform classes.
     */
    private Method activeDisplayStateMethod;
    private Method deviceAddressMethod;
    private Method activeDisplayMethod;

    /**
     * Promotes the pending selection after a confirmed connection. The selecting slot is emptied,
     * the device becomes both current and ReportConfig's pending device, the list is refreshed,
     * and the NFC flow receives the connected address.
     */
    private void connectDevice(UpnpDeviceManager deviceManager, String currentweb, RemoteDevice2 remoteDevice) {
        deviceManager.setSelectingDevice(null);
        deviceManager.setCurrentSelectDevice(remoteDevice);
        ReportConfig.pendingCastDevice = remoteDevice;
        deviceManager.refreshDeviceList();
        NfcCastManager.getInstance().onMiracastDeviceConnected(currentweb);
    }

    /**
     * Runs for a NOT_CONNECTED that ends a connect attempt. A MiracastDevice selection is dropped
     * and the NFC flow is told its id failed; otherwise only a MiracastDevice current device is
     * cleared. The connect page is then closed and a failure event is reported.
     */
    private void handleDisconnect(RemoteDevice2 remoteDevice, UpnpDeviceManager deviceManager) {
        if (remoteDevice != null && (remoteDevice instanceof MiracastDevice)) {
            deviceManager.setSelectingDevice(null);
            // 连接错误结束
            NfcCastManager.getInstance().onMiracastDeviceNotConnected(((MiracastDevice) remoteDevice).getDeviceId2());
        } else {
            remoteDevice = deviceManager.getCurrentDevice();
            if (remoteDevice != null && (remoteDevice instanceof MiracastDevice)) {
                deviceManager.setCurrentSelectDevice(null);
            }
        }
        //镜像断开时关闭activity页面
        Activity currentActivity = UpnpApplication.getInstance().getCurrentActivityInstance();
        if (currentActivity instanceof DeviceConnectActivity) {
            currentActivity.finish();
        }
        new ReportBuilder(10010, UpnpUtils.getAppVersionName(UpnpApplication.getInstance()), 3, 1).setTag("10010_6").report();
    }

    /**
     * Tears down an established mirror after NOT_CONNECTED. It stops the notification service and
     * document push, shows a toast unless that is suppressed, stops idle casting where needed,
     * informs SDK listeners, reports the session length, and clears the MiracastDevice selection
     * or current device.
     */
    private void disconnectMiracast(RemoteDevice2 currentDevice, Intent service, UpnpDeviceManager deviceManager, Context context) {
        mConnectedMiracast = false;
        ReportManager2.setCastState(3);
        UpnpApplication.getInstance().stopService(service);
        DocumentPushBiz.getInstance(UpnpApplication.getInstance()).stopPushMedia2();
        SnapCastManager snapCastManager = SnapCastManager.instance;
        // 如果因为断开蓝牙导致 断开WFD, 则不弹 toast
        if (snapCastManager.isBleOffStopped()) {
            snapCastManager.clearBleOffFlag();
        } else if (!snapCastManager.isCastingToSnapScreen()) {
            UpnpUtils.showToastWithCooldown(UpnpApplication.getInstance(), R.string.public_nfc_text2);
        }

        // Idle casting stops when full cast support is missing or the current device is a non-DLNA
        // device. With full support and either no device or a DlnaDevice, it keeps running.
        if (!UpnpUtils.isCastSupportedFull(UpnpApplication.getInstance()) || (currentDevice != null && !(currentDevice instanceof DlnaDevice))) {
            IdleCastManager.getInstance(context).stopIdleCast();
        }
        UpnpSdkService.notifyCastDisconnect();


        // This must run before anything else resets startTime; reportPushFunction itself sets it
        // to -1 after reporting.
        reportPushFunction();
        final RemoteDevice2 selectingDevice = deviceManager.getSelectingDevice();
        // A MiracastDevice still in the selecting slot never finished connecting, so SDK listeners
        // get a ConnInfo with code 1 for it. Otherwise a MiracastDevice current device is simply
        // cleared.
        if (selectingDevice != null && (selectingDevice instanceof MiracastDevice)) {
            deviceManager.setSelectingDevice(null);
            UpnpSdkService.notifyConnectResult2(new ConnInfo(selectingDevice.getDeviceId3(), 1));
        } else {
            if (currentDevice != null && (currentDevice instanceof MiracastDevice)) {
                deviceManager.setCurrentSelectDevice(null);
            }
        }
        Logger2.debug("WifiDisplayStatusReceiver", " Miracast disconnect clear devices and stop device browser ");
        deviceManager.updateMiracastDevice();
        UpnpApplication.getInstance().isPlayStateObserversEmpty();
    }

    /**
     * Closes the device connect page with its result; any other foreground activity is left alone.
     */
    private void finishDeviceConnectActivity() {
        Activity currentActivity
                = UpnpApplication.getInstance().getCurrentActivityInstance();
        if (currentActivity != null) {
            Logger2.info("WifiDisplayStatusReceiver", " WifiDisplayStatusReceiver currentActivity:" +
                    currentActivity.getPackageName());
            if (currentActivity instanceof DeviceConnectActivity) {
                Logger2.info("WifiDisplayStatusReceiver", " WifiDisplayStatusReceiver currentActivity finish");
                ((DeviceConnectActivity) currentActivity).finishWithResult();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // A broadcast without the Wi-Fi Display status extra is ignored.
        Parcelable intentPar = intent.getParcelableExtra("android.hardware.display.extra.WIFI_DISPLAY_STATUS");
        if (intentPar == null) {
            return;
        }

        int displayState = getActiveDisplayState(intentPar);
        // -1 is getActiveDisplayState's failure value, so a status it could not read is not acted
        // on.
        if (displayState == -1) {
            return;
        }

        Logger2.debug("WifiDisplayStatusReceiver", " displayState " + displayState + ",currentStatus:" + intentPar + " is display scan " +
                WifiDisplayController.getInstance().isDisplayScanning() + " mTryToConnect " + mTryToConnect + " isFirstSearch " + isFirstSearch + " mConnectedMiracast " + mConnectedMiracast);
        LogBufferUtils.logWithTag("WifiDisplayStatusReceiver", " displayState " + displayState + ",currentStatus:" + intentPar + " is display scan " +
                WifiDisplayController.getInstance().isDisplayScanning() + " mTryToConnect " + mTryToConnect + " isFirstSearch " + isFirstSearch + " mConnectedMiracast " + mConnectedMiracast);
        // Runs before the switch, so it sees mConnectedMiracast as it was before this broadcast
        // changes it.
        handleDisplayState(displayState, intentPar);
        // Intent for the notification service, which is started on CONNECTED and stopped in
        // disconnectMiracast.
        final Intent wfdNotificationSvcIntent = new Intent(context, UpnpWfdNotificationService.class);
        UpnpDeviceManager deviceManager = UpnpDeviceManager.getInstance();


        switch (displayState) {
            case DISPLAY_STATE_NOT_CONNECTED:
                SystemPropertyUtils.set("persist.sys.wfd.connected", "false");
                RemoteDevice2 selectingDevice = deviceManager.getSelectingDevice();
                RemoteDevice2 currentDevice = deviceManager.getCurrentDevice();
                // Only when the selecting device matches the active display can the failure branch
                // below run.
                boolean isSameDeviceDisplay = !WifiDisplayController.getInstance().isDifferentActiveDevice(selectingDevice);
                Logger2.info("WifiDisplayStatusReceiver", " DISPLAY_STATE_NOT_CONNECTED " + isSameDeviceDisplay + " selectingDevice " + selectingDevice);
                // Failure case: a CONNECTING was seen, no CONNECTED followed, and the drop
                // concerns the selecting device. For example, CONNECTING then NOT_CONNECTED for
                // the same device leaves mTryToConnect true and mConnectedMiracast false, so this
                // branch runs.
                if (mTryToConnect && !mConnectedMiracast && isSameDeviceDisplay) {
                    String selectingId = null;
                    String currentId = null;
                    // show toast unless the selecting or current device is the Selfie Monitor
                    if (currentDevice != null || selectingDevice != null) {
                        if (currentDevice != null) {
                            currentId = currentDevice.getUuid();
                        }
                        if (selectingDevice != null) {
                            selectingId = selectingDevice.getUuid();
                        }
                        // Both uuids are compared with the Selfie Monitor name, and a match on
                        // either suppresses the failure toast. A null uuid never matches.
                        if (!"vivo Selfie Monitor".equals(currentId) && !"vivo Selfie Monitor".equals(selectingId)) {
                            UpnpUtils.showToastWithCooldown(UpnpApplication.getInstance(), R.string.mirror_connect_failed);
                        } else {
                            Logger2.info("WifiDisplayStatusReceiver", "not show toast when snap is casting");
                        }
                        SnapCastManager.instance.notifyResult(0, null);
                    }
                    // On the platform path, or when no device is tracked at all, the capture
                    // mirror flow is told the connection failed and no dialog is shown.
                    if (UpnpUtils.isNotOtherPlatform() || (currentDevice == null && selectingDevice == null)) {
                        // 给随拍屏发送连接失败消息
                        CaptureMirrorManager.getInstance().notifyTvConnectResult(false);
                        CaptureMirrorManager.getInstance().cancelConnect();
                    } else {
                        SnapCastManager snapCastManager = SnapCastManager.instance;
                        RemoteDevice2 filteredCurrentDevice = snapCastManager.filterSelfieMonitor(currentDevice);
                        RemoteDevice2 filteredSelectingDevice = snapCastManager.filterSelfieMonitor(selectingDevice);
                        // Only when both filtered results are null is the failure dialog skipped.
                        if (filteredCurrentDevice == null && filteredSelectingDevice == null) {
                            // Selfie Monitor场景, 不显示错误框
                            Logger2.info("WifiDisplayStatusReceiver", "snapcasting so dont show error dialog");
                        } else {
                            // Confirming and cancelling both call retryConnect, so dismissing the
                            // dialog also retries.
                            DialogUtil.showConnectFailedDialog(7, new DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    CastManager.getInstance().retryConnect();
                                }

                                @Override
                                public void onCancel(DialogInterface arg0) {
                                    CastManager.getInstance().retryConnect();
                                }
                            });
                        }
                    }
                }
                // Teardown applies only to a session that reached CONNECTED; a failed attempt
                // skips it.
                if (mConnectedMiracast) {
                    disconnectMiracast(currentDevice, wfdNotificationSvcIntent, deviceManager, context);
                    // 停止PING
                    PingManager2.getInstance().stopPing();
                }
                // While an image or audio push is active, only the connection status is refreshed.
                // The rest of the cleanup, including resetting mTryToConnect, is skipped.
                if (ImagePushBiz.getInstance(UpnpApplication.getInstance()).isPushing() || AudioPushBiz.getInstance(UpnpApplication.getInstance()).isPushActive()) {
                    deviceManager.updateCastConnectStatus();
                    return;
                }
                // Checked before mTryToConnect is cleared below, so handleDisconnect runs only for
                // drops that end an attempt.
                if (mTryToConnect) {
                    handleDisconnect(selectingDevice, deviceManager);
                }
                // The selecting device, if any, is reported and handed to ScanDeviceManager as
                // disconnected with code 1.
                if (selectingDevice != null) {
                    ObdeToManager.getInstance().reportShowWindow(selectingDevice.getDeviceId3());
                    ScanDeviceManager.getInstance().onDeviceDisconnected(selectingDevice, 1);
                }

                mTryToConnect = false;

                deviceManager.refreshDeviceList();
                break;
            case DISPLAY_STATE_CONNECTING:
                // A new attempt resets both flags, so a following NOT_CONNECTED counts as a
                // failure unless CONNECTED arrives first.
                SystemPropertyUtils.set("persist.sys.wfd.connected", "false");
                mTryToConnect = true;
                mConnectedMiracast = false;
                break;
            case DISPLAY_STATE_CONNECTED:
                RemoteDevice2 deviceToConnect = deviceManager.getSelectingDevice();
                // Only a MiracastDevice in the selecting slot counts here; a CONNECTED without one
                // leaves all state untouched.
                if (deviceToConnect instanceof MiracastDevice) {
                    IdleCastManager.getInstance(context).startIdleCast();
                    finishDeviceConnectActivity();
                    // 通知随拍屏连接成功
                    CaptureMirrorManager.getInstance().notifyTvConnectResult(true);
                    // 重置随拍屏连接标志
                    CaptureMirrorManager.getInstance().cancelConnect();
                    SystemPropertyUtils.set("persist.sys.wfd.connected", "true");
                    mConnectedMiracast = true;
                    mTryToConnect = false;
                    ReportManager2.setCastState(1);
                    UpnpServerManager.getInstance().updateDeviceList();
                    // Starts the timed session that reportPushFunction later reports.
                    startTime = System.currentTimeMillis();
                    // 随拍屏场景, 不启动notification
                    if (!SnapCastManager.instance.isCastingToSnapScreen()) {
                        UpnpApplication.getInstance().startService(wfdNotificationSvcIntent);
                    }
                    DocumentPushBiz.getInstance(UpnpApplication.getInstance()).resetSelectDevice3();
                    UpnpSdkService.notifyCastSuccess();
                    // Success is reported before the address check, but the selection is promoted
                    // only when the active display's address equals the selection's device id.
                    String currentweb = getConnectedDeviceAddress(intentPar);
                    reportMirrorConnectSuccess(currentweb, deviceToConnect.getUuid());
                    if ((deviceToConnect instanceof MiracastDevice) && currentweb.equals(deviceToConnect.getDeviceId3())) {
                        connectDevice(deviceManager, currentweb, deviceToConnect);
                    }
                }
                break;
        }
    }

    /**
     * Calls getActiveDisplay on the status and then getDeviceAddress on the result, both through
     * reflection. Any reflection failure is logged and null is returned.
     */
    private String getConnectedDeviceAddress(Object currentStatus) {
        try {
            final Class<?> wifiDisplayStatusClz = Class
                    .forName("android.hardware.display.WifiDisplayStatus");
            final Class<?> wifiDisplayClz = Class
                    .forName("android.hardware.display.WifiDisplay");
            if (deviceAddressMethod == null) {
                deviceAddressMethod = wifiDisplayClz.getMethod("getDeviceAddress");
            }
            if (activeDisplayMethod == null) {
                activeDisplayMethod = wifiDisplayStatusClz
                        .getMethod("getActiveDisplay");
            }
            Object activeDisplay = activeDisplayMethod.invoke(currentStatus);
            String address = (String) deviceAddressMethod.invoke(activeDisplay);
            return address;
        } catch (NoSuchMethodException e) {
            Logger2.error("WifiDisplayStatusReceiver", " NoSuchMethodException " + e.toString());
        } catch (IllegalAccessException e) {
            Logger2.error("WifiDisplayStatusReceiver", " IllegalAccessException " + e.toString());
        } catch (InvocationTargetException e) {
            Logger2.error("WifiDisplayStatusReceiver", " InvocationTargetException " + e.toString());
        } catch (ClassNotFoundException e) {
            Logger2.error("WifiDisplayStatusReceiver", " ClassNotFoundException " + e.toString());
        }
        return null;
    }

    /**
     * Reads the active display state from the status object through reflection. It returns -1 when
     * the class or method is missing or the call fails.
     */
    private int getActiveDisplayState(Object currentStatus) {
        int displayState = -1;
        try {
            Class<?> wifiDisplayStatusClz = Class
                    .forName("android.hardware.display.WifiDisplayStatus");
            if (activeDisplayStateMethod == null) {
                activeDisplayStateMethod = wifiDisplayStatusClz
                        .getMethod("getActiveDisplayState");
            }
            displayState = (Integer) activeDisplayStateMethod.invoke(currentStatus);
        } catch (NoSuchMethodException e) {
            Logger2.error("WifiDisplayStatusReceiver", " NoSuchMethodException " + e.toString());
        } catch (IllegalAccessException e) {
            Logger2.error("WifiDisplayStatusReceiver", " IllegalAccessException " + e.toString());
        } catch (InvocationTargetException e) {
            Logger2.error("WifiDisplayStatusReceiver", " InvocationTargetException " + e.toString());
        } catch (ClassNotFoundException e) {
            Logger2.error("WifiDisplayStatusReceiver", " ClassNotFoundException " + e.toString());
        }
        return displayState;
    }

    /**
     * Reports success only when a mirror start time is recorded and lies in the past. The elapsed
     * time is now minus that start; for example, a start of 1000 and a now of 3500 give 2500 ms.
     * The start is then reset to -1, so one attempt reports once, and the connect time is stored.
     */
    private void reportMirrorConnectSuccess(String currentweb, String deviceName) {
        if (ReportConfig.mirrorStartTime > 0 && ReportConfig.mirrorStartTime < System.currentTimeMillis()) {
            MirrorConnectSuccessInfoBean mirrorConnectSuccessInfoBean = new MirrorConnectSuccessInfoBean(ReportConfig.mirrorDeviceName, System.currentTimeMillis() - ReportConfig.mirrorStartTime, deviceName, ReportConfig.mirrorConnectMode, ReportConfig.pushType);

            EventTracker.trackSingleEvent("A108|10015", mirrorConnectSuccessInfoBean);

            ReportConfig.mirrorConnectTime = System.currentTimeMillis();
            ReportConfig.mirrorStartTime = -1;
            ReportManager2.doConnectDeviceResultReport("1", "1", null);
            ReportManager2.reportConnectResult("2", true, null);
        }
    }

    /**
     * Reports the session length only when startTime is set and in the past, then resets it to -1
     * so one session reports once. The push extra is included only for push type "16".
     */
    private void reportPushFunction() {
        if (startTime > 0 && startTime < System.currentTimeMillis()) {
            String reason = "4";
            String eventResult = "1";
            String deviceType = "1";

            PushFunctionReportBean functionReportBean = new PushFunctionReportBean(eventResult, deviceType, reason, System.currentTimeMillis() - startTime, ReportConfig.pushType, ReportConfig.pushSource, "16".equals(ReportConfig.pushType) ? ReportConfig.pushExtra : null);
            EventTracker.trackSingleEvent("A108|10002", functionReportBean);
            startTime = -1;
        }
    }

    /**
     * Forwards the raw status to WifiDisplayController in two cases it does not cover. It skips an
     * established mirror that is dropping. It also skips the first broadcast while isFirstSearch
     * is set, which only clears that flag.
     */
    private void handleDisplayState(int displayState, Object status) {
        if (displayState == DISPLAY_STATE_NOT_CONNECTED
                && mConnectedMiracast) {
            return;
        }
        if (!isFirstSearch) {
            WifiDisplayController.getInstance().updateWifiDisplayStatus2(status);
        } else {
            isFirstSearch = false;
        }
    }
}
