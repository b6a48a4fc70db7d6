/*
 * Handles control messages that a casting source device sends to this sink. They arrive either as
 * binary frames whose first short is the message type, or as text frames made of a string prefix
 * and a JSON or plain payload. Both entry points parse the payload and pass it to app callbacks,
 * the sink singletons, the event bus, or a main-looper handler that delivers notification and drag
 * results on the UI thread. Open-file requests share three pieces of state: the last accepted
 * item, a busy flag, and the task queue of opened documents. Binary type 6 runs a clock-offset
 * measurement over several rounds and keeps its progress in instance fields.
 */
package com.vivo.castsdk.sink;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.castmodule.CastTask;
import com.vivo.castmodule.FileCallback;
import com.vivo.castmodule.TaskQueue;
import com.vivo.castsdk.common.ReportKeyNodeLogCallBackManager;
import com.vivo.castsdk.common.protacal.BinaryEvent;
import com.vivo.castsdk.common.protacal.StateEvent;
import com.vivo.castsdk.common.utils.FileUtils;
import com.vivo.castsdk.common.utils.MimeUtils;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.ProgressManager;
import com.vivo.castsdk.sdk.common.eventbus.ConfigScreenStatusEvent;
import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.gson.DropItem;
import com.vivo.castsdk.sdk.common.gson.DropItems;
import com.vivo.castsdk.sdk.common.gson.InputInfo;
import com.vivo.castsdk.sdk.common.gson.NotificationContent;
import com.vivo.castsdk.sdk.common.gson.PhoneConfigInfo;
import com.vivo.castsdk.sdk.common.gson.ReportEventConnectInfo;
import com.vivo.castsdk.sdk.common.gson.SourceConnectWaitTimeInfo;
import com.vivo.castsdk.sdk.common.gson.SourceStatusInfo;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.sink.IReceiveNotificationCallback;
import com.vivo.castsdk.sdk.sink.ISinkAppDragCallback;
import com.vivo.castsdk.sdk.sink.ISinkAppInputCallback;
import com.vivo.castsdk.sdk.sink.ISinkAppPrivacyCallback;
import com.vivo.castsdk.sdk.sink.ISinkConnectionCallback;
import com.vivo.castsdk.sink.editsync.EditDocumentFileSyncActivity;
import com.vivo.castsdk.sink.editsync.EditSyncUtil;
import com.vivo.castsdk.sink.network.NetClientProxy;
import com.vivo.castsdk.sink.network.OnHttpServiceCallBack;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.easy.logger.EasyLog;

import io.netty.buffer.ByteBuf;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eventbus.EventBusHolder;

/**
 * The callbacks start out null and are filled by the setters at the bottom. Drag and notification
 * results are delivered only through mHandler, so they always reach the app on the main thread,
 * whichever thread called onByteStringMessage or onMessage.
 */
public class SourceMessageHandler {

    public static final String TAG = SourceMessageHandler.class.getSimpleName();

    private ICastSinkInnerCallback mCallback;
    private ISinkAppDragCallback mDragCallback;
    private ISinkAppInputCallback mInputCallback;
    private ISinkAppPrivacyCallback mPrivacyCallback;
    private ISinkConnectionCallback mWifiDisconnectedCallback;

    /**
     * These are the what codes for mHandler. Only RECEIVED_NOTIFICATION, RECEIVED_ITEMS and
     * RECEIVED_TEXT have a case in handleMessage, so a message with any other code reaches the
     * empty default and does nothing.
     */
    public static final int RECEIVED_NOTIFICATION = 1;
    private static final int RECEIVED_ITEMS = 2;
    private static final int RECEIVED_TEXT = 3;
    private static final int REMOVE_NOTIFICATION = 4;

    public static final int BUFFER_SIZE = 16 * 1024; // 16k Buffer Size

    /**
     * Number of sync requests sent in one time-sync round. The first trigger adds no sample, and
     * each of the NUM replies adds one, so a finished round holds NUM offsets (see case 6).
     */
    public static final int NUM = 12;


    private static final String DESCRIPTION_DRAG = "drag file";
    private static final String MIME_TYPE_TEXT_PLAIN = "text/plain";

    private static final Gson gson = new Gson();
    /**
     * The item from the most recent open-file request that passed the busy and upload checks. The
     * download callbacks in downloadFileToSink read it when they start the viewer and write the
     * report. It stays set after the download ends, so later rejected requests report this older
     * item.
     */
    private DropItem mOpenFilePass;

    /**
     * Built once per instance from the public Downloads directory plus a fixed subfolder name.
     */
    private String defaultDownloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "投屏";
    /**
     * Set to true before an open-file download starts and back to false in either download
     * callback. While it is true, new open requests are rejected through
     * fileHasBeenOpenedAndOccupied.
     */
    public boolean mIsOpenFile = false;

    /**
     * Counts the sync requests still to be sent in the current round. It equals NUM when no round
     * is running, which is how case 6 tells a fresh trigger from a reply.
     */
    public int syncTimes = NUM;
    /**
     * Wall-clock time at which the latest sync request was sent. Half of the elapsed time until
     * the reply is used as the one-way delay.
     */
    private long starTime = 0;

    /**
     * Offset samples collected during one sync round. They are sorted and trimmed when the round
     * ends, then cleared for the next round.
     */
    private List<Float> offsetList = new ArrayList<>();

    /**
     * Bound to the main looper, so the app callbacks below run on the UI thread even when the
     * network or background threads post the messages.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RECEIVED_NOTIFICATION:
                    IReceiveNotificationCallback cb = CastSinkManager.get().getReceiveNotificationCallback();
                    if(cb != null){
                        EasyLog.trace(TAG, "start doTrigger");
                        // The notification type defaults to 1 and becomes 5 only when the string
                        // form of the message object equals CastSettingManager.LINK_PACKAGE_NAME.
                        String packageName = msg.obj.toString();
                        int notificationType = 1;
                        if (!TextUtils.isEmpty(packageName) && CastSettingManager.LINK_PACKAGE_NAME.equals(packageName)) {
                            notificationType = 5;
                        }
                        // The object posted for this code is the NotificationContent parsed by
                        // binary type 1010 or by the NOTIFY_RECEIVED_NOTIFICATION text prefix.
                        NotificationContent notificationContent = (NotificationContent) msg.obj;
                        cb.onNotificationReceive(
                                notificationContent.getPackageName(),
                                notificationContent.getUnReadCount(),
                                notificationContent.getPendingIntentId(),
                                notificationType, notificationContent.getAppIcon());
                    }else {
                        EasyLog.d(TAG, "EMPTY NOTIFICATION CB!");
                    }
                    break;
                case RECEIVED_ITEMS:
                    if (mDragCallback != null) {
                        // The items are not carried in the message. They are read from
                        // SinkFrameworkMonitor, which case 1007 or the NOTIFY_DRAG_START_FROM_PC
                        // prefix fills before posting RECEIVED_ITEMS.
                        ArrayList<DropItem> items = SinkFrameworkMonitor.getInstance().getDropItems();
                        mDragCallback.onAppDragStartedFromSource(items, null);
                    }
                    break;
                case RECEIVED_TEXT:
                    if (mDragCallback != null) {
                        // For a text drag the item list is null and the text comes from msg.obj.
                        // For a file drag the opposite holds.
                        mDragCallback.onAppDragStartedFromSource(null, msg.obj.toString());
                    }
                    break;
                default:
            }
        }

        ;
    };


    /**
     * Asks NetClientProxy for a thumbnail of the first binary-channel drop item. onTransport
     * stores the decoded bitmap on CastSinkManager. RECEIVED_ITEMS is posted on both success and
     * failure, so the drag always starts, with or without a preview.
     */
    private void downloadDropItemThumbnail(DropItem dropItem) {
        NetClientProxy.getInstance().downloadThumbnail(dropItem.savePath, new OnHttpServiceCallBack() {
            @Override
            public void onTransport(byte[] bytes) {
                EasyLog.infoArgs(TAG, "downloadThumbnail onTransport: bytes.length ", bytes.length);
                // BitmapFactory returns null for bytes it cannot decode, so a bad payload leaves a
                // null bitmap instead of throwing.
                CastSinkManager.get().setBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }

            @Override
            public void onFailed() {
                EasyLog.info(TAG, "downloadThumbnail onFailure: ");
                mHandler.sendEmptyMessage(RECEIVED_ITEMS);
            }

            @Override
            public void onSuccess() {
                EasyLog.info(TAG, "downloadThumbnail onSuccess: ");
                mHandler.sendEmptyMessage(RECEIVED_ITEMS);
            }
        });
    }

    /**
     * Same thumbnail flow as downloadDropItemThumbnail, used for drags announced on the text
     * channel. Again, both outcomes post RECEIVED_ITEMS.
     */
    private void downloadDragItemThumbnail(DropItem dropItem) {
        NetClientProxy.getInstance().downloadThumbnail(dropItem.savePath, new OnHttpServiceCallBack() {
            @Override
            public void onTransport(byte[] bytes) {
                EasyLog.infoArgs(TAG, "downloadThumbnail onTransport: bytes.length ", bytes.length);
                CastSinkManager.get().setBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }

            @Override
            public void onFailed() {
                EasyLog.info(TAG, "downloadThumbnail onFailure: ");
                mHandler.sendEmptyMessage(RECEIVED_ITEMS);
            }

            @Override
            public void onSuccess() {
                EasyLog.info(TAG, "downloadThumbnail onSuccess: ");
                mHandler.sendEmptyMessage(RECEIVED_ITEMS);
            }
        });
    }

    /**
     * Pulls the file described by mOpenFilePass from the source and opens it locally. Callers must
     * set mOpenFilePass first. Office documents go to EditDocumentFileSyncActivity and other files
     * go to the album viewer, and each outcome is reported through the key-node log callback.
     */
    public void downloadFileToSink() {
        // The flag is raised before the download begins, so any open request that arrives
        // meanwhile hits the isOpenFile guard in the message handlers.
        setIsOpenFile(true);
        // 从source拉去文件
        SinkFrameworkMonitor.getInstance().downloadFiles(mOpenFilePass, null, null, new FileCallback() {
            @Override
            @SuppressLint("SecDev_Intent_06")
            public void onFileReady(File file) {
                EasyLog.info(TAG, "打开文件"+file.getAbsolutePath());
                setIsOpenFile(false);
                // Adding a CastTask marks a document as open. While the queue is non-empty, later
                // office-document open requests are refused with openDocumentFile instead of being
                // downloaded.
                if (MimeUtils.isVivoOfficeFile(mOpenFilePass.mimeType)) {
                    TaskQueue.getInstance().getTasks().add(new CastTask());
                    Intent openIntent = new Intent(CastContextProvider.getInstance().getContext(), EditDocumentFileSyncActivity.class);
                    openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // NEW_TASK is required because the context from CastContextProvider is not an
                    // Activity. CLEAR_TASK replaces any earlier instance of the edit activity's
                    // task.
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    openIntent.putExtra("fileAbsPath", file.getAbsolutePath());
                    openIntent.putExtra("fileName", mOpenFilePass.fileName);
                    openIntent.putExtra("savePath", mOpenFilePass.savePath);
                    openIntent.putExtra("mimeType", mOpenFilePass.mimeType);
                    openIntent.putExtra("fileSize", mOpenFilePass.fileSize);
                    CastContextProvider.getInstance().getContext().startActivity(openIntent);

                    // The fourth argument is true here for an office document and false in the
                    // other branch. The fifth argument true with result 0 marks a successful open.
                    ReportKeyNodeLogCallBackManager.getInstance().getReportKeyNodeLogCallBack()
                            .onSaveDocumentRelayDownloadNodeLog(mOpenFilePass.fileName, mOpenFilePass.fileSize, "OPEN_PHONE_FILE", true, true, 0);
                } else {
                    EasyLog.info(TAG, "openFile==>fileAbsPath:" + file.getAbsolutePath() + " SourceOriginPath:" + mOpenFilePass.savePath + " mimeType:" + mOpenFilePass.mimeType);
                    EditSyncUtil.startAlbumActivity(file.getAbsolutePath());

                    // Empty path and zero size are the fallbacks used when no item is stored.
                    String savePath = "";
                    long fileSize = 0;
                    if (mOpenFilePass != null) {
                        savePath = mOpenFilePass.savePath;
                        fileSize = mOpenFilePass.fileSize;
                    }
                    ReportKeyNodeLogCallBackManager.getInstance().getReportKeyNodeLogCallBack().onSaveDocumentRelayDownloadNodeLog(savePath, fileSize, "OPEN_PHONE_FILE", false, true, 0);
                }
            }

            @Override
            public void onComplete() {
                // The busy flag is cleared here too, so a failed download does not block later
                // open requests.
                setIsOpenFile(false);
                EasyLog.d(TAG, "OnDownloadException：从source端下载文件失败");

                String savePath = "";
                long fileSize = 0;
                if (mOpenFilePass != null) {
                    savePath = mOpenFilePass.savePath;
                    fileSize = mOpenFilePass.fileSize;
                }
                // Result code 105 marks a failed download, unlike the 101 to 104 codes used when
                // the message handler refuses the request.
                ReportKeyNodeLogCallBackManager.getInstance().getReportKeyNodeLogCallBack().onSaveDocumentRelayDownloadNodeLog(savePath, fileSize, "OPEN_PHONE_FILE", false, false, 105);
            }
        });
    }

    /**
     * Forwards to the drag callback only when one is set. It is used when an open request arrives
     * while another file is still being fetched.
     */
    public void fileHasBeenOpenedAndOccupied() {
        if (mDragCallback != null) {
            mDragCallback.fileHasBeenOpenedAndOccupied();
        }
    }

    public boolean isOpenFile() {
        return mIsOpenFile;
    }


    /**
     * Dispatches a binary frame by its type short. Each parser such as BinaryEvent.fromBinary
     * receives the same buffer. Unknown types fall through to the empty default without logging.
     */
    public void onByteStringMessage(ByteBuf byteBuf) {
        // getShort with an absolute index does not move the reader index, so the parsers below
        // still see the buffer from its start.
        short msgType = byteBuf.getShort(0);
        EasyLog.trace(TAG, "onByteStringMessage: msgType " + msgType);
        switch (msgType) {
            case 2:
                // Type 2 starts audio decoding and refreshes the panel menu. Type 1 stops audio
                // decoding.
                CastSinkManager.get().startAudioDecoder();
                CastSink.getInstance().onUpdatePanelMenuView();
                break;
            case 1:
                CastSinkManager.get().stopAudioDecoder();
                break;
            case 3:
                // Type 3 carries clipboard text from the source, which is written to the sink
                // clipboard.
                BinaryEvent binaryEvent = BinaryEvent.fromBinary(byteBuf);
                EasyLog.info(TAG, "onByteStringMessage: BinaryEvent " + binaryEvent);
                String text = binaryEvent.toText();
                CastSinkManager.get().setClipBoard(text);
                break;
            case 1010:
                NotificationContent notificationContent = NotificationContent.fromBinary(byteBuf);
                EasyLog.info(TAG, "onByteStringMessage: NotificationContent " + notificationContent);
                // The notification is handed to mHandler so the notification callback runs on the
                // main thread.
                mHandler.obtainMessage(RECEIVED_NOTIFICATION, notificationContent).sendToTarget();
                break;
            case 1009:
                PCShareManager.NotifyPass notityPass = PCShareManager.NotifyPass.fromBinary(byteBuf);
                EasyLog.info(TAG, "onByteStringMessage: NotifyPass " + notityPass);
                mPrivacyCallback.onPrivacyViewVisibility(notityPass.isPass, notityPass.type);
                break;
            case 5:
                // Type 5 forwards the source clipboard state as an integer. The text channel's
                // CAST_CLIPBOARD_STATE prefix does the same.
                StateEvent clipboardState = StateEvent.fromBinary(byteBuf);
                CastSink.getInstance().updateSourceClipboardState(clipboardState.getState());
                break;
            case 1011:
                // Type 1011 is an open-file request. The guards run in order and each one stops
                // the request with its own report code: 101 while a download is in progress, 102
                // while an open-file transfer is running, and 103 after a document upload. Path
                // and size come from the previously stored item, because the new item is parsed
                // only after these guards pass.
                long mOpenFileSize = 0;
                String mOpenFileSavePath = "";
                if (mOpenFilePass != null) {
                    mOpenFileSavePath = mOpenFilePass.savePath;
                    mOpenFileSize = mOpenFilePass.fileSize;
                }
                //如果正在下载中
                if (ProgressManager.getInstance().getStatus()) {
                    ProgressManager.getInstance().getProgressCallback().onDragging();
                    ReportKeyNodeLogCallBackManager.getInstance().getReportKeyNodeLogCallBack()
                            .onSaveDocumentRelayDownloadNodeLog(mOpenFileSavePath, mOpenFileSize, "OPEN_PHONE_FILE", false, false, 101);
                    break;
                }
				//如果正在中转文件
                if (isOpenFile()) {
                    fileHasBeenOpenedAndOccupied();
                    ReportKeyNodeLogCallBackManager.getInstance().getReportKeyNodeLogCallBack()
                            .onSaveDocumentRelayDownloadNodeLog(mOpenFileSavePath, mOpenFileSize, "OPEN_PHONE_FILE", false, false, 102);
                    break;
                }
                //如果已上传过文档文件
                if (CastSinkManager.get().isUploadDocumentFile()) {
                    CastSinkManager.get().onShowToastDocumentUpload();
                    ReportKeyNodeLogCallBackManager.getInstance().getReportKeyNodeLogCallBack()
                            .onSaveDocumentRelayDownloadNodeLog(mOpenFileSavePath, mOpenFileSize, "OPEN_PHONE_FILE", false, false, 103);
                    break;
                }
                // Parsed and stored only after the guards pass, so a rejected request leaves the
                // earlier mOpenFilePass in place.
                DropItem dropItem = DropItem.fromBinary(byteBuf);
                mOpenFilePass = dropItem;
                // 已有文档被打开
                if (TaskQueue.getInstance().getTasks() != null && TaskQueue.getInstance().getTasks().size() > 0) {
                    // Code 104 applies only to office documents while a task is queued.
                    // Non-document files still download even when a document is open.
                    if (MimeUtils.isVivoOfficeFile(dropItem.mimeType)) {
                        EasyLog.info(TAG, "文档已打开");
                        // peekTask reads the queued task without removing it, so the occupying
                        // document stays registered.
                        String occupationFileName = TaskQueue.getInstance().peekTask().documentName; // 占用文档file_name
                        String operationFileName = dropItem.fileName;  // 操作文档file_name
                        ProgressManager.getInstance().getProgressCallback().openDocumentFile(occupationFileName, operationFileName);
                        ReportKeyNodeLogCallBackManager.getInstance().getReportKeyNodeLogCallBack().
                                onSaveDocumentRelayDownloadNodeLog(mOpenFileSavePath, mOpenFileSize, "OPEN_PHONE_FILE", false, false, 104);
                        break;
                    }
                }
                downloadFileToSink();
                break;
            case 1007:
                // Type 1007 starts a file drag from the source. The list is stored on
                // SinkFrameworkMonitor so the handler can read it, and only the first item's MIME
                // type decides whether a thumbnail is fetched.
                ArrayList<DropItem> mDropItems = DropItems.fromBinary(byteBuf).mDropItems;
                if (mDropItems != null && mDropItems.size() > 0) {
                    SinkFrameworkMonitor.getInstance().setDropItems(mDropItems);
                    DropItem dropItem2 = mDropItems.get(0);
                    String type = dropItem2.mimeType;
                    // Transfer types 1 and 3 get a thumbnail fetch on a background thread before
                    // the drag starts. Any other type posts RECEIVED_ITEMS at once.
                    if (FileUtils.getTransferTypeByMimiDragType(type) == 1 ||
                            FileUtils.getTransferTypeByMimiDragType(type) == 3) {
                        ThreadPoolUtils.postOnBackgroundThread(() -> {
                            // 尝试获取图片缩略图
                            downloadDropItemThumbnail(dropItem2);
                        });
                    } else {
                        mHandler.sendEmptyMessage(RECEIVED_ITEMS);
                    }
                } else {
                    EasyLog.d(TAG, "report format error");
                    // A null or empty list returns without storing anything or posting to the
                    // handler.
                    return;
                }
                break;
            case 1008:
                // Type 1008 starts a text drag. The text is stored on SinkFrameworkMonitor and
                // also sent as the message object for the handler.
                BinaryEvent binaryEvent1 = BinaryEvent.fromBinary(byteBuf);
                String text1 = binaryEvent1.toText();
                EasyLog.info(TAG, "onByteStringMessage: String " + text1);
                // toText returning null is treated as a parse failure, and nothing is posted.
                if (text1 == null) {
                    EasyLog.d(TAG, "dropText from Json failed");
                    return;
                }
                SinkFrameworkMonitor.getInstance().setDropText(text1);
                Message.obtain().obj = text1;
                mHandler.obtainMessage(RECEIVED_TEXT, text1).sendToTarget();
                break;
            case 1012:
                // Types 1012 and 1013 both carry an InputInfo. The first reports whether the
                // source is ready for input and whether to close the soft keyboard. The second
                // passes the cursor anchor rectangle.
                InputInfo inputInfo = InputInfo.fromBinary(byteBuf);
                EasyLog.info(TAG, "onByteStringMessage: InputInfo " + inputInfo);
                mInputCallback.notifyClientReady(inputInfo.isInput, inputInfo.closeSoftKeyboard);
                break;
            case 1013:
                InputInfo cursorAnchorRect = InputInfo.fromBinary(byteBuf);
                EasyLog.info(TAG, "onByteStringMessage: InputInfo " + cursorAnchorRect);
                mInputCallback.notifyCursorAnchorInfo(cursorAnchorRect);
                break;
            case 6:
                // Device time sync: collect NUM round trips, then average the offsets without min and max
                EasyLog.trace(TAG, "onByteStringMessage: SEND_DEVICE_TIME");
                // A sample is taken only while a round is running. The first trigger arrives with
                // syncTimes equal to NUM and adds nothing, and each later reply adds one.
                if (syncTimes < NUM) {
                    // The reply payload is the source's clock in milliseconds, as decimal text.
                    long deviceTime = Long.parseLong(BinaryEvent.fromBinary(byteBuf).toText());
                    long endTime = System.currentTimeMillis();
                    // The long difference is divided as an integer before it becomes a float. For
                    // example, a 45 ms round trip gives a one-way delay of 22.
                    float messageTime = (endTime - starTime) / 2;
                    EasyLog.trace(TAG, "messageDelay : " + messageTime);
                    // The offset is the sink time minus the source time, minus the one-way delay.
                    // For example, endTime 10045, deviceTime 10000 and a delay of 22 give an
                    // offset of 23.
                    float timeOffSet = endTime - deviceTime - messageTime;
                    offsetList.add(timeOffSet);
                }

                // Each pass sends the next request and decrements the counter. Starting from 12,
                // requests go out at counter values 12 through 1, and the reply that finds the
                // counter at 0 adds the twelfth sample and then finishes the round.
                if (syncTimes > 0) {
                    starTime = System.currentTimeMillis();
                    CastSinkManager.get().sendBinaryEventToSource(new BinaryEvent((short) 6));
                    syncTimes--;
                } else if (syncTimes == 0) {
                    Collections.sort(offsetList);
                    float avgOffset = 0;
                    // After sorting, the loop skips the first and last entries, dropping the
                    // smallest and largest samples. With 12 samples it sums the 10 middle ones,
                    // which is why the sum is divided by 10.
                    for (int i = 1; i < offsetList.size() - 1; i++) {
                        avgOffset += offsetList.get(i);
                    }
                    avgOffset = avgOffset / 10;
                    EasyLog.trace(TAG, "device time avgOffset : " + avgOffset);
                    CastSinkManager.get().setDeviceTimeOffset(avgOffset, true);
                    // Resetting the counter to NUM makes the next type 6 message start a new round
                    // instead of counting as a reply.
                    syncTimes = NUM;
                    starTime = 0;
                    offsetList.clear();
                }
                break;
            case 1000:
                // The parsed status object is posted to the event bus. The text channel's
                // CONFIG_SCREEN_STATUS prefix posts the raw string instead.
                SourceStatusInfo sourceStatusInfo = SourceStatusInfo.fromBinary(byteBuf);
                EasyLog.info(TAG, "onByteStringMessage: SourceStatusInfo " + sourceStatusInfo);
                EventBusHolder.getInstance().post(new ConfigScreenStatusEvent(sourceStatusInfo));
                break;
            case 1002:
                PhoneConfigInfo phoneConfigInfo = PhoneConfigInfo.fromBinary(byteBuf);
                EasyLog.info(TAG, "onByteStringMessage: PhoneConfigInfo " + phoneConfigInfo);
                mPrivacyCallback.onPhoneConfigInfo(phoneConfigInfo);
                break;
            case 1001:
                PhoneConfigInfo launcherInfo = PhoneConfigInfo.fromBinary(byteBuf);
                EasyLog.info(TAG, "onByteStringMessage: PhoneConfigInfo " + launcherInfo);
                // Types 1001, 1002 and 1003 all parse a PhoneConfigInfo but forward different
                // parts of it: launcher state with package name, the full config, and the lock
                // flag.
                mPrivacyCallback.onPhoneIsLauncher(launcherInfo.isLauncher(), launcherInfo.getPackageName());
                break;
            case 1003:
                PhoneConfigInfo isLockInfo = PhoneConfigInfo.fromBinary(byteBuf);
                EasyLog.info(TAG, "onByteStringMessage: PhoneConfigInfo " + isLockInfo);
                mPrivacyCallback.onPhoneIsLock(isLockInfo.isLock());
                break;
            case 1004:
                mPrivacyCallback.onExitBackgroundScreen();
                break;
            case 1005:
                BinaryEvent exitLoading = BinaryEvent.fromBinary(byteBuf);
                // The flag is false only when the payload text is exactly NOW_EXIT_LOADING. The
                // text channel's exit-loading prefix always passes true.
                boolean exitLauncherCastFromSource = !"NOW_EXIT_LOADING".equals(exitLoading.toText());
                mPrivacyCallback.onExitLoading(exitLauncherCastFromSource);
                break;
            case 1006:
                // Type 1006 cancels the transfer in progress, like the
                // PC_TO_PHONE_UPLOAD_FILE_CHNCEL text prefix.
                CastSinkManager.get().cancel();
                break;
            case 1017:
                EasyLog.info(TAG, "onByteStringMessage: PHONE_TO_PAD_WINDOW_MINIMIZE ");
                CastSink.getInstance().handleWindowMinimize();
                break;
            case 1018:
                EasyLog.info(TAG, "onByteStringMessage: PHONE_TO_PAD_WINDOW_FULL ");
                CastSink.getInstance().handleWindowFull();
                break;
            case 1019:
                // Types 1019 to 1022 each parse a StateEvent and pass its integer state to the
                // matching CastSink method. The local variable is declared in 1019 and reused by
                // the cases after it.
                StateEvent stateEventInfo = StateEvent.fromBinary(byteBuf);
                EasyLog.infoArgs(TAG, "onByteStringMessage: PHONE_TO_PAD_CUSTOM_ACTION_INSETS ", stateEventInfo.toString());
                CastSink.getInstance().customActionInsets(stateEventInfo.getState());
                break;
            case 1020:
                stateEventInfo = StateEvent.fromBinary(byteBuf);
                EasyLog.infoArgs(TAG, "onByteStringMessage: PHONE_TO_PAD_KEY_BACKGROUND_CAST_ON ", stateEventInfo);
                CastSink.getInstance().appScreenSettingState(stateEventInfo.getState());
                break;
            case 1021:
                stateEventInfo = StateEvent.fromBinary(byteBuf);
                EasyLog.infoArgs(TAG, "onByteStringMessage: PHONE_TO_PAD_AUDIO_FEATURE_CALLBACK ", stateEventInfo);
                CastSink.getInstance().audioFeatureCallback(stateEventInfo.getState());
                break;
            case 1022:
                stateEventInfo = StateEvent.fromBinary(byteBuf);
                EasyLog.infoArgs(TAG, "onByteStringMessage: PHONE_TO_PAD_REQUEST_SYSTEM_CONFIG_APP_WHITE ", stateEventInfo);
                CastSink.getInstance().sendSystemConfigAppWhiteToSource(stateEventInfo.getState());
                break;
            case 1016:
                // Type 1016 carries the app allowlist as text and hands it to CastSink to save.
                BinaryEvent appWhiteBinaryEvent = BinaryEvent.fromBinary(byteBuf);
                EasyLog.info(TAG, "onByteStringMessage: appWhiteList " + appWhiteBinaryEvent);
                CastSink.getInstance().saveSystemConfigAppWhite(appWhiteBinaryEvent.toText());
                break;
            case 1023:
                // Types 1023 and 4 parse connection reports and pass them to CastSink unchanged.
                SourceConnectWaitTimeInfo sourceConnectWaitTimeInfo = SourceConnectWaitTimeInfo.fromBinary(byteBuf);
                EasyLog.info(TAG, "onByteStringMessage: SourceConnectWaitTimeInfo " + sourceConnectWaitTimeInfo.toString());
                CastSink.getInstance().reportConnectWaitTime(sourceConnectWaitTimeInfo);
                break;
            case 4:
                ReportEventConnectInfo sourceReportEventConnectInfo = ReportEventConnectInfo.fromBinary(byteBuf);
                EasyLog.info(TAG, "onByteStringMessage: ReportEventConnectInfo " + sourceReportEventConnectInfo.toString());
                CastSink.getInstance().sendReportEventConnect(sourceReportEventConnectInfo);
                break;
            case 1015:
                // Type 1015 forwards updated display information to the privacy callback.
                DisplayInfo displayInfo = DisplayInfo.fromBinary(byteBuf);
                EasyLog.info(TAG, "onByteStringMessage: DisplayInfo " + displayInfo);
                mPrivacyCallback.updateDisplayInfo(displayInfo);
                break;
            case 1024:
                // Type 1024 only shows loading. Type 1025 also sends a BinaryEvent of type 121
                // back to the source.
                mPrivacyCallback.onShowLoading();
                break;
            case 1025:
                mPrivacyCallback.onShowLoading();
                CastSink.getInstance().sendBinaryEventToSource(new BinaryEvent((short) 121));
                break;
            case 1026:
                EasyLog.info(TAG, "OVERRIDE_MULTIPLE_WINDOW_CONFIG_FAIL");
                // Type 1026 clears the override-multiple-window-config flag on the context
                // provider.
                CastContextProvider.getInstance().setOverrideMultipleWindowConfig(false);
                break;
            default:
        }
    }

    /**
     * Handles a text frame by testing prefixes in order, so the first match wins. Each substring
     * offset equals its prefix length, which includes the trailing colon. A message that matches
     * no prefix is only logged.
     */
    public void onMessage(String msg) {
        EasyLog.info(TAG, "SourceMessageHandler WebSocket onMessage: " + msg);
        Gson gson = new Gson();
        if (msg.startsWith("NOTIFY_DRAG_START_FROM_PC:")) {
            // 26 is the length of NOTIFY_DRAG_START_FROM_PC with its colon. The text-drag prefix
            // has an underscore at that position instead of a colon, so it does not match this
            // branch.
            String json = msg.substring(26);
            // The payload is a JSON array of DropItem, parsed through a TypeToken so the generic
            // element type is kept.
            ArrayList<DropItem> items = gson.fromJson(json, new TypeToken<ArrayList<DropItem>>() {
            }.getType());
            String type;
            if (items == null || items.isEmpty()) {
                EasyLog.d(TAG, "report format error");
                return;
            }
            SinkFrameworkMonitor.getInstance().setDropItems(items);
            DropItem dropItem = items.get(0);
            type = dropItem.mimeType;
            // Same thumbnail rule as binary type 1007: only transfer types 1 and 3 trigger a
            // background thumbnail fetch first.
            if (FileUtils.getTransferTypeByMimiDragType(type) == 1 ||
                    FileUtils.getTransferTypeByMimiDragType(type) == 3) {
                ThreadPoolUtils.postOnBackgroundThread(() -> {
                    // 尝试获取缩略图
                    downloadDragItemThumbnail(dropItem);
                });
            } else {
                mHandler.sendEmptyMessage(RECEIVED_ITEMS);
            }
        } else if (msg.startsWith("DRAG_ENABLE_STATE_CHANGED:")) {
            // Drag enable state changes are ignored here
        } else if (msg.startsWith("NOTIFY_DRAG_START_FROM_PC_TEXT:")) {
            // Everything after the 31-character prefix is taken as plain text, not JSON. substring
            // never returns null, so an empty payload is still posted as an empty drag text.
            String text = msg.substring(31);
            if (text == null) {
                EasyLog.d(TAG, "dropText from Json failed");
                return;
            }
            EasyLog.info(TAG, text);
            SinkFrameworkMonitor.getInstance().setDropText(text);
            Message.obtain().obj = text;
            mHandler.obtainMessage(RECEIVED_TEXT, text).sendToTarget();
        } else if (msg.startsWith("NOTIFY_PASS:")) {
            String jsonPass = msg.substring(12);
            // The static Gson instance is used here. The drag branch above uses the local instance
            // created at the top of the method.
            PCShareManager.NotifyPass notityPass = SourceMessageHandler.gson.fromJson(jsonPass, PCShareManager.NotifyPass.class);
            mPrivacyCallback.onPrivacyViewVisibility(notityPass.isPass, notityPass.type);
        } else if (msg.startsWith("PC_SHARE_COPY_TEXT:")) {
            String clipboardJsonPass = msg.substring(19);
            CastSinkManager.get().setClipBoard(clipboardJsonPass);
        } else if (msg.startsWith("CAST_CLIPBOARD_STATE:")) {
            String clipboardStateJson = msg.substring(21);
            // A payload that is not an integer is logged and passed on as -1.
            int clipState = -1;
            try {
                clipState = Integer.parseInt(clipboardStateJson);
            } catch (NumberFormatException e) {
                EasyLog.d(TAG, "parse source clip state error: " + clipboardStateJson);
            }
            CastSink.getInstance().updateSourceClipboardState(clipState);
        } else if (msg.startsWith("NOTIFY_RECEIVED_NOTIFICATION:")) {
            EasyLog.trace(TAG, "Has Received from notification Source");
            EasyLog.d(TAG, msg);
            String json = msg.substring(29);
            // Parsed with the static Gson and handed to mHandler for main-thread delivery, as with
            // binary type 1010.
            NotificationContent notificationContent = SourceMessageHandler.gson.fromJson(json, NotificationContent.class);
            mHandler.obtainMessage(RECEIVED_NOTIFICATION, notificationContent).sendToTarget();
        } else if (msg.startsWith("NOTIFY_OPEN_FILE_FROM_PHONE:")) {
            //如果正在下载中
            if (ProgressManager.getInstance().getStatus()) {
                // The same guard order as binary type 1011, but this path writes no key-node
                // report and simply returns.
                ProgressManager.getInstance().getProgressCallback().onDragging();
                return;
            }
            //如果正在中转文件
            if (isOpenFile()) {
                fileHasBeenOpenedAndOccupied();
                return;
            }
            //如果已上传过文档文件
            if (CastSinkManager.get().isUploadDocumentFile()) {
                CastSinkManager.get().onShowToastDocumentUpload();
                return;
            }
            // 28 is the length of NOTIFY_OPEN_FILE_FROM_PHONE with its colon. The new item is
            // parsed only after the busy checks pass.
            String json = msg.substring(28);
            DropItem dropItem = gson.fromJson(json, DropItem.class);
            EasyLog.info(TAG, "text.startsWith(DragMessageHeader.NOTIFY_OPEN_FILE_FROM_Source text:" + msg);
            mOpenFilePass = dropItem;

            // 已有文档被打开
            if (TaskQueue.getInstance().getTasks() != null && TaskQueue.getInstance().getTasks().size() > 0) {
                // Office documents are refused while a task is queued. Other files continue to
                // downloadFileToSink.
                if (MimeUtils.isVivoOfficeFile(dropItem.mimeType)) {
                    EasyLog.info(TAG, "文档已打开");
                    String occupationFileName = TaskQueue.getInstance().peekTask().documentName; // 占用文档file_name
                    String operationFileName = dropItem.fileName;  // 操作文档file_name
                    ProgressManager.getInstance().getProgressCallback().openDocumentFile(occupationFileName, operationFileName);
                    return;
                }
            }
            downloadFileToSink();
        } else if (msg.startsWith("PC_TO_PHONE_UPLOAD_FILE_CHNCEL:")) {
            EasyLog.d(TAG, "PC_TO_Source_UPLOAD_FILE_CANCEL：中断传输");
            CastSinkManager.get().cancel();
        } else if (msg.startsWith("NAVIGATION_GESTURE_ENABLED:")) {
            // The payload is a PhoneConfigInfo JSON object, forwarded whole to onPhoneConfigInfo,
            // as with binary type 1002.
            String sourceInfo = msg.substring(27);
            EasyLog.infoArgs(TAG, "sourceInfo ", sourceInfo);
            PhoneConfigInfo gestureInfo = SourceMessageHandler.gson.fromJson(sourceInfo, PhoneConfigInfo.class);
            mPrivacyCallback.onPhoneConfigInfo(gestureInfo);
        } else if (msg.startsWith("PHONE_TO_PC_UPLOAD_IS_LAUNCHER:")) {
            String launcherInfo = msg.substring(31);
            PhoneConfigInfo phoneConfigInfo = SourceMessageHandler.gson.fromJson(launcherInfo, PhoneConfigInfo.class);
            mPrivacyCallback.onPhoneIsLauncher(phoneConfigInfo.isLauncher(), phoneConfigInfo.getPackageName());
        } else if (msg.startsWith("PHONE_TO_PAD_INPUT_READY:")) {
            String notifyInputReady = msg.substring(25);
            InputInfo inputInfo = SourceMessageHandler.gson.fromJson(notifyInputReady, InputInfo.class);
            mInputCallback.notifyClientReady(inputInfo.isInput, inputInfo.closeSoftKeyboard);
        } else if (msg.startsWith("PHONE_TO_PAD_INPUT_CURSOR_POSITION:")) {
            String inputCursorPosition = msg.substring(35);
            InputInfo cursorAnchorRect = SourceMessageHandler.gson.fromJson(inputCursorPosition, InputInfo.class);
            mInputCallback.notifyCursorAnchorInfo(cursorAnchorRect);
        } else if (msg.startsWith("PHONE_TO_PC_IS_LOOK:")) {
            String lockInfo = msg.substring(20);
            PhoneConfigInfo phoneConfigInfo = SourceMessageHandler.gson.fromJson(lockInfo, PhoneConfigInfo.class);
            mPrivacyCallback.onPhoneIsLock(phoneConfigInfo.isLock());
        } else if (msg.startsWith("PHONE_TO_PAD_EXIT_BACKGROUND_SCREEN:")) {
            EasyLog.info(TAG, "  EXIT_BACKGROUND_SCREEN  ");
            mPrivacyCallback.onExitBackgroundScreen();
        } else if (msg.startsWith("PHONE_TO_PAD_EXIT_LOADING:")) {
            EasyLog.info(TAG, "  PHONE_TO_PAD_EXIT_LOADING  ");
            // Unlike binary type 1005, this prefix has no payload and always passes true.
            mPrivacyCallback.onExitLoading(true);
        } else if (msg.startsWith("PHONE_TO_PAD_FLIP_OPEN\uff1a")) {
            // The open and fold prefixes map to false and true for onPhoneIsFlipFold.
            mPrivacyCallback.onPhoneIsFlipFold(false);
        } else if (msg.startsWith("PHONE_TO_PAD_FLIP_FOLD:")) {
            mPrivacyCallback.onPhoneIsFlipFold(true);
        } else if (msg.startsWith("PHONE_TO_PAD_UPDATE_DISPLAY_INFO:")) {
            String viewingAngleInfo = msg.substring(33);
            DisplayInfo viewingAngleConfigInfo = SourceMessageHandler.gson.fromJson(viewingAngleInfo, DisplayInfo.class);
            mPrivacyCallback.updateDisplayInfo(viewingAngleConfigInfo);
        } else if (msg.startsWith("NOTIFY_PC_SHOW_FORCE_BRIGHTNESS_OFF_DIALOG:")) {
            EasyLog.info(TAG, "Received NOTIFY_PC_SHOW_FORCE_BRIGHTNESS_OFF_DIALOG");
        } else if (msg.startsWith("CONFIG_SCREEN_STATUS:")) {
            // msg is reassigned to the payload, so the event carries only the text after the
            // prefix.
            msg = msg.substring(21);
            EventBusHolder.getInstance().post(new ConfigScreenStatusEvent(msg));
        } else if (msg.startsWith("SEND_AUDIO_STOP_ENCODER:")) {
            // These two prefixes mirror binary types 1 and 2, except that starting here does not
            // refresh the panel menu.
            CastSinkManager.get().stopAudioDecoder();
        } else if (msg.startsWith("SEND_AUDIO_START_ENCODER:")) {
            CastSinkManager.get().startAudioDecoder();
        }
    }

    /**
     * Forwards to the privacy callback only when one has been set.
     */
    public void updateNotification() {
        if (mPrivacyCallback != null) {
            mPrivacyCallback.updateNotification();
        }
    }

    /**
     * The setters below only store references. Callbacks registered later replace earlier ones,
     * and passing null clears them.
     */
    public void setCallback(ICastSinkInnerCallback callback) {
        this.mCallback = callback;
    }

    public void setDragCallback(ISinkAppDragCallback dragCallback) {
        this.mDragCallback = dragCallback;
    }

    public void setInputCallback(ISinkAppInputCallback inputCallback) {
        this.mInputCallback = inputCallback;
    }

    /**
     * Written by downloadFileToSink and its callbacks. It is public so other code can mark a
     * transfer as busy or idle.
     */
    public void setIsOpenFile(boolean mIsOpenFile) {
        this.mIsOpenFile = mIsOpenFile;
    }

    public void setPrivacyCallback(ISinkAppPrivacyCallback privacyCallback) {
        this.mPrivacyCallback = privacyCallback;
    }

    public void setWifiDisconnectedCallback(ISinkConnectionCallback callback) {
        this.mWifiDisconnectedCallback = callback;
    }
}
