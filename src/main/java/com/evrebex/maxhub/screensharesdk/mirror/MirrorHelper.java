/*
 * Keeps one shared screen-mirroring state and drives the video encoder thread from it.
 * startProjection spaces out start requests, and doStartProjection either retunes a running
 * MirrorVideoThread to a new size or, on first start, creates it, registers a rotation watcher and
 * prepares audio capture on the same MediaProjection. Rotation callbacks and buffer feedback from
 * the sender flow through here into that thread. Server size, recording flags and the instance are
 * static; stopProjection and destroyProject tear the state down.
 */
package com.evrebex.maxhub.screensharesdk.mirror;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.view.IRotationWatcher;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.common.codec.CodecLimit;
import com.evrebex.maxhub.screensharesdk.common.codec.Resolution;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.common.utils.SystemUtil;
import com.evrebex.maxhub.screensharesdk.common.utils.ThreadUtils;
import com.evrebex.maxhub.screensharesdk.mirror.audio.MirrorAudioManager;
import com.evrebex.maxhub.screensharesdk.mirror.video.MirrorVideoThread;
import com.evrebex.maxhub.screensharesdk.windowmanger.WindowHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 用于记录投屏的类，用于保留一些较为固定的参数
 */
public class MirrorHelper {
    private static final String TAG = "MirrorHelper";
    /**
     * Minimum spacing in milliseconds between two starts, and also the delay used for a deferred
     * start.
     */
    private static final int START_INTERVAL = 500;
    private static volatile MirrorHelper sInstance;
    private static volatile AtomicBoolean sIsRecordVideo = new AtomicBoolean(false);
    /**
     * Built once when the class loads from ScreenShare's context, so that context must be set
     * before MirrorHelper is first touched.
     */
    private static volatile String sRecordVideoPath = ScreenShare.getInstance().getContext().getExternalCacheDir() + File.separator + "mirror" + File.separator + "video" + File.separator + "test.h264";


    //Server端的分辨率
    public static volatile int sServerWidth = 1280;
    /**
     * The server size caps the encode size through CodecLimit; stopProjection puts both values
     * back to 1280x720.
     */
    public static volatile int sServerHeight = 720;
    //计算编码的平均时间
    public static volatile AtomicLong sTotalEncodeDelay = new AtomicLong(0);
    public static volatile Map sEncodeTimeMap = new HashMap();
    private volatile MediaProjection mMediaProjection;
    private volatile MirrorVideoThread mMirrorVideoManager;
    /**
     * resultCode and resultData are only stored here; MirrorService hands them to
     * MediaProjectionManager on Android 10 and later.
     */
    private int resultCode;
    private Intent resultData;
    /**
     * Last requested size, set by setResolution or doStartProjection; used by the no-argument
     * startProjection and to drop repeated fast starts.
     */
    private int mLastWidth;
    private int mLastHeight;
    /**
     * Zero lets the first startProjection run at once, since the gap to the current time far
     * exceeds START_INTERVAL.
     */
    private long mLastStartTime = 0;
    //用于标示是否是从StartProjection中的pause编码
    private volatile AtomicBoolean mIsCallingPauseByStartProjection = new AtomicBoolean(false);
    /**
     * -1 means not yet known; the first rotation callback replaces it with the configured default
     * orientation.
     */
    private int mCurrentRotation = -1;
    private IRotationWatcher mIRotationWatcher = null;

    private MirrorHelper() {
    }

    /**
     * Double-checked locking on the volatile sInstance; destroyProject sets it back to null, so
     * the next call builds a fresh helper with default fields.
     */
    public static MirrorHelper getInstance() {
        if (sInstance == null) {
            synchronized (MirrorHelper.class) {
                if (sInstance == null) {
                    sInstance = new MirrorHelper();
                }
            }
        }
        return sInstance;
    }

    public static String getRecordVideoPath() {
        return sRecordVideoPath;
    }

    public static boolean isRecordVideo() {
        return sIsRecordVideo.get();
    }

    /**
     * At most one watcher is registered; its callback restarts projection only when the screen
     * flips between portrait and landscape relative to the last seen rotation, and does nothing at
     * all when a fixed orientation is forced.
     */
    private void registerRotation() {
        if (mIRotationWatcher == null) {
            mIRotationWatcher = new IRotationWatcher.Stub() {
                @Override
                public void onRotationChanged(int rotation) {
                    RLog.d(TAG, "The rotation is " + rotation + ", is portrait: " + (rotation % 2 == 0));
                    /*如果运行中，具体需要对比屏幕的方向，判断是否要更新分辨率
                    1，如果方向交换了，则需要更新分辨率
                    2，旋转角度还是90的倍数的差值，则走更改rotation的逻辑*/
                    //做数据准备
                    final boolean newIsPortrait = rotation % 2 == 0;
                    if (ScreenShare.getInstance().getConfig().getForceFixedOrientation()) {
                        RLog.d(TAG, "don't need change orientation");
                        return;
                    }

                    if (mCurrentRotation == -1) {
                        RLog.d(TAG, "init default rotation");
                        mCurrentRotation = ScreenShare.getInstance().getConfig().getScreenDefaultOration();
                    }

                    // Even rotations count as portrait. isSwap is true when the new rotation has
                    // the same parity as the configured default, and then the short side becomes
                    // the width.
                    final boolean isSwap = newIsPortrait == (ScreenShare.getInstance().getConfig().getScreenDefaultOration() % 2 == 0);
                    //第一步: 判断是否和上次的相对关系发生变化，没有变化，方向不会变
                    if (mCurrentRotation % 2 == (newIsPortrait ? 0 : 1)) {
                        // Example: stored 0 and new 2 are both even, so only the angle is stored;
                        // stored 0 and new 1 differ in parity and fall through to a re-encode.
                        RLog.d(TAG, "No relation Change, only angle change, from " + mCurrentRotation + " to " + rotation);
                        mCurrentRotation = rotation;
                        return;
                    }

                    // Stored before the mirroring check, so a turn while idle still moves the
                    // baseline.
                    mCurrentRotation = rotation;

                    //Below operation is to deal orientation change
                    if (!ScreenShare.getInstance().getScreenMirrorManager().isScreenMirroring()) {
                        return;
                    }

                    int width;
                    int height;

                    RLog.d(TAG, "onRotationChanged: " + SystemUtil.getRealWidth() + " " + SystemUtil.getRealHeight());
                    // Example: real size 1080x1920, default 0, new rotation 1: isSwap is false,
                    // giving 1920x1080, which CodecLimit then fits to the server size before
                    // startProjection.
                    if (isSwap) {
                        width = Math.min(SystemUtil.getRealWidth(), SystemUtil.getRealHeight());
                        height = Math.max(SystemUtil.getRealWidth(), SystemUtil.getRealHeight());
                    } else {
                        width = Math.max(SystemUtil.getRealWidth(), SystemUtil.getRealHeight());
                        height = Math.min(SystemUtil.getRealWidth(), SystemUtil.getRealHeight());
                    }

                    RLog.d(TAG, "OrientationChange width: " + width + ", height: " + height);
                    Resolution reEncodeResolution = CodecLimit.getEncodeResolution(sServerWidth, sServerHeight, width, height);
                    startProjection(reEncodeResolution.getWidth(), reEncodeResolution.getHeight());
                }
            };
            WindowHelper.getInstance().registerRotationWatcher(mIRotationWatcher);
        }
    }

    public static void setIsRecordVideo(boolean flag) {
        sIsRecordVideo.set(flag);
    }

    public static void setRecordVideoPath(String path) {
        sRecordVideoPath = path;
    }

    private void unregisterRotation() {
        if (mIRotationWatcher != null) {
            WindowHelper.getInstance().unregisterRotationWatcher(mIRotationWatcher);
            mIRotationWatcher = null;
        }
    }

    /**
     * @description: 恢复编码
     */
    public void clearMediacodecBuffer() {
        // Calls the video thread without a null check, so a started thread is required.
        mMirrorVideoManager.resumeEncoding();
    }

    /**
     * The watcher goes first so no rotation callback can start projection mid-teardown; unlike
     * stopProjection, the projection is always stopped and dropped here.
     */
    public synchronized void destroyProject() {
        RLog.d(TAG, "destroy Project");
        unregisterRotation();
        stopProjection();
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        sInstance = null;
    }

    /**
     * Without an encoder thread this falls back to the server size passed through CodecLimit.
     */
    public Resolution getRecorderRes() {
        if (mMirrorVideoManager == null) {
            RLog.e(TAG, "mMirrorVideoManager is null , return default res");
            return CodecLimit.getEncodeResolution(sServerWidth, sServerHeight);
        }
        return mMirrorVideoManager.getEncoderRes();
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getResultData() {
        return resultData;
    }

    public boolean isMediaProjectionExisted() {
        return mMediaProjection != null;
    }

    @Deprecated
    public boolean isMirroring() {
        return (mMirrorVideoManager != null && mMirrorVideoManager.isAlive());
    }

    /**
     * @description: 将buffer数量反馈给编码线程
     */
    public void onBufferCountFeedback(int bufferCount) {
        if (mMirrorVideoManager != null) {

            mMirrorVideoManager.onBufferCountFeedback(bufferCount);
        }
    }

    /**
     * @description: 用于接受到OnBufferIsFull时调用，buffer满时暂停编码，空闲时恢复编码
     */
    public void onBufferIsFull(boolean isBufferFull) {
        // Acts only when the wanted state differs from the thread's pause state, and never while
        // doStartProjection is reconfiguring, so its own pause is not undone by a buffer signal.
        if (mMirrorVideoManager != null && !mIsCallingPauseByStartProjection.get() && mMirrorVideoManager.getIsPause() != isBufferFull) {
            if (isBufferFull) {
                mMirrorVideoManager.pauseEncode();
            } else {
                mMirrorVideoManager.restartEncode();
            }
        }
    }

    public void sendKeyFrame() {
        if (mMirrorVideoManager != null) {
            mMirrorVideoManager.sendKeyFrame();
        }
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mMediaProjection = mediaProjection;
    }

    public void setResolution(int width, int height) {
        this.mLastWidth = width;
        this.mLastHeight = height;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultData(Intent resultData) {
        this.resultData = resultData;
    }

    public synchronized void startProjection(int width, int height) {
        // Example: a call at t=0 with 1280x720 runs at once; one at t=200 with the same size is
        // dropped; one at t=200 with 720x1280 moves the timestamp to 200 and is queued for about
        // 500 ms later.
        RLog.d(TAG, "startProjection,interval: " + (System.currentTimeMillis() - this.mLastStartTime));
        //保证短时间内的投屏请求只有一个
        if (Math.abs(System.currentTimeMillis() - this.mLastStartTime) < START_INTERVAL) {
            //比较分辨率，如果相同，则不执行
            if (width == mLastWidth && height == mLastHeight) {
                RLog.e(TAG, "Start projection is too fast");
                return;
            }
            // The size check compares against mLastWidth and mLastHeight, which doStartProjection
            // sets only when it actually runs.
            this.mLastStartTime = System.currentTimeMillis();
            ThreadUtils.executeBySingleWithDelay(new ThreadUtils.Task<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    doStartProjection(width, height);
                    return true;
                }

                @Override
                public void onFail(Throwable t) {

                }

                @Override
                public void onSuccess(Boolean result) {

                }

                @Override
                public void onCancel() {

                }
            }, START_INTERVAL, TimeUnit.MILLISECONDS);
        } else {
            this.mLastStartTime = System.currentTimeMillis();
            doStartProjection(width, height);
        }

    }

    /**
     * Runs on the caller's thread or the ThreadUtils thread, and returns without change if
     * ScreenShare reports no mirroring by the time it runs.
     */
    private synchronized void doStartProjection(int width, int height) {
        RLog.i(TAG, "startProjection " + width + " " + height + "   " + Thread.currentThread());
        if (!ScreenShare.getInstance().getScreenMirrorManager().isMirroring()) {
            RLog.e(TAG, "doStartProjection, Now is not in the mirror");
            return;
        }

        // Stored first so later throttled calls compare against this size.
        this.mLastWidth = width;
        this.mLastHeight = height;

        Resolution r = new Resolution(width, height);
        //如果是运行改变参数
        if (mMirrorVideoManager != null && mMirrorVideoManager.isAlive()) {
            RLog.d(TAG, "startProjection");
            mMirrorVideoManager.pauseEncode();
            //放在这儿，可以屏蔽pause传递来的buffer full 信息
            mIsCallingPauseByStartProjection.set(true);
            // Short sleeps separate pause, parameter change and restart; an interrupt is only
            // logged and the steps continue.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                RLog.d(TAG, "doStartProjection: " + e.getMessage());
            }
            mMirrorVideoManager.setEncoderParameter(r);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                RLog.d(TAG, "doStartProjection: " + e.getMessage());
            }
            mMirrorVideoManager.restartEncode();
            // Cleared only after the restart, so buffer signals are ignored for the whole
            // reconfigure window.
            mIsCallingPauseByStartProjection.set(false);
        } else { //第一次启动
            registerRotation();
            mMirrorVideoManager = new MirrorVideoThread(mMediaProjection, r);

            //自动录屏，供测试使用
            if (sIsRecordVideo.get()) {
                mMirrorVideoManager.setIsRecordVideo(true);
                mMirrorVideoManager.setRecordVideoPath(sRecordVideoPath);
            }
            mMirrorVideoManager.start();
            // Audio capture is prepared on the same MediaProjection as the video.
            if (MirrorAudioManager.isNeedRecordAudio()) {
                MirrorAudioManager.getInstance().prepareAudioRecorder(mMediaProjection);
            }
        }

    }

    /**
     * 开始录屏，使用上次记录的分辨率
     */
    public void startProjection() {
        // Uses the size from setResolution or the last doStartProjection; both are zero before
        // either runs.
        this.startProjection(mLastWidth, mLastHeight);
    }

    /**
     * Does nothing once sInstance is null. Resets the server size and rotation, waits for the
     * encoder thread to release, and stops the MediaProjection only when notifications are off,
     * keeping the reference, so isMediaProjectionExisted stays true until destroyProject.
     */
    public synchronized void stopProjection() {
        if (sInstance == null) {
            return;
        }
        RLog.i(TAG, "stop projection");
        sServerWidth = 1280;
        sServerHeight = 720;
        mCurrentRotation = 0;

        if (mMirrorVideoManager != null) {
            mMirrorVideoManager.stopThreadAndWaitForRelease();
            mMirrorVideoManager = null;
        }

        if (mMediaProjection != null && !ScreenShare.getInstance().getConfig().isShowNotification()) {
            mMediaProjection.stop();
        }
        if (MirrorAudioManager.isNeedRecordAudio())
            MirrorAudioManager.getInstance().stop();
    }
}
