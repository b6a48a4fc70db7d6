/*
 * Takes connection results from the cast module, turns each into a message code and handles it on
 * the main thread. onConnectFail folds many error codes into a smaller set stored in
 * pendingStatus, reports the failure and resets the scanned device entry. onConnectSuccess and
 * onDisconnect post codes 0 and 2 carrying the connection info or device id. handleMessage updates
 * UpnpDeviceManager's selecting and current devices and shows dialogs or toasts per code, then
 * always refreshes the device list. tipDialogListener, attached to some dialogs, disconnects the
 * selecting device, reconnects through CastManager.connect2, or opens CaptureActivity.
 */
package cast.connect;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.castmodule.common.p2p.ConnectParameters;
import com.vivo.castmodule.common.p2p.DeviceConnectionInfo;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.DeviceConnectActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.capture.CaptureActivity;
import com.vivo.upnpserver.capture.CaptureMirrorManager;
import com.vivo.upnpserver.receiver.WifiDisplayStatusReceiver;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.DebugLogger;
import com.vivo.upnpserver.utils.DialogUtil;
import com.vivo.upnpserver.utils.FlavorDialogUtils2;
import com.vivo.upnpserver.utils.LogUtils2;
import com.vivo.upnpserver.utils.PrivacyDialogUtil;

import app.device.RemoteDevice2;
import app.renderer.VivoCastDevice;
import app.upnp.UpnpDeviceManager;
import app.cast.UpnpServerManager;
import cast.devicescan.ScanDeviceManager;
import obdeto.ObdeToManager;
import report.ReportManager2;
import config.ReportConfig;
import callback.DialogCallback;

public class ConnectCallbackImpl implements ConnectCallback {

    private static final String TAG = "VivoCastConnectCallBackImpl";

    /**
     * Created lazily by getInstance. The tip dialog's reconnect passes this same instance back to
     * CastManager as its callback.
     */
    public static ConnectCallbackImpl instance;

    /**
     * 最近一次发送给 handler 的状态消息
     */
    private int pendingStatus = 1;

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static ConnectCallbackImpl getInstance() {
        if (instance == null) {
            instance = new ConnectCallbackImpl();
        }
        return instance;
    }

    /**
     * Several codes share one message. For example, 208 gives 3 and shows the connect_error
     * dialog, 209 gives 204, and 228 gives 240. 2016 becomes 5. Any code not listed, say 999,
     * becomes 4. The raw errCode, not the mapped value, still goes to reports and to the scan
     * reset.
     */
    @Override
    public void onConnectFail(int errCode, String errMessage) {
        LogUtils2.i(TAG, "vivocast onConnectFail:" + errMessage + " errorCode:" + errCode);
        DebugLogger.logWithTag(TAG, "vivocast onConnectFail:" + errMessage + " errorCode:" + errCode);
        switch (errCode) {
            case 103:
            case 208:
            case 218:
            case 219:
                pendingStatus = 3;
                break;
            case 201:
                pendingStatus = 201;
                break;

            case 204:
            case 209:
                pendingStatus = 204;
                break;

            case 223:
            case 228:
            case 240:
                pendingStatus = 240;
                break;

            case 1014:
                //token失效
                pendingStatus = 1014;
                break;
            case 2016:
                pendingStatus = 5;
                break;
            case 239:
                pendingStatus = 239;
                break;
            case 261:
                pendingStatus = 261;
                break;
            case 262:
                pendingStatus = 262;
                break;
            case 250:
                pendingStatus = 250;
                break;
            case 251:
                pendingStatus = 251;
                break;
            case 252:
                pendingStatus = 252;
                break;
            default:
                //其它错误统一都显示为失败
                pendingStatus = 4;
                break;
        }
        // Drops a still-queued message with the same code, so a burst of equal failures handled
        // before the main thread runs shows one dialog.
        handler.removeMessages(pendingStatus);
        handler.sendEmptyMessage(pendingStatus);
        // These reports run on the caller's thread right away, before handleMessage processes the
        // queued code.
        CaptureMirrorManager.getInstance().setConnectResult(false, String.valueOf(errCode));
        CaptureMirrorManager.getInstance().uploadConnectResult();
        ReportManager2.reportDeviceAction("0", "5", String.valueOf(errCode));

        ReportManager2.reportConnectResult("3", false, String.valueOf(errCode));
        //扫描重置当前设备错误码
        String deviceId = UpnpDeviceManager.getInstance().getCurrentDeviceId();
        if (deviceId != null) {
            // Skipped when no current device id is known.
            ScanDeviceManager.getInstance().resetCurrentDevice(deviceId, errCode);
        }
    }

    @Override
    public void onConnectSuccess(DeviceConnectionInfo deviceConnectionInfo) {
        // deviceConnectionInfo is dereferenced here, so it must not be null.
        LogUtils2.i(TAG, "vivocast onConnectSuccess:" + deviceConnectionInfo.getDeviceName() + " , deviceId: " + deviceConnectionInfo.getDeviceId());
        DebugLogger.logWithTag(TAG, "vivocast onConnectSuccess:" + deviceConnectionInfo.getDeviceName() + " , deviceId: " + deviceConnectionInfo.getDeviceId());
        Message message = new Message();
        message.what = 0;
        message.obj = deviceConnectionInfo;
        // Replaces any unhandled success message, so only the newest connection info reaches case
        // 0.
        handler.removeMessages(0);
        handler.sendMessage(message);
    }

    @Override
    public void onDisconnect(String deviceUuid) {
        LogUtils2.i(TAG, "vivocast onDisconnect:");
        DebugLogger.logWithTag(TAG, "vivocast onDisconnect:");
        // Cancels an earlier pending disconnect, so only the latest device id is handled.
        handler.removeMessages(2);
        Message message = new Message();
        message.what = 2;
        message.obj = deviceUuid;
        handler.sendMessage(message);
    }

    /**
     * 上报提示弹窗展示
     */
    private void reportTipDialogShow() {
        LogUtils2.d(TAG,"reportTipDialogShow");
        // No report is sent when there is no current device id.
        String deviceUuid = UpnpDeviceManager.getInstance().getCurrentDeviceId();
        if (deviceUuid != null) {
            ObdeToManager.getInstance().reportShowWindow(deviceUuid);
        }
    }

    /**
     * 提示弹窗的按钮处理
     */
    DialogCallback tipDialogListener = new DialogCallback() {

        // Picks one of three actions in order: disconnect a device still being selected, else
        // reconnect the current device, else open CaptureActivity over the top activity.
        @Override
        public void onConfirm() {
            VivoCastDevice selectingDevice;
            selectingDevice = ((VivoCastDevice) UpnpDeviceManager.getInstance().getSelectingDevice());
            if (selectingDevice != null) {
                //断开连接
                ReportConfig.connectFrom = "15";
                selectingDevice.onDisconnected(2);
            } else if (UpnpDeviceManager.getInstance().getCurrentDeviceId() != null) {
                //尝试重新连接
                ConnectParameters connectParameters = new ConnectParameters();
                connectParameters.setDeviceId(UpnpDeviceManager.getInstance().getCurrentDeviceId());
                connectParameters.setServiceId("com.vivo.cast.SERVICE");
                connectParameters.setConnectType("1");
                connectParameters.setConnectFrom("15");
                // Goes through connect2, so it runs only after the Wi-Fi/AP check confirms and
                // only through the source manager. Results come back to this same callback.
                CastManager.getInstance().connect2(connectParameters, ConnectCallbackImpl.getInstance());
            } else {
                Activity activity = UpnpApplication.getInstance().getTopActivity();
                // With no activity on top, confirming does nothing here.
                if (activity != null) {
                    Intent intent = new Intent(activity, CaptureActivity.class);
                    ActivityLauncher.startActivityWithIntent(activity, intent);
                }
            }

        }

        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
            // Clears the pending selection and refreshes, so the list no longer shows a device
            // being connected.
            UpnpDeviceManager.getInstance().setSelectingDevice(null);
            UpnpDeviceManager.getInstance().refreshDeviceList();
        }
    };

    /**
     * Bound to the main looper, so dialogs, toasts and device-list changes run on the UI thread
     * whatever thread the cast module calls back on. msg.what is a code from the three callbacks
     * above.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils2.d(TAG, "handleMessage: " + msg.what);

            // Defaults for dialog text. Some cases replace title and confirmText before showing
            // their own dialog.
            String confirmText = UpnpApplication.getInstance().getResources().getString(R.string.btn_ok);
            String title = UpnpApplication.getInstance().getResources().getString(R.string.cast_hint);
            Activity activity = UpnpApplication.getInstance().getTopActivity();
            switch (msg.what) {
                case 0:
                    ReportManager2.reportDeviceAction("1", "5", null);

                    ReportManager2.reportConnectResult("3", true, null);
                    CaptureMirrorManager.getInstance().setConnectResult(true, null);
                    CaptureMirrorManager.getInstance().uploadConnectResult();
                    // This CastManager is the app.upnp class, not the one in this package. Status
                    // 7 is set on every success.
                    app.upnp.CastManager.getInstance().updateStatus(7);
                    // Clears the scan flag without stopping the delegate, so the next scan request
                    // is forwarded again.
                    CastManager.getInstance().setScanning(false);
                    //连接pad成功
                    RemoteDevice2 remoteDevice = UpnpDeviceManager.getInstance().getSelectingDevice();
                    // With no device being selected, a device is built from the connection info
                    // and added. This makes remoteDevice non-null for the calls below.
                    if (remoteDevice == null) {
                        DeviceConnectionInfo info = (DeviceConnectionInfo) msg.obj;
                        VivoCastDevice vivoCastDevice = UpnpDeviceManager.getInstance().createVivoCastDevice(info, true);
                        remoteDevice = vivoCastDevice;
                        LogUtils2.d(TAG, "add connected pad device: " + info.getDeviceName() + ", deviceId" + info.getDeviceId());
                        UpnpDeviceManager.getInstance().addVivoCastDevice(vivoCastDevice);
                    }
                    // The selection is cleared and the device becomes the current one, in that
                    // order.
                    UpnpDeviceManager.getInstance().setSelectingDevice(null);
                    UpnpDeviceManager.getInstance().setCurrentSelectDevice(remoteDevice);
                    PrivacyDialogUtil.onDeviceConnected(UpnpApplication.getInstance(), remoteDevice.getUuid());
                    ObdeToManager.getInstance().reportShowWindow(remoteDevice.getServiceUrl());
                    // new Handler() takes this thread's looper, the main one here.
                    // onConnectSettled runs 2000 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PrivacyDialogUtil.onConnectSettled();
                        }
                    }, 2000);
                    break;
                case 204:
                    // Closes the connect screen if it is on top before the dialog appears.
                    if (activity instanceof DeviceConnectActivity) {
                        ((DeviceConnectActivity) activity).finishWithResult();
                    }
                    String content = UpnpApplication.getInstance().getResources().getString(R.string.pad_breakdown_error);
                    title = UpnpApplication.getInstance().getResources().getString(R.string.dialog_title);
                    String secondTips = UpnpApplication.getInstance().getResources().getString(R.string.reconnect_after);
                    confirmText = UpnpApplication.getInstance().getResources().getString(R.string.btn_ok);
                    VivoCastDevice castDevice1 = (VivoCastDevice) UpnpDeviceManager.getInstance().getSelectingDevice();
                    // With a selecting device, its uuid fills the reconnect_after format.
                    // Otherwise the fixed reconnect_again text is used.
                    if (castDevice1 != null) {
                        secondTips = String.format(secondTips, castDevice1.getUuid());
                    } else {
                        secondTips = UpnpApplication.getInstance().getResources().getString(R.string.reconnect_again);
                    }
                    // The selecting device is not cleared here, so tipDialogListener.onConfirm can
                    // still find and disconnect it.
                    DialogUtil.showTipDialogWithAction(true, UpnpApplication.getInstance(), title, content, secondTips, confirmText, tipDialogListener);
                    reportTipDialogShow();
                    break;

                case 1014:
                    //token失效请重新连接
                    LogUtils2.i(TAG, "vivocast token is invalid");
                    content = UpnpApplication.getInstance().getResources().getString(R.string.cast_failed_with_token_error);
                    secondTips = UpnpApplication.getInstance().getResources().getString(R.string.restart_pad_cast);
                    DialogUtil.showTipDialog(true, UpnpApplication.getInstance(), title, secondTips, content);
                    reportTipDialogShow();
                    break;

                case 2:
                    // Stops the UPnP service for every disconnect. The status is reset to 0 only
                    // while this app's process is in the foreground.
                    UpnpServerManager.getInstance().stopUpnpService();
                    if (CommonUtils.isProcessForeground(UpnpApplication.getInstance(), UpnpApplication.getInstance().getPackageName())) {
                        app.upnp.CastManager.getInstance().updateStatus(0);
                    }
                    String lastRelatedId = (String) msg.obj;
                    RemoteDevice2 device2 = UpnpDeviceManager.getInstance().getCurrentDevice();
                    if (device2 != null && device2 instanceof VivoCastDevice) {
                        // Acts only when the disconnected id matches the current VivoCastDevice.
                        // If it also equals the current device id, the limit message goes to
                        // ObdeToManager; otherwise a toast with cooldown shows it.
                        if (lastRelatedId != null && lastRelatedId.equals(((VivoCastDevice) device2).getDeviceInfo().getDeviceId())) {
                            if (lastRelatedId.equals(UpnpDeviceManager.getInstance().getCurrentDeviceId())) {
                                ObdeToManager.getInstance().reportShowToast(UpnpApplication.getInstance().getString(R.string.cast_failed_with_server_limit), lastRelatedId);
                            } else {
                                CommonUtils.showToastWithCooldown(UpnpApplication.getInstance(), R.string.cast_failed_with_server_limit);
                            }
                            UpnpDeviceManager.getInstance().setCurrentSelectDevice(null);
                        }
                    }

                    RemoteDevice2 deviceSelect1 = UpnpDeviceManager.getInstance().getSelectingDevice();
                    String castingId = UpnpDeviceManager.getInstance().getCurrentDeviceId();
                    // Clears the selection and resets the scanned entry with code 1 only if a
                    // device was being selected or cast to. lastRelatedId may be null here.
                    if (deviceSelect1 != null || castingId != null) {
                        UpnpDeviceManager.getInstance().setSelectingDevice(null);
                        ScanDeviceManager.getInstance().resetCurrentDevice(lastRelatedId, 1);
                    }
                    break;

                case 3:
                    LogUtils2.i(TAG, "MSG_NETWORK_ERROR");
                    content = UpnpApplication.getInstance().getResources().getString(R.string.connect_error);
                    // Uses the plain tip dialog when isNotOtherPlatform is true or no activity is
                    // on top. Otherwise the connect error with its help link is shown over that activity.
                    if (CommonUtils.isNotOtherPlatform() || activity == null) {
                        DialogUtil.showTipDialog(true, UpnpApplication.getInstance(), title, content, confirmText);
                    } else {
                        FlavorDialogUtils2.showConnectError2(activity, false);
                    }
                    reportTipDialogShow();
                    // Clears the selection so the refreshed list no longer shows a device being
                    // connected.
                    UpnpDeviceManager.getInstance().setSelectingDevice(null);
                    break;
                case 4:
                    LogUtils2.i(TAG, "MSG_UNKNOWN_BUG");
                    RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
                    // A current VivoCastDevice is disconnected first, then the same error dialog
                    // logic as case 3 runs.
                    if (device != null && device instanceof VivoCastDevice) {
                        device.disconnect();
                    }
                    content = UpnpApplication.getInstance().getResources().getString(R.string.connect_error);
                    if (CommonUtils.isNotOtherPlatform() || activity == null) {
                        DialogUtil.showTipDialog(true, UpnpApplication.getInstance(), title, content, confirmText);
                    } else {
                        FlavorDialogUtils2.showConnectError2(activity, false);
                    }
                    reportTipDialogShow();
                    UpnpDeviceManager.getInstance().setSelectingDevice(null);
                    break;
                case 5:
                    if (CommonUtils.isProcessForeground(UpnpApplication.getInstance(), UpnpApplication.getInstance().getPackageName())) {
                        app.upnp.CastManager.getInstance().updateStatus(0);
                    }
                    // Posted on this main-looper handler, so the toast shows 500 ms later on the
                    // UI thread.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.showToastWithCooldown(UpnpApplication.getInstance(), R.string.pad_closed_projection);
                        }
                    }, 500);
                    break;

                case 239:
                    //热点已开启
                    LogUtils2.i(TAG, "MSG_STATUS_REJECTED_HOTSPOT_OPENED");
                    content = UpnpApplication.getInstance().getResources().getString(R.string.ap_error);
                    secondTips = UpnpApplication.getInstance().getResources().getString(R.string.open_hotspot);
                    DialogUtil.showTipDialog(true, UpnpApplication.getInstance(), title, secondTips, content);
                    reportTipDialogShow();
                    UpnpDeviceManager.getInstance().setSelectingDevice(null);
                    break;

                case 240:
                    LogUtils2.i(TAG, "CAST_DIFF_ACCOUNT_FAILED");
                    RemoteDevice2 deviceSelecting = UpnpDeviceManager.getInstance().getSelectingDevice();
                    // No dialog here. The selecting device is marked as preemptable and not logged
                    // in, then added back to the list and the selection cleared.
                    if (deviceSelecting != null) {
                        ((VivoCastDevice) deviceSelecting).setPreemptAllowed(true);
                        ((VivoCastDevice) deviceSelecting).setLoggedIn(false);
                        UpnpDeviceManager.getInstance().addVivoCastDevice((VivoCastDevice) deviceSelecting);
                        UpnpDeviceManager.getInstance().setSelectingDevice(null);
                    } else {
                        LogUtils2.i(TAG, "vivocast CAST_DIFF_ACCOUNT_FAILED deviceSelecting == nul");
                    }
                    break;

                case 261:
                    Activity activity1 = UpnpApplication.getInstance().getTopActivity();
                    // Closes the connect screen if it is on top and clears the selection, with no
                    // dialog.
                    if (activity1 instanceof DeviceConnectActivity) {
                        ((DeviceConnectActivity) activity1).finishWithResult();
                    }
                    UpnpDeviceManager.getInstance().setSelectingDevice(null);
                    break;

                case 262:
                    LogUtils2.i(TAG, "STATUS_REJECTED_MIRROR_SERVICE_CLOSED");
                    content = UpnpApplication.getInstance().getResources().getString(R.string.pad_move_app_tips);
                    secondTips = UpnpApplication.getInstance().getResources().getString(R.string.connect_error_tips_281);
                    DialogUtil.showTipDialog(true, UpnpApplication.getInstance(), title, secondTips, content);
                    reportTipDialogShow();
                    UpnpDeviceManager.getInstance().setSelectingDevice(null);
                    break;

                case 250:
                    // 250 always uses the "current" limit text. 251 below picks it only when a
                    // current device id exists and otherwise uses the general limit text.
                    content = UpnpApplication.getInstance().getResources().getString(R.string.cast_failed_with_pad_limit_current);
                    DialogUtil.showTipDialog(true, UpnpApplication.getInstance(), title, content, confirmText);
                    reportTipDialogShow();
                    UpnpDeviceManager.getInstance().setSelectingDevice(null);
                    break;

                case 251:
                    if (UpnpDeviceManager.getInstance().getCurrentDeviceId() != null) {
                        content = UpnpApplication.getInstance().getResources().getString(R.string.cast_failed_with_pad_limit_current);
                    } else {
                        content = UpnpApplication.getInstance().getResources().getString(R.string.cast_failed_with_pad_limit);
                    }
                    DialogUtil.showTipDialog(true, UpnpApplication.getInstance(), title, content, confirmText);
                    reportTipDialogShow();
                    UpnpDeviceManager.getInstance().setSelectingDevice(null);
                    break;

                case 252:
                    VivoCastDevice selectedDevice = (VivoCastDevice) UpnpDeviceManager.getInstance().getSelectingDevice();
                    // With no selecting device and no current id, the switch is left early. The
                    // shared steps after it still run.
                    if (selectedDevice == null && UpnpDeviceManager.getInstance().getCurrentDeviceId() == null) {
                        break;
                    }
                    content = UpnpApplication.getInstance().getResources().getString(R.string.pad_breakdown_error);
                    title = UpnpApplication.getInstance().getResources().getString(R.string.dialog_title);
                    // Formats the tip with the selecting device's uuid, or with the local device
                    // name when only a current id exists.
                    secondTips = String.format(UpnpApplication.getInstance().getResources().getString(R.string.privacy_first_time_tips), selectedDevice != null ? selectedDevice.getUuid() : ScanDeviceManager.getInstance().getLocalDeviceName());
                    confirmText = UpnpApplication.getInstance().getResources().getString(R.string.btn_ok);
                    // As in 204, the selection is kept, so the dialog's confirm button can
                    // disconnect that device.
                    DialogUtil.showTipDialogWithAction(true, UpnpApplication.getInstance(), title, content, secondTips, confirmText, tipDialogListener);
                    reportTipDialogShow();
                    break;
                default:
                    break;
            }

            // Runs after every code, default included.
            WifiDisplayStatusReceiver.isFirstSearch = false;

            UpnpDeviceManager.getInstance().refreshDeviceList();
            // On tablets each handled message puts the mirror connect status back to NORMAL.
            if (CommonUtils.isTabletDevice()) {
                CaptureMirrorManager.getInstance().setConnectStatus(CaptureMirrorManager.ConnectStatus.NORMAL);
            }

        }
    };
}
