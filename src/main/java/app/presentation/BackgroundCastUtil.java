/*
 * Offers static entry points over one lazily created PresentationController that every call
 * shares. initBackgroundCast must run first. Until it has created a PresentationManager and called
 * init on it, every other method does nothing or returns a fixed fallback: null, false, -1, or
 * true from isCasting. No method here clears the controller, so once it is created all later calls
 * reach the same instance.
 */
package app.presentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.vivo.upnpserver.utils.Logger2;

/**
 * 说明：presentationController层接口的工具类
 */
public class BackgroundCastUtil {

    /**
     * Set only by initBackgroundCast and read by every other method.
     */
    private static PresentationController backgroundCast;


    /**
     * Idempotent: once the field is non-null, later calls neither log nor run init again.
     */
    public static void initBackgroundCast() {
        if (backgroundCast == null) {
            Logger2.debug("BackgroundCastUtil", "checkBackgroundCastInst:Build.VERSION.SDK_INT：" + Build.VERSION.SDK_INT);
            backgroundCast = new PresentationManager();
            backgroundCast.init();
        }
    }

    public static void setDisplayMetrics(Point point, DisplayMetrics displayMetrics) {
        if (backgroundCast == null) {
            return;
        }

        backgroundCast.getDisplaySize(point, displayMetrics);
    }


    public static Surface getSurface() {
        return backgroundCast != null ? backgroundCast.getDisplaySurface() : null;
    }


    /**
     * Falls back to true rather than false when there is no controller. VideoPlayCheck therefore
     * treats an uninitialized state as casting and goes on to check video playback.
     */
    public static boolean isCasting() {
        return backgroundCast != null ?backgroundCast. isDisplayOn() : true;
    }


    public static Bitmap captureScreenshot(Context context, final Rect rect) {
        return backgroundCast != null ? backgroundCast.captureBackgroundScreenShot(context, rect) : null;
    }


    /**
     * Passes the package to the controller's isPackageExcluded and discards the boolean it
     * returns.
     */
    public static void setForegroundPackage(String pkg) {
        if (backgroundCast != null) {
            backgroundCast.isPackageExcluded(pkg);
        }
    }


    public static boolean isPackageSupported(String pkg) {
        return backgroundCast != null ? backgroundCast.isPackageAllowed(pkg) : false;
    }


    public static String getCastPackage() {
        return backgroundCast != null ? backgroundCast.getPresentationInfo() : null;
    }


    /**
     * Returns -1 without a controller. Otherwise returns whatever preRegisterVirtualDisplayId
     * gives for the value passed in. setCastMode makes the same call but drops the result.
     */
    public static int getCastState(int resolution) {
        return backgroundCast != null ? backgroundCast.preRegisterVirtualDisplayId(resolution) : -1;
    }


    public static void releaseCast() {
        if (backgroundCast != null) {
            backgroundCast.resetDisplayState();
        }
    }


    public static void setSurface(Surface surface) {
        if (backgroundCast == null) {
            return;
        }
        backgroundCast.setDisplaySurface(surface);
    }


    public static void setCastMode(int mode) {
        if (backgroundCast != null) {
            backgroundCast.preRegisterVirtualDisplayId(mode);
        }
    }


    public static void setLoadingVisible(Context context, boolean visible) {
        if (backgroundCast != null) {
            backgroundCast.onFlipTipChanged(context, visible);
        }
    }


    public static void setScreenWake(boolean visible) {
        if (backgroundCast != null) {
            backgroundCast.setForcedDisplaySize(visible);
        }
    }

    /**
     * 锁屏状态
     *
     * @param visible
     */
    public static void setKeyguardVisible(Context context, boolean visible) {
        if (backgroundCast != null) {
            backgroundCast.setScreenLockState(context, visible);
        }
    }


    public static void setOpenGlEnabled(boolean visible) {
        if (backgroundCast != null) {
            backgroundCast.setFakePowerMode(visible);
        }
    }


    public static void stopCast() {
        if (backgroundCast != null) {
            backgroundCast.registerSystemEventMonitor();
        }
    }


    public static void setCastRunning(boolean enable) {
        if (backgroundCast != null) {
            backgroundCast.onPrivacySwitchChanged(enable);
        }
    }
}
