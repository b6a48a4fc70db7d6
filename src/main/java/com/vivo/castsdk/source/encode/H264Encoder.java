/*
 * Runs a surface-fed MediaCodec video encoder and passes each encoded frame to an OnFrameListener.
 * start() blocks the caller in a loop: each pass builds a format from the device screen size and a
 * per-level config, binds the codec's input surface to a virtual display, then drains output in
 * encode() until a change flag makes it break, after which the codec is released and rebuilt.
 * Callbacks on other threads talk to that loop through atomic flags and the volatile
 * mediaCodecState, and may stop the codec directly to cut a pass short. Codec config data from
 * each output-format change is prepended to later key frames, and after the second frame an
 * exit-loading event is sent to the sink, possibly delayed through a main-looper handler.
 */
package com.vivo.castsdk.source.encode;

import android.graphics.Rect;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.vivo.castmodule.DisplayState;
import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.common.IReportKeyNodeLogCallBack;
import com.vivo.castsdk.common.ReportKeyNodeLogCallBackManager;
import com.vivo.castsdk.common.bean.Device;
import com.vivo.castsdk.common.protacal.BinaryEvent;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.SystemProperties;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.sink.utils.FrameUtils;
import com.vivo.castsdk.source.MirrorService;
import com.vivo.easy.logger.EasyLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class H264Encoder implements IEncoder, Device.RotationVirtualDisplayListener, MirrorService.MirrorStateListener {
    public static final int DEFAULT_BITRATE = 4_000_000;
    public static final int DEFAULT_FRAME_RATE = 60;
    public static final int DEFAULT_MAX_SIZE = 1080;
    private static final String TAG = "H264Encoder";
    /**
     * One second in microseconds, the wait for each dequeueOutputBuffer call, so the drain loop
     * rechecks its flags roughly once per second even when no frames arrive.
     */
    private static final int DEFAULT_TIMEOUT_US = 1000000;
    /**
     * Set by onScreenSizeChanged; encode() breaks on it without clearing it, and start() clears it
     * only after updating the screen info for the next pass.
     */
    private final AtomicBoolean piexlChanged = new AtomicBoolean();
    /**
     * Set by onRefresh and handled like piexlChanged; its value is also passed to updateScreenInfo
     * so the device knows a resolution change caused the update.
     */
    private final AtomicBoolean screenResolutionChanged = new AtomicBoolean(false);
    /**
     * Set by rotation callbacks and cleared when encode() consumes it; while it is set,
     * encodeToVideoTrack drops frames instead of delivering them.
     */
    private final AtomicBoolean rotationChanged = new AtomicBoolean();
    private final AtomicBoolean configChanged = new AtomicBoolean();
    /**
     * Set together with configChanged and cleared after the next processed frame, which then
     * reports onQualitySwitchFinished.
     */
    private final AtomicBoolean waitQualitySwitch = new AtomicBoolean();
    private int bitRate;
    private int frameRate;
    /**
     * When set, the next frame is dropped and turned into a background-screen restart request
     * instead of being delivered.
     */
    private final AtomicBoolean dropVideoNormalAll = new AtomicBoolean(false);
    private final AtomicBoolean configChangedBackgroundScreen = new AtomicBoolean();
    /**
     * Counts second-frame events while in move-app mode; isSendSinkExitLoading lets the
     * exit-loading event through only once it reaches 3.
     */
    private final AtomicInteger exitLoadingState = new AtomicInteger(0);
    private boolean isMoveAppVirtualDisplay = false;
    private int iFrameInterval;
    private DisplayState mOption;
    /**
     * Created fresh in each pass of start() and nulled in its finally block; callbacks on other
     * threads may call stop() on it.
     */
    private MediaCodec mMediaCodec;
    private Device mDevice;
    private OnFrameListener frameListener;
    /**
     * 为true时编码前等待唤醒
     */
    private final AtomicBoolean stopMediaCodec = new AtomicBoolean(false);
    /**
     * Starts true, so isRunning() and requestKeyFrame() do nothing before start() runs.
     */
    private boolean stop = true;
    /**
     * Rebuilt on every output format change and cleared by stop(); while it is null every output
     * buffer is discarded.
     */
    private byte[] specialData = null; // 设备的pps、sps数据
    /**
     * Starts true so the first frame is never prefixed with the config data.
     */
    private boolean firstFrame = true;  // 是否为输出格式变化后的第一帧
    /**
     * Set after the first frame is delivered; the next frame triggers sendSinkExitLoading.
     */
    private boolean secondFrame = false;
    /**
     * Reset at the start of each codec pass and set by its first frame; sendSinkExitLoading does
     * nothing while it is false.
     */
    private boolean encodingSuccess = false;
    @MediaCodecState
    private volatile int mediaCodecState = 0;
    @DisplayScreenState
    private int displayScreenState = 1;
    /**
     * Tells start()'s catch block whether a codec exception should rebuild the encoder (true) or
     * end the session (false).
     */
    private volatile boolean mEncoderRetry = false;// Encoder异常恢复标志

    /**
     * No output surface or crypto is given because input comes from createInputSurface, which must
     * follow this call.
     */
    private static void configure(MediaCodec codec, MediaFormat format) {
        // MediaCodec.CONFIGURE_FLAG_ENCODE -> 1
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    // 创建媒体格式
    private static MediaFormat createFormat(int bitRate, int frameRate, int iFrameInterval) {
        MediaFormat format = new MediaFormat();
        // 设置编码类型，视频
        format.setString(MediaFormat.KEY_MIME, ScreenCaptureManager.MIME_TYPE);
        // 设置码率
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        // 设置固定码率
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        // 设置帧率
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // 设置颜色格式
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // 设置关键帧间隔
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        // Caps the rate at which frames from the input surface are fed to the encoder at the same
        // frame rate.
        format.setFloat(MediaFormat.KEY_MAX_FPS_TO_ENCODER, frameRate);
        // 设置当没有新帧时，编码器重复编码前一帧的间隔
        long repeatFrameDelayUs = 6 * 1000 * 1000 / frameRate;
        // Integer division: at 60 fps the delay is 6,000,000 / 60 = 100,000 µs, so a static screen
        // is re-encoded every 0.1 s; at 30 fps it is 0.2 s.
        format.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, repeatFrameDelayUs);
        // The MIME constant picks the codec family, and the level value written below differs
        // between the two.
        boolean useHevc = "video/hevc".equals(ScreenCaptureManager.MIME_TYPE);
        format.setInteger(MediaFormat.KEY_PROFILE, 1);
        // 设置level
        if (useHevc) {
            format.setInteger(MediaFormat.KEY_LEVEL, 1);
        } else {
            format.setInteger(MediaFormat.KEY_LEVEL, 512);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            format.setInteger(MediaFormat.KEY_VIDEO_QP_I_MIN, 23);
            format.setInteger(MediaFormat.KEY_VIDEO_QP_I_MAX, 45);
            format.setInteger(MediaFormat.KEY_VIDEO_QP_P_MIN, 23);
            format.setInteger(MediaFormat.KEY_VIDEO_QP_P_MAX, 45);
        }

        // 高通平台
        if (SystemProperties.getHardWare() == 1) {
            // Vendor extension keys used only when the hardware value is 1, with the same 23–45 QP
            // range.
            format.setInteger("vendor.qti-ext-enc-qp-range.qp-i-min", 23);
            format.setInteger("vendor.qti-ext-enc-qp-range.qp-i-max", 45);
            format.setInteger("vendor.qti-ext-enc-qp-range.qp-p-min", 23);
            format.setInteger("vendor.qti-ext-enc-qp-range.qp-p-max", 45);
        }

        // 三星平台
        if (SystemProperties.getHardWare() == 3) {
            // 设置qp
            format.setInteger("vendor.sec-ext-enc-qp-range.I-minQP", 23);
            format.setInteger("vendor.sec-ext-enc-qp-range.I-maxQP", 45);
            format.setInteger("vendor.sec-ext-enc-qp-range.P-minQP", 23);
            format.setInteger("vendor.sec-ext-enc-qp-range.P-maxQP", 45);
        }

        format.setInteger(MediaFormat.KEY_PRIORITY, 0x0);  //0:realtime priority 1:non-realtime priority
        // 设置低延时
        if (SystemProperties.getHardWare() == 3) {
            format.setInteger("vendor.rtc-ext-enc-low-latency.enable", 1);  //三星
            EasyLog.a(TAG, "createFormat SAMSUNG setlow latency");
        } else if (SystemProperties.getHardWare() == 1) {
            format.setInteger("vendor.qti-ext-enc-low-latency.enable", 1);  //高通
            EasyLog.a(TAG, "createFormat: QCOM setlow latency");
        } else if (SystemProperties.getHardWare() == 2) {
            // For hardware value 2 the standard low-latency key is only set when the screen-core
            // SDK is in use.
            if (GlobalSettings.isUseScreenCoreSdk()) {
                format.setInteger(MediaFormat.KEY_LOW_LATENCY, 1);
                EasyLog.a(TAG, "createFormat: MTK setlow latency");
            }
        }
        // Color standard, full range and transfer are only overridden when the version reports
        // wide color gamut support.
        if (CastContextProvider.getInstance().isWideColorGamutSupportVersion()) {
            format.setInteger(MediaFormat.KEY_COLOR_STANDARD, 10);
            format.setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_FULL);
            format.setInteger(MediaFormat.KEY_COLOR_TRANSFER, 2);
            EasyLog.h(TAG, "createFormat: DCI-P3");
        }
        return format;
    }

    // 设置分辨率
    private static void setSize(MediaFormat format, int width, int height) {
        // 设置分辨率
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);
    }

    private static void destroyDisplay(VirtualDisplay display) {
        if (display != null) {
            display.release();
        }
    }

    /**
     * Returns true when the loop ends because of stop or a change break, so start() builds a new
     * codec; it returns false only after an end-of-stream buffer. The end-of-stream check reads
     * the flags of the buffer dequeued in the previous pass.
     */
    private boolean encode(MediaCodec codec) {
        boolean eof = false;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (!stop && !eof) {
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                eof = true;
            } else {
                eof = false;
            }
            // Each change check sets mEncoderRetry before breaking, so an exception while the
            // codec is torn down counts as recoverable in start().
            if (consumeRotationChange()) {
                EasyLog.a(TAG, "encode consumeRotationChange");
                mEncoderRetry = true;
                break;
            }
            // The 320 ms sleep comes before the rebuild; the flag stays set so start() sees it and
            // refreshes the screen info.
            if (getPiexlChanged()) {
                EasyLog.a(TAG, "encode getPiexlChange");
                try {
                    Thread.sleep(320);
                } catch (InterruptedException e) {
                    EasyLog.d(TAG, "Thread.sleep InterruptedException");
                }
                mEncoderRetry = true;
                break;
            }

            if (getScreenResolutionChanged()) {
                EasyLog.a(TAG, "encode getScreenResolutionChanged");
                mEncoderRetry = true;
                break;
            }

            if (consumeConfigChange()) {
                EasyLog.a(TAG, "encode config changed, will restart.");
                mEncoderRetry = true;
                break;
            }

            // The NFC full-app flag is reset so the first frame of the rebuilt codec goes through
            // the normal first-frame reporting path.
            if (consumeConfigBackgroundScreenChange()) {
                EasyLog.a(TAG, "encode config changed BackgroundScreen, will restart.");
                CastSource.getInstance().setNFCFullAppScreenConnect(false);
                mEncoderRetry = true;
                break;
            }

            startEncode(codec, bufferInfo);

        }
        EasyLog.j(TAG, "encode eof = ", eof, ", stop = ", stop);
        return !eof;
    }

    /**
     * getAndSet clears the flag, so several rotations before the next check still cause one
     * restart.
     */
    private boolean consumeRotationChange() {
        return rotationChanged.getAndSet(false);
    }

    private boolean consumeConfigBackgroundScreenChange() {
        return configChangedBackgroundScreen.getAndSet(false);
    }

    /**
     * Drains one output buffer, waiting up to DEFAULT_TIMEOUT_US, and always releases it back to
     * the codec after copying.
     */
    private void startEncode(MediaCodec codec, MediaCodec.BufferInfo bufferInfo) {
        int index = codec.dequeueOutputBuffer(bufferInfo, DEFAULT_TIMEOUT_US);
        // On the first dequeue return of a started codec the state moves 4 to 7, so
        // moveAppCountDown runs once per codec unless the Android U core SDK is used.
        if (mediaCodecState == 4 && !GlobalSettings.isUseScreenCoreSdkAndroidU()) {
            mediaCodecState = 7;
            ScreenCaptureManager.getInstance().moveAppCountDown();
        }
        if (index >= 0) {
            ByteBuffer buffer = codec.getOutputBuffer(index);
            encodeToVideoTrack(buffer, bufferInfo);
            codec.releaseOutputBuffer(index, false);
        } else {
            // A new output format carries fresh config data, so it is reloaded and the next frame
            // is treated as the first again.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                EasyLog.h(TAG, "startEncode: INFO_OUTPUT_FORMAT_CHANGED");
                resetOutputFormat(codec);
                secondFrame = false;
                firstFrame = true;
            } else {
                EasyLog.o(TAG, "startEncode index:", index);
            }
        }
    }

    // 发送数据给sink端进行解码显示；
    private void encodeToVideoTrack(ByteBuffer codecBuffer, MediaCodec.BufferInfo mBufferInfo) {
        // Empty buffers and any output before config data exists, or after stop() cleared it, are
        // logged and discarded.
        if (mBufferInfo.size == 0 || specialData == null) {
            EasyLog.m(TAG, "mBufferInfo.size=" + mBufferInfo.size + " or specialData == null");

        } else {
            ((Buffer) codecBuffer).position(mBufferInfo.offset);
            ((Buffer) codecBuffer).limit(mBufferInfo.offset + mBufferInfo.size);

            byte[] data;
            // Only when the flags equal exactly the key-frame flag and this is not the first
            // frame, the config data is prepended; for example 30 bytes of config data and a
            // 5,000-byte frame give a 5,030-byte array.
            if (mBufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME && !firstFrame) {
                data = new byte[mBufferInfo.size + specialData.length];
                System.arraycopy(specialData, 0, data, 0, specialData.length);
                codecBuffer.get(data, specialData.length, mBufferInfo.size);
            } else {
                data = new byte[mBufferInfo.size];
                codecBuffer.get(data, 0, mBufferInfo.size);
            }

            // The second frame sends the exit-loading event, and mEncoderRetry is set so a later
            // codec exception rebuilds instead of disconnecting.
            if (secondFrame) {
                secondFrame = false;

                EasyLog.h(TAG, "second video frame...");
                sendSinkExitLoading();

                mEncoderRetry = true;
            }
            if (firstFrame) {
                if (ScreenCaptureManager.getInstance() != null && DisplayInfoManager.getInstance().getDisplayInfo() != null) {
                    DisplayInfoManager.getInstance().getDisplayInfo().setFirstRotationVirtualDisplay(false);
                }
                // On this path the method returns before firstFrame is cleared, so this frame is
                // not delivered and the next one is still treated as first.
                if (CastSource.getInstance().isNFCFullAppScreenConnect()) {//nfc全屏投屏不需要调用上报算法
                    return;
                } else {
                    EasyLog.h(TAG, "first video frame...");
                    IReportKeyNodeLogCallBack iReportKeyNodeLogCallBack = ReportKeyNodeLogCallBackManager.getInstance().getReportKeyNodeLogCallBack();
                    if (iReportKeyNodeLogCallBack != null) {
                        iReportKeyNodeLogCallBack.onSaveCommonKeyNodeLog("encode_firstframe", "phone_success");
                    }
                    secondFrame = true;
                    encodingSuccess = true;
                }
            }
            firstFrame = false;
            try {
                // Holds the same monitor as stop(), so frameListener cannot be nulled in the
                // middle of a delivery.
                synchronized (this) {
                    if (frameListener != null && data.length > 0) {
                        // getAndSet means a pending drop consumes exactly this one frame and then
                        // requests a background-screen restart.
                        if (!dropVideoNormalAll.getAndSet(false)) {
                            if (!rotationChanged.get()) {
                                if (CastContextProvider.getInstance().isFQAVersion()) {
                                    // Nanoseconds are turned into microseconds to match
                                    // presentationTimeUs, and the difference is divided by 1000
                                    // before wrapping; for example 10,000 µs becomes 10.
                                    long timeMinusCacheTime = System.nanoTime() / 1000 - mBufferInfo.presentationTimeUs;
                                    data = FrameUtils.sourceWrapTimeStamp(data, timeMinusCacheTime / 1000);
                                }
                                frameListener.onFrame(data);
                            } else {
                                EasyLog.a(TAG, "rotationChanged is true, drop video key frame.");
                            }

                        } else {
                            setConfigChangedBackgroundScreen();
                        }
                    } else {
                        EasyLog.h(TAG, "frameListener = null?" + (frameListener == null) + ", length = " + data.length);
                    }
                }
                // Runs for every frame that reaches this point, delivered or dropped, so the first
                // one after setConfigChanged ends the quality switch.
                if (consumeQualitySwitch()) {

                    ScreenCaptureManager.getInstance().onQualitySwitchFinished();
                }
            } catch (Exception e) {
                // Listener or wrapping errors are logged and swallowed so draining continues.
                EasyLog.e(TAG, "onFrame error", e);
            }
        }
    }

    private void resetOutputFormat(MediaCodec codec) {
        MediaFormat newFormat = codec.getOutputFormat();
        EasyLog.j(TAG, "resetOutputFormat: newFormat ", newFormat.toString());
        // 设置sps、pps数据
        getSpsPpsByteBuffer(newFormat);
    }

    /**
     * Asks the running codec for an immediate sync frame; it does nothing between passes, when
     * mMediaCodec is null, or after stop().
     */
    public synchronized void requestKeyFrame() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((mMediaCodec != null) && isRunning()) {
                Bundle msg = new Bundle();
                msg.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                mMediaCodec.setParameters(msg);
            }
        }
    }

    private boolean getPiexlChanged() {
        return piexlChanged.get();
    }

    private void setPiexlChanged(boolean changed) {
        piexlChanged.set(changed);
    }

    private boolean getScreenResolutionChanged() {
        return screenResolutionChanged.get();
    }

    private void setScreenResolutionChanged(boolean changed) {
        screenResolutionChanged.set(changed);
    }

    /**
     * For HEVC all parameter sets sit in csd-0; for H.264 the SPS in csd-0 and the PPS in csd-1
     * are joined in that order into specialData.
     */
    private void getSpsPpsByteBuffer(MediaFormat newFormat) {

        boolean isH265 = "video/hevc".equals(ScreenCaptureManager.MIME_TYPE);
        if (isH265) {
            specialData = newFormat.getByteBuffer("csd-0").array();
        } else {
            /* 获取sps、pps数据 */
            byte[] sps = newFormat.getByteBuffer("csd-0").array();
            byte[] pps = newFormat.getByteBuffer("csd-1").array();
            specialData = new byte[sps.length + pps.length];
            System.arraycopy(sps, 0, specialData, 0, sps.length);
            System.arraycopy(pps, 0, specialData, sps.length, pps.length);
        }
    }

    /**
     * Returns the shared array itself, which is null before the first format change and after
     * stop().
     */
    public synchronized byte[] getSpecialData() {
        return specialData;
    }

    private boolean consumeConfigChange() {
        return configChanged.getAndSet(false);
    }

    private boolean consumeQualitySwitch() {
        return waitQualitySwitch.getAndSet(false);
    }

    /**
     * Missing keys fall back to the defaults; the key-frame interval defaults to 1 second.
     */
    @Override
    public void init(Map<String, Integer> map) {
        Integer integer = map.get("CURRENT_BIT_RATE");
        bitRate = (integer != null) ? integer : DEFAULT_BITRATE;

        integer = map.get("frame_rate");
        frameRate = (integer != null) ? integer : DEFAULT_FRAME_RATE;

        integer = map.get("i_frame_interval");
        iFrameInterval = (integer != null) ? integer : 1;
    }

    /**
     * Blocks the calling thread until stop() is called or a pass ends with res false; callers need
     * setDevice and setOption done first.
     */
    @Override
    public void start(OnFrameListener listener) {
        synchronized (this) {
            // Starts true so a codec failure in the first pass triggers one rebuild instead of a
            // disconnect.
            mEncoderRetry = true;
            this.frameListener = listener;
            mDevice.setRotationListener(this);
            MirrorService.getInstance().setStateListener(this);
            mDevice.setVirtualDisplayListener(this);
            stop = false;
        }

        try {
            while (true) {
                Surface surface = null;
                boolean res = true;
                // A pending size or resolution change is applied to the device before the next
                // codec is sized from it.
                if (getPiexlChanged() || getScreenResolutionChanged()) {
                    EasyLog.c(TAG, "getScreenResolutionChanged:", getScreenResolutionChanged());
                    mDevice.updateScreenInfo(mOption, getScreenResolutionChanged());
                    setPiexlChanged(false);
                    setScreenResolutionChanged(false);
                }
                try {
                    encodingSuccess = false;
                    mMediaCodec = MediaCodec.createEncoderByType(ScreenCaptureManager.MIME_TYPE);
                    mediaCodecState = 1;
                    // The video size comes from the device, and its level picks bitrate, fps and
                    // key-frame interval from GlobalSettings, not from the values set in init.
                    Rect chosenVideoRect = mDevice.getScreenInfo().getSize().toRect();
                    int screenLevel = GlobalSettings.getScreenLevel(chosenVideoRect);//根据长宽得出分辨率等级
                    GlobalSettings.VideoConfig configParams = GlobalSettings.getVideoConfig(screenLevel);
                    MediaFormat format = createFormat(configParams.bitRate, configParams.fps, configParams.iFrameInterval);
                    setSize(format, chosenVideoRect.width(), chosenVideoRect.height());
                    EasyLog.j(TAG, "start: screenLevel " + screenLevel + " bit_rate " + configParams.bitRate + " setSize width-height：" + chosenVideoRect.width() + "-" + chosenVideoRect.height() + " MIME_TYPE: ", ScreenCaptureManager.MIME_TYPE + " mCurrentPlatFrom = " + SystemProperties.VIVO_FLATFROM);
                    configure(mMediaCodec, format);
                    EasyLog.c(TAG, "configure format ", format.toString());
                    mediaCodecState = 2;
                    // The input surface must be created after configure and before start, as
                    // MediaCodec requires.
                    surface = mMediaCodec.createInputSurface();
                    mediaCodecState = 3;
                    // The virtual display renders the screen into the encoder's input surface; an
                    // existing display may be reused.
                    EasyLog.h(TAG, "virtualDisplay " + ScreenCaptureManager.getInstance().getOrCreateVirtualDisplay(chosenVideoRect, surface));

                    mMediaCodec.start();
                    mediaCodecState = 4;
                    if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
                        displayScreenState = 1;
                    }

                    // Before draining, waits up to 1.5 s while a background-screen callback holds
                    // the encoder paused.
                    isStopMediaCodec();

                    res = encode(mMediaCodec);
                } catch (Exception e) {
                    EasyLog.e(TAG, "startEncode- Exception: ", e);
                    // States 5 or 6 mean a callback stopped the codec on purpose, so the exception
                    // is ignored and res stays true; otherwise one retry is allowed and the flag
                    // is cleared, so a repeated failure with no new trigger sets res false.
                    if (mediaCodecState == 5 || mediaCodecState == 6) {
                        EasyLog.h(TAG, "startEncode-: MediaCodecState.STOP||RELEASE , so ignore");
                    } else if (mEncoderRetry) {
                        // 编码异常，重新拉起录屏
                        mDevice.updateScreenSize();
                        mEncoderRetry = false;
                    } else {
                        EasyLog.h(TAG, "startEncode-: It is an EncodeException and should be disconnected");
                        res = false;
                    }
                } finally {
                    EasyLog.a(TAG, "finally mMediaCodec release");
                    // stop() may throw if a callback already stopped the codec; release still runs
                    // afterwards.
                    try {
                        mMediaCodec.stop();
                    } catch (Exception e) {
                        EasyLog.e(TAG, "error when stop mediacodec", e);
                    }
                    mediaCodecState = 5;
                    mMediaCodec.release();
                    mediaCodecState = 6;
                    // Nulled before the surface is released, so requestKeyFrame and callbacks see
                    // no codec between passes.
                    mMediaCodec = null;
                    mediaCodecState = 0;
                    if (surface != null) {
                        surface.release();
                    }
                }

                // 已停止或无需重启编码时退出循环
                synchronized (this) {
                    if (stop || !res) {
                        break;
                    }
                }
            }
        } finally {
            synchronized (this) {
                EasyLog.a(TAG, "start mediacodec finally.");
                mDevice.setRotationListener(null);
                mDevice.setVirtualDisplayListener(null);
            }
        }
    }

    public synchronized boolean isRunning() {
        return !stop;
    }

    @Override
    public synchronized void stop() {
        stop = true;
        specialData =  null;
        frameListener = null;
        EasyLog.h(TAG, "stop video encoder");
        dropVideoNormalAll.set(false);
    }

    @Override
    public void onRotationChanged(int rotation, boolean supportBackgroundScreen) {
        rotationChanged.set(true);
        EasyLog.c(TAG, "onRotationChanged rotation:", rotation);
        if (mMediaCodec != null && mediaCodecState == 4) {
            try {
                mediaCodecState = 5;
                mMediaCodec.stop();
            } catch (Exception e) {
                EasyLog.e(TAG, "onRotationChanged error when stop mediacodec", e);
            }
        } else {
            EasyLog.c(TAG, "onRotationChanged mMediaCodec is null and mediaCodecState = ", mediaCodecState);
        }
    }

    @Override
    public void onRefresh(boolean change) {
        EasyLog.c(TAG, "onScreenResolutionChanged change", change);
        if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            return;
        }
        EasyLog.c(TAG, "onScreenResolutionChanged change22222", change);
        screenResolutionChanged.set(true);
        if (mMediaCodec != null && mediaCodecState == 4) {
            try {
                mediaCodecState = 5;
                mMediaCodec.stop();
            } catch (Exception e) {
                EasyLog.e(TAG, "onScreenResolutionChanged error when stop mediacodec", e);
            }
        } else {
            EasyLog.c(TAG, "onScreenResolutionChanged mMediaCodec is null and mediaCodecState = ", mediaCodecState);
        }
    }

    /**
     * Makes encode() rebuild the codec and marks a quality switch as waiting for its next frame.
     */
    public void setConfigChanged() {
        configChanged.set(true);
        waitQualitySwitch.set(true);
    }

    /**
     * A pending quality-switch restart is cancelled so that only the background-screen restart
     * happens.
     */
    public void setConfigChangedBackgroundScreen() {
        EasyLog.a(TAG, "setConfigChangedBackgroundScreen");
        if (configChanged.get()) {
            configChanged.set(false);
            waitQualitySwitch.set(false);
        }
        configChangedBackgroundScreen.set(true);
    }

    public boolean isSwitchQuality() {
        return waitQualitySwitch.get();
    }

    @Override
    public void putData(byte[] data, int length) {
    }

    /**
     * Must be called before start(), which uses mDevice without a null check.
     */
    public void setDevice(Device device) {
        mDevice = device;
    }

    public void setOption(DisplayState options) {
        mOption = options;

    }

    @Override
    public void onScreenSizeChanged(boolean change) {
        EasyLog.c(TAG, "onPiexlChanged change", change);
        if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            return;
        }
        EasyLog.c(TAG, "onPiexlChanged change22222", change);
        piexlChanged.set(true);
        if (mMediaCodec != null && (mediaCodecState == 4 || mediaCodecState == 7)) {
            try {
                mediaCodecState = 5;
                mMediaCodec.stop();
            } catch (Exception e) {
                EasyLog.e(TAG, "onPiexlChanged error when stop mediacodec", e);
            }
        } else {
            EasyLog.c(TAG, "onPiexlChanged mMediaCodec is null and mediaCodecState = ", mediaCodecState);
        }

    }

    @Override
    public void onVirtualDisplayRotationChanged(int displayChangeType, boolean isScreenBackground, boolean dualVirtualDisplay) {
        EasyLog.c(TAG, "onStopEncode rotation:", displayChangeType, "       flag:", isScreenBackground);
        stopMediaCodec.set(isScreenBackground);
        dropVideoNormalAll.set(isScreenBackground);
        rotationChanged.set(isScreenBackground);
        if (displayChangeType != 0) {
            setConfigChangedBackgroundScreen();
        } else {
            synchronized (stopMediaCodec) {
                stopMediaCodec.notifyAll();
            }
        }
    }

    @Override
    public void onRotationSettled() {
        stopMediaCodec.set(false);
        synchronized (stopMediaCodec) {
            stopMediaCodec.notifyAll();
        }
    }

    /**
     * Returns true at once unless the Android U core SDK is used in move-app mode with drawn
     * notify support; then each call adds one and rearms a 2 s timeout, and only the third call
     * returns true, resetting the counter and leaving move-app mode.
     */
    private boolean isSendSinkExitLoading() {
        if (GlobalSettings.isUseScreenCoreSdkAndroidU()) {
            if (isMoveAppVirtualDisplay && VivoCommonApiUtil.isDrawnNotifySupported()) {
                incrementAndGetExitLoadingState();
            } else {
                return true;
            }
            mHandler.removeMessages(1005);
            mHandler.sendEmptyMessageDelayed(1005, 2000L);
            if (exitLoadingState.get() >= 3) {
                exitLoadingState.set(0);
                isMoveAppVirtualDisplay = false;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Resets the counter, so each move starts counting from 0.
     */
    public void setMoveAppVirtualDisplay(boolean isMove) {
        exitLoadingState.set(0);
        if (isMove) {
            isMoveAppVirtualDisplay = true;
        } else {
            isMoveAppVirtualDisplay = false;
        }
    }

    public void incrementAndGetExitLoadingState() {
        if (isMoveAppVirtualDisplay) {
            exitLoadingState.incrementAndGet();
        }
    }

    /**
     * Sends the exit-loading event only after both gates pass, cancels the pending timeout, picks
     * a binary or text message by version, and resets the move-app type to 0.
     */
    public void sendSinkExitLoading() {
        if (!isSendSinkExitLoading()) {
            EasyLog.a(TAG, "isSendSinkExitLoading is false.");
            return;
        }
        if (!encodingSuccess) {
            EasyLog.a(TAG, "sendSinkExitLoading encodingSuccess is false.");
            return;
        }

        mHandler.removeMessages(1005);

        if (CastContextProvider.getInstance().isNewMsgCmd()) {
            BinaryEvent binaryEvent;
            if (CastContextProvider.getInstance().isKeycodeBackVersion()) {
                if (ScreenCaptureManager.getInstance().getMoveAppType() == 0) { //未移动应用时不携带状态码
                    binaryEvent = new BinaryEvent((short) 1005);
                } else {
                    binaryEvent = new BinaryEvent((short) 1005, "NOW_EXIT_LOADING");
                }
            } else {
                binaryEvent = new BinaryEvent((short) 1005);
            }
            CastSource.getInstance().sendBinaryEventToSink(binaryEvent);
        } else {
            CastSource.getInstance().sendTextMessageToSink(false, true, "PHONE_TO_PAD_EXIT_LOADING:");
        }
        ScreenCaptureManager.getInstance().setMoveAppType(0);

    }

    /**
     * Timeout fallback: if the count does not reach 3 within 2 s, move-app mode is cleared so the
     * next sendSinkExitLoading call passes the first gate.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1005) {
                exitLoadingState.set(0);
                isMoveAppVirtualDisplay = false;
                sendSinkExitLoading();
            }
        }
    };

    /**
     * Checks the flag once and waits at most 1500 ms; after a timeout, wake-up or interrupt,
     * encoding goes on whether or not the flag was cleared.
     */
    private void isStopMediaCodec() {
        try {
            EasyLog.a(TAG, "isStopMediaCodec");
            if (stopMediaCodec.get()) {
                synchronized (stopMediaCodec) {
                    stopMediaCodec.wait(1500L);
                }
            }
        } catch (InterruptedException ex) {
            EasyLog.m(TAG, "isStopMediaCodec: e " + ex);
        }
    }


}
