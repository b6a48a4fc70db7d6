/*
 * Reacts to screen-mirror events from the screen-share SDK through one shared listener instance.
 * onSuccess works on the main thread: it makes the device held by the mirror-package MaxHubManager
 * the selected and listed device, reports the connection to the capture manager and starts idle
 * casting. It also shows a connect notification 800 ms later. onMirrorExitByServer undoes that
 * state on the main thread, but only once setScreenMirrorManager has supplied the manager and
 * while QR content is stored. The other callbacks only log, except onExit, which also shows an
 * exit toast and reports cast state 3.
 */
package mirror;

import android.os.Handler;

import app.upnp.UpnpDeviceManager;
import app.renderer.MaxHubDevice;
import app.cast.DocumentPushBiz;
import app.cast.IdleCastManager;
import history.HistoryManager;
import com.evrebex.maxhub.screensharesdk.MirrorManager;
import com.evrebex.maxhub.screensharesdk.ScreenMirrorManager;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.capture.CaptureMirrorManager;
import com.vivo.upnpserver.sdk.UpnpSdkService;
import com.vivo.upnpserver.service.LocalPushServiceManager;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;

import report.ReportManager2;

public class ScreenMirrorListener implements MirrorManager.Listener {
    private ScreenMirrorManager screenMirrorManager;
    /**
     * This handler is bound to the main looper, so the state changes below run on the main thread
     * whatever thread the SDK calls back on. Creating the instance needs UpnpApplication to exist
     * already.
     */
    private Handler mainHandler = new Handler(UpnpApplication.getInstance().getMainLooper());

    /**
     * getInstance creates this lazily, and it is the object that onMirrorExitByServer unregisters.
     */
    public static ScreenMirrorListener instance;

    public static ScreenMirrorListener getInstance() {
        if (instance == null) {
            instance = new ScreenMirrorListener();
        }
        return instance;
    }

    public void setScreenMirrorManager(ScreenMirrorManager manager) {
        this.screenMirrorManager = manager;
    }

    @Override
    public void onError() {
        Logger2.i("MirrorManagerListener", " MirrorManagerListener maxhub onExit error");
    }

    @Override
    public void onExit() {
        Logger2.i("MirrorManagerListener", " MirrorManagerListener maxhub onExit callback");
        CommonUtils.showToastWithCooldown(UpnpApplication.getInstance(), R.string.cast_exit);
        ReportManager2.setCastState(3);
    }

    @Override
    public void onMirrorExitByServer() {
        Logger2.i("MirrorManagerListener",
            " MirrorManagerListener  onMirrorExitByServer " + ScreenShare.getInstance().getStatus());
        String qrContent = MaxHubManager.getInstance().getQrContent();
        // Both checks must pass, or the exit is only logged. The posted task clears qrContent, so
        // a repeated exit that arrives after that task has run skips the cleanup.
        if (screenMirrorManager != null && qrContent != null) {
            // The listener is unregistered before the cleanup is posted, so no further callbacks
            // reach it.
            screenMirrorManager.removeListener(instance);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 停止空转投屏
                    if (!CommonUtils.isCastSupportedFull(UpnpApplication.getInstance())) {
                        IdleCastManager.getInstance(UpnpApplication.getInstance()).stopIdleCast();
                    }
                    // 清理历史记录
                    HistoryManager.getInstance(UpnpApplication.getInstance()).dismiss();
                    // 设置qrContent为空
                    MaxHubManager.getInstance().setQrContent(null);
                    // 移除当前主控设备
                    UpnpDeviceManager deviceManager = UpnpDeviceManager.getInstance();
                    // The current device must be a MaxHubDevice or null. Any other type throws
                    // ClassCastException here and skips the remaining steps.
                    MaxHubDevice currentDevice = (MaxHubDevice) deviceManager.getCurrentDevice();
                    if (currentDevice != null) {
                        deviceManager.removeMaxhubDevice(currentDevice.getDeviceId3());
                    }
                    // This is app.cast.MaxHubManager, a different class from the mirror-package
                    // MaxHubManager whose QR content was cleared above.
                    app.cast.MaxHubManager.getInstance().setMirrorController(null);
                    // 停止推送媒体
                    DocumentPushBiz.getInstance(UpnpApplication.getInstance()).stopPushMedia2();
                    // 通知投屏断开
                    UpnpSdkService.notifyCastDisconnect();
                    // The selection is cleared last, after the disconnect notice.
                    deviceManager.setCurrentSelectDevice(null);
                }
            });
        }
    }

    @Override
    public void onNotifyTcpInfo(int i) {
        Logger2.i("MirrorManagerListener", " MirrorManagerListener onNotifyTcpInfo");
    }

    @Override
    public void onOutOfRange() {
        Logger2.i("MirrorManagerListener", " MirrorManagerListener onOutOfRange");
    }

    @Override
    public void onRequestDenied() {
        Logger2.i("MirrorManagerListener", " MirrorManagerListener onRequestDenied");
    }

    @Override
    public void onSessionAuditError() {
        Logger2.i("MirrorManagerListener", " MirrorManagerListener onSessionAuditError");
    }

    @Override
    public void onSuccess() {
        Logger2.i("MirrorManagerListener", " MirrorManagerListener MirrorManager.Listener onSuccess ");
        // This is posted first but delayed 800 ms, so it runs after the device-saving task posted
        // below.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LocalPushServiceManager.getInstance().showMaxHubConnectNotification(UpnpApplication.getInstance());
            }
        }, 800);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 保存设备信息
                MaxHubDevice device = MaxHubManager.getInstance().getDeviceInfo();
                UpnpDeviceManager deviceManager = UpnpDeviceManager.getInstance();
                // The order is: select the device, add it, then refresh the list.
                deviceManager.setCurrentSelectDevice(device);
                deviceManager.addMaxhubDevice(device);
                deviceManager.refreshDeviceList();
                CaptureMirrorManager.getInstance().notifyScreenShareConnectResult(true);
                CaptureMirrorManager.getInstance().cancelConnect();
                // Idle casting starts on every success, while onMirrorExitByServer stops it only
                // when full cast support is absent.
                IdleCastManager.getInstance(UpnpApplication.getInstance()).startIdleCast();
            }
        });
    }
}
