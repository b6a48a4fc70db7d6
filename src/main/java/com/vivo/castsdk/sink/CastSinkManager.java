/*
 * Runs the receiving side of a screen-mirroring session as one process-wide instance:
 * connectScreenWebSocket opens a WebSocket screen channel, sends a session request once the
 * handshake completes and starts the separate message sender, then routes DEVICE_INFO text to
 * decoder setup and binary frames to the audio or video queues of the transport manager. Outgoing
 * control messages go through SourceMessageSender, either as binary events or as prefixed JSON
 * strings, depending on CastContextProvider.isNewMsgCmd. Drag events from a view become drag-over,
 * enter and leave commands, and a drop becomes a background HTTP upload of text or files, gated by
 * ProgressManager's busy flag. init builds the message handler and sender and stores the context,
 * so it must run before messages are sent; stop tears down the decoders, the channel and the
 * sender.
 */
package com.vivo.castsdk.sink;

import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaFormat;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.castmodule.ActivityManagerWrapper;
import com.vivo.castmodule.InputMethodManagerProxy;
import com.vivo.castmodule.ServiceManager;
import com.vivo.castmodule.UriUtils;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.common.protacal.BinaryEvent;
import com.vivo.castsdk.common.protacal.ISendable;
import com.vivo.castsdk.common.protacal.StringEvent;
import com.vivo.castsdk.common.utils.AppSwitchUtils;
import com.vivo.castsdk.common.utils.ExtDragServiceManager;
import com.vivo.castsdk.common.utils.FileUtils;
import com.vivo.castsdk.common.utils.ReflectionUtil;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.ProgressManager;
import com.vivo.castsdk.sdk.common.SystemConfigAppWhiteManage;
import com.vivo.castsdk.sdk.common.eventbus.SocketExceptEvent;
import com.vivo.castsdk.sdk.common.gson.CommandEvent;
import com.vivo.castsdk.sdk.common.gson.DeviceInfo;
import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.gson.DragItem;
import com.vivo.castsdk.sdk.common.gson.DropFileItem;
import com.vivo.castsdk.sdk.common.gson.DropTextInfo;
import com.vivo.castsdk.sdk.common.gson.DropUploadFilesInfo;
import com.vivo.castsdk.sdk.common.gson.EsDragEvent;
import com.vivo.castsdk.sdk.common.gson.ReportEventConnectInfo;
import com.vivo.castsdk.sdk.common.gson.Session;
import com.vivo.castsdk.sdk.common.gson.SessionReq;
import com.vivo.castsdk.sdk.common.gson.SinkDeviceInfo;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.sink.CastSinkConfig;
import com.vivo.castsdk.sdk.sink.IReceiveNotificationCallback;
import com.vivo.castsdk.sdk.sink.ISinkAppDragCallback;
import com.vivo.castsdk.sdk.sink.ISinkAppInputCallback;
import com.vivo.castsdk.sdk.sink.ISinkAppPrivacyCallback;
import com.vivo.castsdk.sdk.sink.ISinkConnectionCallback;
import com.vivo.castsdk.sink.decoder.AudioDecoder;
import com.vivo.castsdk.sink.decoder.VideoDecoder;
import com.vivo.castsdk.sink.network.NetClientProxy;
import com.vivo.castsdk.sink.network.OnHandlerCallBack;
import com.vivo.castsdk.sink.network.OnHttpServiceCallBack;
import com.vivo.castsdk.sink.transport.CastSinkTransportManager;
import com.vivo.castsdk.sink.utils.FrameUtils;
import com.vivo.castsdk.source.eventbus.ConnectSocketReadyEvent;
import com.vivo.castsdk.source.utils.NetWorkManager;
import com.vivo.easy.logger.EasyLog;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import java.util.ArrayList;
import java.util.List;

import eventbus.EventBusHolder;

public class CastSinkManager {
    public static final String TAG = "CastSinkManager";
    /**
     * Prefix put in front of the session request JSON written to the screen channel after the
     * handshake completes.
     */
    private static final String REQUEST_JSON_HEADER = "SCREEN_START:";
    /**
     * Copied into every session request by genSessionRequest, as is BIT_RATE below.
     */
    private static final boolean SPLIT_FRAME = false;
    private static final int BIT_RATE = 8_000_000;
    private final int BUFFER_SIZE = 64 * 1024;
    private SourceMessageSender sourceMessageSender;
    private SourceMessageHandler msgHandler;
    private Bootstrap mBootstrap;
    private ICastSinkInnerCallback mCallback;
    /**
     * Starts as AVC, but is replaced by setConfig from the config and by the mime type the source
     * reports in DEVICE_INFO, so it need not match the HEVC type that the session request asks
     * for.
     */
    private String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
    private CastSinkConfig mConfig;
    /**
     * Last known video size, used when a new VideoDecoder is built; set from the config, from
     * DEVICE_INFO and from the running decoder when it is stopped.
     */
    private int mOldVideoWidth;
    private int mOldVideoHeight;
    private Context mContext;
    private VideoDecoder mVideoDecoder;
    private AudioDecoder mAudioDecoder;
    private InputMethodManagerProxy mInputMethodManager;
    private ActivityManagerWrapper mActivityManagerEx;
    private Gson gson = new Gson();
    /**
     * Raised by cancel and lowered again when a new drop is accepted in notifyOnDrag.
     */
    private boolean isCancelled;
    /**
     * Constant zero, sent as the upload id string of each file drop.
     */
    private final int mUploadID = 0;
    /**
     * Guards castWebSocketOnFailure so its teardown runs once per connection;
     * connectScreenWebSocket lowers it again.
     */
    private boolean isFailed = false;

    /**
     * Holder class gives lazy creation: the instance is built when get first loads this class, and
     * JVM class initialisation makes that creation happen once.
     */
    private static final class SingletonHolder {
        private static final CastSinkManager sCastSinkManager = new CastSinkManager();
    }

    public static CastSinkManager get() {
        return SingletonHolder.sCastSinkManager;
    }

    /**
     * Private so that get is the only way to reach the shared instance.
     */
    private CastSinkManager() {
    }

    /**
     * Also stops any chunked transfer running in the network proxy, not just the flag.
     */
    public void cancel() {
        isCancelled = true;
        EasyLog.debug(TAG, "cancel: ");
        NetClientProxy.getInstance().cancelChunked();
    }

    /**
     * Both outcomes clear the ProgressManager busy flag that notifyOnDrag set, so the next drop is
     * accepted whether the upload worked or not.
     */
    private void uploadDropText(DropTextInfo mDropTextInfo) {
        NetClientProxy.getInstance().uploadTexts(mDropTextInfo, new OnHttpServiceCallBack() {
            @Override
            public void onFailed() {
                EasyLog.debug(TAG, "uploadTexts onFailure: ");
                ProgressManager.getInstance().setStatus(false);
            }

            @Override
            public void onSuccess() {
                EasyLog.debug(TAG, "uploadTexts onSuccess: ");
                ProgressManager.getInstance().setStatus(false);
            }
        });
    }

    /**
     * Every completion path, including onEnd, clears the busy flag; if none of them fired,
     * notifyOnDrag would keep refusing drops as a running transfer.
     */
    private void uploadDropFiles(DropUploadFilesInfo dropUploadFilesInfo, List<String> pathList) {
        NetClientProxy.getInstance().uploadFiles(dropUploadFilesInfo, pathList, 1, new OnHttpServiceCallBack() {
            @Override
            public void onFailed() {
                ProgressManager.getInstance().setStatus(false);
                EasyLog.debug(TAG, "uploadFiles onFailed: ");
            }

            @Override
            public void onSuccess() {
                ProgressManager.getInstance().setStatus(false);
                EasyLog.debug(TAG, "uploadFiles onSuccess: ");
            }

            @Override
            public void onEnd() {
                ProgressManager.getInstance().setStatus(false);
                EasyLog.debug(TAG, "uploadFiles onEnd: ");
            }
        });
    }

    /**
     * While true, a drop is refused and the app is told through the drag callback's
     * document-upload toast.
     */
    private boolean isUploadDocumentFile = false;
    private DisplayInfo mDisplayInfo;


    /**
     * Called from exceptionCaught with the business type string. Ping is stopped on every call,
     * but the rest runs only for the first failure of a connection: it posts SocketExceptEvent,
     * reports status -1, unbinds drag services and the app-switch listener, resets the sharing
     * setting to 0 (and the secure cast-state setting when cast type is 0) and sets Miracast mode
     * 0 through reflection.
     */
    public void castWebSocketOnFailure(String businessType) {
        EasyLog.debug(TAG, "castWebSocketOnFailure ");
        mConnectionCallback.onStartPing(false);
        if (isFailed) {
            EasyLog.debug(TAG, "Failed process has been executed.");
            return;
        }
        isFailed = true;
        EventBusHolder.getDefault().post(new SocketExceptEvent(businessType));
        mConnectionCallback.onConnectionStatus(-1);
        ExtDragServiceManager.getInstance().unbindDragServices();
        AppSwitchUtils.getInstance().unregisterAppSwitchListener();
        CastSettingManager.getInstance().updateSettingSystemOrSecureInt(mContext, "easy_share_sink_sharing", 0);
        if (CastContextProvider.getInstance().getCastType() == 0) {
            CastSettingManager.getInstance().updateSettingSecureInt(CastContextProvider.getInstance().getContext(), "vivo_cast_state", 0);
        }
        WifiP2pManager wifiP2pManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
        ReflectionUtil.invokeMethodWithClassType(wifiP2pManager, "setMiracastMode",
                0, int.class);
    }

    /**
     * Run on a background thread after each screen handshake; it points the sender at the config's
     * current source address and starts it only if it is not already working, so repeated
     * handshakes do not start it twice.
     */
    private Runnable mMessageWebSocket = new Runnable() {
        @Override
        public void run() {
            if (sourceMessageSender != null) {
                sourceMessageSender.setAddressAndPort(mConfig.getSourceIp(), mConfig.getSourcePort());
                if (!sourceMessageSender.isbWorking()) {
                    EasyLog.info(TAG, "sourceMessageSender working = false");
                    sourceMessageSender.start();
                }
            } else {
                EasyLog.info(TAG, "sourceMessageSender is null");
            }
        }
    };

    /**
     * Listener for the asynchronous connect; a failed connect destroys the network proxy, so the
     * next connectScreenWebSocket starts from a fresh init.
     */
    private static void handleScreenChannelResult(ChannelFuture future) {
        if (future.isSuccess()) {
            EasyLog.debug(TAG, "initScreenChannel: isSuccess ");
        } else {
            if (future.cause() != null) {
                EasyLog.debugValues(TAG, "initScreenChannel:  error ", future.cause().toString());
            }
            NetClientProxy.getInstance().destroy();
        }
    }

    /**
     * Returns false at the first URI whose file path cannot be resolved; an empty list returns
     * true.
     */
    private boolean checkFilePermissions(List<Uri> uriList, Context context) {
        for (int i = 0; i < uriList.size(); i++) {
            String newPath = FileUtils.getFilePathFromContentUri(uriList.get(i), context);
            if (TextUtils.isEmpty(newPath)) {
                EasyLog.error(TAG, "checkFilePermissions newPath is null  ");
                return false;
            }
        }
        return true;
    }

    private void dropTexttoPhone(DropTextInfo mDropTextInfo) {
        ThreadPoolUtils.postOnBackgroundThread(() -> uploadDropText(mDropTextInfo));
    }

    /**
     * Builds the upload request for a drop on the mirrored screen. If any item carries text, the
     * whole drop becomes a text upload at the drop point and file items seen before it are
     * discarded. Otherwise items with a URI that has a scheme and an authority are kept, intent
     * items are skipped, and the kept files are uploaded on a background thread. Every early
     * return clears the busy flag that notifyOnDrag set.
     */
    private void dropUploadFileToPhone(View v, DragEvent event) {
        ClipData clipData = event.getClipData();
        if (clipData == null || clipData.getItemCount() == 0) {
            EasyLog.info(TAG, "clipData is empty");
            ProgressManager.getInstance().setStatus(false);
            return;
        }

        ClipDescription clipDescription = clipData.getDescription();
        final int items = clipData.getItemCount();
        List<Uri> uriList = new ArrayList<>(items);
        ArrayList<DropFileItem> dropFileItems = new ArrayList<>(items);
        ClipData.Item[] clipItems = new ClipData.Item[items];
        long totalSize = 0;
        for (int i = 0; i < items; i++) {
            ClipData.Item item = clipData.getItemAt(i);
            // The first text item wins and ends the method, so a mixed drop of a file then a text
            // sends only the text.
            if (item.getText() != null) {
                EasyLog.info(TAG, "drag text: " + item.getText());
                DropTextInfo mDropTextInfo = new DropTextInfo();
                if (item.getText() instanceof String) {
                    String text = (String) item.getText();
                    mDropTextInfo.setText(text);
                } else if (item.getText() instanceof SpannableString) {
                    SpannableString mSpannableString = (SpannableString) item.getText();
                    mDropTextInfo.setText(mSpannableString.toString());
                }

                mDropTextInfo.setScreen_height(v.getHeight());
                mDropTextInfo.setScreen_width(v.getWidth());
                mDropTextInfo.setX((int) event.getX());
                mDropTextInfo.setY((int) event.getY());
                dropTexttoPhone(mDropTextInfo);
                return;
            }

            //判断是否有uri
            Uri uri = item.getUri();
            // Items without a URI are skipped; the loop keeps going, and only an empty result at
            // the end aborts the drop.
            if (uri == null) {
                EasyLog.error(TAG, "uri can not be null");
                continue;
            }
            //根据uri拿到类型
            ContentResolver cr = mContext.getContentResolver();
            // May be null when the provider reports no type; it is passed on as the item's type
            // unchanged.
            String type = cr.getType(uri);
            //判断有没有intent
            if (item.getIntent() != null) {
                EasyLog.error(TAG, "do not support intent item,ignore item " + i);
                continue;
            }

            //判断有没有文本
            if (item.getText() != null || item.getHtmlText() != null) {
                EasyLog.error(TAG, "now do not support text item,ignore item " + i);
                continue;
            }

            // clipItems keeps its index slots aligned with the clip, so skipped positions stay
            // null.
            clipItems[i] = item;
            Uri clipboardUri = clipItems[i].getUri();
            if (clipboardUri.getScheme() == null) {
                EasyLog.error(TAG, "now only support content uri ");
                continue;
            }
            String authority = clipboardUri.getAuthority();
            if (authority == null) {
                EasyLog.error(TAG, "now only support mediastore uri ");
                continue;
            }
            uriList.add(clipboardUri);
            UriUtils.FileInfo displayNameAndSize = UriUtils.queryFileInfo(mContext, clipboardUri);
            EasyLog.debug(TAG, "drag file name:" + displayNameAndSize.displayName + ",size:" + displayNameAndSize.size);
            // A size of -1 is left out of the total; sizes 100, -1 and 50 give totalSize 150 while
            // all three items are still listed.
            if (displayNameAndSize.size != -1) {
                totalSize = totalSize + displayNameAndSize.size;
            }
            dropFileItems.add(new DropFileItem(displayNameAndSize.displayName, displayNameAndSize.size, displayNameAndSize.dateAdded, "/storage/emulated/0/Download/",
                    false, type, displayNameAndSize.displayName));
        }
        // Reached when every item was skipped, for example a clip of only intent items.
        if (dropFileItems.size() == 0) {
            EasyLog.warn(TAG, "dropFileItems got 0 valid item");
            ProgressManager.getInstance().setStatus(false);
            return;
        }

        // 先检查文件权限
        if (!checkFilePermissions(uriList, mContext)) {
            // Reached when any kept URI has no resolvable file path; the whole drop is abandoned
            // and the app is asked to prompt for file permission instead of uploading part of it.
            EasyLog.debug(TAG, "checkFilePermissions is false.");
            CastSink.getInstance().promptNoFilePermissions(null);
            ProgressManager.getInstance().setStatus(false);
            return;
        }

        // Only the first URI decides the value: "2" when it contains the media external file
        // prefix, "1" otherwise, and empty if there were no URIs.
        String uriPath = "";
        if (uriList.size() > 0 && !TextUtils.isEmpty(uriList.get(0).toString())) {
            String filePath = uriList.get(0).toString();
            if (filePath.contains("content://media/external/file/")) {
                uriPath = "2";
            } else {
                uriPath = "1";
            }
        }
        // The count passed is the clip's full item count, including items skipped above, while
        // dropFileItems holds only the kept ones.
        DropUploadFilesInfo mDropUploadFilesInfo = new DropUploadFilesInfo(String.valueOf(mUploadID), totalSize, items, v.getWidth(), v.getHeight(), (int) event.getX(), (int) event.getY(), "TO_PC_PHONE_MIRROR", "/storage/emulated/0/Download/", dropFileItems, null, uriPath);
        // Paths are resolved again for the upload; any that come back empty are skipped rather
        // than failing the drop.
        List<String> pathList = new ArrayList<>();
        for (int i = 0; i < uriList.size(); i++) {
            String newPath = FileUtils.getFilePathFromContentUri(uriList.get(i), mContext);
            if (TextUtils.isEmpty(newPath)) {
                EasyLog.error(TAG, "  newPath is null  ");
                continue;
            }
            pathList.add(newPath);
        }
        ThreadPoolUtils.postOnBackgroundThread(() -> uploadDropFiles(mDropUploadFilesInfo, pathList));
    }

    /**
     * Fills in the drop point and view size, and one DragItem of kind "file" per MIME type in the
     * clip description; the type is left empty for the caller to set.
     */
    private EsDragEvent genBasicEsDragEvent(View v, DragEvent event) {
        ClipData clipData = event.getClipData();
        EsDragEvent value = new EsDragEvent();
        value.setClient_x((int) event.getX());
        value.setClient_y((int) event.getY());
        value.setScreen_h(v.getHeight());
        value.setScreen_w(v.getWidth());
        value.setType("");
        ClipDescription clipDescription = event.getClipDescription();
        if (clipDescription != null) {
            int items = clipDescription.getMimeTypeCount();
            List<DragItem> itemList = new ArrayList<>(items);
            for (int i = 0; i < items; ++i) {
                DragItem item = new DragItem("file", clipDescription.getMimeType(i));
                itemList.add(item);
            }
            value.setItems(itemList);
        }

        return value;
    }

    /**
     * Forwards drag movement over the view to the source and starts uploads on drop. Location,
     * enter and exit become dragOver, dragEnter and dragLeave commands, sent as a binary
     * CommandEvent or as COMMAND_EVENT: JSON text depending on isNewMsgCmd. Returns true for every
     * drag action handled here so the view keeps receiving the drag, and false for any other
     * action.
     */
    public boolean notifyOnDrag(View v, DragEvent event) {
        EasyLog.debug(TAG, "action:" + event.getAction() +
                " x:" + (int) event.getX() +
                " y:" + (int) event.getY() +
                " sx:" + (int) v.getX() +
                " sy:" + (int) v.getY() +
                " sw:" + v.getWidth() +
                " sh:" + v.getHeight() +
                " view:" + v);
        // One command object per call; each case puts its own serialized EsDragEvent into its text
        // before sending.
        CommandEvent sendDragEvent = new CommandEvent(3, 0, "");
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_LOCATION:
                EasyLog.debug(TAG, "ACTION_DRAG_LOCATION");
                EsDragEvent basicDragEvent = genBasicEsDragEvent(v, event);
                basicDragEvent.setType("dragOver");
                sendDragEvent.setText(gson.toJson(basicDragEvent));
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    get().sendBinaryEventToSource(sendDragEvent);
                } else {
                    get().sendEventToSource("COMMAND_EVENT:" + gson.toJson(sendDragEvent));
                }
                return true;
            case DragEvent.ACTION_DRAG_STARTED:
                EasyLog.debug(TAG, "ACTION_DRAG_STARTED");
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                EasyLog.debug(TAG, "ACTION_DRAG_ENDED");
                return true;
            // A drop is refused, in this order, when a file is open, when a transfer is marked
            // busy, or when a document upload is running; each refusal still returns true.
            case DragEvent.ACTION_DROP:
                EasyLog.debug(TAG, "ACTION_DROP");
                if (get().isOpenFile()) {
                    EasyLog.warn(TAG, "Has Open file task");
                    get().fileHasBeenOpenedAndOccupied();
                    return true;
                }
                if (ProgressManager.getInstance().getStatus()) {
                    EasyLog.warn(TAG, "Has Transform task");
                    ProgressManager.getInstance().getProgressCallback().onDragging();
                    return true;
                }
                if (get().isUploadDocumentFile()) {
                    EasyLog.warn(TAG, "Has upload file task");
                    get().onShowToastDocumentUpload();
                    return true;
                }
                // The busy flag is set before the upload is built, so a second drop arriving
                // meanwhile is refused; dropUploadFileToPhone and its callbacks are responsible
                // for clearing it.
                isCancelled = false;
                ProgressManager.getInstance().setStatus(true);
                dropUploadFileToPhone(v, event);
                return true;
            case DragEvent.ACTION_DRAG_ENTERED:
                EasyLog.debug(TAG, "ACTION_DRAG_ENTERED");
                EsDragEvent basicDragEnterEvent = genBasicEsDragEvent(v, event);
                basicDragEnterEvent.setType("dragEnter");
                sendDragEvent.setText(gson.toJson(basicDragEnterEvent));
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    get().sendBinaryEventToSource(sendDragEvent);
                } else {
                    get().sendEventToSource("COMMAND_EVENT:" + gson.toJson(sendDragEvent));
                }
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                EasyLog.debug(TAG, "ACTION_DRAG_EXITED");
                EsDragEvent basicDragExitedEvent = genBasicEsDragEvent(v, event);
                basicDragExitedEvent.setType("dragLeave");
                sendDragEvent.setText(gson.toJson(basicDragExitedEvent));
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    get().sendBinaryEventToSource(sendDragEvent);
                } else {
                    get().sendEventToSource("COMMAND_EVENT:" + gson.toJson(sendDragEvent));
                }
                return true;
            // Other actions are not consumed.
            default:
                return false;
        }
    }

    /**
     * Skipped silently when no sender exists yet, that is before init.
     */
    public void sendSinkDeviceInfo() {
        if (sourceMessageSender != null) {
            sourceMessageSender.addEvent(new SinkDeviceInfo().init(mContext, getDisplayOrientation()));
        }
    }

    /**
     * Sends the stored display info only when it exists and is full screen, as the object itself
     * or as BACKGROUND_SCREEN: JSON depending on isNewMsgCmd.
     */
    public void sendInitSourceDisplayInfo() {
        if (sourceMessageSender != null && mDisplayInfo != null && mDisplayInfo.isFullScreen()) {
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                sourceMessageSender.addEvent(mDisplayInfo);
            } else {
                sourceMessageSender.addEvent(StringEvent.createStringEvent("BACKGROUND_SCREEN:" + gson.toJson(mDisplayInfo)));
            }
            return;
        }
        EasyLog.debug(TAG, "sendInitSourceDisplayInfo is null");
    }

    /**
     * Also writes the address into the config, so a later run of the message runnable reconnects
     * to the new address instead of the old one.
     */
    public void updateAddressAndPort(String hostName, int port) {
        if (sourceMessageSender == null) {
            EasyLog.debug(TAG, "updateAddressAndPort sourceMessageSender is null.");
            return;
        }
        mConfig.setSourceIp(hostName);
        mConfig.setSourcePort(port);
        sourceMessageSender.setAddressAndPort(hostName, port);
    }

    /**
     * Wraps the string and sends it through the same path as binary events.
     */
    public void sendEventToSource(String eventString) {
        ISendable binaryEvent = StringEvent.createStringEvent(eventString);
        sendBinaryEventToSource(binaryEvent);
    }

    /**
     * With no sender the event is only logged and dropped.
     */
    public void sendBinaryEventToSource(ISendable iSendable) {
        if (sourceMessageSender != null) {
            sourceMessageSender.addEvent(iSendable);
        } else {
            EasyLog.info(TAG, "sendBinaryEventToSource: sourceMessageSender is null, so add to cache");
        }
    }

    public void hideSoftInputFromSink() {
        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInput();
        } else {
            EasyLog.debug(TAG, "  mInputMethodManager is null ");
        }
    }

    /**
     * Compares the real display size; a square display counts as portrait.
     */
    private int getDisplayOrientation() {
        WindowManager windowManager = (WindowManager) CastContextProvider.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (width > height) {
            //横屏
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            //竖屏
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Builds the session request sent after the handshake: a maximum video size derived from the
     * device's short side, fixed bit rate, split-frame and audio flags, HEVC as the requested
     * type, drag support and this device's info.
     */
    private SessionReq genSessionRequest() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        int deviceWidth = point.x;
        int deviceHeight = point.y;
        EasyLog.debug(TAG, "initScreenChannel userEventTriggered deviceWidth" + deviceWidth
                + "      deviceHeight" + deviceHeight);
        // 按屏幕短边换算最大分辨率
        int maxSize = (int) ((float) (int) (Math.min(deviceHeight, deviceWidth) / 640.0f * 233.12f)
                * (float) (0.94f * 2.2338709677419355));
        // The size is rounded down to a multiple of 8. Trace for a 1080-pixel short side: 1080 /
        // 640 * 233.12 = 393.39, truncated to 393, times 2.09984 gives 825.24, truncated to 825;
        // 825 % 8 = 1, so maxSize becomes 824.
        int remainder = maxSize % 8;
        if (remainder != 0) {
            maxSize = maxSize - remainder;  //8分配。
        }
        EasyLog.debug(TAG, "initScreenChannel userEventTriggered maxSize:" + maxSize);

        SessionReq yourSessionReq = new SessionReq();
        yourSessionReq.setMaxSize(maxSize);
        yourSessionReq.setBitRate(BIT_RATE);
        yourSessionReq.setSplitFrame(SPLIT_FRAME);
        yourSessionReq.setNoAudio(false);
        // Only the request; the type actually used comes back in DEVICE_INFO and is stored through
        // setMimeType.
        yourSessionReq.setMimeType(MediaFormat.MIMETYPE_VIDEO_HEVC);
        yourSessionReq.setSupportDragAndDrop(true);
        DeviceInfo deviceInfo = new DeviceInfo().sinkInit();

        yourSessionReq.setDeviceInfo(deviceInfo);
        return yourSessionReq;
    }

    /**
     * Opens the screen channel and wires its callbacks; connect is asynchronous, so success and
     * failure arrive later through the future listener and the handler methods. Resetting isFailed
     * first lets castWebSocketOnFailure run its teardown again for this new connection.
     */
    public void connectScreenWebSocket() {
        isFailed = false;
        NetClientProxy.getInstance().init();
        try {
            //连接屏幕端
            CastSink.getInstance().onConnectScreenChannelStart();
            mBootstrap = NetClientProxy.getInstance().initScreenChannel(new OnHandlerCallBack() {
                @Override
                public void channelActive(ChannelHandlerContext ctx) {
                    // Marks sharing as active in settings and binds the drag services once the
                    // channel is up; Miracast mode 2 is chosen when
                    // GlobalSettings.deviceBeConnectedByOther is set and 1 otherwise.
                    EasyLog.info(TAG, "initScreenChannel channelActive");
                    EventBusHolder.getDefault().post(new ConnectSocketReadyEvent());
                    CastSettingManager.getInstance().updateSettingSystemInt(mContext, "easy_share_sink_sharing", 1);
                    if (CastContextProvider.getInstance().getCastType() == 0) {
                        CastSettingManager.getInstance().updateSettingSecureInt(CastContextProvider.getInstance().getContext(), "vivo_cast_state", 1);
                    }
                    WifiP2pManager wifiP2pManager =
                            (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
                    if (GlobalSettings.deviceBeConnectedByOther) {
                        ReflectionUtil.invokeMethodWithClassType(wifiP2pManager, "setMiracastMode",
                                2, int.class);
                    } else {
                        ReflectionUtil.invokeMethodWithClassType(wifiP2pManager, "setMiracastMode",
                                1, int.class);
                    }
                    ExtDragServiceManager.getInstance().bindDragServices(mContext);
                }

                @Override
                public void channelInactive(ChannelHandlerContext ctx) {
                    // Undoes the settings and Miracast mode from channelActive. Status -1 is
                    // reported here only when Bluetooth is missing or off; in every case display
                    // info is released and SocketExceptEvent is posted.
                    EasyLog.debug(TAG, "initScreenChannel channelInactive: ");
                    CastSettingManager.getInstance().updateSettingSystemInt(mContext, "easy_share_sink_sharing", 0);
                    if (CastContextProvider.getInstance().getCastType() == 0) {
                        CastSettingManager.getInstance().updateSettingSecureInt(CastContextProvider.getInstance().getContext(), "vivo_cast_state", 0);
                    }
                    WifiP2pManager wifiP2pManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
                    ReflectionUtil.invokeMethodWithClassType(wifiP2pManager, "setMiracastMode",
                            0, int.class);
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                        EasyLog.debug(TAG, "initScreenChannel channelInactive  SocketException or SocketTimeoutException");
                        mConnectionCallback.onConnectionStatus(-1);
                    }
                    DisplayInfoManager.getInstance().release();
                    EventBusHolder.getDefault().post(new SocketExceptEvent("channelInactive"));
                }

                @Override
                public void channelRead0(ChannelHandlerContext ctx, WebSocketFrame msg) {
                    // Text frames carry control data and only DEVICE_INFO is acted on; binary
                    // frames carry audio or video.
                    if (msg instanceof TextWebSocketFrame) {
                        String textMsg = ((TextWebSocketFrame) msg).text();
                        EasyLog.debugValues(TAG, "initScreenChannel channelRead0: msg ", textMsg);
                        if (textMsg.contains("DEVICE_INFO:")) {
                            try {
                                // The first 12 characters, the length of the DEVICE_INFO: marker,
                                // are dropped before parsing the session JSON; malformed JSON is
                                // logged by the catch below and changes nothing.
                                Session session = gson.fromJson(textMsg.substring(12), Session.class);
                                int oldVideoWidth = session.getVideoWidth();
                                int oldVideoHeight = session.getVideoHeight();
                                setMimeType(session.getMimeType());
                                if (mCallback != null) {
                                    EasyLog.debugValues(TAG, "initScreenChannel channelRead0 widthHeight:", oldVideoWidth, "-", oldVideoHeight);
                                    // Frame size changes are reported only when the config's
                                    // device type is not 0; source device info is reported
                                    // whenever a callback is set.
                                    if (mConfig.getDeviceType() != 0) {
                                        mCallback.onFrameSizeChanged(oldVideoWidth, oldVideoHeight);
                                    }
                                    mCallback.onSourceDeviceInfo(session.getDeviceInfo());
                                }
                                // Stored before the decoder restart below because
                                // newStartVideoDecoder builds the decoder from these fields.
                                mOldVideoWidth = oldVideoWidth;
                                mOldVideoHeight = oldVideoHeight;
                                // Except for the OP version, queued transport data is cleared and
                                // the video decoder rebuilt at the new size, but only when a
                                // renderer is configured; the audio decoder is restarted in every
                                // case.
                                if (!CastContextProvider.getInstance().isOPVersion()) {
                                    CastSinkTransportManager.get().clear();
                                    if (mVideoDecoder != null) {
                                        EasyLog.warn(TAG, "initScreenChannel channelRead0 mVideoDecoder release");
                                        mVideoDecoder.quit();
                                        mVideoDecoder = null;
                                    }
                                    if (mConfig != null && mConfig.getRenderer() != null) {
                                        newStartVideoDecoder();
                                    }
                                }
                                startAudioDecoder();
                            } catch (JsonSyntaxException ex) {
                                EasyLog.warnWithThrowable(TAG, "initScreenChannel channelRead0 deviceInfo invalid", ex);
                            }
                        }
                    } else if (msg instanceof BinaryWebSocketFrame) {
                        // The frame is unpacked first; without PCM support audio is recognised by
                        // FrameUtils.isAudio and passed whole, otherwise by isAudioFrame with its
                        // first two bytes stripped, so a 10-byte frame gives 8 bytes of audio.
                        // Audio arriving with no audio decoder is dropped, and anything that is
                        // not audio goes to the video queue.
                        byte[] data = msg.content().array();
                        data = NetWorkManager.getInstance().unPacketData(data);
                        if (!CastContextProvider.getInstance().isPcmVersion()) {
                            if (FrameUtils.isAudio(data)) {
                                if (mAudioDecoder != null) {
                                    CastSinkTransportManager.get().receiveClientAudio(data);
                                }
                                return;
                            }
                        } else {
                            if (FrameUtils.isAudioFrame(data)) {
                                if (mAudioDecoder != null) {
                                    byte[] audioBytes = new byte[data.length - 2];
                                    System.arraycopy(data, 2, audioBytes, 0, audioBytes.length);
                                    CastSinkTransportManager.get().receiveClientAudio(audioBytes);
                                }
                                return;
                            }
                        }
                        // decoder receive 视频数据
                        CastSinkTransportManager.get().receiveClientVideo(data);
                    }
                }

                @Override
                public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
                    // Only a completed handshake starts the session: the message channel is
                    // started in the background and the session request is written on this
                    // channel.
                    if (evt == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) {
                        CastSink.getInstance().onConnectScreenChannelSuccess();
                        EasyLog.info(TAG, "initScreenChannel userEventTriggered HANDSHAKE_COMPLETE");
                        //开启长通道
                        ThreadPoolUtils.postOnBackgroundThread(mMessageWebSocket);
                        SessionReq sessionReq = genSessionRequest();
                        String json = REQUEST_JSON_HEADER + gson.toJson(sessionReq);
                        EasyLog.info(TAG, "initScreenChannel userEventTriggered , Send text=" + json);
                        ctx.writeAndFlush(new TextWebSocketFrame(json));
                    } else {
                        EasyLog.info(TAG, "initScreenChannel userEventTriggered  HANDSHAKE fail");
                    }
                }

                @Override
                public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                    // Any exception on the screen channel runs the one-time failure teardown.
                    EasyLog.errorValues(TAG, "initScreenChannel exceptionCaught: cause ", cause.toString());
                    castWebSocketOnFailure("/mirror/screen");
                }
            });
            ChannelFuture channelFuture = mBootstrap.connect();
            // The listener only logs success; a failed connect destroys the proxy.
            channelFuture.addListener((ChannelFutureListener) future -> handleScreenChannelResult(future));
        } catch (Exception exception) {
            // Errors while setting up the channel are logged and the proxy destroyed, so they
            // never reach the caller.
            EasyLog.errorWithThrowable(TAG, "initScreenChannel: Exception ", exception);
            NetClientProxy.getInstance().destroy();
        }
    }

    /**
     * Clears queued video, quits any existing decoder and builds a new one with the config's
     * renderer, the stored size and the inner callback; with no config no decoder exists
     * afterwards.
     */
    public void newStartVideoDecoder() {
        CastSinkTransportManager.get().videoClear();
        if (mVideoDecoder != null) {
            EasyLog.warn(TAG, "mVideoDecoder release");
            mVideoDecoder.quit();
            mVideoDecoder = null;
        }
        if (mConfig != null) {
            mVideoDecoder = new VideoDecoder(mConfig.getRenderer(),
                    mOldVideoWidth, mOldVideoHeight, mCallback);
            mVideoDecoder.start();
        } else {
            EasyLog.error(TAG, "config is null!");
        }
    }

    /**
     * Always replaces the audio decoder, clearing queued audio first so the new decoder starts
     * from fresh data; sound device 1 is selected before it starts.
     */
    public void startAudioDecoder() {
        CastSink.getInstance().setSoundDevice(1);
        CastSinkTransportManager.get().audioClear();
        EasyLog.debug(TAG, "startAudioDecoder");
        if (mAudioDecoder != null) {
            EasyLog.warn(TAG, "mAudioDecoder release");
            mAudioDecoder.quit();
            mAudioDecoder = null;
        }
        mAudioDecoder = new AudioDecoder();
        mAudioDecoder.start();
    }

    /**
     * Sound device 2 is selected only when a decoder was actually running.
     */
    public void stopAudioDecoder() {
        if (mAudioDecoder != null) {
            CastSink.getInstance().setSoundDevice(2);
            mAudioDecoder.quit();
            mAudioDecoder = null;
        }
    }

    /**
     * Resumes the existing decoder after clearing queued video; unlike newStartVideoDecoder it
     * creates nothing when there is no decoder.
     */
    public void startVideoDecoder() {
        CastSinkTransportManager.get().videoClear();
        if (mVideoDecoder != null) {
            mVideoDecoder.startVideoDecoder();
        }
    }

    /**
     * Saves the decoder's current size before stopping, so a later rebuild uses the size that was
     * playing.
     */
    public void stopVideoDecoder() {
        if (mVideoDecoder != null) {
            mOldVideoWidth = mVideoDecoder.mWidth;
            mOldVideoHeight = mVideoDecoder.mHeight;
            mVideoDecoder.stopVideoDecoder();
        }
    }

    /**
     * No effect when no video decoder exists.
     */
    public void setShowLoading(boolean isShow, boolean autoDisconnected, boolean showRetryDialog) {
        if (mVideoDecoder != null) {
            mVideoDecoder.setShowLoading(isShow, autoDisconnected, showRetryDialog);
        }
    }

    public void quitVideoDecoder() {
        if (mVideoDecoder != null) {
            mVideoDecoder.quit();
            mVideoDecoder = null;
        }
    }

    /**
     * Rebuilds only video; audio is started separately when DEVICE_INFO arrives.
     */
    public void startDecoder() {
        newStartVideoDecoder();
    }

    public void stopDecoder() {
        quitVideoDecoder();
        stopAudioDecoder();
    }

    /**
     * The proxy is destroyed only while a bootstrap is held, and the field is cleared first, so
     * repeated calls destroy it once.
     */
    public void stopScreenWebSocket() {
        stopDecoder();
        if (mBootstrap != null) {
            mBootstrap = null;
            NetClientProxy.getInstance().destroy();
        }
    }

    /**
     * Each of these handler pass-throughs does nothing when the sender or its handler is missing.
     */
    public void updateNotification() {
        if (sourceMessageSender != null && sourceMessageSender.getMsgHandler() != null) {
            sourceMessageSender.getMsgHandler().updateNotification();
        }
    }

    /**
     * Stores the context, config and callback, then creates the message handler and sender only if
     * they do not exist yet, so repeated init calls reuse them and just rebind callbacks and the
     * address. Callbacks set before init are passed to the handler here.
     */
    public void init(@NonNull Context context, @NonNull CastSinkConfig config, ICastSinkInnerCallback callback) {
        mConfig = config;
        mCallback = callback;
        mContext = context;
        if (msgHandler == null) {
            msgHandler = new SourceMessageHandler();
        }
        msgHandler.setCallback(callback);
        msgHandler.setDragCallback(mDragCallback);
        msgHandler.setPrivacyCallback(mPrivacyCallback);
        msgHandler.setInputCallback(mInputCallback);
        msgHandler.setWifiDisconnectedCallback(mConnectionCallback);
        initSourceMessageSender();
        sourceMessageSender.setAddressAndPort(mConfig.getSourceIp(), mConfig.getSourcePort());
        sourceMessageSender.setMsgHandler(msgHandler);
        if (mInputMethodManager == null) {
            mInputMethodManager = new ServiceManager().createInputMethodManagerProxy();
        }
        if (mActivityManagerEx == null) {
            mActivityManagerEx = new ServiceManager().createActivityManagerWrapper();
        }
        SinkFrameworkMonitor.getInstance().register();
    }

    /**
     * Rebinds context, config and callback only; the handler, sender and monitor from an earlier
     * init are left as they are.
     */
    public void resume(@NonNull Context context, @NonNull CastSinkConfig config, ICastSinkInnerCallback callback) {
        mConfig = config;
        mCallback = callback;
        mContext = context;
    }

    /**
     * Resets the stored video size and mime type from the new config, overwriting values taken
     * from DEVICE_INFO.
     */
    public void setConfig(@NonNull CastSinkConfig config) {
        mConfig = config;
        mOldVideoWidth = mConfig.getDeviceWidth();
        mOldVideoHeight = mConfig.getDeviceHeight();
        mimeType = mConfig.getMimeTypeVideo();
    }

    public CastSinkConfig getConfig() {
        return mConfig;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public DisplayInfo getDisplayInfo() {
        return mDisplayInfo;
    }

    /**
     * Creates the display info on first use and afterwards updates the same instance's size, so
     * earlier callers see the change.
     */
    public DisplayInfo getDisplayInfo(Size size) {
        if (mDisplayInfo == null) {
            mDisplayInfo = new DisplayInfo(size);
        } else {
            mDisplayInfo.setSize(size);
        }
        return mDisplayInfo;
    }

    /**
     * Null is ignored; only stop clears the stored display info.
     */
    public void setDisplayInfo(DisplayInfo displayInfo) {
        if (displayInfo == null) {
            return;
        }
        this.mDisplayInfo = displayInfo;
    }

    private Bitmap bitmap;

    /**
     * Synchronized so that two callers cannot both create a sender.
     */
    public synchronized void initSourceMessageSender() {
        if (sourceMessageSender == null) {
            sourceMessageSender = new SourceMessageSender();
        }
    }

    public SourceMessageSender getSourceMessageSender() {
        return sourceMessageSender;
    }

    /**
     * Hands the bitmap over once: the field is cleared, so a second call returns null until
     * setBitmap stores another.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = this.bitmap;
        this.bitmap = null;
        return bitmap;
    }

    /**
     * Recycles the previously held bitmap when a different one replaces it; passing the same
     * instance again keeps it intact.
     */
    public void setBitmap(Bitmap bitmap) {
        if (this.bitmap != null && bitmap != this.bitmap) {
            this.bitmap.recycle();
        }
        this.bitmap = bitmap;
    }

    public void openDocumentFile() {
        if (sourceMessageSender != null && sourceMessageSender.getMsgHandler() != null) {
            sourceMessageSender.getMsgHandler().downloadFileToSink();
        }
    }

    public void fileHasBeenOpenedAndOccupied() {
        if (sourceMessageSender != null && sourceMessageSender.getMsgHandler() != null) {
            sourceMessageSender.getMsgHandler().fileHasBeenOpenedAndOccupied();
        }
    }

    /**
     * Returns false when the sender or handler is missing.
     */
    public boolean isOpenFile() {
        if (sourceMessageSender != null && sourceMessageSender.getMsgHandler() != null) {
            return sourceMessageSender.getMsgHandler().isOpenFile();
        }
        return false;
    }

    public void setIsOpenFile(boolean isOpenFile) {
        if (sourceMessageSender != null && sourceMessageSender.getMsgHandler() != null) {
            sourceMessageSender.getMsgHandler().setIsOpenFile(isOpenFile);
        }
    }

    /**
     * Skips the write when the clipboard's first item already has the same text, so repeated syncs
     * do not create new clips; nothing happens before a context is stored.
     */
    public void setClipBoard(String text) {
        if (mContext != null) {
            ClipboardManager mClipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // 过滤重复剪切板
            ClipData oldData = mClipboardManager.getPrimaryClip();
            if (oldData != null && oldData.getItemCount() > 0) {
                String oldText = String.valueOf(oldData.getItemAt(0).getText());
                if (text.equals(oldText)) {
                    EasyLog.debug(TAG, "setPrimaryClip The clipboard repeats.");
                    return;
                }
            }
            mClipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public boolean isOffsetReady() {
        return isOffsetReady;
    }

    public float getDeviceTimeOffset() {
        return deviceTimeOffset;
    }

    /**
     * Time offset and its ready flag are set together and reset to 0 and false by stop.
     */
    private float deviceTimeOffset = 0.0f;
    private boolean isOffsetReady = false;

    public void setDeviceTimeOffset(float timeOffset, boolean isReady) {
        this.deviceTimeOffset = timeOffset;
        this.isOffsetReady = isReady;
    }

    /**
     * Used without a null check by castWebSocketOnFailure and channelInactive, so it has to be set
     * before the screen channel is connected.
     */
    private ISinkConnectionCallback mConnectionCallback;

    public ISinkConnectionCallback getConnectionCallback() {
        return mConnectionCallback;
    }

    public void setConnectionCallback(ISinkConnectionCallback mConnectionCallback) {
        this.mConnectionCallback = mConnectionCallback;
    }

    public boolean isUploadDocumentFile() {
        return isUploadDocumentFile;
    }

    public void setUploadDocumentFile(boolean uploadDocumentFile) {
        isUploadDocumentFile = uploadDocumentFile;
    }

    private ISinkAppDragCallback mDragCallback;
    private ISinkAppPrivacyCallback mPrivacyCallback;
    private ISinkAppInputCallback mInputCallback;
    private IReceiveNotificationCallback mNotificationCallback;

    /**
     * The callback is stored for init and, when the handler already exists, passed to it at once;
     * the privacy and input setters work the same way.
     */
    public void setDragCallback(ISinkAppDragCallback dragCallback) {
        this.mDragCallback = dragCallback;
        if (msgHandler != null) {
            msgHandler.setDragCallback(dragCallback);
        }
    }

    /**
     * Does nothing when no drag callback is set.
     */
    public void onShowToastDocumentUpload() {
        if (mDragCallback != null) {
            mDragCallback.onShowToastDocumentUpload();
        }
    }

    public ISinkAppDragCallback getDragCallback() {
        return mDragCallback;
    }


    public void setPrivacyCallback(ISinkAppPrivacyCallback callback) {
        this.mPrivacyCallback = callback;
        if (msgHandler != null) {
            msgHandler.setPrivacyCallback(callback);
        }
    }

    public void setInputCallback(ISinkAppInputCallback inputCallback) {
        this.mInputCallback = inputCallback;
        if (msgHandler != null) {
            msgHandler.setInputCallback(inputCallback);
        }
    }

    /**
     * Stored here only; it is not forwarded to the message handler.
     */
    public void setReceiveNotificationCallback(IReceiveNotificationCallback notificationCallback) {
        this.mNotificationCallback = notificationCallback;
    }

    public IReceiveNotificationCallback getReceiveNotificationCallback() {
        return mNotificationCallback;
    }

    /**
     * Uses binary event code 111 with the new command format, or the NOTIFY_PHONE_POWER_SAVING:
     * text with an empty JSON object otherwise.
     */
    public void sendPowerSavingEvent() {
        if (CastContextProvider.getInstance().isNewMsgCmd()) {
            BinaryEvent basicDragExitedEvent = new BinaryEvent((short) 111);
            sendBinaryEventToSource(basicDragExitedEvent);
        } else {
            sendEventToSource("NOTIFY_PHONE_POWER_SAVING:{}");
        }
    }

    /**
     * Sends command 6 with no text, as a binary event or as COMMAND_EVENT: JSON.
     */
    public void requestKeyFrame() {
        CommandEvent sendDragEvent = new CommandEvent(6, 0, null);
        if (CastContextProvider.getInstance().isNewMsgCmd()) {
            sendBinaryEventToSource(sendDragEvent);
        } else {
            Gson gson = new Gson();
            sendEventToSource("COMMAND_EVENT:" + gson.toJson(sendDragEvent));
        }
    }

    /**
     * Sends the current whitelist version code as text in binary event 119; nothing is sent before
     * the sender exists.
     */
    public void requestPhoneSystemConfigAppWhite() {
        if (sourceMessageSender != null) {
            String app_configuration_json = SystemConfigAppWhiteManage.CURRENT_VERSION_CODE + "";
            BinaryEvent iSendable = new BinaryEvent((short) 119, app_configuration_json);
            sourceMessageSender.addEvent(iSendable);
        }
    }

    /**
     * Order matters: decoders and the screen channel go first, then the sender stops, display info
     * is dropped and the monitor registered in init is unregistered.
     */
    public void stop() {
        stopScreenWebSocket();
        if (sourceMessageSender != null) {
            sourceMessageSender.stopSend();
        }
        if (mDisplayInfo != null) {
            mDisplayInfo = null;
        }
        SinkFrameworkMonitor.peekInstance().unregister();
        // 清除偏移数值
        setDeviceTimeOffset(0, false);
    }

    /**
     * Creates the wrapper on demand; returns true only when the freezing-screen method can be
     * looked up, and false when it is null or missing.
     */
    public boolean isSuchFreezingScreenMethod() {
        if (mActivityManagerEx == null) {
            mActivityManagerEx = new ServiceManager().createActivityManagerWrapper();
        }
        try {
            if (mActivityManagerEx.getSetFreezingScreenMethod() == null) {
                return false;
            }
        } catch (NoSuchMethodException e) {
            return false;
        }
        return true;
    }

    /**
     * Forwarded only when a connection callback is set.
     */
    public void sendReportEventConnect(ReportEventConnectInfo mReportEventConnectInfo) {
        if (mConnectionCallback != null) {
            mConnectionCallback.sendReportEventConnect(mReportEventConnectInfo);
        }
    }

    /**
     * Returns true while a screen channel bootstrap is held; without one it first tears down
     * decoders and any channel state, then returns false.
     */
    public boolean isReDecode() {
        if (mBootstrap == null) {
            // 如果 需要重建，就断开已存在联系
            stopScreenWebSocket();
            return false;
        }
        return true;
    }

    /**
     * False when no audio decoder exists.
     */
    public boolean isRecordingPlaying() {
        if (mAudioDecoder != null) {
            return mAudioDecoder.isRecordingPlaying();
        } else {
            return false;
        }
    }
}
