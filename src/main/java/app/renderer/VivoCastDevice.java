/*
 * Represents a vivo-cast receiver found by a scan; its identity and name come from the
 * DeviceScanInfo given to setDeviceInfo. onDisconnected starts a CastManager connection, in one
 * flavor only after a dialog that preempts a channel mutex resource. onConnected cancels the
 * pending connect, and disconnect tears down by the same device id. preemptAllowed steers both
 * connect paths: when true, no connection is made, the device is marked logged out and the
 * selection is cleared.
 */
package app.renderer;

import android.content.DialogInterface;

import com.vivo.castmodule.common.p2p.DeviceScanInfo;
import com.vivo.castmodule.interfaces.PreemptChannelMutexResult;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.receiver.WifiDisplayStatusReceiver;
import com.vivo.upnpserver.report.bean.CancelConnectResultBean;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.FlavorUtils;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.UpnpUtils;

import cast.connect.CastManager;
import cast.connect.ConnectCallbackImpl;
import obdeto.ObdeToManager;
import app.device.RemoteDevice2;
import app.report.EventTracker;
import history.HistoryManager;
import listeners.ResultListener;
import panel.PanelLoader;
import report.ReportManager2;
import callback.DialogCallback;
import callback.ScreenResult;
import app.upnp.UpnpDeviceManager;

/**
 * VivoCast设备数据结构
 */
public class VivoCastDevice extends RemoteDevice2 {
    /**
     * Must be set before onConnected, onDisconnected, disconnect, getName, getUuid or getDeviceId3
     * run, since each of them dereferences it.
     */
    private DeviceScanInfo deviceInfo;
    private String deviceKey;
    private boolean canConnect;
    /**
     * When true, both connect points decline to connect, and getModelName returns a resource
     * string instead of null.
     */
    private boolean preemptAllowed = false;
    private boolean loggedIn;
    private boolean sameOpenId;
    private String portrait;
    private boolean selected;

    public VivoCastDevice(int deviceSource) {
        super(deviceSource);
    }

    public void setPreemptAllowed(boolean preemptAllowed) {
        this.preemptAllowed = preemptAllowed;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setCanConnect(boolean canConnect) {
        this.canConnect = canConnect;
    }

    public DeviceScanInfo getDeviceInfo() {
        return deviceInfo;
    }

    public boolean isPreemptAllowed() {
        return preemptAllowed;
    }

    public boolean canConnect() {
        return canConnect;
    }

    /**
     * The device is signed in to the same account as this phone.
     */
    public boolean isSameOpenId() {
        return sameOpenId;
    }

    public void setSameOpenId(boolean sameOpenId) {
        this.sameOpenId = sameOpenId;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setDeviceInfo(DeviceScanInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * After the base handling, cancels any outstanding CastManager connect for this device id and
     * tracks the cancel event with source "3".
     */
    @Override
    public void onConnected() {
        super.onConnected();
        // 取消投屏连接
        CastManager.getInstance().cancelConnect(deviceInfo.getDeviceId());
        // 取消上报
        EventTracker.trackSingleEvent("A108|10075", new CancelConnectResultBean("3", "1", null));
    }

    @Override
    public void onDisconnected(int deviceSearchSource) {
        Logger2.i("VivoCastDevice", "vivocastDevice connect");
        LogBufferUtils.logWithTag("VivoCastDevice", "vivocastDevice connect");
        super.onDisconnected(deviceSearchSource);
        // With the cooperation-mutex flavor the connection waits on a dialog; otherwise the
        // decision below runs at once.
        if (FlavorUtils.isCooperationMutex(UpnpApplication.getInstance())) {
            // Read once, before the dialog opens. This final copy is what onConfirm later passes
            // to the preempt call.
            final int mutexState = CastSourceManagerImpl.getInstance().checkConnectionMutex();
            String connectTipText = UpnpApplication.getInstance().getString(2131755669);
            String msg = UpnpApplication.getInstance().getString(2131755124);
            String confirmText = UpnpApplication.getInstance().getString(2131755650);
            final DialogCallback callback = new DialogCallback() {
                @Override
                public void onConfirm() {
                    // A failed preempt shows a cooldown-limited toast and clears the selection. A
                    // successful one still connects only when preemptAllowed is false.
                    CastSourceManagerImpl.getInstance().preemptChannelMutexResource(mutexState, new PreemptChannelMutexResult() {
                        @Override
                        public void onResult(boolean result) {
                            if (!result) {
                                UpnpUtils.showToastWithCooldown(UpnpApplication.getInstance(), 2131755466);
                                UpnpDeviceManager.getInstance().setSelectingDevice(null);
                                UpnpDeviceManager.getInstance().refreshDeviceList();
                            } else {
                                if (!isPreemptAllowed()) {
                                    // WifiDisplayStatusReceiver.isFirstSearch is set to true
                                    // immediately before each connectByDevice call in this method.
                                    WifiDisplayStatusReceiver.isFirstSearch = true;
                                    CastManager.getInstance().connectByDevice(deviceInfo.getDeviceName(),
                                            deviceInfo.getDeviceId(),
                                            deviceInfo.getServiceId(),
                                            ConnectCallbackImpl.getInstance());
                                    // 上报连接开始
                                    ReportManager2.reportConnectStart("3", duration);
                                } else {
                                    setLoggedIn(false);
                                    UpnpDeviceManager.getInstance().setSelectingDevice(null);
                                    UpnpDeviceManager.getInstance().refreshDeviceList();
                                }
                            }
                        }
                    });
                }

                // Cancelling marks the device logged out and clears the selection; no cancel
                // reason is reported on this path.
                @Override
                public void onCancel(DialogInterface dialog) {
                    setLoggedIn(false);
                    Logger2.i("VivoCastDevice", "vivocastDevice need to login");
                    // 停止选择设备
                    UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
                    manager.setSelectingDevice(null);
                    manager.refreshDeviceList();
                }
            };
            // Mutex state 1 gets the key dialog with an extra disconnect text; any other state
            // gets the reconnect dialog with a cancel button. Both report the window shown for
            // this device id.
            if (mutexState == 1) {
                String disconnectText = UpnpApplication.getInstance().getString(2131755464);
                DialogUtils.showKeyDialog(UpnpApplication.getInstance(), connectTipText, msg, disconnectText, confirmText, callback);
                ObdeToManager.getInstance().reportShowWindow(getDeviceId3());
            } else {
                String cancelText = UpnpApplication.getInstance().getResources().getString(2131755247);
                DialogUtils.showReconnectDialog(true, UpnpApplication.getInstance(), connectTipText, msg, cancelText, confirmText, callback);
                ObdeToManager.getInstance().reportShowWindow(getDeviceId3());
            }
        } else {
            // The same connect-or-decline decision as the dialog's success path, taken without
            // asking the user.
            if (!isPreemptAllowed()) {
                WifiDisplayStatusReceiver.isFirstSearch = true;
                CastManager.getInstance().connectByDevice(deviceInfo.getDeviceName(), deviceInfo.getDeviceId(), deviceInfo.getServiceId(), ConnectCallbackImpl.getInstance());
                // 上报连接开始
                ReportManager2.reportConnectStart("3", duration);
            } else {
                setLoggedIn(false);
                Logger2.i("VivoCastDevice", "vivocastDevice need to login");
                UpnpDeviceManager.getInstance().setSelectingDevice(null);
                UpnpDeviceManager.getInstance().refreshDeviceList();
            }
        }
    }

    /**
     * Disconnects by the scanned device id before the base teardown, so deviceInfo must be set.
     */
    @Override
    public void disconnect() {
        CastManager.getInstance().disconnect(deviceInfo.getDeviceId());
        super.disconnect();
    }

    @Override
    public int getDeviceType() {
        // Differs from the device-type values the other renderers here return.
        return 2131231657;
    }

    /** The name the device lists and dialogs show (DeviceListAdapter's title): the pad's or PC's name. */
    @Override
    public String getUuid() {
        return getName();
    }

    /**
     * Falls back to the scanned device id when the scan gave no name, so a device reported only by
     * id is listed under that id.
     */
    @Override
    public String getName() {
        String name = deviceInfo.getDeviceName();
        if(name != null) {
            return name;
        }
        return deviceInfo.getDeviceId();
    }

    /**
     * Null unless preemptAllowed is true.
     */
    @Override
    public String getModelName() {
        if(isPreemptAllowed()) {
            return UpnpApplication.getInstance().getResources().getString(2131756225);
        }
        return null;
    }

    @Override
    public String getDeviceId3() {
        return deviceInfo.getDeviceId();
    }

    @Override
    public String getServiceUrl() {
        return null;
    }

    /**
     * panelType 3 loads loader type 1 and any other value loads type 3. The inflated panel is
     * shown through HistoryManager.
     */
    @Override
    public void setVolume(int panelType) {
        ResultListener listener = new ResultListener() {
            @Override
            public void onResult(ScreenResult panel) {
                Logger2.d("VivoCastDevice", " VivoCastDevice showPanel onInflateFinished ");
                HistoryManager.getInstance(UpnpApplication.getInstance()).show(panel);
            }
        };
        if (panelType == 3) {
            PanelLoader.load(UpnpApplication.getInstance(), 1, listener);
        } else {
            PanelLoader.load(UpnpApplication.getInstance(), 3, listener);
        }
    }
}
