/*
 * Listens to ScreenShare connection events and can perform one reconnect. Built with no arguments
 * it only reports; built with QR content, a quick-connect flag and a ServerConnectCallback, as
 * MaxHubManager.connectMirror does before disconnecting an active session, its onError issues a
 * single connect with those values. Both disconnect and error set the cast state to 3 through
 * ReportManager2.
 */
package mirror;

import com.evrebex.maxhub.screensharesdk.ConnectListener;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;
import com.evrebex.maxhub.screensharesdk.ServerConnectCallback;
import com.evrebex.maxhub.screensharesdk.connection.ConnectionInfo;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.report.bean.MirrorScreenErrorInfoBean;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;

import app.renderer.MaxHubDevice;
import config.ReportConfig;
import app.report.EventTracker;
import app.tracking.ReportBuilder;
import report.ReportManager2;

public class MaxHubConnectListener implements ConnectListener {

    /**
     * Pending reconnect values; null and false when the no-argument constructor is used, which
     * turns the reconnect in onError off.
     */
    private String qrContent;

    private boolean quickConnect;

    private ServerConnectCallback callback;

    public MaxHubConnectListener() {

    }

    public MaxHubConnectListener(String qrContent, boolean quickConnect,
                                 ServerConnectCallback callback) {
        this.qrContent = qrContent;
        this.quickConnect = quickConnect;
        this.callback = callback;
    }

    @Override
    public void onDisconnect(ConnectionInfo info) {
        Logger2.i("MaxHubConnectListener", " MaxHubConnectListener onDisconnect " + qrContent + " mServerConnCallback " + callback);
        ReportManager2.setCastState(3);
    }

    @Override
    public void onError(String string, int code) {
        Logger2.i("MaxHubConnectListener", " MaxHubConnectListener onError code: " + code + " ,string: " + string);
        new ReportBuilder(10010, CommonUtils.getAppVersionName(UpnpApplication.getInstance()), 3, 0).setEventId("10010_8").setSubEventId("10010_8_1").report();
        // The forced orientation is released on every error, before reporting.
        ScreenShare.getInstance().setForceFixedOrientation(false);

        MaxHubDevice maxHubDevice = MaxHubManager.getInstance().getDeviceInfo();
        if (null != maxHubDevice) {
            EventTracker.trackSingleEvent("A108|10025", new MirrorScreenErrorInfoBean(ReportConfig.sessionId, String.valueOf(code), String.valueOf(string), maxHubDevice.getName(), ReportConfig.pushMode, ReportConfig.sourceType));
        }

        ScreenMirrorListener.getInstance().onMirrorExitByServer();

        //已经连接成功就无需再连接
        if (ScreenShareStatus.SCREEN_MIRRORING == ScreenShare.getInstance().getStatus()) {
            return;
        }

        // Runs at most once per listener: the fields are cleared after connecting, so a later
        // error does not connect again. connectStartTime is reset first so the success report
        // measures from this attempt.
        if (qrContent != null && callback != null) {
            ReportConfig.connectStartTime = System.currentTimeMillis();
            ScreenShare.getInstance().connect(qrContent, quickConnect, callback);
            qrContent = null;
            quickConnect = false;
            callback = null;
        }
    }
}
