/*
 * Represents a Lelink receiver described by LelinkServiceInfo, optionally paired with a jUPnP
 * Device. That device supplies name, address and max age, and switches the type, model name and id
 * to their UPnP values. onDisconnected is the connect entry point: after a car-link check and
 * Wi-Fi hotspot verification, sources 1 and 4 are reported as connected at once. Every other
 * source goes through preConnect, which stops other casts and needs RECORD_AUDIO before
 * ZenlerenHelper connects. disconnect stops both push services and the mirror session.
 */
package app.renderer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.vivo.upnpserver.activity.PermissionActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.report.bean.CancelConnectResultBean;
import com.vivo.upnpserver.service.LocalPushServiceManager;
import com.vivo.upnpserver.utils.FlavorDialogUtils;
import com.vivo.upnpserver.utils.FlavorUtils;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PermissionUtils;
import com.vivo.upnpserver.utils.UpnpUtils;

import app.cast.AudioPushBiz;
import app.cast.ImagePushBiz;
import app.device.RemoteDevice2;
import cast.devicescan.ScanDeviceManager;
import app.report.EventTracker;
import history.HistoryManager;
import app.zenleren.ZenlerenHelper;
import listeners.PlaybackListener;
import listeners.ResultListener;
import panel.PanelLoader;
import app.presentation.BackgroundCastUtil;
import app.ralvemex.MediaRalveMex;
import report.ReportManager2;
import callback.ActionCallback2;
import callback.ScreenResult;
import app.upnp.UpnpDeviceManager;

import org.jupnp.model.meta.Device;

import vivo.restrictedusage.annotation.RestrictedUsage;

/**
 * 乐播设备数据结构
 */
@RestrictedUsage(supportRegions = 1)
public class ZenlerenDevice extends RemoteDevice2 {
    private LelinkServiceInfo serviceInfo;
    /**
     * Filled only by setUpnpDevice, from the device identity's max age in seconds; null until
     * then.
     */
    private Integer maxAge;
    private Device upnpDevice;
    private String tag = null;
    /**
     * Held in seconds by scaleLastTime and sent as the duration when sources 1 and 4 report
     * connect start.
     */
    private long lastTime;

    public ZenlerenDevice(LelinkServiceInfo serviceInfo, int deviceSource) {
        super(deviceSource);
        logTag = "UPDevice.ZenlerenDevice";
        this.serviceInfo = serviceInfo;
    }

    private RemoteDevice2 asBaseDevice() {
        return this;
    }

    public String getIp() {
        return serviceInfo.getIp();
    }

    public LelinkServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public Integer getMaxAge() {
        return maxAge;
    }

    public Device getUpnpDevice() {
        return upnpDevice;
    }

    public String getUid() {
        return serviceInfo.getUid();
    }

    /**
     * Background cast, audio push and image push are stopped first, whatever the permission
     * outcome. With a current activity, a missing RECORD_AUDIO permission is requested with code
     * 1006 and this path starts no connection. With the permission granted, a connect timeout is
     * scheduled before connect3 and connect start is reported for source "1".
     */
    public void preConnect() {
        Logger2.d(logTag, "preConnect");
        BackgroundCastUtil.stopCast();
        UpnpApplication mApp = UpnpApplication.getInstance();
        // 停止文件型投屏
        AudioPushBiz audioBiz = AudioPushBiz.getInstance(mApp);
        ImagePushBiz imageBiz = ImagePushBiz.getInstance(mApp);
        audioBiz.stopAudioPush();
        imageBiz.stopImagePush();

        //  (1) 获取sdk录音权限
        Activity currentActivity = mApp.getCurrentActivityInstance();
        if (currentActivity != null) {
            // 录音权限没授权
            if (!PermissionUtils.isPermissionGranted(Manifest.permission.RECORD_AUDIO, currentActivity)) {
                PermissionUtils.requestPermission(Manifest.permission.RECORD_AUDIO, 1006, currentActivity);
                // 录音权限已经授权过
            } else {
                ZenlerenHelper zenlerenHelper = ZenlerenHelper.getInstance(mApp);
                zenlerenHelper.scheduleConnectTimeout();
                zenlerenHelper.connect3(getServiceInfo(), "1");
                ReportManager2.reportConnectStart("1", duration);
            }
        } else {
            // Without a current activity, the permission is checked against the application
            // context, and PermissionActivity asks for it when missing.
            Logger2.i("ZenlerenDevice", "currentActivity is null");

            if (PermissionUtils.isPermissionGranted(Manifest.permission.RECORD_AUDIO, UpnpApplication.getInstance().getApplicationContext())) {
                ZenlerenHelper zenlerenHelper = ZenlerenHelper.getInstance(mApp);
                zenlerenHelper.scheduleConnectTimeout();
                zenlerenHelper.connect3(getServiceInfo(), "1");
                ReportManager2.reportConnectStart("1", duration);
            } else {
                // In this listener onPause is the path that connects. onStart and onStop both
                // clear the selection, report the device disconnected with code 7 and report
                // cancel reason "4"; only their log lines differ.
                PermissionActivity.requestPermissions(mApp, new String[]{Manifest.permission.RECORD_AUDIO}, 1006, new PlaybackListener() {
                    @Override
                    public void onStart() {
                        Logger2.d(logTag, "record permission refused");
                        // 重置正在选择的投屏设备
                        UpnpDeviceManager.getInstance().setSelectingDevice(null);
                        ScanDeviceManager.getInstance().onDeviceDisconnected(asBaseDevice(), 7);
                        ReportManager2.reportConnectCancelReason("1", "4");
                    }

                    @Override
                    public void onPause() {
                        ZenlerenHelper zenlerenHelper = ZenlerenHelper.getInstance(mApp);
                        zenlerenHelper.scheduleConnectTimeout();
                        zenlerenHelper.connect3(getServiceInfo(), "1");
                        ReportManager2.reportConnectStart("1", duration);
                    }

                    @Override
                    public void onStop() {
                        Logger2.d(logTag, "record permission remind");
                        // 重置正在选择的投屏设备
                        UpnpDeviceManager.getInstance().setSelectingDevice(null);
                        ScanDeviceManager.getInstance().onDeviceDisconnected(asBaseDevice(), 7);
                        ReportManager2.reportConnectCancelReason("1", "4");
                    }
                });
            }
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * A null device leaves maxAge, name and address at their earlier values. getDeviceType,
     * getModelName and getDeviceId3 then take their non-UPnP branches.
     */
    public void setUpnpDevice(Device device) {
        upnpDevice = device;
        if (upnpDevice != null) {
            maxAge = upnpDevice.getIdentity().getMaxAgeSeconds();
            // The inherited name and address take the UPnP device's manufacturer and model name.
            name = UpnpUtils.getManufacturer(upnpDevice);
            address = UpnpUtils.getModelName(upnpDevice);
        }
    }

    /**
     * Integer division truncates: 1500 ms becomes 1 s and 999 ms becomes 0.
     */
    public void scaleLastTime(long lastTime1) {
        // 毫秒转换为秒
        this.lastTime = lastTime1 / 1000;
    }

    public void startSession(Context context) {
        BackgroundCastUtil.getCastState(1);
        ZenlerenHelper zenlerenHelper = ZenlerenHelper.getInstance(context);
        zenlerenHelper.startMirror2(serviceInfo);
    }

    /**
     * Clears the current Zenleren selection before stopping the mirror.
     */
    public void stopSession(Context context) {
        UpnpDeviceManager.getInstance().setCurrentZenlerenSelectDevice(null);
        ZenlerenHelper.getInstance(context).stopMirror();
    }

    public void stopFirstService() {
        UpnpApplication mApp = UpnpApplication.getInstance();
        AudioPushBiz audioBiz = AudioPushBiz.getInstance(mApp);
        audioBiz.stopAudioPush();
    }

    public void stopSecondService() {
        UpnpApplication mApp = UpnpApplication.getInstance();
        ImagePushBiz imageBiz = ImagePushBiz.getInstance(mApp);
        imageBiz.stopImagePush();
    }

    /**
     * After the base handling, stops the ZenlerenHelper mirror and tracks the cancel event with
     * source "1".
     */
    @Override
    public void onConnected() {
        super.onConnected();
        ZenlerenHelper.getInstance(UpnpApplication.getInstance()).stopMirror();
        EventTracker.trackSingleEvent("A108|10075", new CancelConnectResultBean("1", "1", null));
    }

    @Override
    public void onDisconnected(final int deviceSearchSource) {
        // A car link blocks the connection: a dialog is shown and the base onDisconnected is
        // skipped.
        if (UpnpApplication.getInstance().isCarLinked()) {
            Logger2.d("Circulation", " CarLinked , not allow ZenleRen ");
            FlavorDialogUtils.showSimpleDialogAlt(UpnpApplication.getInstance(), null);
            return;
        }
        super.onDisconnected(deviceSearchSource);
        // The branching runs only once checkWifiApVerify calls onAction; deviceSearchSource is
        // final so the callback can read it.
        UpnpUtils.checkWifiApVerify(new ActionCallback2() {
            @Override
            public void onAction() {
                Logger2.d(logTag, "connect deviceSearchSource : " + deviceSearchSource);
                LogBufferUtils.logWithTag(logTag, "connect deviceSearchSource : " + deviceSearchSource);
                UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
                // Sources 1 and 4 skip preConnect. Connect start (with lastTime) and a successful
                // result are reported together, and the device becomes the current selection at
                // once. Source 4 then pushes the default image.
                if (deviceSearchSource != 1) {
                    if (deviceSearchSource != 4) {
                        preConnect();
                    } else {
                        ReportManager2.reportConnectStart("4", lastTime);

                        manager.setCurrentSelectDevice(asBaseDevice());

                        ReportManager2.reportConnectResult("4", true, null);

                        LocalPushServiceManager.getInstance().showConnectNotificationNoPanel(UpnpApplication.getInstance());

                        FlavorUtils.pushDefaultImageToServer();
                    }
                } else {
                    ReportManager2.reportConnectStart("4", lastTime);

                    // 设置当前的投屏设备
                    manager.setCurrentSelectDevice(asBaseDevice());

                    ReportManager2.reportConnectResult("4", true, null);

                    LocalPushServiceManager.getInstance().showConnectNotificationNoPanel(UpnpApplication.getInstance());

                    // Source 1 moves the audio or image push (or the item kept until a TV was
                    // chosen) here instead of pushing an image.
                    AudioPushBiz audioBiz = AudioPushBiz.getInstance(UpnpApplication.getInstance());
                    audioBiz.resetSelectDevice2();

                    ImagePushBiz imageBiz = ImagePushBiz.getInstance(UpnpApplication.getInstance());
                    imageBiz.resetSelectDevice4();
                }
            }
        });
    }

    /**
     * Image push, audio push and the mirror session are stopped, and the panel dismissed, before
     * the base disconnect.
     */
    @Override
    public void disconnect() {
        Logger2.d(logTag, "disConnect");
        stopSecondService();
        stopFirstService();
        stopSession(UpnpApplication.getInstance());
        HistoryManager.getInstance(UpnpApplication.getInstance()).dismiss();
        super.disconnect();
    }

    @Override
    public int getDeviceType() {
        // Without a UPnP device this returns the same type value as MiracastDevice and
        // MaxHubDevice; with one, a different value.
        if (upnpDevice == null) {
            return 2131231222;
        }
        return 2131231214;
    }

    @Override
    public String getName() {
        // Falls back to the inherited uuid only when the constructor received a null serviceInfo.
        return serviceInfo != null ? serviceInfo.getName() : uuid;
    }

    /**
     * The name that lists, notifications and dialogs show, as the other devices' uuid is (a DLNA
     * TV's friendly name): the receiver's name, which nothing sets as this device's uuid.
     */
    @Override
    public String getUuid() {
        return getName();
    }

    @Override
    public String getModelName() {
        if (upnpDevice == null) {
            return UpnpApplication.getInstance().getResources().getString(2131755564);
        }
        return null;
    }

    @Override
    public String getDeviceId3() {
        // The UPnP device's UDN is used when present. Otherwise the Lelink uid is used, which
        // needs a non-null serviceInfo.
        if(upnpDevice != null) {
            return upnpDevice.getIdentity().getUdn().toString();
        }
        return serviceInfo.getUid();
    }

    @Override
    public String getServiceUrl() {
        // Whatever setTag stored; null by default.
        return tag;
    }

    /**
     * Maps panelType 1 to loader type 5, 2 to 6, 3 to 1 and anything else to 3. panelType is final
     * because the listener reads it.
     */
    @Override
    public void setVolume(final int panelType) {
        ResultListener listener = new ResultListener() {
            @Override
            public void onResult(ScreenResult panel) {
                Logger2.d(logTag, " ZenlerenDevice showPanel onInflateFinished ");
                HistoryManager.getInstance(UpnpApplication.getInstance()).show(panel);
                // Only type 2 casts the result to MediaRalveMex. Loader type 6 must therefore
                // produce a MediaRalveMex, or a ClassCastException follows.
                if (panelType == 2) {
                    ((MediaRalveMex) panel).registerKeyListener();
                }
            }
        };
        switch (panelType) {
            case 1:
                PanelLoader.load(UpnpApplication.getInstance(), 5, listener);
                break;
            case 2:
                PanelLoader.load(UpnpApplication.getInstance(), 6, listener);
                break;
            case 3:
                PanelLoader.load(UpnpApplication.getInstance(), 1, listener);
                break;
            default:
                PanelLoader.load(UpnpApplication.getInstance(), 3, listener);
                break;
        }
    }
}
