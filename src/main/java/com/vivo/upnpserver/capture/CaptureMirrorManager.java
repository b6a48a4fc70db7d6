/*
 * Runs one cast connection that starts from a scanned QR code, as a single shared instance.
 * processQRConnect stores the code and arms the main-thread handler with a 3 s "still connecting"
 * notice and a 32 s deadline. It then sets CONNECTING and sends the code down one platform path,
 * picked by CommonUtils checks. Some paths poll matchUpnpDevice2 once a second through message
 * 1001 until a matching device shows up; others hand the code to outside helpers. Results return
 * through the notify*Result methods and uploadConnectResult, which act only while CONNECTING. They
 * call the registered ConnectCallback, report a CaptureConnectResultBean timed from the last
 * registerCallback, and clear the handler.
 */
package com.vivo.upnpserver.capture;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;
import com.hpplay.sdk.source.browse.api.IParceResultListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.report.bean.CaptureConnectResultBean;
import com.vivo.upnpserver.report.bean.CaptureScanResultBean;
import com.vivo.upnpserver.report.bean.ZenlerenScanResultBean;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.FlavorUtils;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;

import app.report.EventTracker;

import app.renderer.ZenlerenDevice;
import app.renderer.MiracastDevice;

import app.upnp.CastManager;
import app.upnp.UpnpDeviceManager;

import app.cast.AudioPushBiz;
import app.cast.ImagePushBiz;
import app.cast.TclCastManager;
import app.cast.WifiDisplayController;

import app.device.RemoteDevice2;

import app.zenleren.ZenlerenHelper;

import app.gardalor.GardaLorHelper;

import cast.connect.ConnectCallbackImpl;

import mirror.MaxHubManager;
import mirror.MaxHubServerConnectCallback;

import callback.ConnectCallback;

import report.ReportManager2;

import config.ReportConfig;

public final class CaptureMirrorManager {
    /**
     * Set by the QR parse listener when parsing succeeds, and read by matchUpnpDevice2 to find the
     * matching device. Nothing clears it, so it keeps the last parsed value across attempts.
     */
    private LelinkServiceInfo zenlerenServiceInfo;
    /**
     * Written only by registerCallback. Every result bean subtracts it from the current time, so a
     * callback registered at 1000 ms with a result at 4500 ms reports 3500 ms.
     */
    private long connectStartTime;
    /**
     * 当前连接状态
     */
    public enum ConnectStatus{
        NORMAL,
        CONNECTING
    }

    /**
     * The instance is created the first time getInstance touches this holder class, and the JVM
     * runs class initialization once.
     */
    public static class InstanceHolder {
        public static final CaptureMirrorManager instance = new CaptureMirrorManager();
    }

    /**
     * CONNECTING from processQRConnect until a result method, the 1003 deadline, cancelConnect,
     * stopMirror or some disconnect branches set it back. Every notify*Result method and the
     * Zenleren parse listener ignore results unless it is CONNECTING.
     */
    private ConnectStatus connectStatus = ConnectStatus.NORMAL;

    /**
     * Holds a single listener. registerCallback replaces it, and removeCallback clears it only for
     * the same instance. Messages 1003 and 1110 null it after reporting failure, while success
     * paths keep it.
     */
    private ConnectCallback callback;
    /**
     * The raw scanned string, kept so the Zenleren parse and the isTcastApi retry in
     * matchUpnpDevice2 can reuse it after the delayed steps.
     */
    private String qrContent;
    private boolean closeResult;
    private boolean vivoCastConnected;
    private String vivoCastErrorCode;


    /**
     * Bound to the main looper, so every message here and every callback call made from it runs on
     * the UI thread. Nothing in this class sends 1110 or 1112; the handler is handed to
     * MaxHubServerConnectCallback further down.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // match the scanned device
                case 1001:
                    matchUpnpDevice2();
                    break;
                // still connecting
                case 1002:
                    if (callback != null) {
                        callback.onConnecting();
                    }
                    break;
                // connect timeout
                case 1003:
                    // Resetting the status makes late notify*Result calls no-ops. Nulling the
                    // callback below keeps any later path from reaching the scanning screen for
                    // this attempt.
                    connectStatus = ConnectStatus.NORMAL;
                    if (CommonUtils.isTcastApi()) {
                        CastManager.getInstance().resetCastMode(4);
                    }
                    if (CommonUtils.isLeboPlatform()) {
                        LogBufferUtils.logWithTag("CaptureMirrorManager", "get Zenleren matchResult fail");
                        // On the isLeboPlatform path, a timeout is also tracked as a failed match
                        // event.
                        EventTracker.trackSingleEvent("A108|10086",
                                new ZenlerenScanResultBean("0", "0"));
                    }
                    if (callback != null) {
                        callback.onConnectFailed();
                        callback = null;
                    }
                    // Drops a pending poll so the 1 s retry loop in matchUpnpDevice2 stops at the
                    // deadline.
                    handler.removeMessages(1001);
                    break;
                // connect failed
                case 1110:
                    // Fails the attempt like the timeout does, but leaves connectStatus and the
                    // cast mode as they are.
                    if (callback != null) {
                        callback.onConnectFailed();
                        callback = null;
                    }
                    handler.removeMessages(1001);
                    break;
                // connect end
                case 1112:
                    if (callback != null) {
                        callback.onConnectEnd();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * If a Wi-Fi display cast is active, the current device is disconnected and connectTclCast
     * runs 1.5 s later rather than at once; otherwise it runs immediately.
     */
    private void connectWithDelay(final String result) {
        if (WifiDisplayController.isCasting(UpnpApplication.getInstance())) {
            RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
            if (currentDevice != null) {
                currentDevice.disconnect();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectTclCast(result);
                }
            }, 1500);
        } else {
            connectTclCast(result);
        }
    }


    /**
     * Sets cast mode 4, then tries a match at once. On a match the P2P MAC parsed from the code is
     * connected, and both the deadline and the poll are removed, so the outcome then has to come
     * from notifyTvConnectResult. Without a match, a 1001 poll 1 s later continues in
     * matchUpnpDevice2's isTcastApi branch using the stored qrContent.
     */
    private void connectTclCast(String result) {
        CastManager.getInstance().setCastMode(4);
        TclCastManager tclCastBiz = TclCastManager.getInstance();
        if (tclCastBiz.hasMatchingDevice(result)) {
            Logger2.i("CaptureMirrorManager", " DeviceConnectActivity tclCastBiz.getMatchResult == true");
            LogBufferUtils.logWithTag("CaptureMirrorManager", " DeviceConnectActivity tclCastBiz.getMatchResult == true");
            String parseP2pMac = tclCastBiz.parseP2pMac(result);
            tclCastBiz.connectDevice(parseP2pMac);
            handler.removeMessages(1003);
            handler.removeMessages(1001);
        } else {
            handler.sendEmptyMessageDelayed(1001, 1000L);
        }
    }

    /**
     * Disconnects and deselects the current device. It then decrypts the code and connects by QR
     * through ConnectCallbackImpl. Nothing here polls: the 32 s deadline stays armed, and the
     * outcome is expected through setConnectResult and uploadConnectResult.
     */
    private void connectVivoCast(String result) {
        LogBufferUtils.logWithTag("CaptureMirrorManager", "vivocastConnect");
        RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (currentDevice != null) {
            currentDevice.disconnect();
        }
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(null);
        // Indexes 0 to 2 are read as device id, SSID and password; an array shorter than three
        // throws ArrayIndexOutOfBoundsException.
        String[] qrDecryptions = FlavorUtils.getDecryptInfo(result);
        String deviceId = qrDecryptions[0];
        String ssId = qrDecryptions[1];
        String pwd = qrDecryptions[2];
        cast.connect.CastManager.getInstance().connectByQrCode(deviceId, ssId, pwd, AppConstants.QRCODE_TYPE, ConnectCallbackImpl.getInstance());
        // Each result bean includes ReportConfig.scanSourceType only while connectChannel equals
        // "16", which every connect path sets before reporting its start.
        ReportConfig.connectChannel = "16";
        ReportManager2.reportConnectStart("3", 0L);
    }

    /**
     * Parsing is asynchronous. Result code 1 while still CONNECTING stores the service info and
     * starts polling 1 s later. Any other code, or a result arriving after the attempt was reset,
     * sets NORMAL, reports failure to the callback if one is still registered, and clears every
     * handler message, including the deadline.
     */
    private void addQRServiceListener() {
        ZenlerenHelper.getInstance(UpnpApplication.getInstance()).addQrCodeToServiceInfo(qrContent, new IParceResultListener() {
            @Override
            public void onParceResult(int resultCode, LelinkServiceInfo info) {
                if (resultCode == 1 && connectStatus == ConnectStatus.CONNECTING) {
                    Logger2.d("CaptureMirrorManager", "addQRServiceInfo :" + info.toString());
                    zenlerenServiceInfo = info;
                    handler.sendEmptyMessageDelayed(1001, 1000L);
                } else {
                    connectStatus = ConnectStatus.NORMAL;
                    Logger2.e("CaptureMirrorManager", "addQRServiceInfo fail:" + resultCode);
                    if (callback != null) {
                        callback.onConnectFailed();
                    }
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    /**
     * Stops any active Wi-Fi display cast, then passes the code to GardaLorHelper's permission
     * activity. The result method behind the same isDouyinPc check is notifyQrConnectResult.
     */
    private void connectDirect(String result) {
        if (WifiDisplayController.isCasting(UpnpApplication.getInstance())) {
            RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
            if (currentDevice != null) {
                currentDevice.disconnect();
            }
            UpnpDeviceManager.getInstance().setCurrentSelectDevice(null);
        }
        GardaLorHelper.getInstance().startPermissionActivity(result);
        ReportConfig.connectChannel = "16";
        ReportManager2.reportConnectStart("6", 0L);
    }

    public static CaptureMirrorManager getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * An active Wi-Fi display cast is torn down and the current device deselected before the QR
     * service is added.
     */
    private void connectZenleren(String result) {
        if (WifiDisplayController.isCasting(UpnpApplication.getInstance())) {
            RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
            if (currentDevice != null) {
                currentDevice.disconnect();
            }
            UpnpDeviceManager.getInstance().setCurrentSelectDevice(null);
        }
        Logger2.d("CaptureMirrorManager", "registerWithCallback start :");
        // If Zenleren browsing is not running, cast mode 3 is set and adding the QR service is
        // deferred 1500 ms behind that switch.
        if (ZenlerenHelper.getInstance(UpnpApplication.getInstance()).isBrowsing()) {
            addQRServiceListener();
        } else {
            CastManager.getInstance().setCastMode(3);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addQRServiceListener();
                }
            }, 1500);
        }
    }

    /**
     * One poll step, run by message 1001. Branches are checked in order: isLeboPlatform,
     * isMh2Platform with ScreenShare CONNECTED, then SCREEN_MIRRORING, then isTcastApi. Any branch
     * without a result posts the next 1001 a second later, so polling runs about once a second
     * until a match, a result method clearing the handler, or the 1003 deadline. The isMh2Platform
     * branches post no further poll once they fire.
     */
    private void matchUpnpDevice2() {
        Logger2.d("CaptureMirrorManager", "matchUpnpDevice()");
        if (CommonUtils.isLeboPlatform()) {
            UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
            RemoteDevice2 matchDevice = upnpDeviceManager.findZenlerenDevice(zenlerenServiceInfo);
            RemoteDevice2 currentDevice = upnpDeviceManager.getCurrentDevice();
            // No match yet posts another poll; a match ends polling in this branch, because
            // neither sub-branch reposts 1001.
            if(matchDevice !=null ){
                // Already mirroring to the same Zenleren device: report success and end without
                // reconnecting, and stop the deadline and retries.
                if (currentDevice != null && currentDevice instanceof ZenlerenDevice
                        && ZenlerenHelper.getInstance(UpnpApplication.getInstance()).isMirroring2()
                        && CommonUtils.isSameDevice2(currentDevice, matchDevice)) {
                    connectStatus = ConnectStatus.NORMAL;
                    if (callback != null) {
                        callback.onConnectSuccess();
                        callback.onConnectEnd();
                    }
                    handler.removeCallbacksAndMessages(null);
                } else {
                    // Audio and image pushes stop before connect3 targets the new device. The cast
                    // below requires findZenlerenDevice to return a ZenlerenDevice.
                    upnpDeviceManager.setSelectingDevice(matchDevice);
                    AudioPushBiz audioPushBiz = AudioPushBiz.getInstance(UpnpApplication.getInstance());
                    ImagePushBiz imagePushBiz = ImagePushBiz.getInstance(UpnpApplication.getInstance());
                    audioPushBiz.stopAudioPush();
                    imagePushBiz.stopImagePush();
                    // The helper's own connect timeout is scheduled before connect3. The local
                    // 1003 deadline is still armed, so the attempt ends with
                    // notifyZenlerenConnectResult or with that deadline.
                    ZenlerenHelper.getInstance(UpnpApplication.getInstance()).scheduleConnectTimeout();
                    ZenlerenHelper.getInstance(UpnpApplication.getInstance()).connect3(((ZenlerenDevice) matchDevice).getServiceInfo(), "0");
                    // This event is built before the next line sets connectChannel to "16", so it
                    // carries whatever channel value was set before.
                    EventTracker.trackTraceEvent("A108|21|1|7",
                            new CaptureScanResultBean(0L, "3", ReportConfig.scanChannel, ReportConfig.connectChannel));
                    ReportConfig.connectChannel = "16";
                    // The start report takes the matched device's getDuration value, where the
                    // other paths pass 0.
                    ReportManager2.reportConnectStart("1", matchDevice.getDuration());
                    LogBufferUtils.logWithTag("CaptureMirrorManager", "get zenleren MatchResult success");
                    EventTracker.trackSingleEvent("A108|10086",
                            new ZenlerenScanResultBean("1", null));
                }
            } else {
                handler.sendEmptyMessageDelayed(1001, 1000L);
                Logger2.d("CaptureMirrorManager", "no matched lebo device");
            }
        } else if (CommonUtils.isMh2Platform() && ScreenShare.getInstance().getStatus() == ScreenShareStatus.CONNECTED) {
            // Success is signalled when the ScreenShare SDK already reports CONNECTED;
            // SCREEN_MIRRORING below sends onConnectEnd instead.
            connectStatus = ConnectStatus.NORMAL;
            if (callback != null) {
                callback.onConnectSuccess();
            }
        } else if (CommonUtils.isMh2Platform() && ScreenShare.getInstance().getStatus() == ScreenShareStatus.SCREEN_MIRRORING) {
            connectStatus = ConnectStatus.NORMAL;
            if (callback != null) {
                callback.onConnectEnd();
            }
        } else if (CommonUtils.isTcastApi()) {
            TclCastManager tclCastManager = TclCastManager.getInstance();
            if (tclCastManager.hasMatchingDevice(qrContent)) {
                String parseP2pMac = tclCastManager.parseP2pMac(qrContent);
                tclCastManager.connectDevice(parseP2pMac);
                handler.removeMessages(1003);
                handler.removeMessages(1001);
            } else {
                handler.sendEmptyMessageDelayed(1001, 1000L);
            }
        } else {
            handler.sendEmptyMessageDelayed(1001, 1000L);
        }
    }

    /**
     * Field initializers run in source order, so handler is already assigned when this line runs.
     * The same object goes to connectDevice in registerResultHandler and to connectMirror in
     * onActivityResult.
     */
    private MaxHubServerConnectCallback resultHandler = new MaxHubServerConnectCallback(handler);

    /**
     * The isMh2Platform path. Any Wi-Fi display cast is stopped, the MaxHubManager connection is
     * started, and polling starts 1 s later; matchUpnpDevice2 stops it once ScreenShare reports
     * CONNECTED or SCREEN_MIRRORING.
     */
    private void registerResultHandler() {
        if (WifiDisplayController.isCasting(UpnpApplication.getInstance())) {
            RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
            if (currentDevice != null) {
                currentDevice.disconnect();
            }
            UpnpDeviceManager.getInstance().setCurrentSelectDevice(null);
        }
        MaxHubManager.getInstance().connectDevice(resultHandler);
        handler.sendEmptyMessageDelayed(1001, 1000L);
    }

    /**
     * 设置连接状态
     * @param status
     */
    public void setConnectStatus(ConnectStatus status) {
        // Changes only the status; pending handler messages and the callback are left alone.
        connectStatus = status;
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // The global flag upnp_connect_status is set to 0 only when there is neither a current nor
        // a selecting device. Writing Settings.Global needs the WRITE_SECURE_SETTINGS permission,
        // or Android throws SecurityException.
        UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
        RemoteDevice2 currentDevice = upnpDeviceManager.getCurrentDevice();
        RemoteDevice2 selectingDevice = upnpDeviceManager.getSelectingDevice();
        if (currentDevice == null && selectingDevice == null) {
            //没有在连接
            Settings.Global.putInt(UpnpApplication.getInstance().getContentResolver(), "upnp_connect_status",
                    0);
        }
        //TCL断开
        if (CommonUtils.isTcastApi()) {
            // On isTcastApi every message is cleared and the status reset. When no Wi-Fi display
            // cast is active, a Miracast selection is also dropped and cast mode 4 reset, and the
            // method returns before the other platform checks.
            handler.removeCallbacksAndMessages(null);
            connectStatus = ConnectStatus.NORMAL;
            WifiDisplayController.getInstance();
            if (!WifiDisplayController.isCasting(UpnpApplication.getInstance())) {
                RemoteDevice2 mSelectingDevice = UpnpDeviceManager.getInstance().getSelectingDevice();
                if (mSelectingDevice != null && mSelectingDevice instanceof MiracastDevice) {
                    UpnpDeviceManager.getInstance().setSelectingDevice(null);
                }
                CastManager.getInstance().resetCastMode(4);
            }
            return;
        }
        // isMh2Platform clears pending messages but keeps connectStatus, while isLeboPlatform also
        // resets it to NORMAL; other platforms get nothing past the settings write.
        if (CommonUtils.isMh2Platform()) {
            handler.removeCallbacksAndMessages(null);
        } else if (CommonUtils.isLeboPlatform()) {
            connectStatus = ConnectStatus.NORMAL;
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 移除连接状态回调
     * @param callback
     */
    /**
     * The PC mirror started from a scanned code has ended (EasyShare's result): true when it
     * closed normally.
     */
    public void setCloseResult(boolean closedNormally) {
        closeResult = closedNormally;
    }

    /**
     * Ends the capture-mirror session after the PC mirror closed: nothing is pending any more and
     * the screen that scanned the code is told the attempt is over.
     */
    public void stopMirror() {
        // Unlike the failure paths, the callback stays registered here; clearing all messages also
        // cancels the 32 s deadline.
        Logger2.d("CaptureMirrorManager", "stopMirror closeResult=" + closeResult);
        connectStatus = ConnectStatus.NORMAL;
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            callback.onConnectEnd();
        }
    }

    /**
     * Compares by identity, so a screen whose listener was already replaced by a newer
     * registerCallback cannot unregister the newer one. A null argument never matches a registered
     * callback.
     */
    public void removeCallback(ConnectCallback callback) {
        if (this.callback != null) {
            if (this.callback == callback) {
                this.callback = null;
            }
        }
    }

    public ConnectStatus getConnectStatus() {
        return connectStatus;
    }

    /**
     * Acts only while CONNECTING and on isDouyinPc; results for other platforms, or after a
     * timeout, are dropped. On success the callback gets onConnectSuccess then onConnectEnd. Of
     * these result methods, only this one and notifyDlnaConnectResult put errorCode into the
     * failure bean.
     */
    public void notifyQrConnectResult(boolean connected, String errorCode) {
        if (connectStatus == ConnectStatus.CONNECTING) {
            if (CommonUtils.isDouyinPc()) {
                connectStatus = ConnectStatus.NORMAL;
                if (connected) {
                    if (callback != null) {
                        callback.onConnectSuccess();
                        callback.onConnectEnd();
                    }
                    CaptureConnectResultBean connectResultBean = new CaptureConnectResultBean("1", "10",
                            System.currentTimeMillis() - connectStartTime, null, ReportConfig.scanChannel,ReportConfig.connectChannel,
                            "16".equals(ReportConfig.connectChannel)?ReportConfig.scanSourceType:null);
                    EventTracker.trackTraceEvent("A108|21|1|3261", connectResultBean);
                } else {
                    if (callback != null) {
                        callback.onConnectFailed();
                    }
                    CaptureConnectResultBean connectResultBean = new CaptureConnectResultBean("0", "10",
                            System.currentTimeMillis() - connectStartTime, errorCode, ReportConfig.scanChannel,ReportConfig.connectChannel,
                            "16".equals(ReportConfig.connectChannel)?ReportConfig.scanSourceType:null);
                    EventTracker.trackTraceEvent("A108|21|1|3261", connectResultBean);
                }
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * The Zenleren outcome is accepted only while CONNECTING and on isLeboPlatform; the status is
     * reset and all messages cleared before returning.
     */
    public void notifyZenlerenConnectResult(boolean connected, String errorCode) {
        Logger2.d("CaptureMirrorManager", "notifyZenlerenConnectCallback connected : " + connected);
        if (connectStatus == ConnectStatus.CONNECTING) {
            if (CommonUtils.isLeboPlatform()) {
                connectStatus = ConnectStatus.NORMAL;
                if (connected) {
                    if (callback != null) {
                        callback.onConnectSuccess();
                        callback.onConnectEnd();
                    }
                    CaptureConnectResultBean connectResultBean = new CaptureConnectResultBean("1", "3",
                            System.currentTimeMillis() - connectStartTime, null, ReportConfig.scanChannel,ReportConfig.connectChannel,
                            "16".equals(ReportConfig.connectChannel)?ReportConfig.scanSourceType:null);
                    EventTracker.trackTraceEvent("A108|21|1|3261", connectResultBean);
                } else {
                    if (callback != null) {
                        callback.onConnectFailed();
                    }
                    CaptureConnectResultBean connectResultBean = new CaptureConnectResultBean("0", "3",
                            System.currentTimeMillis() - connectStartTime, null, ReportConfig.scanChannel,ReportConfig.connectChannel,
                            "16".equals(ReportConfig.connectChannel)?ReportConfig.scanSourceType:null);
                    EventTracker.trackTraceEvent("A108|21|1|3261", connectResultBean);
                }
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * The isMh2Platform counterpart. Success and failure beans differ only in the first field and
     * the callback method called.
     */
    public void notifyScreenShareConnectResult(boolean connected) {
        if (connectStatus == ConnectStatus.CONNECTING) {
            if (CommonUtils.isMh2Platform()) {
                connectStatus = ConnectStatus.NORMAL;
                if (connected) {
                    if (callback != null) {
                        callback.onConnectSuccess();
                        callback.onConnectEnd();
                    }
                    CaptureConnectResultBean connectResultBean = new CaptureConnectResultBean("1", "4",
                            System.currentTimeMillis() - connectStartTime, null, ReportConfig.scanChannel,ReportConfig.connectChannel,
                            "16".equals(ReportConfig.connectChannel)?ReportConfig.scanSourceType:null);
                    EventTracker.trackTraceEvent("A108|21|1|3261", connectResultBean);
                } else {
                    if (callback != null) {
                        callback.onConnectFailed();
                    }
                    CaptureConnectResultBean connectResultBean = new CaptureConnectResultBean("0", "4",
                            System.currentTimeMillis() - connectStartTime, null, ReportConfig.scanChannel,ReportConfig.connectChannel,
                            "16".equals(ReportConfig.connectChannel)?ReportConfig.scanSourceType:null);
                    EventTracker.trackTraceEvent("A108|21|1|3261", connectResultBean);
                }
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Gated on isVivoPadSource. The failure bean carries errorCode, as in notifyQrConnectResult.
     */
    public void notifyDlnaConnectResult(boolean connected, String errorCode) {
        if (connectStatus == ConnectStatus.CONNECTING) {
            if (CommonUtils.isVivoPadSource()) {
                connectStatus = ConnectStatus.NORMAL;
                if (connected) {
                    if (callback != null) {
                        callback.onConnectSuccess();
                        callback.onConnectEnd();
                    }
                    CaptureConnectResultBean connectResultBean = new CaptureConnectResultBean("1", "5",
                            System.currentTimeMillis() - connectStartTime, null, ReportConfig.scanChannel,ReportConfig.connectChannel,
                            "16".equals(ReportConfig.connectChannel)?ReportConfig.scanSourceType:null);
                    EventTracker.trackTraceEvent("A108|21|1|3261", connectResultBean);
                } else {
                    if (callback != null) {
                        callback.onConnectFailed();
                    }
                    CaptureConnectResultBean connectResultBean = new CaptureConnectResultBean("0", "5",
                            System.currentTimeMillis() - connectStartTime, errorCode, ReportConfig.scanChannel,ReportConfig.connectChannel,
                            "16".equals(ReportConfig.connectChannel)?ReportConfig.scanSourceType:null);
                    EventTracker.trackTraceEvent("A108|21|1|3261", connectResultBean);
                }
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Only reports: it neither checks connectStatus nor calls the callback or touches the handler.
     * scanSource is always null, so the last bean field is scanSourceType for channel "16" and
     * null otherwise.
     */
    public void reportConnectResult(boolean result) {
        String scanSource = null;
        if (result) {
            CaptureConnectResultBean connectResultBean = new CaptureConnectResultBean("1", "8",
                    System.currentTimeMillis() - connectStartTime, null, ReportConfig.scanChannel,ReportConfig.connectChannel,
                    "16".equals(ReportConfig.connectChannel)?ReportConfig.scanSourceType:scanSource);
            EventTracker.trackTraceEvent("A108|21|1|3261", connectResultBean);
        } else {
            CaptureConnectResultBean connectResultBean = new CaptureConnectResultBean("0", "8",
                    System.currentTimeMillis() - connectStartTime, null, ReportConfig.scanChannel,ReportConfig.connectChannel,
                    "16".equals(ReportConfig.connectChannel)?ReportConfig.scanSourceType:scanSource);
            EventTracker.trackTraceEvent("A108|21|1|3261", connectResultBean);
        }
    }

    /**
     * The isTcastApi result, reached after connectTclCast or the poll removed the deadline. It is
     * still ignored unless the status is CONNECTING.
     */
    public void notifyTvConnectResult(boolean connected) {
        if (connectStatus == ConnectStatus.CONNECTING) {
            if (CommonUtils.isTcastApi()) {
                connectStatus = ConnectStatus.NORMAL;
                if (connected) {
                    if (callback != null) {
                        callback.onConnectSuccess();
                        callback.onConnectEnd();
                    }
                    CaptureConnectResultBean connectResultBean = new CaptureConnectResultBean("1", "1",
                            System.currentTimeMillis() - connectStartTime, null, ReportConfig.scanChannel,ReportConfig.connectChannel,
                            "16".equals(ReportConfig.connectChannel)?ReportConfig.scanSourceType:null);
                    EventTracker.trackTraceEvent("A108|21|1|3261", connectResultBean);
                } else {
                    if (callback != null) {
                        callback.onConnectFailed();
                    }
                    CaptureConnectResultBean connectResultBean = new CaptureConnectResultBean("0", "1",
                            System.currentTimeMillis() - connectStartTime, null, ReportConfig.scanChannel,ReportConfig.connectChannel,
                            "16".equals(ReportConfig.connectChannel)?ReportConfig.scanSourceType:null);
                    EventTracker.trackTraceEvent("A108|21|1|3261", connectResultBean);
                }
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Hands the activity result to the same resultHandler used by registerResultHandler, then asks
     * MaxHubManager to start mirroring with it.
     */
    public void onActivityResult(int requestCode, Intent data) {
        resultHandler.setResult(requestCode, data);
        MaxHubManager.getInstance().connectMirror(resultHandler);
    }

    /**
     * Earlier 1001 to 1003 messages are removed first, so a rescan restarts the timers. For a scan
     * at t=0, onConnecting fires at 3 s and failure at 32 s, unless a result method clears the
     * handler first.
     */
    public void processQRConnect(String qrContent) {
        Logger2.d("CaptureMirrorManager", "processQRConnect:" + qrContent);
        this.qrContent = qrContent;
        handler.removeMessages(1002);
        handler.removeMessages(1003);
        handler.removeMessages(1001);
        handler.sendEmptyMessageDelayed(1002, 3000);

        int timeOut = 32000;
        if (!CommonUtils.isTcastApi()) {
            CommonUtils.isVivoPadSource();
        }
        handler.sendEmptyMessageDelayed(1003, timeOut);

        // Must be set before dispatch, since the Zenleren parse listener and every notify*Result
        // check it. The first matching platform check picks the path. An unrecognized code stays
        // CONNECTING until 1003 fails it 32 s later.
        connectStatus = ConnectStatus.CONNECTING;
        if (CommonUtils.isLeboPlatform()) {
            connectZenleren(qrContent);
        } else if (CommonUtils.isMh2Platform()) {
            registerResultHandler();
        } else if (CommonUtils.isTcastApi()) {
            connectWithDelay(qrContent);
        } else if (CommonUtils.isVivoPadSource()) {
            connectVivoCast(qrContent);
        } else if (CommonUtils.isDouyinPc()) {
            connectDirect(qrContent);
        } else {
            Logger2.i("CaptureMirrorManager", " Unrecognized QR code ");
        }
    }

    /**
     * Replaces any earlier listener and restarts the clock every result report measures from;
     * duration counts from here, not from processQRConnect.
     */
    public void registerCallback(ConnectCallback connectCallback) {
        callback = connectCallback;
        connectStartTime = System.currentTimeMillis();
    }

    /**
     * The outcome of a vivo pad connection started from a scanned code, kept until
     * uploadConnectResult hands it on.
     */
    public void setConnectResult(boolean connected, String errorCode) {
        // Only stores the values; nothing reaches the callback or the report until
        // uploadConnectResult. Later uploads reuse these values until the next call.
        vivoCastConnected = connected;
        vivoCastErrorCode = errorCode;
    }

    /**
     * Same pattern as the other notify*Result methods for the vivo pad path (report type "3", as
     * connectVivoCast starts it).
     */
    public void uploadConnectResult() {
        // Unlike the DLNA method, the error code is included only when the stored result is a
        // failure.
        if (connectStatus == ConnectStatus.CONNECTING && CommonUtils.isVivoPadSource()) {
            connectStatus = ConnectStatus.NORMAL;
            if (vivoCastConnected) {
                if (callback != null) {
                    callback.onConnectSuccess();
                    callback.onConnectEnd();
                }
            } else if (callback != null) {
                callback.onConnectFailed();
            }
            CaptureConnectResultBean connectResultBean = new CaptureConnectResultBean(vivoCastConnected ? "1" : "0", "3",
                    System.currentTimeMillis() - connectStartTime, vivoCastConnected ? null : vivoCastErrorCode,
                    ReportConfig.scanChannel, ReportConfig.connectChannel,
                    "16".equals(ReportConfig.connectChannel) ? ReportConfig.scanSourceType : null);
            EventTracker.trackTraceEvent("A108|21|1|3261", connectResultBean);
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only the three message codes are removed, and the callback stays registered; disconnect and
     * the result methods clear the whole handler instead.
     */
    public void cancelConnect() {
        connectStatus = ConnectStatus.NORMAL;
        handler.removeMessages(1002);
        handler.removeMessages(1003);
        handler.removeMessages(1001);
    }

    /**
     * Private, so InstanceHolder creates the only instance.
     */
    private CaptureMirrorManager() {}
}
