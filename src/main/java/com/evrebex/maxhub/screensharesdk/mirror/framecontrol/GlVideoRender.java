/*
 * Takes frames from a virtual display through a SurfaceTexture, redraws them with GL onto the
 * encoder's input surface, and paces them to a target rate. init must run first, creating the EGL
 * context and then the texture and SurfaceTexture. setFps must come before start, which is then
 * called repeatedly on one thread. Each call draws at most one frame, gives it an evenly spaced
 * presentation time and invokes the callback.
 */
package com.evrebex.maxhub.screensharesdk.mirror.framecontrol;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.evrebex.maxhub.screensharesdk.mirror.framecontrol.gl.EglCore;
import com.evrebex.maxhub.screensharesdk.mirror.framecontrol.gl.TextureRender;

public class GlVideoRender implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "GlVideoRender";
    private static final long TIME_BASE = 1000 * 1000 * 1000;
    private SurfaceTexture mSurfaceTexture;
    private Surface mDecodeSurface;
    private TextureRender mTextureRender;
    private EglCore mEglCore;

    /**
     * Starts true so the first start() latches whatever the texture holds; the frame listener sets
     * it again for each new frame, and awaitNewImage clears it.
     */
    private boolean mFrameAvailable = true;
    private OnFrameCallback mCallback;
    private int mFps;
    private volatile int mVideoInterval;
    private int mWidth, mHeight;
    private int mRenderCount = 1;
    private long mRenderTime = 0;
    private long mPts = 0;


    public interface OnFrameCallback {
        void onUpdate();
    }

    GlVideoRender(int width, int height) {
        RLog.d(TAG, "GlVideoRender  mWidth " + width + "  mHeight " + height);
        mWidth = width;
        mHeight = height;
    }

    private void awaitNewImage() {
        if (mFrameAvailable) {
            mFrameAvailable = false;
            mSurfaceTexture.updateTexImage();
        }
    }

    /**
     * Advances mPts by one frame period in nanoseconds, e.g. fps 30 adds 33333333 per call, so
     * timestamps stay evenly spaced whatever the real draw times; mFps must be nonzero.
     */
    private long computePresentationTimeNsec(int index) {
        return mPts += (1000 * 1000 * 1000) / mFps;
    }


    private void setup() {
        mTextureRender = new TextureRender();
        mTextureRender.surfaceCreated();
        RLog.d(TAG, "textureID=" + mTextureRender.getTextureId());
        mSurfaceTexture = new SurfaceTexture(mTextureRender.getTextureId());
        mSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mDecodeSurface = new Surface(mSurfaceTexture);
    }

    Surface getDecodeSurface() {
        return mDecodeSurface;
    }

    public void init(Surface surface) {
        mEglCore = new EglCore(surface, mWidth, mHeight);
        setup();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        mFrameAvailable = true;
    }

    public void release() {
        mSurfaceTexture.release();
        mDecodeSurface.release();
        mRenderTime = 0;
        mEglCore.release();
    }

    void setCallBack(OnFrameCallback callback) {
        mCallback = callback;
    }

    /**
     * Interval in whole milliseconds, e.g. 30 fps gives 1000 / 30 = 33 ms; fps must be nonzero.
     */
    void setFps(int fps) {
        mFps = fps;
        //循环间隔
        mVideoInterval = 1000 / fps;
    }

    public void start() {
        mEglCore.makeCurrent(1);
        awaitNewImage();
        long nowTime = System.nanoTime() / 1000 / 1000;
        // mRenderTime starts at 0, so the first call always draws; later calls draw only once the
        // interval has passed and otherwise sleep 10 ms.
        if (nowTime - mRenderTime >= mVideoInterval) {
            mRenderTime = nowTime;
            mTextureRender.drawFrame();
            mEglCore.setPresentationTime(computePresentationTimeNsec(mRenderCount++));
            mEglCore.swapBuffers();
            mCallback.onUpdate();
            try {
                // Sleeps half an interval after a frame, e.g. 16 ms at 30 fps, so the caller's
                // loop does not poll constantly.
                Thread.sleep(mVideoInterval / 2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
