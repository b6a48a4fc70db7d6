/*
 * Controls a mirror session once a connection succeeds. start applies the stored capture
 * permission result when ScreenShare is CONNECTED and marks the start time; stopMirror, only while
 * SCREEN_MIRRORING, stops the mirror, undoes the session state across the app and reports how long
 * it ran. setResult must come before start, since start consumes and clears the stored Intent.
 */
package mirror;

import android.content.Intent;
import android.os.Handler;

import com.evrebex.maxhub.screensharesdk.ScreenMirrorManager;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;
import com.evrebex.maxhub.screensharesdk.notification.NotificationHelper;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.report.bean.PushFunctionReportBean;
import com.vivo.upnpserver.sdk.UpnpSdkService;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;

import app.cast.DocumentPushBiz;
import app.cast.IdleCastManager;
import app.report.EventTracker;
import app.upnp.UpnpDeviceManager;
import config.ReportConfig;
import listeners.MirrorController2;
import history.HistoryManager;
import app.renderer.MaxHubDevice;

/**
 * 镜像控制回调
 */
public class MirrorCallbackImpl implements MirrorController2 {
    private int resultCode;

    private Intent resultData = null;

    /**
     * Start time in milliseconds, or -1 when no session is timed; a positive value lets stopMirror
     * report the duration once.
     */
    private long mirrorStartTime = -1;

    private Handler handler;

    public MirrorCallbackImpl(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void start() {
        Logger2.i("MaxHubMirrorCallBackImpl", " MaxHubMirrorCallBackImpl startMirror");
        ScreenShare.getInstance().setForceFixedOrientation(false);
        // In any other status the permission result is not applied, yet it is still cleared below
        // and the start time set.
        if (ScreenShare.getInstance().getStatus() == ScreenShareStatus.CONNECTED) {
            Logger2.i("MaxHubMirrorCallBackImpl", " MaxHubMirrorCallBackImpl startMirror ScreenShareStatus.CONNECTED ");
            ProjectionUtils.onScreenProjectionResult(resultCode, resultData);
        }
        // A second start without a new setResult passes a null Intent.
        resultData = null;
        mirrorStartTime = System.currentTimeMillis();
    }

    public void setResult(int resultCode, Intent resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    @Override
    public void stopMirror() {
        ScreenMirrorManager screenMirrorManager = ScreenShare.getInstance().getScreenMirrorManager();
        // Both conditions must hold; otherwise only a log line is written and no state changes.
        if (ScreenShare.getInstance().getStatus() == ScreenShareStatus.SCREEN_MIRRORING && screenMirrorManager != null) {
            Logger2.i("MaxHubMirrorCallBackImpl", " stopMirror");
            screenMirrorManager.stopMirror();
            screenMirrorManager.removeListener(ScreenMirrorListener.getInstance());
            // The notification is dismissed one second later on the shared Handler rather than
            // immediately.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationHelper.getInstance(UpnpApplication.getInstance()).dismissNotification();
                }
            }, 1000);
            // Idle casting is stopped only when CommonUtils reports casting as not allowed.
            if (!CommonUtils.isCastAllowed(UpnpApplication.getInstance())) {
                IdleCastManager.getInstance(UpnpApplication.getInstance()).stopIdleCast();
            }
            HistoryManager.getInstance(UpnpApplication.getInstance()).dismiss();
            //镜像结束，移除镜像设备
            UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
            // The current device must be a MaxHubDevice here: it is cast to read its id before the
            // selection is cleared.
            upnpDeviceManager.removeMaxhubDevice(((MaxHubDevice) upnpDeviceManager.getCurrentDevice()).getDeviceId3());
            upnpDeviceManager.setCurrentSelectDevice(null);

            // Unregistering the controller undoes the registration made in
            // MaxHubServerConnectCallback.onSuccess.
            app.cast.MaxHubManager.getInstance().setMirrorController(null);
            //移除所有推送资源
            DocumentPushBiz.getInstance(UpnpApplication.getInstance()).stopPushMedia2();
            UpnpSdkService.notifyCastDisconnect();
            // Reported only for a start time earlier than now, then reset to -1 so a repeated stop
            // reports nothing; start at 5000 and stop at 65000 reports 60000 ms. sourceExtra is
            // sent only when sourceType is "16".
            if (mirrorStartTime > 0 && mirrorStartTime < System.currentTimeMillis()) {
                EventTracker.trackSingleEvent("A108|10002", new PushFunctionReportBean("1", "4", "4", System.currentTimeMillis() - mirrorStartTime, ReportConfig.sourceType, ReportConfig.pushMode, "16".equals(ReportConfig.sourceType) ? ReportConfig.sourceExtra : null));
                mirrorStartTime = -1;
            }

        } else {
            Logger2.i("MaxHubMirrorCallBackImpl", "stopMirror error : mScreenMirrorManager is null");
        }

    }
}
