/*
 * Reacts to connection, crash, socket and screen-status events on the sink side, with one
 * onEventBackgroundThread overload per event type. It reports failures through ReportManager and
 * tears down or marks the P2P link. It also posts numbered messages to a Handler obtained from
 * DisplayService; the log text names 115 and 116 as keep-screen-on and cancel-screen-on. Two
 * fields carry state between status events: the last media status received, and whether the source
 * last asked for a screen wakelock. Both decide whether a user-attention event may start the
 * screen-on timer.
 */
package com.vivo.castmodule;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.castmodule.common.ReportManager;
import com.vivo.castmodule.common.eventbus.ConnectExceptEvent;
import com.vivo.castmodule.common.p2p.DeviceConnectionInfo;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.interfaces.impl.CastSinkManagerImpl;
import com.vivo.castmodule.sink.DisplayService;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.eventbus.ConfigScreenStatusEvent;
import com.vivo.castsdk.sdk.common.eventbus.SocketExceptEvent;
import com.vivo.castsdk.sdk.common.gson.SourceStatusInfo;
import com.vivo.castsdk.source.eventbus.ConnectSocketReadyEvent;
import com.vivo.easy.logger.EasyLog;

public class SinkEventHandler {

    /**
     * Written only by attention -1 status events and read when attention is 1.
     */
    private volatile boolean screenWakelockOn = false;
    /**
     * Holds the media info from the last status event that carried it; later events without it
     * keep the old value.
     */
    private SourceStatusInfo.MediaStatus mediaStatus;

    private boolean isVideoPlaying() {
        // A play status of 1 counts as playing; null, before any media status has arrived, counts
        // as not playing.
        return mediaStatus != null && mediaStatus.getPlayStatus() == 1;
    }

    public void onEventBackgroundThread(ConnectSocketReadyEvent event) {
        EasyLog.info("CastSinkEventBusManage", "ConnectSocketReadyEvent:");
        // Notifies both P2PManager and the object from getVivoFound so each can deliver its
        // connection result.
        P2PManager.getInstance().callbackConnectionResult();
        CastSinkManagerImpl.getInstance().getVivoFound().callbackConnectionResult();
    }

    public void onEventBackgroundThread(CrashResetResourceEvent event) {
        // Only the screen-disconnect report depends on DisplayService.s().M(); the P2P disconnect
        // and failure report below always run, all with code 2028.
        if (DisplayService.s() != null && DisplayService.s().M()) {
            ReportManager.getInstance().putScreenDisconnect("4", String.valueOf(2028));
        }
        P2PManager.getInstance().disconnect(2028);
        ReportManager.getInstance().putConnectDeviceFail(2028);
    }

    public void onEventBackgroundThread(ConnectExceptEvent event) {
        if (event == null) {
            return;
        }
        EasyLog.info("CastSinkEventBusManage", "onConnectExceptEvent:", event.errorCode, "-", event.errorMsg);
        // Returning here also skips the failure report and the timeout removal, so nothing is
        // recorded while DisplayService.s() is null.
        if (DisplayService.s() == null) {
            return;
        }
        ReportManager.getInstance().putConnectDeviceFail(event.errorCode);
        // Runs for every error code, including 252, which the switch only logs.
        CastSinkManagerImpl.getInstance().removeConnectTimedOutMsg();
        switch (event.errorCode) {
            // 201 posts 117; 320 posts 114 and also disconnects P2P with 32000; 252 is only
            // logged; any other code posts 114.
            case 201:
                DisplayService.s().t().sendEmptyMessage(117);
                break;
            case 252:
                EasyLog.info("CastSinkEventBusManage", "onConnectExceptEvent:", event.errorCode, " ignore");
                break;
            case 320:
                DisplayService.s().t().sendEmptyMessage(114);
                P2PManager.getInstance().disconnect(32000);
                break;
            default:
                DisplayService.s().t().sendEmptyMessage(114);
                break;
        }
    }

    public void onEventBackgroundThread(ConfigScreenStatusEvent event) {
        if (event == null) {
            return;
        }
        try {
            SourceStatusInfo sourceStatusInfo;
            // In the new message command mode the status arrives pre-parsed in mStatusInfo;
            // otherwise it is JSON in statusInfo and is parsed here with Gson.
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                sourceStatusInfo = event.mStatusInfo;
            } else {
                sourceStatusInfo = new Gson().fromJson(event.statusInfo, SourceStatusInfo.class);
            }

            // A status carrying media info is handled on its own and returns early, so its
            // user-attention value is ignored.
            SourceStatusInfo.MediaStatus mediaStatusInfo = sourceStatusInfo.getMediaStatus();
            if (mediaStatusInfo != null) {
                mediaStatus = mediaStatusInfo;
                if (DisplayService.s() != null) {
                    Handler displayServiceHandler = DisplayService.s().t();
                    if (isVideoPlaying()) {
                        // Removing pending 116 messages first stops a delayed 116 from an earlier
                        // attention event from cancelling keep-screen-on while playback continues.
                        displayServiceHandler.removeMessages(116);
                        displayServiceHandler.sendEmptyMessage(115);
                        EasyLog.info("CastSinkEventBusManage",
                                "sendEmptyMessage MSG_KEEP_SCREEN_ON, isVideoPlaying true");
                    } else {
                        displayServiceHandler.sendEmptyMessage(116);
                        EasyLog.info("CastSinkEventBusManage",
                                "sendEmptyMessage MSG_CANCEL_SCREEN_ON, isVideoPlaying false");
                    }
                }
                return;
            }
            // Attention -1 clears both pending messages, posts 115 or 116 according to
            // isScreenWakelock, and records that flag; attention values other than -1 and 1 change
            // nothing.
            if (sourceStatusInfo.getUserAttention() == -1) {
                if (DisplayService.s() != null) {
                    Handler displayServiceHandler = DisplayService.s().t();
                    displayServiceHandler.removeMessages(115);
                    displayServiceHandler.removeMessages(116);
                    if (sourceStatusInfo.isScreenWakelock()) {
                        EasyLog.info("CastSinkEventBusManage",
                                "sendEmptyMessage MSG_KEEP_SCREEN_ON, isScreenWakelock true");
                        displayServiceHandler.sendEmptyMessage(115);
                    } else {
                        EasyLog.info("CastSinkEventBusManage",
                                "sendEmptyMessage MSG_CANCEL_SCREEN_ON, isScreenWakelock false");
                        displayServiceHandler.sendEmptyMessage(116);
                    }
                } else {
                    EasyLog.warn("CastSinkEventBusManage", "DisplayService is null");
                }
                screenWakelockOn = sourceStatusInfo.isScreenWakelock();
            } else if (sourceStatusInfo.getUserAttention() == 1) {
                // While a wakelock or playback already keeps the screen on, an attention event
                // must not start the timer, whose delayed 116 would cancel it.
                if ((screenWakelockOn || isVideoPlaying())) {
                    EasyLog.debug("CastSinkEventBusManage", "Already screen on, not care!");
                    return;
                }
                if (DisplayService.s() != null) {
                    Handler displayServiceHandler = DisplayService.s().t();
                    displayServiceHandler.removeMessages(116);
                    // Restarts a 15-second window: attention at 0 s and again at 10 s leaves a
                    // single 116 due at 25 s, with 115 posted immediately each time.
                    displayServiceHandler.sendEmptyMessageDelayed(116, 15 * 1000);
                    displayServiceHandler.sendEmptyMessage(115);
                    EasyLog.info("CastSinkEventBusManage", "sendEmptyMessage MSG_KEEP_SCREEN_ON, ATTENTION_PHONE");
                }

            }
        } catch (JsonSyntaxException e) {
            // Only malformed JSON is caught here; other exceptions propagate to the caller.
            EasyLog.error("CastSinkEventBusManage", "sourceStatusInfo exception:", e);
        }
    }

    public void onEventBackgroundThread(SocketExceptEvent event) {
        if (event == null) {
            return;
        }
        EasyLog.debug("CastSinkEventBusManage", "onSocketExceptEvent:", event.socketName);
        DeviceConnectionInfo deviceInfo = P2PManager.getInstance().getConnectionDeviceInfo();
        // A connection started from the other device is reported as disconnected through the
        // getVivoFound object with the device id, 0 and 2020; otherwise P2PManager is marked
        // disconnected with 2020.
        if (deviceInfo.isConnectedFromOther()) {
            CastSinkManagerImpl.getInstance().getVivoFound().disconnected(deviceInfo.getDeviceId(), 0, 2020);
        } else {
            P2PManager.getInstance().setP2PDisconnected(2020);
        }
    }
}
