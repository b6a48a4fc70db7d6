/*
 * Encodes the device screen into an H.264 or HEVC stream (whichever ScreenCaptureManager.mimeType
 * names) through a MediaCodec whose input surface backs a virtual display, and delivers encoded
 * buffers to a FrameListener. sendControlMessage runs on the caller's thread and repeats a create,
 * configure, start, drain and release cycle until stop(), end of stream, or a failure that is not
 * retried. Rotation, resolution, pixel-size, config and background-screen callbacks mostly set
 * atomic flags, change mediaCodecState or stop the codec. encodeLoop polls those flags between
 * dequeues and breaks out so the outer loop rebuilds the codec. After each setup the first and
 * second encoded frames drive the exit-loading notice to the sink, which a main-looper Handler can
 * hold back while rotation restarts are still being counted.
 */
package com.vivo.castmodule;

import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.common.bean.Device;
import com.vivo.castsdk.sink.utils.FrameUtils;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.easy.logger.EasyLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class H264Encoder implements DataSink, Device.RotationVirtualDisplayListener, MirrorService.MirrorStateListener {


    private static final String TAG = "H264Encoder";

    private static final int INDEX_MIN_QP = 23;
    private static final int INDEX_MAX_QP = 45;

    private static final int HARDWARE_QUALCOMM = 1;
    private static final int HARDWARE_MTK = 2;
    private static final int HARDWARE_SAMSUNG = 3;

    /**
     * Lifecycle marker for mediaCodec, advanced in order by sendControlMessage as each setup step
     * starts, so its exception handler can tell a deliberate stop (MEDIA_STOP or MEDIA_RELEASE)
     * from a setup failure.
     */
    private static final int MEDIA_NONE = 0;//初始状态
    private static final int MEDIA_CONFIGURE = 1;
    private static final int MEDIA_CREATE_INPUT_SURFACE = 2;
    private static final int MEDIA_CREATE_VIRTUAL_DISPLAY = 3;
    private static final int MEDIA_START = 4;
    private static final int MEDIA_STOP = 5;
    private static final int MEDIA_RELEASE = 6;
    /**
     * Set by drainOutput after the first dequeue of a started codec while the codec keeps running;
     * onScreenSizeChanged treats it like MEDIA_START and stops the codec, whereas
     * onRotationChanged and onRefresh act only in MEDIA_START.
     */
    private static final int MEDIA_STOPPED = 7;
    //是否显示背景部分
    private static final int BACKGROUND = 1;

    /**
     * Volatile because callback methods read and overwrite it while the encode thread walks it
     * through the lifecycle.
     */
    private volatile int mediaCodecState;

    private int bitRate;
    private int frameRate;
    private int iFrameInterval;

    private Handler handler;

    /**
     * Used both as the Handler message id for the delayed exit-loading fallback and, cast to
     * short, as the event id sent to the sink.
     */
    private final static int DISPLAY_SINK_EXIT_LOADING = 1005;


    /**
     * 因为分辩率导致重新编码发送信息
     */
    private static final int MSG_SEND_SINK_EXIT_LOADING = 1024;

    private MediaCodec mediaCodec;

    private Device device;

    private DisplayState sessionListener;

    /**
     * True while a dual virtual display rotation is in progress; it keeps sendControlMessage from
     * requesting a dual display and makes the background-screen path in encodeLoop wait on
     * dualDisplayLatch.
     */
    private final AtomicBoolean dualDisplayRotating;

    private final AtomicBoolean screenResolutionChanged = new AtomicBoolean(false);

    private FrameListener frameListener;

    private final AtomicBoolean rotationChanged = new AtomicBoolean();

    private final AtomicBoolean configChanged = new AtomicBoolean();

    private final AtomicBoolean rotationPending = new AtomicBoolean();

    /**
     * Set by onVirtualDisplayRotationChanged; the next encoded buffer consumes it, is dropped
     * instead of delivered, and raises backgroundScreenChanged so the loop restarts.
     */
    private final AtomicBoolean keyFrameRequested = new AtomicBoolean(false);

    private final AtomicBoolean backgroundScreenChanged;

    /**
     * Counts readiness checks made while restartPending is true; the third one lets the
     * exit-loading notice through.
     */
    private final AtomicInteger restartCount;

    private boolean restartPending;

    private final AtomicBoolean mediaCodecStopping;

    private boolean stopped;
    /**
     * Parameter-set bytes from the output format (csd-0, plus csd-1 for AVC); null until the first
     * INFO_OUTPUT_FORMAT_CHANGED and after stop(), and while null every encoded buffer is dropped.
     */
    private byte[] codecConfig;
    /**
     * firstFrame stays true until a buffer is handled after a format change; secondFrame marks
     * that the next buffer should trigger the exit-loading notice.
     */
    private boolean firstFrame;
    private boolean secondFrame;
    private boolean encodingSuccess;

    /**
     * Created by awaitDualDisplayLatch, counted down and cleared by releaseDualDisplayLatch.
     */
    private CountDownLatch dualDisplayLatch;

    private int displayBackgroundState;

    /**
     * Decides whether a setup failure that is not a deliberate stop is retried; sendControlMessage
     * sets it at entry, each break in encodeLoop and the second frame set it, and one retry clears
     * it.
     */
    private volatile boolean encodeInterrupted;

    public H264Encoder() {
        rotationChanged.set(false);
        dualDisplayRotating = new AtomicBoolean(false);
        backgroundScreenChanged = new AtomicBoolean();
        restartCount = new AtomicInteger(0);
        restartPending = false;
        mediaCodecStopping = new AtomicBoolean(false);
        stopped = true;
        codecConfig = null;
        firstFrame = true;
        secondFrame = false;
        encodingSuccess = false;
        mediaCodecState = MEDIA_NONE;
        displayBackgroundState = BACKGROUND;
        encodeInterrupted = false;
        // Runs on the main looper; when the delayed message fires it clears the restart counting
        // so the readiness check inside sendSinkExitLoading passes at once.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DISPLAY_SINK_EXIT_LOADING) {
                    restartCount.set(0);
                    restartPending = false;
                    sendSinkExitLoading();
                }
            }
        };
    }

    /**
     * Counterpart of awaitDualDisplayLatch, called when a dual-screen rotation reports state 0;
     * with no latch waiting it does nothing.
     */
    public void releaseDualDisplayLatch() {
        if (dualDisplayLatch == null) {
            return;
        }
        EasyLog.debug(TAG, "request dual virtual display latch count down");
        dualDisplayLatch.countDown();
        dualDisplayLatch = null;
    }

    /**
     * 等待双屏旋转请求的回调
     */
    public void awaitDualDisplayLatch() {
        // Blocks the encode thread for at most 2000 ms; whether the latch was counted down or the
        // wait timed out, dualDisplayRotating is cleared so the next codec setup may request the
        // dual display again.
        try {
            dualDisplayLatch = new CountDownLatch(1);
            EasyLog.debug(TAG, "wait for request dual virtual display latch");
            dualDisplayLatch.await(2000, TimeUnit.MILLISECONDS);
            dualDisplayRotating.set(false);
            EasyLog.debug(TAG, "request dual virtual display latch has been counted down");
        } catch (InterruptedException e) {
            EasyLog.warn(TAG, "mDualVirtualDisplayRotationCountDownLatch: e " + e);
        }
    }

    public synchronized byte[] getCodecConfig() {
        return codecConfig;
    }

    /**
     * Counts only while a restart is pending, so calls outside a rotation restart leave the
     * counter at zero.
     */
    public void countRestart() {
        if (restartPending) {
            restartCount.incrementAndGet();
        }
    }

    /**
     * Holds the notice back only on the platform selected by
     * GlobalSettings.isUseScreenCoreSdkAndroidU, with the common API supported and a restart
     * pending; every other case returns true. Each held call pushes the 2000 ms fallback message
     * back. Example: counter 0, one call gives 1 and false, the next gives 2 and false, the third
     * gives 3, resets and returns true. If calls stop earlier, the Handler retries the notice 2000
     * ms after the last one.
     */
    private boolean isReadyForExitLoading() {
        if (GlobalSettings.isUseScreenCoreSdkAndroidU() && restartPending && VivoCommonApiUtil.isSupported()) {
            countRestart();
            handler.removeMessages(DISPLAY_SINK_EXIT_LOADING);
            handler.sendEmptyMessageDelayed(DISPLAY_SINK_EXIT_LOADING, 2000);
            if (restartCount.get() >= 3) {
                restartCount.set(0);
                restartPending = false;
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * The three consume methods read and clear their flag in one atomic step, so each set is acted
     * on once.
     */
    private boolean consumeConfigChange() {
        return configChanged.getAndSet(false);
    }

    private boolean consumeFrameNotify() {
        return rotationPending.getAndSet(false);
    }

    private boolean consumeBackgroundScreenChange() {
        return backgroundScreenChanged.getAndSet(false);
    }

    /**
     * Synchronized so it sees stopped as last written by stop() or sendControlMessage.
     */
    public boolean isEncoding() {
        synchronized (this) {
            return !stopped;
        }
    }

    /**
     * Asks the running encoder for a key frame soon; ignored when there is no codec or stop() has
     * been called.
     */
    public synchronized void requestSyncFrame() {
        if ((mediaCodec != null) && isEncoding()) {
            Bundle syncFrame = new Bundle();
            syncFrame.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            mediaCodec.setParameters(syncFrame);
        }
    }

    /**
     * Sends only when the readiness check passes and a first frame has been encoded since the last
     * codec setup; cancels the pending fallback message once the notice goes out.
     */
    public void sendSinkExitLoading() {
        if (!isReadyForExitLoading()) {
            EasyLog.debug(TAG, "isSendSinkExitLoading is false.");
            return;
        }
        if (!encodingSuccess) {
            EasyLog.debug(TAG, "sendSinkExitLoading encodingSuccess is false.");
            return;
        }
        handler.removeMessages(DISPLAY_SINK_EXIT_LOADING);
        TextEvent2 TextEvent2;
        // With the newer message format the notice is a binary event, carrying the extra text only
        // on the key-back version while an app screen type is set; otherwise a text message is
        // used. The app screen type is cleared afterwards in both cases.
        if (CastContextProvider.getInstance().isNewMsgCmd()) {
            if (CastContextProvider.getInstance().isKeycodeBackVersion()
                    && ScreenCaptureManager.getInstance().getAppScreenType() != 0) {
                TextEvent2 = new TextEvent2((short) DISPLAY_SINK_EXIT_LOADING, "NOW_EXIT_LOADING");
            } else {
                TextEvent2 = new TextEvent2((short) DISPLAY_SINK_EXIT_LOADING);
            }
            CastSource.getInstance().sendBinaryEventToSink(TextEvent2);
        } else {
            CastSource.getInstance().sendTextMessageToSink(false, true, "PHONE_TO_PAD_EXIT_LOADING:");
        }
        ScreenCaptureManager.getInstance().setAppScreenType(0);
    }

    /**
     * Sets both flags: encodeLoop consumes configChanged to restart, and rotationPending makes
     * onEncodedBuffer call ScreenCaptureManager.onReady on the first buffer that gets past the
     * listener block after the mark.
     */
    public void markConfigChanged() {
        configChanged.set(true);
        rotationPending.set(true);
    }

    @Override
    public void sendData(byte[] data, int size) {

    }

    /**
     * A background-screen change replaces a pending config change: both config flags are cleared
     * so encodeLoop takes the background path, which can also wait for the dual-display latch.
     */
    public void setBackgroundScreenChanged() {
        EasyLog.debug(TAG, "setConfigChangedBackgroundScreen");
        if (configChanged.get()) {
            configChanged.set(false);
            rotationPending.set(false);
        }
        backgroundScreenChanged.set(true);
    }

    /**
     * Stops the encode cycle cooperatively: encodeLoop sees stopped at its next check, which may
     * come after a dequeue wait of up to one second, and the outer loop in sendControlMessage does
     * not restart. With frameListener cleared, a buffer still in flight is logged and dropped.
     */
    @Override
    public synchronized void stop() {
        stopped = true;
        codecConfig = null;
        frameListener = null;
        EasyLog.info(TAG, "stop video encoder");
        keyFrameRequested.set(false);
    }


    private final AtomicBoolean pixelChanged = new AtomicBoolean();

    private boolean isPixelChanged() {
        return pixelChanged.get();
    }

    private void setPixelChanged(boolean pixelChanged) {
        this.pixelChanged.set(pixelChanged);
    }

    private boolean isScreenResolutionChanged() {
        return screenResolutionChanged.get();
    }

    private void setScreenResolutionChanged(boolean screenResolutionChanged) {
        this.screenResolutionChanged.set(screenResolutionChanged);
    }

    /**
     * Ignored while the background screen is shown. Otherwise flags a pixel-size change and stops
     * a started codec directly; encodeLoop then sleeps 320 ms and breaks, or a failing codec call
     * lands in the catch with state MEDIA_STOP, and the next pass refreshes the screen info.
     */
    @Override
    public void onScreenSizeChanged(boolean change) {
        EasyLog.info(TAG, "onPiexlChanged change", change);
        if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            return;
        }
        EasyLog.info(TAG, "onPiexlChanged change22222", change);
        pixelChanged.set(true);

        if (mediaCodec != null && (mediaCodecState == MEDIA_START||mediaCodecState==MEDIA_STOPPED)) {
            try {
                mediaCodecState = MEDIA_STOP;
                mediaCodec.stop();
            } catch (Exception e) {
                EasyLog.error(TAG, "onPiexlChanged error when stop mediacodec", e);
            }
        } else {
            EasyLog.info(TAG, "onPiexlChanged mMediaCodec is null and mediaCodecState = ", mediaCodecState);
        }
    }

    /**
     * Resets the counter on every call, so each new rotation starts counting from zero.
     */
    public void setRestartPending(boolean restartPending) {
        restartCount.set(0);
        if (restartPending) {
            this.restartPending = true;
        } else {
            this.restartPending = false;
        }
    }


    /**
     * Called on INFO_OUTPUT_FORMAT_CHANGED; until that has happened codecConfig is null and
     * onEncodedBuffer drops buffers.
     */
    private void resetOutputFormat(MediaCodec codec) {
        MediaFormat newFormat = codec.getOutputFormat();
        EasyLog.debug(TAG, "resetOutputFormat: newFormat ", newFormat.toString());
        saveCodecConfig(newFormat);
    }

    private static void configureCodec(MediaCodec mediaCodec, MediaFormat format) {
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    /**
     * Builds a constant-bitrate, surface-input encoder format from the per-screen-level video
     * config; sendControlMessage adds width and height afterwards.
     */
    private static MediaFormat createFormat(int bitRate, int frameRate, int iFrameInterval) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, ScreenCaptureManager.mimeType);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        // Caps the rate at which surface frames are fed to the encoder at the target frame rate.
        format.setFloat(MediaFormat.KEY_MAX_FPS_TO_ENCODER, (float) frameRate);
        // Repeat interval in microseconds equal to six frame periods: at 60 fps it is 1,000,000 ×
        // 6 / 60 = 100,000 µs, so a static screen still yields a frame every 100 ms.
        format.setLong("repeat-previous-frame-after", 1000000 * 6l/frameRate);
        boolean flag =  MediaFormat.MIMETYPE_VIDEO_HEVC.equals(ScreenCaptureManager.mimeType)?true:false;
        // The level follows the MIME type: HEVC main-tier level 1 for HEVC, AVC level 3.1
        // otherwise.
        format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.HEVCProfileMain);
        if (flag) {
            format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel1);
        } else {
            format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel31);
        }

        // The platform QP keys exist only from API level 31, hence the SDK check.
        if(Build.VERSION.SDK_INT>30){
        format.setInteger(MediaFormat.KEY_VIDEO_QP_I_MIN, INDEX_MIN_QP);
        format.setInteger(MediaFormat.KEY_VIDEO_QP_I_MAX, INDEX_MAX_QP);
        format.setInteger(MediaFormat.KEY_VIDEO_QP_P_MIN, INDEX_MIN_QP);
        format.setInteger(MediaFormat.KEY_VIDEO_QP_P_MAX, INDEX_MAX_QP);
        }
        // Vendor keys for the same QP range and for low latency are picked by
        // SystemProperties.getHardWare; the third hardware id gets the plain "low-latency" key
        // only when GlobalSettings.isUseScreenCoreSdk is true.
        if (SystemProperties.getHardWare() == HARDWARE_QUALCOMM) {
            format.setInteger("vendor.qti-ext-enc-qp-range.qp-i-min", INDEX_MIN_QP);
            format.setInteger("vendor.qti-ext-enc-qp-range.qp-i-max", INDEX_MAX_QP);
            format.setInteger("vendor.qti-ext-enc-qp-range.qp-p-min", INDEX_MIN_QP);
            format.setInteger("vendor.qti-ext-enc-qp-range.qp-p-max", INDEX_MAX_QP);
        }
        if (SystemProperties.getHardWare() == HARDWARE_SAMSUNG) {
            format.setInteger("vendor.sec-ext-enc-qp-range.I-minQP", INDEX_MIN_QP);
            format.setInteger("vendor.sec-ext-enc-qp-range.I-maxQP", INDEX_MAX_QP);
            format.setInteger("vendor.sec-ext-enc-qp-range.P-minQP", INDEX_MIN_QP);
            format.setInteger("vendor.sec-ext-enc-qp-range.P-maxQP", INDEX_MAX_QP);
        }
        // Priority 0 asks the codec for real-time operation.
        format.setInteger(MediaFormat.KEY_PRIORITY, 0);

        if (SystemProperties.getHardWare() == HARDWARE_SAMSUNG) {
            format.setInteger("vendor.rtc-ext-enc-low-latency.enable", 1);
            EasyLog.debug(TAG, "createFormat SAMSUNG setlow latency");
        } else if (SystemProperties.getHardWare() == HARDWARE_QUALCOMM) {
            format.setInteger("vendor.qti-ext-enc-low-latency.enable", 1);
            EasyLog.debug(TAG, "createFormat: QCOM setlow latency");
        } else if (SystemProperties.getHardWare() == HARDWARE_MTK && GlobalSettings.isUseScreenCoreSdk()) {
            format.setInteger("low-latency", 1);
            EasyLog.debug(TAG, "createFormat: MTK setlow latency");
        }

        // On wide-colour-gamut versions the colour standard, full range and transfer values are
        // written into the format as given.
        if (CastContextProvider.getInstance().isWideColorGamutSupportVersion()) {
            format.setInteger(MediaFormat.KEY_COLOR_STANDARD, 10);
            format.setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_FULL);
            format.setInteger(MediaFormat.KEY_COLOR_TRANSFER, 2);
            EasyLog.info(TAG, "createFormat: DCI-P3");
        }

        return format;
    }

    /**
     * Drains output until stopped, end of stream, or a change flag appears. Returns true whenever
     * the loop ended for a reason other than end of stream, which the caller reads as a request to
     * rebuild the codec after also checking stopped. The checks run in fixed order: rotation,
     * pixel size, resolution, config, background screen.
     */
    private boolean encodeLoop(MediaCodec mediaCodec) {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        boolean eof = false;
        while (!stopped && !eof) {
            // eof reflects the flags of the buffer dequeued in the previous pass, so the loop
            // exits one pass after an end-of-stream buffer.
            eof = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

            /*
             * If the device is rotated, terminate the current loop to reconfigure MediaCodec.
             */
            if (consumeRotationChange()) {
                EasyLog.debug(TAG, "encode consumeRotationChange");
                encodeInterrupted = true;
                break;
            }
            // The pixel and resolution flags are not cleared here; sendControlMessage clears them
            // after updating the screen info on its next pass.
            if (isPixelChanged()) {
                EasyLog.debug(TAG, "encode getPiexlChange");
                try {
                    Thread.sleep(320);
                } catch (InterruptedException e) {
                    EasyLog.debug(TAG, "Thread.sleep InterruptedException");
                }
                encodeInterrupted = true;
                break;
            }

            if (isScreenResolutionChanged()) {
                EasyLog.debug(TAG, "encode getScreenResolutionChanged");
                encodeInterrupted = true;
                break;
            }

            if (consumeConfigChange()) {
                EasyLog.debug(TAG, "encode config changed, will restart.");
                encodeInterrupted = true;
                break;
            }

            // Clears the NFC full-app-screen state, which onEncodedBuffer checks on a first frame;
            // during a dual-display rotation the loop first waits up to 2000 ms for the latch.
            if (consumeBackgroundScreenChange()) {
                EasyLog.debug(TAG, "encode config changed BackgroundScreen, will restart.");
                CastSource.getInstance().setNFCFullAppScreenConnect(false);
                if (dualDisplayRotating.get()) {
                    awaitDualDisplayLatch();
                }
                encodeInterrupted = true;
                break;
            }

            drainOutput(mediaCodec, bufferInfo);
        }
        EasyLog.debug(TAG, "encode eof = ", eof, ", stop = ", stopped);
        return !eof;
    }

    private boolean consumeRotationChange() {
        return rotationChanged.getAndSet(false);
    }

    /**
     * Waits up to one second (1,000,000 µs) for one output buffer and handles one of three
     * outcomes: an encoded buffer, a format change, or any other status such as a timeout, which
     * is only logged.
     */
    private void drainOutput(MediaCodec mediaCodec, MediaCodec.BufferInfo bufferInfo) {
        int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 1000000);
        // Leaves MEDIA_START after the first dequeue, so the move-app latch is released once per
        // codec start. After this, onRotationChanged and onRefresh only set their flags.
        if ((mediaCodecState == MEDIA_START)&&!GlobalSettings.isUseScreenCoreSdkAndroidU()) {
            mediaCodecState = MEDIA_STOPPED;
            ScreenCaptureManager.getInstance().releaseMoveAppLatch();
        }
        if (outputBufferIndex >= 0) {
            ByteBuffer buffer = mediaCodec.getOutputBuffer(outputBufferIndex);
            onEncodedBuffer(buffer, bufferInfo);
            mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            EasyLog.info(TAG, "startEncode: INFO_OUTPUT_FORMAT_CHANGED");
            resetOutputFormat(mediaCodec);
            secondFrame = false;
            firstFrame = true;
        } else {
            EasyLog.debug(TAG, "startEncode index:", outputBufferIndex);
        }
    }

    /**
     * Copies one encoded buffer into a fresh array, runs the first/second-frame bookkeeping, and
     * delivers the array to frameListener unless a key-frame request or a rotation says to drop
     * it.
     */
    private void onEncodedBuffer(ByteBuffer buffer, MediaCodec.BufferInfo mBufferInfo) {
        byte[] specialData;
        if (mBufferInfo.size == 0 || codecConfig == null) {
            EasyLog.warn(TAG, "mBufferInfo.size=" + mBufferInfo.size + " or specialData == null");
            return;
        }

        ((Buffer) buffer).position(mBufferInfo.offset);
        ((Buffer) buffer).limit(mBufferInfo.offset + mBufferInfo.size);
        // Only a buffer whose flags equal KEY_FRAME exactly, and that is not the first after a
        // format change, gets codecConfig prepended. Example: 30 config bytes and a 5,000-byte key
        // frame give a 5,030-byte array with the frame at offset 30.
        if ((mBufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) && !firstFrame) { // key frame
            specialData = new byte[mBufferInfo.size + this.codecConfig.length];
            System.arraycopy(this.codecConfig, 0, specialData, 0, codecConfig.length);
            buffer.get(specialData, this.codecConfig.length, mBufferInfo.size);
        } else {
            specialData = new byte[mBufferInfo.size];
            buffer.get(specialData, 0, mBufferInfo.size);
        }

        // Runs on the buffer after the first; setting encodeInterrupted means a later setup
        // failure is retried once instead of ending the session.
        if (secondFrame) {
            secondFrame = false;
            EasyLog.info(TAG, "second video frame...");
            sendSinkExitLoading();
            encodeInterrupted = true;
        }

        // Marks the first rotation virtual display as done. In the NFC full-app case it returns
        // before delivery and before firstFrame is cleared, so the next buffer repeats this check.
        if (firstFrame) {
            if (ScreenCaptureManager.getInstance() != null &&
                    DisplayInfoManager.getInstance().getDisplayInfo() != null) {
                DisplayInfoManager.getInstance().getDisplayInfo().setFirstRotationVirtualDisplay(false);
            }
            if (CastSource.getInstance().isNFCFullAppScreenConnect()) {
                ScreenCaptureManager.getInstance().setAppScreenType(0);
                return;
            }

            EasyLog.info(TAG, "first video frame...");
            KeyNodeLogger keyNodeLogger = CastConfigHolder.getInstance().getConfig();
            if (keyNodeLogger != null) {
                keyNodeLogger.onSaveCommonKeyNodeLog("encode_firstframe", "phone_success");
            }

            // encodingSuccess lets sendSinkExitLoading proceed, and secondFrame makes the next
            // buffer send that notice.
            secondFrame = true;
            encodingSuccess = true;
        }
        firstFrame = false;
        try {
            synchronized (this) {
                FrameListener frameListener = this.frameListener;
                if ((frameListener != null) && specialData.length > 0) {
                    // A pending key-frame request consumes this frame without delivering it and
                    // raises backgroundScreenChanged, so encodeLoop breaks on its next check and
                    // rebuilds the codec.
                    if (!keyFrameRequested.getAndSet(false)) {
                        if (!rotationChanged.get()) {
                            if (CastContextProvider.getInstance().isFQAVersion()) {
                                // (nanoTime / 1000 − presentationTimeUs) / 1000 gives
                                // milliseconds: now 5,000,000 µs and pts 4,980,000 µs give 20 ms,
                                // which FrameUtils wraps with the frame.
                                long timestamp = (System.nanoTime() / 1000 - mBufferInfo.presentationTimeUs) / 1000;
                                frameListener.onFrame(FrameUtils.sourceWrapTimeStamp(specialData, timestamp));
                            } else {
                                frameListener.onFrame(specialData);
                            }
                        } else {
                            EasyLog.debug(TAG, "rotationChanged is true, drop video key frame.");
                        }
                    } else {
                        setBackgroundScreenChanged();
                    }
                } else {
                    EasyLog.info(TAG, "frameListener = null?" + (this.frameListener == null) + ", length = " + specialData.length);
                }
            }
            // Outside the lock, so onReady runs without holding this object's monitor; it fires at
            // most once per markConfigChanged.
            if (consumeFrameNotify()) {
                ScreenCaptureManager.getInstance().onReady();
            }
        } catch (Exception e) {
            EasyLog.error(TAG, "onFrame error", e);
        }
    }

    /**
     * HEVC keeps csd-0 alone; AVC concatenates csd-0 and csd-1. Example: 20 and 8 bytes give a
     * 28-byte codecConfig with csd-1 at offset 20.
     */
    private void saveCodecConfig(MediaFormat newFormat) {
        if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(ScreenCaptureManager.mimeType)) {
            codecConfig = newFormat.getByteBuffer("csd-0").array();
        } else {
            byte[] sps_csd = newFormat.getByteBuffer("csd-0").array();
            byte[] pps_csd = newFormat.getByteBuffer("csd-1").array();
            codecConfig = new byte[sps_csd.length + pps_csd.length];
            System.arraycopy(sps_csd, 0, codecConfig, 0, sps_csd.length);
            System.arraycopy(pps_csd, 0, codecConfig, sps_csd.length, pps_csd.length);
        }
    }

    /**
     * Reads bitrate, frame rate and key-frame interval from the map, defaulting to 4,000,000, 60
     * and 1 when a key is missing; a value that is not an Integer throws ClassCastException.
     */
    @Override
    public void sendParameters(Map parameters) {
        Integer bitRate = (Integer) parameters.get("CURRENT_BIT_RATE");
        this.bitRate = bitRate != null ? bitRate : 4000000;

        Integer frameRate = (Integer) parameters.get("frame_rate");
        this.frameRate = frameRate != null ? frameRate : 60;

        Integer iFrameInterval = (Integer) parameters.get("i_frame_interval");
        this.iFrameInterval = iFrameInterval != null ? iFrameInterval : 1;
    }

    /**
     * When needOptimize is false the restart counting in isReadyForExitLoading is armed. The codec
     * is not stopped here: the state becomes MEDIA_STOP and encodeLoop breaks on rotationChanged,
     * leaving the stop to the finally block in sendControlMessage.
     */
    @Override
    public void onRotationChanged(int rotation, boolean needOptimize) {
        if (!needOptimize) {
            setRestartPending(true);
        }
        rotationChanged.set(true);
        EasyLog.info(TAG, "onRotationChanged rotation:", rotation);
        if (mediaCodec != null && mediaCodecState == MEDIA_START) {
            try {
                mediaCodecState = MEDIA_STOP;
            } catch (Exception e) {
                EasyLog.error(TAG, "onRotationChanged error when stop mediacodec", e);
            }
        } else {
            EasyLog.info(TAG, "onRotationChanged mMediaCodec is null and mediaCodecState = ", mediaCodecState);
        }
    }

    /**
     * Skipped while the background screen is shown. Otherwise sends event 1024 to the sink, flags
     * the resolution change and stops a codec in MEDIA_START. A codec call that then fails lands
     * in the catch with MEDIA_STOP, sleeps 500 ms because screenResolutionChanged is set, and
     * restarts; the next pass re-reads the screen info.
     */
    @Override
    public void onRefresh(boolean change) {
        EasyLog.info(TAG, "onScreenResolutionChanged change", change);
        if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            return;
        }
        SinkChannels.sendMessageObject(new TextEvent2((short) MSG_SEND_SINK_EXIT_LOADING));
        EasyLog.info(TAG, "onScreenResolutionChanged change22222", change);
        screenResolutionChanged.set(true);
        if (mediaCodec != null && mediaCodecState == MEDIA_START) {
            try {
                mediaCodecState = MEDIA_STOP;
                mediaCodec.stop();
            } catch (Exception e) {
                EasyLog.error(TAG, "onScreenResolutionChanged error when stop mediacodec", e);
            }
        } else {
            EasyLog.info(TAG, "onScreenResolutionChanged mMediaCodec is null and mediaCodecState = ", mediaCodecState);
        }
    }

    /**
     * enable sets or clears the stopping, key-frame-request and rotation flags together. A
     * non-zero state starts a rotation: dual screens mark dualDisplayRotating and the loop is sent
     * down the background path. State 0 ends it: threads in waitForMediaCodecStop are woken and a
     * dual-screen wait on the latch is released.
     */
    @Override
    public void onVirtualDisplayRotationChanged(int state, boolean enable, boolean dualscreen) {
        EasyLog.info(TAG, "onStopEncode rotation:", state, "       flag:", enable);
        mediaCodecStopping.set(enable);
        keyFrameRequested.set(enable);
        rotationChanged.set(enable);
        if (state != 0) {
            if (dualscreen) {
                dualDisplayRotating.set(true);
            }
            setBackgroundScreenChanged();
        } else {
            synchronized (mediaCodecStopping) {
                mediaCodecStopping.notifyAll();
            }
            if (dualscreen) {
                dualDisplayRotating.set(false);
                releaseDualDisplayLatch();
            }
        }
    }

    /**
     * Clears the stopping flag and wakes a setup waiting in waitForMediaCodecStop so encoding
     * proceeds before its 1500 ms limit.
     */
    @Override
    public void onRotationSettled() {
        mediaCodecStopping.set(false);
        synchronized (mediaCodecStopping) {
            mediaCodecStopping.notifyAll();
        }
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setSessionListener(DisplayState sessionListener) {
        this.sessionListener = sessionListener;
    }

    /**
     * 设置宽高到mediacodec
     *
     * @param format
     * @param width
     * @param heigth
     */
    private static void setFormatSize(MediaFormat format, int width, int heigth) {
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, heigth);
    }

    /**
     * Runs the whole encode session on the calling thread and returns only after stop(), end of
     * stream or a failure that is not retried; listeners are registered first and the device
     * listeners are removed on exit. Each pass builds a new codec, format and input surface,
     * drains it in encodeLoop, then stops and releases it.
     */
    @Override
    public void sendControlMessage(FrameListener frameListener) {
        Surface surface;
        boolean notifyForRestart;
        synchronized (this) {
            encodeInterrupted = true;
            this.frameListener = frameListener;
            device.setRotationListener(this);
            MirrorService.getInstance().setStateListener(this);
            device.setVirtualDisplayListener(this);
            stopped = false;
            notifyForRestart = true;
            surface = null;
        }
        try {
            do {
                // frames are stale
                if (isPixelChanged() || isScreenResolutionChanged()) {
                    // Stale screen info is refreshed before building the codec, so the new format
                    // uses the changed size; the flags are cleared only afterwards.
                    EasyLog.info(TAG, "getScreenResolutionChanged:", isScreenResolutionChanged());
                    device.updateScreenInfo(sessionListener, isScreenResolutionChanged());
                    setPixelChanged(false);
                    setScreenResolutionChanged(false);
                }
                try {
                    encodingSuccess = false;
                    mediaCodec = MediaCodec.createEncoderByType(ScreenCaptureManager.mimeType);
                    mediaCodecState = MEDIA_CONFIGURE;
                    Rect rect = device.getScreenInfo().getSize().toRect();
                    int screenLevel = GlobalSettings.getScreenLevel(rect);
                    // Bitrate, frame rate and key-frame interval come from GlobalSettings' video
                    // config for the level of this screen rectangle.
                    GlobalSettings.VideoConfig config = GlobalSettings.getVideoConfig(screenLevel);
                    MediaFormat format = createFormat(config.bitRate, config.fps, config.iFrameInterval);
                    boolean useDual = false;
                    int sinkSupportMaxSmWidthHeight = CastSource.getInstance().getSinkSupportMaxSmWidthHeight();
                    Size size = new Size(rect.width(), rect.height());
                    int width;
                    int height;
                    // For a dual virtual display the encoded size is limited to the sink's
                    // maximum, and a dual display is requested only when no dual rotation is in
                    // progress; otherwise the full rectangle is used.
                    if (DisplayInfoManager.getInstance().isAppScreenDualVirtualDisplay(sinkSupportMaxSmWidthHeight)) {
                        useDual = !dualDisplayRotating.get();
                        size = SinkResolutionUtils.limitToSinkResolution(new Size(rect.width(), rect.height()), sinkSupportMaxSmWidthHeight);
                        width = size.getWidth();
                        height = size.getHeight();
                    } else {
                        width = rect.width();
                        height = rect.height();
                    }
                    setFormatSize(format, width, height);
                    EasyLog.debug(TAG, "start: screenLevel " + screenLevel + " bit_rate " + config.bitRate + " setSize width-height：" + rect.width() + "-" + rect.height() + " MIME_TYPE: ", ScreenCaptureManager.mimeType + " mCurrentPlatFrom = " + SystemProperties.VIVO_FLATFROM);
                    configureCodec(mediaCodec, format);
                    EasyLog.info(TAG, "configure format ", format.toString());
                    mediaCodecState = MEDIA_CREATE_INPUT_SURFACE;
                    surface = mediaCodec.createInputSurface();
                    mediaCodecState = MEDIA_CREATE_VIRTUAL_DISPLAY;
                    // The input surface becomes the virtual display's target, so the codec is
                    // started only after the display exists; the result is only logged.
                    boolean virtualDisplay = ScreenCaptureManager.getInstance().getOrCreateVirtualDisplay(rect, surface, size, useDual) != null;
                    EasyLog.info(TAG, "virtualDisplay " + virtualDisplay);
                    mediaCodec.start();
                    mediaCodecState = MEDIA_START;
                    if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
                        displayBackgroundState = BACKGROUND;
                    }
                    // If a virtual-display rotation is under way, waits up to 1500 ms for it to
                    // settle before draining.
                    waitForMediaCodecStop();
                    notifyForRestart = encodeLoop(mediaCodec);
                } catch (Exception e) {
                    EasyLog.error(TAG, "startEncode- Exception: ", e);
                    // MEDIA_STOP or MEDIA_RELEASE means a callback stopped the codec on purpose,
                    // so the failure becomes a restart. Any other state is a setup or encode
                    // failure, retried once after updateScreenSize when encodeInterrupted is set,
                    // else the session ends. Example: at entry encodeInterrupted is true, a first
                    // failure retries and clears it, and a second failure in a row ends the loop.
                    if (mediaCodecState == MEDIA_STOP || mediaCodecState == MEDIA_RELEASE) {
                        if (screenResolutionChanged.get()) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e1) {
                                EasyLog.error(TAG, "startEncode- InterruptedException: ", e1);
                            }
                        }
                        EasyLog.info(TAG, "startEncode-: MediaCodecState.STOP||RELEASE , so ignore");
                        notifyForRestart = true;
                    } else {
                        // prevent repeated retries if MediaCodec fails to start.
                        if (encodeInterrupted) {
                            device.updateScreenSize();
                            encodeInterrupted = false;
                            notifyForRestart = true;
                        } else {
                            EasyLog.info(TAG, "startEncode- : It is an EncodeException and should be disconnected");
                            notifyForRestart = false;
                        }
                    }
                } finally {
                    // Stops and releases the codec and its input surface on success and failure
                    // alike, stepping the state through MEDIA_STOP and MEDIA_RELEASE to MEDIA_NONE
                    // so callbacks see no running codec.
                    EasyLog.debug(TAG, "finally mMediaCodec release");
                    try {
                        mediaCodec.stop();
                    } catch (Exception e) {
                        EasyLog.error(TAG, "error when stop mediacodec", e);
                    } finally {
                        mediaCodecState = MEDIA_STOP;
                        mediaCodec.release();
                        mediaCodecState = MEDIA_RELEASE;
                        mediaCodec = null;
                        mediaCodecState = MEDIA_NONE;
                        if (surface != null) {
                            surface.release();
                        }
                    }
                }
                synchronized (this) {
                    // A stop() during the pass overrides any restart request.
                    notifyForRestart = !stopped && notifyForRestart;
                }
            } while (notifyForRestart);
        } finally {
            // Clears the device listeners under the same lock used to set them.
            synchronized (this) {
                EasyLog.debug(TAG, "start mediacodec finally.");
                device.setRotationListener(null);
                device.setVirtualDisplayListener(null);
            }
        }
    }

    /**
     * Waits only if a virtual-display rotation has set mediaCodecStopping; onRotationSettled or a
     * state-0 rotation callback wakes it, otherwise it gives up after 1500 ms.
     */
    private void waitForMediaCodecStop() {
        try {
            EasyLog.debug(TAG, "isStopMediaCodec");
            if (mediaCodecStopping.get()) {
                synchronized (mediaCodecStopping) {
                    mediaCodecStopping.wait(1500);
                }
            }
        } catch (InterruptedException e) {
            EasyLog.warn(TAG, "isStopMediaCodec: e " + e);
        }
    }
}
