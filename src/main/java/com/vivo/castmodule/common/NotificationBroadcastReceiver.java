/*
 * Handles taps on the casting notification's buttons and a back-key broadcast from the cast
 * virtual display, and tears down this app's notifications. onReceive accepts the button action
 * only when the intent names this app's package. It collapses the status bar, reads an integer
 * button id and an optional DialogType extra, and dispatches on the id: disconnect dialogs,
 * reconnects, file-transfer cancel or open, showing the sink window, or toggling audio recording.
 * Only the cancel-download and check-file branches fall through to cancel the notification; every
 * other branch returns first. Any exception thrown while handling is caught and logged, so a bad
 * broadcast never escapes onReceive.
 */
package com.vivo.castmodule.common;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.castmodule.R;
import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castmodule.interfaces.impl.CastSinkManagerImpl;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;
import com.vivo.castmodule.sink.DisplayService;
import com.vivo.castmodule.CastSourceReconnectHandler;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DialogType;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationBroadcastReceiver";
    public static final String BROADCAST_VIRTUAL_DISPLAY_KEYCODE_BACK = "com.vivo.castsdk.action.BROADCAST_VIRTUAL_DISPLAY_KEYCODE_BACK";
    public static final String ACTION_BUTTON = "com.vivo.castmodule.common.NotificationBroadcastReceiver.action";
    /**
     * Button ids are carried in the "NOTIFICATION_INTENT_CONNECT_ID_TAG" extra. Per the switch in
     * onReceive, the CONNECT_*_ID values open disconnect dialogs and the KILL_*_ID values trigger
     * reconnects.
     */
    public static final int NOTIFICATION_INTENT_CONNECT_CONNECT_SINK_ID = 0x65;
    public static final int NOTIFICATION_INTENT_CONNECT_KILL_SINK_ID = 0x66;
    public static final int NOTIFICATION_INTENT_CONNECT_CONNECT_SOURCE_ID = 0x67;
    public static final int NOTIFICATION_INTENT_CONNECT_KILL_SOURCE_ID = 0x68;
    public static final int NOTIFICATION_CANCEL_DOWNLOAD = 0x69;
    public static final int NOTIFICATION_CHECK_THE_FILE = 0x6a;
    public static final int NOTIFICATION_SHOW_WINDOW = 0x6b;
    public static final int NOTIFICATION_TOGGLE_SOUND = 0x6c;

    /**
     * Collapses through reflection: it looks up the public collapsePanels method on the
     * "statusbar" service object and invokes it. Any failure is caught, including a null service,
     * a missing method or a denied call surfacing as an invocation exception, so it is only logged
     * and button handling still proceeds.
     */
    private void collapseStatusBar(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method collapse = statusBarService.getClass().getMethod("collapsePanels");
            collapse.invoke(statusBarService);
        } catch (Exception e) {
            EasyLog.error(TAG, "collapseStatusBar: e " + e);
        }
    }

    /**
     * Cancels every notification this app posted, then cancels the R.string.notification_content
     * id, which onReceive also uses. The DropDialogManager call runs last, so nothing it posts is
     * removed by the cancelAll before it.
     */
    public static void deInitNotificationManager(Context context) {
        // A null context returns before any notification is touched.
        if (context == null) {
            EasyLog.debug(TAG, "deInitNotificationManager cancelAll context is null.");
            return;
        }
        EasyLog.debug(TAG, "cancelAll notification");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        notificationManager.cancel(R.string.notification_content);
        DropDialogManager.getInstance().sendFileTransitFailNotification();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            EasyLog.info(TAG, "onReceive：", intent.toString());
            String action = intent.getAction();
            // The button action is honoured only when the intent's explicit package equals this
            // app's package; broadcasts with no package or another package fall through to the
            // back-key check and are ignored.
            if (ACTION_BUTTON.equals(action) && TextUtils.equals(context.getPackageName(), intent.getPackage())) {
                collapseStatusBar(context);
                // A missing id defaults to 0, which matches no case and returns through default.
                int buttonId = intent.getIntExtra("NOTIFICATION_INTENT_CONNECT_ID_TAG", 0);
                // DialogType is read for every button but only the download and file branches use
                // it; it is null when the extra is absent.
                DialogType dialogType = (DialogType) intent.getExtras().getSerializable("DialogType");
                EasyLog.debug(TAG, "NotificationBroadcastReceiver onReceive " + "action:" + action + " ,buttonId:" + buttonId);
                // Used only by the branches that break out of the switch.
                int notifyCancelId = R.string.notification_content;
                switch (buttonId) {
                    case NOTIFICATION_INTENT_CONNECT_CONNECT_SINK_ID: {
                        ReportManager.getInstance().putNoticeBtnClick(ReportConstant.NOTIFICATION_BTN_DISCONNECT);
                        EasyLog.debug(TAG, "SINK 断开连接");
                        // The teardown lives in the lambda handed to the dialog, so tapping the
                        // button only shows the dialog. The boolean is true here and false in the
                        // source branch.
                        DropDialogManager.getInstance().showKillConnectDialogInternal(context, ()->{
                            ReportManager.getInstance().putScreenDisconnect("3");
                            // The display service may not exist; the sink manager deInit below
                            // still runs either way.
                            if (DisplayService.getInstance() != null) {
                                DisplayService.getInstance().connectionController.setConnected(false);
                                DisplayService.getInstance().getHandler().sendEmptyMessage(109);
                            }
                            CastSinkManagerImpl.getInstance().deInit(2035);
                        }, true);
                        return;
                    }
                    case NOTIFICATION_INTENT_CONNECT_KILL_SINK_ID: {
                        EasyLog.debug(TAG, "SINK 重新连接");
                        DisplayService.getInstance().reconnect();
                        return;
                    }
                    case NOTIFICATION_INTENT_CONNECT_CONNECT_SOURCE_ID: {
                        EasyLog.debug(TAG, "SOURCE 断开连接");
                        ReportManager.getInstance().putNoticeBtnClick(ReportConstant.NOTIFICATION_BTN_DISCONNECT);
                        DropDialogManager.getInstance().showKillConnectDialogInternal(context, ()->{
                            ReportManager.getInstance().putScreenDisconnect("2");
                            // Source deInit runs only when a CastSource instance exists.
                            if (CastSource.getInstance() != null) {
                                CastSourceManagerImpl.getInstance().deInit(2035);
                            }
                        }, false);
                        return;
                    }
                    case NOTIFICATION_INTENT_CONNECT_KILL_SOURCE_ID: {
                        EasyLog.debug(TAG, "SOURCE 重新连接");
                        CastSourceReconnectHandler.getInstance().reconnect();
                        return;
                    }
                    case NOTIFICATION_CANCEL_DOWNLOAD: {
                        EasyLog.debug(TAG, "filePath: " + "     " + "dialogType:" + dialogType);
                        // Cancels the transfer first; for the two phone-to-PC dialog types the
                        // notification is kept by returning, every other type breaks out and has
                        // its notification cancelled.
                        DropDialogManager.getInstance().cancelTransform(dialogType);
                        if (dialogType == DialogType.DROP_FILE_PHONE_TO_PC || dialogType == DialogType.DROP_FILE_PHONE_INSERT_PC) { //不需要移除通知
                            return;
                        }
                        break;
                    }
                    case NOTIFICATION_CHECK_THE_FILE: {
                        String filePath = intent.getStringExtra("FilePath");
                        EasyLog.debug(TAG, "filePath:" + filePath + "      " + "dialogType:" + dialogType);
                        // A non-empty saved path that differs from the extra wins. For example,
                        // extra "/a.txt" with saved path "/b.txt" opens "/b.txt", while an empty
                        // saved path keeps "/a.txt".
                        String savePath = DropDialogManager.getInstance().getmSavaPath();
                        if (!filePath.equals(savePath) && !TextUtils.isEmpty(savePath)) {
                            filePath = savePath;
                        }
                        DropDialogManager.getInstance().openFile(filePath);
                        break;
                    }
                    case NOTIFICATION_SHOW_WINDOW: {
                        // Acts only when the display service exists and its window is hidden, so a
                        // repeated tap does not post the message again; the notification stays
                        // either way.
                        if (DisplayService.getInstance() != null && !DisplayService.getInstance().windowShowing) {
                            EasyLog.debug(TAG, "NOTIFICATION_SHOW_WINDOW");
                            DisplayService.getInstance().getHandler().sendEmptyMessage(118);
                            ReportManager.getInstance().putExposureWindow(DisplayInfoManager.getInstance().getDisplayInfo(), ReportConstant.SCREEN_WINDOW_BTN_MAX);
                        }
                        return;
                    }
                    case NOTIFICATION_TOGGLE_SOUND: {
                        // Pads toggle the sink's recording and other devices the source's, each by
                        // flipping whatever state it reports now.
                        if (CastUtils.isVivoPad()) {
                            if (CastSink.getInstance().isRecordingPlaying()) {
                                CastSink.getInstance().stopAudioRecord();
                            } else {
                                CastSink.getInstance().startAudioRecord();
                            }
                        } else {
                            if (CastSource.getInstance().isRecording()) {
                                CastSource.getInstance().stopAudioRecord();
                            } else {
                                CastSource.getInstance().startAudioRecord();
                            }
                        }
                        ReportManager.getInstance().putNoticeBtnClick(ReportConstant.NOTIFICATION_BTN_SWITCH_AUDIO);
                        return;
                    }
                    default:
                        return;
                }
                // Reached only from the cancel-download and check-file branches.
                cancelNotification(context, notifyCancelId);
            } else if (BROADCAST_VIRTUAL_DISPLAY_KEYCODE_BACK.equals(action)) {
                EasyLog.info(TAG, "BROADCAST_VIRTUAL_DISPLAY_KEYCODE_BACK:", action);
                if (CastContextProvider.getInstance().isKeycodeBackVersion()) {
                    CastSource.getInstance().keycodeBackExitAppScreen();
                } else {
                    CastSource.getInstance().removeAllTaskForCast();
                }
            }
        } catch (Exception e) {
            EasyLog.debug(TAG, "onReceive: e " + e);
        }
    }

    /**
     * Cancels a single notification by id; onReceive passes only R.string.notification_content
     * here.
     */
    private void cancelNotification(Context context, int id) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }
}
