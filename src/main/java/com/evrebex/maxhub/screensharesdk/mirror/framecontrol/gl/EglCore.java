/*
 * Creates an EGL display with two OpenGL ES 2 contexts that share objects: one is bound to an
 * offscreen pbuffer of the requested size, and the other to a window surface that wraps the
 * encoder's input Surface. The constructor stores the size, runs eglSetup and then binds the
 * pbuffer pair. Callers switch between the two pairs with makeCurrent(int), then call
 * setPresentationTime and swapBuffers to push a frame into the encoder surface. release destroys
 * everything and puts every handle back to its EGL "no" sentinel.
 */
package com.evrebex.maxhub.screensharesdk.mirror.framecontrol.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

public class EglCore {

    private static final String TAG = EglCore.class.getSimpleName();

    private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;

    /**
     * Encoder pair: the context is created with mEGLContext as its share context, so objects made
     * in the pbuffer context can be used here.
     */
    private EGLContext mEGLContextEncoder = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEGLSurfaceEncoder = EGL14.EGL_NO_SURFACE;


    /**
     * Used only for the pbuffer size, so these must be set before eglSetup runs, as the
     * constructor does.
     */
    private int mWidth;
    private int mHeight;

    public EglCore(Surface encodeSurface, int w, int h) {
        Log.d(TAG, "EGLRender  width " + w + "  height " + h);

        mWidth = w;
        mHeight = h;

        eglSetup(encodeSurface);
        makeCurrent();
    }

    /**
     * eglGetError returns the calling thread's last error and resets it, so this must run right
     * after the EGL call it checks.
     */
    private void checkEglError(String msg) {
        int error;
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }

    }

    /**
     * Builds an RGBA8888 request whose renderable type is ES2, plus ES3 when version is 3 or more
     * (version 2 gives only the ES2 bit), and takes at most one matching config.
     */
    private EGLConfig getConfig(int version) {
        Log.d(TAG, "getConfig  version " + version);
        int renderableType = EGL14.EGL_OPENGL_ES2_BIT;
        if (version >= 3) {
            renderableType |= EGLExt.EGL_OPENGL_ES3_BIT_KHR;
        }
        int[] attribList = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14
                .EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, renderableType, EGL14.EGL_NONE, 0,

                EGL14.EGL_NONE};

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.length,
                numConfigs, 0)) {
            Log.w(TAG, "unable to find RGB8888 / " + version + " EGLConfig");
            return null;
        }
        return configs[0];
    }

    /**
     * eglInitialize writes the major version into version[0] and the minor into version[1]. The
     * first config also requires the pbuffer surface bit, because the offscreen surface is made
     * from it.
     */
    public void eglSetup(Surface encodeSurface) {
        Log.d(TAG, "eglSetup  ");
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            mEGLDisplay = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        int[] attribList = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE,
                8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14
                .EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.length,
                numConfigs, 0)) {
            throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
        }

        EGLConfig encoderConfig = getConfig(2);
        int[] ctxAttrib = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};

        // The pbuffer context is created first because the encoder context below names it as its
        // share context.
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                ctxAttrib, 0);
        checkEglError("eglCreateContext");
        if (mEGLContext == null) {
            throw new RuntimeException("null context");
        }

        mEGLContextEncoder = EGL14.eglCreateContext(mEGLDisplay, encoderConfig, mEGLContext,
                ctxAttrib, 0);
        checkEglError("eglCreateContext");
        if (mEGLContextEncoder == null) {
            throw new RuntimeException("null context2");
        }
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, mWidth, EGL14.EGL_HEIGHT, mHeight, EGL14
                .EGL_NONE};

        mEGLSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, configs[0], surfaceAttribs, 0);
        checkEglError("eglCreatePbufferSurface");
        if (mEGLSurface == null) {
            throw new RuntimeException("surface was null");
        }
        int[] surfaceAttribs2 = {EGL14.EGL_NONE};

        mEGLSurfaceEncoder = EGL14.eglCreateWindowSurface(mEGLDisplay, encoderConfig,
                encodeSurface, surfaceAttribs2, 0);
        checkEglError("eglCreateWindowSurface");
        if (mEGLSurfaceEncoder == null) {
            throw new RuntimeException("surface was null");
        }
    }

    /**
     * Binds the pbuffer as both draw and read surface with the main context; same as
     * makeCurrent(0).
     */
    public void makeCurrent() {
        Log.d(TAG, "makeCurrent   ");
        if (!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * Unbinding first matters, because EGL defers destroying a context or surface that is still
     * current. Resetting the fields means a second call skips the EGL block.
     */
    public void release() {
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContextEncoder);
            EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
            EGL14.eglDestroySurface(mEGLDisplay, mEGLSurfaceEncoder);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEGLDisplay);
        }
        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
        mEGLContextEncoder = EGL14.EGL_NO_CONTEXT;
        mEGLSurface = EGL14.EGL_NO_SURFACE;
        mEGLSurfaceEncoder = EGL14.EGL_NO_SURFACE;
    }

    /**
     * Stamps the next frame swapped to the encoder surface with a timestamp in nanoseconds, so
     * call it before swapBuffers.
     */
    public void setPresentationTime(long nsecs) {
        EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mEGLSurfaceEncoder, nsecs);
        checkEglError("eglPresentationTimeANDROID");
    }

    /**
     * If the swap fails, EGL records an error and checkEglError throws, so a normal return carries
     * the swap's success.
     */
    public boolean swapBuffers() {
        boolean result = EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurfaceEncoder);
        checkEglError("eglSwapBuffers");
        return result;

    }

    /**
     * Type 0 selects the pbuffer pair; any other value selects the encoder window pair.
     */
    public void makeCurrent(int type) {
        if (type == 0) {
            if (!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
                throw new RuntimeException("eglMakeCurrent failed");
            }
        } else {
            if (!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurfaceEncoder, mEGLSurfaceEncoder,
                    mEGLContextEncoder)) {
                throw new RuntimeException("eglMakeCurrent failed");
            }
        }
    }

}
