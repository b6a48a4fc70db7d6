/*
 * Keeps a static mask image on screen while a virtual display is being cast. bindSurface records a
 * target rectangle and two surfaces, builds its own EGLHolder with a window surface on the mask
 * surface, and starts a handler thread. requestRenderMask schedules a task on that thread that
 * redraws the mask bitmap every 1.5 seconds; the bitmap is inflated from the layout set by
 * setLayoutId. releaseOnThread queues teardown on the same thread, which drops pending renders,
 * frees the bitmap and GL objects, passes the virtual display surface to BackgroundCastUtil and
 * quits the thread. Call order: setLayoutId, bindSurface, requestRenderMask, releaseOnThread.
 */
package zallerio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.utils.LogUtils2;

import app.presentation.BackgroundCastUtil;

public class FrameInterpolator {
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Result of the last bindSurface; requestRenderMask does nothing while it is false.
     */
    private boolean mInitSuccess;
    private Bitmap mMaskBitmap;
    private int mMaskX;
    private int mMaskY;
    private int mMaskWidth;
    private int mMaskHeight;
    private int mMaskDensityDpi;
    private boolean mViewportEnable;
    /**
     * Set when the repeating render is scheduled and cleared by releaseEGL, so further requests
     * return false until then.
     */
    private boolean mHasRequestRender;
    private EGLHolder mEGLHolder;
    private FrameRenderer mFrameRenderer;
    /**
     * releaseEGL releases mEGLHolder only when this is true.
     */
    private boolean mUseSelfEGLHolder;
    private Surface mMKSurface;
    private Surface mVirtualDisplaySurface;
    /**
     * Must be set before the first render, since createVirtualDisplayMask inflates it.
     */
    private int mDisplayLayoutId;

    public static FrameInterpolator getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * The arguments are only logged; the size comes from the screen. The shorter real screen side
     * becomes the height and 16/9 of it the width. For example, a 1080x1920 screen gives a
     * 1920x1080 bitmap.
     */
    private Bitmap createVirtualDisplayMask(int width, int height, int densityDpi, String castPkg) {
        LogUtils2.i("FrameInterpolator", "getVirtualDisplayMask : width = " + width + ", height = " + height + ", densityDpi = " + densityDpi + ", connectionPkg = " + castPkg);
        View view = LayoutInflater.from(UpnpApplication.getInstance()).inflate(mDisplayLayoutId, null);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(UpnpUtils.getRealWidth() < UpnpUtils.getRealHeight() ? UpnpUtils.getRealWidth() : UpnpUtils.getRealHeight(), View.MeasureSpec.EXACTLY);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(((UpnpUtils.getRealWidth() < UpnpUtils.getRealHeight() ? UpnpUtils.getRealWidth() : UpnpUtils.getRealHeight()) * 16) / 9, View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            // Detaches the bitmap from the canvas, leaving the returned reference as its only
            // holder here.
            canvas.setBitmap(null);
        }
        return bitmap;
    }

    /**
     * When enabled, the mask is drawn only into the rectangle given to bindSurface instead of the
     * whole surface.
     */
    private void applyViewport() {
        if (!mViewportEnable) {
            return;
        }
        GLES20.glViewport(mMaskX, mMaskY, mMaskWidth, mMaskHeight);
    }

    /**
     * Both branches mark the holder as owned and build it the same way; the flag only changes what
     * is logged.
     */
    private boolean initEGL(Surface surface, boolean isDelegateSurfaceCreated) {
        LogUtils2.debug("FrameInterpolator", "initEGL:isDelegateSurfaceCreated = " + isDelegateSurfaceCreated);
        if (!isDelegateSurfaceCreated) {
            this.mUseSelfEGLHolder = true;
            return initEglHolder(surface);
        }
        LogUtils2.warn("FrameInterpolator", "initEGL : mEGLHolder is null.");
        this.mUseSelfEGLHolder = true;
        return initEglHolder(surface);
    }

    /**
     * An exception while creating the holder or its window surface is caught: partial state is
     * released and false is returned. EGL errors that EGLHolder only logs still count as success.
     */
    private boolean initEglHolder(Surface surface) {
        try {
            this.mEGLHolder = EGLHolder.create();
            this.mEGLHolder.createDisplaySurface(surface);
            return true;
        } catch (Exception e) {
            LogUtils2.e("FrameInterpolator", "GL init error:\n" + e);
            releaseEGL();
            return false;
        }
    }

    /**
     * Runs on the handler thread. The renderer is created lazily after makeCurrent, because it
     * compiles GL shaders and needs the context bound. The bitmap is rebuilt only when missing or
     * recycled. After drawing, the frame is stamped with the current time and swapped, and the
     * context is unbound so each run starts unbound.
     */
    private void interpolateMask() {
        LogUtils2.i("FrameInterpolator", "EGL start interpolate mask ...");
        EGLHolder currentHolder = this.mEGLHolder;
        if (currentHolder != null) {
            currentHolder.makeCurrent(currentHolder.getSurface());
        } else {
            LogUtils2.e("FrameInterpolator", "mEGLHolder is null, cannot make current.");
        }
        if (this.mFrameRenderer == null) {
            this.mFrameRenderer = new FrameRenderer();
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(16384 | 256);
        applyViewport();
        if (this.mMaskBitmap == null || this.mMaskBitmap.isRecycled()) {
            this.mMaskBitmap = createVirtualDisplayMask(this.mMaskWidth, this.mMaskHeight, this.mMaskDensityDpi, BackgroundCastUtil.getCastPackage());
        }
        this.mFrameRenderer.drawFrame(this.mMaskBitmap);
        EGLHolder presentHolder = this.mEGLHolder;
        if (presentHolder != null) {
            presentHolder.setPresentationTime(presentHolder.getSurface(), System.nanoTime());
            EGLHolder swapHolder = this.mEGLHolder;
            swapHolder.swapBuffers(swapHolder.getSurface());
            this.mEGLHolder.releaseCurrent();
        }
    }

    /**
     * Pending renders are removed first, so no render runs once the bitmap and EGL are gone. The
     * virtual display surface is handed over before the thread quits.
     */
    private void releaseAll() {
        this.mHandler.removeCallbacksAndMessages(null);
        Bitmap bitmap = this.mMaskBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
        this.mMaskBitmap = null;
        releaseEGL();
        showVirtualDisplay();
        stopHandlerThread();
    }

    private void stopHandlerThread() {
        this.mHandlerThread.interrupt();
        if (this.mHandlerThread != null) {
            // Called from the handler thread itself; quitSafely lets messages already due finish
            // before the looper stops.
            this.mHandlerThread.quitSafely();
        }
    }

    /**
     * Clearing mHasRequestRender lets a later bind and requestRenderMask schedule rendering again.
     */
    private void releaseEGL() {
        this.mHasRequestRender = false;
        LogUtils2.debug("FrameInterpolator", "release EGL environment, mUseSelfEGLHolder = " + this.mUseSelfEGLHolder);
        if (this.mUseSelfEGLHolder) {
            EGLHolder holder = this.mEGLHolder;
            if (holder != null) {
                holder.release();
                this.mEGLHolder = null;
            }
        }
        FrameRenderer frameRenderer = this.mFrameRenderer;
        if (frameRenderer != null) {
            frameRenderer.releaseProgram();
            this.mFrameRenderer = null;
        }
    }

    /**
     * Used both when EGL setup fails in bindSurface and during teardown.
     */
    private void showVirtualDisplay() {
        LogUtils2.i("FrameInterpolator", "showVirtualDisplay ...");
        Surface surface = this.mVirtualDisplaySurface;
        if (surface != null) {
            BackgroundCastUtil.setSurface(surface);
        }
    }

    /**
     * The flag passed to initEGL is true when the two surfaces differ. On failure the virtual
     * display is shown at once and no thread is started, so no new handler exists for rendering or
     * release.
     */
    public void bindSurface(Surface maskSurface, Surface surface, int x, int y, int width, int height, int maskDensityDpi, boolean viewportEnable) {
        this.mMaskX = x;
        this.mMaskY = y;
        this.mMaskWidth = width;
        this.mMaskHeight = height;
        this.mMaskDensityDpi = maskDensityDpi;
        this.mViewportEnable = viewportEnable;
        this.mMKSurface = maskSurface;
        this.mVirtualDisplaySurface = surface;
        boolean initEGL = initEGL(maskSurface, maskSurface != surface);
        this.mInitSuccess = initEGL;
        if (!initEGL) {
            LogUtils2.e("FrameInterpolator", "bindSurface fail, cause initEGL error.");
            showVirtualDisplay();
            return;
        }
        // A new thread is started for each successful bind, and the handler is tied to its looper,
        // so every posted task runs there.
        HandlerThread handlerThread = new HandlerThread("frame-interpolator-thread", 10);
        this.mHandlerThread = handlerThread;
        handlerThread.start();
        this.mHandler = new Handler(this.mHandlerThread.getLooper());
    }

    public boolean isThreadAlive() {
        HandlerThread handlerThread = this.mHandlerThread;
        if (handlerThread == null) {
            return false;
        }
        return handlerThread.isAlive();
    }

    /**
     * synchronized together with the mHasRequestRender check, so concurrent calls start at most
     * one repeating task. It returns true only for the call that scheduled it.
     */
    public synchronized boolean requestRenderMask() {
        LogUtils2.debug("FrameInterpolator", " requestRenderMask mInitSuccess " + this.mInitSuccess + " mHasRequestRender " + this.mHasRequestRender);
        if (this.mInitSuccess && !this.mHasRequestRender) {
            this.mHasRequestRender = true;
            // Redraws the mask and reschedules itself every 1.5 seconds
            final Runnable renderRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        FrameInterpolator.this.interpolateMask();
                    } catch (Exception e) {
                        LogUtils2.e("FrameInterpolator", "EGL error :" + e);
                    }
                    // Rescheduling sits outside the try, so a failed frame does not stop the
                    // cycle; only removeCallbacksAndMessages in releaseAll ends it.
                    FrameInterpolator.this.mHandler.postDelayed(this, 1500L);
                }
            };
            this.mHandler.post(renderRunnable);
            return true;
        }
        return false;
    }

    public void setLayoutId(int layoutId) {
        this.mDisplayLayoutId = layoutId;
    }

    /**
     * Posting keeps teardown on the rendering thread, after any frame already running. Before a
     * successful bindSurface there is no handler, and nothing happens.
     */
    public void releaseOnThread() {
        Handler handler = this.mHandler;
        if (handler != null) {
            handler.post(() -> releaseAll());
        }
    }

    private FrameInterpolator() {
    }

    /**
     * Class initialisation runs once, on the first getInstance call, so every caller gets the same
     * instance.
     */
    private static final class InstanceHolder {
        private static final FrameInterpolator sInstance = new FrameInterpolator();
    }
}
