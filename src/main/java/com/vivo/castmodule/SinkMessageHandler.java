/*
 * Routes control messages from the cast source to sink-side managers and app callbacks over two
 * channels: binary Netty buffers keyed by a leading short, and WebSocket strings keyed by a text
 * prefix. Binary messages aimed at the privacy or input callback wait in pendingBuffers while that
 * callback is null, and sendCachedMessages replays them. Drag, notification and drop-text events
 * go through uiHandler so the app callbacks run on the main looper. Open-file requests store the
 * item in dropItem and call downloadAndOpenFile, with dragEnabled marking a download in flight.
 * Binary type 6 drives a twelve-sample estimate of the clock offset to the source.
 */
package com.vivo.castmodule;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.castsdk.common.utils.FileUtils;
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
import com.vivo.castsdk.sink.SinkFrameworkMonitor;
import com.vivo.castsdk.sink.editsync.EditDocumentFileSyncActivity;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.easy.logger.EasyLog;

import eventbus.EventBusHolder;

import io.netty.buffer.ByteBuf;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SinkMessageHandler {
    public static final String TAG = "T".concat("1");
    /**
     * Raw-typed list of ByteBuf messages that arrived before their target callback was registered.
     * The same buffer object, already parsed once, is stored here and later fed back into
     * onByteStringMessage by sendCachedMessages.
     */
    private final List pendingBuffers;
    private static final Gson gson = new Gson();
    private VideoDecoderListener session;
    /**
     * True from the start of downloadAndOpenFile until its callback reports either outcome. The
     * open-file paths turn new requests away while it is set.
     */
    public boolean dragEnabled;
    private String downloadDir;

    /**
     * Last item requested for opening. It is assigned before downloadAndOpenFile runs, so its
     * callback reads fileName, savePath, mimeType and fileSize from here. The 1011 handler also
     * reads it for its node logs before replacing it.
     */
    private DropItem dropItem;

    private ISinkAppDragCallback dragCallback;
    private ISinkConnectionCallback connectionCallback;
    private ISinkAppPrivacyCallback privacyCallback;
    private ISinkAppInputCallback inputCallback;
    /**
     * Counts down the clock-sync requests still to send. A value of 12 means idle, so the first
     * type-6 reply is not sampled because no request has been timed yet.
     */
    public int remainingSyncRounds = 12;
    /**
     * Wall-clock time at which the last sync request was sent; it is used to take half the round
     * trip.
     */
    private long syncStartTime = 0;
    /**
     * Offsets collected during one sync run. They are boxed Float values because the expression at
     * the add site uses float arithmetic.
     */
    private List delayOffsets = new ArrayList();

    /**
     * Main-looper handler. what 1 delivers a NotificationContent in obj, what 2 reports a file
     * drag using the drop items stored in SinkFrameworkMonitor, and what 3 reports a text drag
     * with the text in obj.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    IReceiveNotificationCallback notificationCallback = CastSinkManager.getInstance().getNotificationCallback();
                    int type = 1;
                    if (notificationCallback != null) {
                        EasyLog.info(TAG, "start doTrigger");
                        String nPkg = message.obj.toString();
                        // obj is a NotificationContent, so the comparison uses its toString
                        // result. A match with CastSettingManager.LINK_PACKAGE_NAME changes the
                        // type from 1 to 5.
                        if (!TextUtils.isEmpty(nPkg) && CastSettingManager.LINK_PACKAGE_NAME.equals(nPkg)) {
                            type = 5;
                        }
                        NotificationContent nc = (NotificationContent) message.obj;
                        notificationCallback.onNotificationReceive(nc.getPackageName(), nc.getUnReadCount(), nc.getPendingIntentId(), type, nc.getAppIcon());
                        break;
                    } else {
                        EasyLog.error(TAG, "EMPTY NOTIFICATION CB!");
                        break;
                    }
                // File drag with no text. The item list comes from SinkFrameworkMonitor, where the
                // 1007 handler and the WebSocket drag branch store it.
                case 2:
                    if (dragCallback != null) {
                        ArrayList dropItems = SinkFrameworkMonitor.getInstance().getDropItems();
                        dragCallback.onAppDragStartedFromSource(dropItems, null);
                        break;
                    }
                    break;
                // Text drag: the second argument carries the text and the item list is null.
                // Posted by the 1008 and PC text-drag branches after they store the same text in
                // SinkFrameworkMonitor.
                case 3:
                    if (dragCallback != null) {
                        dragCallback.onAppDragStartedFromSource(null, message.obj.toString());
                        break;
                    }
                    break;
            }
        }
    };


    public SinkMessageHandler() {
        pendingBuffers = new ArrayList();
        // Public Downloads directory plus a subfolder named by the literal. The constructor only
        // composes the path string and does not create the directory.
        this.downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "投屏";
        dragEnabled = false;
    }

    public void setSession(VideoDecoderListener session) {
        this.session = session;
    }

    public void setDragCallback(ISinkAppDragCallback app) {
        dragCallback = app;
    }

    public void setInputCallback(ISinkAppInputCallback app) {
        inputCallback = app;
    }

    public void setConnectionCallback(ISinkConnectionCallback callback) {
        connectionCallback = callback;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setPrivacyCallback(ISinkAppPrivacyCallback app) {
        privacyCallback = app;
    }

    /**
     * Replays buffered binary messages in arrival order through onByteStringMessage. Call it after
     * the relevant callback setters, because the replay goes through the same per-case callback
     * checks.
     */
    public void sendCachedMessages() {
        if (pendingBuffers.isEmpty()) {
            return;
        }
        for (int i = 0; i < pendingBuffers.size(); i++) {
            onByteStringMessage((ByteBuf) pendingBuffers.get(i));
        }
        EasyLog.debug(TAG, "sendCachedDataByteStringMessage: " + pendingBuffers.size());
        // Cleared after the whole replay so that a later call does not deliver the same messages
        // again.
        pendingBuffers.clear();
    }

    public void refreshNotification() {
        if (privacyCallback != null) {
            privacyCallback.updateNotification();
        }
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /**
     * Asks SinkFrameworkMonitor to fetch dropItem from the source. In the FileCallback,
     * onFileReady is the success path and onComplete is handled as the failure path. Both clear
     * dragEnabled, so the busy flag spans one download.
     */
    public void downloadAndOpenFile() {
        // Set before the download starts so that an open-file request arriving meanwhile is turned
        // away by the isDragEnabled checks.
        setDragEnabled(true);
        SinkFrameworkMonitor.getInstance().downloadFiles(dropItem, null, null, new FileCallback() {
            // Success path: clears the busy flag, then either opens an editable document in the
            // sync activity or registers the file for edit sync.
            @Override
            public void onFileReady(File file) {
                EasyLog.debug(TAG, "打开文件" + file.getAbsolutePath());
                setDragEnabled(false);
                // Editable documents get a CastTask pushed onto TaskQueue. While any task is
                // queued, later open requests for editable documents go to openDocumentFile
                // instead of downloading again.
                if (MimeTypeUtils.isEditableDocument(dropItem.mimeType)) {
                    TaskQueue.getInstance().getTasks().add(new CastTask());
                    Intent intent = new Intent(CastContextProvider.getInstance().getContext(), EditDocumentFileSyncActivity.class);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // With NEW_TASK set, CLEAR_TASK clears any existing task for the activity
                    // before it starts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("fileAbsPath", file.getAbsolutePath());
                    intent.putExtra("fileName", dropItem.fileName);
                    intent.putExtra("savePath", dropItem.savePath);
                    intent.putExtra("mimeType", dropItem.mimeType);
                    intent.putExtra("fileSize", dropItem.fileSize);
                    CastContextProvider.getInstance().getContext().startActivity(intent);
                    // Logs a successful open with the editable flag true and code 0.
                    CastConfigHolder.getInstance().getConfig().onSaveDocumentRelayDownloadNodeLog(dropItem.fileName, dropItem.fileSize,
                            "OPEN_PHONE_FILE", true, true, 0);
                } else {
                    //openFile
                    EasyLog.debug(TAG, "openFile==>fileAbsPath:" + file.getAbsolutePath() + " SourceOriginPath:" + dropItem.savePath + " mimeType:" + dropItem.mimeType
                    );
                    // Non-editable files are only registered with EditSyncUtil by absolute path;
                    // no activity is started here.
                    EditSyncUtil.addEditSyncFile(file.getAbsolutePath());
                    CastConfigHolder.getInstance().getConfig().onSaveDocumentRelayDownloadNodeLog(dropItem != null ? dropItem.savePath : "", dropItem != null ? dropItem.fileSize : 0,
                            "OPEN_PHONE_FILE", false, true, 0);
                }
            }

            // Failure path: clears the busy flag and logs the download with code 105.
            @Override
            public void onComplete() {
                setDragEnabled(false);
                EasyLog.error(TAG, "OnDownloadException：从source端下载文件失败");
                CastConfigHolder.getInstance().getConfig().onSaveDocumentRelayDownloadNodeLog(dropItem != null ? dropItem.savePath : "", dropItem != null ? dropItem.fileSize : 0,
                        "OPEN_PHONE_FILE", false, false, 105);
            }
        });
    }

    public void notifyFileOccupied() {
        if (dragCallback != null) {
            dragCallback.fileHasBeenOpenedAndOccupied();
        }
    }

    /**
     * Requests the thumbnail for a binary-channel drag by sending the item's savePath. The 1007
     * handler runs it on a background thread, and results come back through
     * DropThumbnailDownloadListener.
     */
    private void fetchThumbnail(DropItem item) {
        NetClientProxy.getInstance().sendText(item.savePath, new DropThumbnailDownloadListener(this));
    }

    /**
     * WebSocket counterpart of fetchThumbnail; results come back through
     * ThumbnailDownloadListener.
     */
    private void fetchPcThumbnail(DropItem item) {
        NetClientProxy.getInstance().sendText(item.savePath, new ThumbnailDownloadListener(this));
    }

    /**
     * Dispatches one binary message from the source by its type. Cases that need the privacy or
     * input callback queue the buffer while that callback is null, and the other cases act at
     * once. Unknown types are ignored.
     */
    public void onByteStringMessage(ByteBuf buf) {
        // An absolute getShort reads the first two bytes without moving the buffer's reader index.
        short messageType = buf.getShort(0);

        EasyLog.info(TAG, "onByteStringMessage: msgType " + messageType);
        switch (messageType) {
            // Type 2 starts the audio decoder and refreshes the panel menu; type 1 only stops the
            // decoder.
            case 2:
                CastSinkManager.getInstance().startAudioDecoder();
                CastSink.getInstance().onUpdatePanelMenuView();
                break;
            case 1:
                CastSinkManager.getInstance().stopAudioDecoder();
                break;
            case 4:
                ReportEventConnectInfo connectEvent = ReportEventConnectInfo.fromBinary(buf);
                EasyLog.debug(TAG, "onByteStringMessage: ReportEventConnectInfo " + connectEvent.toString());
                CastSink.getInstance().sendReportEventConnect(connectEvent);
                break;
            case 3:
                TextEvent2 edTE2 = TextEvent2.fromBinary(buf);
                EasyLog.debug(TAG, "onByteStringMessage: BinaryEvent " + edTE2);
                CastSinkManager.getInstance().copyToClipboard(edTE2.toText());
                break;
            case 5:
                BinaryEvent be = BinaryEvent.fromBinary(buf);
                CastSink.getInstance().updateSourceClipboardState(be.getState());
                break;
            // Clock sync: each reply carries the source's time as text. The handler answers with a
            // new request until the countdown runs out, then averages the samples.
            case 6:
                EasyLog.info(TAG, "onByteStringMessage: SEND_DEVICE_TIME");
                // Only replies to a timed request are sampled, since a count of 12 means nothing
                // has been sent yet. The count runs from 11 down to 0, which gives 12 samples per
                // run.
                if (remainingSyncRounds < 12) {
                    try {
                        long deviceTime = Long.parseLong(TextEvent2.fromBinary(buf).toText());
                        long currentTime = System.currentTimeMillis();
                        // Half the round trip, computed in long arithmetic before widening. For
                        // example, a 41 ms round trip gives 20, not 20.5.
                        float messageDelay = (currentTime - syncStartTime) / 2;
                        EasyLog.info(TAG, "messageDelay : " + messageDelay);
                        // Example: a request sent at 1000 and a reply at 1040 carrying source time
                        // 5000 give a delay of 20 and an offset of 1040 - 5000 - 20 = -3980.
                        delayOffsets.add(currentTime - deviceTime - messageDelay);
                    } catch (NumberFormatException e) {
                        // A reply that is not a number adds no sample, but it still advances the
                        // countdown below.
                        EasyLog.warn(TAG, "onByteStringMessage: SEND_DEVICE_TIME: e " + e);
                    }
                }
                // Sends the next request and decrements the count. The reply arrives back here
                // with the new count.
                if (remainingSyncRounds > 0) {
                    syncStartTime = System.currentTimeMillis();
                    CastSinkManager.getInstance().sendBinaryToSource(new TextEvent2((short) 6));
                    remainingSyncRounds--;
                } else if (remainingSyncRounds == 0) {
                    //处理输出 取10个中间的值求平均
                    Collections.sort(delayOffsets);
                    float sumDelay = 0;
                    // After sorting, the loop skips the smallest and largest entries; with 12
                    // samples it sums indices 1 to 10.
                    for (int i = 1; i < delayOffsets.size() - 1; i++) {
                        sumDelay += (float) delayOffsets.get(i);
                    }
                    // Divides by a fixed 10, which matches the ten middle samples of a full run.
                    float avgOffset = sumDelay / 10;
                    EasyLog.info(TAG, "device time avgOffset : " + avgOffset);

                    CastSinkManager.getInstance().setDim(avgOffset, true);
                    // Returns to the idle state so the next type-6 reply starts a fresh run
                    // without being sampled.
                    remainingSyncRounds = 12;
                    syncStartTime = 0;
                    delayOffsets.clear();
                }
                break;
            // Privacy-visibility update. Like the other privacy and input cases below, it is
            // queued in pendingBuffers while no callback is set.
            case 1009:
                PCShareManager.NotifyPass notifyPass = PCShareManager.NotifyPass.fromBinary(buf);
                EasyLog.debug(TAG, "onByteStringMessage: NotifyPass " + notifyPass);
                if (privacyCallback != null) {
                    privacyCallback.onPrivacyViewVisibility(notifyPass.isPass, notifyPass.type);
                } else {
                    pendingBuffers.add(buf);
                }
                break;
            case 1023:
                SourceConnectWaitTimeInfo sourceConnectWaitTimeInfo = SourceConnectWaitTimeInfo.fromBinary(buf);
                EasyLog.debug(TAG, "onByteStringMessage: SourceConnectWaitTimeInfo " + sourceConnectWaitTimeInfo.toString());
                CastSink.getInstance().reportConnectWaitTime(sourceConnectWaitTimeInfo);
                break;
            case 1001:
                PhoneConfigInfo launcherInfo = PhoneConfigInfo.fromBinary(buf);
                EasyLog.debug(TAG, "onByteStringMessage: PhoneConfigInfo " + launcherInfo);
                if (privacyCallback != null) {
                    privacyCallback.onPhoneIsLauncher(launcherInfo.isLauncher(), launcherInfo.getPackageName());
                } else {
                    pendingBuffers.add(buf);
                }
                break;
            case 1002:
                PhoneConfigInfo configInfo = PhoneConfigInfo.fromBinary(buf);
                EasyLog.debug(TAG, "onByteStringMessage: PhoneConfigInfo " + configInfo);
                if (privacyCallback != null) {
                    privacyCallback.onPhoneConfigInfo(configInfo);
                } else {
                    pendingBuffers.add(buf);
                }
                break;
            case 1003:
                PhoneConfigInfo lockInfo = PhoneConfigInfo.fromBinary(buf);
                EasyLog.debug(TAG, "onByteStringMessage: PhoneConfigInfo " + lockInfo);
                if (privacyCallback != null) {
                    privacyCallback.onPhoneIsLock(lockInfo.isLock());
                } else {
                    pendingBuffers.add(buf);
                }
                break;
            case 1004:
                if (privacyCallback != null) {
                    privacyCallback.onExitBackgroundScreen();
                } else {
                    pendingBuffers.add(buf);
                }
                break;
            // Cancels the current transfer in CastSinkManager.
            case 1006:
                CastSinkManager.getInstance().cancel();
                break;
            // Text dragged on the source is stored in SinkFrameworkMonitor, then posted to
            // uiHandler as what 3.
            case 1008:
                String dropText = TextEvent2.fromBinary(buf).toText();
                EasyLog.debug(TAG, "onByteStringMessage: String " + dropText);
                if (dropText == null) {
                    EasyLog.error(TAG, "dropText from Json failed");
                    return;
                }
                SinkFrameworkMonitor.getInstance().setDropText(dropText);
                Message textMsg = Message.obtain();
                textMsg.obj = dropText;
                textMsg = uiHandler.obtainMessage(3, dropText);
                textMsg.sendToTarget();
                break;
            // Notifications go through uiHandler as what 1 so the app callback runs on the main
            // thread.
            case 1010:
                NotificationContent notifyContent = NotificationContent.fromBinary(buf);
                EasyLog.debug(TAG, "onByteStringMessage: NotificationContent " + notifyContent);
                Message msg = uiHandler.obtainMessage(1, notifyContent);
                msg.sendToTarget();
                break;
            // Open-file request from the source. Guards are checked in order: a transfer already
            // running (code 101), a download already in flight (102), and the sink being stopped
            // (103). The item is parsed only after all three pass.
            case 1011:
                // the node logs report the previously opened item
                String savePath = dropItem != null ? dropItem.savePath : "";
                long fileSize = dropItem != null ? dropItem.fileSize : 0L;
/**************1.检查是否已经在传输中****************/
                if (ProgressManager.getInstance().getStatus()) {
                    ProgressManager.getInstance().getProgressCallback().onDragging();
                    CastConfigHolder.getInstance().getConfig().onSaveDocumentRelayDownloadNodeLog(savePath, fileSize,
                            "OPEN_PHONE_FILE", false, false, 101);
                    break;
                }
/****************2.检查是否已经已经下载文件***********/
                if (isDragEnabled()) {
                    notifyFileOccupied();
                    CastConfigHolder.getInstance().getConfig().onSaveDocumentRelayDownloadNodeLog(savePath, fileSize,
                            "OPEN_PHONE_FILE", false, false, 102);
                    break;
                }

                if (CastSinkManager.getInstance().isStopped()) {
                    CastSinkManager.getInstance().showDocumentUploadToast();
                    CastConfigHolder.getInstance().getConfig().onSaveDocumentRelayDownloadNodeLog(savePath, fileSize,
                            "OPEN_PHONE_FILE", false, false, 103);
                    break;
                }
/****************3.检测文件是否打开，如果已打开则不继续下载，否则重新下载****************/
                DropItem toItem = DropItem.fromBinary(buf);
                // Stored before branching so that downloadAndOpenFile and its callback see this
                // item.
                dropItem = toItem;

                // If TaskQueue already holds a task and the item is an editable document,
                // openDocumentFile receives the queued document name and the requested file name,
                // and code 104 is logged. Nothing is downloaded in that case.
                if (null != TaskQueue.getInstance().getTasks() && TaskQueue.getInstance().getTasks().size() > 0 && MimeTypeUtils.isEditableDocument(toItem.mimeType)) {
                    EasyLog.debug(TAG, "文档已打开");
                    String name = TaskQueue.getInstance().peekTask().documentName;
                    String fileName = toItem.fileName;
                    ProgressManager.getInstance().getProgressCallback().openDocumentFile(name, fileName);
                    CastConfigHolder.getInstance().getConfig().onSaveDocumentRelayDownloadNodeLog(savePath, fileSize,
                            "OPEN_PHONE_FILE", false, false, 104);
                } else {
                    downloadAndOpenFile();
                }
                break;
            // Shows loading, or queues the buffer, and in both cases answers the source with a
            // type-121 event.
            case 1025:
                if (privacyCallback != null) {
                    privacyCallback.onShowLoading();
                } else {
                    pendingBuffers.add(buf);
                }
                CastSink.getInstance().sendBinaryEventToSource(new TextEvent2((short) 121));
                break;
            // File drag started on the source. The list is saved to SinkFrameworkMonitor so that
            // uiHandler's what 2 can read it, and only the first item's MIME type decides whether
            // a thumbnail is fetched.
            case 1007:
                DropItems dropItems = DropItems.fromBinary(buf);
                ArrayList<DropItem> itemList = dropItems.mDropItems;
                // A null or empty list ends handling without storing anything or notifying the
                // drag callback.
                if (itemList == null || itemList.isEmpty()) {
                    EasyLog.error(TAG, "report format error");
                    return;
                }
                SinkFrameworkMonitor.getInstance().setDropItems(itemList);
                DropItem item = (itemList).get(0);
                String mimeType = item.mimeType;
                int pictureFlag = FileUtils.getTransferTypeByMimiDragType(mimeType);
                // Transfer types 1 and 3 fetch a thumbnail on a background thread, and the
                // listener then posts what 2. Any other type posts what 2 right away.
                if (pictureFlag == 1 || pictureFlag == 3) {
                    ThreadPoolUtils.postOnBackgroundThread(() -> fetchThumbnail(item));
                } else {
                    uiHandler.sendEmptyMessage(2);
                }
                break;
            case 1017:
                EasyLog.debug(TAG, "onByteStringMessage: PHONE_TO_PAD_WINDOW_MINIMIZE ");
                CastSink.getInstance().handleWindowMinimize();
                break;
            case 1018:
                EasyLog.debug(TAG, "onByteStringMessage: PHONE_TO_PAD_WINDOW_FULL ");
                CastSink.getInstance().handleWindowFull();
                break;
            case 1005:
                TextEvent2 editTE2 = TextEvent2.fromBinary(buf);
                // The flag is false only when the text is exactly NOW_EXIT_LOADING, and true for
                // any other text.
                boolean isNotExit = !"NOW_EXIT_LOADING".equals(editTE2.toText());
                if (privacyCallback != null) {
                    privacyCallback.onExitLoading(isNotExit);
                } else {
                    pendingBuffers.add(buf);
                }
                break;

            case 1019:
                BinaryEvent be2 = BinaryEvent.fromBinary(buf);
                EasyLog.debug(TAG, "onByteStringMessage: PHONE_TO_PAD_CUSTOM_ACTION_INSETS ", be2.toString());
                CastSink.getInstance().customActionInsets(be2.getState());
                break;
            case 1016:
                TextEvent2 edTE = TextEvent2.fromBinary(buf);
                EasyLog.debug(TAG, "onByteStringMessage: appWhiteList " + edTE);
                CastSink.getInstance().saveSystemConfigAppWhite(edTE.toText());
                break;
            // Same as 1025, but without the reply to the source.
            case 1024:
                if (privacyCallback != null) {
                    privacyCallback.onShowLoading();
                } else {
                    pendingBuffers.add(buf);
                }
                break;

            case 1020:
                BinaryEvent be3 = BinaryEvent.fromBinary(buf);
                EasyLog.debug(TAG, "onByteStringMessage: PHONE_TO_PAD_KEY_BACKGROUND_CAST_ON ", be3);
                CastSink.getInstance().appScreenSettingState(be3.getState());
                break;
            case 1027:
                if (privacyCallback != null) {
                    privacyCallback.onFoldablePhoneIsCollapseOrExpand();
                } else {
                    pendingBuffers.add(buf);
                }
                break;
            case 1022:
                BinaryEvent be5 = BinaryEvent.fromBinary(buf);
                EasyLog.debug(TAG, "onByteStringMessage: PHONE_TO_PAD_REQUEST_SYSTEM_CONFIG_APP_WHITE ", be5);
                CastSink.getInstance().sendSystemConfigAppWhiteToSource(be5.getState());
                break;
            case 1021:
                BinaryEvent be7 = BinaryEvent.fromBinary(buf);
                EasyLog.debug(TAG, "onByteStringMessage: PHONE_TO_PAD_AUDIO_FEATURE_CALLBACK ", be7);
                CastSink.getInstance().audioFeatureCallback(be7.getState());
                break;
            // Input-ready and cursor updates go to the input callback and are queued while it is
            // null.
            case 1012:
                InputInfo inputInfo = InputInfo.fromBinary(buf);
                EasyLog.debug(TAG, "onByteStringMessage: InputInfo " + inputInfo);
                if (inputCallback != null) {
                    inputCallback.notifyClientReady(inputInfo.isInput, inputInfo.closeSoftKeyboard);
                } else {
                    pendingBuffers.add(buf);
                }
                break;
            case 1013:
                InputInfo inputInfo1 = InputInfo.fromBinary(buf);
                EasyLog.debug(TAG, "onByteStringMessage: InputInfo " + inputInfo1);
                if (inputCallback != null) {
                    inputCallback.notifyCursorAnchorInfo(inputInfo1);
                } else {
                    pendingBuffers.add(buf);
                }
                break;
            // Clears the multi-window override flag in CastContextProvider.
            case 1026:
                EasyLog.debug(TAG, "OVERRIDE_MULTIPLE_WINDOW_CONFIG_FAIL");
                CastContextProvider.getInstance().setOverrideMultipleWindowConfig(false);
                break;

            case 1015:
                DisplayInfo displayInfo = DisplayInfo.fromBinary(buf);
                EasyLog.debug(TAG, "onByteStringMessage: DisplayInfo " + displayInfo);
                if (privacyCallback != null) {
                    privacyCallback.updateDisplayInfo(displayInfo);
                } else {
                    pendingBuffers.add(buf);
                }
                break;
            case 1028:
                BinaryEvent be9 = BinaryEvent.fromBinary(buf);
                EasyLog.debug(TAG, "onByteStringMessage: PHONE_TO_PAD_WIFI_CHANNEL_UPDATE ", be9.getState());
                CastSink.getInstance().onSourceUpdateWifiChannelType(be9.getState());
                break;
            // Source status is published on the event bus as a ConfigScreenStatusEvent rather than
            // passed to a callback.
            case 1000:
                SourceStatusInfo sourceStatusInfo = SourceStatusInfo.fromBinary(buf);
                EasyLog.debug(TAG, "onByteStringMessage: SourceStatusInfo " + sourceStatusInfo);
                EventBusHolder.getInstance().post(new ConfigScreenStatusEvent(sourceStatusInfo));
                break;
        }
    }

    /**
     * Handles text messages of the form PREFIX:payload. Prefixes are tested in order, and the
     * payload is taken with substring at the prefix length. Unlike the binary path, these branches
     * call the privacy and input callbacks directly without queuing. Unmatched strings are
     * ignored.
     */
    public void onWebSocketMessage(String s) {
        EasyLog.debug(TAG, "SourceMessageHandler WebSocket onMessage: " + s);
        // The payload is a JSON array of DropItem, and 26 is the length of this prefix. The later
        // _TEXT: prefix does not match here because its 26th character is an underscore, not a
        // colon.
        if (s.startsWith("NOTIFY_DRAG_START_FROM_PC:")) {
            String dragAcitonName = s.substring(26);
            TypeToken<ArrayList<DropItem>> arrayItems = new TypeToken<ArrayList<DropItem>>() {
            };
            // The TypeToken makes Gson deserialize each element as a DropItem rather than as a
            // generic map.
            ArrayList<DropItem> itemList = (ArrayList<DropItem>) new Gson().fromJson(dragAcitonName, arrayItems.getType());
            if (itemList == null || itemList.isEmpty()) {
                EasyLog.error(TAG, "report format error");
                return;
            }
            SinkFrameworkMonitor.getInstance().setDropItems(itemList);

            DropItem item = (itemList).get(0);
            String mimeType = item.mimeType;
            int pictureFlag = FileUtils.getTransferTypeByMimiDragType(mimeType);
            if (pictureFlag == 1 || pictureFlag == 3) {
                ThreadPoolUtils.postOnBackgroundThread(() -> fetchPcThumbnail(item));
            } else {
                uiHandler.sendEmptyMessage(2);
            }
        } else if (s.startsWith("DRAG_ENABLE_STATE_CHANGED:")) {
            // ignored
        } else if (s.startsWith("NOTIFY_DRAG_START_FROM_PC_TEXT:")) {

            // 31 is the prefix length, and the payload is raw text, not JSON.
            String dropText = s.substring(31);
            if (dropText == null) {
                EasyLog.error(TAG, "dropText from Json failed");
                return;
            }
            EasyLog.debug(TAG, dropText);
            SinkFrameworkMonitor.getInstance().setDropText(dropText);

            Message message = Message.obtain();
            message.obj = dropText;
            message = uiHandler.obtainMessage(3, dropText);
            message.sendToTarget();

        } else if (s.startsWith("NOTIFY_PASS:")) {
            // The payload is JSON for a NotifyPass.
            String value = s.substring(12);
            PCShareManager.NotifyPass pass = gson.fromJson(value, PCShareManager.NotifyPass.class);
            privacyCallback.onPrivacyViewVisibility(pass.isPass, pass.type);
        } else if (s.startsWith("PC_SHARE_COPY_TEXT:")) {
            String plainText = s.substring(19);
            CastSinkManager.getInstance().copyToClipboard(plainText);
        } else if (s.startsWith("CAST_CLIPBOARD_STATE:")) {
            String clipData = s.substring(21);
            // A payload that is not an integer is still forwarded, as state -1.
            int clipState = -1;
            try {
                clipState = Integer.parseInt(clipData);
            } catch (NumberFormatException e) {
                EasyLog.error(TAG, "parse source clip state error: " + clipData);
            }
            CastSink.getInstance().updateSourceClipboardState(clipState);
        } else if (s.startsWith("NOTIFY_RECEIVED_NOTIFICATION:")) {
            EasyLog.info(TAG, "Has Received from notification Source");
            EasyLog.error(TAG, s);
            // 29 is the prefix length. The rest is JSON for a NotificationContent, posted as what
            // 1 like binary type 1010.
            String sourceNote = s.substring(29);
            NotificationContent notificationContent = gson.fromJson(sourceNote, NotificationContent.class);
            Message message = uiHandler.obtainMessage(1, notificationContent);
            message.sendToTarget();
        } else if (s.startsWith("NOTIFY_OPEN_FILE_FROM_PHONE:")) {
/**************1.检查是否已经在传输中****************/
            if (ProgressManager.getInstance().getStatus()) {
                // Same three guards as binary type 1011, except that each one only returns and
                // writes no node log.
                ProgressManager.getInstance().getProgressCallback().onDragging();
                return;
            }
/****************2.检查是否已经已经下载文件***********/
            if (isDragEnabled()) {
                notifyFileOccupied();
                return;
            }

            if (CastSinkManager.getInstance().isStopped()) {
                CastSinkManager.getInstance().showDocumentUploadToast();
                return;
            }
/****************3.检测文件是否打开，如果已打开则不继续下载，否则重新下载****************/
            String downloadAction = s.substring(28);
            // The payload after the 28-character prefix is JSON for a single DropItem.
            DropItem toItem = new Gson().fromJson(downloadAction, DropItem.class);
            EasyLog.debug(TAG, "text.startsWith(DragMessageHeader.NOTIFY_OPEN_FILE_FROM_Source text:" + s);
            dropItem = toItem;

            // Same already-open check as type 1011: an editable document with a queued task goes
            // to openDocumentFile instead of being downloaded.
            if (null != TaskQueue.getInstance().getTasks() && TaskQueue.getInstance().getTasks().size() > 0 && MimeTypeUtils.isEditableDocument(toItem.mimeType)) {
                EasyLog.debug(TAG, "文档已打开");
                String name = TaskQueue.getInstance().peekTask().documentName;
                String fileName = toItem.fileName;
                ProgressManager.getInstance().getProgressCallback().openDocumentFile(name, fileName);
            } else {
                downloadAndOpenFile();
            }
        } else if (s.startsWith("PC_TO_PHONE_UPLOAD_FILE_CHNCEL:")) {
            EasyLog.error(TAG, "PC_TO_Source_UPLOAD_FILE_CANCEL：中断传输");
            // Cancels the transfer, as binary type 1006 does.
            CastSinkManager.getInstance().cancel();
        } else if (s.startsWith("NAVIGATION_GESTURE_ENABLED:")) {
            String sourceInfo = s.substring(27);
            EasyLog.debug(TAG, "sourceInfo ", sourceInfo);
            // The JSON payloads here and below map to the same PhoneConfigInfo, InputInfo and
            // DisplayInfo types that the binary cases parse with fromBinary.
            PhoneConfigInfo configInfo = gson.fromJson(sourceInfo, PhoneConfigInfo.class);
            privacyCallback.onPhoneConfigInfo(configInfo);
        } else if (s.startsWith("PHONE_TO_PC_UPLOAD_IS_LAUNCHER:")) {
            String phoneConfig = s.substring(31);
            PhoneConfigInfo configInfo = gson.fromJson(phoneConfig, PhoneConfigInfo.class);
            privacyCallback.onPhoneIsLauncher(configInfo.isLauncher(), configInfo.getPackageName());
        } else if (s.startsWith("PHONE_TO_PAD_INPUT_READY:")) {
            String json = s.substring(25);
            InputInfo info = gson.fromJson(json, InputInfo.class);
            inputCallback.notifyClientReady(info.isInput, info.closeSoftKeyboard);
        } else if (s.startsWith("PHONE_TO_PAD_INPUT_CURSOR_POSITION:")) {
            String json = s.substring(35);
            InputInfo info = gson.fromJson(json, InputInfo.class);
            inputCallback.notifyCursorAnchorInfo(info);
        } else if (s.startsWith("PHONE_TO_PC_IS_LOOK:")) {
            String json = s.substring(20);
            PhoneConfigInfo configInfo = gson.fromJson(json, PhoneConfigInfo.class);
            privacyCallback.onPhoneIsLock(configInfo.isLock());
        } else if (s.startsWith("PHONE_TO_PAD_EXIT_LOADING:")) {
            // Always passes true, whereas the binary 1005 case derives the flag from its text.
            EasyLog.debug(TAG, "  PHONE_TO_PAD_EXIT_LOADING  ");
            privacyCallback.onExitLoading(true);
        } else if (s.startsWith("PHONE_TO_PAD_EXIT_BACKGROUND_SCREEN:")) {
            EasyLog.debug(TAG, "  EXIT_BACKGROUND_SCREEN  ");
            privacyCallback.onExitBackgroundScreen();
        } else if (s.startsWith("NOTIFY_PC_SHOW_FORCE_BRIGHTNESS_OFF_DIALOG:")) {
            // Only logged; no action follows.
            EasyLog.debug(TAG, "Received NOTIFY_PC_SHOW_FORCE_BRIGHTNESS_OFF_DIALOG");
        } else if (s.startsWith("CONFIG_SCREEN_STATUS:")) {
            // The status reaches the event bus as the raw string, whereas binary type 1000 posts a
            // parsed SourceStatusInfo.
            String status = s.substring(21);
            EventBusHolder.getInstance().post(new ConfigScreenStatusEvent(status));
        } else if (s.startsWith("SEND_AUDIO_STOP_ENCODER:")) {
            // Audio stop and start mirror binary types 1 and 2, without the panel refresh on
            // start.
            CastSinkManager.getInstance().stopAudioDecoder();
        } else if (s.startsWith("SEND_AUDIO_START_ENCODER:")) {
            CastSinkManager.getInstance().startAudioDecoder();
        } else if (s.startsWith("PHONE_TO_PAD_FLIP_OPEN\uff1a")) {
            // This prefix ends in U+FF1A, a fullwidth colon, so it matches only messages that use
            // that character. Open maps to false and fold maps to true.
            privacyCallback.onPhoneIsFlipFold(false);
        } else if (s.startsWith("PHONE_TO_PAD_FLIP_FOLD:")) {
            privacyCallback.onPhoneIsFlipFold(true);
        } else if (s.startsWith("PHONE_TO_PAD_UPDATE_DISPLAY_INFO:")) {
            String json = s.substring(33);
            DisplayInfo info = gson.fromJson(json, DisplayInfo.class);
            privacyCallback.updateDisplayInfo(info);
        }
    }
}
