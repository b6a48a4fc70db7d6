/*
 * Drives a Miracast (Wi-Fi Display) connection as a RemoteDevice2. onDisconnected is the connect
 * entry point. It first checks for a car link, an active shared-communication or P2P link, or a
 * PC-suite cast, and otherwise reaches startConnect2. startConnect2 verifies the Wi-Fi hotspot
 * state and hands off to startMiracast and WifiDisplayController. It also suppresses reporting and
 * records this device as pending, and onConnected and disconnect restore both ReportConfig values.
 */
package app.renderer;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.report.bean.CancelConnectResultBean;
import com.vivo.upnpserver.snapcast.SnapCastManager;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.FlavorDialogUtils;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.UpnpUtils;

import app.cast.WifiDisplayController;
import config.ReportConfig;
import obdeto.ObdeToManager;
import app.device.RemoteDevice2;
import cast.devicescan.ScanDeviceManager;
import app.report.EventTracker;
import history.HistoryManager;
import listeners.ResultListener;
import panel.PanelLoader;
import app.presentation.BackgroundCastUtil;
import report.ReportManager2;
import callback.ActionCallback2;
import callback.DialogCallback;
import callback.ScreenResult;
import upnp.CastModeManager;
import app.upnp.UpnpDeviceManager;

/**
 * Miracast设备数据结构
 */
public class MiracastDevice extends RemoteDevice2 {
    /**
     * Separate from the id given to the constructor. getDeviceId2, getDeviceId3 and getServiceUrl
     * all return this field, which stays null until setDeviceId runs.
     */
    private String deviceId;

    public MiracastDevice(String deviceId, int deviceSource) {
        super(deviceId, deviceSource);
        logTag = "UPDevice.MiracastDevice";
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** The name the panels and the device-status service show: the display's friendly name. */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The context argument is unused. When UpnpDeviceManager reports that this id needs
     * connectByGo, that path is taken and the report search source becomes "1". Otherwise
     * connectWifiDisplay is called with the same id.
     */
    public void startMiracast(Context context) {
        if (UpnpDeviceManager.getInstance().needConnectByGo(deviceId)) {
            WifiDisplayController.getInstance().connectByGo(deviceId);
            ReportManager2.searchSource = "1";
        } else {
            WifiDisplayController.getInstance().connectWifiDisplay(getDeviceId2());
        }
    }

    public void stopMiracast(Context context) {
        WifiDisplayController.getInstance().disconnectWifiDisplay2();
    }

    /**
     * After the base handling, calls stopMiracast and tracks the cancel event for source "2". It
     * then undoes the reporting suppression that startConnect2 set.
     */
    @Override
    public void onConnected() {
        super.onConnected();
        stopMiracast(null);
        // 取消上报
        EventTracker.trackSingleEvent("A108|10075", new CancelConnectResultBean("2", "1", null));
        ReportConfig.reportEnabled = true;
        ReportConfig.pendingCastDevice = null;
    }

    @Override
    public void onDisconnected(int deviceSearchSource) {
        // A car link blocks the connection entirely: a dialog is shown and even the base
        // onDisconnected is skipped.
        if (UpnpApplication.getInstance().isCarLinked()) {
            Logger2.d(logTag, " CarLinked , not allow miracast ");
            FlavorDialogUtils.showSimpleDialogAlt(UpnpApplication.getInstance(), null);
            return;
        }
        super.onDisconnected(deviceSearchSource);
        // With shared communication enabled or a P2P link up, no connection is attempted. The
        // selection is cleared, the list refreshed and the user told why. The cancel reason is "5"
        // for shared communication, otherwise "6".
        if (UpnpUtils.isCommShareEnabled(UpnpApplication.getInstance()) || UpnpUtils.isP2PConnected(UpnpApplication.getInstance())) {
            Context context = UpnpApplication.getInstance();
            UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
            // 停止选择设备
            manager.setSelectingDevice(null);
            manager.refreshDeviceList();
            String connectTipText = context.getString(2131755205);
            String failText = context.getString(UpnpUtils.isCommShareEnabled(context) ? 2131755204 : 2131755203);
            String msg = context.getString(2131755393);
            SnapCastManager instance = SnapCastManager.instance;
            // During a SnapCast cast, the failure goes to SnapCastManager as result 10 instead of
            // a dialog. ScanDeviceManager gets code 10 either way.
            if (instance.isCastingToSnapScreen()) {
                Logger2.d(logTag, "snapcasting with RESULT_FAIL_OCCUP");
                instance.notifyResult(10, null);
            } else {
                DialogUtils.showDeviceConnectDialog(true, UpnpApplication.getInstance(), msg, failText, connectTipText);
            }
            ScanDeviceManager.getInstance().onDeviceDisconnected(this, 10);
            ReportManager2.reportConnectCancelReason("2", UpnpUtils.isCommShareEnabled(context) ? "5" : "6");
        } else {
            // During a PC-suite cast the user must confirm first. Confirming broadcasts the PC
            // disconnect and then connects; cancelling clears the selection and reports reason
            // "6".
            if (UpnpUtils.isPcSuiteCast()) {
                final Context context = UpnpApplication.getInstance();
                String tipText = context.getString(2131755233);
                String disconnectText = context.getString(2131755124);
                String confirmText = context.getString(2131755912);
                DialogCallback callback = new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // 断开泛投设备
                        UpnpUtils.sendDisconnectPcBroadcast(context);
                        startConnect2();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // 停止选择设备
                        UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
                        manager.setSelectingDevice(null);
                        manager.refreshDeviceList();

                        ScanDeviceManager.getInstance().onDeviceDisconnected(MiracastDevice.this, 10);
                        ReportManager2.reportConnectCancelReason("2", "6");
                    }
                };
                DialogUtils.showReconnectDialog(true, context, tipText, disconnectText, context.getString(2131755247), confirmText, callback);
                ObdeToManager.getInstance().reportShowWindow(getDeviceId3());
            } else {
                // No blocking link and no PC-suite cast, so the connection starts directly.
                startConnect2();
            }
        }
    }

    /**
     * Every step runs inside the checkWifiApVerify callback, so nothing is stopped or started
     * until that check calls onAction.
     */
    private void startConnect2() {
        Logger2.d(logTag, "startConnect() ");
        UpnpUtils.checkWifiApVerify(new ActionCallback2() {
            @Override
            public void onAction() {
                LogBufferUtils.logWithTag(logTag, "confirmClick");
                // Cast mode 8 is set before the background cast is stopped; disconnect resets it.
                CastModeManager.getInstance().setCastMode(8);
                // 停止当前正在进行的投屏
                BackgroundCastUtil.stopCast();
                // getCastState(2) is called only on API level 35 and above.
                if(Build.VERSION.SDK_INT >= 35) {
                    BackgroundCastUtil.getCastState(2);
                }
                startMiracast(UpnpApplication.getInstance());
                // From here until onConnected or disconnect, reporting is disabled and this device
                // is the pending cast device.
                ReportConfig.pendingCastDevice = asBaseDevice();
                ReportConfig.reportEnabled = false;
                // 上报连接开始
                ReportManager2.reportConnectStart("2", duration);
            }
        });
    }

    private RemoteDevice2 asBaseDevice() {
        return this;
    }

    /**
     * Resets the cast mode, stops the Wi-Fi display, dismisses any panel shown through
     * HistoryManager and re-enables reporting, all before the base disconnect.
     */
    @Override
    public void disconnect() {
        CastModeManager.getInstance().resetCastMode();
        stopMiracast(null);

        HistoryManager.getInstance(UpnpApplication.getInstance()).dismiss();
        ReportConfig.reportEnabled = true;
        ReportConfig.pendingCastDevice = null;
        super.disconnect();
    }

    @Override
    public int getDeviceType() {
        return 2131231222;
    }

    @Override
    public String getModelName() {
        return UpnpApplication.getInstance().getResources().getString(2131755564);
    }

    @Override
    public String getDeviceId3() {
        return deviceId;
    }

    @Override
    public String getServiceUrl() {
        // Returns the same device id as getDeviceId3, null until setDeviceId.
        return deviceId;
    }

    /**
     * Uses the same mapping as MaxHubDevice: panelType 3 loads loader type 1 and every other value
     * loads type 3. The inflated panel is shown through HistoryManager.
     */
    @Override
    public void setVolume(int panelType) {
        ResultListener listener = new ResultListener() {
            @Override
            public void onResult(ScreenResult panel) {
                Logger2.d(logTag, " MiracastDevice showPanel onInflateFinished ");
                HistoryManager.getInstance(UpnpApplication.getInstance()).show(panel);
            }
        };
        if (panelType == 3) {
            PanelLoader.load(UpnpApplication.getInstance(), 1, listener);
        } else {
            PanelLoader.load(UpnpApplication.getInstance(), 3, listener);
        }
    }

    public String getDeviceId2() {
        return deviceId;
    }
}
