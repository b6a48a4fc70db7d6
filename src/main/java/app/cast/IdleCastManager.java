/*
 * Runs the idle mirror-casting mode. It is a singleton registered on the event bus that installs
 * itself as the application's show-play observer, so showPanel runs when the application calls
 * that observer. startIdleCast or startIdleCastDirect enables the mode and starts
 * MirrorAliveService. stopIdleCast undoes both, restores the floating-ball flags for type 3 and
 * clears background push data. The static context is set by getInstance and is used by the start
 * and stop methods.
 */
package app.cast;

import android.content.Context;
import android.content.Intent;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.report.bean.PanelTypeReportBean;
import com.vivo.upnpserver.service.MirrorAliveService;
import com.vivo.upnpserver.snapcast.SnapCastManager;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.LogUtils2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;

import app.report.EventTracker;
import app.upnp.UpnpDeviceManager;
import callback.CastPanelCallback;
import app.device.RemoteDevice2;

/**
 * 手机镜像空闲投屏策略
 */
public final class IdleCastManager implements CastPanelCallback {
    private static IdleCastManager instance;
    private static Context appContext;

    private IdleCastManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * Each call replaces the stored context, even when the instance already exists. The start and
     * stop methods therefore use whichever context was passed last, and this must be called before
     * them.
     */
    public static IdleCastManager getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new IdleCastManager();
        }
        return instance;
    }


    @Override
    public void showPanel() {
        RemoteDevice2 curDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
        LogUtils2.debug("IdleCastBiz", "showPanel: " + curDevice);
        LogBufferUtils.logWithTag("IdleCastBiz", "showPanel: " + curDevice);
        // With no current device nothing happens. Otherwise the device volume is set to 3, the
        // floating ball is marked shown for type 3, and panel type "4" is reported.
        if (curDevice != null) {
            LogBufferUtils.logWithTag("IdleCastBiz", "showPanel selectDevice: " + curDevice.getUuid());
            curDevice.setVolume(3);
            PushStatusMarkUtils.changeFloatingBallStatus(true, 3);

            EventTracker.trackSingleEvent("A108|10009", new PanelTypeReportBean("4"));
        }
    }


    public void startIdleCast() {
        LogUtils2.info("IdleCastBiz", " startIdleCast ");

        // While casting to the snap screen, the observer is not registered and the floating ball
        // is left alone. The debug flag and the keep-alive service are still started.
        if (!SnapCastManager.INSTANCE.isCastingToSnapScreen()) {
            UpnpApplication.getInstance().setShowPlayObserver(this);
            PushStatusMarkUtils.changeFloatingBallStatus(false, 3);
        }
        UpnpApplication.sDebugEnabled = true;
        //启动镜像服务保活服务进程
        Intent aliveService = new Intent(appContext, MirrorAliveService.class);
        appContext.startService(aliveService);
    }

    /**
     * Same as startIdleCast without the snap-screen check: it always registers the observer and
     * never changes the floating-ball status.
     */
    public void startIdleCastDirect() {
        LogUtils2.info("IdleCastBiz", " startIdleCast ");
        UpnpApplication.getInstance().setShowPlayObserver(this);
        UpnpApplication.sDebugEnabled = true;
        //启动镜像服务保活服务进程
        Intent aliveService = new Intent(appContext, MirrorAliveService.class);
        appContext.startService(aliveService);
    }

    public void stopIdleCast() {
        LogUtils2.info("IdleCastBiz", " stopIdleCast ");
        UpnpApplication.getInstance().removeShowPlayObserver(this);
        PushStatusMarkUtils.changeFloatingBallStatus(true, 3);
        PushStatusMarkUtils.changeFloatingBallService(true, 3);
        //清除后台投屏
        DocumentPushBiz.getInstance(appContext).clearBackgroundData();
        //停止镜像保活服务进程
        Intent aliveService = new Intent(appContext, MirrorAliveService.class);
        appContext.stopService(aliveService);
    }

}
