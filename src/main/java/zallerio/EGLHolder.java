/*
 * Holds one EGL display, one GLES 2 context and up to two surfaces: a window surface for on-screen
 * output and an offscreen pbuffer. create() first builds a shared holder once per process, with
 * its own pbuffer. It then returns a new holder whose context shares GL objects with the shared
 * holder's context. eglCount, guarded by eglContextLock, is raised by every constructor and
 * lowered by release when the holder still has a display. Callers create a surface, make it
 * current, draw, optionally set a presentation time, swap and call releaseCurrent. release tears
 * everything down and resets the fields, so a second call skips the EGL work.
 */
package zallerio;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.vivo.upnpserver.utils.LogUtils2;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class EGLHolder {
    static String TAG = "EGLHolder";
    /**
     * Built lazily by getSharedInstance and never reset in this class; its context is the sharing
     * root for every holder returned by create().
     */
    static EGLHolder sharedInstance;
    /**
     * If this holds a context before the first create(), the shared holder shares with it. Nothing
     * in this class assigns it.
     */
    static EGLContext sharedContext = EGL14.EGL_NO_CONTEXT;
    /**
     * Fallback pbuffer size, used when createPBufferSurface receives 0 for a dimension.
     */
    static int WIDTH = 320;
    static int HEIGHT = 240;
    static Lock eglContextLock = new ReentrantLock();
    static int eglCount = 0;

    // EGL内部信息包含三个对象：Display Surface 和 Context
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLSurface currentSurface = EGL14.EGL_NO_SURFACE;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface offscreenSurface = EGL14.EGL_NO_SURFACE;

    /**
     * Selects 10/10/10/2 colour and an extra surface attribute pair. The constructor chooses the
     * context config before this can be set, so that config is always the 8-bit one.
     */
    boolean use10BitColor = false;

    EGLHolder() {
        this(EGL14.EGL_NO_CONTEXT);
    }

    /**
     * Failures are only logged. A failed eglInitialize leaves eglDisplay at EGL_NO_DISPLAY, which
     * makes makeCurrent, releaseCurrent and release skip their EGL calls. createContext may return
     * null. The count is raised either way.
     */
    EGLHolder(EGLContext context) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            LogUtils2.e(TAG, "unable to get EGL14 display");
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            eglDisplay = EGL14.EGL_NO_DISPLAY;
            LogUtils2.e(TAG, "unable to initialize EGL14");
        }
        eglContext = createContext(context);
        increaseEglCount();

    }

    /**
     * Reads the calling thread's pending EGL error. It returns false and logs the code in hex if
     * one is set.
     */
    private boolean checkEglError(String msg) {
        int error;
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            String tag = TAG;
            LogUtils2.e(tag, msg + ": EGL error: 0x" + Integer.toHexString(error));
            return false;
        }
        return true;
    }

    /**
     * Each call returns a new holder with a fresh context; only the shared holder behind it is
     * reused. The returned holder has no surface yet, so create one before makeCurrent.
     */
    public static EGLHolder create() {
        LogUtils2.verbose(TAG, "createEGLHolder");
        EGLHolder holder = getSharedInstance();
        return new EGLHolder(holder.getContext());
    }

    static void decreaseEglCount() {
        eglContextLock.lock();
        eglCount--;
        LogUtils2.i(TAG, " egl count decrease " + eglCount);
        eglContextLock.unlock();
    }

    /**
     * Requests 8 bits per channel (or 10/10/10 with 2-bit alpha), 8 stencil bits and renderable
     * type 4 for version 2 or 68 for version 3 and up. Only the first match is kept. It returns
     * null when the call fails, and also when nothing matches, since the slot is then left null.
     */
    private EGLConfig chooseEglConfig(int glesVersion) {
        int renderableType = glesVersion >= 3 ? 68 : 4;
        int[] configAttributes = {EGL14.EGL_RED_SIZE, use10BitColor ? 10 : 8, EGL14.EGL_GREEN_SIZE, use10BitColor ? 10 : 8, EGL14.EGL_BLUE_SIZE, use10BitColor ? 10 : 8, EGL14.EGL_ALPHA_SIZE, use10BitColor ? 2 : 8, EGL14.EGL_STENCIL_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, renderableType, EGL14.EGL_NONE, 0, EGL14.EGL_NONE};
        EGLConfig[] eglConfigs = new EGLConfig[1];
        int[] configCount = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, eglConfigs, 0, eglConfigs.length, configCount, 0)) {
            String tag = TAG;
            StringBuilder message = new StringBuilder().append("unable to find ").append(this.use10BitColor ? "RGB1010102" : "RGB8888 ").append(glesVersion);
            LogUtils2.warn(tag, message.append(" EGLConfig").toString());
            return null;
        }
        return eglConfigs[0];
    }

    /**
     * synchronized so that concurrent first calls build only one shared holder. Passing 0,0 gives
     * it a 320x240 pbuffer of its own.
     */
    private static synchronized EGLHolder getSharedInstance() {
        if (sharedInstance == null) {
            if (sharedContext == EGL14.EGL_NO_CONTEXT) {
                sharedInstance = new EGLHolder();
            } else {
                sharedInstance = new EGLHolder(sharedContext);
            }
            sharedInstance.createPBufferSurface(0, 0);
        }
        return sharedInstance;
    }

    /**
     * The lock serialises changes from different threads; the count is only logged, never read for
     * decisions here.
     */
    static void increaseEglCount() {
        eglContextLock.lock();
        eglCount++;
        LogUtils2.i(TAG, " egl count increase " + eglCount);
        eglContextLock.unlock();
    }

    /**
     * Always requests a GLES 2 config and a client-version-2 context. The parameter shadows the
     * static sharedContext field, so sharing follows whatever the caller passes. It returns null
     * when no config is found; an eglCreateContext error is only logged.
     */
    EGLContext createContext(EGLContext sharedContext) {
        LogUtils2.verbose(TAG, "createContext");
        EGLConfig eglConfig = chooseEglConfig(2);
        if (eglConfig == null) {
            LogUtils2.e(TAG, " createContext eglConfig was null");
            return null;
        }
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        EGLContext context = EGL14.eglCreateContext(eglDisplay, eglConfig, sharedContext, contextAttributes, 0);
        if (!checkEglError("eglCreateContext")) {
            LogUtils2.e(TAG, "eglCreateContext");
        }
        if (context == null) {
            LogUtils2.e(TAG, "null context2");
        }
        return context;
    }

    /**
     * Stores the result as currentSurface even when creation failed, so getSurface may then return
     * EGL_NO_SURFACE.
     */
    public void createDisplaySurface(Surface surface) {
        LogUtils2.verbose(TAG, "createDisplaySurface");
        EGLConfig eglConfig = chooseEglConfig(2);
        if (eglConfig == null) {
            LogUtils2.e(TAG, " createDisplaySurface configEncoder was null");
            return;
        }
        // With use10BitColor, one extra attribute pair comes before EGL_NONE; otherwise the list
        // is empty.
        int[] surfaceAttributes = this.use10BitColor ? new int[]{12445, 13120, EGL14.EGL_NONE} : new int[]{EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, surfaceAttributes, 0);
        currentSurface = eglSurface;
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            LogUtils2.e(TAG, "surface was null");
        }
    }

    /**
     * Destroys any earlier pbuffer first, so each holder keeps at most one. A 0 dimension falls
     * back to WIDTH or HEIGHT; for example, (0, 480) gives a 320x480 pbuffer.
     */
    public void createPBufferSurface(int width, int height) {
        LogUtils2.verbose(TAG, "createPBufferSurface");
        EGLSurface oldSurface = this.offscreenSurface;
        if (oldSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, oldSurface);
        }
        EGLConfig eglConfig = chooseEglConfig(2);
        if (eglConfig == null) {
            LogUtils2.e(TAG, " createPBufferSurface configEncoder was null");
            return;
        }
        int[] surfaceAttributes = this.use10BitColor ? new int[]{12445, 13120, EGL14.EGL_WIDTH, width == 0 ? WIDTH : width, EGL14.EGL_HEIGHT, height == 0 ? HEIGHT : height, EGL14.EGL_NONE} : new int[]{EGL14.EGL_WIDTH, width == 0 ? WIDTH : width, EGL14.EGL_HEIGHT, height == 0 ? HEIGHT : height, EGL14.EGL_NONE};
        EGLSurface pbufferSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttributes, 0);
        this.offscreenSurface = pbufferSurface;
        if (!checkEglError("eglCreatePbufferSurface")) {
            LogUtils2.e(TAG, "eglCreatePbufferSurface");
        }
        if (this.offscreenSurface == null) {
            LogUtils2.e(TAG, "PBuffer surface was null");
        }
    }

    public EGLContext getContext() {
        return this.eglContext;
    }

    public EGLSurface getSurface() {
        return this.currentSurface;
    }

    /**
     * Binds the same surface for both draw and read on the calling thread; the surface must belong
     * to this holder's display.
     */
    public void makeCurrent(EGLSurface surface) {
        if (this.eglDisplay == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        if (!EGL14.eglMakeCurrent(this.eglDisplay, surface, surface, this.eglContext)) {
            LogUtils2.e(TAG, "eglMakeCurrent failed");
        }
    }

    /**
     * Unbinds first, so neither the context nor the surfaces are still current on this thread when
     * destroyed. Then it releases the thread's EGL state and terminates the display.
     */
    public void release() {
        if (this.eglDisplay != EGL14.EGL_NO_DISPLAY) {
            LogUtils2.verbose(TAG, "release");
            EGL14.eglMakeCurrent(this.eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(this.eglDisplay, this.eglContext);
            if (this.currentSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(this.eglDisplay, this.currentSurface);
            }
            if (this.offscreenSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(this.eglDisplay, this.offscreenSurface);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(this.eglDisplay);
            decreaseEglCount();
        }
        // The reset also runs when the display was already gone, so repeated calls change nothing
        // further.
        this.eglDisplay = EGL14.EGL_NO_DISPLAY;
        this.eglContext = EGL14.EGL_NO_CONTEXT;
        this.offscreenSurface = EGL14.EGL_NO_SURFACE;
        this.currentSurface = EGL14.EGL_NO_SURFACE;
    }

    public void releaseCurrent() {
        if (EGL14.EGL_NO_DISPLAY == this.eglDisplay) {
            return;
        }
        if (!EGL14.eglMakeCurrent(this.eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
            LogUtils2.e(TAG, "releaseCurrent failed");
            checkEglError("eglReleaseCurrent");
        }
    }

    /**
     * The timestamp is in nanoseconds and applies to the next swapBuffers on this surface, so it
     * must be called before swapping.
     */
    public void setPresentationTime(EGLSurface surface, long timeStamp) {
        EGLExt.eglPresentationTimeANDROID(this.eglDisplay, surface, timeStamp);
    }

    public void swapBuffers(EGLSurface surface) {
        EGL14.eglSwapBuffers(this.eglDisplay, surface);
        checkEglError("eglSwapBuffers");
    }
}
