/*
 * Reacts to connect and disconnect callbacks from the cast SDK for Zenleren devices. Both
 * callbacks post their work to the given Handler, so device-manager state is read and changed on
 * that thread. onConnect reports success and starts a session on the selecting ZenlerenDevice, or
 * failing that on the current one. If a mirror is running, onConnect stops it first and defers the
 * session start to a StopCallback registered with ZenlerenHelper. onDisconnect reports the error,
 * tears down the cast when the disconnected service matches the current device, clears the
 * selection for certain error codes, and ends by stopping the mirror.
 */
package zenleren.callbacks;

import android.content.Context;
import android.os.Handler;

import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.capture.CaptureMirrorManager;
import com.vivo.upnpserver.report.bean.MirrorScreenErrorInfoBean;
import com.vivo.upnpserver.sdk.ConnInfo;
import com.vivo.upnpserver.sdk.UpnpSdkService;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.PingManager2;
import com.vivo.upnpserver.utils.DebugLogger;
import com.vivo.upnpserver.utils.DialogUtil;
import com.vivo.upnpserver.utils.Logger2;

import config.ReportConfig;

import report.ReportManager2;

import app.report.EventTracker;

import app.zenleren.ZenlerenHelper;

import app.upnp.UpnpDeviceManager;

import app.renderer.ZenlerenDevice;

import app.device.RemoteDevice2;

import app.cast.IdleCastManager;

import cast.devicescan.ScanDeviceManager;

import obdeto.ObdeToManager;

public class ZenlerenConnectListener implements IConnectListener {

    /**
     * Used to reach the ZenlerenHelper singleton and to start sessions.
     */
    private Context context;
    /**
     * All work of both callbacks runs on this handler's thread. onDisconnect also removes its
     * pending messages with what 1017.
     */
    private Handler handler;

    public ZenlerenConnectListener(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }


    /**
     * Continues work after a mirror has stopped. ZenlerenPlayerListener.onStop invokes it.
     */
    public interface StopCallback {
        void onStop();
    }



    @Override
    public void onConnect(LelinkServiceInfo info, int errorCode) {
        Logger2.i("ZenlerenConnectListener", " onConnect ");
        handler.post(new Runnable() {
            @Override
            public void run() {
                ZenlerenHelper zenlerenHelper = ZenlerenHelper.getInstance(context);

                // Success is reported with "1" as soon as the posted work runs, before any session
                // is started.
                ReportManager2.reportZenlerenSuccess("1");

                UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
                // The selecting device is read now and captured as final. The deferred callback
                // therefore uses this value, even if the manager's selection changes before the
                // mirror stops.
                final RemoteDevice2 selectingDevice = upnpDeviceManager.getSelectingDevice();
                // When a mirror is active, the session start is deferred. The callback is
                // registered first and stopMirror is called after it, so the stop notification
                // finds the callback in place.
                if(zenlerenHelper.isMirroring2()){
                    zenlerenHelper.addPlayerListener(new StopCallback() {
                        @Override
                        public void onStop() {
                            zenlerenHelper.addPlayerListener(null);
                            // Prefers the selecting device and falls back to the current device.
                            // Only a ZenlerenDevice gets a session.
                            if (selectingDevice != null && selectingDevice instanceof ZenlerenDevice) {
                                ((ZenlerenDevice) selectingDevice).startSession(context);
                            } else {
                                RemoteDevice2 deviceItem = upnpDeviceManager.getCurrentDevice();
                                if (deviceItem != null && deviceItem instanceof ZenlerenDevice) {
                                    ((ZenlerenDevice) deviceItem).startSession(context);
                                }
                            }
                        }
                    });
                    // Stays after the registration above, so the callback exists before the stop
                    // is triggered.
                    zenlerenHelper.stopMirror();

                }else{
                    // No mirror is running, so the same choice is applied at once: the selecting
                    // device first, then the current device.
                    if (selectingDevice != null && selectingDevice instanceof ZenlerenDevice) {
                        ((ZenlerenDevice) selectingDevice).startSession(context);
                    } else {
                        RemoteDevice2 deviceItem = upnpDeviceManager.getCurrentDevice();
                        if (deviceItem != null && deviceItem instanceof ZenlerenDevice) {
                            ((ZenlerenDevice) deviceItem).startSession(context);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDisconnect(LelinkServiceInfo info, int errorCode, int extra) {
        // The codes are logged on the callback thread before posting, so they are recorded even if
        // the posted work is delayed.
        Logger2.e("ZenlerenConnectListener", " onDisconnect " + errorCode + " extra " + extra);
        DebugLogger.logWithTag("ZenlerenConnectListener", " onDisconnect " + errorCode + " extra " + extra);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ZenlerenHelper zenlerenHelper = ZenlerenHelper.getInstance(context);
                // The capture side is told the connect failed, with the error code as text, and
                // its connect is cancelled.
                CaptureMirrorManager.getInstance().notifyZenlerenConnectResult(false, String.valueOf(errorCode));
                CaptureMirrorManager.getInstance().cancelConnect();
                // Drops pending messages with what 1017 from this handler.
                handler.removeMessages(1017);
                final UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
                final RemoteDevice2 currentDevice = upnpDeviceManager.getCurrentDevice();
                // The error event carries the current device's UUID when there is one, and null in
                // that slot otherwise.
                if(currentDevice != null)
                    EventTracker.trackSingleEvent("A108|10025", new MirrorScreenErrorInfoBean(ReportConfig.castType, String.valueOf(errorCode), null,
                            currentDevice.getUuid(), ReportConfig.source, ReportConfig.appTag));
                else
                    EventTracker.trackSingleEvent("A108|10025", new MirrorScreenErrorInfoBean(ReportConfig.castType, String.valueOf(errorCode), null,
                            null, ReportConfig.source, ReportConfig.appTag));



                // The notifications, toast, mirror stop and ping stop in this block run only when
                // the disconnected service's uid matches the current ZenlerenDevice, compared
                // ignoring case.
                if (currentDevice != null && currentDevice instanceof ZenlerenDevice &&
                        ((ZenlerenDevice) currentDevice).getServiceInfo().getUid().equalsIgnoreCase(info.getUid())) {
                    UpnpSdkService.notifyCastDisconnect();

                    // The connect result is sent with status 1 and the current device's id.
                    UpnpSdkService.notifyConnectResult2(new ConnInfo(((RemoteDevice2) currentDevice).getDeviceId3(),1));
                    CommonUtils.showToastWithCooldown(UpnpApplication.getInstance(), R.string.code_disconnect);
                    if (ZenlerenHelper.getInstance(context).isMirroring2()) {
                        ZenlerenHelper.getInstance(context).stopMirror();
                    }
                    PingManager2.getInstance().stopPing();
                }

                // 当前选择的设备,有选中还未连接
                RemoteDevice2 selectingDevice = upnpDeviceManager.getSelectingDevice();
                // Error 212010 with a Zenleren selection pending clears that selection and
                // refreshes the list before the user is told.
                if (errorCode == 212010 && selectingDevice != null && selectingDevice instanceof ZenlerenDevice) {
                    upnpDeviceManager.setSelectingDevice(null);

                    upnpDeviceManager.refreshDeviceList();
                    // Extra code 212018 shows the failure dialog. Otherwise a toast is shown,
                    // routed through ObdeToManager when the scanned current device id
                    // matches the selecting device.
                    if(extra == 212018) {
                        DialogUtil.showConnectFailedDialog(7,null);
                        ObdeToManager.getInstance().reportShowWindow(((ZenlerenDevice)selectingDevice).getUid());
                    } else {
                        String currentDeviceId = ScanDeviceManager.getInstance().getCurrentDeviceId();
                        if(currentDeviceId != null){
                            if(currentDeviceId.equals(((ZenlerenDevice)selectingDevice).getUid())){
                                ObdeToManager.getInstance().reportShowToast(UpnpApplication.getInstance().getString(R.string.lebo_connect_peer_exception), ((ZenlerenDevice)selectingDevice).getUid());
                            }else{
                                CommonUtils.showToastWithCooldown(UpnpApplication.getInstance(), R.string.lebo_connect_peer_exception);
                            }
                        } else {
                            CommonUtils.showToastWithCooldown(UpnpApplication.getInstance(), R.string.lebo_connect_peer_exception);
                        }
                    }
                }
                // For 212010 the manager's selection was already cleared above, but the local
                // selectingDevice still holds the device. The scan manager is therefore still
                // notified, and the selection is set to null a second time. The service is removed
                // from the list for both codes.
                if (errorCode == 212000 || errorCode == 212010) {

                    if (selectingDevice != null && selectingDevice instanceof ZenlerenDevice) {
                        upnpDeviceManager.setSelectingDevice(null);
                        ScanDeviceManager.getInstance().onDeviceDisconnected(selectingDevice,1);
                    }
                    upnpDeviceManager.removeZenlerenDevice(info);
                }
                // Only error 212010 paired with extra 212011 reports "0" here.
                if(errorCode == 212010 && extra == 212011){
                    ReportManager2.reportZenlerenSuccess("0");
                }
                // The play listener is cleared on every disconnect, whatever the code.
                zenlerenHelper.setPlayListener2(null);
                // Uses the same uid test as above: idle cast stops only when the disconnected
                // service is the current device.
                if (currentDevice != null && currentDevice instanceof ZenlerenDevice && ((ZenlerenDevice) currentDevice).getServiceInfo().getUid().equalsIgnoreCase(info.getUid())) {
                    IdleCastManager.getInstance(context).stopIdleCast();
                }
                // The mirror is stopped on every path, including when it was already stopped
                // inside the uid match above.
                zenlerenHelper.stopMirror();
            }
        });
    }
}
