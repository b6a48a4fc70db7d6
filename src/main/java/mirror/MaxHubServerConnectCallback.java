/*
 * Receives the outcome of a ScreenShare connect attempt and moves on either to mirroring or to
 * failure handling. setResult stores the screen-capture permission result before the attempt;
 * onSuccess passes it to a new MirrorCallbackImpl that shares this Handler, registers that
 * controller with app.cast.MaxHubManager and starts the mirror. onError resets
 * CaptureMirrorManager and cancels the connect. Both paths report the result and post numeric
 * messages to the Handler.
 */
package mirror;

import android.content.Intent;
import android.os.Handler;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ServerConnectCallback;
import com.vivo.upnpserver.capture.CaptureMirrorManager;
import com.vivo.upnpserver.report.bean.MirrorConnectErrorInfoBean;
import com.vivo.upnpserver.report.bean.MirrorConnectSuccessInfoBean;
import com.vivo.upnpserver.utils.Logger2;

import app.renderer.MaxHubDevice;
import app.report.EventTracker;
import config.ReportConfig;
import report.ReportManager2;

public class MaxHubServerConnectCallback implements ServerConnectCallback {
    /**
     * Permission result kept from setResult until onSuccess copies it into the mirror controller;
     * null until then.
     */
    private Intent resultData = null;

    private Handler handler;

    private int resultCode;

    public MaxHubServerConnectCallback(Handler handler) {
        this.handler = handler;
    }

    public void setResult(int resultCode, Intent resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    @Override
    public void onError(String errorDesc, int errorType) {
        // Status returns to NORMAL first, before reporting and the failure notice.
        CaptureMirrorManager.getInstance().setConnectStatus(CaptureMirrorManager.ConnectStatus.NORMAL);
        MaxHubDevice maxHubDevice = MaxHubManager.getInstance().getDeviceInfo();
        // ReportConfig.errorCode is set inside this branch, before the device result report reads
        // it.
        if (null != maxHubDevice) {
            EventTracker.trackSingleEvent("A108|10017", new MirrorConnectErrorInfoBean(ReportConfig.sessionId, String.valueOf(errorType), String.valueOf(errorDesc), ReportConfig.connectMode, maxHubDevice.getName(), ReportConfig.sourceType));
            ReportConfig.errorCode = String.valueOf(errorType);
            ReportConfig.connectResultTime = System.currentTimeMillis();
            ReportManager2.reportConnectDeviceResult("0", "4", ReportConfig.errorCode);
            ReportManager2.setCastState(3);
        }
        Logger2.i("MaxhubServerConnectCallback", " connect  ServerConnectCallback onError:" + errorDesc);
        handler.sendEmptyMessage(1110);
        CaptureMirrorManager.getInstance().notifyScreenShareConnectResult(false);
        CaptureMirrorManager.getInstance().cancelConnect();

        ReportManager2.reportConnectResult("7", false, String.valueOf(errorType));
    }

    @Override
    public void onSuccess(String deviceInfo) {
        // Elapsed connect time runs from ReportConfig.connectStartTime, stamped just before
        // connect in MaxHubManager.connectMirror or MaxHubConnectListener.onError; a stamp of
        // 10000 and success at 12500 reports 2500 ms.
        EventTracker.trackSingleEvent("A108|10015", new MirrorConnectSuccessInfoBean(ReportConfig.sessionId, System.currentTimeMillis() - ReportConfig.connectStartTime, deviceInfo, ReportConfig.connectMode, ReportConfig.sourceType));
        ReportConfig.connectResultTime = System.currentTimeMillis();
        ReportManager2.reportConnectDeviceResult("1", "4", null);
        ReportManager2.setCastState(1);

        // Pending 1111 messages are dropped once the connection has succeeded.
        handler.removeMessages(1111);
        Logger2.i("MaxhubServerConnectCallback", " connect ServerConnectCallback onSuccess getStatus:" + ScreenShare.getInstance().getStatus());
        MaxHubDevice maxHubDevice = MaxHubManager.getInstance().getDeviceInfo();

        MirrorCallbackImpl mirrorCallback = new MirrorCallbackImpl(handler);
        mirrorCallback.setResult(resultCode, resultData);
        // Registered with app.cast.MaxHubManager, a separate class from the mirror.MaxHubManager
        // that supplied the device above.
        app.cast.MaxHubManager.getInstance().setMirrorController(mirrorCallback);

        maxHubDevice.startMirror(2);
        handler.sendEmptyMessageDelayed(1112, 500);
        ReportManager2.reportConnectResult("7", true, null);
    }

    @Override
    public void onSyncWifi(String wlanInfo) {
        Logger2.i("MaxhubServerConnectCallback", " ServerConnectCallback onSyncWifi ");
    }

}
