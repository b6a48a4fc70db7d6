/*
 * Represents a MaxHub board as a remote device. Mirroring is handed to the MaxHubManager
 * singleton, and the device name is read live from the ScreenShare SDK's connect manager.
 * startMirror refuses while a car link is active; otherwise it queries and stops any background
 * cast before asking the manager to start. disconnect stops mirroring before the parent's own
 * disconnect runs.
 */
package app.renderer;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.connection.ConnectType;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.FlavorDialogUtils;
import com.vivo.upnpserver.utils.Logger2;

import app.cast.MaxHubManager;
import app.device.RemoteDevice2;
import history.HistoryManager;
import listeners.ResultListener;
import panel.PanelLoader;
import app.presentation.BackgroundCastUtil;
import callback.ScreenResult;

/**
 * MaxHub设备
 */
public class MaxHubDevice extends RemoteDevice2{
    /**
     * Static, so the constructor's reassignment changes the tag for every instance; until one is
     * built, logs use "MaxHubDevice".
     */
    private static String deviceLogTag = "MaxHubDevice";
    private String sessionKey;
    private String deviceId;
    private String mirrorCode;
    private int mirrorPort;
    private String sessionToken;
    private String pinCode;
    private ConnectType connectType;

    public MaxHubDevice(int deviceSource) {
        super(deviceSource);
        deviceLogTag = "UPDevice.MaxHubDevice";
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    /**
     * The result argument is only logged. With a car link, a dialog is shown and the method
     * returns before the background cast state is touched.
     */
    public void startMirror(int result) {
        if (UpnpApplication.getInstance().isCarLinked()) {
            Logger2.d("Circulation", " CarLinked , not allow maxhub ");
            FlavorDialogUtils.showSimpleDialogAlt(UpnpApplication.getInstance(), null);
            return;
        }
        Logger2.i(deviceLogTag," MaxHubDevice startMirror "+result);
        // The background cast is checked and stopped first, so none is left running when MaxHub
        // mirroring starts.
        BackgroundCastUtil.getCastState(3);
        BackgroundCastUtil.stopCast();
        MaxHubManager manager = MaxHubManager.getInstance();
        manager.startMirror();
    }

    public void stopMirror() {
        MaxHubManager manager = MaxHubManager.getInstance();
        manager.stopMirror();
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected(int deviceSearchSource) {
    }

    @Override
    public void disconnect() {
        // The manager is told to stop before the parent's disconnect steps run.
        stopMirror();
        super.disconnect();
    }

    @Override
    public int getDeviceType() {
        return 2131231222;
    }

    /** The name that lists, notifications and dialogs show, as the other devices' uuid is: the board's name. */
    @Override
    public String getUuid() {
        return getName();
    }

    @Override
    public String getName() {
        // 动态获取设备名称
        Logger2.i(deviceLogTag,"MaxHubDevice getDeviceName from SDK:"+ScreenShare.getInstance().getConnectManager().getDeviceName());
        return ScreenShare.getInstance().getConnectManager().getDeviceName();
    }

    @Override
    public String getModelName() {
        return MaxHubManager.getInstance().getDisplayName();
    }

    @Override
    public String getDeviceId3() {
        return deviceId;
    }

    @Override
    public String getServiceUrl() {
        // Callers get null here and must not build a request from it.
        return null;
    }

    @Override
    public void setVolume(int panelType) {
        // Despite the method name, this loads a panel and shows it through HistoryManager once
        // loading reports back. panelType 3 loads panel kind 1; any other value, such as 0, loads
        // kind 3.
        Logger2.i(deviceLogTag," MaxHubDevice showPanel "+panelType);
        ResultListener listener = new ResultListener() {
            @Override
            public void onResult(ScreenResult panel) {
                Logger2.d(deviceLogTag, " MaxHubDevice showPanel onInflateFinished ");
                HistoryManager.getInstance(UpnpApplication.getInstance()).show(panel);
            }
        };
        if (panelType == 3) {
            PanelLoader.load(UpnpApplication.getInstance(), 1, listener);
        } else {
            PanelLoader.load(UpnpApplication.getInstance(), 3, listener);
        }
    }

    /**
     * These setters only store the given values, with no check, and null is accepted.
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMirrorCode(String mirrorCode) {
        this.mirrorCode = mirrorCode;
    }

    public void setMirrorPort(int mirrorPort) {
        this.mirrorPort = mirrorPort;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setConnectType(ConnectType connectType) {
        this.connectType = connectType;
    }
}
