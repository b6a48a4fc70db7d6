/*
 * Singleton around LelinkSourceSDK for discovering, connecting to and mirroring onto receivers,
 * plus a connect timeout. The constructor builds a main-looper Handler, shares it with the
 * connect, browse and player listeners, and registers the browse and log listeners. A volatile
 * flag tracks browsing, so repeated starts and stops are ignored. connect3 connects only after the
 * Wi-Fi AP check confirms, installing listeners and report fields first. scheduleConnectTimeout
 * arms message 1017, which MainHandler turns into a failed-connection teardown and reports, and
 * stopMirror cancels it.
 */
package app.zenleren;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.hpplay.sdk.source.api.IBindSdkListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.IParceResultListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.vivo.identifier.IdentifierManager;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.capture.CaptureActivity;
import com.vivo.upnpserver.report.bean.MirrorConnectErrorInfoBean;
import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.Logger2;

import app.cast.IdleCastManager;
import app.device.RemoteDevice2;
import app.renderer.ZenlerenDevice;
import app.report.EventTracker;
import app.task.TaskExecutor;
import app.upnp.UpnpDeviceManager;
import callback.ActionCallback2;
import cast.devicescan.ScanDeviceManager;
import obdeto.ObdeToManager;
import zenleren.callbacks.ZenlerenBrowseListener;
import zenleren.callbacks.ZenlerenConnectListener;
import zenleren.callbacks.ZenlerenLogCallback;
import zenleren.callbacks.ZenlerenPlayerListener;
import report.ReportManager2;
import config.ReportConfig;

public final class ZenlerenHelper {
    private static final String TAG = "ZenlerenHelper";

    private Context context;
    private ZenlerenConnectListener connectListener;
    private ZenlerenBrowseListener browseListener;
    private ZenlerenPlayerListener playerListener;
    private ZenlerenLogCallback logCallback;
    /**
     * Volatile because the delayed runnables on the main thread and outside callers both read and
     * write it. It is true from a started browse until stopBrowse2 actually stops it.
     */
    private volatile boolean browsing;
    private Handler handler;

    private static volatile ZenlerenHelper instance;

    /**
     * The first call creates the instance with its context, and later calls return it and ignore
     * their argument.
     */
    public static ZenlerenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ZenlerenHelper(context);
        }
        return instance;
    }

    public void release() {
    }

    private ZenlerenHelper(Context context) {
        this.context = context;
        // Binding to the main looper makes delayed browse and connect runnables and message 1017
        // run on the main thread, whatever thread posted them.
        this.handler = new MainHandler(Looper.getMainLooper());
        this.connectListener = new ZenlerenConnectListener(handler, context);
        this.browseListener = new ZenlerenBrowseListener(handler);
        this.playerListener = new ZenlerenPlayerListener(handler, context);
        this.logCallback = new ZenlerenLogCallback();
        registerListeners();
    }

    private void registerListeners() {
        registerBrowseListener();
        registerLogCallback();
    }

    private void bindSdk2() {
        // The bind callback stores its boolean in this same flag, so once it reports true, later
        // init calls return here without binding again.
        if (UpnpApplication.getInstance().isLocked()) {
            return;
        }
        String oaid = IdentifierManager.getOAID(UpnpApplication.getInstance().getApplicationContext());
        LelinkSourceSDK.getInstance().bindSdk(UpnpApplication.getInstance(), "YOUR_APP_ID", "YOUR_APP_SECRET", oaid, new IBindSdkListener() {

            @Override
            public void onBindCallback(boolean b) {
                UpnpApplication.getInstance().setLocked(b);
            }
        });
    }

    public void addQrCodeToServiceInfo(String url, IParceResultListener listener) {
        LelinkSourceSDK.getInstance().addQRCodeToZenlerenServiceInfo(url, listener);
    }

    public void startBrowse2() {
        Logger2.i(TAG, " browse mIsBrowsing " + browsing);
        // Returns early while already browsing, so only the first of several calls starts the SDK
        // and the search reports.
        if (browsing) {
            return;
        }
        // Listeners are set again on every start so the SDK delivers browse results and logs to
        // this helper's objects.
        registerListeners();
        LelinkSourceSDK.getInstance().startBrowse();
        browsing = true;
        // The search start time and active flag are set before reportStartSearch, which runs after
        // the SDK browse call.
        ReportManager2.searchStartTimeType1 = System.currentTimeMillis();
        ReportManager2.searchType1Active = true;
        ReportManager2.reportStartSearch("1");
    }

    public void connect3(LelinkServiceInfo zenlerenServiceInfo, String str) {
        Logger2.debug(TAG, " connect ");
        // Everything below runs only inside onConfirm. If the check never confirms, no listener is
        // set and no connect is made.
        UpnpUtils.checkWifiApVerify(new ActionCallback2() {
            @Override
            public void onConfirm() {
                setConnectListener2();
                setPlayListener2(playerListener);
                Logger2.debug(TAG, " connect confirmClick");
                ReportConfig.connectSource = str;
                // A source of "0" gives connectType "1", and any other value gives "2". For
                // example, "3" gives "2".
                ReportConfig.connectType = "0".equals(str) ? "1" : "2";
                ReportConfig.connectState = "1";
                ReportConfig.connectStartTime = System.currentTimeMillis();
                LelinkSourceSDK.getInstance().connect(zenlerenServiceInfo);
            }
        });
    }

    public void startBrowseDelayed() {
        // Fires after 1500 ms. The browsing guard in startBrowse2 still applies when it runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startBrowse2();
            }
        }, 1500);
    }

    public void connectDelayed(LelinkServiceInfo zenlerenServiceInfo, String str, int delay) {
        Logger2.debug(TAG, " delayConnect ");
        // The delay is in milliseconds. Each call posts its own runnable, so two calls lead to two
        // connect attempts.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect3(zenlerenServiceInfo, str);
            }
        }, delay);
    }

    public boolean isBrowsing() {
        return browsing;
    }

    public boolean isMirroring2() {
        return LelinkSourceSDK.getInstance().isMirroring();
    }

    public void init() {
        bindSdk2();
    }

    public void setConnectListener2() {
        LelinkSourceSDK.getInstance().setConnectListener(connectListener);
    }

    // 1017: connect timeout message, handled by MainHandler
    public void scheduleConnectTimeout() {
        // Passing null clears every pending message and runnable on this handler, including queued
        // delayed browse and connect runnables, before a new timeout is armed 12000 ms out.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1017, 12000L);
    }

    public void registerBrowseListener() {
        LelinkSourceSDK.getInstance().setBrowseResultListener(browseListener);
    }

    public void registerLogCallback() {
        LelinkSourceSDK.getInstance().setLogCallback(logCallback);
    }

    public void setPlayListener2(ILelinkPlayerListener iZenlerenPlayerListener) {
        LelinkSourceSDK.getInstance().setPlayListener(iZenlerenPlayerListener);
    }

    public void addPlayerListener(ZenlerenConnectListener.StopCallback callback) {
        playerListener.setStopCallback(callback);
    }

    public void startMirror2(LelinkServiceInfo zenlerenServiceInfo) {
        // SDK-wide options are set first. The per-session options below go on the player info
        // passed to startMirror.
        LelinkSourceSDK.getInstance().setOption(1048617, new Object[]{Boolean.TRUE});
        LelinkSourceSDK.getInstance().setOption(2097249, 3);
        LelinkPlayerInfo zenlerenPlayerInfo = new LelinkPlayerInfo();
        zenlerenPlayerInfo.setOption(2097209, 30);
        zenlerenPlayerInfo.setOption(1048625, new Object[]{Boolean.TRUE});
        zenlerenPlayerInfo.setMirrorAudioEnable(true);
        zenlerenPlayerInfo.setZenlerenServiceInfo(zenlerenServiceInfo);
        zenlerenPlayerInfo.setBitRateLevel(4);
        zenlerenPlayerInfo.setAutoBitrate(true);
        zenlerenPlayerInfo.setResolutionLevel(3);
        // startMirror runs on the app's task executor, so this method returns before mirroring
        // begins.
        UpnpApplication.getInstance().getTaskExecutor().submit(new TaskExecutor.Task<Object>() {
            @Override
            public Object call() {
                LelinkSourceSDK.getInstance().startMirror(zenlerenPlayerInfo);
                return null;
            }
        });
    }

    public void stopBrowse2() {
        Logger2.i(TAG, " stopBrowse mIsBrowsing " + browsing);
        if (!browsing) {
            return;
        }
        Activity currentActivityInstance = UpnpApplication.getInstance().getCurrentActivityInstance();
        // Stopping is skipped while a CaptureActivity is in front. The flag stays true, so a later
        // stop call tries again.
        if (currentActivityInstance != null && (currentActivityInstance instanceof CaptureActivity)) {
            return;
        }
        LelinkSourceSDK.getInstance().stopBrowse();
        browsing = false;
    }

    public void stopMirror() {
        Logger2.debug(TAG, " stopMirror ");
        UpnpApplication.getInstance().getTaskExecutor().submit(new TaskExecutor.Task<Object>() {

            @Override
            public Object call() {
                LelinkSourceSDK.getInstance().stopPlay();
                // The pending timeout is removed on the executor thread after stopPlay. Handler
                // message removal may be called from any thread.
                handler.removeMessages(1017);
                return null;
            }
        });
    }

    private class MainHandler extends Handler {
        MainHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the timeout message is handled, and any other message is ignored.
            if (msg.what != 1017) {
                return;
            }
            // The failure dialog with code 7 appears only when isNotOtherPlatform returns false.
            if (!UpnpUtils.isNotOtherPlatform()) {
                DialogUtils.showConnectFailedDialog(7, null);
            }
            UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
            RemoteDevice2 selectingDevice = upnpDeviceManager.getSelectingDevice();
            Logger2.e(TAG, " ZENLEREN_DEVICE_CONNECT_TIMEOUT_MSG " + selectingDevice + " isZenlerenCasting " + isMirroring2());
            // Device cleanup and error reports run only when a ZenlerenDevice is being selected.
            if (selectingDevice != null && (selectingDevice instanceof ZenlerenDevice)) {
                // Mirroring is stopped and the selection cleared before the device list refreshes,
                // so the list is rebuilt with no selecting device.
                stopMirror();
                upnpDeviceManager.setSelectingDevice(null);
                upnpDeviceManager.refreshDeviceList();
                MirrorConnectErrorInfoBean mirrorConnectErrorInfoBean = new MirrorConnectErrorInfoBean(ReportConfig.connectState, "300000", null, ReportConfig.connectSource, selectingDevice.getUuid(), ReportConfig.deviceSource);
                EventTracker.trackSingleEvent("A108|10017", mirrorConnectErrorInfoBean);
                // The error code is stored before the two result reports, which pass it on,
                // together with the error time.
                ReportConfig.connectErrorCode = "300000";
                ReportConfig.errorTime = System.currentTimeMillis();
                ReportManager2.reportConnectDeviceResult("0", "3", ReportConfig.connectErrorCode);
                ReportManager2.reportConnectResult("1", false, ReportConfig.connectErrorCode);
                ObdeToManager.getInstance().reportShowWindow(((ZenlerenDevice) selectingDevice).getUid());
                ScanDeviceManager.getInstance().onDeviceDisconnected(selectingDevice, 8);
            }
            // Idle casting stops and cast state 3 is set on every timeout, whether or not a
            // ZenlerenDevice was being selected.
            IdleCastManager.getInstance(context).stopIdleCast();
            ReportManager2.setCastState(3);
        }
    }
}
