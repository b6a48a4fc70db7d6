/*
 * Connects the cast SDK's source side to this module's P2P, reporting, dialog and notification
 * managers. Building the singleton registers a setting callback with CastSettingManager.
 * castSourceInit starts CastSource with a fixed config and two callback objects. When a session
 * connects, the singleton registers on the event bus, so its onEventBackgroundThread overloads
 * forward screen wakelock, user attention and media status to the sink until the session
 * disconnects. Each sink message is a binary event when isNewMsgCmd is true, and otherwise a text
 * message made of "CONFIG_SCREEN_STATUS:" plus the Gson JSON. Disconnects split on whether the
 * connection came from the other device: that case goes to getVivoFound().disconnected, and the
 * rest go to P2PManager.setP2PDisconnected.
 */
package com.vivo.castmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.castmodule.common.DropDialogManager;
import com.vivo.castmodule.common.ReportManager;
import com.vivo.castmodule.common.gson.MessageInfo;
import com.vivo.castmodule.common.p2p.DeviceConnectionInfo;
import com.vivo.castmodule.common.p2p.P2PCmdManager;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.common.ping.PingManager;
import com.vivo.castmodule.common.utils.MultiLanguageUtils;
import com.vivo.castmodule.common.utils.ReportConnectTimeStatisticsUtil;
import com.vivo.castmodule.common.utils.ToastUtils;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;
import com.vivo.castmodule.permission.PermissionUtils;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.eventbus.ScreenWakelockEvent;
import com.vivo.castsdk.sdk.common.eventbus.SocketExceptEvent;
import com.vivo.castsdk.sdk.common.eventbus.UserAttentionEvent;
import com.vivo.castsdk.sdk.common.eventbus.VideoMediaStatusEvent;
import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.gson.ReportEventConnectInfo;
import com.vivo.castsdk.sdk.common.gson.Session;
import com.vivo.castsdk.sdk.common.gson.SinkConnectWaitTimeInfo;
import com.vivo.castsdk.sdk.common.gson.SourceConnectWaitTimeInfo;
import com.vivo.castsdk.sdk.common.gson.SourceStatusInfo;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.settings.ISettingCallback;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.sdk.source.CastSourceConfig;
import com.vivo.castsdk.sdk.source.DialogAndNotificationCallback;
import com.vivo.castsdk.sdk.source.ICastSourceCallback;
import com.vivo.castsdk.sdk.source.IInitCallback;
import com.vivo.easy.logger.EasyLog;

import java.util.List;

public class CastSourceEventProxy {

    private static final String TAG = "CastSourceEventProxy";

    /**
     * Only SingletonHolder calls this, so the setting callback is registered once, when
     * getInstance is first called.
     */
    private CastSourceEventProxy() {
        registerSettingCallbacks();
    }

    /**
     * The anonymous ISettingCallback gives CastSettingManager hooks into P2P connection state, the
     * cast settings lists, PingManager and the source notification.
     */
    private void registerSettingCallbacks() {
        CastSettingManager.getInstance().addMessageRelayCallback(new ISettingCallback() {
            @Override
            public int getStyleId() {
                return R.style.TranslucentThemeSdk;
            }

            @Override
            public void inActive(int value) {
                ThreadPoolUtils.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (P2PManager.getInstance().getDeviceConnectStatus() == 0) {
                            DeviceConnectionInfo deviceConnectionInfo = P2PManager.getInstance().getConnectionDeviceInfo();
                            if (deviceConnectionInfo.isConnectedFromOther()) {
                                CastSourceManagerImpl.getInstance().getVivoFound()
                                        .disconnected(deviceConnectionInfo.getDeviceId(), 0, value);
                            } else {
                                P2PManager.getInstance().setP2PDisconnected(value);
                            }
                        }
                    }
                });
            }

            @Override
            public boolean isMessageRelayOpen(String packageName) {
                List<MessageInfo> infos = CastSourceManagerImpl.getInstance().getCastSettings().getMessageRelayList();
                for (int i = 0; i < infos.size(); i++) {
                    MessageInfo messageInfo = infos.get(i);
                    if (messageInfo.getPackageName().equals(packageName) && messageInfo.isOpen() == false) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public boolean isFileReplyOpen() {
                return CastSourceManagerImpl.getInstance().getCastSettings().isFileReplyOpen();
            }

            @Override
            public void startPing() {
                if (!PingManager.getInstance().isPingRunning()) {
                    PingManager.getInstance().start(true, 5 * 1000);
                } else {
                    EasyLog.info(TAG, "isPingRunning , so ignore ");
                }
            }

            @Override
            public void refreshNotification() {
                CastSourceUtils.refreshNotification();
            }

            @Override
            public void updateNotification() {
                EasyLog.debug(TAG, "updateNotification");
                CastSourceUtils.updateNotification();
            }
        });
    }

    /**
     * Holder idiom: the JVM initializes SingletonHolder on first access, and only once, even when
     * several threads call getInstance.
     */
    public static CastSourceEventProxy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Events arrive only while the instance is registered on the bus, which is from
     * onSessionConnected until onSessionDisconnected. The SourceStatusInfo carries only the
     * wakelock flag.
     */
    public void onEventBackgroundThread(ScreenWakelockEvent screenWakelockEvent) {
        if (screenWakelockEvent == null) {
            return;
        }
        EasyLog.info(TAG, "onScreenWakelockEvent:", screenWakelockEvent.isScreenWakelock);
        SourceStatusInfo sourceStatusInfo = new SourceStatusInfo();
        sourceStatusInfo.setScreenWakelock(screenWakelockEvent.isScreenWakelock);
        // Protocol choice, repeated in the other two event handlers: the newer command format
        // sends the object as a binary event, and the older one sends a text message with the
        // "CONFIG_SCREEN_STATUS:" prefix and the object as Gson JSON.
        if (CastContextProvider.getInstance().isNewMsgCmd()) {
            CastSource.getInstance().sendBinaryEventToSink(sourceStatusInfo);
        } else {
            CastSource.getInstance().sendTextMessageToSink(false, true,
                    "CONFIG_SCREEN_STATUS:" + new Gson().toJson(sourceStatusInfo));
        }
    }

    public void castSourceInit(Context context, int resultCode, Intent mediaProjectionIntent) {
        // Status 2 (logged as STATUS_FREE) aborts before CastSource is touched, so no callbacks
        // are installed and no notification is built.
        if (P2PManager.getInstance().getDeviceConnectStatus() == 2) {
            EasyLog.debug(TAG, "castSourceInit getDeviceConnectStatus is STATUS_FREE.");
            return;
        }
        CastSourceConfig config = new CastSourceConfig();
        config.setPort(11180).setHideSoftInput(false);
        // ctx, from MultiLanguageUtils, is used for init and for the notification. The callbacks
        // below keep the caller's original context, which onNettyServiceReady passes on.
        Context ctx = MultiLanguageUtils.getAppContext(context);
        // resultCode and mediaProjectionIntent are passed through unchanged. The foreground
        // notification is built here, before init, from ctx.
        CastSource.getInstance().init(ctx, config, resultCode, mediaProjectionIntent,
                SourceNotificationManager.getInstance().buildNotification(ctx), new IInitCallback() {
                    // Installs the session callback first. Then, if the reconnect handler still
                    // reports connected, restarts the foreground notification on the mirror
                    // service. The connected flag is always cleared at the end, so a later init
                    // does not take the reconnect path again.
                    @Override
                    public void onInitDone() {
                        //初始化完成后设置回调
                        CastSource.getInstance().setCastSourceCallback(new ICastSourceCallback() {
                            @Override
                            public void onSessionConnected(Session session) {
                                // Registration has to come before the post. The
                                // UserAttentionEvent(1) posted next is handled by this same proxy,
                                // which sends attention 1 to the sink. Posted before registering,
                                // it would reach no handler here.
                                EasyLog.info(TAG, "onSessionConnected");
                                ReportManager.getInstance().setStatisticsScreenStartTime(System.currentTimeMillis());
                                eventbus.EventBusHolder.getDefault().register(CastSourceEventProxy.getInstance());
                                eventbus.EventBusHolder.getDefault().post(new UserAttentionEvent(1));
                            }

                            @Override
                            public void onSessionDisconnected(Session session) {
                                // Unregisters first, so no more status events go to a sink whose
                                // session has ended, and then disconnects with reason 2023.
                                EasyLog.info(TAG, "onSessionDisconnected");
                                eventbus.EventBusHolder.getDefault().unregister(CastSourceEventProxy.getInstance());
                                disconnectWithReason(2023);
                            }

                            @Override
                            public void onMediaCodecError() {
                                EasyLog.debug(TAG, "onMediaCodecError: disconnect ");
                                P2PManager.getInstance().disconnect(2031);
                            }

                            @Override
                            public void onNettyServiceReady() {
                                EasyLog.info(TAG, "onNettyServiceReady:");
                                P2PCmdManager.getInstance().sendToSinkSourceServerReady(CastSourceReconnectHandler.getInstance().isConnected(), context);
                                DropDialogManager.getInstance().initFileTransitInfo();
                            }

                            @Override
                            public void onConnectSocketReady() {
                                EasyLog.info(TAG, "onConnectSocketReady:");
                                P2PManager.getInstance().callbackConnectionResult();
                                CastSourceManagerImpl.getInstance().getVivoFound().callbackConnectionResult();
                            }

                            @Override
                            public void onSocketExcept(SocketExceptEvent event) {
                                EasyLog.info(TAG, "onSocketExcept:", event.socketName);
                                disconnectWithReason(2020);
                            }

                            @Override
                            public void onStartPing(boolean isSrcSession) {
                                if (!TextUtils.isEmpty(PingManager.getInstance().getIp())) {
                                    if (!PingManager.getInstance().isPingRunning()) {
                                        PingManager.getInstance().start(isSrcSession);
                                        ThreadPoolUtils.postOnBackgroundThread(() -> stopPing(), 5 * 1000);
                                    } else {
                                        EasyLog.debug(TAG, "isPingRunning , so ignore ");
                                    }
                                }
                            }

                            @Override
                            public void onMediaProjectionRegisterCallbackDeInit() {
                                EasyLog.info(TAG, "onMediaProjectionRegisterCallbackDeInit");
                                P2PManager.getInstance().setDisconnectOnCloseBtn(false);
                                P2PManager.getInstance().disconnect(2030);
                                CastSource.getInstance().deInit();
                            }

                            @Override
                            public void onCrashResetResource() {
                                P2PManager.getInstance().disconnect(2028);
                                ReportManager.getInstance().putConnectDeviceFail(2028);
                            }

                            // The connection info is read once, at call time. A connection made
                            // from the other device is reported through
                            // getVivoFound().disconnected(deviceId, 0, reason) on the main thread.
                            // Any other connection is disconnected through P2PManager on the
                            // calling thread.
                            private void disconnectWithReason(int reason) {
                                DeviceConnectionInfo deviceConnectionInfo = P2PManager.getInstance().getConnectionDeviceInfo();
                                if (deviceConnectionInfo.isConnectedFromOther()) {
                                    ThreadPoolUtils.postOnMainThread(() -> notifyDisconnected(deviceConnectionInfo, reason));
                                } else {
                                    P2PManager.getInstance().setP2PDisconnected(reason);
                                }
                            }

                            private static void stopPing() {
                                PingManager.getInstance().stop();
                            }

                            private static void notifyDisconnected(DeviceConnectionInfo info, int reason) {
                                CastSourceManagerImpl.getInstance().getVivoFound().disconnected(info.getDeviceId(), 0, reason);
                            }
                        });
                        EasyLog.debug(TAG, "onInitDone : " + CastSourceReconnectHandler.getInstance().isConnected());
                        if (CastSourceReconnectHandler.getInstance().isConnected()) {
                            SourceNotificationManager.getInstance().startForegroundNotification(
                                    CastSource.getInstance().getMirrorService(), 1, 4);
                        }
                        CastSourceReconnectHandler.getInstance().setConnected(false);
                    }
                }, new DialogAndNotificationCallback() {
                    // Sets up the drop dialog manager with mode 2 and registers the source
                    // notification manager on the context that CastSource provides.
                    @Override
                    public void initDialog(Context context) {
                        DropDialogManager.getInstance().init(context, 2);
                        SourceNotificationManager.getInstance().register(context);
                    }

                    @Override
                    public void deInit(Context context) {
                        CastSourceReconnectHandler.getInstance().setConnected(false);
                        DropDialogManager.getInstance().deInit();
                    }

                    @Override
                    public void onScreenToastShow() {
                        ThreadPoolUtils.postOnMainThread(() -> showScreenToast());
                    }

                    private static void showScreenToast() {
                        ToastUtils.showLongToast(CastContextProvider.getInstance().getContext(), R.string.toast_show_on_screen);
                    }

                    @Override
                    public void promptNoFilePermissions(boolean isStorage) {
                        ThreadPoolUtils.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                PermissionUtils.promptNoFilePermissions(CastContextProvider.getInstance().getContext(), isStorage);
                            }
                        });
                    }

                    @Override
                    public void msgChannelConnectSuccess() {
                        ReportConnectTimeStatisticsUtil util = ReportManager.getInstance().getReportConnectTimeStatistics();
                        if (!util.isLocalInitiateConnect()) {
                            ReportManager.getInstance().putReceiveConnectionRequestSuccess(true, true, 0);
                            SourceConnectWaitTimeInfo sourceConnectWaitTimeInfo = new SourceConnectWaitTimeInfo();
                            sourceConnectWaitTimeInfo.setSourceAgreeConnectTime(util.getSourceAgreeConnectTime());
                            sourceConnectWaitTimeInfo.setSourceAgreeRecordTime(util.getSourceAgreeRecordTime());
                            sourceConnectWaitTimeInfo.setChannelType(CastNetworkManager.getInstance().refreshWifiChannelType());
                            CastSource.getInstance().sendBinaryEventToSink(sourceConnectWaitTimeInfo);
                        } else {
                            ReportManager.getInstance().putConnectDeviceSuccess();
                        }
                    }

                    @Override
                    public void reportConnectTime(SinkConnectWaitTimeInfo sinkConnectWaitTimeInfo) {
                        ReportManager.getInstance().getReportConnectTimeStatistics().stopCastScreenConnectTime();
                        ReportManager.getInstance().getReportConnectTimeStatistics().sourceConnectSinkTime(sinkConnectWaitTimeInfo);
                    }

                    @Override
                    public void putReportConnectSuccess(String sinkName, String sinkDevice, String sinkOs, String sinkId, boolean notifySink) {
                        reportConnectSuccess(sinkName, sinkDevice, sinkOs, sinkId, notifySink);
                    }

                    @Override
                    public void putAudioSwitching(int audioType) {
                        ReportManager.getInstance().putAudioSwitching(audioType);
                    }

                    @Override
                    public void putForceBrightnessOff() {
                        ReportManager.getInstance().putForceBrightnessOff();
                    }

                    @Override
                    public void reportCastScreenDropFrame(float dropFrameRatio) {
                        ReportManager.getInstance().putCastScreenDropFrame(dropFrameRatio);
                    }

                    @Override
                    public void putReceiveConnectionRequestSuccess(String channelType) {
                        ReportManager.getInstance().putReceiveConnectionRequestSuccess(channelType);
                    }

                    @Override
                    public void notifyCastStateChange(String sinkName, int castState) {
                        ReportManager.getInstance().putAppMirrorCastTime(sinkName, castState, false);
                    }

                    @Override
                    public void showNotAppScreenToast(int castscrType) {
                        EasyLog.debug(TAG, "showNotAppScreenToast type:", castscrType);
                        int resId = -1;
                        switch (castscrType) {
                            case 1:
                                resId = R.string.cast_module_toast_not_app_screen_small_window;
                                break;
                            case 2:
                                resId = R.string.cast_module_toast_not_app_screen_split_screen;
                                break;
                            case 3:
                                resId = R.string.cast_module_toast_not_app_screen_picture_in_picture;
                                break;
                            case 4:
                                resId = R.string.cast_module_toast_switched_to_mirror_mirroring;
                                break;
                            default:
                                break;
                        }
                        if (resId != -1) {
                            int finalResId = resId;
                            ThreadPoolUtils.postOnMainThread(() -> showToast(finalResId));
                        }
                    }
                    private static void showToast(int resId) {
                        ToastUtils.showLongToast(CastContextProvider.getInstance().getContext(), resId);
                    }
                    @Override
                    public void saveSystemConfigAppWhite(String whiteList) {
                        CastSourceManagerImpl.getInstance().getCastSettings().setSystemConfigAppWhiteList(whiteList);
                    }

                    @Override
                    public void putCastNfcSwitchAppFailed(String switchPackage, String switchName, String originalPackage, String originalName) {
                        ReportManager.getInstance().putCastNfcSwitchAppFailed(switchPackage, switchName, originalPackage, originalName);
                    }
                });
    }

    /**
     * Only attention value 1 is forwarded, and other values are dropped. onSessionConnected posts
     * this event right after registering.
     */
    public void onEventBackgroundThread(UserAttentionEvent event) {
        if (event == null) {
            return;
        }
        if (event.attention == 1) {
            SourceStatusInfo sourceStatusInfo = new SourceStatusInfo();
            sourceStatusInfo.setUserAttention(event.attention);
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                CastSource.getInstance().sendBinaryEventToSink(sourceStatusInfo);
            } else {
                CastSource.getInstance().sendTextMessageToSink(false, true,
                        "CONFIG_SCREEN_STATUS:" + new Gson().toJson(sourceStatusInfo));
            }
        }
    }

    /**
     * screenType is "2" when the display info reports an app screen, and "1" otherwise. The same
     * eight fields are always reported locally. They are also sent to the sink as a
     * ReportEventConnectInfo only when notifySink is true. deviceName is this device's name from
     * GlobalSettings.
     */
    public void reportConnectSuccess(String sinkName, String sinkDevice, String sinkOs, String sinkId, boolean notifySink) {
        DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
        String connectType = P2PManager.getInstance().getConnectionDeviceInfo().getConnectType();
        String screenType = displayInfo.isAppScreen() ? "2" : "1";
        boolean sameOpenId = P2PManager.getInstance().getConnectionDeviceInfo().isSameOpenId();
        String deviceName = GlobalSettings.getDevicesName();
        ReportManager.getInstance().putConnectSuccess(connectType, sinkName, sinkDevice, sinkOs,
                screenType, sinkId, sameOpenId, deviceName);
        if (notifySink) {
            ReportEventConnectInfo reportConnectInfo = new ReportEventConnectInfo(connectType, sinkName, sinkDevice, sinkOs,
                    screenType, sinkId, sameOpenId, deviceName);
            CastSource.getInstance().sendBinaryEventToSink(reportConnectInfo);
        }
    }

    /**
     * The whole event is logged as JSON. The status goes to the sink only when mediaStatus is
     * non-null and the device runs API level 31 or 32 (Android 12 or 12L). Otherwise the event is
     * dropped.
     */
    public void onEventBackgroundThread(VideoMediaStatusEvent videoMediaStatusEvent) {
        if (videoMediaStatusEvent == null) {
            return;
        }
        EasyLog.info(TAG, "onVideoMediaStatusEvent:", new Gson().toJson(videoMediaStatusEvent));
        if (videoMediaStatusEvent.mediaStatus != null) {
            SourceStatusInfo sourceStatusInfo = new SourceStatusInfo();
            sourceStatusInfo.setMediaStatus(videoMediaStatusEvent.mediaStatus);
            int level = Build.VERSION.SDK_INT;
            if (level == 31 || level == 32) {
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    CastSource.getInstance().sendBinaryEventToSink(sourceStatusInfo);
                } else {
                    CastSource.getInstance().sendTextMessageToSink(false, true,
                            "CONFIG_SCREEN_STATUS:" + new Gson().toJson(sourceStatusInfo));
                }
            }
        }
    }

    /**
     * Abstract and never instantiated. It only holds INSTANCE, which is created the first time
     * getInstance touches it.
     */
    private abstract static class SingletonHolder {
        private static final CastSourceEventProxy INSTANCE = new CastSourceEventProxy();
    }
}
