/*
 * Carries a scanned QR string through the checks needed before screen mirroring can connect, and
 * ends either in the subclass's startConnectActivity2, a dialog, or finish(). Control usually runs
 * checkWifiState → handleScanResult → (a permission result) → checkConnectionState →
 * prepareConnect → one per-platform handler. handleScanResult matches substrings of the text to
 * set AppConstants.OTHER_LABEL and log a scan event. checkConnectionState ends any mirror session
 * already running before prepareConnect dispatches. Shared state is the scanResult field, the
 * main-thread handler created in onCreate (so onCreate must run before any delayed step), the
 * permissionHandled gate that onCreate and onStop reset, and the Bluetooth wait that
 * setResultAndFinish clears.
 */
package com.vivo.upnpserver.capture;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;
import com.vivo.castmodule.interfaces.PreemptChannelMutexResult;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.BaseActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.report.bean.ScanResultReportBean;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.DialogUtil;
import com.vivo.upnpserver.utils.FlavorDialogUtils2;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.FlavorUtils;
import com.vivo.upnpserver.utils.PermissionUtils;
import com.vivo.upnpserver.utils.SharedPrefUtils;

import app.gardalor.GardaLorHelper;
import callback.ActionCallback2;
import callback.AdapterStateCallback;
import callback.DialogCallback;
import app.cast.WifiDisplayController;
import config.ReportConfig;
import app.device.RemoteDevice2;
import app.zenleren.ZenlerenHelper;
import mirror.MaxHubManager;
import app.renderer.DlnaDevice;
import app.report.EventTracker;
import app.upnp.UpnpDeviceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * checkWifiState is the protected entry into the chain. Subclasses supply startConnectActivity2,
 * which every per-platform handler calls once its own checks pass.
 */
public abstract class BaseCaptureMirrorActivity extends BaseActivity {
    /**
     * The raw scanned text, read by every step of the chain. handleLeboCapture overwrites it with
     * its URL-encoded form, so later readers of the field see the encoded value.
     */
    protected String scanResult = null;
    protected String scanCode = null;
    protected String scanSource = null;
    protected static String TAG = "BaseCaptureMirrorActivity";
    /**
     * Main-looper handler, assigned in onCreate and used only for the 1000 ms waits after a
     * running mirror is stopped.
     */
    private Handler handler;
    /**
     * Preferences file "capture_dialog"; checkLocationService reads its "capture_location_dialog"
     * flag to decide whether to show the location dialog.
     */
    protected SharedPreferences captureDialogPrefs;
    /**
     * Set by checkWifiState while Bluetooth is being enabled. The adapter callback reruns
     * handleScanResult only while this is true, and setResultAndFinish clears it.
     */
    private boolean bluetoothPending;
    /**
     * Gates the permission branch of handleScanResult so it runs at most once between resets in
     * onCreate and onStop.
     */
    private boolean permissionHandled = false;

    /**
     * Installs an application-wide session holder, so the callback can outlive this screen until
     * setResultAndFinish replaces it with null. Only the adapter-on event does anything.
     */
    private void listenForBluetoothOpen() {
        UpnpApplication.getInstance().setSessionHolder(new AdapterStateCallback() {
            @Override
            public void onAdapterOff() {

            }

            @Override
            public void onAdapterOn() {
                // When the adapter turns on after checkWifiState enabled it, the scan is handled
                // again from the start, using the current value of the field.
                if (bluetoothPending) {
                    Logger2.i(TAG, "isBluetoothOpen:" + CommonUtils.isBluetoothEnabled());
                    handleScanResult(scanResult);
                }
            }
        });
    }

    /**
     * On confirm the connection starts even though the devices are on different networks; on
     * cancel the dialog is dismissed and the activity finishes.
     */
    private void showNotSameWlanDialog() {
        DialogUtil.showWifiErrorDialog(true, this, getString(2131755537), getString(R.string.cancel),
                getString(CommonUtils.useAlternateWlanTip() ? 2131755741 : 2131755536), getString(2131755539),
                new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        startConnectActivity2();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }

    /**
     * Hands the scanned text to another app through an explicit intent and finishes with
     * RESULT_OK. No connection is made here, and startConnectActivity2 is not called.
     */
    private void launchPcConnect() {
        LogBufferUtils.logWithTag(TAG, "startPcConnectActivity()");
        try {
            // The receiver is registered before the launch, so it is in place when the launched
            // app starts.
            UpnpApplication.getInstance().registerEasyShareReceiver();
            Intent intent = new Intent("vivo.intent.action.EASYSHARE_INTENT");
            intent.setPackage("com.vivo.easyshare");
            intent.putExtra("intent_from", 1205);
            intent.putExtra("intent_purpose", 21);
            intent.putExtra("data", scanResult);
            ActivityLauncher.startActivityWithIntent(this, intent);
            // Reached only if the launch call returns without throwing.
            setResultAndFinish();
        } catch (ActivityNotFoundException e) {
            // On this path the activity is not finished; it stays open after the log entry.
            Logger2.e(TAG, " startPcConnectActivity ActivityNotFoundException ");
        }
    }

    /**
     * tcl cast
     */
    private void handleTclCapture() {
        Logger2.i(TAG, "tclCapture startConnectActivity()");
        LogBufferUtils.logWithTag(TAG, "tclCapture startConnectActivity()");
        startConnectActivity2();
    }
    /**
     * Reached directly from prepareConnect, or from the mutex dialog after preemption is granted.
     */
    private void startVivoCastConnect() {
        LogBufferUtils.logWithTag(TAG, "vivocast startConnectActivity()");
        startConnectActivity2();
    }

    /**
     * douyin mirror
     */
    private void handleGardaLorCapture() {
        // GardaLor needs RECORD_AUDIO. Without it the activity finishes without connecting.
        if (!PermissionUtils.isPermissionGranted(Manifest.permission.RECORD_AUDIO, BaseCaptureMirrorActivity.this)) {
            finish();
            return;
        }
        // Report state is written before the connection starts, so the subclass sees these values.
        ReportConfig.reportStatus = "0";
        ReportConfig.reportMode = "1";
        // Stored so checkConnectionState can tell a rescan of the same code from a new one.
        GardaLorHelper.getInstance().setVersion(scanResult);
        Logger2.i(TAG, "gardaLorCapture startConnectActivity()");
        LogBufferUtils.logWithTag(TAG, "gardaLorCapture startConnectActivity()");
        startConnectActivity2();
    }

    /**
     * Classifies the text, refuses a second connection while one is in progress, then either goes
     * straight to checkConnectionState or runs the permission step for the current platform. Empty
     * or null text finishes the activity at once.
     */
    private void handleScanResult(String scanResult) {
        Logger2.i(TAG, " handleScanResult");
        LogBufferUtils.logWithTag(TAG, " handleScanResult: " + scanResult);
        if (TextUtils.isEmpty(scanResult)) {
            finish();
            return;
        }

        //上报扫一扫渠道
        if (scanResult.contains("&from=lebo&") || scanResult.contains("hpplay.com.cn") || scanResult.contains("lebo.cn")) {
            // The substring tests run in order and the first match wins. For example, text
            // containing both "&from=lebo&" and "?mh2=" gets the first label, and the third bean
            // argument logged is "1". The "?mh2=" and "tcast.api.my7v.com" tests also need
            // CommonUtils.isCastPlusSupported().
            AppConstants.OTHER_LABEL = "&from=lebo&";
            EventTracker.trackSingleEvent("A108|10069", new ScanResultReportBean("1", null, "1"));
        } else if (scanResult.contains("?mh2=") && CommonUtils.isCastPlusSupported()) {
            AppConstants.OTHER_LABEL = "?mh2=";
            EventTracker.trackSingleEvent("A108|10069", new ScanResultReportBean("1", null, "7"));
        } else if (scanResult.contains("tcast.api.my7v.com") && CommonUtils.isCastPlusSupported()) {
            AppConstants.OTHER_LABEL = "tcast.api.my7v.com";
            EventTracker.trackSingleEvent("A108|10069", new ScanResultReportBean("1", null, "2"));
        } else if (scanResult.contains("f=pc")) {
            // This is the one recognized label that logs no scan event.
            AppConstants.OTHER_LABEL = "f=pc";
        } else if (scanResult.contains("upnp?from=vivo&pad*")) {
            EventTracker.trackSingleEvent("A108|10069", new ScanResultReportBean("1", null, "3"));
            AppConstants.OTHER_LABEL = "upnp?from=vivo&pad*";
        } else if (scanResult.contains("douyin_webcast_mate_pc")) {
            AppConstants.OTHER_LABEL = "douyin_webcast_mate_pc";
            EventTracker.trackSingleEvent("A108|10069", new ScanResultReportBean("1", null, "6"));
        } else {
            // Text that matches none of the substrings logs a bean with "0" values, shows the
            // not-supported dialog and stops here.
            EventTracker.trackSingleEvent("A108|10069", new ScanResultReportBean("0", "0", null));
            FlavorDialogUtils2.showNotSupportWithHandler(this, null);
            return;
        }
        // Either a capture connection in CONNECTING state or a device still being selected blocks
        // the new scan. The dialog's action finishes the activity.
        if (CaptureMirrorManager.getInstance().getConnectStatus() == CaptureMirrorManager.ConnectStatus.CONNECTING
                || UpnpDeviceManager.getInstance().getSelectingDevice() != null) {
            FlavorDialogUtils2.showConnecting(this, new ActionCallback2() {
                @Override
                public void onAction() {
                    finish();
                }

            });
            return;
        }
        // Which route runs depends on the CommonUtils platform predicates, not on the label set
        // above. The TcastApi and PcPlatform routes skip the permission step.
        if (CommonUtils.isTcastApi() || CommonUtils.isPcPlatform()) {
            checkConnectionState();
        } else if (CommonUtils.isVivoPadSource() && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below API 33 (TIRAMISU), the isVivoPadSource route also skips the permission step.
            checkConnectionState();
        } else if (!permissionHandled) {
            // The platform tests run in this order. Request code 1005 covers the audio and
            // location cases and 1003 the Bluetooth case; onRequestPermissionsResult resumes the
            // chain for both.
            if (CommonUtils.isMh2Platform()) {
                if (PermissionUtils.isPermissionGranted(Manifest.permission.RECORD_AUDIO, BaseCaptureMirrorActivity.this) &&
                        PermissionUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, BaseCaptureMirrorActivity.this)) {
                    checkLocationService();
                } else {
                    // Both permissions are requested together, even if one of them is already
                    // granted.
                    PermissionUtils.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION}, 1005, this);
                }
            } else if (CommonUtils.isLeboPlatform()) {
                Logger2.debug(TAG, "isLeboTab");
                if (PermissionUtils.isPermissionGranted(Manifest.permission.RECORD_AUDIO, BaseCaptureMirrorActivity.this)) {
                    checkConnectionState();
                } else {
                    PermissionUtils.requestPermission(Manifest.permission.RECORD_AUDIO, 1005, BaseCaptureMirrorActivity.this);
                }
            } else if (CommonUtils.isVivoPadSource()) {
                if (PermissionUtils.isBluetoothConnectMissing(this)) {
                    // Bluetooth connect is checked only for isVivoPadSource on API 33 or later,
                    // since older versions took the earlier branch.
                    PermissionUtils.requestPermission(Manifest.permission.BLUETOOTH_CONNECT, 1003, this);
                } else {
                    checkConnectionState();
                }
            } else if (CommonUtils.isDouyinPc()) {
                Logger2.debug(TAG, "isGardaLorTab");
                if (PermissionUtils.isPermissionGranted(Manifest.permission.RECORD_AUDIO, BaseCaptureMirrorActivity.this)) {
                    checkConnectionState();
                } else {
                    PermissionUtils.requestPermission(Manifest.permission.RECORD_AUDIO, 1005, BaseCaptureMirrorActivity.this);
                }
            } else {
                // Nothing is requested for an unrecognized platform, and the activity stays open.
                Logger2.i(TAG, " Unrecognized QR code ");
            }
            // Set on every branch, including the request branches, so a rerun from the Bluetooth
            // callback or the Wi-Fi dialog skips the whole permission block until onStop resets
            // the flag.
            permissionHandled = true;
        }
    }

    /**
     * Finishes without connecting unless RECORD_AUDIO is granted, then URL-encodes the scan text
     * before starting the connection.
     */
    private void handleLeboCapture() {

        if (!PermissionUtils.isPermissionGranted(Manifest.permission.RECORD_AUDIO, BaseCaptureMirrorActivity.this)) {
            finish();
            return;
        }
        try {
            // UTF-8 form encoding: "a b&c" becomes "a+b%26c". If the encoding throws, the field
            // keeps its raw value and the connection still starts.
            scanResult = URLEncoder.encode(scanResult, "UTF-8");
            Logger2.i(TAG, "scanResult encode-->" + scanResult);
        } catch (UnsupportedEncodingException e) {
            Logger2.i(TAG, "encode scanResult error " + e.toString());
        }
        Logger2.i(TAG, "leboCapture startConnectActivity()");
        LogBufferUtils.logWithTag(TAG, "leboCapture startConnectActivity()");
        startConnectActivity2();
    }

    /**
     * Needs both location and audio permission, an enabled location service and an open access
     * point on the same network before it connects. Each failed check ends in finish() or a
     * dialog.
     */
    private void handleMaxhubCapture(UpnpDeviceManager dManager) {
        LogBufferUtils.logWithTag(TAG, "maxhubCapture()");
        if (PermissionUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, BaseCaptureMirrorActivity.this)
                && PermissionUtils.isPermissionGranted(Manifest.permission.RECORD_AUDIO, BaseCaptureMirrorActivity.this)) {
            // While a wireless display cast is active, the current device is disconnected and the
            // selection cleared, so the new session does not overlap it.
            if (WifiDisplayController.isCasting(this)) {
                RemoteDevice2 device2 = dManager.getCurrentDevice();
                if (device2 != null) {
                    device2.disconnect();
                }
                dManager.setCurrentSelectDevice(null);
            }
        } else {
            finish();
            return;
        }
        // The report fields are set only after the permission check passes, so a finish on that
        // check leaves them untouched.
        ReportConfig.reportType = "2";
        ReportConfig.reportStatus = "0";
        ReportConfig.reportMode = "1";
        // This path finishes without the dialog that checkLocationService can show.
        if (!FlavorUtils.isLocationEnabled(this)) {
            Logger2.i(TAG, " FlavorUtils.isLocServiceEnable is  not  ok");
            finish();
            return;
        }
        // Saved before the access-point checks; checkConnectionState compares a later scan with
        // this value.
        MaxHubManager.getInstance().setQrContent(scanResult);
        Logger2.i(TAG, " it's maxhub qr");
        // Access point open and same network connects. Access point open on another network asks
        // the user. Access point closed shows a dialog whose action finishes.
        if (MaxHubManager.getInstance().isApOpen()) {
            Logger2.i(TAG, " ap is open");
            if (MaxHubManager.getInstance().isSameNetwork()) {
                Logger2.i(TAG, " in a same wlan");
                startConnectActivity2();
            } else {
                Logger2.i(TAG, " it's not in a same wlan");
                showNotSameWlanDialog();
            }
        } else {
            Logger2.i(TAG, " ap is not open");
            FlavorDialogUtils2.showMaxHubNotOpenWithCallback(this, new ActionCallback2() {
                @Override
                public void onAction() {
                    finish();
                }
            });
        }
    }

    /**
     * Package-private, so only subclasses in this package can implement it. Each per-platform
     * handler ends here once its checks pass.
     */
    abstract void startConnectActivity2();

    /**
     * Called only for the isMh2Platform route, where location is needed before the connection
     * check.
     */
    private void checkLocationService() {
        if (FlavorUtils.isLocationEnabled(this)) {
            Logger2.i(TAG, " CaptureActivity FlavorUtils.isLocServiceEnable is ok");
            checkConnectionState();
        } else {
            Logger2.i(TAG, " CaptureActivity FlavorUtils.isLocServiceEnable is  not  ok");
            // The dialog is shown only while the stored flag is false or absent. If the flag is
            // true the method does nothing further, and the activity stays open.
            boolean locationDialogShown = captureDialogPrefs.getBoolean(
                    "capture_location_dialog", false);
            // Location is read a second time. If it became enabled since the first read, the
            // activity finishes instead of connecting.
            if (!FlavorUtils.isLocationEnabled(this)) {
                if (!locationDialogShown) {
                    CommonUtils.showLocationDialog(this, this);
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Ends any mirror that is already running, then calls prepareConnect. When a mirror had to be
     * stopped, it waits 1000 ms on the handler first. Calls equals on scanResult, so the field
     * must be non-null; handleScanResult's empty check ensures this on that route.
     */
    private void checkConnectionState() {
        // Mirroring with the same QR content that handleMaxhubCapture stored means the scan is for
        // the session already running, so the activity just finishes with RESULT_OK.
        if (ScreenShare.getInstance().getStatus() == ScreenShareStatus.SCREEN_MIRRORING &&
                scanResult.equals(MaxHubManager.getInstance().getQrContent())) {
            setResultAndFinish();
            return;
        }
        // Mirroring with different content: the app.cast MaxHubManager mirror is stopped, and the
        // delay gives that stop time to take effect before the new attempt.
        if (ScreenShare.getInstance().getStatus() == ScreenShareStatus.SCREEN_MIRRORING) {
            app.cast.MaxHubManager.getInstance().stopMirror();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepareConnect();
                }
            }, 1000);
        } else if (ZenlerenHelper.getInstance(this).isMirroring2() && CommonUtils.isDouyinPc()) {
            // Applies only on the isDouyinPc route, while ZenlerenHelper reports isMirroring2.
            ZenlerenHelper.getInstance(this).stopMirror();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepareConnect();
                }
            }, 1000);
        } else {
            // A DLNA device, or any device while CommonUtils reports an active connection, is
            // disconnected before a new connection is prepared.
            RemoteDevice2 remoteDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
            if (remoteDevice != null && (remoteDevice instanceof DlnaDevice || CommonUtils.hasActiveConnection())) {
                // keep the report label across the disconnect
                String otherLabel = AppConstants.OTHER_LABEL;
                remoteDevice.disconnect();
                AppConstants.OTHER_LABEL = otherLabel;
            }
            // Pad or PC-suite casting also waits 1000 ms before preparing, after any disconnect
            // above.
            if (CommonUtils.isPadCasting(this) || CommonUtils.isPcSuiteCast()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        prepareConnect();
                    }
                }, 1000);
            } else if (GardaLorHelper.getInstance().isMirroring()) {
                if (CommonUtils.isDouyinPc()) {
                    // handleGardaLorCapture stores scanResult as the GardaLor version. A matching
                    // rescan therefore means the same session is already mirroring, and the
                    // activity finishes with RESULT_OK.
                    if (scanResult.equals(GardaLorHelper.getInstance().getVersion())) {
                        setResultAndFinish();
                    } else {
                        GardaLorHelper.getInstance().stopMirror();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                prepareConnect();
                            }
                        }, 1000);
                    }
                } else {
                    // Outside the Douyin PC flow, the GardaLor mirror is stopped and
                    // prepareConnect runs at once, with no delay.
                    GardaLorHelper.getInstance().stopMirror();
                    prepareConnect();
                }
            } else {
                // Nothing is running to stop, so preparation starts at once.
                prepareConnect();
            }
        }
    }

    /**
     * Picks one handler from the same platform predicates as handleScanResult. The order matters
     * when more than one predicate is true: isMh2Platform is tested first, isVivoPadSource last.
     */
    private void prepareConnect() {
        final UpnpDeviceManager dManager = UpnpDeviceManager.getInstance();
        if (CommonUtils.isMh2Platform()) {
            handleMaxhubCapture(dManager);
        } else if (CommonUtils.isLeboPlatform()) {
            Logger2.i(TAG, " now it's lebo qr");
            handleLeboCapture();
        } else if (CommonUtils.isDouyinPc()) {
            Logger2.i(TAG, " now it's gardalor qr");
            handleGardaLorCapture();
        } else if (CommonUtils.isTcastApi()) {
            handleTclCapture();
        } else if (CommonUtils.isPcPlatform()) {
            Logger2.i(TAG, " now it's pc qr");
            launchPcConnect();
        } else if (CommonUtils.isVivoPadSource()) {
            if (FlavorUtils.isCooperationMutex(UpnpApplication.getInstance())) {
                // The mutex code chooses the dialog layout below and is passed back unchanged when
                // the user confirms.
                final int mutexCode = CastSourceManagerImpl.getInstance().checkConnectionMutex();
                String title = UpnpApplication.getInstance().getString(R.string.vivocast_mutex_title);
                String cancelButtonText = UpnpApplication.getInstance().getString(R.string.cancel);
                String confirmButtonText = UpnpApplication.getInstance().getString(R.string.contain_and_connect);
                DialogCallback dialogCallback = new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // The connection starts only if the channel is granted. A refusal shows
                        // the no-authority toast and finishes.
                        CastSourceManagerImpl.getInstance().preemptChannelMutexResource(mutexCode,
                                new PreemptChannelMutexResult() {
                                    @Override
                                    public void onResult(boolean granted) {
                                        if (!granted) {
                                            CommonUtils.showToastWithCooldown(UpnpApplication.getInstance(), R.string.no_preempt_authority);
                                            finish();
                                        } else {
                                            startVivoCastConnect();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                };
                // Code 1 shows the dialog with a stop button; any other code shows the reconnect
                // dialog. Both share one callback, so confirm and cancel behave the same in each.
                if (mutexCode == 1) {
                    String stopButtonText = UpnpApplication.getInstance().getString(R.string.stop_and_connect);
                    DialogUtil.showKeyDialog(UpnpApplication.getInstance(), title, cancelButtonText,
                            stopButtonText, confirmButtonText, dialogCallback);
                } else {
                    String reconnectButtonText = UpnpApplication.getInstance().getResources().getString(R.string.reconnect_new_device);
                    DialogUtil.showReconnectDialog(true, UpnpApplication.getInstance(), title,cancelButtonText,
                            reconnectButtonText, confirmButtonText, dialogCallback);
                }
            } else {
                startVivoCastConnect();
            }
        } else {
            Logger2.i(TAG, " prepareConnect Unrecognized QR code ");
        }
    }

    /**
     * Dialog type 1: confirm opens the VPN settings and leaves the activity open; cancel dismisses
     * and finishes.
     */
    public void showWifiApDialog(Context mContext) {
        DialogUtil.showConfirmDialog2(true, mContext, 1, new DialogCallback() {
            @Override
            public void onConfirm() {
                CommonUtils.openVpnSettings(mContext);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Dialog type 2: confirm turns the access point off and bumps the stored confirm count, then
     * either moves on to the VPN dialog or continues with the connection check.
     */
    public void showWifiApConfirmDialog(Context mContext) {
        DialogUtil.showConfirmDialog2(true, mContext, 2, new DialogCallback() {
            @Override
            public void onConfirm() {
                CommonUtils.closeWifiAp(mContext);
                SharedPrefUtils.increaseConfirmDialogCount("show_comfirm_dialog_wifiap");
                if (UpnpApplication.getInstance().isVpnAvailable()) {
                    showWifiApDialog(mContext);
                } else {
                    // Goes straight to checkConnectionState, skipping handleScanResult's
                    // classification and the mirror-service check in checkWifiState.
                    checkConnectionState();
                }
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Offered when Wi-Fi is off; cancel dismisses and finishes.
     */
    public void showWifiClosedDialog() {
        DialogUtil.showWifiErrorDialog(true, this, getString(R.string.no_network), getString(R.string.cancel),
                getString(R.string.no_network_tip1), getString(R.string.no_network_tip2), new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // The scan result is handled (its permission step, then the connection
                        // check) right after the enable call returns.
                        CommonUtils.enableWifi(BaseCaptureMirrorActivity.this);
                        handleScanResult(scanResult);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper, so the delayed prepareConnect calls run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        captureDialogPrefs = getSharedPreferences("capture_dialog", Context.MODE_PRIVATE);
        // A new instance always starts with the permission step pending.
        permissionHandled = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1005 comes from the isMh2Platform, isLeboPlatform and isDouyinPc requests. Audio is
        // always required, and location is also required unless isLeboPlatform is true. So a
        // result from the isDouyinPc branch, which requested audio only, proceeds only if location
        // is already granted.
        if (requestCode == 1005) {
            Logger2.i(TAG, " CaptureActivity request PERMISSION_REQUEST_CODE_LOCATION result");
            boolean isAudioGranted = PermissionUtils.isPermissionGranted(Manifest.permission.RECORD_AUDIO, this);
            boolean isLocationGranted = PermissionUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, this);
            // Permissions are read again from the system rather than from grantResults.
            if ((CommonUtils.isLeboPlatform() || isLocationGranted) && isAudioGranted) {
                Logger2.i(TAG, " CaptureActivity request PERMISSION_REQUEST_CODE_LOCATION granted");
                if (CommonUtils.isMh2Platform()) {
                    checkLocationService();
                } else {
                    checkConnectionState();
                }
            } else {
                Logger2.i(TAG, " CaptureActivity request PERMISSION_REQUEST_CODE_LOCATION not granted");
                PermissionUtils.showPermissionDialog(1005, this, true);
            }
        } else if (requestCode == 1003) {
            // Code 1003 comes from the isVivoPadSource Bluetooth request. A grant goes on to the
            // connection check. A denial finishes when shouldShowRationale returns true, and
            // otherwise shows the permission dialog.
            boolean bluetoothGranted = PermissionUtils.isPermissionGranted(
                    Manifest.permission.BLUETOOTH_CONNECT, this);
            if (!bluetoothGranted) {
                boolean showRationale = PermissionUtils.shouldShowRationale(
                        this, Manifest.permission.BLUETOOTH_CONNECT);
                if (showRationale) {
                    finish();
                } else {
                    PermissionUtils.showPermissionDialog(1003, this, true);
                }
            } else {
                checkConnectionState();
            }
        } else {
            // Any other request code ends the activity.
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        PermissionUtils.dismissPermissionDialog();
        // Resetting the gate lets the permission branch of handleScanResult run again when the
        // scan is handled after the screen returns.
        permissionHandled = false;
    }

    /**
     * Checks in order, each stopping at the first problem: Wi-Fi off, Bluetooth off on
     * isVivoPadSource, access point on, VPN present, mirror service off. Only when all pass does
     * it hand the scan to handleScanResult.
     */
    protected void checkWifiState() {
        if (!CommonUtils.isWifiOpen(getApplicationContext())) {
            Logger2.i(TAG, " checkWifiState isWifiOpen==false");
            showWifiClosedDialog();
        } else if (!CommonUtils.isBluetoothEnabled() && CommonUtils.isVivoPadSource()) {
            Logger2.i(TAG, "Bluetooth not open");
            bluetoothPending = true;
            // The listener is set before Bluetooth is enabled, so an adapter-on event that follows
            // the enable call has a receiver.
            listenForBluetoothOpen();
            CommonUtils.enableBluetooth(this);
        } else if (CommonUtils.isWifiApOpen(getApplicationContext())) {
            // The access-point and VPN dialogs get the application context, not the activity.
            showWifiApConfirmDialog(getApplicationContext());
        } else if (UpnpApplication.getInstance().isVpnAvailable()) {
            showWifiApDialog(getApplicationContext());
        } else {
            // With the mirror service off, an error dialog is shown and the scan is not handled.
            if (!SharedPrefUtils.isMirrorServiceOn()) {
                Logger2.debug(TAG, "checkWifiState mirrorServiceState==false ");
                FlavorDialogUtils2.showConnectError2(this, false);
                return;
            }
            handleScanResult(scanResult);
        }

    }

    /**
     * Besides finishing with RESULT_OK and an empty intent, it stops the Bluetooth wait and drops
     * the application-wide session holder, so the adapter callback can no longer rerun the scan.
     */
    protected void setResultAndFinish() {
        setResult(RESULT_OK, new Intent());
        bluetoothPending = false;
        UpnpApplication.getInstance().setSessionHolder(null);
        finish();
    }
}
