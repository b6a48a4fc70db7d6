/*
 * Drives the sink side of a cast connection on a pad. It refuses non-pad devices, then gets
 * overlay and runtime permissions and starts DisplayService in one of two ways: with an initial
 * loading window, or with the source address and port 11180. Full-screen decisions read the NFC
 * extra stored on SinkVivoFound, and checkFullScreenPadOs2 and checkSceneFullScreen null that
 * extra once they have evaluated it. A main-looper Handler defers the init window (message 0) and
 * posts a connect-failure event (message 101). Connection success is reported both locally and to
 * the source.
 */
package com.vivo.castmodule.sink;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.castmodule.PermissionResult;
import com.vivo.castmodule.NotificationManager2;
import com.vivo.castmodule.ReconnectHandle;
import com.vivo.castmodule.common.ReportManager;
import com.vivo.castmodule.common.bean.NfcConnectExtra;
import com.vivo.castmodule.common.eventbus.ConnectExceptEvent;
import com.vivo.castmodule.common.eventflow.EventFlow;
import com.vivo.castmodule.common.gson.SceneExtra;
import com.vivo.castmodule.common.gson.ServerReadyInfo;
import com.vivo.castmodule.common.p2p.DeviceConnectionInfo;
import com.vivo.castmodule.common.p2p.P2PCmdManager;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castmodule.common.vivofound.SinkVivoFound;
import com.vivo.castmodule.interfaces.impl.CastSinkManagerImpl;
import com.vivo.castmodule.interfaces.impl.IObdeToServiceImpl;
import com.vivo.castmodule.permission.PermissionRequest;
import com.vivo.castmodule.permission.PermissionUtils;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.SystemConfigAppWhiteManage;
import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.gson.ReportEventConnectInfo;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.easy.logger.EasyLog;

import java.util.Arrays;

public class SinkConnectController {

    static final String TAG = "a";
    /**
     * Set from the source's server-ready info or through setReconnecting, and read back only
     * through isReconnecting.
     */
    private boolean reconnecting = false;

    /**
     * Holder idiom: the JVM creates instance only when getInstance first touches this class, and
     * class initialisation makes that thread-safe without locking.
     */
    private static class InstanceHolder {
        private static final SinkConnectController instance = new SinkConnectController();
    }

    /**
     * The constructor is public, so an instance built here shares none of its fields or handler
     * messages with the one from getInstance.
     */
    public SinkConnectController() {
    }

    public static SinkConnectController getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Value 2 makes the next non-NFC init window open full screen with the task loading flag. Only
     * setInitWindowStatus sets it, and every non-NFC launch resets it to 1.
     */
    private int initWindowStatus = 1;
    /**
     * Bound to the main looper, so both deferred actions run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted 1000 ms after a new DisplayService is started while the connect status is
                // 2. It forwards the P2P connection result status as a connect exception event.
                case 101:
                    int status = P2PManager.getInstance().getConnectionResultStatus();
                    CastSinkManagerImpl.getInstance().eventBusPostConnectExceptEvent(
                            new ConnectExceptEvent(status, "connectFail"));
                    break;
                // Posted 350 ms after all permissions are granted on a non-NFC connection, unless
                // setInitWindowStatus cancels it and opens the window first.
                case 0:
                    startDisplayInitWindow(CastContextProvider.getInstance().getContext());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true only when all of these hold: the connection is NFC, the extra came from the
     * connected device, and its front app passes isOpenBackgroundScreenApp but is not a music app.
     * Any app that passes the background check also switches DisplayInfoManager to app full screen
     * with a zero size. That update stays in place even when the music-app check turns the result
     * back to false.
     */
    public boolean checkFullScreenPadOs2() {
        SinkVivoFound sinkVivoFound = CastSinkManagerImpl.getInstance().getVivoFound();
        NfcConnectExtra connectExtra = sinkVivoFound.getNfcConnectExtra();
        boolean isFullScreen = false;
        if (connectExtra == null) {
            EasyLog.debug(TAG, "NfcConnectExtra is null.");
            return false;
        }
        String packageName = connectExtra.getFrontAppPackageName();
        // Returns before the extra is cleared, so a non-NFC call leaves it for
        // checkSceneFullScreen.
        if (!P2PManager.getInstance().isNFCConnectType()) {
            return false;
        } else if (!TextUtils.isEmpty(packageName) && TextUtils.equals(
                P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId(),
                connectExtra.getDeviceId())) {
            EasyLog.debug(TAG, "packageName:", packageName);
            if (SystemConfigAppWhiteManage.getInstance().isOpenBackgroundScreenApp(packageName)) {
                isFullScreen = true;
                DisplayInfoManager.getInstance().updateToAppScreenFull(2, 0, new Size(0, 0));
                DisplayInfoManager.getInstance().updateFrontAppPackageName(packageName, "");
                EasyLog.debug(TAG, "DisplayInfoManager:",
                        DisplayInfoManager.getInstance().getDisplayInfo());
                if (SystemConfigAppWhiteManage.getInstance().isMusicApp(packageName)) {
                    EasyLog.debug(TAG, "musicApp is true.");
                    isFullScreen = false;
                }
            }
        }
        // Clearing here makes any later call in this connection find null and return false.
        sinkVivoFound.setNfcConnectExtra(null);
        EasyLog.debug(TAG, "checkFullScreenPadOS2 isFullScreen:", isFullScreen);
        return isFullScreen;
    }

    /**
     * Reads the extra without clearing it. It must run before checkFullScreenPadOs2 or
     * checkSceneFullScreen, because they null the extra.
     */
    public boolean isNfcMusicApp() {
        NfcConnectExtra connectExtra =
                CastSinkManagerImpl.getInstance().getVivoFound().getNfcConnectExtra();
        if (connectExtra == null) {
            EasyLog.debug(TAG, "checkIsMusicApp is null.");
            return false;
        }
        String packageName = connectExtra.getFrontAppPackageName();
        if (SystemConfigAppWhiteManage.getInstance().isMusicApp(packageName)) {
            return true;
        }
        return false;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    /**
     * Builds one set of connection fields and sends the same values to ReportManager and, as a
     * binary event, to the source. Non-NFC connections report an empty scene, pad type and package
     * with screen show type "3". NFC connections report scene "2"; an app-screen display then
     * gives pad type "2" and show type "1", and any other display gives pad type "1" and show type
     * "3".
     */
    public void reportConnectSuccess() {
        String connectType = P2PManager.getInstance()
                .getConnectionDeviceInfo().getConnectType();
        boolean isOpenId = P2PManager
                .getInstance().getConnectionDeviceInfo().isSameOpenId();
        ServerReadyInfo info = CastSinkManagerImpl.getInstance()
                .getCastSettings().getSourceDeviceInfo();
        String sourceDeviceName = "";
        // The name stays empty when no source info or phone name has been stored.
        if ((info != null) && !TextUtils.isEmpty(info.getPhoneDeviceName())) {
            sourceDeviceName = info.getPhoneDeviceName();
        }

        String sceneType = "";
        String screenShowType = "3";
        String castPadType = "";
        String packageName = "";
        if (P2PManager.getInstance().isNFCConnectType()) {
            sceneType = "2";
            DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
            if (displayInfo.isAppScreen()) {
                castPadType = "2";
                screenShowType = "1";
            } else {
                castPadType = "1";
            }
            if (!TextUtils.isEmpty(displayInfo.getPackageName())) {
                packageName = displayInfo.getPackageName();
            }
        }
        ReportManager.getInstance().putConnectSuccess(connectType,
                sceneType, screenShowType, "0", castPadType, packageName, isOpenId,
                sourceDeviceName);

        ReportEventConnectInfo reportEventConnectInfo = new ReportEventConnectInfo(connectType,
                sceneType, screenShowType, "0", castPadType, packageName, isOpenId,
                sourceDeviceName);
        CastSink.getInstance().sendBinaryEventToSource(reportEventConnectInfo);
    }

    /**
     * Can return true only for connect type "2" when the extra comes from the same device and
     * carries scene data. A currentStatus of 1, 2 or 3 in the scene JSON means full screen: status
     * 3 gives true, status 0 or 4 gives false. Once the type check passes, the extra is cleared on
     * every path.
     */
    public boolean checkSceneFullScreen() {
        boolean isFullScreen = false;
        SinkVivoFound sinkVivoFound = CastSinkManagerImpl.getInstance().getVivoFound();
        NfcConnectExtra connectExtra = sinkVivoFound.getNfcConnectExtra();
        DeviceConnectionInfo connectInfo = P2PManager.getInstance().getConnectionDeviceInfo();
        if (!TextUtils.equals(connectInfo.getConnectType(), "2")) {
            return false;
        } else if (connectExtra != null && TextUtils.equals(connectInfo.getDeviceId(),
                connectExtra.getDeviceId()) && !TextUtils.isEmpty(connectExtra.getSceneData())) {
            try {
                Gson gson = new Gson();
                SceneExtra sceneExtra = gson.fromJson(connectExtra.getSceneData(), SceneExtra.class);
                int status = sceneExtra.getCurrentStatus();
                EasyLog.info(TAG, "currentStatus = ", status);
                isFullScreen = status == 1
                        || status == 2
                        || status == 3;
                // Stores the scene's package name together with the result in the display info.
                DisplayInfoManager.getInstance().getDisplayInfo(new Size(0, 0))
                        .setPackageName(sceneExtra.getPackageName(), isFullScreen);
            } catch (JsonSyntaxException e) {
                EasyLog.error(TAG, "sceneExtra JsonSyntaxException");
            }
        }
        sinkVivoFound.setNfcConnectExtra(null);
        return isFullScreen;
    }

    /**
     * Non-pad devices disconnect with code 2026. With overlay permission the display starts at
     * once; without it, an EventFlow task requests the permission and its listener either
     * continues or disconnects.
     */
    public void startWithOverlayCheck(Context context, String address) {
        if (!CastUtils.isVivoPad()) {
            EasyLog.warn(TAG, "current device is not pad");
            P2PManager.getInstance().disconnect(2026);
            return;
        }
        EasyLog.info(TAG, "checkOverlayPermission");
        if (PermissionUtils.hasOverlayPermission(context)) {
            startDisplayService(context, address);
        } else {
            EventFlow.newFlow(1)
                    .then(new StartWindowTask(this, context, address))
                    .start();
        }
    }

    /**
     * Carries the controller, context and address through the overlay request so the callback can
     * resume startDisplayService with the same arguments.
     */
    static class StartWindowTask implements Runnable {
        final SinkConnectController controller;
        final Context context;
        final String address;

        StartWindowTask(SinkConnectController controller, Context context, String address) {
            this.controller = controller;
            this.context = context;
            this.address = address;
        }

        @Override
        public void run() {
            OverlayManagerActivity.requestOverlayPermission(context, new OverlayResultListener(this));
        }


        static class OverlayResultListener implements OverlayManagerActivity.OverlayResultCallback {
            final StartWindowTask task;

            OverlayResultListener(StartWindowTask task) {
                this.task = task;
            }

            @Override
            public void onResult(boolean granted) {
                // A refusal disconnects with code 2024 instead of starting the display.
                if (granted) {
                    task.controller.startDisplayService(task.context, task.address);
                } else {
                    EasyLog.warn(TAG, "overlay permission closed");
                    P2PManager.getInstance().disconnect(2024);
                }
            }
        }
    }

    /**
     * Shows the initial window before the stream is up. A connect status of 2 (logged as
     * STATUS_FREE) makes it return at once; otherwise the connect timeout is armed first. A
     * missing service is started with the init-window extras and a notification. An existing
     * service only has a hidden init view re-shown, and only when the status is 0. In both of
     * those cases the show is then reported with the connected device id.
     */
    private void startDisplayInitWindow(Context context) {
        if (P2PManager.getInstance().getDeviceConnectStatus() == 2) {
            EasyLog.debug(TAG, "permissionGrant device status STATUS_FREE.");
            return;
        } else {
            CastSinkManagerImpl.getInstance().sendConnectTimedOutMsg();
        }
        EasyLog.debug(TAG, "startDisplayServiceInitWindow");
        final Intent intent = new Intent(context, DisplayService.class);
        intent.putExtra("show_display_init_window", true);
        intent.putExtra("isTaskConnectFullLoading", false);
        // isNfcMusicApp is evaluated before checkFullScreenPadOs2 because the latter clears the
        // extra.
        if (P2PManager.getInstance().isNFCConnectType()) {
            DisplayInfoManager.getInstance().getDisplayInfo().setNFCFullScreen(true);
            intent.putExtra("isStartMusicApp", isNfcMusicApp());
            intent.putExtra("isFullScreen", checkFullScreenPadOs2());
        } else {
            if (initWindowStatus != 2) {
                intent.putExtra("isFullScreen", checkFullScreenPadOs2());
            } else {
                intent.putExtra("isFullScreen", true);
                intent.putExtra("isTaskConnectFullLoading", true);
            }
            // The reset limits a value of 2 to this one launch.
            initWindowStatus = 1;
        }
        // The status is read again here, so it can differ from the check at the top.
        int connectStatus = P2PManager.getInstance().getDeviceConnectStatus();
        EasyLog.debug(TAG, "getDeviceConnectStatus:", connectStatus);
        if (DisplayService.getInstance() == null) {
            EasyLog.debug(TAG, "startDisplayServiceInitWindow DisplayService is null.");
            DisplayService.start(context, intent,
                    NotificationManager2.getInstance().buildNotification(context, 3));
            P2PManager.getInstance().setDisconnectOnCloseBtn(false);
            if (connectStatus == 2) {
                // Removing first keeps at most one failure check pending.
                handler.removeMessages(101);
                handler.sendMessageDelayed(Message.obtain(handler, 101), 1000);
            }
            ReportManager.getInstance().putExposureConnectNotice();
        } else if (DisplayService.getInstance().initWindowView != null) {
            if (!(DisplayService.getInstance().initWindowView.getVisibility() == View.VISIBLE)) {
                if (connectStatus == 0) {
                    DisplayService.getInstance().initWindowView.setVisibility(View.VISIBLE);
                    ReportManager.getInstance().putExposureConnectNotice();
                }
            }
        }
        IObdeToServiceImpl.getInstance().reportShowWindow(
                P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId());
    }

    /**
     * Reports success right away, then an EventFlow step chooses between two paths. If the user
     * has not disconnected in the meantime, it starts DisplayService with the address, the fixed
     * port 11180, the full-screen flag and the connected notification. Otherwise it tells the
     * source server to close, deinitialises the sink, disconnects with code 2027 and releases the
     * reconnect handler.
     */
    final void startDisplayService(Context context, String address) {
        reportConnectSuccess();
        EventFlow.newFlow(1)
                .then(new Runnable() {
                    @Override
                    public void run() {
                        if (!P2PManager.getInstance().isActivelyDisconnect()) {
                            Intent intent = new Intent(context, DisplayService.class);
                            intent.putExtra("address", address);
                            intent.putExtra("port", 11180);
                            // checkSceneFullScreen also clears the stored NFC extra.
                            intent.putExtra("isFullScreen", checkSceneFullScreen());
                            DisplayService.start(context, intent, createNotification(context));
                        } else {
                            P2PCmdManager.getInstance().sendSourceServerClose();
                            P2PManager.getInstance().setDisconnectOnCloseBtn(false);
                            CastSink.getInstance().deInit();
                            P2PManager.getInstance().disconnect(2027);
                            ReconnectHandle.getInstance().release();
                        }
                    }
                })
                .start();
    }

    private Notification createNotification(Context context) {
        return NotificationManager2.getInstance()
                .buildConnectedNotification(context, 1);
    }

    /**
     * runnable runs when every permission is granted and runnable2 when any is denied. On a grant,
     * the init window follows.
     */
    public void requestPermissions(Context context, Runnable runnable, Runnable runnable2) {
        PermissionRequest.create(context)
                .setPermissions(CastSinkManagerImpl.getInstance().getPermissions())
                .setCallback(result -> onPermissionResult(runnable, context, runnable2, result))
                .start();
    }

    private void onPermissionResult(Runnable runnable, Context context, Runnable runnable2,
                                    PermissionResult permissionResult) {
        // A null result runs neither runnable.
        if (permissionResult == null) {
            EasyLog.error(TAG, "permissionResult is null");
            return;
        }
        EasyLog.info(TAG, "basicPermissionsResult " + permissionResult);
        if (permissionResult.permissionsAllGranted) {
            runnable.run();
            EasyLog.debug(TAG, "isNFCConnectType:",
                    P2PManager.getInstance().isNFCConnectType());
            EasyLog.debug(TAG, "isAdaptPadOS2:",
                    CastContextProvider.getInstance().isAdaptPadOS2());
            // Non-NFC connections defer the window 350 ms so that setInitWindowStatus can still
            // change initWindowStatus or open it early; NFC connections open it at once.
            if (!P2PManager.getInstance().isNFCConnectType()) {
                handler.removeMessages(0);
                handler.sendMessageDelayed(Message.obtain(handler, 0),
                        350L);
            } else {
                startDisplayInitWindow(context);
            }
        } else {
            EasyLog.info(TAG, "some permission denied:" + Arrays.toString(permissionResult.deniedPermissions));
            runnable2.run();
        }
    }

    public void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    /**
     * Takes the reconnect flag from the source info and stores the info against the connected
     * device id.
     */
    public void onServerReadyInfo(ServerReadyInfo info) {
        this.reconnecting = info.isReconnect();
        CastSinkManagerImpl.getInstance().getCastSettings().setSourceDeviceRelay(info,
                P2PManager.getInstance().getConnectionDeviceInfo().getDeviceId());
    }

    /**
     * Acts only while message 0 is pending: it records the type, cancels the message and opens the
     * window immediately. A call after the window has opened changes nothing.
     */
    public void setInitWindowStatus(int type) {
        if (handler.hasMessages(0)) {
            this.initWindowStatus = type;
            handler.removeMessages(0);
            startDisplayInitWindow(CastContextProvider.getInstance().getContext());
        }
    }
}
