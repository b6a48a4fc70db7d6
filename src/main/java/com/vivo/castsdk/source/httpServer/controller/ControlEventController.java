/*
 * Serves the control WebSocket at "/mirror/control". process upgrades the routed HTTP request by
 * appending a protocol handler, an outbound encoder and an inbound handler to the Netty pipeline,
 * then passes the request on for the handshake. Incoming text frames are matched by string prefix
 * and JSON-decoded in handleControlEvent, while binary frames are dispatched on a leading short
 * type code in handleBinaryEvent; many binary codes repeat the action of a text command. Input
 * events end in ScreenCaptureManager.sendControlEvent, and the other messages drive encoder,
 * clipboard, drag and display state through shared singletons. After the handshake the inbound
 * handler records the channel, flushes cached outgoing messages and sends the phone's
 * configuration to the sink.
 */
package com.vivo.castsdk.source.httpServer.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.castmodule.BinaryEvent;
import com.vivo.castmodule.ControlEvent;
import com.vivo.castmodule.DragDataManager;
import com.vivo.castmodule.DragManager;
import com.vivo.castsdk.source.encode.AudioRecordManager;
import com.vivo.castmodule.CastNetworkManager;
import com.vivo.castmodule.NotificationListenerManager;
import com.vivo.castmodule.ScreenCaptureManager;
import com.vivo.castmodule.SerializableMessage;
import com.vivo.castmodule.SinkChannels;
import com.vivo.castmodule.SizeEvent;
import com.vivo.castmodule.TextEvent2;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.common.VivoCastSdkInit;
import com.vivo.castsdk.common.bean.Device;
import com.vivo.castsdk.common.utils.AppSwitchUtils;
import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.ProgressManager;
import com.vivo.castsdk.sdk.common.gson.CommandEvent;
import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.gson.InputInfo;
import com.vivo.castsdk.sdk.common.gson.KeyCodeEvent;
import com.vivo.castsdk.sdk.common.gson.MouseEvent;
import com.vivo.castsdk.sdk.common.gson.NotificationContent;
import com.vivo.castsdk.sdk.common.gson.PhoneConfigInfo;
import com.vivo.castsdk.sdk.common.gson.ReportEventConnectInfo;
import com.vivo.castsdk.sdk.common.gson.ScrollEvent;
import com.vivo.castsdk.sdk.common.gson.SessionReq;
import com.vivo.castsdk.sdk.common.gson.SinkConnectWaitTimeInfo;
import com.vivo.castsdk.sdk.common.gson.SinkDeviceInfo;
import com.vivo.castsdk.sdk.common.gson.TextEvent;
import com.vivo.castsdk.sdk.common.gson.TouchEvent;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.utils.HandoffUtils;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.source.ForceBrightnessOffManager;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.easy.logger.EasyLog;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.router.Routed;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import java.util.Iterator;
import java.util.List;


/**
 * Each process call attaches its own inbound handler instance, which calls back into this
 * controller's two dispatch methods and reads its mContext.
 */
public class ControlEventController extends Controller<Object> {
    private static final String TAG = "ControlEventController";
    /**
     * Text-frame prefixes. handleControlEvent strips a prefix by its length and parses the
     * remainder as JSON where one is expected. CANCEL_UPLOAD_OR_DWONLOAD has no trailing colon, so
     * any text that starts with those letters matches.
     */
    public static final String KEYCODE_EVENT = "KEYCODE_EVENT:";
    public static final String TEXT_EVENT = "TEXT_EVENT:";
    public static final String MOUSE_EVENT = "MOUSE_EVENT:";
    public static final String SCROLL_EVENT = "SCROLL_EVENT:";
    public static final String COMMAND_EVENT = "COMMAND_EVENT:";
    public static final String TOUCH_EVENT = "TOUCH_EVENT:";
    public static final String NOTIFY_EVENT = "NOTIFY_EVENT:";
    public static final String SINK_MAX_SIZE_EVENT = "SINK_MAX_SIZE_EVENT:";
    public static final String CANCEL_UPLOAD_OR_DWONLOAD = "CANCEL_UPLOAD_OR_DWONLOAD";
    public static final String BACKGROUND_SCREEN = "BACKGROUND_SCREEN:";
    /**
     * Taken once, when the controller is built, and passed to NotificationListenerManager.init
     * after every handshake; it is not read again from MirrorService later.
     */
    private Context mContext;
    /**
     * One Gson instance is shared by all calls; Gson instances can be used from several threads at
     * once.
     */
    private static final Gson gson = new Gson();
    public static final String SCREEN_START = "SCREEN_START:";
    public static final String SINK_KEY_BOARD_KEYS = "SINK_KEY_BOARD_KEYS:";

    public ControlEventController() {
        mContext = MirrorService.getInstance();
    }

    /**
     * Stores the sink's DisplayInfo, then applies it to screen capture on a background thread
     * unless a full-app task screen is already connected for that package. The background task
     * reads the manager's current DisplayInfo instead of the parameter, so if a newer one is
     * stored before the task runs, the newer one is applied.
     */
    private void backgroundScreen(DisplayInfo displayInfo) {
        EasyLog.debug(TAG, "backgroundScreen handleBinaryEvent: String " + displayInfo);
        DisplayInfoManager.getInstance().setDisplayInfo(displayInfo);
        // This early return comes after setDisplayInfo, so the info is still recorded even when no
        // capture change is made.
        if (CastSource.getInstance().isTaskFullAppScreenConnect(displayInfo.getPackageName())) {
            EasyLog.debug(TAG, "backgroundScreen isTaskFullAppScreenConnect is true.");
            return;
        }
        ThreadPoolUtils.postOnBackgroundThread(() -> {
            DisplayInfo displayInfo1 = DisplayInfoManager.getInstance().getDisplayInfo();
            // The NFC preparation runs only when both conditions hold: screen type 3 and the NFC
            // full-screen flag set. In every other case the remaining steps still run.
            if (3 == displayInfo1.getDisplayScreenType() && displayInfo1.isNFCFullScreen()) {
                ScreenCaptureManager.getInstance().prepareNfcFullScreen();
            }
            // The steps run in a fixed order: package resolution and screen type first, then
            // updateDisplayInfo, a wait for the override configuration, applying the info, and
            // moving the app. Putting applyDisplayInfo before the wait would apply the info before
            // the configuration is ready.
            ScreenCaptureManager.getInstance().resolveForegroundPackage(displayInfo1);
            ScreenCaptureManager.getInstance().applyDisplayScreenType(displayInfo1.getDisplayScreenType());
            ScreenCaptureManager.getInstance().updateDisplayInfo(displayInfo1);
            ScreenCaptureManager.getInstance().waitForOverrideConfig();
            ScreenCaptureManager.getInstance().applyDisplayInfo(displayInfo1);
            ScreenCaptureManager.getInstance().moveAppToDisplay();
            // The flag is cleared on the stored object, so a later run on that same object skips
            // prepareNfcFullScreen unless the sink sets the flag again.
            displayInfo1.setNFCFullScreen(false);
        });
    }

    /**
     * Dispatches a binary frame on the short in its first two bytes. getShort(0) is an absolute
     * read, so readerIndex does not move and each case decodes from the unchanged buffer. Type
     * codes not listed in the switch are ignored. SimpleChannelInboundHandler releases the frame
     * after channelRead0 returns, so data meant for another thread is decoded here first, as in
     * cases 117 and 126.
     */
    private void handleBinaryEvent(BinaryWebSocketFrame frame) {
        ByteBuf buf = frame.content();
        short msgType = buf.getShort(0);
        // Type 108 frames skip this copy and the info log. Every other type logs its type code and
        // its readable length.
        if (msgType != 108) {
            int len = buf.readableBytes();
            byte[] byteArray = new byte[len];
            buf.getBytes(buf.readerIndex(), byteArray);
            EasyLog.info(TAG, "handleBinaryEvent: msgType " + msgType + " capacity: " + len);
        }
        switch (msgType) {
            // Clipboard text from the sink. When no Device is available, the text is dropped.
            case 3:
                String textEvent = TextEvent2.fromBinary(buf).toText();
                EasyLog.debug(TAG, "handleBinaryEvent: String " + textEvent);
                Device device = ScreenCaptureManager.getInstance().getDevice();
                if (device != null) {
                    device.setClipboardText(textEvent);
                }
                break;
            case 4:
                ReportEventConnectInfo connectInfo = ReportEventConnectInfo.fromBinary(buf);
                EasyLog.debug(TAG, "handleBinaryEvent: ReportEventConnectInfo " + connectInfo);
                CastSource.getInstance().putReportConnectSuccess(connectInfo.entFrom, connectInfo.opMode,
                        connectInfo.state, connectInfo.pkg, false);
                break;
            // Replies with a type 6 event whose text is the current time in milliseconds, written
            // as a decimal string.
            case 6: {
                CastSource.getInstance().sendBinaryEventToSink(
                        new TextEvent2((short) 6, String.valueOf(System.currentTimeMillis())));
            }
            break;
            // Type 112 stops both the video encoder and the audio thread, while 114 stops only the
            // encoder and 1 stops only audio. This matches the SEND_SOURCE_STOP_ENCODER text
            // command.
            case 112:
                ScreenCaptureManager.getInstance().getOrCreateAppScreenConfig().stopEncoder();
                AudioRecordManager.getInstance().stopAudioThread();
                break;
            case 2:
                AudioRecordManager.getInstance().toggleOutputToPc();
                break;
            case 1:
                AudioRecordManager.getInstance().stopAudioThread();
                break;
            // The encoder is started and audio output toggled only when the encoder is inactive,
            // so a repeated 113 does not toggle audio a second time. isSecureWindow is called
            // either way. This matches SEND_SOURCE_START_ENCODER.
            case 113:
                if (!ScreenCaptureManager.getInstance().getOrCreateAppScreenConfig().isEncoderActive()) {
                    ScreenCaptureManager.getInstance().getOrCreateAppScreenConfig().startEncoder();
                    AudioRecordManager.getInstance().toggleOutputToPc();
                }
                CastSource.getInstance().isSecureWindow();
                break;
            // Same as the NOTIFY_PHONE_POWER_SAVING text command: it acts only when both sides
            // support PC share.
            case 111:
                if (PcMirroringUtil.isPcAndPhoneAllSupportPcShare()) {
                    ForceBrightnessOffManager.getInstance().setScreenWindowMinimize(true);
                    ForceBrightnessOffManager.getInstance().startForceBrightnessOffCountDownIfNeed();
                }
                break;
            // A video-only start. Unlike 113, it leaves audio untouched and does not call
            // isSecureWindow.
            case 115:
                if (!ScreenCaptureManager.getInstance().getOrCreateAppScreenConfig().isEncoderActive()) {
                    ScreenCaptureManager.getInstance().getOrCreateAppScreenConfig().startEncoder();
                }
                break;
            case 114:
                ScreenCaptureManager.getInstance().getOrCreateAppScreenConfig().stopEncoder();
                break;
            // Types 100 to 108 decode an input event and forward it as a ControlEvent. Types 101
            // to 104 use the same factories as the TEXT_EVENT text path, where textEventType 102,
            // 103 and 104 select these cases and any other value acts like 101.
            case 100: {
                KeyCodeEvent keyCodeEvent = KeyCodeEvent.fromBinary(buf);
                EasyLog.debug(TAG, "handleBinaryEvent: KeyCodeEvent " + keyCodeEvent);
                ControlEvent controlEvent = ControlEvent.createKeyEvent(keyCodeEvent.getAction(), keyCodeEvent.getKeycode(),
                        keyCodeEvent.getMetastate());
                ScreenCaptureManager.getInstance().sendControlEvent(controlEvent);
            }
            break;
            case 101: {
                TextEvent textStartEvent = TextEvent.fromBinary(buf);
                EasyLog.debug(TAG, "handleBinaryEvent: TextEvent " + textStartEvent);
                ControlEvent controlEvent = ControlEvent.createTextEvent(textStartEvent.getText());
                ScreenCaptureManager.getInstance().sendControlEvent(controlEvent);
            }
            break;
            case 102: {
                TextEvent textStartEvent = TextEvent.fromBinary(buf);
                EasyLog.debug(TAG, "handleBinaryEvent: TextEvent " + textStartEvent);
                ControlEvent controlEvent = ControlEvent.createTypedTextEvent(textStartEvent.getText(), textStartEvent.getNewCursorPosition());
                ScreenCaptureManager.getInstance().sendControlEvent(controlEvent);
            }
            break;
            case 103: {
                TextEvent textStartEvent = TextEvent.fromBinary(buf);
                EasyLog.debug(TAG, "handleBinaryEvent: TextEvent " + textStartEvent);
                ControlEvent controlEvent = ControlEvent.createTypedTextEventAlt(textStartEvent.getText(), textStartEvent.getNewCursorPosition());
                ScreenCaptureManager.getInstance().sendControlEvent(controlEvent);
            }
            break;
            case 104: {
                TextEvent textStartEvent = TextEvent.fromBinary(buf);
                EasyLog.debug(TAG, "handleBinaryEvent: TextEvent " + textStartEvent);
                ControlEvent controlEvent = ControlEvent.createPointEvent(textStartEvent.getBeforeLength(),
                        textStartEvent.getAfterLength());
                ScreenCaptureManager.getInstance().sendControlEvent(controlEvent);
            }
            break;
            case 105: {
                // The unpacked position is packed back into one value before it is passed to
                // createTouchEvent.
                MouseEvent mouseEvent = MouseEvent.fromBinary(buf);
                ControlEvent controlEvent = ControlEvent.createTouchEvent(mouseEvent.getAction(), mouseEvent.getButtons(),
                        mouseEvent.getUnPackedPosition().packed(), mouseEvent.getId());
                ScreenCaptureManager.getInstance().sendControlEvent(controlEvent);
            }
            break;
            case 106: {
                ScrollEvent scrollEvent = ScrollEvent.fromBinary(buf);
                ControlEvent controlEvent = ControlEvent.createScaledTouchEvent(scrollEvent.getUnPackedPosition().packed(),
                        scrollEvent.getHscroll(), scrollEvent.getVscroll(), scrollEvent.getWheelRadio());
                ScreenCaptureManager.getInstance().sendControlEvent(controlEvent);
            }
            break;
            case 107: {
                CommandEvent commandEvent = CommandEvent.fromBinary(buf);
                EasyLog.debug(TAG, "handleBinaryEvent: CommandEvent " + commandEvent);
                ControlEvent controlEvent = ControlEvent.createIdKeyEvent(commandEvent.getAction(), commandEvent.getId()
                        , commandEvent.getText());
                ScreenCaptureManager.getInstance().sendControlEvent(controlEvent);
            }
            break;
            // Type 108 already carries an encoded ControlEvent, so it is decoded straight from the
            // buffer with no intermediate event object.
            case 108: {
                ControlEvent controlEvent = ControlEvent.decode(buf);
                ScreenCaptureManager.getInstance().sendControlEvent(controlEvent);
            }
            break;
            // Opens the notification's target by its pending-intent id and marks the link as open,
            // the same as the NOTIFY_EVENT text command.
            case 109: {
                NotificationContent notificationContent = NotificationContent.fromBinary(buf);
                EasyLog.debug(TAG, "handleBinaryEvent: NotificationContent " + notificationContent);
                NotificationListenerManager.jumpToTargetActivity(notificationContent.getPendingIntentId());
                CastSettingManager.getInstance().setIsLinkOpen(true);
            }
            break;
            // Same as the SINK_MAX_SIZE_EVENT text command.
            case 110: {
                SessionReq sessionReq = SessionReq.fromBinary(buf);
                EasyLog.debug(TAG, "handleBinaryEvent: SessionReq " + sessionReq);
                ScreenCaptureManager.getInstance().onSessionConfigChanged(sessionReq);
            }
            break;
            // Same as the CANCEL_UPLOAD_OR_DWONLOAD text command: the drop is ended and reset only
            // for exactly one sealed drag item, and the progress cancel runs independently of
            // that.
            case 116: {
                if (1 == DragDataManager.getInstance().getCount() && DragDataManager.getInstance().isSealed()) {
                    DragManager.getInstance().notifyEndDrop();
                    DragDataManager.getInstance().reset();
                }
                if (ProgressManager.getInstance().getCancelCallback() != null && !ProgressManager.getInstance().getCancelCallback().isCancelled()) {
                    ProgressManager.getInstance().getCancelCallback().cancel();
                }
            }
            break;
            case 117: {
                DisplayInfo displayInfo = DisplayInfo.fromBinary(buf);
                backgroundScreen(displayInfo);
            }
            break;
            // Same as SINK_KEY_BOARD_KEYS: the keyboard flag is written into the global source
            // config before setHideSoftInput is called.
            case 118: {
                SessionReq sessionReq = SessionReq.fromBinary(buf);
                EasyLog.debug(TAG, "handleBinaryEvent: SessionReq " + sessionReq);
                GlobalSettings.sSourceConfig.setKeyBoardKeys(sessionReq.isKeyBoardKeys());
                CastSource.getInstance().setHideSoftInput();
            }
            break;
            // Same effect as CAST_CLIPBOARD_STATE, but the state arrives already decoded, so the
            // -1 fallback of the text path does not apply.
            case 5: {
                BinaryEvent event = BinaryEvent.fromBinary(buf);
                CastSource.getInstance().updateSinkClipboardState(event.getState());
            }
            break;
            // The text must be a decimal integer. Empty text, or text such as "12a", leaves
            // versionCode at 0, and that 0 is still sent.
            case 119: {
                String clip = TextEvent2.fromBinary(buf).toText();
                int versionCode = 0;
                if (!TextUtils.isEmpty(clip)) {
                    try {
                        versionCode = Integer.parseInt(clip);
                    } catch (NumberFormatException e) {
                        EasyLog.error(TAG, "parse config app white error: " + clip);
                    }
                }
                EasyLog.debug(TAG, "handleBinaryEvent: SEND_SOURCE_REQUEST_SYSTEM_CONFIG_APP_WHITE versionCode " + versionCode);
                CastSource.getInstance().sendSystemConfigAppWhiteList(versionCode);
            }
            break;
            case 120: {
                SizeEvent sizeEvent = SizeEvent.fromBinary(buf);
                EasyLog.debug(TAG, "handleBinaryEvent: SEND_SOURCE_NFC_START_APP nfcStartEvent " + sizeEvent);
                ScreenCaptureManager.getInstance().startNfcApp(sizeEvent);
            }
            break;
            // The whitelist text is stored exactly as received; nothing is parsed here.
            case 122: {
                TextEvent2 configAppWhiteEvent = TextEvent2.fromBinary(buf);
                EasyLog.debug(TAG, "handleBinaryEvent: appWhiteList " + configAppWhiteEvent);
                CastSource.getInstance().saveSystemConfigAppWhite(configAppWhiteEvent.toText());
            }
            break;
            case 121: {
                ScreenCaptureManager.getInstance().onAppScreenToggle();
            }
            break;
            case 124: {
                SinkConnectWaitTimeInfo sinkConnectWaitTimeInfo = SinkConnectWaitTimeInfo.fromBinary(buf);
                EasyLog.debug(TAG, "handleBinaryEvent: SinkConnectWaitTimeInfo " + sinkConnectWaitTimeInfo);
                CastSource.getInstance().reportConnectTime(sinkConnectWaitTimeInfo);
            }
            break;
            // The text is parsed as a float, so "12.5" gives 12.5f. A non-numeric value is logged
            // and nothing is reported.
            case 125:
                try {
                    String sinkPingAvg = TextEvent2.fromBinary(buf).toText();
                    EasyLog.debug(TAG, "handleBinaryEvent: sink pingAvg : " + sinkPingAvg);
                    CastNetworkManager.getInstance().reportDropFrame(Float.parseFloat(sinkPingAvg));
                } catch (NumberFormatException e) {
                    EasyLog.warn(TAG, "EventTypeMap.SinkToSource.P2P_CMD_SINK_TO_SOURCE_PING_AVG: e " + e);
                }
                break;
            // The info is decoded on the I/O thread while the frame is still held, and only the
            // decoded object is handed to the background thread.
            case 126:
                SinkDeviceInfo sinkDeviceInfo = SinkDeviceInfo.fromBinary(buf);
                EasyLog.debug(TAG, "sinkDeviceInfo:", sinkDeviceInfo.toString());
                ThreadPoolUtils.postOnBackgroundThread(() -> {
                    ScreenCaptureManager.getInstance().setSinkDeviceInfo(sinkDeviceInfo);
                });
                break;
        }
    }

    /**
     * Routes a text frame by prefix, checked in the order listed. Only the key, text, mouse,
     * scroll, command and touch branches fall through to the sendControlEvent at the end. Every
     * other branch does its work and returns, and unknown prefixes are ignored. A JSON parse
     * failure throws out of channelRead0; Netty passes it to exceptionCaught, which closes the
     * channel.
     */
    private void handleControlEvent(String msg) {
        EasyLog.debug(TAG, "handleKeyEvent msg:" + msg);
        ControlEvent controlEvent = null;
        if (msg.startsWith(KEYCODE_EVENT)) {
            msg = msg.substring(KEYCODE_EVENT.length());
            KeyCodeEvent keyEvent = gson.fromJson(msg, KeyCodeEvent.class);
            EasyLog.info(TAG, keyEvent.toString());
            controlEvent = ControlEvent.createKeyEvent(keyEvent.getAction(), keyEvent.getKeycode(), keyEvent.getMetastate());
        } else if (msg.startsWith(TEXT_EVENT)) {
            msg = msg.substring(TEXT_EVENT.length());
            TextEvent textEvent = gson.fromJson(msg, TextEvent.class);
            EasyLog.info(TAG, textEvent.toString());
            // The textEventType field selects the factory: 102 gives typed text, 103 the alternate
            // typed text, 104 a point event built from before and after lengths, and any other
            // value plain text.
            if (textEvent.getTextEventType() == 102) {
                controlEvent = ControlEvent.createTypedTextEvent(textEvent.getText(), textEvent.getNewCursorPosition());
            } else if (textEvent.getTextEventType() == 103) {
                controlEvent = ControlEvent.createTypedTextEventAlt(textEvent.getText(), textEvent.getNewCursorPosition());
            } else if (textEvent.getTextEventType() == 104) {
                controlEvent = ControlEvent.createPointEvent(textEvent.getBeforeLength(), textEvent.getAfterLength());
            } else {
                controlEvent = ControlEvent.createTextEvent(textEvent.getText());
            }
        } else if (msg.startsWith(MOUSE_EVENT)) {
            msg = msg.substring(MOUSE_EVENT.length());
            MouseEvent mouseEvent = gson.fromJson(msg, MouseEvent.class);
            EasyLog.info(TAG, mouseEvent.toString());
            controlEvent = ControlEvent.createTouchEvent(mouseEvent.getAction(), mouseEvent.getButtons(),
                    mouseEvent.getUnPackedPosition().packed(), mouseEvent.getId());
        } else if (msg.startsWith(SCROLL_EVENT)) {
            msg = msg.substring(SCROLL_EVENT.length());
            ScrollEvent scrollEvent = gson.fromJson(msg, ScrollEvent.class);
            EasyLog.info(TAG, scrollEvent.toString());
            controlEvent = ControlEvent.createScaledTouchEvent(scrollEvent.getUnPackedPosition().packed(),
                    scrollEvent.getHscroll(), scrollEvent.getVscroll(), scrollEvent.getWheelRadio());
        } else if (msg.startsWith(COMMAND_EVENT)) {
            msg = msg.substring(COMMAND_EVENT.length());
            CommandEvent commandEvent = gson.fromJson(msg, CommandEvent.class);
            EasyLog.info(TAG, commandEvent.toString());
            controlEvent = ControlEvent.createIdKeyEvent(commandEvent.getAction(), commandEvent.getId(), commandEvent.getText());
        } else if (msg.startsWith(TOUCH_EVENT)) {
            msg = msg.substring(TOUCH_EVENT.length());
            TouchEvent touchEvent = gson.fromJson(msg, TouchEvent.class);
            EasyLog.info(TAG, touchEvent.toString());
            controlEvent = ControlEvent.fromTouchEvent(touchEvent);
        } else if (msg.startsWith(NOTIFY_EVENT)) {
            String json = msg.substring(NOTIFY_EVENT.length());
            NotificationContent notificationContent = gson.fromJson(json, NotificationContent.class);
            NotificationListenerManager.jumpToTargetActivity(notificationContent.getPendingIntentId());
            CastSettingManager.getInstance().setIsLinkOpen(true);
            EasyLog.info(TAG, msg);
            return;
        } else if (msg.startsWith(SINK_MAX_SIZE_EVENT)) {
            EasyLog.debug(TAG, "msg:" + msg);
            msg = msg.substring(SINK_MAX_SIZE_EVENT.length());
            SessionReq sessionReq = gson.fromJson(msg, SessionReq.class);
            ScreenCaptureManager.getInstance().onSessionConfigChanged(sessionReq);
            return;
        } else if (msg.startsWith(SINK_KEY_BOARD_KEYS)) {
            EasyLog.debug(TAG, "msg:" + msg);
            msg = msg.substring(SINK_KEY_BOARD_KEYS.length());
            SessionReq s = gson.fromJson(msg, SessionReq.class);
            GlobalSettings.sSourceConfig.setKeyBoardKeys(s.isKeyBoardKeys());
            CastSource.getInstance().setHideSoftInput();
            return;
        } else if (msg.startsWith(CANCEL_UPLOAD_OR_DWONLOAD)) {
            // The drop is ended and reset only when exactly one drag item is present and sealed.
            // The progress cancel below runs independently, and only when a callback exists that
            // is not already cancelled.
            if (1 == DragDataManager.getInstance().getCount() && DragDataManager.getInstance().isSealed()) {
                EasyLog.debug(TAG, "real cancel upload: pad to phone");
                DragManager.getInstance().notifyEndDrop();
                DragDataManager.getInstance().reset();
            }
            if (ProgressManager.getInstance().getCancelCallback() != null && !ProgressManager.getInstance().getCancelCallback().isCancelled()) {
                ProgressManager.getInstance().getCancelCallback().cancel();
            }
            return;
        } else if (msg.startsWith("NOTIFY_PHONE_POWER_SAVING")) {
            EasyLog.debug(TAG, "NOTIFY_PHONE_POWER_SAVING");
            if (PcMirroringUtil.isPcAndPhoneAllSupportPcShare()) {
                ForceBrightnessOffManager.getInstance().setScreenWindowMinimize(true);
                ForceBrightnessOffManager.getInstance().startForceBrightnessOffCountDownIfNeed();
            }
            return;
        } else if (msg.startsWith("PC_SHARE_COPY_TEXT:")) {
            EasyLog.debug(TAG, "PC_SHARE_COPY_TEXT");
            // 19 is the length of "PC_SHARE_COPY_TEXT:", so the rest is taken as raw clipboard
            // text with no JSON decoding. For example, "PC_SHARE_COPY_TEXT:abc" yields "abc".
            String copyText = msg.substring(19);
            Device device = ScreenCaptureManager.getInstance().getDevice();
            if (device != null) {
                device.setClipboardText(copyText);
            }
            return;
        } else if (msg.startsWith("CAST_CLIPBOARD_STATE:")) {
            // 21 is the length of "CAST_CLIPBOARD_STATE:". "CAST_CLIPBOARD_STATE:1" gives state 1,
            // while a non-numeric rest leaves state at -1, and -1 is still passed on.
            String str = msg.substring(21);
            int state = -1;
            try {
                state = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                EasyLog.error(TAG, "parse sink clip state error: " + str);
            }
            CastSource.getInstance().updateSinkClipboardState(state);
            return;
        } else if (msg.startsWith(BACKGROUND_SCREEN)) {
            msg = msg.substring(BACKGROUND_SCREEN.length());
            DisplayInfo displayInfo = gson.fromJson(msg, DisplayInfo.class);
            backgroundScreen(displayInfo);
            return;
        } else if (msg.startsWith("SEND_SOURCE_STOP_ENCODER:")) {
            ScreenCaptureManager.getInstance().getOrCreateAppScreenConfig().stopEncoder();
            AudioRecordManager.getInstance().stopAudioThread();
            return;
        } else if (msg.startsWith("SEND_SOURCE_START_ENCODER:")) {
            EasyLog.debug(TAG, "SEND_SOURCE_START_ENCODER");
            if (!ScreenCaptureManager.getInstance().getOrCreateAppScreenConfig().isEncoderActive()) {
                ScreenCaptureManager.getInstance().getOrCreateAppScreenConfig().startEncoder();
                AudioRecordManager.getInstance().toggleOutputToPc();
            }
            CastSource.getInstance().isSecureWindow();
            return;
        } else if (msg.startsWith("SEND_AUDIO_STOP_ENCODER:")) {
            AudioRecordManager.getInstance().stopAudioThread();
            return;
        } else if (msg.startsWith("SEND_AUDIO_START_ENCODER:")) {
            AudioRecordManager.getInstance().toggleOutputToPc();
            return;
        } else if (msg.startsWith("SEND_SOURCE_START_VIDEO_ENCODER:")) {
            if (!ScreenCaptureManager.getInstance().getOrCreateAppScreenConfig().isEncoderActive()) {
                ScreenCaptureManager.getInstance().getOrCreateAppScreenConfig().startEncoder();
            }
            return;
        } else if (msg.startsWith("SEND_SOURCE_STOP_VIDEO_ENCODER:")) {
            ScreenCaptureManager.getInstance().getOrCreateAppScreenConfig().stopEncoder();
            return;
        } else {
            return;
        }
        // Reached only by the six input-event branches, and each of them has set controlEvent
        // before getting here.
        ScreenCaptureManager.getInstance().sendControlEvent(controlEvent);
    }

    /**
     * Upgrades this connection to a WebSocket. The protocol handler serves "/mirror/control" with
     * the given subprotocol, allows extensions and limits frames to 1048576 bytes (1 MiB). Because
     * the handlers are appended in this order, ImplKeyEventController receives decoded frames, and
     * channel writes pass through SendableToFrameHandler before the WebSocket encoder.
     */
    @Override
    public void process(ChannelHandlerContext ctx, Routed routed, Object data) {
        FullHttpRequest request = (FullHttpRequest) routed.request();
        EasyLog.info(TAG, "/mirror/control request reach");
        ctx.pipeline()
                .addLast(new WebSocketServerProtocolHandler("/mirror/control", "v1.hc.cast.example", true, 1048576))
                .addLast(new SendableToFrameHandler())
                .addLast(new ImplKeyEventController());
        // retain adds a reference so the request stays usable after fireChannelRead passes it to
        // the handshake handler added just above, which consumes that reference.
        request.retain();
        ctx.fireChannelRead(request);
    }

    /**
     * SerializableMessage objects are converted with toBinary and sent as binary frames. Any other
     * outbound object, such as a frame that is already built, is passed on unchanged.
     */
    public static class SendableToFrameHandler extends ChannelOutboundHandlerAdapter {
        @Override
        public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
            if (msg instanceof SerializableMessage) {
                ByteBuf buf = ((SerializableMessage) msg).toBinary();
                EasyLog.info(TAG, "write: msgType " + buf.getShort(0) + " capacity: " + buf.capacity());
                // Uses writeAndFlush with the caller's promise, so every serialized message is
                // flushed immediately and the caller's future completes with this write.
                ctx.writeAndFlush(new BinaryWebSocketFrame(buf), promise);
            } else {
                super.write(ctx, msg, promise);
            }
        }
    }

    /**
     * Handles frames after the handshake. It is non-static so it can call the enclosing
     * controller's dispatch methods and read mContext.
     */
    public class ImplKeyEventController extends SimpleChannelInboundHandler<WebSocketFrame> {
        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            // On disconnect, unregisters the notification listener and drops both cached message
            // lists.
            EasyLog.error(TAG, "channelInactive");
            NotificationListenerManager.getInstance().unregister();
            CastSource.getInstance().clearCacheMessages();
            CastSource.getInstance().clearCacheBinaryMessages();
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame frame) {
            // Text frames go to prefix dispatch and binary frames to type-code dispatch; any other
            // frame type that reaches this handler is ignored.
            if (frame instanceof TextWebSocketFrame) {
                String msg = ((TextWebSocketFrame) frame).text();
                handleControlEvent(msg);
            } else if (frame instanceof BinaryWebSocketFrame) {
                handleBinaryEvent((BinaryWebSocketFrame) frame);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            // Closes the channel and clears both caches. Closing also leads to channelInactive,
            // which runs its own cleanup.
            EasyLog.error(TAG, "exceptionCaught", cause);
            ctx.close();
            CastSource.getInstance().clearCacheMessages();
            CastSource.getInstance().clearCacheBinaryMessages();
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            // The event is passed on first. The work below runs only for the server handshake
            // event, and it stores the message channel before any of the sends that follow.
            super.userEventTriggered(ctx, evt);
            if (evt instanceof WebSocketServerProtocolHandler.ServerHandshakeStateEvent) {
                SinkChannels.setMessageChannel(ctx.channel());
                sendCachedMessages();
                EasyLog.debug(TAG, " ImplKeyEventController  userEventTriggered() ");
                NotificationListenerManager.getInstance().init(mContext);
                NotificationListenerManager.getInstance().register();
                PhoneConfigInfo msgInfo = new PhoneConfigInfo();
                // MirrorService is read again and checked for null here, so a missing service
                // reports navigation gestures as off.
                msgInfo.navigationGestureOn = MirrorService.getInstance() != null && MirrorService.getInstance().navigationGestureEnabled;
                // isNewMsgCmd chooses between sending a typed object and sending prefixed JSON
                // text. Type 1002 is set only for the object form.
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    msgInfo.mType = 1002;
                    SinkChannels.sendMessageObject(msgInfo);
                } else {
                    SinkChannels.sendText("NAVIGATION_GESTURE_ENABLED:" + new Gson().toJson(msgInfo));
                }
                sendPhoneConfigInfoToPad();
                // The source clipboard state is sent as 1 when enabled, 0 when disabled, and -1
                // when super clip is unsupported.
                if (HandoffUtils.isSupportSuperClip(CastContextProvider.getInstance().getContext())) {
                    int state = HandoffUtils.isClipboardEnable(CastContextProvider.getInstance().getContext()) ? 1 : 0;
                    CastSource.getInstance().updateSourceClipboardEnable(state);
                } else {
                    CastSource.getInstance().updateSourceClipboardEnable(-1);
                }
            }
        }

        /**
         * Marks the channel as connected and sends the input-ready state. It then flushes the
         * cached text and binary messages, runs the secure-window check, and sends the app screen
         * setting state and the screen type as event 1019.
         */
        private void sendCachedMessages() {
            CastSource.getInstance().msgChannelConnectSuccess();
            InputInfo inputReadyInfo = new InputInfo();
            inputReadyInfo.isInput = PCShareManager.getRegisteredInstance().isLinkActive();
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                SinkChannels.sendMessageObject(inputReadyInfo);
            } else {
                SinkChannels.sendText("PHONE_TO_PAD_INPUT_READY:"
                        + new Gson().toJson(inputReadyInfo));
            }
            // A cached message is removed only after its send reports success; empty strings and
            // failed sends stay in the list. For example, ["a", "", "b"] with "b" failing leaves
            // ["", "b"].
            Iterator<String> iterator = CastSource.getInstance().getCachedMessageList().iterator();
            while (iterator.hasNext()) {
                String cachedMessage = iterator.next();
                if (!TextUtils.isEmpty(cachedMessage) && SinkChannels.sendTextMessage(false, cachedMessage)) {
                    iterator.remove();
                }
            }
            // Binary messages follow the same rule: a null entry, or one whose send fails, stays
            // in the list.
            List<SerializableMessage> cachedMessages = CastSource.getInstance().getCachedBinaryMessageList();
            if (cachedMessages.size() > 0) {
                Iterator<SerializableMessage> cachedIterator = cachedMessages.iterator();
                while (cachedIterator.hasNext()) {
                    SerializableMessage cachedBinaryMessage = cachedIterator.next();
                    if (cachedBinaryMessage != null && SinkChannels.sendMessageObject(cachedBinaryMessage)) {
                        cachedIterator.remove();
                    }
                }
            }
            CastSource.getInstance().isSecureWindow();
            VivoCastSdkInit.getInstance().sendAppScreenSettingStateToSink();
            SinkChannels.sendMessageObject(new BinaryEvent((short) 1019,
                    ScreenCaptureManager.getInstance().getScreenType()));
        }

        /**
         * Sends the foreground package name and whether it is the launcher. Nothing is sent when
         * an NFC full-app or task full-app screen is connected; the task check is made with an
         * empty package name.
         */
        private void sendPhoneConfigInfoToPad() {
            if (CastSource.getInstance().isNFCFullAppScreenConnect()) {
                EasyLog.debug(TAG, "isNFCFullAppScreenConnect is true.");
                return;
            }
            if (CastSource.getInstance().isTaskFullAppScreenConnect("")) {
                EasyLog.debug(TAG, "isTaskFullAppScreenConnect is true.");
                return;
            }
            PhoneConfigInfo phoneConfigInfo = new PhoneConfigInfo(PcMirroringUtil
                    .getForegroundPackageName(CastContextProvider.getInstance().getContext()));
            // On the non-adapted path, the package info is sent as an object or as
            // "PHONE_TO_PC_UPLOAD_IS_LAUNCHER:" text. On the adapted path it goes through
            // DisplayInfoManager with a first argument of 0.
            if (!CastContextProvider.getInstance().isAdaptPadOS2()) {
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    SinkChannels.sendMessageObject(phoneConfigInfo);
                } else {
                    SinkChannels.sendText("PHONE_TO_PC_UPLOAD_IS_LAUNCHER:"
                            + new Gson().toJson(phoneConfigInfo));
                }
            } else {
                DisplayInfoManager.getInstance().toSinkUpdatePackageName(0, phoneConfigInfo.getPackageName());
            }
            PhoneConfigInfo phoneConfigInfo1;
            // TextUtils.equals is null-safe, so a null foreground package simply counts as not the
            // launcher.
            if (TextUtils.equals(phoneConfigInfo.getPackageName(), AppSwitchUtils.LAUNCHER_PACKAGE)) {
                phoneConfigInfo1 = new PhoneConfigInfo(true);
            } else {
                phoneConfigInfo1 = new PhoneConfigInfo(false);
            }
            // The launcher flag is sent only on the non-adapted path: through
            // sendBinaryEventToSink when isNewMsgCmd is set, otherwise as text with the same
            // prefix as above.
            if (!CastContextProvider.getInstance().isAdaptPadOS2()) {
                if (CastContextProvider.getInstance().isNewMsgCmd()) {
                    CastSource.getInstance().sendBinaryEventToSink(phoneConfigInfo1);
                } else {
                    SinkChannels.sendText("PHONE_TO_PC_UPLOAD_IS_LAUNCHER:"
                            + new Gson().toJson(phoneConfigInfo1));
                }
            }
        }
    }
}
