/*
 * Upgrades a request routed to /mirror/screen into a WebSocket and drives one cast session over
 * it. process sets a 1 MiB send buffer, then appends a WebSocket handshake handler and an
 * ImplScreenController, and re-fires the retained request so the handshake runs. A SCREEN_START:
 * text frame carries a JSON SessionReq: handleRecord configures capture, device type, the input
 * hook, settings and Miracast mode, then replies with DEVICE_INFO: plus the session JSON, and
 * channelRead0 registers listeners and a package receiver. When the channel goes inactive the
 * inner handler tears these down and sets Miracast mode back to 0. Setup and teardown share
 * mSession, mAppUpgradeBroadCast and mIsInitForceBrightnessOff.
 */
package com.vivo.castsdk.source.httpServer.controller;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;

import com.google.gson.Gson;
import com.vivo.castsdk.source.encode.AudioRecordManager;
import com.vivo.castmodule.CommonUtil;
import com.vivo.castmodule.InputEventHookManager;
import com.vivo.castmodule.PackageReplacedReceiver;
import com.vivo.castmodule.ReflectionUtil;
import com.vivo.castmodule.ScreenCaptureManager;
import com.vivo.castmodule.SessionHolder;
import com.vivo.castmodule.SessionWrapper;
import com.vivo.castmodule.SinkChannels;
import com.vivo.castmodule.PcTransportManager;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.common.utils.AppSwitchUtils;
import com.vivo.castsdk.common.utils.ExtDragServiceManager;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.sdk.common.gson.DeviceInfo;
import com.vivo.castsdk.sdk.common.gson.Session;
import com.vivo.castsdk.sdk.common.gson.SessionReq;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.common.vivoMedia.VideoMediaCheck;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.source.ForceBrightnessOffManager;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.easy.logger.EasyLog;

import eventbus.EventBusHolder;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOption;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.router.Routed;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class ScreenController extends Controller<Object> {
    private static final String TAG = "ScreenController";
    /**
     * Prefix of the outgoing text frame whose remainder is the created Session as JSON.
     */
    public static final String DEVICE_INFO = "DEVICE_INFO:";
    /**
     * Prefix of the incoming text frame whose remainder is a SessionReq in JSON.
     */
    public static final String SCREEN_START = "SCREEN_START:";
    /**
     * Prefix of the incoming text frame that ends a ping round trip.
     */
    public static final String PING_BACK = "PING_BACK:";
    public static final int DEVICE_PAD = 0;
    public static final int DEVICE_PC = 1;
    public static final int DEVICE_WEB = 2;
    /**
     * Send time of the outstanding ping, or -1 when none is outstanding; static, so it is shared
     * by every controller and PingTask.
     */
    private static long lastPingTime = -1;
    private int deviceType = DEVICE_PAD;
    /**
     * Registered in channelRead0 only while null, and unregistered and nulled in channelInactive,
     * so each connection holds at most one registration.
     */
    private PackageReplacedReceiver mAppUpgradeBroadCast;
    private Session mSession;
    /**
     * Set once force-brightness-off is initialised, so init runs once and reset only undoes a
     * completed init.
     */
    private boolean mIsInitForceBrightnessOff;

    /**
     * Applies a SessionReq to the capture and system state and answers the peer over ctx; it
     * always returns null, and any exception after the input hook is registered is only logged,
     * leaving the earlier steps in place.
     */
    private Bundle handleRecord(SessionReq sessionReq, ChannelHandlerContext ctx) {

        // On OP-version builds the data channel and transport are set up earlier, in process, and
        // this config update is skipped.
        if (!CastContextProvider.getInstance().isOPVersion()) {
            ScreenCaptureManager.getInstance().updateSessionConfig(sessionReq);
        }
        CastSource.getInstance().mDeviceType = sessionReq.getDeviceType();
        deviceType = sessionReq.getDeviceType();
        CastContextProvider.getInstance().setCastType(deviceType);
        // Uses the request's device type directly, so the brightness manager gets the same value
        // as deviceType above.
        initForceBrightnessOff(sessionReq.getDeviceType());
        GlobalSettings.sSourceConfig.setKeyBoardKeys(sessionReq.isKeyBoardKeys());
        CastSource.getInstance().setDeviceInfo(sessionReq.getDeviceInfo());
        CastSource.getInstance().setHideSoftInput();
        InputEventHookManager.getInstance().registerInputEventHook(CastContextProvider.getInstance().getContext().getApplicationContext());
        try {
            Channel channel = ctx.channel();
            mSession = ScreenCaptureManager.getInstance().createSession(sessionReq);
            // The channel's hash code becomes the session id, tying the session to this
            // connection.
            mSession.setSessionId(channel.hashCode());
            mSession.setDeviceInfo(new DeviceInfo().sourceInit());

            String res = new Gson().toJson(mSession);

            // The reply goes out before the SessionHolder event, so the peer has the session
            // description before other components react to it.
            ctx.writeAndFlush(new TextWebSocketFrame(DEVICE_INFO + res));

            EventBusHolder.getInstance().post(new SessionHolder(mSession));

            if (!CastContextProvider.getInstance().isOPVersion()) {
                PcTransportManager.getInstance().initTransport();
            }

            PCShareManager.getRegisteredInstance().setLinkPullUp(sessionReq.isNeedOpenFile());
            if (!CastContextProvider.getInstance().isOPVersion()) {

                CastSettingManager.getInstance().updateSettingSystemOrSecureInt(CastContextProvider.getInstance().getContext(),
                        "easy_share_pc_sharing", 1);
                // Cast type 0 is the DEVICE_PAD value; only then is the secure cast-state setting
                // set to 1.
                if (CastContextProvider.getInstance().getCastType() == 0) {
                    CastSettingManager.getInstance().updateSettingSecureInt(CastContextProvider.getInstance().getContext(),
                            "vivo_cast_state", 1);
                }
            }
            WifiP2pManager wifiP2pManager = (WifiP2pManager) CastContextProvider.getInstance().getContext().getSystemService(Context.WIFI_P2P_SERVICE);
            // setMiracastMode is called by reflection: mode 2 when this device is already
            // connected by another, otherwise 1; channelInactive restores 0.
            if (GlobalSettings.deviceBeConnectedByOther) {
                ReflectionUtil.invokeMethod(wifiP2pManager, "setMiracastMode", 2, int.class);
            } else {
                ReflectionUtil.invokeMethod(wifiP2pManager, "setMiracastMode", 1, int.class);
            }
            boolean isRunning = ScreenCaptureManager.getInstance().isScreenStreaming();

            EasyLog.info(TAG, " isRunning:", isRunning);
            if (!CastContextProvider.getInstance().isOPVersion()) {
                SinkChannels.setDataChannel(ctx);
                byte[] sessionBytes = ScreenCaptureManager.getInstance().getSessionBytes();
                // If a stream is already running, its cached session bytes go to the new peer as a
                // binary frame so it can decode the stream, then capture is paused.
                if (isRunning && sessionBytes != null) {
                    ctx.writeAndFlush(new BinaryWebSocketFrame(Unpooled.wrappedBuffer(sessionBytes)));
                    ScreenCaptureManager.getInstance().pauseScreen();
                }

                // The app screen config is prepared only once; after 1000 ms a background task
                // toggles audio output to the PC.
                if (!ScreenCaptureManager.getInstance().getOrCreateAppScreenConfig().isReady()) {
                    ScreenCaptureManager.getInstance().getOrCreateAppScreenConfig().prepare();
                    ThreadPoolUtils.postOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            AudioRecordManager.getInstance().toggleOutputToPc();
                        }
                    }, 1000);
                }
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "construct screen_init json error.", e);
        }
        return null;
    }

    /**
     * 初始化强制息屏功能
     */
    private void initForceBrightnessOff(int deviceType) {
        // Runs once until resetForceBrightnessOff clears the flag.
        if (mIsInitForceBrightnessOff) {
            return;
        }

        if (!SystemProperties.isSupportPCShare) {
            return;
        }

        EasyLog.debug(TAG, "initForceBrightnessOff");

        try {
            // Only on API level 30 is the force-brightness-off system setting written here; the
            // reset writes 0 on every level.
            if (Build.VERSION.SDK_INT == 30) {
                CastSettingManager.getInstance().updateSettingSystemInt(CastContextProvider.getInstance().getContext(),
                        "easy_share_force_brightness_off", 1);
            }

            ForceBrightnessOffManager.getInstance().init();
            ForceBrightnessOffManager.getInstance().setConnectDeviceType(deviceType);
            // The flag is set before the countdown starts, so if the countdown throws, the reset
            // still runs on disconnect.
            mIsInitForceBrightnessOff = true;
            ForceBrightnessOffManager.getInstance().startForceBrightnessOffCountDownIfNeed();

        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught; other exceptions reach handleRecord's
            // catch.
            EasyLog.error(TAG, "initForceBrightnessOff error:" + e.getMessage());
        }

    }

    /**
     * 重置强制息屏功能
     */
    private void resetForceBrightnessOff() {
        // No-op unless init completed, so a connection that never sent SCREEN_START changes no
        // settings.
        if (!mIsInitForceBrightnessOff) {
            return;
        }
        EasyLog.debug(TAG, "resetForceBrightnessOff");

        try {
            CastSettingManager.getInstance().updateSettingSystemInt(CastContextProvider.getInstance().getContext(),
                    "easy_share_force_brightness_off", 0);
            ForceBrightnessOffManager.getInstance().release();
        } catch (IllegalArgumentException e) {
            EasyLog.error(TAG, "resetForceBrightnessOff error:" + e.getMessage());
        }

        // Cleared even when release threw, so the next session can init again.
        mIsInitForceBrightnessOff = false;
    }

    @Override
    public void process(ChannelHandlerContext ctx, Routed routed, Object body) {
        // OP-version builds bind the data channel and start the transport as soon as the request
        // arrives, before any handshake.
        if (CastContextProvider.getInstance().isOPVersion()) {
            SinkChannels.setDataChannel(ctx);
            PcTransportManager.getInstance().initTransport();
        }
        FullHttpRequest request = (FullHttpRequest) routed.request();
        EasyLog.info(TAG, "/mirror/screen request reach");
        // 1024 * 1024 = 1 MiB send buffer for this connection.
        ctx.channel().config().setOption(ChannelOption.SO_SNDBUF,
                1024 * 1024);
        // The handshake handler checks the path and the given subprotocol and allows extensions;
        // the frame handler after it receives text frames only.
        ctx.pipeline()
                .addLast(new WebSocketServerProtocolHandler("/mirror/screen", "v1.hc.vivo.com.cn", true))
                .addLast(new ImplScreenController());


        // The extra reference keeps the request alive while it is passed on to the newly added
        // handshake handler.
        request.retain();
        ctx.fireChannelRead(request);
    }

    /**
     * Inner class, so it reads and writes the enclosing controller's session, receiver and flag;
     * process adds a fresh one for each request.
     */
    public class ImplScreenController extends SimpleChannelInboundHandler<TextWebSocketFrame> {

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            EasyLog.error(TAG, "channelInactive");
            // The screen is locked before the session is released and the transport and capture
            // are stopped.
            ForceBrightnessOffManager.getInstance().forceBrightnessLockNow();
            EventBusHolder.getInstance().post(new SessionWrapper(mSession));
            PcTransportManager.getInstance().release();
            ScreenCaptureManager.getInstance().stopScreenCapture();
            ScreenCaptureManager.getInstance().getOrCreateAppScreenConfig().release();
            if (ForceBrightnessOffManager.getInstance().isScreenWindowMinimize()) {
                ForceBrightnessOffManager.getInstance().setScreenWindowMinimize(false);
            }
            // The input hook is unregistered on the main thread.
            ThreadPoolUtils.postOnMainThread(() -> InputEventHookManager.getInstance().unregisterInputEventHook());
            resetForceBrightnessOff();

            CommonUtil.resetRotationLock();
            AppSwitchUtils.getInstance().unregisterAppSwitchListener();
            ExtDragServiceManager.getInstance().unbindDragServices();
            PCShareManager.getInstance().setLinkPullUp(false);
            // The receiver is unregistered only if one was registered, and is nulled so a later
            // SCREEN_START registers it again.
            if (mAppUpgradeBroadCast != null) {
                CastContextProvider.getInstance().getContext().getApplicationContext().unregisterReceiver(
                        mAppUpgradeBroadCast);
                mAppUpgradeBroadCast = null;
            }
            WifiP2pManager wifiP2pManager = (WifiP2pManager) CastContextProvider.getInstance().getContext().getSystemService(Context.WIFI_P2P_SERVICE);
            ReflectionUtil.invokeMethod(wifiP2pManager, "setMiracastMode", 0, int.class);
            DisplayInfoManager.getInstance().release();
            VideoMediaCheck.getInstance().stopVideoPlayCheck();
        }


        /**
         * Logs milliseconds since PingTask stamped lastPingTime, then resets it to -1 so the next
         * ping can be stamped.
         */
        private void handlePingBack() {
            EasyLog.info(TAG, "ping: " + (System.currentTimeMillis()
                    - lastPingTime) + "ms");
            lastPingTime = -1;
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx,
                                    TextWebSocketFrame msg) {
            String message = msg.text();
            if (message.startsWith(SCREEN_START)) {
                String json = message.substring(SCREEN_START.length());
                try {
                    // Malformed JSON throws here and is caught below, so nothing is registered for
                    // that frame.
                    SessionReq param = gson.fromJson(json, SessionReq.class);
                    handleRecord(param, ctx);
                    // These are registered on every SCREEN_START, while teardown unregisters them
                    // once.
                    AppSwitchUtils.getInstance().registerAppSwitchListener(CastContextProvider.getInstance().getContext());
                    ExtDragServiceManager.getInstance().bindDragServices(CastContextProvider.getInstance().getContext().getApplicationContext());
                    if (mAppUpgradeBroadCast == null) {
                        mAppUpgradeBroadCast = new PackageReplacedReceiver();
                        Context context = CastContextProvider.getInstance().getContext().getApplicationContext();
                        // From Android 14, apps targeting it must say whether a runtime-registered
                        // receiver is exported; it is registered as not exported.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            context.registerReceiver(mAppUpgradeBroadCast, PackageReplacedReceiver.createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            context.registerReceiver(mAppUpgradeBroadCast, PackageReplacedReceiver.createIntentFilter());
                        }
                    }
                } catch (Exception exception) {
                    EasyLog.error(TAG, "channelRead0: e " + exception);
                }


            } else if (message.startsWith(PING_BACK)) {
                handlePingBack();
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            EasyLog.e(TAG, "exceptionCaught", cause);
            // Closing the channel leads to channelInactive, which runs the full teardown.
            ctx.close();
        }
    }

    /**
     * Timer task that stamps lastPingTime with the current time only when no ping is outstanding
     * and the channel is still reachable.
     */
    private static class PingTask extends TimerTask {
        private WeakReference<Channel> mChannelRef;

        PingTask(Channel channel) {
            // A weak reference, so a pending task does not keep a closed channel from being
            // collected.
            mChannelRef = new WeakReference<>(channel);
        }

        @Override
        public void run() {
            if (lastPingTime < 0) {
                Channel channel = mChannelRef.get();
                if (channel != null) {
                    lastPingTime = System.currentTimeMillis();
                }
            }
        }
    }
}
