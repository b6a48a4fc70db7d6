/*
 * Runs the receiving side of a screen-cast session as a single shared instance.
 * connectScreenChannel opens a secure WebSocket. When the handshake completes, it sends a
 * SCREEN_START session request and starts the control channel through SourceMessageSender. A
 * DEVICE_INFO reply rebuilds the video and audio decoders, and binary frames are split between the
 * DataPipe output queue (video) and input queue (audio). Messages to the source go out as a binary
 * object when isNewMsgCmd is set, and otherwise as a "PREFIX:json" text command. A drop on the
 * mirror view is uploaded as text or files while ProgressManager's status marks a transfer in
 * progress.
 */
package com.vivo.castmodule;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DragEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.common.utils.AppSwitchUtils;
import com.vivo.castsdk.common.utils.ExtDragServiceManager;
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
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sink.utils.FrameUtils;
import com.vivo.castsdk.source.eventbus.ConnectSocketReadyEvent;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.sink.CastSinkConfig;
import com.vivo.castsdk.sdk.sink.IReceiveNotificationCallback;
import com.vivo.castsdk.sdk.sink.ISinkAppDragCallback;
import com.vivo.castsdk.sdk.sink.ISinkAppInputCallback;
import com.vivo.castsdk.sdk.sink.ISinkAppPrivacyCallback;
import com.vivo.castsdk.sdk.sink.ISinkConnectionCallback;
import com.vivo.castsdk.sink.SinkFrameworkMonitor;
import com.vivo.easy.logger.EasyLog;

import eventbus.EventBusHolder;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import java.util.ArrayList;
import java.util.List;

public class CastSinkManager {
    private static final String TAG = "CastSinkManager";
    private final int bufferSize = 65536;
    /**
     * Codec MIME type of the incoming video. applyConfig replaces it, and so does every
     * DEVICE_INFO message.
     */
    private String mimeType = "video/avc";
    private final int flags;
    private AudioDecoder audioDecoder;
    /**
     * Created once by init and set as the sender's receiver. init and the callback setters push
     * the stored app callbacks into it.
     */
    private SinkMessageHandler callbackRegistry;
    /**
     * Cleared at the start of each accepted drop and set by cancel.
     */
    private boolean cancelled;
    /**
     * 通知收发
     */
    private IReceiveNotificationCallback notificationCallback;
    /**
     * Makes onSocketFailure run its teardown once per connection attempt. connectScreenChannel
     * clears it.
     */
    private boolean failureReported;
    /**
     * Dim level and flag recorded by setDim. disconnect resets them to 0 and false.
     */
    private float dimAlpha;
    private boolean dimmed;
    /**
     * Size given to each new VideoDecoder. applyConfig seeds it, and DEVICE_INFO and saveVideoSize
     * overwrite it.
     */
    private int videoWidth;
    private int videoHeight;
    private VideoDecoder videoDecoder;
    private VideoDecoderListener frameListener;
    private Gson gson;
    private DisplayInfo displayInfo;
    /**
     * Thumbnail held until takeBitmap hands it out. setBitmap recycles the bitmap it replaces.
     */
    private Bitmap bitmap;
    /**
     * Posted to a background thread when the screen-channel handshake completes.
     */
    private Runnable connectSourceTask;
    private InputMethodManagerProxy inputMethodManager;
    private ISinkConnectionCallback connectionCallback;
    private ISinkAppDragCallback dragCallback;
    private ISinkAppPrivacyCallback privacyCallback;
    private ISinkAppInputCallback inputCallback;
    /**
     * A null value means there is no screen channel. isScreenChannelActive treats that as
     * inactive.
     */
    private Bootstrap screenChannel;
    /**
     * When true, a drop only shows the document-upload toast. It is volatile so that a write from
     * another thread is seen by onDrag on the UI thread.
     */
    private volatile boolean stopped;
    /**
     * Set by applyConfig or init. It must be present before connectSourceTask, DEVICE_INFO
     * handling or updateSourceAddress runs.
     */
    private CastSinkConfig config;
    private SourceMessageSender sourceMessageSender;

    private Context context;
    /**
     * Created lazily by init or by checkSessionReady.
     */
    private ActivityManagerWrapper sessionHelper;

    /**
     * Uses the real display size, system bars included. A 2400x1080 metric gives landscape, and
     * equal sides count as portrait.
     */
    private int getScreenOrientation() {
        WindowManager windowManager =
            (WindowManager)CastContextProvider.getInstance()
                .getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        int orientation =
            dm.widthPixels > dm.heightPixels ? Configuration.ORIENTATION_LANDSCAPE :
                Configuration.ORIENTATION_PORTRAIT;
        return orientation;
    }

    /**
     * Private, so the only instance is the one SingletonHolder builds. The control-channel task
     * reads the sender and config each time it runs, so it picks up whatever init or
     * updateSourceAddress set last.
     */
    private CastSinkManager() {
        gson = new Gson();
        flags = 0;
        failureReported = false;
        stopped = false;
        dimAlpha = 0.0f;
        dimmed = false;
        connectSourceTask = new Runnable() {
            @Override
            public void run() {
                // The sender exists only after init or ensureSourceMessageSender. Before that the
                // task just returns.
                if (null == sourceMessageSender) {
                    EasyLog.info(TAG, "sourceMessageSender is null");
                    return;
                }
                // The address is refreshed on every run. The control channel is started only when
                // the sender is not already running.
                sourceMessageSender.setAddress(config.getSourceIp(), config.getSourcePort());
                if (!sourceMessageSender.isRunning()) {
                    EasyLog.info(TAG, "sourceMessageSender working = false");
                    sourceMessageSender.initControlChannel();
                }
            }
        };
    }

    public void stopCallbacks() {
        // Does nothing before init has created the registry. Otherwise it asks the registry to
        // send the messages it has cached.
        if (null != callbackRegistry) {
            callbackRegistry.sendCachedMessages();
        }
    }

    public void sendFullScreenDisplayInfo() {
        // Sends only when a sender exists and the stored display info is full-screen. disconnect
        // clears displayInfo, so nothing goes out after it.
        if (null == sourceMessageSender || null == displayInfo || !displayInfo.isFullScreen()) {
            EasyLog.debug(TAG, "sendInitSourceDisplayInfo is null");
            return;
        }
        // New-format peers get the object itself. Older peers get a BACKGROUND_SCREEN text command
        // carrying the same info as JSON.
        if (CastContextProvider.getInstance().isNewMsgCmd()) {
            sourceMessageSender.addEvent2(displayInfo);
        } else {
            sourceMessageSender.addEvent2(TextWrapper.of(
                "BACKGROUND_SCREEN:" + gson.toJson(displayInfo)));
        }
    }

    public void notifyPowerSaving() {
        // Same two formats: a TextEvent2 with code 111, or the NOTIFY_PHONE_POWER_SAVING text
        // command with an empty JSON body.
        if (CastContextProvider.getInstance().isNewMsgCmd()) {
            sendBinaryToSource(new TextEvent2((short) 111));
        } else {
            sendTextToSource("NOTIFY_PHONE_POWER_SAVING:{}");
        }
    }

    public void sendDeviceInfo() {
        // Reports this device's info together with the current orientation. Skipped while no
        // sender exists.
        if (null != sourceMessageSender) {
            SinkDeviceInfo sinkDeviceInfo = new SinkDeviceInfo().init(context,
                getScreenOrientation());
            sourceMessageSender.addEvent2(sinkDeviceInfo);
        }
    }

    public void reconnect() {
        // The sink's event handler hears this session's events (channel ready, socket failures, screen status).
        EventBusHolder.getInstance().register();
        connectScreenChannel();
    }

    public void startAudioDecoder() {
        // Restarts rather than reuses. The input queue is emptied and any running decoder stopped
        // before a fresh one starts, so audio queued for an earlier stream is discarded.
        // DEVICE_INFO handling calls this every time.
        CastSink.getInstance().setSoundDevice(1);
        DataPipe.getInstance().clearInput();
        EasyLog.info(TAG, "startAudioDecoder");
        if (audioDecoder != null) {
            EasyLog.warn(TAG, "mAudioDecoder release");
            audioDecoder.stopDecoding();
            audioDecoder = null;
        }
        audioDecoder = new AudioDecoder();
        audioDecoder.start();
    }

    public void resetVideoDecoder() {
        // Just calls startVideoDecoder, which already destroys any existing decoder first.
        startVideoDecoder();
    }

    public void pauseDecoding() {
        // Empties the video output queue, then calls start on the current decoder. With no
        // decoder, only the queue is cleared.
        DataPipe.getInstance().clearOutput();
        VideoDecoder videoDecoder1 = videoDecoder;
        if (videoDecoder1 != null) {
            videoDecoder1.start();
        }
    }

    public void disconnect() {
        // releaseScreenChannel stops both decoders before the network client is disconnected.
        // After that the sender stops, the stored display info is dropped, the framework monitor
        // is unregistered and dimming is reset.
        releaseScreenChannel();
        if (null != sourceMessageSender) {
            sourceMessageSender.stopSend2();
        }
        if (null != displayInfo) {
            displayInfo = null;
        }
        SinkFrameworkMonitor.peekInstance().unregister();
        setDim(0.0f, false);
    }

    public void stopAudioDecoder() {
        // Touches the sound device only when a decoder exists, so a second call does nothing.
        if (audioDecoder != null) {
            CastSink.getInstance().setSoundDevice(2);
            audioDecoder.stopDecoding();
            audioDecoder = null;
        }
    }

    public void stopDecoders() {
        releaseVideoDecoder();
        stopAudioDecoder();
    }

    public void releaseScreenChannel() {
        // Decoders are stopped even when there is no channel. The network client is disconnected
        // only if a channel existed, and the field is nulled first so that isScreenChannelActive
        // reports false from then on.
        stopDecoders();
        if (null != screenChannel) {
            screenChannel = null;
            NetClientProxy.getInstance().disconnect();
        }
    }

    public void saveVideoSize() {
        // Copies the decoder's current size into the fields so the next startVideoDecoder reuses
        // it. The decoder is then stopped but neither destroyed nor dropped.
        VideoDecoder videoDecoder1 = videoDecoder;
        if (videoDecoder1 != null) {
            videoWidth = videoDecoder1.videoWidth;
            videoHeight = videoDecoder1.videoHeight;
            videoDecoder1.stop();
        }
    }

    public void reportConnectEvent(ReportEventConnectInfo connectInfo) {
        if (null != connectionCallback) {
            connectionCallback.sendReportEventConnect(connectInfo);
        }
    }

    private static void onScreenChannelConnected(ChannelFuture future1) {
        // Listener for the asynchronous connect. A failed connect disconnects the network client;
        // success only logs, and the session continues in the handshake callback.
        if (future1.isSuccess()) {
            EasyLog.debug(TAG, "initScreenChannel: isSuccess ");
        } else {
            if (future1.cause() != null) {
                EasyLog.debug(TAG,
                    "initScreenChannel:  error ", future1.cause().toString());
            }
            NetClientProxy.getInstance().disconnect();
        }
    }

    /**
     * Holder idiom: class initialisation builds the instance once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final CastSinkManager INSTANCE = new CastSinkManager();
    }

    public void refreshConnection() {
        // Needs both the sender and its receiver before it asks the receiver to refresh its
        // notification.
        if (null != sourceMessageSender && sourceMessageSender.getReceiver() != null) {
            sourceMessageSender.getReceiver().refreshNotification();
        }
    }

    public ISinkAppDragCallback getDragCallback() {
        return dragCallback;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * 通知收发，获取监听回调接口
     */
    public IReceiveNotificationCallback getNotificationCallback() {
        return notificationCallback;
    }

    public SourceMessageSender getSourceMessageSender() {
        return sourceMessageSender;
    }

    public void toggleInputMethod() {
        // Only hides the soft keyboard. Before init creates the proxy, it just logs.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInput();
        } else {
            EasyLog.debug(TAG, "  mInputMethodManager is null ");
        }
    }

    /**
     * Synchronized on the manager so that concurrent first calls create a single sender.
     */
    public synchronized void ensureSourceMessageSender() {
        if (sourceMessageSender == null) {
            sourceMessageSender = new SourceMessageSender();
        }
    }

    public boolean isDimmed() {
        return dimmed;
    }

    public boolean isSourceConnected() {
        // True only when the receiver exists and reports drag enabled. onDrag then answers a drop
        // by calling stopSourceSession instead of uploading.
        return sourceMessageSender != null && sourceMessageSender.getReceiver() != null
            && sourceMessageSender.getReceiver().isDragEnabled();
    }

    public boolean isScreenChannelActive() {
        // Side effect: with no channel it also runs releaseScreenChannel, stopping both decoders,
        // before returning false.
        if (null == screenChannel) {
            releaseScreenChannel();
            return false;
        } else {
            return true;
        }
    }

    public boolean isAudioDecoding() {
        if (null != audioDecoder) {
            return audioDecoder.isRunning();
        } else {
            return false;
        }
    }

    public boolean checkSessionReady() {
        // Returns true only when the wrapper yields a freezing-screen method. A null lookup
        // returns false directly, and NoSuchMethodException also ends in false.
        if (sessionHelper == null) {
            sessionHelper = new ServiceManager().createActivityManagerWrapper();
        }
        boolean hasMethod = true;
        try {
            if (sessionHelper.getSetFreezingScreenMethod() == null) {
                return false;
            }
        } catch (NoSuchMethodException e) {
            hasMethod = false;
        }
        return hasMethod;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void startVideoDecoder() {
        // The new decoder is built from config's renderer and the current videoWidth and
        // videoHeight, so those must be set first. Without config, the old decoder is still
        // destroyed and nothing replaces it.
        DataPipe.getInstance().clearOutput();

        if (videoDecoder != null) {
            EasyLog.warn(TAG, "mVideoDecoder release");
            videoDecoder.destroy();
            videoDecoder = null;
        }

        if (null != config) {
            videoDecoder =
                new VideoDecoder(config.getRenderer(), videoWidth, videoHeight, frameListener);
            videoDecoder.startDecoding();
        } else {
            EasyLog.error(TAG, "config is null!");
        }
    }

    public void showDocumentUploadToast() {
        // No-op without a drag callback. onDrag calls this when isStopped blocks a drop.
        if (dragCallback != null) {
            dragCallback.onShowToastDocumentUpload();
        }
    }

    public void pauseSourceRendering() {
        // Asks the receiver to download and open the file. Does nothing unless both the sender and
        // its receiver exist.
        if (null != sourceMessageSender && null != sourceMessageSender.getReceiver()) {
            sourceMessageSender.getReceiver().downloadAndOpenFile();
        }
    }

    public void releaseVideoDecoder() {
        // Unlike saveVideoSize, this destroys the decoder and clears the field, so the next start
        // builds a new one.
        VideoDecoder videoDecoder1 = videoDecoder;
        if (videoDecoder1 != null) {
            videoDecoder1.destroy();
            videoDecoder = null;
        }
    }

    public void sendVersionCode() {
        // Sends the version code, converted to a String, as the text of a TextEvent2 with code
        // 119. Skipped while no sender exists.
        if (null != sourceMessageSender) {
            String versionCode =
                "" + SystemConfigAppWhiteManage.CURRENT_VERSION_CODE;
            TextEvent2 event = new TextEvent2((short) 119, versionCode);
            sourceMessageSender.addEvent2(event);
        }
    }

    public static CastSinkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Bitmap takeBitmap() {
        // Hands the thumbnail to the caller and forgets it, so a later setBitmap cannot recycle a
        // bitmap the caller still holds. A second call returns null.
        Bitmap bufferedImage = bitmap;
        bitmap = null;
        return bufferedImage;
    }

    public ISinkConnectionCallback getConnectionCallback() {
        return connectionCallback;
    }

    public float getDimAlpha() {
        return dimAlpha;
    }

    public void connectScreenChannel() {
        // Starts a new attempt. It clears failureReported so the next failure is handled again,
        // initialises the network client, tells CastSink a connect is starting, builds the secure
        // bootstrap whose callbacks drive the session, and connects asynchronously. An exception
        // while building or connecting disconnects the network client.
        failureReported = false;
        NetClientProxy.getInstance().init();
        try {
            CastSink.getInstance().onConnectScreenChannelStart();
            screenChannel =
                NetClientProxy.getInstance().createSecureBootstrap(new WebSocketCallback() {
                    @Override
                    public void onWebSocketFrame(ChannelHandlerContext ctx, WebSocketFrame frame) {
                        // Every exception from a frame is caught and logged here, so it never
                        // reaches exceptionCaught. If it did, onSocketFailure would end the
                        // session.
                        try {
                            if (frame instanceof TextWebSocketFrame) {
                                String msg = ((TextWebSocketFrame) frame).text();
                                EasyLog.debug(TAG,
                                    "initScreenChannel channelRead0: msg ", msg);
                                // substring(12) removes the 12-character "DEVICE_INFO:" prefix.
                                // The prefix must therefore start the message, even though the
                                // check only uses contains.
                                if (msg.contains("DEVICE_INFO:")) {
                                    try {
                                        Session deviceInfo = gson
                                            .fromJson(msg.substring(12),
                                                Session.class);
                                        int width = deviceInfo.getVideoWidth();
                                        int height = deviceInfo.getVideoHeight();
                                        setMimeType(deviceInfo.getMimeType());
                                        if (frameListener != null) {
                                            EasyLog.info(TAG,
                                                "initScreenChannel channelRead0 widthHeight:",
                                                width, "-", height);
                                            // Size changes reach the listener only for a non-zero
                                            // device type. The source device info is passed on for
                                            // every type.
                                            if (config.getDeviceType() != 0) {
                                                frameListener.onFrameSizeChanged(width, height);
                                            }
                                            frameListener
                                                .onSourceDeviceInfo(deviceInfo.getDeviceInfo());
                                        }
                                        // Stored before the decoder restart below, which reads
                                        // these fields.
                                        videoWidth = width;
                                        videoHeight = height;
                                        // Unless isOPVersion is set, the pipe is reset and the
                                        // video decoder is rebuilt for the new size, but only when
                                        // a renderer exists. The audio decoder restarts in every
                                        // case.
                                        if (!CastContextProvider.getInstance().isOPVersion()) {
                                            DataPipe.getInstance().reset();

                                            if (videoDecoder != null) {
                                                EasyLog.warn(TAG,
                                                    "initScreenChannel channelRead0 mVideoDecoder release");
                                                videoDecoder.destroy();
                                                videoDecoder = null;
                                            }

                                            if (null != config
                                                && null != config.getRenderer()) {
                                                startVideoDecoder();
                                            }
                                        }
                                        startAudioDecoder();
                                    } catch (JsonSyntaxException e) {
                                        EasyLog.warn(TAG,
                                            "initScreenChannel channelRead0 deviceInfo invalid", e);
                                    }
                                }
                            } else if (frame instanceof BinaryWebSocketFrame) {
                                ByteBuf content = frame.content();
                                // array() needs a heap buffer. A direct buffer throws, and the
                                // outer catch only logs that frame.
                                byte[] unpacketData =
                                    CastNetworkManager.getInstance().unpacketData(content.array());
                                // Two framings. Without the PCM flag, FrameUtils.isAudio separates
                                // audio from video; with it, isAudioFrame does, and the audio
                                // loses its header. Audio is dropped while no audio decoder
                                // exists, and every other frame goes to the video output queue.
                                if (!CastContextProvider.getInstance().isPcmVersion()) {
                                    if (FrameUtils.isAudio(unpacketData)) {
                                        if (audioDecoder != null) {
                                            DataPipe.getInstance().offerInput(unpacketData);
                                        }
                                    } else {
                                        DataPipe.getInstance().offerOutput(unpacketData);
                                    }
                                } else if (FrameUtils.isAudioFrame(unpacketData)) {
                                    if (audioDecoder != null) {
                                        // strip the 2-byte header before handing PCM data on
                                        byte[] pcmbuf = new byte[unpacketData.length - 2];
                                        System.arraycopy(unpacketData, 2, pcmbuf, 0, pcmbuf.length);
                                        DataPipe.getInstance().offerInput(pcmbuf);
                                    }
                                } else {
                                    DataPipe.getInstance().offerOutput(unpacketData);
                                }
                            }
                        } catch (Exception e) {
                            EasyLog.error(TAG,
                                "initScreenChannel channelRead0 exception:", e);
                        }
                    }

                    @Override
                    public void channelActive(ChannelHandlerContext ctx) {
                        // On connect, readiness is posted on the event bus, the sink-sharing
                        // setting and (for cast type 0) the secure cast-state setting become 1,
                        // and the P2P Miracast mode is set by reflection. The mode is 2 when
                        // GlobalSettings.deviceBeConnectedByOther is set and 1 otherwise. Finally
                        // the drag services are bound.
                        EasyLog.info(TAG, "initScreenChannel channelActive");
                        EventBusHolder.getInstance().post(new ConnectSocketReadyEvent());
                        CastSettingManager.getInstance()
                            .updateSettingSystemInt(context,
                                "easy_share_sink_sharing", 1);
                        if (CastContextProvider.getInstance().getCastType() == 0) {
                            CastSettingManager.getInstance()
                                .updateSettingSecureInt(CastContextProvider.getInstance()
                                        .getContext(),
                                    "vivo_cast_state", 1);
                        }
                        WifiP2pManager manager =
                            (WifiP2pManager)context.getSystemService(Context.WIFI_P2P_SERVICE);
                        if (GlobalSettings.deviceBeConnectedByOther) {
                            ReflectionUtil.invokeMethod(manager, "setMiracastMode", 2, int.class);
                        } else {
                            ReflectionUtil.invokeMethod(manager, "setMiracastMode", 1, int.class);
                        }
                        // 绑定ExtDragService
                        ExtDragServiceManager.getInstance().bindDragServices(context);
                    }

                    @Override
                    public void channelInactive(ChannelHandlerContext ctx) {
                        // Mirrors channelActive: both settings go back to 0 and the mode to 0. The
                        // display info is then released and a SocketExceptEvent is posted, so
                        // listeners learn the channel closed.
                        EasyLog.debug(TAG, "initScreenChannel channelInactive: ");
                        CastSettingManager.getInstance()
                            .updateSettingSystemInt(context,
                                "easy_share_sink_sharing", 0);
                        if (CastContextProvider.getInstance().getCastType() == 0) {
                            CastSettingManager.getInstance()
                                .updateSettingSecureInt(CastContextProvider.getInstance()
                                        .getContext(),
                                    "vivo_cast_state", 0);
                        }
                        WifiP2pManager manager =
                            (WifiP2pManager)context.getSystemService(Context.WIFI_P2P_SERVICE);
                        ReflectionUtil.invokeMethod(manager, "setMiracastMode", 0, int.class);
                        DisplayInfoManager.getInstance().release();
                        EventBusHolder.getInstance().post(new SocketExceptEvent("channelInactive"));
                    }

                    @Override
                    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                        // Goes through onSocketFailure with the screen path as key. Its
                        // failureReported flag stops repeated exceptions from repeating the
                        // teardown.
                        EasyLog.warn(TAG,
                            "initScreenChannel exceptionCaught: cause ", cause.toString());
                        onSocketFailure("/mirror/screen");
                    }

                    @Override
                    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
                        // Only the handshake-complete event starts the session. Any other user
                        // event is only logged.
                        if (evt == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) {
                            CastSink.getInstance().onConnectScreenChannelSuccess();
                            EasyLog.info(TAG,
                                "initScreenChannel userEventTriggered HANDSHAKE_COMPLETE");
                            // The control channel starts on a background thread while this handler
                            // builds the session request.
                            ThreadPoolUtils.postOnBackgroundThread(connectSourceTask);
                            Point point = new Point();
                            Display defaultDisplay =
                                ((WindowManager)context
                                    .getSystemService(Context.WINDOW_SERVICE))
                                    .getDefaultDisplay();
                            defaultDisplay.getRealSize(point);
                            int deviceWidth = point.x;
                            int deviceHeight = point.y;
                            EasyLog.debug(TAG,
                                "initScreenChannel userEventTriggered deviceWidth" + deviceWidth
                                    + "      deviceHeight" + deviceHeight);
                            // maxSize follows the short side of the real screen. For 1080 px:
                            // 1080/640 = 1.6875, and 1.6875*233.12 = 393.39, truncated to 393.
                            // Then 0.94*2.23387 ≈ 2.09984, and 393*2.09984 ≈ 825.24, truncated to
                            // 825. Rounding down to a multiple of 8 gives 824.
                            int i = Math.min(deviceHeight, deviceWidth);
                            float base = 640;
                            float scale = i / base;
                            float ratio = 0.94f;
                            int size = (int)((float)(int)(scale * 233.12f)
                                * (float)(ratio * 2.2338709677419355));
                            // round down to a multiple of 8
                            if (size % 8 != 0) {
                                size -= size % 8;
                            }
                            EasyLog.debug(TAG,
                                "initScreenChannel userEventTriggered maxSize:" + size);

                            // The request asks for HEVC at 8,000,000 bit/s with audio, unsplit
                            // frames and drag-and-drop support. It carries this sink's device info
                            // and is sent as JSON behind SCREEN_START.
                            SessionReq sessionReq = new SessionReq();
                            sessionReq.setMaxSize(size);
                            sessionReq.setBitRate(8000000);
                            sessionReq.setSplitFrame(false);
                            sessionReq.setNoAudio(false);
                            sessionReq.setMimeType("video/hevc");
                            sessionReq.setSupportDragAndDrop(true);
                            sessionReq.setDeviceInfo(new DeviceInfo().sinkInit());
                            String handshakeText = "SCREEN_START:" +
                                gson.toJson(sessionReq);
                            EasyLog.info(TAG,
                                "initScreenChannel userEventTriggered , Send text=" + handshakeText);
                            ctx.writeAndFlush(new TextWebSocketFrame(handshakeText));
                        } else {
                            EasyLog.info(TAG,
                                "initScreenChannel userEventTriggered  HANDSHAKE fail");
                        }
                    }
                });
            // The outcome of this asynchronous connect arrives in onScreenChannelConnected.
            screenChannel.connect().addListener(
                (ChannelFutureListener) future -> onScreenChannelConnected(future));
        } catch (Exception e) {
            EasyLog.debug(TAG, "initScreenChannel: Exception ", e);
            NetClientProxy.getInstance().disconnect();
        }
    }

    public void stopSourceSession() {
        // Asks the receiver to report that the file is occupied. onDrag calls this when
        // isSourceConnected refuses a drop.
        if (null != sourceMessageSender && null != sourceMessageSender.getReceiver()) {
            sourceMessageSender.getReceiver().notifyFileOccupied();
        }
    }

    public void cancel() {
        // Marks the transfer cancelled and calls connect on the network client. The next accepted
        // drop clears the flag again.
        cancelled = true;
        EasyLog.debug(TAG, "cancel: ");
        NetClientProxy.getInstance().connect();
    }

    public void copyToClipboard(String text) {
        // Skips the write when the clipboard's first item already holds the same text, which
        // avoids a duplicate clipboard change. Nothing happens before init sets the context.
        if (context != null) {
            ClipboardManager clipboardManager =
                (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = clipboardManager.getPrimaryClip();
            if (null != data && data.getItemCount() > 0
                && text.equals(String.valueOf(data.getItemAt(0).getText()))) {
                EasyLog.debug(TAG, "setPrimaryClip The clipboard repeats.");
                return;
            }
            ClipData clipData = ClipData.newPlainText("text", text);
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    public void setMimeType(String deviceInfo) {
        mimeType = deviceInfo;
    }

    private void uploadTexts(DropTextInfo info) {
        // UploadTextsCallback clears ProgressManager's status when the upload starts or stops.
        NetClientProxy.getInstance().sendDropText(info, new UploadTextsCallback(this));
    }

    public boolean isDecoderIdle() {
        // True exactly when no audio decoder object exists, whatever the video decoder's state.
        return audioDecoder == null;
    }

    private void dispatchDrop(ClipData item, int width, int height, int x, int y) {
        dropClipData(item, width, height, x, y);
    }

    public void sendTextToSource(String text) {
        sendBinaryToSource((TextWrapper.of(text)));
    }

    private boolean checkFilePermissions(List<Uri> uriList, Context context1) {
        // Every URI must resolve to a non-empty file path, and the first one that doesn't returns
        // false. An empty list returns true.
        for (int i = 0; i < uriList.size(); i++) {
            String newPath = FileUtils2.getFilePathFromUri(uriList.get(i), context1);
            if (TextUtils.isEmpty(newPath)) {
                EasyLog.error(TAG, "checkFilePermissions newPath is null  ");
                return false;
            }
        }
        return true;
    }

    public boolean onDrag(View view, DragEvent event) {
        // Drag listener for the mirror view. ACTION_DRAG_STARTED returns true so the view keeps
        // receiving this drag's events. Enter, exit and location are forwarded as a CommandEvent
        // holding an EsDragEvent typed dragEnter, dragLeave or dragOver, in the binary or
        // COMMAND_EVENT text format. Unknown actions return false.
        EasyLog.debug(TAG, "action:" + event.getAction()
            + " x:" + (int)event.getX() + " y:" + (int)event.getY() + " sx:" + (int)view.getX()
            + " sy:" + (int)view.getY() + " sw:" + view.getWidth() +
            " sh:" + view.getHeight() + " view:" + view);
        EsDragEvent esDragEvent = null;
        CommandEvent cm = new CommandEvent(3, 0, "");
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                EasyLog.debug(TAG, "ACTION_DRAG_STARTED");
                return true;

            case DragEvent.ACTION_DRAG_ENTERED:
                EasyLog.debug(TAG, "ACTION_DRAG_ENTERED");
                // 拖入的view改变
                esDragEvent = buildDragEvent(view, event);
                esDragEvent.setType("dragEnter");
                cm.setText(gson.toJson(esDragEvent));
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    CastSinkManager.getInstance().sendBinaryToSource(cm);
                } else {
                    CastSinkManager.getInstance().sendTextToSource(
                        "COMMAND_EVENT:" + gson.toJson(cm));
                }
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                // 拖出的view改变
                EasyLog.debug(TAG, "ACTION_DRAG_EXITED");
                esDragEvent = buildDragEvent(view, event);
                esDragEvent.setType("dragLeave");
                cm.setText(gson.toJson(esDragEvent));
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    CastSinkManager.getInstance().sendBinaryToSource(cm);
                } else {
                    CastSinkManager.getInstance().sendTextToSource(
                        "COMMAND_EVENT:" + gson.toJson(cm));
                }
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                EasyLog.debug(TAG, "ACTION_DRAG_LOCATION");
                esDragEvent = buildDragEvent(view, event);
                esDragEvent.setType("dragOver");
                cm.setText(gson.toJson(esDragEvent));
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    CastSinkManager.getInstance().sendBinaryToSource(cm);
                } else {
                    CastSinkManager.getInstance().sendTextToSource(
                        "COMMAND_EVENT:" + gson.toJson(cm));
                }
                return true;

            case DragEvent.ACTION_DROP:
                EasyLog.debug(TAG, "ACTION_DROP");
                // A drop is refused, in this order, when the source is connected, when
                // ProgressManager already shows a transfer, or when the manager is stopped. Each
                // refusal still returns true, so the drop event counts as handled.
                if (CastSinkManager.getInstance().isSourceConnected()) {
                    EasyLog.warn(TAG, "Has Open file task");
                    CastSinkManager.getInstance().stopSourceSession();
                    return true;
                }
                if (ProgressManager.getInstance().getStatus()) {
                    EasyLog.warn(TAG, "Has Transform task");
                    ProgressManager.getInstance().getProgressCallback().onDragging();
                    return true;
                }
                if (CastSinkManager.getInstance().isStopped()) {
                    EasyLog.warn(TAG, "Has upload file task");
                    CastSinkManager.getInstance().showDocumentUploadToast();
                    return true;
                }
                // The status becomes true here and stays true until dropClipData bails out or an
                // upload callback clears it. While it is true, further drops are refused.
                cancelled = false;
                ProgressManager.getInstance().setStatus(true);
                // Values are copied out of the event and the view here on the UI thread, so the
                // background task never touches either.
                ClipData item = event.getClipData();
                int width = view.getWidth();
                int height = view.getHeight();
                int x = (int)event.getX();
                int y = (int)event.getY();
                ThreadPoolUtils.postOnBackgroundThread(() -> {
                    dispatchDrop(item, width, height, x, y);
                });
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                EasyLog.debug(TAG, "ACTION_DRAG_ENDED");
                return true;
            default:
                break;
        }
        return false;
    }

    private void postTextDrop(DropTextInfo info) {
        // Moves the text upload onto its own background task.
        ThreadPoolUtils.postOnBackgroundThread(() -> uploadTexts(info));
    }

    /**
     * Runs on a background thread. The last two parameters carry the drop point's x and y from
     * onDrag. The first item with text turns the whole drop into a text drop and the rest is
     * ignored. Otherwise each item with a usable URI becomes a DropFileItem. The batch is uploaded
     * only if at least one item is valid and every URI resolves to a path.
     */
    private void dropClipData(
        ClipData clipData, int defaultWidth, int defaultHeight, int deviceWidth, int deviceHeight) {
        // Each early exit clears the status set in onDrag, so later drops are not blocked.
        if (clipData == null || clipData.getItemCount() == 0) {
            EasyLog.info(TAG, "clipData is empty");
            ProgressManager.getInstance().setStatus(false);
            return;
        }
        ClipDescription clipDescription = clipData.getDescription();
        int itemCount = clipData.getItemCount();
        List<Uri> uriList = new ArrayList<Uri>(itemCount);
        ArrayList<DropFileItem> dropFileItems = new ArrayList<DropFileItem>(itemCount);
        ClipData.Item[] dropItems = new ClipData.Item[itemCount];
        long dataSize = 0L; // 总数据量
        for (int i = 0; i < itemCount; i++) {
            ClipData.Item item = clipData.getItemAt(i);
            if (item.getText() != null) {
                EasyLog.info(TAG, "drag text: " + item.getText());
                DropTextInfo dropTextInfo = new DropTextInfo();
                CharSequence text = item.getText();
                String content;
                // Only String and SpannableString text is copied. Any other CharSequence leaves
                // the text unset, though the position is still sent.
                if (text instanceof String) {
                    content = (String)item.getText();
                    dropTextInfo.setText(content);
                } else if (text instanceof SpannableString) {
                    SpannableString spannableString = (SpannableString)item.getText();
                    content = spannableString.toString();
                    dropTextInfo.setText(content);
                }
                dropTextInfo.setScreen_height(defaultHeight);
                dropTextInfo.setScreen_width(defaultWidth);
                dropTextInfo.setX(deviceWidth);
                dropTextInfo.setY(deviceHeight);
                postTextDrop(dropTextInfo);
                return;
            }
            final Uri uri = item.getUri();
            // An item with neither text nor a URI is skipped.
            if (uri == null) {
                EasyLog.error(TAG, "uri can not be null");
                continue;
            }
            ContentResolver contentResolver = context.getContentResolver();
            String mimeType = contentResolver.getType(uri);
            // Intent items are skipped. Since text items already returned above, the next branch
            // only catches HTML-only items.
            if (item.getIntent() != null) {
                // 不支持intent
                EasyLog.error(TAG,
                    "do not support intent item,ignore item " + i);
            } else if (item.getText() != null || item.getHtmlText() != null) {
                EasyLog.error(TAG, "now do not support text item,ignore item " + i);
            } else {
                dropItems[i] = item;
                Uri uri1 = item.getUri();
                // A URI needs both a scheme and an authority to become a file entry.
                if (uri1.getScheme() == null) {
                    EasyLog.error(TAG, "now only support content uri ");
                } else if (uri1.getAuthority() == null) {
                    EasyLog.error(TAG, "now only support mediastore uri ");
                } else {
                    uriList.add(uri1);
                    UriUtils.FileInfo fileInfo = UriUtils.queryFileInfo(context, uri1);
                    EasyLog.debug(TAG,
                        "drag file name:" + fileInfo.displayName + ",size:" + fileInfo.size);
                    // A size of -1 is left out of the total. For example, sizes 100, -1 and 50
                    // give a dataSize of 150.
                    if (fileInfo.size != -1) {
                        dataSize += fileInfo.size;
                    }
                    dropFileItems.add(new DropFileItem(fileInfo.displayName, fileInfo.size,
                        fileInfo.dateAdded, "/storage/emulated/0/Download/",
                        false, mimeType, fileInfo.displayName));
                }
            }
        }
        // Nothing is uploaded unless at least one file entry was built.
        if (dropFileItems.size() == 0) {
            EasyLog.warn(TAG, "dropFileItems got 0 valid item");
            ProgressManager.getInstance().setStatus(false);
            return;
        }
        if (!checkFilePermissions(uriList, context)) {
            EasyLog.debug(TAG, "checkFilePermissions is false.");
            CastSink.getInstance().promptNoFilePermissions(null);
            ProgressManager.getInstance().setStatus(false);
            return;
        }
        String openType = "";
        if (uriList.size() > 0 && !TextUtils.isEmpty(uriList.get(0).toString())) {
            openType = uriList.get(0).toString().contains("content://media/external/file/") ? "2" : "1";
        }

        // timestamp stays 0, so the info carries "0". itemCount is the clip's full count, skipped
        // items included.
        long timestamp = 0L;
        DropUploadFilesInfo uploadFilesInfo =
            new DropUploadFilesInfo(String.valueOf(timestamp), dataSize, itemCount,
                defaultWidth, defaultHeight, deviceWidth, deviceHeight,
                "TO_PC_PHONE_MIRROR", "/storage/emulated/0/Download/",
                dropFileItems, null, openType);
        // Paths are resolved again after the permission check, so every URI normally yields one
        // here. Empty results are only logged.
        List newPaths = new ArrayList();
        for (int i = 0; i < uriList.size(); i++) {
            String newPath = FileUtils2.getFilePathFromUri(uriList.get(i), context);
            if (TextUtils.isEmpty(newPath)) {
                EasyLog.error(TAG, "  newPath is null  ");
            } else {
                newPaths.add(newPath);
            }
        }
        // Progress receives the resolved path count before the upload starts. For example, three
        // files report onEntryFinish(3, 0).
        ProgressManager.getInstance().getProgressCallback().onEntryFinish(newPaths.size(), 0);
        ThreadPoolUtils.postOnBackgroundThread(() -> {
            uploadFiles(uploadFilesInfo, newPaths);
        });
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    private EsDragEvent buildDragEvent(View v, DragEvent event) {
        // Coordinates are truncated to int, and the view's size stands in for the screen size.
        // Each MIME type of the clip description becomes a DragItem labelled "file". With no
        // description, the item list is never set.
        ClipData clipData = event.getClipData();
        EsDragEvent esDragEvent = new EsDragEvent();
        esDragEvent.setClient_x((int)event.getX());
        esDragEvent.setClient_y((int)event.getY());
        esDragEvent.setScreen_h(v.getHeight());
        esDragEvent.setScreen_w(v.getWidth());
        esDragEvent.setType("");
        ClipDescription clipDescription = event.getClipDescription();
        if (clipDescription != null) {
            int itemNum = clipDescription.getMimeTypeCount();
            List<DragItem> list = new ArrayList<>(itemNum);
            for (int i = 0; i < itemNum; i++) {
                list.add(new DragItem("file", clipDescription.getMimeType(i)));
            }
            esDragEvent.setItems(list);
        }
        return esDragEvent;
    }

    public void init(Context context1, CastSinkConfig config, VideoDecoderListener frameListener1) {
        // Must run before connecting, and config must be non-null. Stores config, listener and
        // context, creates the registry once and pushes every stored callback into it, so
        // callbacks set before init still arrive. It then ensures the sender, points it at the
        // source and makes the registry its receiver, creates the proxies once, and registers the
        // framework monitor.
        this.config = config;
        frameListener = frameListener1;
        this.context = context1;
        if (callbackRegistry == null) {
            callbackRegistry = new SinkMessageHandler();
        }
        callbackRegistry.setSession(frameListener);
        callbackRegistry.setDragCallback(dragCallback);
        callbackRegistry.setPrivacyCallback(privacyCallback);
        callbackRegistry.setInputCallback(inputCallback);
        callbackRegistry.setConnectionCallback(connectionCallback);
        ensureSourceMessageSender();
        sourceMessageSender.setAddress(this.config.getSourceIp(), this.config.getSourcePort());
        sourceMessageSender.setReceiver(callbackRegistry);

        if (inputMethodManager == null) {
            inputMethodManager = new ServiceManager().createInputMethodManagerProxy();
        }
        if (sessionHelper == null) {
            sessionHelper = new ServiceManager().createActivityManagerWrapper();
        }
        SinkFrameworkMonitor.getInstance().register();
    }

    private void uploadFiles(DropUploadFilesInfo drop, List newPaths) {
        // UploadFilesCallback clears the progress status when the upload starts, stops or ends.
        NetClientProxy.getInstance()
            .sendDropFiles(drop, newPaths, 1, new UploadFilesCallback(this));
    }

    public void sendBinaryToSource(SerializableMessage event) {
        // Shared exit for every message to the source. Without a sender, the event is only logged.
        if (null != sourceMessageSender) {
            sourceMessageSender.addEvent2(event);
        } else {
            EasyLog.info(TAG,
                "sendBinaryEventToSource: sourceMessageSender is null, so add to cache");
        }
    }

    public void setBitmap(Bitmap thumbBitmap) {
        // Recycles the held bitmap whenever a different object, including null, replaces it.
        // Setting the same object again keeps it alive.
        if (bitmap != null && thumbBitmap != bitmap) {
            bitmap.recycle();
        }
        bitmap = thumbBitmap;
    }

    public void applyConfig(CastSinkConfig config1) {
        // Seeds the video size and MIME type from the config. A later DEVICE_INFO message
        // overrides all three.
        config = config1;
        videoWidth = config.getDeviceWidth();
        videoHeight = config.getDeviceHeight();
        mimeType = config.getMimeTypeVideo();
    }

    public void setConnectionCallback(ISinkConnectionCallback callback) {
        // Only stored here. The registry gets it at the next init, unlike the drag, input and
        // privacy setters, which also forward at once.
        connectionCallback = callback;
    }

    public void setDim(float v, boolean b) {
        dimAlpha = v;
        dimmed = b;
    }

    public void setDragCallback(ISinkAppDragCallback dragCallback1) {
        // Stored for the next init, and forwarded immediately when the registry already exists.
        dragCallback = dragCallback1;
        if (null != callbackRegistry) {
            callbackRegistry.setDragCallback(dragCallback1);
        }
    }

    public void setInputCallback(ISinkAppInputCallback inputCallback1) {
        inputCallback = inputCallback1;
        if (null != callbackRegistry) {
            callbackRegistry.setInputCallback(inputCallback1);
        }
    }

    public void setSourceMuted(boolean muted) {
        // Sets the receiver's drag-enabled flag to the given value, which isSourceConnected reads
        // back. No-op without both the sender and its receiver.
        if (null != sourceMessageSender && null != sourceMessageSender.getReceiver()) {
            sourceMessageSender.getReceiver().setDragEnabled(muted);
        }
    }

    public void setPrivacyCallback(ISinkAppPrivacyCallback callback) {
        privacyCallback = callback;
        if (null != callbackRegistry) {
            callbackRegistry.setPrivacyCallback(privacyCallback);
        }
    }

    /**
     * 通知收发， 设置Sink设备接收到的通知内容将通过IReceiveNotificationCallBack回调
     */
    public void setNotificationCallback(IReceiveNotificationCallback callback) {
        // Only stored. getNotificationCallback hands it out.
        notificationCallback = callback;

    }

    public void setVideoFlags(boolean reInitDecoder, boolean isFullScreen, boolean appMask) {
        // Applies only to a decoder that exists now. The flags are not kept for a decoder created
        // later.
        if (videoDecoder != null) {
            videoDecoder.setShowLoading(reInitDecoder, isFullScreen, appMask);
        }
    }

    public void updateSourceAddress(String ip, int port) {
        // Also writes the config, so connectSourceTask, which re-reads config, keeps using the new
        // address. Without a sender, the config is left untouched.
        if (null == sourceMessageSender) {
            EasyLog.debug(TAG, "updateAddressAndPort sourceMessageSender is null.");
            return;
        }

        config.setSourceIp(ip);
        config.setSourcePort(port);
        sourceMessageSender.setAddress(ip, port);
    }

    public void onSocketFailure(String key) {
        // Ping stops on every call, but the rest runs once per attempt until connectScreenChannel
        // clears failureReported. The teardown posts a SocketExceptEvent with the key and reports
        // status -1. It then unbinds the drag services, stops app-switch listening, writes 0 to
        // the sharing settings and sets the P2P mode to 0. connectionCallback must be set.
        EasyLog.debug(TAG, "castWebSocketOnFailure ");
        // 停止TCP探活
        connectionCallback.onStartPing(false);
        if (failureReported) {
            EasyLog.debug(TAG, "Failed process has been executed.");
            return;
        }

        failureReported = true;
        EventBusHolder.getInstance().post(new SocketExceptEvent(key));
        connectionCallback.onConnectionStatus(-1);
        // 断开ExtDragService绑定并解除AppSwitchListener监听
        ExtDragServiceManager.getInstance().unbindDragServices();
        AppSwitchUtils.getInstance().unregisterAppSwitchListener();
        CastSettingManager.getInstance().updateSettingSystemOrSecureInt(context,
            "easy_share_sink_sharing", 0);
        if (CastContextProvider.getInstance().getCastType() == 0) {
            CastSettingManager.getInstance()
                .updateSettingSecureInt(CastContextProvider.getInstance()
                        .getContext(),
                    "vivo_cast_state", 0);
        }
        WifiP2pManager manager =
            (WifiP2pManager)context.getSystemService(Context.WIFI_P2P_SERVICE);
        ReflectionUtil.invokeMethod(manager, "setMiracastMode", 0, int.class);
    }

}
