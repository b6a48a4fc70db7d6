/*
 * Runs the idle push mode as a lazily created singleton. It registers itself as the application's
 * show-play observer, and when showPanel is called with a current device it mutes that device and
 * reports the panel. It follows the idle cast flow but uses floating-ball type 2 and volume 0.
 */
package app.cast;

import android.content.Context;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.report.bean.DialogNameReportBean;
import com.vivo.upnpserver.report.bean.PanelTypeReportBean;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.LogUtils2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;

import app.report.EventTracker;
import app.upnp.UpnpDeviceManager;
import callback.CastPanelCallback;
import app.device.RemoteDevice2;

/**
 * 空闲推送策略
 */
public class IdlePushManager implements CastPanelCallback {
    private static volatile IdlePushManager instance = null;

    private static Context appContext;

    public static IdlePushManager getInstance() {
        if (instance == null) {
            instance = new IdlePushManager();
        }
        return instance;
    }

    public IdlePushManager() {
        appContext = UpnpApplication.getInstance().getApplicationContext();
    }


    @Override
    public void showPanel() {
        RemoteDevice2 curDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
        LogUtils2.debug("IdlePushBiz", "showPanel: " + curDevice);
        LogBufferUtils.logWithTag("IdlePushBiz", "showPanel: " + curDevice);
        // Runs only with a current device: volume 0, floating ball shown for type 2, and two
        // events reported, both with value "5" (panel type and dialog name).
        if (curDevice != null) {
            LogBufferUtils.logWithTag("IdlePushBiz", "showPanel selectDevice: " + curDevice.getUuid());
            curDevice.setVolume(0);
            PushStatusMarkUtils.changeFloatingBallStatus(true, 2);

            EventTracker.trackSingleEvent("A108|10009", new PanelTypeReportBean("5"));
            EventTracker.trackSingleEvent("A108|10095", new DialogNameReportBean("5"));
        }
    }


    public void startIdlePush() {
        LogUtils2.info("IdlePushBiz", " startIdlePush ");
        UpnpApplication.getInstance().setShowPlayObserver(this);
        // Marks the floating ball hidden for type 2 until showPanel marks it shown again.
        PushStatusMarkUtils.changeFloatingBallStatus(false, 2);
    }

}
