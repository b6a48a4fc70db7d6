/*
 * Process-wide holder for the input method, display and keyguard services, fetched once from the
 * context first passed to getInstance. Each method guards against a missing service by returning a
 * default (rotation 0, not locked) or doing nothing. DisplayInfo2 uses getDisplayRotation to
 * orient its width and height.
 */
package displayutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.inputmethod.InputMethodManager;

import com.vivo.upnpserver.utils.Logger2;

public class SystemServicesProxy {

    private static SystemServicesProxy instance;

    private InputMethodManager inputMethodManager;
    private DisplayManager displayManager;
    private KeyguardManager keyguardManager;

    /**
     * The services are named by string literals rather than Context constants, so the lint check
     * on the constant is suppressed.
     */
    @SuppressLint({"WrongConstant"})
    private SystemServicesProxy(Context context) {
        this.inputMethodManager = (InputMethodManager)context.getSystemService("input_method");
        this.displayManager = (DisplayManager)context.getSystemService("display");
        this.keyguardManager = (KeyguardManager)context.getSystemService("keyguard");
    }

    public static SystemServicesProxy getInstance(Context context) {
        if (instance == null) {
            synchronized (SystemServicesProxy.class) {
                if (instance == null) {
                    instance = new SystemServicesProxy(context);
                }
            }
        }
        return instance;
    }



    /**
     * Returns 0, the value of Surface.ROTATION_0, when the display manager or the requested
     * display id is absent.
     */
    public int getDisplayRotation(int displayId) {
        if (this.displayManager == null) {
            return 0;
        }
        if (displayManager.getDisplay(displayId) == null) {
            return 0;
        }
        Logger2.debug("SystemServicesProxy", "getRotation: " + this.displayManager.getDisplay(displayId).getRotation());
        return this.displayManager.getDisplay(displayId).getRotation();
    }

    public int getActivityRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Logger2.debug("SystemServicesProxy", "getRotation activity: " + rotation);
        return rotation;
    }

    /**
     * Reports false when the keyguard service is unavailable.
     */
    public boolean isKeyguardLocked() {
        if (keyguardManager == null) {
            return false;
        }
        return this.keyguardManager.inKeyguardRestrictedInputMode();
    }

    public void addDisplayListener(DisplayManager.DisplayListener listener) {
        if (this.displayManager == null) {
            return;
        }
        // No handler is passed, so the display manager picks the thread that delivers the
        // callbacks.
        this.displayManager.registerDisplayListener(listener, null);
    }

    public void removeDisplayListener(DisplayManager.DisplayListener listener) {
        if (this.displayManager == null) {
            return;
        }
        this.displayManager.unregisterDisplayListener(listener);
    }
}
