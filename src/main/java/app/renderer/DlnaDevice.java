/*
 * Wraps a jUPnP Device as a RemoteDevice2 named by its manufacturer and addressed by its model
 * name, with the friendly name as uuid and the UDN as id. While a car is linked, onDisconnected(i)
 * only shows a dialog. Otherwise it runs a VPN check when i is 1 and a Wi-Fi AP check for any
 * other value, and the check's callback passes the same i to handleConfirm. handleConfirm selects
 * this device in UpnpDeviceManager and reports the connection. It then either starts a default
 * push or resets the selected device of the push businesses. onConnected and disconnect stop the
 * image and audio pushes, and setVolume loads one of three panels by status.
 */
package app.renderer;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.report.bean.DialogNameReportBean;
import com.vivo.upnpserver.service.LocalPushServiceManager;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.DialogUtil;
import com.vivo.upnpserver.utils.FlavorDialogUtils;
import com.vivo.upnpserver.utils.FlavorUtils;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;

import app.cast.AudioPushBiz;
import app.cast.IdlePushManager;
import app.cast.ImagePushBiz;
import app.device.RemoteDevice2;
import app.ralvemex.MediaRalveMex;
import app.report.EventTracker;
import app.upnp.UpnpDeviceManager;
import dalrolor.DalroLorManager;
import app.circulation.CirculationManager;

import listeners.ResultListener;

import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.RemoteDeviceIdentity;

import panel.PanelLoader;

import history.HistoryManager;

import report.ReportManager2;

import callback.ActionCallback2;
import callback.ScreenResult;

/**
 * 用于表示 DLNA 协议设备的子类
 * 继承自 RemoteDevice2，可能包含针对 DLNA 设备的特定行为或属性
 * 用于管理基于 DLNA 协议的远程设备
 */
public class DlnaDevice extends RemoteDevice2 {
    /**
     * May be null; the constructor, getDeviceId3 and getIpAddress handle that case.
     */
    private Device device;
    /**
     * Max age read from the device identity at construction; null when built without a device.
     */
    private Integer maxAgeSeconds;
    /**
     * Set only through setDeviceName and never derived from the device, so it stays null until a
     * caller sets it.
     */
    private String deviceName;

    /**
     * With a null device, name, address and max age keep their defaults.
     */
    public DlnaDevice(Device remoteEndpointId, int connectionType) {
        super(connectionType);
        this.logTag = "UPDevice.DlnaDevice";
        this.device = remoteEndpointId;
        if (remoteEndpointId != null) {
            this.maxAgeSeconds = remoteEndpointId.getIdentity().getMaxAgeSeconds();
            this.name = CommonUtils.getManufacturer(this.device);
            this.address = CommonUtils.getModelName(this.device);
        }
    }

    /**
     * Static bridge that lets the anonymous callbacks in onDisconnected reach the private
     * handleConfirm.
     */
    static void invokeConfirm(DlnaDevice dlnaDevice, int i) {
        dlnaDevice.handleConfirm(i);
    }

    /**
     * The connect start is reported before the device is selected, and the success right after.
     * netType is the value onDisconnected received.
     */
    private void handleConfirm(int netType) {
        Logger2.log(this.logTag, "confirmClick");
        LogBufferUtils.logWithTag(this.logTag, "confirmClick");
        ReportManager2.reportConnectStart("4", this.duration);

        UpnpDeviceManager.getInstance().setCurrentSelectDevice(asDevice());

        ReportManager2.reportConnectResult("4", true, null);
        UpnpDeviceManager.getInstance().refreshDeviceList();
        LocalPushServiceManager.getInstance().showConnectNotificationNoPanel(UpnpApplication.getInstance());
        // Value 7 hands CirculationManager's title and target package to DalroLorManager and skips
        // all push handling.
        if (netType == 7) {
            DalroLorManager.getInstance().start2(CirculationManager.getInstance().getTitle(), CirculationManager.getInstance().getTargetPackageName());
        } else {
            boolean isPushing = false;
            // Counts as pushing if the audio business reports an active push or the image business
            // is pushing.
            if (AudioPushBiz.getInstance(UpnpApplication.getInstance()).isPushActive() || ImagePushBiz.getInstance(UpnpApplication.getInstance()).isPushing()) {
                isPushing = true;
            }
            // A default push starts only when netType is not 1 and no audio or image push is
            // active; otherwise the push (or the item kept until a TV was chosen) moves here.
            if (!(netType == 1 || isPushing)) {
                // When CommonUtils.isOverseas() holds, this switches image pushing to media router
                // mode, starts the idle push, shows the push dialog and tracks it. Otherwise the
                // default image is pushed through FlavorUtils.
                if (CommonUtils.isOverseas()) {
                    ImagePushBiz.getInstance(UpnpApplication.getInstance()).setMediaRouterMode(true);
                    IdlePushManager.getInstance().startIdlePush();
                    DialogUtil.showMediaPushDialog(UpnpApplication.getInstance());
                    EventTracker.trackSingleEvent("A108|10095", new DialogNameReportBean("3"));
                } else {
                    FlavorUtils.pushDefaultImageToServer();
                }
            } else {
                AudioPushBiz.getInstance(UpnpApplication.getInstance()).resetSelectDevice2();
                ImagePushBiz.getInstance(UpnpApplication.getInstance()).resetSelectDevice4();
            }
        }
    }

    /**
     * Returns this typed as RemoteDevice2 for setCurrentSelectDevice.
     */
    private RemoteDevice2 asDevice() {
        return this;
    }

    /**
     * 设置设备名称
     *
     * @param deviceName 设备名称
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Stops the audio push; onConnected and disconnect call it after clearRemoteState.
     */
    public void clearCacheState() {
        AudioPushBiz.getInstance(UpnpApplication.getInstance()).stopAudioPush();
    }

    /**
     * Stops the image push.
     */
    public void clearRemoteState() {
        ImagePushBiz.getInstance(UpnpApplication.getInstance()).stopImagePush();
    }

    @Override
    public void onConnected() {
        // Base connect handling runs first, then the image and audio pushes are stopped.
        super.onConnected();
        clearRemoteState();
        clearCacheState();
    }

    @Override
    public void onDisconnected(int i) {
        // While a car is linked only a dialog appears, and both the base handling and the
        // verification are skipped.
        if (UpnpApplication.getInstance().isCarLinked()) {
            FlavorDialogUtils.showSimpleDialogAlt(UpnpApplication.getInstance(), null);
            return;
        }
        super.onDisconnected(i);
        // Example: i = 1 runs the VPN check, and i = 7 runs the Wi-Fi AP check, whose callback
        // then reaches the DalroLorManager branch of handleConfirm. handleConfirm runs only if the
        // check calls onAction.
        if (i == 1) {
            CommonUtils.checkVpnVerify(new ActionCallback2() {
                @Override
                public void onAction() {
                    DlnaDevice.invokeConfirm(DlnaDevice.this, i);
                }
            });
        } else {
            CommonUtils.checkWifiApVerify(new ActionCallback2() {
                @Override
                public void onAction() {
                    DlnaDevice.invokeConfirm(DlnaDevice.this, i);

                }
            });

        }
    }

    @Override
    public void disconnect() {
        Logger2.log(logTag, "disConnect");
        // Pushes stop and the history panel is dismissed before the base disconnect runs.
        clearRemoteState();
        clearCacheState();
        HistoryManager.getInstance(UpnpApplication.getInstance()).dismiss();
        super.disconnect();
    }

    @Override
    public int getDeviceType() {
        // The device type is a drawable resource id, the TV icon.
        return R.drawable.connect_list_tv_icon;
    }

    @Override
    public String getUuid() {
        // Uses the friendly name, while getDeviceId3 returns the UDN.
        return CommonUtils.getFriendlyName(device);
    }

    @Override
    public String getModelName() {
        // The same string resource for every instance, not read from the device.
        return UpnpApplication.getInstance().getResources().getString(R.string.dlna_proto);
    }

    @Override
    public String getDeviceId3() {
        // The UDN as a string, or null without a device.
        if (device != null) {
            return device.getIdentity().getUdn().toString();
        }
        return null;
    }

    @Override
    public String getServiceUrl() {
        return null;
    }

    @Override
    public void setVolume(final int currentStatus) {
        // Loads a panel by status rather than changing volume: 0 loads type 4, 1 loads type 5, 2
        // loads type 6, and other values load nothing. The listener shows each inflated result
        // through HistoryManager.
        Logger2.log(this.logTag, "showPanel currentStatus : " + currentStatus);
        ResultListener listener = new ResultListener() {
            @Override
            public void onResult(ScreenResult screenResult) {
                Logger2.log(logTag, " DlnaDevice showPanel onInflateFinished ");
                HistoryManager.getInstance(UpnpApplication.getInstance()).show(screenResult);
                // The cast assumes panel type 6, loaded only for status 2, inflates to a
                // MediaRalveMex.
                if (currentStatus == 2) {
                    MediaRalveMex panel = (MediaRalveMex) screenResult;
                    panel.registerKeyListener();
                }
            }
        };
        switch (currentStatus) {
            case 0:
                PanelLoader.load(UpnpApplication.getInstance(), 4, listener);
                return;
            case 1:
                PanelLoader.load(UpnpApplication.getInstance(), 5, listener);
                return;
            case 2:
                PanelLoader.load(UpnpApplication.getInstance(), 6, listener);
                return;
            default:
                return;
        }
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Integer getMaxAgeSeconds2() {
        return maxAgeSeconds;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * The host of the renderer's descriptor URL; null without a remote device.
     */
    public String getIpAddress() {
        if (device == null || !(device.getIdentity() instanceof RemoteDeviceIdentity)) {
            return null;
        }
        return ((RemoteDeviceIdentity) device.getIdentity()).getDescriptorURL().getHost();
    }
}
