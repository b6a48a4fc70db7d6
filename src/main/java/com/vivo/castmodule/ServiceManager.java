/*
 * Hands out wrappers around system-service binder interfaces that getService obtains by
 * reflection. The synchronized getters build a wrapper on first call and keep it in a field, the
 * create methods build a new one on every call, and the alias getters only forward. A null
 * interface from a failed lookup is still wrapped and cached, so later calls don't retry it. Power
 * and clipboard managers come from the context of CastContextProvider instead, and the task-mode
 * queries call activity task manager methods by name.
 */
package com.vivo.castmodule;

import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.input.InputManagerGlobal;
import android.os.IBinder;
import android.os.IInterface;
import android.os.PowerManager;

import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;

/**
 * The cast module's handles on the system services it drives: each wrapper gets the service's
 * binder interface from the framework's service manager, and is made once per instance.
 */
public final class ServiceManager {
    private static final String TAG = "ServiceManager";

    private ActivityManagerWrapper activityManager;
    private InputMethodManagerProxy inputMethodManager;
    private WindowManagerProxy windowManager;
    private DisplayManagerExtension displayManager;
    private BinderWrapper binderWrapper;
    private RotationManager rotationManager;

    /** The binder interface of a system service, or null where the service or its stub is missing. */
    static IInterface getService(String service, String type) {
        try {
            IBinder binder = android.os.ServiceManager.getService(service);
            if (binder == null) {
                return null;
            }
            // For type android.app.IActivityManager this loads android.app.IActivityManager$Stub
            // and finds its static asInterface(IBinder), which turns the raw binder into the typed
            // interface; the null receiver below follows from it being static.
            Method asInterface = Class.forName(type + "$Stub").getMethod("asInterface", IBinder.class);
            return (IInterface) asInterface.invoke(null, binder);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A missing class or method, or an exception thrown by the call, is logged and
            // reported as null, the same as an unregistered service.
            EasyLog.error(TAG, "getService " + service, e);
            return null;
        }
    }

    /**
     * Builds a new wrapper, with a new lookup, on every call; getActivityManager caches one
     * instead.
     */
    public ActivityManagerWrapper createActivityManagerWrapper() {
        return new ActivityManagerWrapper(getService(Context.ACTIVITY_SERVICE, "android.app.IActivityManager"));
    }

    /**
     * Synchronized so two threads can't both see null and each build and store their own wrapper.
     */
    public synchronized ActivityManagerWrapper getActivityManager() {
        if (activityManager == null) {
            activityManager = createActivityManagerWrapper();
        }
        return activityManager;
    }

    public ActivityManagerWrapper getActivityManagerWrapper() {
        return getActivityManager();
    }

    public InputMethodManagerProxy createInputMethodManagerProxy() {
        return new InputMethodManagerProxy(getService(Context.INPUT_METHOD_SERVICE,
                "com.android.internal.view.IInputMethodManager"));
    }

    public InputMethodManagerProxy createInputMethodProxy() {
        return createInputMethodManagerProxy();
    }

    public synchronized InputMethodManagerProxy getInputMethodManager() {
        if (inputMethodManager == null) {
            inputMethodManager = createInputMethodManagerProxy();
        }
        return inputMethodManager;
    }

    public InputMethodManagerProxy getInputMethodManagerProxy() {
        return getInputMethodManager();
    }

    public synchronized WindowManagerProxy getWindowManager() {
        if (windowManager == null) {
            // Does its own lookup of the window service, separate from the one getRotationManager
            // does.
            windowManager = new WindowManagerProxy(getService(Context.WINDOW_SERVICE, "android.view.IWindowManager"));
        }
        return windowManager;
    }

    public WindowManagerProxy getWindowManagerProxy() {
        return getWindowManager();
    }

    public synchronized DisplayManagerExtension getDisplayManagerExtension() {
        if (displayManager == null) {
            displayManager = new DisplayManagerExtension(getService(Context.DISPLAY_SERVICE,
                    "android.hardware.display.IDisplayManager"));
        }
        return displayManager;
    }

    public DisplayManagerExtension getDisplayManager() {
        return getDisplayManagerExtension();
    }

    /** The input service's binder interface, for the raw event calls of the event controller. */
    public synchronized BinderWrapper getBinderWrapper() {
        if (binderWrapper == null) {
            binderWrapper = new BinderWrapper(getService(Context.INPUT_SERVICE, "android.hardware.input.IInputManager"));
        }
        return binderWrapper;
    }

    /**
     * Not cached here; InputManagerGlobal is itself the framework's process-wide instance.
     */
    public InputManagerGlobal getInputManager() {
        return InputManagerGlobal.getInstance();
    }

    public PowerManager getPowerManager() {
        Context context = CastContextProvider.getInstance().getContext();
        // Null while CastContextProvider holds no context; not cached, so each call asks the
        // context again.
        return context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public ClipboardManager getClipboardManager() {
        Context context = CastContextProvider.getInstance().getContext();
        return context == null ? null : (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public synchronized RotationManager getRotationManager() {
        if (rotationManager == null) {
            rotationManager = new RotationManager(getService(Context.WINDOW_SERVICE, "android.view.IWindowManager"));
        }
        return rotationManager;
    }

    /** A task of the phone is in split-screen windowing mode. */
    public static boolean isInSplitScreenMode() {
        // Static and needs no context; false when the task service or the method can't be reached.
        return queryTaskManager("isInSplitScreenWindowingMode");
    }

    /** A task of the phone is in a freeform (floating) window. */
    public boolean isInFreeformWindowMode(Context context) {
        // The context is only checked for null and otherwise unused; a null context gives false
        // without any query.
        return context != null && queryTaskManager("isInFreeformWindowingMode");
    }

    private static boolean queryTaskManager(String method) {
        IInterface service = getService(Context.ACTIVITY_TASK_SERVICE, "android.app.IActivityTaskManager");
        if (service == null) {
            return false;
        }
        try {
            // Calls the named method with no arguments; a null result throws while unboxing, which
            // is caught below and also ends as false.
            return (Boolean) service.getClass().getMethod(method).invoke(service);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Failures here are not logged, unlike in getService.
            return false;
        }
    }

    /** Freezes the rotation of a display (the phone's own or the cast one) or lets it go. */
    public static final class RotationManager {
        /**
         * Null when the window service lookup failed; invoke then does nothing.
         */
        private final IInterface windowManager;

        RotationManager(IInterface windowManager) {
            this.windowManager = windowManager;
        }

        public void setRotation(int rotation, boolean mainScreen) {
            // Passes display id 0 when mainScreen is true and -1 otherwise, together with the
            // requested rotation.
            invoke("freezeDisplayRotation", mainScreen ? 0 : -1, rotation);
        }

        public void resetRotation(int rotation) {
            // Always thaws display 0; the rotation only reaches overloads that take it.
            invoke("thawDisplayRotation", 0, rotation);
        }

        /**
         * Finds the first public method with this name and passes as many of displayId, rotation
         * and TAG as its parameter count asks for, so freezeDisplayRotation(int, int) gets
         * (displayId, rotation).
         */
        private void invoke(String name, int displayId, int rotation) {
            if (windowManager == null) {
                return;
            }
            try {
                for (Method method : windowManager.getClass().getMethods()) {
                    if (!method.getName().equals(name)) {
                        continue;
                    }
                    Class<?>[] types = method.getParameterTypes();
                    if (types.length == 1) {
                        method.invoke(windowManager, displayId);
                    } else if (types.length == 2 && types[1] == int.class) {
                        method.invoke(windowManager, displayId, rotation);
                    } else if (types.length == 3) {
                        method.invoke(windowManager, displayId, rotation, TAG);
                    }
                    // Returns after the first name match even when no branch fit, such as two
                    // parameters with a non-int second, in which case nothing is called.
                    return;
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                // Logged and swallowed; the caller isn't told the call failed.
                EasyLog.error(TAG, name, e);
            }
        }
    }
}
