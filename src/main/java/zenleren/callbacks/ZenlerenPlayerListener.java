/*
 * Handles playback callbacks from the cast SDK for a mirroring session. onStart, onStop and
 * onError post their work to the given Handler. There they update UpnpDeviceManager's selecting
 * and current devices, report events, and start or stop pinging and idle cast. The info, loading
 * and log-only callbacks run directly on the caller's thread. startTime links onStart to onStop:
 * onStart sets it, and onStop reports the session length once and resets it to -1. A StopCallback
 * set through setStopCallback is run by onStop only when neither image nor audio push is active.
 */
package zenleren.callbacks;

import android.content.Context;
import android.os.Handler;

import com.hpplay.common.utils.ScreenUtil;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.ZenlerenConnectReportBean;
import com.vivo.upnpserver.capture.CaptureMirrorManager;
import com.vivo.upnpserver.report.bean.MiracastFunctionReportBean;
import com.vivo.upnpserver.report.bean.MirrorConnectErrorInfoBean;
import com.vivo.upnpserver.report.bean.MirrorConnectSuccessInfoBean;
import com.vivo.upnpserver.report.bean.MirrorScreenErrorInfoBean;
import com.vivo.upnpserver.report.bean.PushFunctionReportBean;
import com.vivo.upnpserver.sdk.ConnInfo;
import com.vivo.upnpserver.sdk.UpnpSdkService;
import com.vivo.upnpserver.service.LocalPushServiceManager;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.PingManager2;
import com.vivo.upnpserver.utils.DebugLogger;
import com.vivo.upnpserver.utils.DialogUtil;
import com.vivo.upnpserver.utils.Logger2;

import config.ReportConfig;

import report.ReportManager2;

import app.report.EventTracker;

import app.zenleren.ZenlerenHelper;

import app.cast.AudioPushBiz;
import app.cast.DocumentPushBiz;
import app.cast.IdleCastManager;
import app.cast.ImagePushBiz;

import app.upnp.UpnpDeviceManager;

import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;

import app.device.RemoteDevice2;

import cast.devicescan.ScanDeviceManager;

import obdeto.ObdeToManager;

public class ZenlerenPlayerListener implements ILelinkPlayerListener {

    private Context context;
    private Handler handler;
    private boolean started = false;
    /**
     * Run by onStop after the device-list refresh and before the mirror stops. It is not cleared
     * after it runs.
     */
    private ZenlerenConnectListener.StopCallback stopCallback;
    /**
     * Start time in milliseconds of the current session, or -1 when there is none. onStart sets
     * it, and onStop reads and resets it.
     */
    private long startTime = -1;


    public ZenlerenPlayerListener(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    /**
     * Replaces any previous callback. With null, onStop skips the callback.
     */
    public void setStopCallback(ZenlerenConnectListener.StopCallback stopCallback) {
        this.stopCallback = stopCallback;
    }

    @Override
    public void onCompletion() {
        Logger2.debug("ZenlerenPlayerListener", " onCompletion ");
    }

    @Override
    public void onError(final int what, final int extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ZenlerenHelper zenlerenHelper = ZenlerenHelper.getInstance(context);
                // onStop sets the same cast state 3.
                ReportManager2.setCastState(3);
                // The capture side is told the connect failed, with the error code as text, and
                // its connect is cancelled.
                CaptureMirrorManager.getInstance().notifyZenlerenConnectResult(false, String.valueOf(what));
                CaptureMirrorManager.getInstance().cancelConnect();
                Logger2.e("ZenlerenPlayerListener", " onError " + what + " extra " + extra);
                DebugLogger.logWithTag("ZenlerenPlayerListener", " onError " + what + " extra " + extra);

                final UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
                // The disconnect toast is shown for every error, before the code is examined.
                CommonUtils.showToastWithCooldown(UpnpApplication.getInstance(), R.string.code_disconnect);
                // 使用currentItem而不是selectingItem
                RemoteDevice2 currentDevice = upnpDeviceManager.getCurrentDevice();
                // Error reporting uses the current device. With no current device, neither the
                // error event nor the disconnect report is sent.
                if(currentDevice != null) {
                    EventTracker.trackSingleEvent("A108|10025", new MirrorScreenErrorInfoBean(ReportConfig.castType, String.valueOf(what), null,
                            currentDevice.getUuid(), ReportConfig.source, ReportConfig.appTag));
                    // The duration is the absolute gap from ReportConfig.errorStartTime, so a
                    // start time in the future still gives a positive value. For example,
                    // errorStartTime 12,000 and now 10,000 report 2,000.
                    ReportManager2.reportDisconnectFrom(String.valueOf(what),"7",ReportConfig.errorReason,Math.abs(System.currentTimeMillis() - ReportConfig.errorStartTime));
                }
                // Error 211010 also reports Zenleren failure "0", on top of the branch below.
                if(what == 211010) {
                    ReportManager2.reportZenlerenFailure("0");
                }
                // 特定错误码下结束文档投送
                if(what == 211020 && extra == 211036 ||
                        what == 211005 && extra == 211031 ||
                        what == 211005 && extra == 211030) {
                    // These three what/extra pairs end the cast without the failure path. There is
                    // no dialog, no failure notification and no list refresh, and the selecting
                    // device is left untouched. Only the current Zenleren device is cleared.
                    DocumentPushBiz.getInstance(context).stopPushMedia2();
                    UpnpSdkService.notifyCastDisconnect();
                    // Idle cast is stopped here only when full cast support is absent.
                    if(!CommonUtils.isCastSupportedFull(context)) {
                        IdleCastManager.getInstance(context).stopIdleCast();
                    }
                    upnpDeviceManager.setCurrentZenlerenSelectDevice(null);
                } else {
                    // Every other error takes the failure path. A dialog appears when
                    // isNotOtherPlatform is false, and messages with what 1017 are removed. A
                    // toast is shown unless an audio or image push is running.
                    if (!CommonUtils.isNotOtherPlatform()) {
                        DialogUtil.showConnectFailedDialog(7, null);
                    }
                    handler.removeMessages(1017);
                    if (!AudioPushBiz.getInstance(UpnpApplication.getInstance()).isPushActive()
                            && !ImagePushBiz.getInstance(UpnpApplication.getInstance()).isPushing()) {
                        CommonUtils.showToastWithCooldown(UpnpApplication.getInstance(), R.string.lebo_connect_peer_exception);
                    }
                    // With a selecting device, the failure is sent to SDK clients with status 1
                    // and reported. lastErrorCode and lastReportTime are stored in ReportConfig
                    // first, because both report calls read lastErrorCode.
                    RemoteDevice2 selectingDevice = upnpDeviceManager.getSelectingDevice();
                    if (selectingDevice != null) {

                        UpnpSdkService.notifyConnectResult2(new ConnInfo(selectingDevice.getDeviceId3(),1));

                        EventTracker.trackSingleEvent("A108|10017", new MirrorConnectErrorInfoBean(ReportConfig.castType,
                                String.valueOf(what), String.valueOf(extra), ReportConfig.deviceType,
                                selectingDevice.getUuid(), ReportConfig.appTag));
                        ReportConfig.lastErrorCode = String.valueOf(what);
                        ReportConfig.lastReportTime = System.currentTimeMillis();
                        ReportManager2.reportConnectDeviceResult("0", "3", ReportConfig.lastErrorCode);

                        ReportManager2.reportConnectResult("1", false, ReportConfig.lastErrorCode);
                        // Only a ZenlerenDevice selection is cleared here. Other selecting device
                        // types stay selected.
                        if(selectingDevice instanceof ZenlerenDevice) {
                            ObdeToManager.getInstance().reportShowWindow(((ZenlerenDevice) selectingDevice).getUid());
                            ScanDeviceManager.getInstance().onDeviceDisconnected(selectingDevice,1);
                            upnpDeviceManager.setSelectingDevice(null);
                        }
                    }

                    // The list is refreshed and the cast failure is notified whether or not a
                    // device was selecting.
                    upnpDeviceManager.refreshDeviceList();
                    UpnpSdkService.notifyCastFail();
                }

                // Both branches end by clearing the play listener and stopping the mirror.
                zenlerenHelper.setPlayListener2(null);
                zenlerenHelper.stopMirror();
            }
        });
    }

    @Override
    public void onInfo(int what, String bundle) {
        // Only info code 211043 is used. Its bundle string becomes the PingManager2 label.
        if (what == 211043) {
            DebugLogger.logWithTag("ZenlerenPlayerListener", "onInfo " + what + " data " + bundle);
            PingManager2.getInstance().setLabel(bundle);
        }
    }

    @Override
    public void onLoading() {
        Logger2.debug("ZenlerenPlayerListener", " onLoading ");
        // Reports Zenleren failure with "1"; onError makes the same call with "0" for what 211010.
        ReportManager2.reportZenlerenFailure("1");
    }

    @Override
    public void onPause() {
        Logger2.debug("ZenlerenPlayerListener", " onPause ");
    }

    @Override
    public void onPositionUpdate(long duration, long position) {
        Logger2.debug("ZenlerenPlayerListener", " onPositionUpdate ");
    }

    @Override
    public void onSeekComplete(int arg0) {
        Logger2.debug("ZenlerenPlayerListener", " onSeekComplete ");
    }

    @Override
    public void onStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Success clears the connect state: the capture side is told success, its connect
                // is cancelled and messages with what 1017 are removed.
                CaptureMirrorManager.getInstance().notifyZenlerenConnectResult(true, null);
                CaptureMirrorManager.getInstance().cancelConnect();
                handler.removeMessages(1017);
                // Set to true on each start; no method here resets it.
                started = true;

                UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
                // The selecting device is read before it is cleared below. It decides idle cast,
                // the new current device, the ping target and whether the success report is sent.
                RemoteDevice2 deviceItem = upnpDeviceManager.getSelectingDevice();
                if (deviceItem != null) {
                    IdleCastManager.getInstance(context).startIdleCast();
                }
                Logger2.i("ZenlerenPlayerListener", " onStart ");
                DebugLogger.logWithTag("ZenlerenPlayerListener", " onStart");
                // startTime is set on every onStart, and onStop measures the session length from
                // it.
                startTime = System.currentTimeMillis();
                LocalPushServiceManager.getInstance().showZenlerenConnectNotification(UpnpApplication.getInstance());
                AudioPushBiz audioPushBiz = AudioPushBiz.getInstance(UpnpApplication.getInstance());
                ImagePushBiz imagePushBiz = ImagePushBiz.getInstance(UpnpApplication.getInstance());
                // Any audio or image push is stopped once mirroring starts.
                audioPushBiz.stopAudioPush();
                imagePushBiz.stopImagePush();
                DocumentPushBiz.getInstance(context).resetSelectDevice3();
                UpnpSdkService.notifyCastSuccess();
                // The selection is cleared unconditionally. The device read above becomes the
                // current Zenleren device.
                upnpDeviceManager.setSelectingDevice(null);
                if (deviceItem != null) {
                    upnpDeviceManager.setCurrentZenlerenSelectDevice(deviceItem);
                    // Precondition: a selecting device here is a ZenlerenDevice. Any other type
                    // makes this cast throw ClassCastException.
                    String ip = ((ZenlerenDevice) deviceItem).getServiceInfo().getIp();
                    PingManager2.getInstance().startPing(ip);
                }
                upnpDeviceManager.refreshDeviceList();
                if (ReportConfig.connectStartTime > 0 && ReportConfig.connectStartTime < System.currentTimeMillis()) { //需要连接时间是有效的(避免多次回回调)
                    if (deviceItem != null) {
                        // The connect duration is now minus connectStartTime. For example, a start
                        // of 1,000 and a now of 2,500 report 1,500 ms.
                        EventTracker.trackSingleEvent("A108|10015", new MirrorConnectSuccessInfoBean(ReportConfig.castType, System.currentTimeMillis() - ReportConfig.connectStartTime,
                                deviceItem.getUuid(), ReportConfig.deviceType, ReportConfig.appTag));
                        ReportConfig.lastReportTime = System.currentTimeMillis();
                        ReportManager2.reportConnectDeviceResult("1", "3", null);
                        ReportManager2.reportConnectResult("1", true, null);
                    }
                    // Reset even when there is no device, so a repeated onStart fails the check
                    // above and sends no second success report.
                    ReportConfig.connectStartTime = -1;
                }

                // 更新屏幕大小
                if (CommonUtils.isLandscape()) {
                    // ScreenUtil's width and height are passed in that order in landscape, and
                    // swapped otherwise.
                    LelinkSourceSDK.getInstance().setScreenSize(
                            ScreenUtil.getScreenWidth(UpnpApplication.getInstance()),
                            ScreenUtil.getScreenHeight(UpnpApplication.getInstance())
                    );
                } else {
                    LelinkSourceSDK.getInstance().setScreenSize(
                            ScreenUtil.getScreenHeight(UpnpApplication.getInstance()),
                            ScreenUtil.getScreenWidth(UpnpApplication.getInstance())

                    );
                }
            }
        });
    }

    @Override
    public void onStop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger2.i("ZenlerenPlayerListener", " onStop ");
                DebugLogger.logWithTag("ZenlerenPlayerListener", " onStop");
                ZenlerenHelper zenlerenHelper = ZenlerenHelper.getInstance(context);
                ReportManager2.setCastState(3);
                // Document push is stopped, clients are told of the disconnect and pinging stops
                // on every stop, before the push check below.
                DocumentPushBiz.getInstance(context).stopPushMedia2();
                UpnpSdkService.notifyCastDisconnect();
                PingManager2.getInstance().stopPing();
                if (startTime > 0 && startTime < System.currentTimeMillis()) { // 防止同一个方法多次调用
                    // Both events carry now minus startTime. For example, a startTime of 5,000 and
                    // a now of 65,000 give 60,000 ms. The PushFunctionReportBean gets extraInfo
                    // only when appTag is "16".
                    EventTracker.trackSingleEvent("A108|10003", new MiracastFunctionReportBean(System.currentTimeMillis() - startTime));
                    PushFunctionReportBean bean = new PushFunctionReportBean("1", "3",
                            "4", System.currentTimeMillis() - startTime,
                            ReportConfig.appTag, ReportConfig.source, "16".equals(ReportConfig.appTag) ? ReportConfig.extraInfo : null);
                    EventTracker.trackSingleEvent("A108|10002", bean);
                    // Reset so that a second onStop for the same session sends no further duration
                    // events.
                    startTime = -1;
                }
                UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
                RemoteDevice2 currentDevice = upnpDeviceManager.getCurrentDevice();
                // Idle cast stops when full cast support is absent, or when the current device is
                // set and is not a DlnaDevice. A DLNA current device, or none, keeps idle cast
                // running when support is full.
                if(!CommonUtils.isCastSupportedFull(context) || (currentDevice != null && !(currentDevice instanceof DlnaDevice))){
                    IdleCastManager.getInstance(context).stopIdleCast();
                }

                if(!ImagePushBiz.getInstance(UpnpApplication.getInstance()).isPushing()
                        && !AudioPushBiz.getInstance(UpnpApplication.getInstance()).isPushActive()){
                    // 图片和音频都未在投送时才断开
                    Logger2.i("ZenlerenPlayerListener", "ZenlerenHelper stop");
                    // The disconnect toast appears only if a device was current or selecting.
                    if(currentDevice != null || upnpDeviceManager.getSelectingDevice() != null) {
                    	CommonUtils.showToastWithCooldown(UpnpApplication.getInstance(), R.string.code_disconnect);
                    }
                    RemoteDevice2 selectingDevice = upnpDeviceManager.getSelectingDevice();
                    // A Zenleren selection takes priority. The current device is cleared only when
                    // there is no Zenleren selection.
                    if (selectingDevice != null && selectingDevice instanceof ZenlerenDevice) { // 当前选择的设备,有选中还未连接
                        upnpDeviceManager.setSelectingDevice(null);
                    } else if (currentDevice != null && currentDevice instanceof ZenlerenDevice) {
                        upnpDeviceManager.setCurrentZenlerenSelectDevice(null);
                    }
                    upnpDeviceManager.refreshDeviceList();

                    // The stop callback runs after the selection changes and the list refresh, and
                    // before the play listener is cleared and the mirror stopped.
                    if (stopCallback != null) {
                        stopCallback.onStop();
                    }
                    zenlerenHelper.setPlayListener2(null);
                    zenlerenHelper.stopMirror();
                } else {
                    // With an image or audio push still active, the session is kept and only the
                    // connect status is updated. stopCallback is not run in this case.
                    upnpDeviceManager.updateCastConnectStatus();
                }
            }
        });
    }

    @Override
    public void onVolumeChanged(float arg0) {
        Logger2.debug("ZenlerenPlayerListener", " onVolumeChanged ");
    }

    @Override
    public void onInfo(int what, int i) {
        Logger2.i("ZenlerenPlayerListener", " onInfo what " + what + " extra " + i);
        // 特定告警信息码时上报
        if (what == 214000 &&
                i == 214001) {
            // Only the pair 214000 with 214001 sends this event; every other code is just logged.
            EventTracker.trackSingleEvent("A108|10092",
                    new ZenlerenConnectReportBean(ReportConfig.appTag));
        }
    }
}
