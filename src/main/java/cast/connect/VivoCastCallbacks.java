/*
 * Receives callbacks from the cast SDK and turns them into dialogs, device-list updates and
 * connect calls. Incoming connection requests, connection results and disconnections update the
 * device manager's selecting and current devices, and most UI work is posted to a handler on the
 * main looper. An NFC touch moves through onNfcTouched, an optional privacy dialog,
 * checkNetworkAndConnect, connectWithAuthorization and an authorization check, whose helper
 * classes call back in through the package-level static methods before connectNfcDevice issues the
 * connect. The nfcDevice field is shared across these steps so that a repeated touch of the device
 * being connected is ignored.
 */
package cast.connect;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vivo.castmodule.common.CastCallbacks;
import com.vivo.castmodule.common.p2p.ConnectParameters;
import com.vivo.castmodule.common.p2p.ConnectionRequestInfo;
import com.vivo.castmodule.common.p2p.DeviceConnectionInfo;
import com.vivo.castmodule.common.p2p.DeviceScanInfo;
import com.vivo.castmodule.interfaces.CastSdkProxy;
import com.vivo.castmodule.interfaces.IConnectRequestResult;
import com.vivo.castmodule.interfaces.IMirrorServiceCallback;
import com.vivo.castmodule.interfaces.INoticeUpnpShowDialogCallback;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.DisClaimerActivity;
import com.vivo.upnpserver.activity.PrivacyDialogEmptyActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.FlavorDialogUtils;
import com.vivo.upnpserver.utils.FlavorUtils;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.SharedPrefUtils;
import com.vivo.upnpserver.utils.UpnpUtils;

import app.device.RemoteDevice2;
import app.renderer.VivoCastDevice;
import com.vivo.upnpserver.service.LocalPushServiceManager;
import app.upnp.UpnpDeviceManager;
import app.cast.UpnpServerManager;
import app.report.EventTracker;
import report.ReportManager2;
import config.ReportConfig;

import callback.DialogActionListener;
import callback.DialogCallback;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 长连接回调接口
 */
public class VivoCastCallbacks extends CastCallbacks {
    private static final String TAG = "VivoCastCallbacks";

    /**
     * Handler on the main looper. Dialogs, delayed dismissals and the helper classes' tasks
     * (reached through getMainHandler) are posted here.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Device an NFC connect is currently being started for, or null. connectWithAuthorization
     * ignores a touch whose device id matches it. On the immediate paths it is cleared right after
     * connect2, but on the confirm-dialog path of connectNfcDevice it is cleared only when that
     * dialog is dismissed.
     */
    private DeviceScanInfo nfcDevice;

    /**
     * 当有连接请求时要求回复拒绝还是接受连接
     *
     * @param request 当手机作为服务端时CastManager会回调此方法询问用户是否选择接受连接
     */
    @Override
    public void connectRequest(ConnectionRequestInfo request, IConnectRequestResult requestResult) {
        // With no result object there is nothing to answer, so the request is dropped.
        if (requestResult == null) {
            Logger2.i(TAG, "requestResult == null");
            return;
        }
        LogBufferUtils.logWithTag(TAG, "connectRequest: " + request.getDeviceName());

        // Everything after this point runs on the main thread, because it reads screen state and
        // shows dialogs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request != null) {
                    Context appContext = UpnpApplication.getInstance().getApplicationContext();
                    // A request that arrives while the screen is off or the keyguard is locked is
                    // rejected with code 251, and no dialog is shown.
                    if (!UpnpUtils.isScreenInteractive(appContext) || UpnpUtils.isKeyguardLocked(appContext)) {
                        Logger2.debug(TAG, "connect reject locked,  isScreenOn, isScreenLocked :"
                                + UpnpUtils.isScreenInteractive(appContext) + UpnpUtils.isKeyguardLocked(appContext) + ",isNFC:" + request.getConnectType());
                        requestResult.reject(251);
                        return;
                    }
                }

                DialogCallback confirmListener = new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        if (requestResult == null) {
                            return;
                        }
                        // Accepting first disconnects any current device held by the device
                        // manager, then accepts the request.
                        RemoteDevice2 upnpDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
                        if (upnpDevice != null) {
                            upnpDevice.disconnect();
                        }
                        requestResult.accept();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (requestResult == null) {
                            return;
                        }
                        // Cancel rejects without a code, unlike the lock-screen rejection above.
                        requestResult.reject();
                    }
                };

                // The locale is read only for logging.
                Locale locale = UpnpApplication.getInstance().getResources().getConfiguration().locale;
                if (locale != null) {
                    Logger2.i(TAG, "Language in showCastConnectDialog : " + locale.getLanguage());
                }

                // When the network is not ready, the privacy dialog comes first: the connect
                // dialog is shown only from its onAgree, and onDisagree rejects the request. When
                // the network is ready, the connect dialog appears directly, with no dismiss
                // listener.
                if (!UpnpUtils.isNetworkReady(UpnpApplication.getInstance())) {
                    showPrivacyDialog();
                    UpnpApplication.getInstance().setPlayerHolder(new DialogActionListener() {
                        @Override
                        public void onAgree() {
                            FlavorDialogUtils.showCastConnectDialog(UpnpApplication.getInstance(), request.getDeviceName(), confirmListener, null);
                        }

                        @Override
                        public void onDisagree() {
                            if (requestResult == null) {
                                return;
                            }
                            requestResult.reject();
                        }

                        @Override
                        public void onDisclaimerClick() {
                            // The application context is used, so the activity must start in a new
                            // task.
                            Intent mIntent = new Intent(UpnpApplication.getInstance(), DisClaimerActivity.class);
                            mIntent.putExtra("disclaimer_source", 1);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UpnpApplication.getInstance().startActivity(mIntent);
                        }
                    });
                } else {
                    FlavorDialogUtils.showCastConnectDialog(UpnpApplication.getInstance(), request.getDeviceName(), confirmListener, null);
                }
            }
        });

    }

    /**
     * 将连接结果返回给app
     *
     * @param info 从服务端返回的连接结果
     */
    @Override
    public void onConnectionResult(DeviceConnectionInfo info) {
        // The base class is called first, then the status is logged twice: to logcat and to the
        // log buffer.
        super.onConnectionResult(info);
        Logger2.i(TAG, "onConnectionResult status :" + info.getStatus());
        LogBufferUtils.logWithTag(TAG, "onConnectionResult status :" + info.getStatus());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any status not listed here falls through the switch with no action.
                switch (info.getStatus()) {
                    // Status 0 shows the connect notification and the success dialog, closes the
                    // dialog 2000 ms later, then makes the device with the reported id the current
                    // selection.
                    case 0:
                        LocalPushServiceManager.getInstance().showConnectNotification(UpnpApplication.getInstance());
                        FlavorDialogUtils.showCastConnectSuccessDialog(UpnpApplication.getInstance(), info.getDeviceName());
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FlavorDialogUtils.dismissCurrentDialog();
                            }
                        }, 2000);
                        RemoteDevice2 currentDevice = null;
                        List<? extends RemoteDevice2> vivoCastDevices = UpnpDeviceManager.getInstance().getVivoCastDevices();
                        // Looks up an existing cast device by id. Each listed device's
                        // getDeviceId3() must be non-null, since equals is called on it.
                        for (RemoteDevice2 r : vivoCastDevices) {
                            if (r.getDeviceId3().equals(info.getDeviceId())) {
                                currentDevice = r;
                                break;
                            }
                        }

                        // When no listed device matches, one is built from the connection info
                        // (flag true), added and selected. Both branches refresh the list.
                        if (currentDevice == null) {
                            VivoCastDevice vivoCastDevice = UpnpDeviceManager.getInstance().createVivoCastDevice(info, true);
                            Logger2.debug(TAG, "add connected pad device: " + info.getDeviceName() + ", deviceId" + info.getDeviceId());
                            UpnpDeviceManager.getInstance().addVivoCastDevice(vivoCastDevice);
                            UpnpDeviceManager.getInstance().setCurrentSelectDevice(vivoCastDevice);
                            UpnpDeviceManager.getInstance().refreshDeviceList();
                        } else {
                            UpnpDeviceManager.getInstance().setCurrentSelectDevice(currentDevice);
                            UpnpDeviceManager.getInstance().refreshDeviceList();
                        }
                        break;

                    // Status 201 only clears the selecting device, which lets
                    // connectWithAuthorization accept a new touch again.
                    case 201:
                        UpnpDeviceManager.getInstance().setSelectingDevice(null);
                        break;
                    // Statuses 217 and 2015 only dismiss the current dialog.
                    case 217:
                    case 2015:
                        FlavorDialogUtils.dismissCurrentDialog();
                        break;
                    // Status 233 clears the selecting device. When the current device is a cast
                    // device rather than another kind of remote device, it clears the current
                    // selection too.
                    case 233:
                        UpnpDeviceManager.getInstance().setSelectingDevice(null);
                        RemoteDevice2 device2 = UpnpDeviceManager.getInstance().getCurrentDevice();
                        if (device2 != null && device2 instanceof VivoCastDevice) {
                            UpnpDeviceManager.getInstance().setCurrentSelectDevice(null);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 当连接断开后调用方法
     *
     * @param deviceId 断开的设备id
     */
    @Override
    public void onDisconnected(String deviceId) {
        // Unlike onConnectionResult, this runs on the calling thread, with no post to the main
        // handler.
        super.onDisconnected(deviceId);
        LogBufferUtils.logWithTag(TAG, "onDisconnected: " + deviceId);
        // Stops the UPnP service before the notification and device-list cleanup.
        UpnpServerManager.getInstance().stopUpnpService();
        // The notification is cancelled only while the app's process is in the foreground. The
        // toast and the selection reset happen in every case.
        if (UpnpUtils.isProcessForeground(UpnpApplication.getInstance(),
                UpnpApplication.getInstance().getPackageName())) {
            LocalPushServiceManager.getInstance().cancelNotification3(UpnpApplication.getInstance());
        }
        UpnpUtils.showToastWithCooldown(UpnpApplication.getInstance(), R.string.connect_pad_disconnect);
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(null);
        Logger2.i(TAG, "pad device has disconnected");
        UpnpDeviceManager.getInstance().refreshDeviceList();
    }

    /**
     * long connect local server init result
     *
     * @param result local server init result
     * @param msg    error message
     */
    @Override
    public void onInitResult(int result, String msg) {
        super.onInitResult(result, msg);
        // 200 is the only result treated as success; any other value logs msg as an error.
        if (result == 200) {
            Logger2.i(TAG, "init success");
        } else {
            Logger2.e(TAG, "init error : " + msg);
        }
    }

    /**
     * 共享屏幕功能提示框通知
     */
    @Override
    public void onMirrorServiceDialog(String eventId, final IMirrorServiceCallback callback) {
        super.onMirrorServiceDialog(eventId, callback);
        Logger2.debug(TAG, " onMirrorServiceDialog ");
        // The callback is answered only with reject(262), each time the dialog is dismissed; no
        // path here accepts.
        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.reject(262);
            }
        };
        DialogUtils.showDismissableDialog(UpnpApplication.getInstance(),
                UpnpApplication.getInstance().getString(R.string.can_not_use_mirror_service_for_background_running), onDismissListener);

    }


    /**
     * 有弹窗通知
     */
    @Override
    public void onNoticeUpnpShowDialog(int eventId, final INoticeUpnpShowDialogCallback callback) {
        super.onNoticeUpnpShowDialog(eventId, callback);
        Logger2.debug(TAG, " onNoticeUpnpShowDialog ：" + eventId);
        // Dismissing the dialog rejects with 261.
        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.reject(261);
            }
        };

        // Only eventId 1 shows a dialog. For any other id nothing is shown, and the callback is
        // not answered in this method.
        switch (eventId) {
            case 1:
                FlavorDialogUtils.showSimpleDialog(UpnpApplication.getInstance(), onDismissListener);
                break;
            default:
                break;
        }

    }

    /**
     * 传递nfc连接设备，从app到投屏长连接sdk的设备id
     *
     * @param remoteDevice 要连接的设备
     */
    @Override
    public void connectNfc(final DeviceScanInfo remoteDevice) {
        super.connectNfc(remoteDevice);
        // A null device ends the call after the base-class call.
        if (remoteDevice == null) {
            Logger2.i(TAG, "remoteDevice is null");
            return;
        }
        // nfcDevice is set only for the length of this call; it is cleared again once connect2
        // returns.
        nfcDevice = remoteDevice;
        // The device is added to the manager and marked as selecting before connect2. A later
        // touch is then refused by connectWithAuthorization until something clears the selecting
        // device, such as status 201 or 233 in onConnectionResult.
        VivoCastDevice vivoDevie = UpnpDeviceManager.getInstance()
                .createVivoCastDevice(remoteDevice, false);
        UpnpDeviceManager.getInstance().addVivoCastDevice(vivoDevie);
        Logger2.i(TAG, "connectNfc");
        UpnpDeviceManager.getInstance().setSelectingDevice(vivoDevie);
        ConnectParameters connectParameters = new ConnectParameters();
        connectParameters.setDeviceId(remoteDevice.getDeviceId());
        connectParameters.setServiceId(remoteDevice.getServiceId());
        connectParameters.setDeviceName(remoteDevice.getDeviceName());
        // Connect type "2" and source "12" are the same values connectNfcDevice uses. Unlike that
        // method, no connect-start report is sent here.
        connectParameters.setConnectType("2");
        connectParameters.setConnectFrom("12");
        connectParameters.setSameOpenId(remoteDevice.isSameOpenId());
        CastManager.getInstance().connect2(connectParameters, ConnectCallbackImpl.getInstance());
        nfcDevice = null;
    }

    /**
     * Issues the NFC connect once all checks have passed, and remoteDevice must be non-null. The
     * device is added to the manager before either branch runs, so it is listed even when the
     * confirm dialog is later cancelled.
     */
    private void connectNfcDevice(final DeviceScanInfo remoteDevice) {
        Logger2.debug(TAG, "connectNfcDevice");
        nfcDevice = remoteDevice;
        final VivoCastDevice vivoCastDevice = UpnpDeviceManager.getInstance()
                .createVivoCastDevice(remoteDevice, false);
        UpnpDeviceManager.getInstance().addVivoCastDevice(vivoCastDevice);
        // A device with the same open id connects at once and reports a connect start. Any other
        // device needs the user to confirm in a dialog first.
        if (remoteDevice.isSameOpenId()) {
            Logger2.i(TAG, "connect same openId pad");
            UpnpDeviceManager.getInstance().setSelectingDevice(vivoCastDevice);
            ConnectParameters connectParameters = new ConnectParameters();
            connectParameters.setDeviceId(remoteDevice.getDeviceId());
            connectParameters.setServiceId(remoteDevice.getServiceId());
            connectParameters.setDeviceName(remoteDevice.getDeviceName());
            connectParameters.setConnectType("2");
            connectParameters.setConnectFrom("12");
            connectParameters.setSameOpenId(remoteDevice.isSameOpenId());
            CastManager.getInstance().connect2(connectParameters, ConnectCallbackImpl.getInstance());

            ReportConfig.connectFrom = "12";
            ReportManager2.reportConnectStart("3", vivoCastDevice.getDuration());
            nfcDevice = null;
        } else {
            DialogCallback confirmListener = new DialogCallback() {
                @Override
                public void onConfirm() {
                    Logger2.i(TAG, "connect other openId pad");
                    UpnpDeviceManager.getInstance().setSelectingDevice(vivoCastDevice);
                    ConnectParameters connectParameters = new ConnectParameters();
                    connectParameters.setDeviceId(remoteDevice.getDeviceId());
                    connectParameters.setServiceId(remoteDevice.getServiceId());
                    connectParameters.setDeviceName(remoteDevice.getDeviceName());
                    connectParameters.setConnectType("2");
                    connectParameters.setConnectFrom("12");
                    connectParameters.setSameOpenId(remoteDevice.isSameOpenId());
                    CastManager.getInstance().connect2(connectParameters, ConnectCallbackImpl.getInstance());

                    ReportConfig.connectFrom = "12";
                    ReportManager2.reportConnectStart("3", vivoCastDevice.getDuration());
                }

                @Override
                public void onCancel(DialogInterface dialog) {

                }
            };

            // Cancel does nothing by itself; nfcDevice is cleared only by this dismiss listener.
            // Until the dialog goes away, a repeat touch of this device is ignored by
            // connectWithAuthorization.
            DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    nfcDevice = null;
                }
            };

            // A new handler on the application's main looper shows the dialog, so the dialog is
            // shown from the main thread whichever thread calls this method.
            Handler handler = new Handler(UpnpApplication.getInstance().getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FlavorDialogUtils.showCastConnectDialog(UpnpApplication.getInstance(), remoteDevice.getDeviceName(),
                            confirmListener, onDismissListener);
                }
            });
        }
    }

    /**
     * long connect 断开连接选择选择连接设备
     *
     * @param remoteDevice 要连接的设备
     */
    @Override
    public void reconnect(DeviceScanInfo remoteDevice) {
        // remoteDevice must not be null; it is dereferenced with no check. The device is added and
        // marked as selecting before onDisconnected(2) starts its connect.
        super.reconnect(remoteDevice);
        // Unlike an NFC touch, no authorization check, nfcDevice guard or selecting-device guard
        // runs before this device becomes the selecting one.
        Logger2.debug(TAG, "reconnect: " + remoteDevice.getDeviceName());
        VivoCastDevice vivoDevie = UpnpDeviceManager.getInstance()
                .createVivoCastDevice(remoteDevice, false);
        UpnpDeviceManager.getInstance().addVivoCastDevice(vivoDevie);
        UpnpDeviceManager.getInstance().setSelectingDevice(vivoDevie);
        vivoDevie.onDisconnected(2);

    }

    /**
     * nfc touch 连接发现设备
     *
     * @param remoteDevice 要连接的设备
     */
    @Override
    public void onNfcTouched(final DeviceScanInfo remoteDevice, final int connectState, final CastSdkProxy castSdkProxy) {
        Logger2.i(TAG, "onNfcTouched, connectState: " + connectState + " remoteDevice: " + remoteDevice);
        LogBufferUtils.logWithTag(TAG, "onNfcTouched, connectState: " + connectState + " remoteDevice: " + remoteDevice);
        super.onNfcTouched(remoteDevice, connectState, castSdkProxy);
        // The source and an upnp start event are recorded before any check, so every touch is
        // reported even if it ends in a dialog or a refusal.
        ReportConfig.connectFrom = "12";
        ReportManager2.reportUpnpStart();
        // Without a ready network, the privacy dialog is shown and the checks continue only from
        // its onAgree; disagreeing drops the touch.
        if (!UpnpUtils.isNetworkReady(UpnpApplication.getInstance())) {
            showPrivacyDialog();
            UpnpApplication.getInstance().setPlayerHolder(new DialogActionListener() {
                @Override
                public void onAgree() {
                    checkNetworkAndConnect(remoteDevice, connectState, castSdkProxy);
                }

                @Override
                public void onDisagree() {
                }

                @Override
                public void onDisclaimerClick() {
                    Intent mIntent = new Intent(UpnpApplication.getInstance(), DisClaimerActivity.class);
                    mIntent.putExtra("disclaimer_source", 1);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    UpnpApplication.getInstance().startActivity(mIntent);
                }
            });
        } else {
            checkNetworkAndConnect(remoteDevice, connectState, castSdkProxy);
        }
    }

    /**
     * 存在连接互斥时先提示抢占通道，否则在镜像服务开启时继续连接
     */
    private void checkNetworkAndConnect(DeviceScanInfo remoteDevice, int connectState, CastSdkProxy castSdkProxy) {
        // When the cooperation mutex check passes, the connect waits for the user to confirm a
        // channel preemption. Otherwise it depends on the saved mirror-service switch.
        if (FlavorUtils.isCooperationMutex(UpnpApplication.getInstance())) {
            final int type = CastSourceManagerImpl.getInstance().checkConnectionMutex();
            String title = UpnpApplication.getInstance().getString(R.string.huiting_discovery_pc);
            String okTxt = UpnpApplication.getInstance().getString(R.string.current_alert_device_config);
            String cancelTxt = UpnpApplication.getInstance().getString(R.string.retry);
            PreemptDialogListener preemptResultListener = new PreemptDialogListener(this, type, remoteDevice,
                    connectState, castSdkProxy);
            // Mutex type 1 uses the key dialog with its own message, and any other type uses the
            // reconnect dialog. The same title, button texts and listener serve both.
            if (type == 1) {
                String contentTxt = UpnpApplication.getInstance().getString(R.string.wlan_song_out);
                DialogUtils.showKeyDialog(UpnpApplication.getInstance(), title, okTxt, contentTxt, cancelTxt, preemptResultListener);
            } else {
                String contentTxt = UpnpApplication.getInstance().getResources().getString(R.string.current_alert_device_link_change);
                DialogUtils.showReconnectDialog(true, UpnpApplication.getInstance(), title, okTxt, contentTxt, cancelTxt, preemptResultListener);
            }
        } else {
            boolean isOpen = SharedPrefUtils.isMirrorServiceOn();
            // With the mirror service switched off, only an informational dialog is shown, with no
            // dismiss listener, and the connect stops.
            if (!isOpen) {
                DialogUtils.showDismissableDialog(UpnpApplication.getInstance(), UpnpApplication.getInstance().getString(R.string.connect_nfc_disable), null);
            } else {
                connectWithAuthorization(remoteDevice, connectState, castSdkProxy);
            }
        }
    }

    private void connectWithAuthorization(DeviceScanInfo remoteDevice, int connectState, CastSdkProxy castSdkProxy) {
        // The guards run in this order, each ending the call: Bluetooth off shows the Bluetooth
        // dialog (checked before the null device), then a null device, the device nfcDevice holds,
        // a connect already selecting, and the device already current. For example, touching
        // device A while A's open-id confirm dialog is still up stops at the nfcDevice check.
        if (!UpnpUtils.isBluetoothEnabled()) {
            showBleDialog(castSdkProxy);
            return;
        }
        if (remoteDevice == null) {
            return;
        }

        if (nfcDevice != null && remoteDevice.getDeviceId().equals(nfcDevice.getDeviceId())) {
            Logger2.debug(TAG, "connect same NfcDevice, return");
            return;
        }

        UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
        if (upnpDeviceManager.getSelectingDevice() != null) {
            Logger2.i(TAG, "upnpDeviceManager.getCurrentSelectingDevice() != null");
            return;
        }
        RemoteDevice2 remote = upnpDeviceManager.getCurrentDevice();
        if (remote != null && remote.getDeviceId3().equals(remoteDevice.getDeviceId())) {
            Logger2.i(TAG, "same device has connected");
            return;
        }

        // The application context and the current device (null when there is none) are captured
        // for the authorization callback, which posts the next step on the main handler.
        final Context context = UpnpApplication.getInstance().getApplicationContext();
        CastManager.getInstance().checkAuthorization(new AuthorizationCallback(this, context, remoteDevice, remote));
    }

    /**
     * Asks the user to enable radios when Bluetooth is off and reports the choice to the SDK
     * proxy. Confirm turns Wi-Fi on if it is off and passes true to localBTHandle; cancel passes
     * false and closes the dialog. A null proxy just skips the report.
     */
    private void showBleDialog(final CastSdkProxy castSdkProxy) {
        Logger2.debug(TAG, "showBleDialog");
        final Context context = UpnpApplication.getInstance().getApplicationContext();
        DialogCallback listener = new DialogCallback() {
            @Override
            public void onConfirm() {
                if (!UpnpUtils.isWifiOpen(context)) {
                    UpnpUtils.enableWifi(context);
                }
                if (castSdkProxy != null) {
                    castSdkProxy.localBTHandle(true);
                }
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                if (castSdkProxy != null) {
                    castSdkProxy.localBTHandle(false);
                }
                dialog.dismiss();
            }
        };
        String dialogTitle = context.getString(R.string.huiting_device_open_bluetooth);
        String dialogTitleSub = context.getString(R.string.current_alert_device_config);
        // Its one caller reaches it with Bluetooth off, so the combined message appears when Wi-Fi
        // is off as well, and the upnp message otherwise.
        String dialogMessage = (!UpnpUtils.isBluetoothEnabled() && !UpnpUtils.isWifiOpen(context))
                ? context.getString(R.string.current_alert_device_ble_and_upnp) : context.getString(R.string.current_alert_device_upnp);
        String okTxt = context.getString(R.string.setting_open);
        DialogUtils.showWifiErrorDialog(true, context, dialogTitle, dialogTitleSub, dialogMessage, okTxt, listener);
    }

    /**
     * Prompt used after authorization when Wi-Fi is off. Confirming goes through
     * NfcConfirmListener, which turns Wi-Fi on and connects 500 ms later.
     */
    private void showWlanOrBleDialog(final Context context, final DeviceScanInfo remoteDevice) {
        Logger2.debug(TAG, "showWlanOrBleDialog");
        DialogCallback listener = new NfcConfirmListener(this, context, remoteDevice);

        String dialogTitle = context.getString(R.string.huiting_device_open_bluetooth);
        String dialogTitleSub = context.getString(R.string.current_alert_device_config);
        String dialogMessage;
        // Message choice: Bluetooth on gives the Bluetooth text, Bluetooth off with Wi-Fi on gives
        // the upnp text, and both off give the combined text.
        if (UpnpUtils.isBluetoothEnabled()) {
            dialogMessage = context.getString(R.string.current_alert_device_ble);
        } else if (UpnpUtils.isWifiOpen(context)) {
            dialogMessage = context.getString(R.string.current_alert_device_upnp);
        } else {
            dialogMessage = context.getString(R.string.current_alert_device_ble_and_upnp);
        }
        String okTxt = context.getString(R.string.setting_open);

        DialogUtils.showWifiErrorDialog(true, context, dialogTitle, dialogTitleSub, dialogMessage, okTxt, listener);
    }

    /**
     * 关闭已打开的隐私弹窗页，延迟后重新打开
     */
    private void showPrivacyDialog() {

        // An open privacy activity is finished at once, and a fresh one is started 500 ms later
        // from the application context, which needs the new-task flag.
        Activity activity = UpnpApplication.getInstance().getCurrentActivityInstance();
        if (activity != null && activity instanceof PrivacyDialogEmptyActivity) {
            activity.finish();
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(UpnpApplication.getInstance(), PrivacyDialogEmptyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UpnpApplication.getInstance().startActivity(intent);
            }
        }, 500);
    }

    /**
     * Lets the package's helper classes post onto the same main-looper handler.
     */
    Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * 供同包的回调类调用
     */
    static void connectIfAllowed(VivoCastCallbacks callbacks, DeviceScanInfo remoteDevice, int connectState,
            CastSdkProxy castSdkProxy) {
        // Resumes the NFC flow at the authorization step; the preempt result handler calls it once
        // the channel is freed.
        callbacks.connectWithAuthorization(remoteDevice, connectState, castSdkProxy);
    }

    static void showPrivacyDialogFor(VivoCastCallbacks callbacks) {
        // Used when the network is not ready after authorization; the caller registers the
        // follow-up holder itself.
        callbacks.showPrivacyDialog();
    }

    static void showWlanOrBleDialogFor(VivoCastCallbacks callbacks, Context context, DeviceScanInfo remoteDevice) {
        // Used when Wi-Fi is off after authorization.
        callbacks.showWlanOrBleDialog(context, remoteDevice);
    }

    static void connectNfcDeviceFromDialog(VivoCastCallbacks callbacks, DeviceScanInfo remoteDevice) {
        // Final step of every authorized path: the direct one, the one after the privacy agree,
        // and the one after the reconnect confirm.
        callbacks.connectNfcDevice(remoteDevice);
    }

    /**
     * 传递事件数据，从投屏长连接sdk到app
     *
     * @param eventId  事件id
     * @param mapData  事件数据
     * @param eventFor 事件标志
     */
    @Override
    public void reportData(String eventId, Map<String, String> mapData, int eventFor) {
        // mapData must be non-null, as toString is called on it for the log line.
        Logger2.debug(TAG, " eventId: " + eventId + " mapData: " + mapData.toString() + " flag : " + eventFor);
        EventTracker.trackEvent(eventId, mapData, eventFor);
    }

    /**
     * 传递FFPM日志，从投屏长连接sdk到app
     *
     * @param logData sdk传给上层app的日志
     */
    @Override
    public void reportFFPMLogData(Map<String, String> logData) {
        // logData must be non-null; its text goes both to the debug log and to the cast log
        // buffer.
        Logger2.debug(TAG, "reportFFPMLogData :" + logData.toString());
        LogBufferUtils.logCast(logData.toString());
    }
}
