/*
 * Shows and updates the dialogs and status-bar notifications for file transfers between this
 * device and a connected PC or pad: drag-and-drop, local insert, opening a phone file and saving
 * to the phone. One shared instance registers a ProgressCallBack with ProgressManager in init. The
 * callbacks store the transfer's state in shared fields (dialog type, byte totals, file counts,
 * paths) and post message codes to MainHandler on the main looper, which builds, updates and
 * closes the dialogs and notifications. The dialog methods build either an OS 4.0 dialog held in
 * mVDialog or an AlertDialog held in mDropTransformDialog or mCloseDialog, chosen by isAdapterOS4
 * and CastUtils.isOs2Above. A transfer can be moved from its dialog to a notification by
 * initNotification; it ends through initFinish or cancelTransform, which reset the state or tell
 * the peer through CastSink or CastSource. Most methods rely on mContext and isAdapterOS4, which
 * only init sets.
 */
package com.vivo.castmodule.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.view.a_2;
import androidx.core.view.ViewCompat;

import com.torviria.widget.button.VButton;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.dialog.h_2;
import com.torviria.widget.dialog.i_2;
import com.vivo.castmodule.R;
import com.vivo.castmodule.TextEvent2;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castmodule.common.utils.HanYiFontUtils;
import com.vivo.castsdk.common.utils.MimeUtils;
import com.vivo.castmodule.common.utils.ToastUtils;
import com.vivo.castmodule.interfaces.DialogListener;
import com.vivo.castmodule.interfaces.impl.CastSinkManagerImpl;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;
import com.vivo.castmodule.sink.DisplayService;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DialogType;
import com.vivo.castsdk.sdk.common.ProgressCallBack;
import com.vivo.castsdk.sdk.common.ProgressManager;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.castsdk.sdk.common.utils.PackageInfoUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.easy.logger.EasyLog;

import j0.o_2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * All state lives in instance fields of the one shared instance, so only one transfer is tracked
 * at a time: a new showTransformDialog callback overwrites the dialog type, byte counts, file
 * counts and paths of any earlier transfer.
 */
public class DropDialogManager {
    private static final String TAG = "DropDialogManager";
    public static final String APP_PACKAGE_GALLERY = "com.vivo.gallery";
    private Context mContext;
    private AlertDialog mDropTransformDialog;
    private h_2 mVDialog;
    private View mTransformView;
    private View mCloseView;
    private AlertDialog mCloseDialog;
    /**
     * Type of the transfer in progress. showTransformDialog sets it and initFinish clears it to
     * null; a null value makes mNotifyPageChanged return early and makes putDropFailReport fall
     * back to the pad check.
     */
    private DialogType dialogType;
    /**
     * Total bytes announced by showTransformDialog; updateProgress divides the running byte sum by
     * this value to get the percent.
     */
    private long mTotalSize;
    private long mCurrentTransformSize;
    /**
     * Last percent posted to the handler, so a chunk that leaves the whole percent unchanged does
     * not post another UI update.
     */
    private int mLastProgress;
    /**
     * Message codes handled by MainHandler. The callbacks post these codes instead of touching
     * views, so the view work runs on the main looper. MSG_CANCEL_TRNASFORM is public and shares a
     * handler case with MSG_PAGE_CHANGED.
     */
    private final static int MSG_UPDATE_TRANSFORM_DIALOG = 1;
    private final static int MSG_UPDATE_PROGRESS = 2;
    private final static int MSG_CLOSE_DIALOG = 3;
    private final static int MSG_FINISH_TRANSFORM = 4;
    public final static int MSG_CANCEL_TRNASFORM = 5;
    private final static int MSG_SHOW_OPEN_FILE_DIALOG = 6;
    private final static int MSG_SHOW_SAVE_FILE_DIALOG = 7;
    private final static int MSG_PAGE_CHANGED = 8;
    private final static int MSG_OPEN_DOCUMENT_FILE_DIALOG = 9;
    private final static int MSG_OPEN_PERMISSION = 16;
    private final static int MSG_UPDATE_TRANSFORM_INSERT_DIALOG = 17;
    /**
     * Error type stored by TransformFailed and read when MSG_CLOSE_DIALOG is handled: 1 and 2 lead
     * to the permission prompt, and any other value leads to the failure notification and dialog.
     */
    private int mUploadErrorType = 6;
    /**
     * Bound to the main looper, so dialog and notification changes posted from the callbacks run
     * on the UI thread whatever thread the callbacks arrive on.
     */
    private MainHandler mMainHandler = new MainHandler(Looper.getMainLooper());
    /**
     * Static flag that gates the delayed show scheduled in showTransformDialog. updateProgress
     * sets it true; finish, failure, interrupt and an over-100 percent set it false. A transfer
     * that ends before the delay runs out therefore never opens its dialog. On pads,
     * sendFileTransitFailNotification also reads it before it closes the dialog.
     */
    private static boolean mIsShowDialog = true;
    /**
     * Set once by init and never cleared in this class, so later init calls return at once and the
     * callback is registered only once.
     */
    private boolean mIsInit;

    /**
     * Path reported by TransformFailed. MSG_CLOSE_DIALOG either splits it into a file name and a
     * folder for the save-failure dialog or guesses a MIME type from its extension.
     */
    private String mFilePath;

    /**
     * Progress widgets returned by the OS 4.0 dialog builder. MSG_UPDATE_PROGRESS and
     * MSG_FINISH_TRANSFORM write to them only while mVDialog is showing.
     */
    private VProgressBar mProgressBar;

    private TextView mProgressTextview;

    /**
     * File names from openDocumentFile. They are kept until MSG_OPEN_DOCUMENT_FILE_DIALOG formats
     * them into the confirmation text.
     */
    private String mOldFileName;
    private String mNewFileName;

    /**
     * Number of files in the current batch and how many of them succeeded. isFileInTransit
     * compares the two, and initFinish and initFileTransitInfo reset both to 0.
     */
    private int mFileCount;
    private int mFileSuccessCount;

    private boolean isDragFileToSource = false;//是否拖拽文件到源端
    private String mLastDropPkg;//最后一次拖拽的应用包名

    /**
     * True once initNotification has moved the transfer to the status bar. While it is true,
     * progress and completion also go to the notification and MSG_CLOSE_DIALOG cancels that
     * notification. showTransformDialog, initFinish and sendFileTransitFailNotification clear it.
     */
    private boolean isNotification = false;
    /**
     * Text cancel event that cancelTransform sends to the source when CastContextProvider reports
     * that the binary message format is not in use.
     */
    public static final String CANCEL_UPLOAD_OR_DWONLOAD = "CANCEL_UPLOAD_OR_DWONLOAD";
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    /**
     * Saved file location from finishTransform. The Look buttons, the completion notification and
     * the failure notification's open action read it; showTransformDialog clears it at the start
     * of each transfer.
     */
    private String mSavaPath;
    /**
     * Channel for all transfer notifications. initNotification deletes the channel and then
     * recreates it through getNotificationBuilder before each background transfer.
     */
    private String notificationChannelId = "cast_notification_channel_002";
    /**
     * Set by init. A value of 1 makes the icon lookups read the sink manager's config; any other
     * value makes them read the source manager's config.
     */
    public int mDeviceType = 1;
    /**
     * Start time of the current transfer in milliseconds, taken in showTransformDialog.
     * uploadTraceEvent subtracts it from the current time, and putDropFailReport overwrites it
     * with the elapsed duration.
     */
    private long mConsumeTime = 0L;
    /**
     * Read once in init. It chooses the OS 4.0 dialog style (mVDialog) over the AlertDialog
     * layouts in the dialog methods and handler cases, so the style cannot change after init.
     */
    private boolean isAdapterOS4 = false;
    /**
     * Builder of the current notification. getNotificationBuilder replaces it. MSG_UPDATE_PROGRESS
     * reuses it in place, so actions added by initNotification stay on the progress updates.
     */
    private NotificationCompat.Builder mBuilder;
    /**
     * Time of the last progress notification. MSG_UPDATE_PROGRESS throttles against it and
     * finishTransform delays completion against it. It starts at 0, so the first elapsed time is
     * large enough to pass both checks at once.
     */
    long notificationTimeMillis;

    /**
     * Private, so instances come only from getInstance.
     */
    private DropDialogManager() {

    }

    /**
     * Returns the instance held by the Instance holder class. The JVM initialises that class once,
     * on first access, even under concurrent first calls, so no locking is needed.
     */
    public static DropDialogManager getInstance() {
        return Instance.sDropDialogManager;
    }

    private static final class Instance {
        private static final DropDialogManager sDropDialogManager = new DropDialogManager();
    }

    /**
     * On any observed change, a showing transform dialog or close dialog is dismissed and shown
     * again, which removes its window and adds it back. Dialogs that are not showing are left
     * alone, and mVDialog is not touched.
     */
    private final ContentObserver mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (null != mDropTransformDialog && mDropTransformDialog.isShowing()) {
                mDropTransformDialog.dismiss();
                mDropTransformDialog.show();
            }

            if (null != mCloseDialog && mCloseDialog.isShowing()) {
                mCloseDialog.dismiss();
                mCloseDialog.show();
            }
        }
    };

    /**
     * Stores the context and device type, resets the counters and registers the one
     * ProgressCallBack. When already initialised it returns at once, so the first caller's context
     * and device type stay in use.
     */
    public void init(Context context, int deviceType) {
        if (mIsInit) {
            return;
        }
        mContext = context;
        mTotalSize = 0;
        mCurrentTransformSize = 0;
        mLastProgress = 0;
        mIsInit = true;

        mFileCount = 0;
        mFileSuccessCount = 0;
        isDragFileToSource = false;
        mDeviceType = deviceType;
        isNotification = false;

        ProgressManager progressManager = ProgressManager.getInstance();
        EasyLog.debug(TAG, "Has CallBack");
        isAdapterOS4 = CastUtils.isAboveOs40();
        // The callback below is the only way transfer events reach this class; each handler here
        // records state and, for UI work, posts a message to mMainHandler.
        progressManager.addProgressCallback(new ProgressCallBack() {
            // Starts a new transfer by overwriting the shared state. A progresstype of 0 or less
            // shows the dialog at once; a positive value is a delay in milliseconds for a Timer,
            // and the dialog is shown only if mIsShowDialog is still true when the delay runs out.
            // Example: with 800, a transfer that finishes after 300 ms sets mIsShowDialog to false
            // and no dialog appears.
            @Override
            public void showTransformDialog(long totalSize, DialogType type, int fileCount, int progresstype) {
                EasyLog.debug(TAG, "showTransformDialog totalSize:" + totalSize + "   type:" + type + "      fileCount:" + fileCount);
                mConsumeTime = System.currentTimeMillis();

                dialogType = type;
                mTotalSize = totalSize;
                mFileCount = fileCount;
                isDragFileToSource = false;
                mCurrentTransformSize = 0;
                mLastProgress = 0;
                isNotification = false;
                mSavaPath = null;
                mFilePath = null;
                if (progresstype <= 0) {
                    myShowTransformDialog(type);
                } else {
                    mIsShowDialog = true;
                    // The task runs on the Timer's own thread; it only posts a message, so the
                    // dialog is still built on the main looper.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            EasyLog.debug(TAG, "TimerTask  " + progresstype + "     mIsShowDialog:" + mIsShowDialog);
                            if (mIsShowDialog) {
                                myShowTransformDialog(type);
                            }
                        }
                    }, progresstype);
                }
            }

            // Maps the dialog type to a handler message. Open and save show the plain progress
            // dialog. The two cross-device drop types go straight to a notification through
            // initNotification. The two insert types get the progress dialog with buttons. Any
            // other type posts nothing.
            private void myShowTransformDialog(DialogType type) {
                if (type == DialogType.OPEN_PHONE_FILE) {
                    mMainHandler.sendEmptyMessage(MSG_SHOW_OPEN_FILE_DIALOG);
                } else if (type == DialogType.SAVE_FILE_TO_PHONE) {
                    mMainHandler.sendEmptyMessage(MSG_SHOW_SAVE_FILE_DIALOG);
                } else if (type == DialogType.DROP_FILE_PC_TO_PHONE) {
                    mMainHandler.sendEmptyMessage(MSG_UPDATE_TRANSFORM_DIALOG);
                } else if (type == DialogType.DROP_FILE_PHONE_TO_PC) {
                    mMainHandler.sendEmptyMessage(MSG_UPDATE_TRANSFORM_DIALOG);
                } else if (type == DialogType.DROP_FILE_PC_INSERT_PHONE) {
                    mMainHandler.sendEmptyMessage(MSG_UPDATE_TRANSFORM_INSERT_DIALOG);
                } else if (type == DialogType.DROP_FILE_PHONE_INSERT_PC) {
                    mMainHandler.sendEmptyMessage(MSG_UPDATE_TRANSFORM_INSERT_DIALOG);
                }
            }

            @Override
            public void openDocumentFile(String oldFileName, String newFileName) {
                EasyLog.debug(TAG, "openDocumentFile oldFileName:" + oldFileName + " newFileName:" + newFileName);
                mOldFileName = oldFileName;
                mNewFileName = newFileName;
                mMainHandler.sendEmptyMessage(MSG_OPEN_DOCUMENT_FILE_DIALOG);
            }

            // Adds the increment and converts the sum to a whole percent by float division and
            // truncation. Example: 1500 of 2000 bytes gives 0.75 × 100 = 75, and 1999 of 2000
            // gives 99.95, cast to 99. A result over 100 means more bytes arrived than were
            // announced, and it cancels the transfer. With mTotalSize 0, any positive sum gives
            // Infinity, which casts to Integer.MAX_VALUE and also cancels.
            @Override
            public void updateProgress(long increaseSize) {
                mIsShowDialog = true;
                // 在原来基础上再加上当前字节数
                mCurrentTransformSize += increaseSize;
                int progress = (int) ((mCurrentTransformSize / ((float) mTotalSize)) * 100);
                if (progress > 100) {
                    mIsShowDialog = false;
                    EasyLog.debug(TAG, "InterruptTransform  progress:" + progress);
                    mMainHandler.sendEmptyMessage(MSG_CANCEL_TRNASFORM);
                } else {
                    if (progress != mLastProgress) {
                        EasyLog.debug(TAG, "updateProgress=> " + mCurrentTransformSize + " / " + mTotalSize + " = " + progress);
                        mLastProgress = progress;
                        // Drops an older percent that is still queued, so only the newest value is
                        // drawn when updates arrive faster than the main thread handles them.
                        mMainHandler.removeMessages(MSG_UPDATE_PROGRESS);
                        mMainHandler.obtainMessage(MSG_UPDATE_PROGRESS, mLastProgress, 0).sendToTarget();
                    }
                }
            }

            // Reports a successful transfer with direction code 2 for the two PC-to-phone types
            // and 1 for the two phone-to-PC types, plus the time elapsed since
            // showTransformDialog. Open and save types match neither branch and report nothing.
            // The success count passed in is stored in every case.
            @Override
            public void uploadTraceEvent(String packageName, String dragfiletype, String dragFileMode, int successFileCount) {
                mFileSuccessCount = successFileCount;
                long consumeTime = System.currentTimeMillis() - mConsumeTime;
                EasyLog.debug(TAG, "packageName: " + packageName + " fileType :" + dragfiletype, "      consumeTime:", consumeTime, "  mFileSuccessCount:", mFileSuccessCount);
                String actionResult = "1";
                if (DialogType.DROP_FILE_PC_TO_PHONE.equals(dialogType) || DialogType.DROP_FILE_PC_INSERT_PHONE.equals(dialogType)) {
                    ReportManager.getInstance().putFileDragDropResult(packageName, "2", actionResult, consumeTime, "");
                    ReportManager.getInstance().putDragFilePadToPhone(packageName, dragfiletype);
                    ReportManager.getInstance().getReportKeyNodeLog().saveCommonKeyNodeLog("drag",
                            "2" + "," + actionResult + "," + consumeTime + "," + dragfiletype + "," + packageName);

                } else if (DialogType.DROP_FILE_PHONE_TO_PC.equals(dialogType) || DialogType.DROP_FILE_PHONE_INSERT_PC.equals(dialogType)) {
                    ReportManager.getInstance().putFileDragDropResult(packageName, "1", actionResult, consumeTime, "");
                    ReportManager.getInstance().putDragFilePhoneToPad(packageName, dragfiletype);
                    ReportManager.getInstance().getReportKeyNodeLog().saveCommonKeyNodeLog("drag",
                            "1" + "," + actionResult + "," + consumeTime + "," + dragfiletype + "," + packageName);
                }
                if (DialogType.DROP_FILE_PC_TO_PHONE.equals(dialogType) || DialogType.DROP_FILE_PC_INSERT_PHONE.equals(dialogType)) {
                    ReportManager.getInstance().putDragFileState("2", actionResult, consumeTime, "");
                    String isLocalDrag = "0";//0为跨端拖拽 1为本地插拔文件
                    if (DialogType.DROP_FILE_PC_INSERT_PHONE.equals(dialogType)) {
                        isLocalDrag = "1";
                    }
                    // An empty drag mode ends the method after the state report, so the mode
                    // report and its log line are skipped.
                    if (TextUtils.isEmpty(dragFileMode)) {
                        return;
                    }
                    ReportManager.getInstance().putDragFileMode("2", dragFileMode, isLocalDrag, packageName);
                    String recordInfo = "2" + "," + dragFileMode + "," + isLocalDrag + "," + packageName;
                    ReportManager.getInstance().getReportKeyNodeLog().saveCommonKeyNodeLog("drag", recordInfo);
                } else if (DialogType.DROP_FILE_PHONE_TO_PC.equals(dialogType) || DialogType.DROP_FILE_PHONE_INSERT_PC.equals(dialogType)) {
                    ReportManager.getInstance().putDragFileState("1", actionResult, consumeTime, "");
                    String isLocalDrag = "0";//0为跨端拖拽 1为本地插拔文件
                    if (DialogType.DROP_FILE_PHONE_INSERT_PC.equals(dialogType)) {
                        isLocalDrag = "1";
                    }
                    if (TextUtils.isEmpty(dragFileMode)) {
                        return;
                    }
                    ReportManager.getInstance().putDragFileMode("1", dragFileMode, isLocalDrag, packageName);
                    String recordInfo = "1" + "," + dragFileMode + "," + isLocalDrag + "," + packageName;
                    ReportManager.getInstance().getReportKeyNodeLog().saveCommonKeyNodeLog("drag", recordInfo);
                }
            }

            // Only the failure report is made here; this method shows no toast itself.
            @Override
            public void showNoEnoughSpaceToast(String packageName, int errorType) {
                DropDialogManager.getInstance().putDropFailReport(packageName, errorType);
            }

            // Reports the failure, blocks any pending delayed show and posts the same cancel
            // message as the Cancel button. The dialog therefore closes and cancelTransform tells
            // the peer.
            @Override
            public void InterruptTransform(String packageName, int errorType) {
                DropDialogManager.getInstance().putDropFailReport(packageName, errorType);
                mIsShowDialog = false;
                EasyLog.debug(TAG, "InterruptTransform");
                mMainHandler.sendEmptyMessage(MSG_CANCEL_TRNASFORM);
            }

            // Keeps the failing path and error type for MSG_CLOSE_DIALOG, which chooses between
            // the save-failure dialog, a permission prompt and the failure notification and
            // dialog.
            @Override
            public void TransformFailed(String packageName, String filePath, int errorType) {
                DropDialogManager.getInstance().putDropFailReport(packageName, errorType);
                mIsShowDialog = false;
                mFilePath = filePath;
                mUploadErrorType = errorType;
                EasyLog.debug(TAG, "TransformFailed filePath:" + filePath, "    mUploadErrorType:", mUploadErrorType);
                mMainHandler.sendEmptyMessage(MSG_CLOSE_DIALOG);
            }

            // Delays the finish message so it lands at least 500 ms after the last progress
            // notification, matching the spacing MSG_UPDATE_PROGRESS keeps between notifications.
            // Example: a notification 200 ms ago gives a 300 ms delay; one 700 ms ago gives 0; a
            // negative gap gives the full 500 ms.
            @Override
            public void finishTransform(String saveFile) {
                mIsShowDialog = false;
                mSavaPath = saveFile;
                EasyLog.debug(TAG, "finishTransform:" + saveFile);
                long progressTime = System.currentTimeMillis() - notificationTimeMillis;
                long time = 0L;
                if (progressTime < 0) {
                    time = 500L;
                } else {
                    if (progressTime < 500L) {
                        time = 500L - progressTime;
                    }
                }
                mMainHandler.sendEmptyMessageDelayed(MSG_FINISH_TRANSFORM, time);
            }

            @Override
            public void dragDirectory() {
                EasyLog.verbose(TAG, "Do not support");
                ToastUtils.showShortToast(mContext, R.string.toast_not_drop_transport_folders);

            }

            @Override
            public void updateFileTransitInfo(int successNum) {
                mFileSuccessCount = successNum;
            }

            // A positive total marks that files were dragged to the source. On pads, that makes
            // sendFileTransitFailNotification skip its notification.
            @Override
            public void onEntryFinish(int successTotalNum, int successNum) {
                isDragFileToSource = successTotalNum > 0;

                mFileCount = successTotalNum;
                mFileSuccessCount = successNum;
            }

            @Override
            public void onlySupportTextAndImage() {
                EasyLog.verbose(TAG, "only support text and image");
                ToastUtils.showShortToast(mContext, R.string.toast_only_support_image_and_text);
            }

            @Override
            public void onDragging() {
                EasyLog.verbose(TAG, "Is in dragging");
                ToastUtils.showShortToast(mContext, R.string.toast_is_a_task_please_try_again);
            }

            // The package recorded here is read by the permission dialog, the insert dialog's
            // choice of buttons, the back-key rule and the page-change check.
            @Override
            public void setDropPkg(String pkg) {
                EasyLog.debug(TAG, "setDropPkg:" + pkg);
                mLastDropPkg = pkg;
            }

            /**
             * App切换前后台回调函数
             */
            @Override
            public void notifyPageChanged(String curPageName) {
                mNotifyPageChanged(curPageName);
            }

            // Reports the failure and shows the permission dialog for mLastDropPkg on the main
            // looper.
            @Override
            public void permissionNotSupport(String packageName, int errorType) {
                DropDialogManager.getInstance().putDropFailReport(packageName, errorType);
                EasyLog.debug(TAG, "permissionNotSupport: " + mLastDropPkg);
                mMainHandler.sendEmptyMessage(MSG_OPEN_PERMISSION);
            }
        });
    }

    /**
     * Runs on the main looper. Each case reads the shared fields when the message is handled, not
     * when it was posted, so a later callback may already have changed them.
     */
    private final class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Cross-device drops show no dialog; the transfer goes straight to a status-bar
                // notification.
                case MSG_UPDATE_TRANSFORM_DIALOG:
                    initNotification();
                    break;
                case MSG_UPDATE_PROGRESS: {
                    EasyLog.debug(TAG, "MSG_UPDATE_PROGRESS");
                    // Only the dialog of the active style is updated. The OS 4.0 text shows the
                    // bare number, while the older layout appends a percent sign.
                    if (isAdapterOS4) {
                        if (mVDialog != null && mVDialog.isShowing() && mProgressBar != null && mProgressTextview != null) {
                            mProgressBar.setProgress(msg.arg1);
                            mProgressTextview.setText(String.valueOf(msg.arg1));
                        }
                    } else {
                        if (mDropTransformDialog != null && mDropTransformDialog.isShowing() && mTransformView != null) {
                            ProgressBar pdDownloadProgress = mTransformView.findViewById(R.id.pd_download_progress);
                            TextView tvProgressValue = mTransformView.findViewById(R.id.tv_progress_value);
                            if (pdDownloadProgress != null) {
                                pdDownloadProgress.setProgress(msg.arg1);
                                tvProgressValue.setText(msg.arg1 + "%");
                            }
                        }
                    }
                    // Notification updates are throttled to one per 500 ms. The return skips only
                    // the notification, since the dialog was already updated above. Example:
                    // messages 0, 200 and 600 ms after the last notification post only the one at
                    // 600.
                    if (isNotification) {
                        long progressTime = System.currentTimeMillis() - notificationTimeMillis;
                        if (progressTime < 500) {
                            return;
                        }
                        notificationTimeMillis = System.currentTimeMillis();
                        EasyLog.info(TAG, "1发送通知:" + msg.arg1);
                        // The builder kept from initNotification is updated in place, so the
                        // cancel action added there stays on the notification. setProgress takes
                        // 100 as the maximum, so arg1 is used as is.
                        String tipText = mContext.getResources().getString(R.string.dialog_tv_content, String.valueOf(mFileCount));
                        mBuilder.r(true);
                        mBuilder.k(tipText);
                        mBuilder.j(msg.arg1 + "%");
                        mBuilder.setProgress(100, msg.arg1 , false);
                        mNotification = mBuilder.c();
                        mNotificationManager.notify(R.string.notification_content, mNotification);
                    }
                    break;
                }
                // Insert transfers keep their dialog open and turn it into a completion prompt
                // with Look and OK buttons; other types close it. The notification or the 100% bar
                // is then updated, and initFinish clears the state.
                case MSG_FINISH_TRANSFORM: {
                    EasyLog.debug(TAG, "MSG_FINISH_TRANSFORM:" + String.valueOf(dialogType));
                    if (isAdapterOS4) {
                        if (mVDialog != null && mVDialog.isShowing()) {
                            if (dialogType == DialogType.DROP_FILE_PHONE_INSERT_PC || dialogType == DialogType.DROP_FILE_PC_INSERT_PHONE) {
                                mVDialog.setTitle(R.string.dialog_bt_upload_complete);
                                // If the positive button was hidden for a non-special app when the
                                // dialog was built, it is made visible here so Look can be
                                // pressed.
                                VButton look = mVDialog.f(DialogInterface.BUTTON_POSITIVE);
                                if (look.getVisibility() == View.GONE){
                                    look.setVisibility(View.VISIBLE);
                                }
                                look.setText(mContext.getResources().getString(R.string.dialog_tv_look));
                                // The listener reads mSavaPath when pressed, after initFinish has
                                // run; initFinish leaves mSavaPath as it is, so the saved path
                                // still applies.
                                look.setOnClickListener((v) -> {
                                    openFile(mSavaPath);
                                    if (mVDialog != null && mVDialog.isShowing()) {
                                        mVDialog.dismiss();
                                    }
                                });
                                VButton ok = mVDialog.f(DialogInterface.BUTTON_NEGATIVE);
                                ok.setText(mContext.getResources().getString(R.string.dialog_bt_submit));
                                ok.setOnClickListener((v) -> {
                                    if (mVDialog != null && mVDialog.isShowing()) {
                                        mVDialog.dismiss();
                                    }
                                });
                            } else {
                                mVDialog.dismiss();
                            }
                        }
                    } else {
                        if (mDropTransformDialog != null && mDropTransformDialog.isShowing()) {
                            // The existing view is relabelled in place. The cancel button becomes
                            // OK, and the submit button becomes Look, whose click handler opens
                            // mSavaPath because it matches on the button text. The cancel click no
                            // longer sends a cancel, since its text no longer equals the cancel
                            // string.
                            if (dialogType == DialogType.DROP_FILE_PHONE_INSERT_PC || dialogType == DialogType.DROP_FILE_PC_INSERT_PHONE) {
                                if (mTransformView != null) {
                                    TextView contentTv = mTransformView.findViewById(R.id.tv_content);
                                    TextView otherTextView = mTransformView.findViewById(R.id.bt_cancel);
                                    TextView bt_submit = mTransformView.findViewById(R.id.bt_submit);
                                    contentTv.setText(mContext.getResources().getString(R.string.dialog_bt_upload_complete));
                                    // The completion text is announced so screen-reader users hear
                                    // it without focus moving.
                                    contentTv.announceForAccessibility(mContext.getResources().getString(R.string.dialog_bt_upload_complete));
                                    otherTextView.setText(R.string.dialog_bt_submit);
                                    bt_submit.setText(R.string.dialog_tv_look);
                                    bt_submit.setVisibility(View.VISIBLE);
                                    // Below OS 2.0 the divider is shown. From OS 2.0 the regular
                                    // cancel button is shown and the separate one hidden, undoing
                                    // the one-button layout used for non-special apps.
                                    if (!CastUtils.isOs2Above()) {
                                        View view = mTransformView.findViewById(R.id.view_line);
                                        view.setVisibility(View.VISIBLE);
                                    } else {
                                        otherTextView.setVisibility(View.VISIBLE);
                                        View bt_cancel_other = mTransformView.findViewById(R.id.bt_cancel_other);
                                        bt_cancel_other.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                mDropTransformDialog.dismiss();
                            }
                        }
                    }

                    // A new builder replaces the one from initNotification, so the cancel action
                    // is not carried over. The Look action instead broadcasts request code 106
                    // with the saved path and the dialog type to this package's receiver.
                    if (isNotification) {
                        EasyLog.info(TAG, "2发送通知100");
                        mBuilder = getNotificationBuilder(notificationChannelId);
                        String tipText1 = mContext.getResources().getString(R.string.dialog_bt_upload_complete);
                        mBuilder.k(tipText1);
                        mBuilder.j("100%");
                        mBuilder.setProgress(100, 100, false);
                        Intent openIntent = new Intent("com.vivo.castmodule.common.NotificationBroadcastReceiver.action");
                        openIntent.putExtra("NOTIFICATION_INTENT_CONNECT_ID_TAG", 106);
                        // String concatenation turns a null path into the text "null" instead of
                        // leaving the extra out.
                        openIntent.putExtra("FilePath", "" + mSavaPath);
                        openIntent.putExtra("DialogType", dialogType);
                        openIntent.setPackage(mContext.getPackageName());
                        PendingIntent openProgress = PendingIntent.getBroadcast(mContext, 106,
                                openIntent, PendingIntent.FLAG_IMMUTABLE);
                        NotificationCompat.Action action =
                                new NotificationCompat.Action.Builder(getSmallIcon(), mContext.getResources().
                                        getString(R.string.dialog_tv_look), openProgress).build();
                        mBuilder.b(action);
                        mBuilder.r(false);
                        mNotification = mBuilder.c();
                        mNotificationManager.notify(R.string.notification_content, mNotification);
                    } else {
                        if (isAdapterOS4) {
                            if (mVDialog != null && mVDialog.isShowing()) {
                                mProgressBar.setProgress(100);
                                mProgressTextview.setText("100");
                            }
                        } else {
                            if (mDropTransformDialog != null && mDropTransformDialog.isShowing() && mTransformView != null) {
                                ProgressBar pdDownloadProgress = mTransformView.findViewById(R.id.pd_download_progress);
                                TextView tvProgressValue = mTransformView.findViewById(R.id.tv_progress_value);
                                if (pdDownloadProgress != null) {
                                    pdDownloadProgress.setProgress(100);
                                    tvProgressValue.setText("100%");
                                }
                            }
                        }
                    }
                    // initFinish runs last because the steps above still read dialogType and
                    // isNotification.
                    initFinish();
                    break;
                }
                // Closes whichever dialog is showing and then tells the peer through
                // cancelTransform, using the current dialogType. dialogType itself is not reset
                // here.
                case MSG_CANCEL_TRNASFORM:
                case MSG_PAGE_CHANGED: {
                    if (null != mDropTransformDialog && mDropTransformDialog.isShowing()) {
                        mDropTransformDialog.dismiss();
                    }

                    if (mVDialog != null && mVDialog.isShowing()) {
                        mVDialog.dismiss();
                    }

                    cancelTransform(dialogType);
                    break;
                }
                case MSG_CLOSE_DIALOG: {
                    // Any progress notification is removed first and both dialogs are closed, so
                    // the failure UI below replaces them.
                    if (isNotification) {
                        cancelNotification(mContext, R.string.notification_content);
                    }
                    if (null != mDropTransformDialog && mDropTransformDialog.isShowing()) {
                        mDropTransformDialog.dismiss();
                    }

                    if (mVDialog != null && mVDialog.isShowing()) {
                        mVDialog.dismiss();
                    }

                    if (dialogType == DialogType.SAVE_FILE_TO_PHONE) {
                        String path = "";
                        String fileName = "";
                        if (null != mFilePath && mFilePath.length() > 0) {
                            String[] nameList = mFilePath.split("/");
                            fileName = nameList[nameList.length - 1];
                            path = mFilePath.replace(fileName, "");
                        }
                        showFailedSaveFileDialogInternal(fileName, path);
                    } else {
                        // Error types 1 and 2 lead to the source's no-permission prompt, given the
                        // MIME type guessed from the file's extension. Other types show the
                        // failure notification and the got-it dialog unless the close dialog is
                        // already showing.
                        if (mUploadErrorType == 1 || mUploadErrorType == 2) {
                            String filePathTypeGuess = MimeUtils.guessMimeTypeFromExtension(MimeUtils.getExtension(mFilePath));
                            CastSource.getInstance().promptNoFilePermissions(filePathTypeGuess);
                        } else {
                            if (!(null != mCloseDialog && mCloseDialog.isShowing())) {
                                // The notification comes first because on pads it may call
                                // dismissDialog, which would close the got-it dialog if that had
                                // already been shown.
                                sendFileTransitFailNotification();
                                showGotItDialogInternal();
                            }
                        }
                    }
                    // The failure UI above has already read dialogType and the counts, so they can
                    // be cleared now.
                    initFinish();
                    break;
                }
                case MSG_SHOW_OPEN_FILE_DIALOG: {
                    showOpenFileDialog();
                    break;
                }
                case MSG_SHOW_SAVE_FILE_DIALOG: {
                    showSaveFileDialog();
                    break;
                }
                case MSG_OPEN_DOCUMENT_FILE_DIALOG: {
                    showOpenDocumentFileDialogInternal(mNewFileName, mOldFileName);
                    break;
                }
                case MSG_OPEN_PERMISSION:
                    showPermissionDialog();
                    break;
                case MSG_UPDATE_TRANSFORM_INSERT_DIALOG:
                    showTransformDialogOfPadOrPhoneInternal();
                    break;
                default:
                    EasyLog.debug(TAG, "unuseful MSG");
                    break;
            }
        }
    }

    /**
     * Clears the per-transfer state, so isFileInTransit returns false and mNotifyPageChanged
     * returns early until the next showTransformDialog. mSavaPath, mFilePath and mLastDropPkg are
     * kept, so the Look buttons still have a path.
     */
    private void initFinish() {
        dialogType = null;
        mTotalSize = 0;
        mFileCount = 0;
        mFileSuccessCount = 0;
        isDragFileToSource = false;
        mCurrentTransformSize = 0;
        mLastProgress = 0;
        isNotification = false;
    }

    /**
     * Latest saved file path; null before the first finish and from the start of each new transfer
     * until it finishes.
     */
    public String getmSavaPath() {
        return mSavaPath;
    }

    /**
     * Turns mConsumeTime from a start time into the elapsed duration, in place, or 0 if no start
     * was recorded. Example: start 10000 and now 12500 give 2500. The direction code follows
     * dialogType; with no type it falls back to 2 on a pad and 1 otherwise. For open or save types
     * the empty code skips both result reports, leaving only the key-node log.
     */
    private void putDropFailReport(String packageName, int errorType) {
        mConsumeTime = mConsumeTime > 0L ? System.currentTimeMillis() - mConsumeTime : 0L;
        String recordInfo = packageName + "," + String.valueOf(errorType);
        ReportManager.getInstance().getReportKeyNodeLog().saveCommonKeyNodeLog("drag", recordInfo);
        String dragFileMode;
        if (DialogType.DROP_FILE_PC_TO_PHONE.equals(dialogType) || DialogType.DROP_FILE_PC_INSERT_PHONE.equals(dialogType)) {
            dragFileMode = "2";
        } else if (DialogType.DROP_FILE_PHONE_TO_PC.equals(dialogType) || DialogType.DROP_FILE_PHONE_INSERT_PC.equals(dialogType)) {
            dragFileMode = "1";
        } else if (dialogType == null && FtDeviceInfo.isPad()) {
            dragFileMode = "2";
        } else if (dialogType == null && !FtDeviceInfo.isPad()) {
            dragFileMode = "1";
        } else {
            dragFileMode = "";
        }
        if (!TextUtils.isEmpty(dragFileMode)) {
            ReportManager.getInstance().putFileDragDropResult(packageName, dragFileMode, "0", mConsumeTime, String.valueOf(errorType));
            ReportManager.getInstance().putDragFileState(dragFileMode, "0", mConsumeTime, String.valueOf(errorType));
        }
    }

    /**
     * Builds the progress dialog for the two insert types and replaces any dialog of the same
     * style that is showing. The dialog cannot be cancelled, is shown as an application overlay
     * and keeps the screen on. The background-transfer button is offered only when mLastDropPkg is
     * in GlobalSettings.SPECIAL_APP_LIST.
     */
    @SuppressLint({"StringFormatInvalid", "NewApi"})
    public void showTransformDialogOfPadOrPhoneInternal() {
        EasyLog.debug(TAG, "showTransformDialogOfPadOrPhoneInternal");
        if (isAdapterOS4) {
            if (mVDialog != null && mVDialog.isShowing()) {
                mVDialog.dismiss();
                mVDialog = null;
            }
            String tipText = mContext.getResources().getString(R.string.dialog_tv_content, String.valueOf(mFileCount));
            // The progress bar and text view taken from the builder are the ones
            // MSG_UPDATE_PROGRESS writes to later. The positive listener given here is empty; the
            // listener that calls initNotification for special apps is passed after show.
            i_2 builder = new com.torviria.widget.dialog.i_2(mContext, -2);
            builder.I(tipText).D(R.string.dialog_bt_upload_server, (dialog, which) -> {
                        }
                )
                    .x(R.string.cancel, (dialog, which) -> {
                                // Cancel posts the cancel message, so cancelTransform runs on the
                                // main looper with the current dialogType, and then closes this
                                // dialog.
                                mMainHandler.sendEmptyMessage(MSG_CANCEL_TRNASFORM);

                                if (mVDialog != null && mVDialog.isShowing()) {
                                    mVDialog.dismiss();
                                }
                            }
                    ).R();
            mProgressBar = (VProgressBar) builder.m();
            mProgressTextview = builder.i();
            mVDialog = builder.c();
            Window dialogWindow = mVDialog.getWindow();
            if (dialogWindow != null) {
                // TYPE_APPLICATION_OVERLAY lets the dialog appear above other apps' windows, and
                // FLAG_KEEP_SCREEN_ON stops the screen sleeping while the transfer runs.
                dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            mVDialog.setCancelable(false);
            mVDialog.setCanceledOnTouchOutside(false);
            mVDialog.show();
            if (dialogType == DialogType.DROP_FILE_PHONE_INSERT_PC || dialogType == DialogType.DROP_FILE_PC_INSERT_PHONE) {
                if (mLastDropPkg != null && GlobalSettings.SPECIAL_APP_LIST.contains(mLastDropPkg)) {
                    mVDialog.p(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.dialog_bt_upload_server), (dialog, which) -> {
                        initNotification();
                        if (mVDialog != null && mVDialog.isShowing()) {
                            mVDialog.dismiss();
                        }
                    });
                } else {
                    mVDialog.f(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                }
            }
        } else {
            if (null != mDropTransformDialog && mDropTransformDialog.isShowing()) {
                mDropTransformDialog.dismiss();
                mDropTransformDialog = null;
                mTransformView = null;
            }
            // From OS 2.0 the OS 2.0 progress layout is used, and its window below is centred on
            // pads and anchored to the bottom on phones.
            if (CastUtils.isOs2Above()) {
                mTransformView = View.inflate(mContext, R.layout.dialog_download_progress_os2, null);
            } else {
                mTransformView = View.inflate(mContext, R.layout.dialog_download_progress, null);
            }
            mDropTransformDialog = new AlertDialog.Builder(mContext, getThemeVigourLightDialogAlert(mContext)).setView(mTransformView).create();
            Window mWindow = mDropTransformDialog.getWindow();
            if (mWindow != null) {
                mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                mWindow.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (CastUtils.isOs2Above()) {
                    if (FtDeviceInfo.isPad()) {
                        mWindow.setGravity(Gravity.CENTER);
                    } else {
                        mWindow.setGravity(Gravity.BOTTOM);
                    }
                }
            }
            mDropTransformDialog.setCancelable(false);
            mDropTransformDialog.setCanceledOnTouchOutside(false);
            TextView tvContent = (TextView) mTransformView.findViewById(R.id.tv_content);
            ProgressBar pdDownloadProgress = (ProgressBar) mTransformView.findViewById(R.id.pd_download_progress);
            TextView tvProgressValue = (TextView) mTransformView.findViewById(R.id.tv_progress_value);
            TextView cancelTextView = (TextView) mTransformView.findViewById(R.id.bt_cancel);
            setTalkBackClassName(cancelTextView);
            TextView submitTextView = (TextView) mTransformView.findViewById(R.id.bt_submit);
            setTalkBackClassName(submitTextView);
            if (CastUtils.isOs2Above()) {
                tvContent.setTypeface(HanYiFontUtils.setHanYiTypeface(80));
                cancelTextView.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
                submitTextView.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
            }
            View lineView = mTransformView.findViewById(R.id.view_line);
            // Button layout: insert transfers to a special app get both buttons; other insert
            // transfers get only a cancel (on OS 2.0 the separate bt_cancel_other); all remaining
            // types get both buttons. Below OS 2.0 the divider shows whenever the layout has one.
            if (dialogType == DialogType.DROP_FILE_PHONE_INSERT_PC || dialogType == DialogType.DROP_FILE_PC_INSERT_PHONE) {
                if (mLastDropPkg != null && GlobalSettings.SPECIAL_APP_LIST.contains(mLastDropPkg)) {
                    submitTextView.setVisibility(View.VISIBLE);
                    if (!CastUtils.isOs2Above()) {
                        lineView.setVisibility(View.VISIBLE);
                    } else {
                        cancelTextView.setVisibility(View.VISIBLE);
                        View bt_cancel_other = mTransformView.findViewById(R.id.bt_cancel_other);
                        bt_cancel_other.setVisibility(View.GONE);
                    }
                } else {
                    submitTextView.setVisibility(View.GONE);
                    if (!CastUtils.isOs2Above()) {
                        lineView.setVisibility(View.VISIBLE);
                    } else {
                        cancelTextView.setVisibility(View.GONE);
                        View bt_cancel_other = mTransformView.findViewById(R.id.bt_cancel_other);
                        bt_cancel_other.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                submitTextView.setVisibility(View.VISIBLE);
                if (!CastUtils.isOs2Above()) {
                    lineView.setVisibility(View.VISIBLE);
                } else {
                    cancelTextView.setVisibility(View.VISIBLE);
                    View bt_cancel_other = mTransformView.findViewById(R.id.bt_cancel_other);
                    bt_cancel_other.setVisibility(View.GONE);
                }
            }
            // The separate OS 2.0 cancel button behaves exactly like the regular cancel button
            // below.
            if (CastUtils.isOs2Above()) {
                View bt_cancel_other = mTransformView.findViewById(R.id.bt_cancel_other);
                bt_cancel_other.setOnClickListener((v) -> {
                    EasyLog.info(TAG, "取消传输");
                    // The cancel message is sent only while the button still reads Cancel; after
                    // MSG_FINISH_TRANSFORM relabels the button, a press only closes the dialog.
                    if (TextUtils.equals(cancelTextView.getText().toString(), mContext.getResources().getString(R.string.cancel))) {
                        mMainHandler.sendEmptyMessage(MSG_CANCEL_TRNASFORM);
                    }
                    if (mDropTransformDialog != null && mDropTransformDialog.isShowing()) {
                        mDropTransformDialog.dismiss();
                    }
                });
            }
            cancelTextView.setOnClickListener((v) -> {
                EasyLog.info(TAG, "取消传输");
                if (TextUtils.equals(cancelTextView.getText().toString(), mContext.getResources().getString(R.string.cancel))) {
                    mMainHandler.sendEmptyMessage(MSG_CANCEL_TRNASFORM);
                }
                if (mDropTransformDialog != null && mDropTransformDialog.isShowing()) {
                    mDropTransformDialog.dismiss();
                }
            });
            submitTextView.setOnClickListener((v) -> {
                EasyLog.info(TAG, "后台传输 :" + dialogType);
                // One button serves two roles, chosen by its current text: while it reads the
                // upload-server string it moves the transfer to a notification, and after
                // completion relabels it to Look it opens the saved file.
                if (TextUtils.equals(submitTextView.getText().toString(), mContext.getResources().getString(R.string.dialog_bt_upload_server))) {
                    initNotification();
                } else if (TextUtils.equals(submitTextView.getText().toString(), mContext.getResources().getString(R.string.dialog_tv_look))) {
                    openFile(mSavaPath);
                }
                if (mDropTransformDialog != null && mDropTransformDialog.isShowing()) {
                    mDropTransformDialog.dismiss();
                }
            });

            // Back cancels an insert transfer and consumes the key, except when the drop target is
            // the gallery package. In that case, and for other types, it returns false, and since
            // the dialog cannot be cancelled it stays open.
            mDropTransformDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (dialogType == DialogType.DROP_FILE_PC_INSERT_PHONE || dialogType == DialogType.DROP_FILE_PHONE_INSERT_PC) {
                        if (mLastDropPkg == null || !mLastDropPkg.equals(APP_PACKAGE_GALLERY)) {
                            EasyLog.debug(TAG, "onKey: back key clicked in drop dialog");
                            mMainHandler.sendEmptyMessage(DropDialogManager.MSG_CANCEL_TRNASFORM);
                            return true;
                        }
                    }
                }
                return false;
            });

            // Texts and the 0% bar are filled in just before show; MSG_UPDATE_PROGRESS moves the
            // bar from here.
            String tipText = mContext.getResources().getString(R.string.dialog_tv_content, String.valueOf(mFileCount));
            EasyLog.info(TAG, tipText);
            tvContent.setText(tipText);
            cancelTextView.setText(R.string.cancel);
            submitTextView.setText(R.string.dialog_bt_upload_server);
            pdDownloadProgress.setProgress(0);
            tvProgressValue.setText("0%");
            mDropTransformDialog.show();
        }
    }


    /**
     * Asks the user to confirm disconnecting. While files are still in transit, the title, message
     * and confirm button switch to the file-transfer warning. Confirm calls listener.onSubmit and
     * Cancel only closes the dialog. A null context is logged and no dialog is shown.
     */
    @SuppressLint("NewApi")
    public void showKillConnectDialogInternal(Context context, @NonNull DialogListener listener, boolean fullScreenStatus) {
        if (context == null) {
            EasyLog.warn(TAG, "context is null");
            return;
        }
        EasyLog.debug(TAG, "showKillConnectDialogInternal ", "mTotalSize:", mTotalSize, "    mFileCount:", mFileCount);
        int titleId = R.string.dialog_tv_is_kill_connect_up;
        int contentId = 0;
        int submitId = R.string.dialog_bt_kill;
        int cancelId = R.string.cancel;
        if (isFileInTransit()) {
            titleId = R.string.cast_module_dialog_file_transfers_title;
            contentId = R.string.cast_module_dialog_file_transfers_content;
            submitId = R.string.cast_module_dialog_file_transfers_confirm_button;
        }
        // The OS 4.0 check comes first, so on OS 4.0 devices the OS 2.0 style is never used even
        // though they may also pass isOs2Above.
        if (isAdapterOS4) {
            showKillConnectDialogInternalOS40(context, listener, fullScreenStatus, titleId, contentId, submitId, cancelId);
        } else if (CastUtils.isOs2Above()) {
            showKillConnectDialogInternalOS20(context, listener, fullScreenStatus, titleId, contentId, submitId, cancelId);
        } else {
            showKillConnectDialogInternal(context, listener, fullScreenStatus, titleId, contentId, submitId, cancelId);
        }
    }

    /**
     * Older style: inflates the close layout into mCloseDialog, and hides the message line when
     * contentId is 0. It uses the passed context, not mContext, and applies the full-screen flags
     * through setDialogWindowInfo.
     */
    private void showKillConnectDialogInternal(Context context, @NonNull DialogListener listener, boolean fullScreenStatus, int titleId, int contentId, int submitId, int cancelId) {
        if (null != mCloseDialog && mCloseDialog.isShowing()) {
            mCloseDialog.dismiss();
            mCloseDialog = null;
            mCloseView = null;
        }
        mCloseView = View.inflate(context, R.layout.dialog_page_close, null);
        mCloseDialog = new AlertDialog.Builder(context, getThemeVigourLightDialogAlert(context)).setView(mCloseView).create();
        Window mWindow = mCloseDialog.getWindow();
        setDialogWindowInfo(mWindow, fullScreenStatus);
        TextView close_content = (TextView) mCloseView.findViewById(R.id.tv_content);
        TextView close_content_sub = (TextView) mCloseView.findViewById(R.id.tv_message);
        TextView cancleTextView = (TextView) mCloseView.findViewById(R.id.bt_cancel);
        TextView submitTextview = (TextView) mCloseView.findViewById(R.id.bt_submit);
        cancleTextView.setOnClickListener((v) -> {
            if (null != mCloseDialog && mCloseDialog.isShowing()) {
                mCloseDialog.dismiss();
            }
        });
        submitTextview.setOnClickListener((v) -> {
            listener.onSubmit();
            if (null != mCloseDialog && mCloseDialog.isShowing()) {
                mCloseDialog.dismiss();
            }
        });
        close_content.setText(titleId);
        if (contentId != 0) {
            close_content_sub.setText(contentId);
            close_content_sub.setVisibility(View.VISIBLE);
        } else {
            close_content_sub.setVisibility(View.GONE);
        }
        cancleTextView.setText(cancelId);
        submitTextview.setText(submitId);
        setTalkBackClassName(cancleTextView);
        setTalkBackClassName(submitTextview);
        mCloseDialog.setCancelable(false);
        mCloseDialog.setCanceledOnTouchOutside(false);
        mCloseDialog.create();
        mCloseDialog.show();
    }

    /**
     * OS2.0 样式的中断连接提示框
     */
    private void showKillConnectDialogInternalOS20(Context context, @NonNull DialogListener listener, boolean fullScreenStatus, int titleId, int contentId, int submitId, int cancelId) {
        if (null != mCloseDialog && mCloseDialog.isShowing()) {
            mCloseDialog.dismiss();
            mCloseDialog = null;
        }
        // Uses the slide variant of the platform alert theme with standard AlertDialog buttons,
        // and then restyles those buttons once the dialog is created.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, getThemeVigourLightDialogAlertSlide(context));
        builder.setTitle(titleId);
        if (contentId != 0) {
            builder.setMessage(contentId);
        }
        builder.setPositiveButton(submitId, (dialog, which) -> {
            listener.onSubmit();
            if (null != mCloseDialog && mCloseDialog.isShowing()) {
                mCloseDialog.dismiss();
            }
        });
        builder.setNegativeButton(cancelId, (dialog, which) -> {
            if (null != mCloseDialog && mCloseDialog.isShowing()) {
                mCloseDialog.dismiss();
            }
        });
        mCloseDialog = builder.create();
        Window mWindow = mCloseDialog.getWindow();
        setDialogWindowInfo(mWindow, fullScreenStatus);
        if (mWindow != null) {
            // Centred on pads and anchored to the bottom on phones.
            mWindow.setGravity(FtDeviceInfo.isPad() ? Gravity.CENTER : Gravity.BOTTOM);
        }
        mCloseDialog.setCancelable(false);
        mCloseDialog.setCanceledOnTouchOutside(false);
        // create() must run before getButton; until the dialog is created, its buttons are not
        // built and getButton returns null.
        mCloseDialog.create();
        Button submitButton = mCloseDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        submitButton.setBackground(context.getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_ok, null));
        submitButton.setTextColor(context.getResources().getColorStateList(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_text_ok, null));
        submitButton.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
        Button cancelButton = mCloseDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelButton.setTextColor(context.getResources().getColorStateList(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_text_cancel, null));
        cancelButton.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
        setTalkBackClassName(submitButton);
        setTalkBackClassName(cancelButton);
        mCloseDialog.show();
    }

    /**
     * OS4.0 样式的中断连接提示框
     */
    private void showKillConnectDialogInternalOS40(Context context, @NonNull DialogListener listener, boolean fullScreenStatus, int titleId, int contentId, int submitId, int cancelId) {
        if (null != mVDialog && mVDialog.isShowing()) {
            mVDialog.dismiss();
            mVDialog = null;
        }
        // OS 4.0 style: both buttons close mVDialog, and only the confirm button calls onSubmit.
        i_2 builder = new com.torviria.widget.dialog.i_2(context, -2);
        builder.H(titleId);
        if (contentId != 0) {
            builder.b0(contentId);
        }
        builder.D(submitId, (dialog, which) -> {
            listener.onSubmit();
            if (mVDialog != null && mVDialog.isShowing()) {
                mVDialog.dismiss();
            }
        })
                .x(cancelId, (dialog, which) -> {
                    if (mVDialog != null && mVDialog.isShowing()) {
                        mVDialog.dismiss();
                    }
                });
        mVDialog = builder.c();
        Window mWindow = mVDialog.getWindow();
        setDialogWindowInfo(mWindow, fullScreenStatus);
        mVDialog.setCancelable(false);
        mVDialog.setCanceledOnTouchOutside(false);
        mVDialog.show();
    }

    /**
     * Asks whether to open a document, with the old and new file names in the prompt. Confirm
     * calls CastSink.openDocumentFile and cancel calls cancelOpenDocumentFile; nothing else
     * changes.
     */
    public void showOpenDocumentFileDialogInternal(String newFileName, String oldFileName) {
        EasyLog.debug(TAG, "showOpenDocumentFileDialogInternal");
        if (isAdapterOS4) {
            if (null != mVDialog && mVDialog.isShowing()) {
                mVDialog.dismiss();
                mVDialog = null;
            }
            String exportStr = mContext.getResources().getString(R.string.dialog_tv_open_document_content, oldFileName, newFileName);
            i_2 builder = new com.torviria.widget.dialog.i_2(mContext, -2);
            builder
                    .v(exportStr)
                    .D(R.string.dialog_bt_submit, (dialog, which) -> {
                        CastSink.getInstance().openDocumentFile();
                    })
                    .x(R.string.cancel,
                            (dialog, which) -> {
                                CastSink.getInstance().cancelOpenDocumentFile();
                            });
            mVDialog = builder.c();
            Window mWindow = mVDialog.getWindow();
            if (mWindow != null) {
                mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                mWindow.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            mVDialog.setCancelable(false);
            mVDialog.setCanceledOnTouchOutside(false);
            mVDialog.show();
        } else {
            if (null != mCloseDialog && mCloseDialog.isShowing()) {
                mCloseDialog.dismiss();
                mCloseDialog = null;
                mCloseView = null;
            }
            if (CastUtils.isOs2Above()) {
                mCloseView = View.inflate(mContext, R.layout.dialog_page_close_connect_os2, null);
            } else {
                mCloseView = View.inflate(mContext, R.layout.dialog_page_close, null);
            }
            mCloseDialog = new AlertDialog.Builder(mContext, getThemeVigourLightDialogAlert(mContext)).setView(mCloseView).create();
            Window mWindow = mCloseDialog.getWindow();
            if (mWindow != null) {
                mWindow.setWindowAnimations(R.style.DeleteDialogAnimation);
                mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                mWindow.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            TextView close_content = (TextView) mCloseView.findViewById(R.id.tv_content);
            // Names are swapped against the ids: cancleTextView is bt_submit and confirms the
            // open, while submitTextView is bt_cancel and cancels it.
            TextView cancleTextView = (TextView) mCloseView.findViewById(R.id.bt_submit);
            setTalkBackClassName(cancleTextView);
            TextView submitTextView = (TextView) mCloseView.findViewById(R.id.bt_cancel);
            setTalkBackClassName(submitTextView);
            if (CastUtils.isOs2Above()) {
                close_content.setTypeface(HanYiFontUtils.setHanYiTypeface(80));
                cancleTextView.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
                submitTextView.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
            }
            submitTextView.setOnClickListener((v) -> {
                CastSink.getInstance().cancelOpenDocumentFile();
                if (null != mCloseDialog && mCloseDialog.isShowing()) {
                    mCloseDialog.dismiss();
                }
            });
            cancleTextView.setOnClickListener((v) -> {
                CastSink.getInstance().openDocumentFile();
                if (null != mCloseDialog && mCloseDialog.isShowing()) {
                    mCloseDialog.dismiss();
                }
            });
            mCloseDialog.setCancelable(false);
            mCloseDialog.setCanceledOnTouchOutside(false);
            String exportStr = mContext.getResources().getString(R.string.dialog_tv_open_document_content, oldFileName, newFileName);
            close_content.setText(exportStr);
            cancleTextView.setText(R.string.dialog_bt_submit);
            submitTextView.setText(R.string.cancel);
            mCloseDialog.show();
        }
    }

    /**
     * Shows a one-button notice with the dialog_tv_upload_cancel text; OK only closes it.
     * MSG_CLOSE_DIALOG shows it after a failed transfer.
     */
    public void showGotItDialogInternal() {
        EasyLog.debug(TAG, "showGotItDialogInternal");
        if (isAdapterOS4) {
            if (null != mVDialog && mVDialog.isShowing()) {
                mVDialog.dismiss();
                mVDialog = null;
            }
            i_2 builder = new com.torviria.widget.dialog.i_2(mContext, -1);
            builder.b0(R.string.dialog_tv_upload_cancel)
                    .x(R.string.dialog_tv_ok, (dialog, which) -> {
                        if (mVDialog != null && mVDialog.isShowing()) {
                            mVDialog.dismiss();
                        }
                    });
            mVDialog = builder.c();
            Window mWindow = mVDialog.getWindow();
            if (mWindow != null) {
                mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                mWindow.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            mVDialog.setCancelable(false);
            mVDialog.setCanceledOnTouchOutside(false);
            mVDialog.show();
        } else {
            if (null != mCloseDialog && mCloseDialog.isShowing()) {
                mCloseDialog.dismiss();
                mCloseDialog = null;
                mCloseView = null;
            }
            if (CastUtils.isOs2Above()) {
                mCloseView = View.inflate(mContext, R.layout.dialog_page_close_os2, null);
            } else {
                mCloseView = View.inflate(mContext, R.layout.dialog_page_close, null);
            }
            mCloseDialog = new AlertDialog.Builder(mContext, getThemeVigourLightDialogAlert(mContext)).setView(mCloseView).create();
            Window mWindow = mCloseDialog.getWindow();
            if (mWindow != null) {
                mWindow.setWindowAnimations(R.style.DeleteDialogAnimation);
                mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                mWindow.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (CastUtils.isOs2Above()) {
                    if (FtDeviceInfo.isPad()) {
                        mWindow.setGravity(Gravity.CENTER);
                    } else {
                        mWindow.setGravity(Gravity.BOTTOM);
                    }
                }
            }
            TextView close_content = (TextView) mCloseView.findViewById(R.id.tv_content);
            TextView closeOKTextView = (TextView) mCloseView.findViewById(R.id.bt_submit);
            setTalkBackClassName(closeOKTextView);
            // Below OS 2.0 the shared close layout has two buttons, so the second button and its
            // divider are hidden to leave OK alone.
            if (!CastUtils.isOs2Above()) {
                View submitTextView = mCloseView.findViewById(R.id.bt_cancel);
                submitTextView.setVisibility(View.GONE);
                View view = mCloseView.findViewById(R.id.view_line);
                view.setVisibility(View.GONE);
            }
            closeOKTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mCloseDialog && mCloseDialog.isShowing()) {
                        mCloseDialog.dismiss();
                    }
                }
            });
            mCloseDialog.setCancelable(false);
            mCloseDialog.setCanceledOnTouchOutside(false);
            close_content.setText(R.string.dialog_tv_upload_cancel);
            closeOKTextView.setText(R.string.dialog_tv_ok);
            mCloseDialog.show();
        }
    }

    /**
     * Shows the save-failure message with the file name and folder. Look opens the folder through
     * openFile, and OK only closes the dialog.
     */
    public void showFailedSaveFileDialogInternal(String fileName, String path) {
        EasyLog.debug(TAG, "showFailedSaveFileDialogInternal");
        if (isAdapterOS4) {
            if (null != mVDialog && mVDialog.isShowing()) {
                mVDialog.dismiss();
                mVDialog = null;
            }
            String targetPath = path;
            // A folder that ends in a backslash is trimmed before it is put into the message; the
            // Look action still receives the untrimmed path.
            if (null != targetPath && targetPath.length() > 1 && targetPath.endsWith("\\")) {
                targetPath = targetPath.substring(0, targetPath.length() - 2);
            }
            String str = mContext.getResources().getString(R.string.dialog_tv_save_failed, fileName, targetPath);
            i_2 builder = new com.torviria.widget.dialog.i_2(mContext, -2);
            builder
                    .v(str)
                    .D(R.string.dialog_tv_look,
                            (dialog, which) -> {
                                openFile(path);
                            })
                    .x(R.string.dialog_tv_ok,
                            (dialog, which) -> {
                            });
            mVDialog = builder.c();
            Window mWindow = mVDialog.getWindow();
            if (mWindow != null) {
                mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                mWindow.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            mVDialog.setCancelable(false);
            mVDialog.setCanceledOnTouchOutside(false);
            mVDialog.show();
        } else {
            if (null != mCloseDialog && mCloseDialog.isShowing()) {
                mCloseDialog.dismiss();
                mCloseDialog = null;
                mCloseView = null;
            }
            if (CastUtils.isOs2Above()) {
                mCloseView = View.inflate(mContext, R.layout.dialog_page_close_connect_os2, null);
            } else {
                mCloseView = View.inflate(mContext, R.layout.dialog_page_close, null);
            }
            mCloseDialog = new AlertDialog.Builder(mContext, getThemeVigourLightDialogAlert(mContext)).setView(mCloseView).create();
            Window mWindow = mCloseDialog.getWindow();
            if (mWindow != null) {
                mWindow.setWindowAnimations(R.style.DeleteDialogAnimation);
                mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                mWindow.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            TextView close_content = (TextView) mCloseView.findViewById(R.id.tv_content);
            TextView cancleTextView;
            TextView submitTextView;
            // Which id carries Look depends on the layout: on OS 2.0 bt_submit opens the folder
            // and bt_cancel is OK; below OS 2.0 the two are the other way round.
            if (CastUtils.isOs2Above()) {
                cancleTextView = (TextView) mCloseView.findViewById(R.id.bt_submit);
                submitTextView = (TextView) mCloseView.findViewById(R.id.bt_cancel);
                close_content.setTypeface(HanYiFontUtils.setHanYiTypeface(80));
                submitTextView.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
                cancleTextView.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
            } else {
                cancleTextView = (TextView) mCloseView.findViewById(R.id.bt_cancel);
                submitTextView = (TextView) mCloseView.findViewById(R.id.bt_submit);
            }
            setTalkBackClassName(cancleTextView);
            setTalkBackClassName(submitTextView);
            submitTextView.setOnClickListener((v) -> {
                if (null != mCloseDialog && mCloseDialog.isShowing()) {
                    mCloseDialog.dismiss();
                }
            });
            cancleTextView.setOnClickListener((v) -> {
                openFile(path);
                if (null != mCloseDialog && mCloseDialog.isShowing()) {
                    mCloseDialog.dismiss();
                }
            });
            mCloseDialog.setCancelable(false);
            mCloseDialog.setCanceledOnTouchOutside(false);
            String targetPath = path;
            if (null != targetPath && targetPath.length() > 1 && targetPath.endsWith("\\")) {
                targetPath = targetPath.substring(0, targetPath.length() - 2);
            }

            String str = mContext.getResources().getString(R.string.dialog_tv_save_failed, fileName, targetPath);
            close_content.setText(str);
            cancleTextView.setText(R.string.dialog_tv_look);
            submitTextView.setText(R.string.dialog_tv_ok);
            mCloseDialog.show();
        }
    }

    /**
     * Lets DisplayService prepare first when an instance exists, and then starts the file
     * manager's FILE_OPEN action with the path. NEW_TASK is needed to start an activity from a
     * context that may not be an Activity, and CLEAR_TASK starts it in a new task. If no activity
     * handles the action, startActivity throws.
     */
    public void openFile(String path) {
        EasyLog.debug(TAG, "openFile:" + path);
        if (null != DisplayService.getInstance()) {
            DisplayService.getInstance().prepareOpenFile();
        }
        Intent intent = new Intent();
        intent.setAction("com.android.filemanager.FILE_OPEN");
        intent.putExtra("from", "com.vivo.castmodule");
        intent.putExtra("FilePathToBeOpenAfterScan", path);
        intent.putExtra("directBack", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Closes all three dialogs but keeps their references, the registered callback and mIsInit, so
     * a later init call does nothing.
     */
    public void deInit() {
        if (null != mDropTransformDialog && mDropTransformDialog.isShowing()) {
            mDropTransformDialog.dismiss();
        }
        if (null != mCloseDialog && mCloseDialog.isShowing()) {
            mCloseDialog.dismiss();
        }
        if (null != mVDialog && mVDialog.isShowing()) {
            mVDialog.dismiss();
        }
    }

    /**
     * Closes and forgets the dialog of the current style that holds close, got-it and failure
     * prompts: mVDialog on OS 4.0 and mCloseDialog otherwise. mDropTransformDialog is left open.
     */
    public void dismissDialog() {
        if (isAdapterOS4) {
            if (null != mVDialog && mVDialog.isShowing()) {
                mVDialog.dismiss();
                mVDialog = null;
            }
        } else {
            if (null != mCloseDialog && mCloseDialog.isShowing()) {
                mCloseDialog.dismiss();
                mCloseDialog = null;
                mCloseView = null;
            }
        }
    }

    /**
     * Opening and saving share the same progress dialog and differ only in the text.
     */
    public void showOpenFileDialog() {
        String exportStr = mContext.getResources().getString(R.string.toast_file_opening);
        EasyLog.info(TAG, exportStr);
        showOpenPhoneFileDialog(exportStr);
    }

    public void showSaveFileDialog() {
        String exportStr = mContext.getResources().getString(R.string.dialog_tv_saving_file);
        EasyLog.info(TAG, exportStr);
        showOpenPhoneFileDialog(exportStr);
    }

    /**
     * Progress dialog for opening or saving a phone file, with only a Cancel button. Cancel posts
     * MSG_CANCEL_TRNASFORM, which closes the dialog and lets cancelTransform act on the open or
     * save type.
     */
    public void showOpenPhoneFileDialog(String exportStr) {
        EasyLog.debug(TAG, "showOpenPhoneFileDialog");
        if (isAdapterOS4) {
            if (null != mVDialog && mVDialog.isShowing()) {
                mVDialog.dismiss();
                mVDialog = null;
            }
            i_2 builder = new com.torviria.widget.dialog.i_2(mContext, -1);
            builder.I(exportStr)
                    .x(R.string.cancel, (dialog, which) -> {
                        mMainHandler.sendEmptyMessage(DropDialogManager.MSG_CANCEL_TRNASFORM);
                    }).R();
            mProgressBar = (VProgressBar) builder.m();
            mProgressTextview = builder.i();
            mVDialog = builder.c();
            Window mWindow = mVDialog.getWindow();
            if (mWindow != null) {
                mWindow.setWindowAnimations(R.style.DeleteDialogAnimation);
                mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                mWindow.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            mVDialog.setCancelable(false);
            mVDialog.setCanceledOnTouchOutside(false);
            mVDialog.show();
        } else {
            if (null != mDropTransformDialog && mDropTransformDialog.isShowing()) {
                mDropTransformDialog.dismiss();
                mDropTransformDialog = null;
                mTransformView = null;
            }
            TextView cancelTextView;
            if(CastUtils.isOs2Above()){
                mTransformView = View.inflate(mContext, R.layout.dialog_download_progress_os2, null);
                mDropTransformDialog = new AlertDialog.Builder(mContext, getThemeVigourLightDialogAlert(mContext)).setView(mTransformView).create();
                // The OS 2.0 layout's only button takes the confirm colour, since it is the sole
                // action.
                int color = mContext.getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_text_ok);
                cancelTextView = (TextView) mTransformView.findViewById(R.id.bt_cancel);
                cancelTextView.setTextColor(color);
            }else {
                mTransformView = View.inflate(mContext, R.layout.dialog_download_progress, null);
                mDropTransformDialog = new AlertDialog.Builder(mContext, getThemeVigourLightDialogAlert(mContext)).setView(mTransformView).create();
                cancelTextView = (TextView) mTransformView.findViewById(R.id.bt_cancel);
            }
            Window mWindow = mDropTransformDialog.getWindow();
            if (mWindow != null) {
                mWindow.setWindowAnimations(R.style.DeleteDialogAnimation);
                mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                mWindow.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            mDropTransformDialog.setCancelable(false);
            mDropTransformDialog.setCanceledOnTouchOutside(false);
            TextView tvContent = (TextView) mTransformView.findViewById(R.id.tv_content);
            ProgressBar pdDownloadProgress = (ProgressBar) mTransformView.findViewById(R.id.pd_download_progress);
            TextView tvProgressValue = (TextView) mTransformView.findViewById(R.id.tv_progress_value);
            setTalkBackClassName(cancelTextView);
            if (CastUtils.isOs2Above()) {
                tvContent.setTypeface(HanYiFontUtils.setHanYiTypeface(80));
                cancelTextView.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
            } else {
                mTransformView.findViewById(R.id.view_line).setVisibility(View.GONE);
            }
            // The submit button is hidden in both layouts, and below OS 2.0 the divider is hidden
            // too, leaving Cancel alone.
            mTransformView.findViewById(R.id.bt_submit).setVisibility(View.GONE);
            cancelTextView.setOnClickListener((v) -> {
                mMainHandler.sendEmptyMessage(MSG_CANCEL_TRNASFORM);
            });
            tvContent.setText(exportStr);
            cancelTextView.setText(R.string.cancel);
            pdDownloadProgress.setProgress(0);
            tvProgressValue.setText("0%");
            mDropTransformDialog.show();

        }

    }

    /**
     * Tells the user that the target app lacks storage permission, naming the app from
     * mLastDropPkg, and offers to open that app's settings page. In the older style, if the
     * transform dialog is showing when this runs, it is only dismissed and no permission dialog is
     * shown on this call.
     */
    @SuppressLint("NewApi")
    private void showPermissionDialog() {
        EasyLog.info(TAG, "not has permision");
        if (isAdapterOS4) {
            if (null != mVDialog && mVDialog.isShowing()) {
                mVDialog.dismiss();
                mVDialog = null;
            }
            String appName = PcMirroringUtil.getAppNameByPackageName(mContext, mLastDropPkg);
            i_2 builder = new com.torviria.widget.dialog.i_2(mContext, -2);
            builder.H(R.string.display_service_title_text_floating_screen)
                    .v(mContext.getString(R.string.storage_permission_denied, appName))
                    .D(R.string.customize_dialog_btn, (dialog, which) -> {
                        PackageInfoUtils.startInstalledAppDetails(mContext, mLastDropPkg, true);
                    })
                    .x(R.string.cancel, (dialog, which) -> {
                    });
            mVDialog = builder.c();
            Window mWindow = mVDialog.getWindow();
            if (mWindow != null) {
                mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                mWindow.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            mVDialog.setCancelable(false);
            mVDialog.setCanceledOnTouchOutside(false);
            mVDialog.show();
        } else {
            if (null != mDropTransformDialog && mDropTransformDialog.isShowing()) {
                mDropTransformDialog.dismiss();
                mDropTransformDialog = null;
                return;
            }
            if (CastUtils.isOs2Above()) {
                mTransformView = View.inflate(mContext, R.layout.dialog_page_permission_os2, null);
            } else {
                mTransformView = View.inflate(mContext, R.layout.dialog_page_permission, null);
            }
            mDropTransformDialog = new AlertDialog.Builder(mContext, getThemeVigourLightDialogAlert(mContext)).setView(mTransformView).create();
            Window mWindow = mDropTransformDialog.getWindow();
            if (mWindow != null) {
                mWindow.setWindowAnimations(R.style.DeleteDialogAnimation);
                mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                mWindow.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (CastUtils.isOs2Above()) {
                    if (FtDeviceInfo.isPad()) {
                        mWindow.setGravity(Gravity.CENTER);
                    } else {
                        mWindow.setGravity(Gravity.BOTTOM);
                    }
                }
            }
            mDropTransformDialog.setCancelable(false);
            mDropTransformDialog.setCanceledOnTouchOutside(false);
            TextView title = (TextView) mTransformView.findViewById(R.id.tv_title);
            TextView content = (TextView) mTransformView.findViewById(R.id.tv_content);
            TextView cancelTextView = (TextView) mTransformView.findViewById(R.id.bt_cancel);
            setTalkBackClassName(cancelTextView);
            TextView submitTextview = (TextView) mTransformView.findViewById(R.id.bt_submit);
            setTalkBackClassName(submitTextview);
            if (CastUtils.isOs2Above()) {
                title.setTypeface(HanYiFontUtils.setHanYiTypeface(80));
                cancelTextView.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
                submitTextview.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
            }
            title.setText(R.string.display_service_title_text_floating_screen);
            submitTextview.setText(R.string.customize_dialog_btn);
            String appName = PcMirroringUtil.getAppNameByPackageName(mContext, mLastDropPkg);
            content.setText(mContext.getString(R.string.storage_permission_denied, appName));

            cancelTextView.setOnClickListener((v) -> {
                if (null != mDropTransformDialog && mDropTransformDialog.isShowing()) {
                    mDropTransformDialog.dismiss();
                }
            });
            submitTextview.setOnClickListener((v) -> {
                PackageInfoUtils.startInstalledAppDetails(mContext, mLastDropPkg, true);
                mDropTransformDialog.dismiss();
            });
            mDropTransformDialog.show();
        }

    }

    /**
     * A null window is ignored. In full-screen mode the immersive-sticky flags keep the status and
     * navigation bars hidden while the dialog is up, so opening it does not bring the bars back.
     */
    private void setDialogWindowInfo(Window dialogWindow, boolean fullScreenStatus) {
        if (null == dialogWindow) {
            return;
        }
        dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (fullScreenStatus) {
            int vis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            dialogWindow.getDecorView().setSystemUiVisibility(vis);
        }
    }

    /**
     * Looks up the platform alert theme by its fully qualified name. getIdentifier returns 0 when
     * no such style exists; in that case, as with a null context, the module's own
     * Theme_Alert_Dialog is used.
     */
    private int getThemeVigourLightDialogAlert(Context mContext) {
        if (mContext == null) {
            return R.style.Theme_Alert_Dialog;
        }
        int resId = mContext.getResources().getIdentifier("vivo:style/Theme.Vigour.Light.Dialog.Alert", "null", mContext.getApplicationContext().getPackageName());
        if (resId > 0) {
            return resId;
        } else {
            return R.style.Theme_Alert_Dialog;
        }
    }

    /**
     * Same lookup as getThemeVigourLightDialogAlert, for the slide variant used by the OS 2.0
     * disconnect dialog.
     */
    private int getThemeVigourLightDialogAlertSlide(Context mContext) {
        if (mContext == null) {
            return R.style.Theme_Alert_Dialog;
        }
        int resId = mContext.getResources().getIdentifier("vivo:style/Theme.Vigour.Light.Dialog.Alert.Slide", "null", mContext.getApplicationContext().getPackageName());
        if (resId > 0) {
            return resId;
        } else {
            return R.style.Theme_Alert_Dialog;
        }
    }

    /**
     * Registers, through ViewCompat.o0, an a_2 object whose onInitializeAccessibilityNodeInfo
     * first runs the default setup and then passes Button's class name to info.V.
     */
    private void setTalkBackClassName(View view) {
        ViewCompat.o0(view, new a_2() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull o_2 info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.V(Button.class.getName());
            }
        });
    }

    /**
     * Resets only the file counters, so isFileInTransit returns false; the other transfer state is
     * untouched.
     */
    public void initFileTransitInfo() {
        mFileCount = 0;
        mFileSuccessCount = 0;
    }

    //以下是文件拖拽过程中的通知栏处理。

    /**
     * 判断是否有文件在传输
     *
     * @return true:有文件正在传输
     */
    public boolean isFileInTransit() {
        // True only when a batch size is known and not every file succeeded. Example: 3 files with
        // 1 success gives true; 3 of 3 gives false; a count of 0 gives false whatever the success
        // count.
        boolean isFileInTransit = false;
        EasyLog.debug(TAG, "mFileCount:", mFileCount, "     mFileSuccessCount:", mFileSuccessCount);
        if (mFileCount != 0 && mFileCount != mFileSuccessCount) {
            isFileInTransit = true;
        }
        return isFileInTransit;
    }

    /**
     * 发送文件传输失败通知栏
     */
    public void sendFileTransitFailNotification() {
        // Shows a failure notification only while files are still in transit. On pads it is
        // skipped when files were dragged to the source, and a dialog still marked as showing is
        // closed first. isNotification is cleared so that later progress messages do not overwrite
        // this notification.
        if (!isFileInTransit()) {
            return;
        }
        if (FtDeviceInfo.isPad()) {
            if (isDragFileToSource) {
                EasyLog.debug(TAG, "sendFileTransitFailNotification isDragFileToSource.");
                return;
            }
            //先关闭文件传输弹框，再发送传输失败通知
            if (mIsShowDialog) {
                dismissDialog();
            }
        }
        isNotification = false;
        EasyLog.debug(TAG, "sendFileTransitFailNotification");
        mBuilder = getNotificationBuilder(notificationChannelId);
        // The title depends on whether P2PManager reports connect status 0.
        String tipText = P2PManager.getInstance().getDeviceConnectStatus() == 0 ? mContext.getResources().getString(R.string.cast_module_file_transfers_tip)
                : mContext.getResources().getString(R.string.cast_module_notice_file_transfers_title);
        mBuilder.k(tipText);
        String textContent = getFileTransitFailNotificationContentText(mFileCount, mFileSuccessCount);
        // The Look action and the builder's i call with the same PendingIntent are added only when
        // at least one file succeeded, since only then is there a saved file to open.
        if (mFileSuccessCount > 0) {
            PendingIntent openProgress = getOpenFilePathIntent(106, mSavaPath, dialogType);
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(getSmallIcon(), mContext.getResources().getString(R.string.dialog_tv_look), openProgress).build();
            mBuilder.b(action);
            mBuilder.i(openProgress);
        }
        mBuilder.j(textContent);
        mBuilder.r(false);
        mNotification = mBuilder.c();
        mNotificationManager.notify(R.string.notification_content, mNotification);
    }

    /**
     * 初始化文件传输通知栏，并通知通知栏
     */
    @SuppressLint("StringFormatInvalid")
    private void initNotification() {
        // The existing channel is deleted and the manager reference dropped;
        // getNotificationBuilder then fetches the manager again and recreates the channel with the
        // settings it defines.
        if (mNotificationManager != null) {
            mNotificationManager.deleteNotificationChannel(notificationChannelId);
            mNotificationManager = null;
        }
        // From here on, MSG_UPDATE_PROGRESS and MSG_FINISH_TRANSFORM also write to the
        // notification.
        isNotification = true;
        mBuilder = getNotificationBuilder(notificationChannelId);
        mBuilder.s(true);
        mBuilder.r(false);
        mBuilder.w(getSmallIcon());
        mBuilder.y(System.currentTimeMillis());
        String tipText = mContext.getResources().getString(R.string.dialog_tv_content, String.valueOf(mFileCount)) + "  0%";
        mBuilder.k(tipText);
        mBuilder.j("0%");
        mBuilder.setProgress(100, 0, false);
        // The Cancel action broadcasts request code 105 with the current dialogType to this
        // package's receiver. FLAG_IMMUTABLE means the receiver cannot change the intent.
        Intent cancelIntent = new Intent("com.vivo.castmodule.common.NotificationBroadcastReceiver.action");
        cancelIntent.putExtra("NOTIFICATION_INTENT_CONNECT_ID_TAG", 105);
        cancelIntent.putExtra("DialogType", dialogType);
        cancelIntent.setPackage(mContext.getPackageName());
        PendingIntent cancelProgress = PendingIntent.getBroadcast(mContext, 105,
                cancelIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(getSmallIcon(), mContext.getResources().
                getString(R.string.dialog_bt_upload_cancel), cancelProgress).build();
        mBuilder.b(action);
        mNotification = mBuilder.c();
        mNotificationManager.notify(R.string.notification_content, mNotification);
    }

    /**
     * 拿通知栏样式
     *
     * @return 通知栏样式
     */
    private NotificationCompat.Builder getNotificationBuilder
    (String channelID) {
        // Creates a new builder on the given channel and makes sure the channel exists with high
        // importance, no lights or vibration, private lock-screen visibility, a badge and Do Not
        // Disturb bypass. It also stores the summary icon in the extras bundle. It sets
        // mNotificationManager as a side effect, which the callers rely on.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,
                channelID)
                .f(true)
                .n(Color.WHITE)
                .w(getSmallIcon());
        mNotificationManager = getNotificationManager();
        String CHANNEL_NAME = mContext.getResources().getString(R.string.cast_module_notification_send_channel_name);
        builder.h(channelID);
        NotificationChannel channel = new NotificationChannel(channelID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH);
        channel.canBypassDnd();//可否绕过，请勿打扰模式
        channel.enableLights(false);//闪光
        channel.enableVibration(false);//振动
        channel.shouldShowLights();//是否会闪光
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setShowBadge(true);//桌面launcher消息角标
        channel.setBypassDnd(true);//设置该渠道消息无视请勿打扰
        // For a channel id that already exists, createNotificationChannel keeps the existing
        // importance and other settings, so these values apply fully only after initNotification
        // has deleted the channel.
        mNotificationManager.createNotificationChannel(channel);
        Bundle bundle = new Bundle();
        int iconResId = getNotificationIcon();
        bundle.putInt("vivo.summaryIconRes", iconResId);
        builder.o(bundle);
        builder.y(System.currentTimeMillis());
        builder.n(Color.WHITE);
        builder.r(true);
        // The priority call only matters below Android 8.0, where channels do not exist; from 8.0
        // the channel's importance decides.
        if (GlobalSettings.isUseScreenCoreSdkAndroidV()) {
            builder.x(NotificationCompat.PRIORITY_HIGH);
        }
        return builder;
    }

    /**
     * Fetched lazily and cached; initNotification resets the cache before each background
     * transfer.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    /**
     * Reads the summary icon from the sink or source config, chosen by mDeviceType; returns 0 when
     * that config is null.
     */
    private int getNotificationIcon() {
        CastConfig config;
        if (mDeviceType == 1) {
            config = CastSinkManagerImpl.getInstance().getCastConfig();
        } else {
            config = CastSourceManagerImpl.getInstance().getCastConfig();
        }
        if (config != null) {
            return config.getNotificationIconResId();
        }
        return 0;
    }

    /**
     * Same config choice as getNotificationIcon, for the small icon; 0 when no config is
     * available.
     */
    private int getSmallIcon() {
        CastConfig config;
        if (mDeviceType == 1) {
            config = CastSinkManagerImpl.getInstance().getCastConfig();
        } else {
            config = CastSourceManagerImpl.getInstance().getCastConfig();
        }
        if (config != null) {
            return config.getNotificationSmallIconResId();
        }
        return 0;
    }

    /**
     * Builds the same open-file broadcast as the Look action in MSG_FINISH_TRANSFORM; the id
     * serves both as the extra and as the PendingIntent request code.
     */
    private PendingIntent getOpenFilePathIntent(int id, String savePath, DialogType dialogType) {
        Intent openIntent = new Intent("com.vivo.castmodule.common.NotificationBroadcastReceiver.action");
        openIntent.putExtra("NOTIFICATION_INTENT_CONNECT_ID_TAG", id);
        openIntent.putExtra("FilePath", "" + savePath);
        openIntent.putExtra("DialogType", dialogType);
        openIntent.setPackage(mContext.getPackageName());
        return PendingIntent.getBroadcast(mContext, id,
                openIntent, PendingIntent.FLAG_IMMUTABLE);
    }


    /**
     * Removes the transfer notification by id using the given context's NotificationManager, not
     * the cached one.
     */
    private void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }


    @SuppressLint("StringFormatMatches")
    private String getFileTransitFailNotificationContentText(int allFileCount, int transferSuccessFileCount) {
        int transferFailFileCount = allFileCount - transferSuccessFileCount;
        String contentText;
        if (transferSuccessFileCount > 0) {
            if (transferSuccessFileCount == 1 && transferFailFileCount == 1) {
                contentText = mContext.getResources().getString(
                        R.string.cast_module_notice_file_transfers_content_fail_and_success_1, String.valueOf(transferSuccessFileCount), String.valueOf(transferFailFileCount));
            } else if (transferSuccessFileCount == 1 && transferFailFileCount > 1) {
                contentText = mContext.getResources().getString(
                        R.string.cast_module_notice_file_transfers_content_fail_and_success_2, String.valueOf(transferSuccessFileCount), String.valueOf(transferFailFileCount));
            } else if (transferSuccessFileCount > 1 && transferFailFileCount == 1) {
                contentText = mContext.getResources().getString(
                        R.string.cast_module_notice_file_transfers_content_fail_and_success_3, String.valueOf(transferSuccessFileCount), String.valueOf(transferFailFileCount));
            } else {
                contentText = mContext.getResources().getString(
                        R.string.cast_module_notice_file_transfers_content_fail_and_success_4, String.valueOf(transferSuccessFileCount), String.valueOf(transferFailFileCount));
            }
        } else {
            if (allFileCount == 1) {
                contentText = mContext.getResources().getString(
                        R.string.cast_module_notice_file_transfers_content_fail_1, String.valueOf(allFileCount));
            } else {
                contentText = mContext.getResources().getString(
                        R.string.cast_module_notice_file_transfers_content_fail_2, String.valueOf(allFileCount));
            }
        }
        return contentText;
    }

    /**
     * Tells the peer that the transfer stopped, using the binary event or the text message
     * depending on isNewMsgCmd. Phone-to-PC types also stop the sink monitor, send the failure
     * notification and then reset the counters; that order matters because the notification reads
     * the counts. PC-to-phone types also clear the drop task. Save only sets a flag, and a null or
     * other type is only logged.
     */
    public void cancelTransform(DialogType dialogType) {
        EasyLog.debug(TAG, "cancelTransform  dialogType:" + dialogType);
        if (dialogType == DialogType.DROP_FILE_PHONE_TO_PC || dialogType == DialogType.DROP_FILE_PHONE_INSERT_PC) {
            EasyLog.debug(TAG, "cancelTransform");
            CastSink.getInstance().cancelSinkFrameworkMonitor();
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                CastSink.getInstance().sendBinaryEventToSource(new TextEvent2((short) 116));
            } else {
                CastSink.getInstance().sendEventToSource(CANCEL_UPLOAD_OR_DWONLOAD);
            }
            sendFileTransitFailNotification();
            initFileTransitInfo();
        } else if (dialogType == DialogType.DROP_FILE_PC_TO_PHONE || dialogType == DialogType.DROP_FILE_PC_INSERT_PHONE) {
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                CastSource.getInstance().sendBinaryEventToSink(new TextEvent2((short) 1006));
            } else {
                CastSource.getInstance().sendTextMessageToSink("PC_TO_PHONE_UPLOAD_FILE_CHNCEL:");
            }
            EasyLog.debug(TAG, "cancelTransform");
            CastSource.getInstance().notifyEndDropAndDropTaskManagerClear();
        } else if (dialogType == DialogType.OPEN_PHONE_FILE) {
            EasyLog.debug(TAG, "cancelTransform");
            CastSink.getInstance().cancelSinkFrameworkMonitor();
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                CastSink.getInstance().sendBinaryEventToSource(new TextEvent2((short) 116));
            } else {
                CastSink.getInstance().sendEventToSource(CANCEL_UPLOAD_OR_DWONLOAD);
            }
        } else if (dialogType == DialogType.SAVE_FILE_TO_PHONE) {

            CastSink.getInstance().setUpFileCancelled(true);
        } else {
            EasyLog.debug(TAG, " dialogType" + dialogType);
        }
    }

    /**
     * Cancels an insert transfer when another app comes to the foreground. It returns early before
     * init, when no transfer is running, for the non-insert types, and when the foreground page is
     * the drop target. The cancel is posted only while the older-style transform dialog is showing
     * and the screen is on and unlocked, and a queued duplicate is dropped first.
     */
    public void mNotifyPageChanged(String curPageName) {
        EasyLog.debug(TAG, "mNotifyPageChanged curForegroundPkg:" + curPageName);
        if (!mIsInit) {
            return;
        }
        if (dialogType == null) {
            return;
        }
        EasyLog.debug(TAG, "notifyPageChanged");
        if (dialogType == DialogType.DROP_FILE_PC_TO_PHONE || dialogType == DialogType.DROP_FILE_PHONE_TO_PC || dialogType == DialogType.OPEN_PHONE_FILE || dialogType == DialogType.SAVE_FILE_TO_PHONE) {
            return;
        }
        if (mLastDropPkg.equals(curPageName)) {
            return;
        }

        if (null != mDropTransformDialog && mDropTransformDialog.isShowing()) {
            if (!CastSource.getInstance().isScreenOff() && !CastSource.getInstance().isScreenLocked()) {
                mMainHandler.removeMessages(MSG_PAGE_CHANGED);
                mMainHandler.sendEmptyMessage(MSG_PAGE_CHANGED);
            }
        }
    }
}
