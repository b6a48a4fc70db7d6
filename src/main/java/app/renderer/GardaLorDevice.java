/*
 * Represents a receiver reached through GardaLorHelper mirroring, identified by a ServiceInfo set
 * after construction. onDisconnected shows only a dialog while a car is linked. Otherwise it runs
 * a Wi-Fi AP check whose callback sets cast type 8, stops any background cast and starts mirroring
 * to the stored ServiceInfo. disconnect stops mirroring and dismisses the history panel before the
 * base disconnect. setVolume loads panel type 1 whatever the status.
 */
package app.renderer;

import com.zaltatro.cast.common.source.ServiceInfo;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.FlavorDialogUtils;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;

import app.gardalor.GardaLorHelper;
import app.device.RemoteDevice2;
import app.presentation.BackgroundCastUtil;
import app.upnp.CastManager;

import listeners.ResultListener;

import panel.PanelLoader;

import history.HistoryManager;

import callback.ActionCallback2;
import callback.ScreenResult;

/**
 * Remote device driven through GardaLorHelper. setServiceInfo must be called before getUuid,
 * getDeviceId3 or a reconnect uses serviceInfo.
 */
public class GardaLorDevice extends RemoteDevice2 {
    /**
     * Null until setServiceInfo; getUuid, getDeviceId3 and the mirror callback all read it.
     */
    private ServiceInfo serviceInfo;

    public GardaLorDevice(String remoteEndpointId, int connectionType) {
        super(remoteEndpointId, connectionType);
        this.logTag = "UPDevice.GardaLorDevice";
    }

    @Override
    public void onConnected() {
        super.onConnected();
    }

    /**
     * Static accessor so the anonymous callback in onDisconnected can read the private
     * serviceInfo.
     */
    static ServiceInfo getServiceInfo(GardaLorDevice device) {
        return device.serviceInfo;
    }

    @Override
    public void onDisconnected(int i) {
        if (UpnpApplication.getInstance().isCarLinked()) {
            FlavorDialogUtils.showSimpleDialogAlt(UpnpApplication.getInstance(), null);
            return;
        }
        super.onDisconnected(i);
        CommonUtils.checkWifiApVerify(new ActionCallback2() {
            @Override
            public void onAction() {
                LogBufferUtils.logWithTag(logTag, "confirmClick");
                // The cast type is set and background casting stopped before mirroring starts.
                // serviceInfo is read when the callback runs, not when onDisconnected was called.
                CastManager.getInstance().setCastType(8);
                BackgroundCastUtil.stopCast();
                // 使用 GardaLorHelper 启动投屏
                GardaLorHelper.getInstance().startMirror(getServiceInfo(GardaLorDevice.this), 60);
            }
        });
    }

    @Override
    public void disconnect() {
        Logger2.log(logTag, "disConnect");
        // Mirroring stops before the history panel is dismissed and the base disconnect runs.
        GardaLorHelper.getInstance().stopMirror();
        HistoryManager.getInstance(UpnpApplication.getInstance()).dismiss();
        super.disconnect();
    }

    @Override
    public int getDeviceType() {
        return R.drawable.connect_list_byte_icon;
    }

    @Override
    public String getUuid() {
        // Uuid is the service name, while getDeviceId3 returns the connect ID from the same
        // ServiceInfo.
        return serviceInfo.name;
    }

    @Override
    public String getModelName() {
        return UpnpApplication.getInstance().getResources().getString(R.string.byte_proto);
    }

    @Override
    public String getDeviceId3() {
        return serviceInfo.connectID;
    }

    @Override
    public String getServiceUrl() {
        return null;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    @Override
    public void setVolume(int currentStatus) {
        // The status is only logged; panel type 1 is always loaded, and its result is shown
        // through HistoryManager.
        Logger2.log(logTag, "showPanel currentStatus : " + currentStatus);
        ResultListener listener = new ResultListener() {
            @Override
            public void onResult(ScreenResult screenResult) {
                Logger2.log(logTag, " GardaLorDevice showPanel onInflateFinished ");
                HistoryManager.getInstance(UpnpApplication.getInstance()).show(screenResult);
            }
        };
        PanelLoader.load(UpnpApplication.getInstance(), 1, listener);
    }
}
