/*
 * Wraps a window manager binder interface and reaches its hidden methods by reflection on the
 * object's runtime class. It covers drag-event injection, screen lock, rotation freeze, thaw and
 * query, rotation watchers, touchable window lookup and per-display IME visibility. Handles for
 * drag dispatch, lock, window lookup and the three rotation calls are looked up on first use and
 * cached in fields, while the watcher and IME calls look theirs up on every call. Most methods log
 * and swallow reflection failures and return a fallback, but getRotation rethrows failures as an
 * AssertionError. rotateDevice chains isRotationFrozen, getRotation, freezeRotation and
 * thawRotation to switch between portrait and landscape.
 */
package com.vivo.castsdk.common.wrappers;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Bundle;
import android.os.IInterface;
import android.view.DragEvent;
import android.view.IRotationWatcher;
import android.view.Surface;

import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls the window manager service through reflection.
 */
public final class WindowManagerEx {

    private static final String TAG = "WindowManagerEx";
    /**
     * Cached reflective handles, null until the matching public method first needs them; each is
     * resolved from the manager's runtime class and then reused.
     */
    private Method dispatchDragEvent;
    private Method lockNow;
    private Method freezeRotationMethod;
    private Method isRotationFrozenMethod;
    private Method thawRotationMethod;
    private Method getTouchableWindowTitleAtPoint;

    /**
     * Binder interface of the window manager service; every call is invoked on it and every method
     * is looked up on its runtime class.
     */
    private final IInterface manager;

    public WindowManagerEx(IInterface manager) {
        this.manager = manager;
    }

    /**
     * Maps a DragEvent action to its constant name, used only for log output; any other value
     * yields "unknown".
     */
    private String actionToString(int action) {
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                return "ACTION_DRAG_STARTED";
            case DragEvent.ACTION_DRAG_LOCATION:
                return "ACTION_DRAG_LOCATION";
            case DragEvent.ACTION_DROP:
                return "ACTION_DROP";
            case DragEvent.ACTION_DRAG_ENDED:
                return "ACTION_DRAG_ENDED";
            case DragEvent.ACTION_DRAG_ENTERED:
                return "ACTION_DRAG_ENTERED";
            case DragEvent.ACTION_DRAG_EXITED:
                return "ACTION_DRAG_EXITED";
            default:
                return "unknown";
        }
    }

    /**
     * Resolves freezeRotation(int) once and caches it; a NoSuchMethodException propagates to
     * freezeRotation, which logs it.
     */
    private Method getFreezeRotationMethod() throws NoSuchMethodException {
        if(freezeRotationMethod == null) {
            freezeRotationMethod =  manager.getClass().getMethod("freezeRotation", Integer.TYPE);
        }
        return freezeRotationMethod;
    }

    /**
     * Same lazy lookup for the no-argument isRotationFrozen; a missing method propagates to the
     * caller.
     */
    private Method getIsRotationFrozenMethod() throws NoSuchMethodException {
        if(isRotationFrozenMethod == null) {
            isRotationFrozenMethod =  manager.getClass().getMethod("isRotationFrozen");
        }
        return isRotationFrozenMethod;
    }

    /**
     * Same lazy lookup for the no-argument thawRotation.
     */
    private Method getThawRotationMethod() throws NoSuchMethodException {
        if(thawRotationMethod == null) {
            thawRotationMethod =  manager.getClass().getMethod("thawRotation");
        }
        return thawRotationMethod;
    }

    /**
     * Dispatches a drag event at the given position, either through the screen core SDK or
     * through the window manager's dispatchDragEvent.
     *
     * @param action         The drag event action
     * @param x              The drag event x position
     * @param y              The drag event y position
     * @param description    The clip description of the dragged data
     * @param data           The dragged data
     * @param useWindowTitle Whether the event targets the window named by windowTitle
     * @param windowTitle    Title of the target window; required when useWindowTitle is set
     */
    public void dispatchDragEvent(int action, int x, int y, ClipDescription description,
                                  ClipData data, boolean useWindowTitle, String windowTitle) {
        // Every argument is logged before any check, so rejected calls still appear in the log.
        EasyLog.a(TAG, "dispatchDragEvent action:" + actionToString(action) + ",x:" + x
                + ",y:" + y);
        EasyLog.a(TAG, "dispatchDragEvent ClipDescription:" + description);
        EasyLog.a(TAG, "dispatchDragEvent ClipData:" + data);
        EasyLog.a(TAG, "dispatchDragEvent useWindowTitle:" + useWindowTitle + ",windowTitle:" + windowTitle);
        // A title-targeted drag with no title is rejected here, so neither dispatch path is called
        // with useWindowTitle set and a null title.
        if (useWindowTitle && windowTitle == null) {
            EasyLog.d(TAG, "dispatchDragEvent useWindowTitle but got null window title!");
            return;
        }
        // On the screen core SDK path the event goes to VivoCommonApiUtil.commitContent, which
        // receives the title but not the useWindowTitle flag.
        if (GlobalSettings.isUseScreenCoreSdkAndroidT()) {
            EasyLog.a(TAG, "dispatchDragEvent isUseScreenCoreSdkAndroidT");
            VivoCommonApiUtil.commitContent(action, x, y, description, data, windowTitle);
        } else {
            try {
                // The seven-argument dispatchDragEvent signature is looked up once; if the manager
                // lacks it or the call throws, the exception is logged and the event is not
                // delivered.
                if (dispatchDragEvent == null) {
                    dispatchDragEvent = manager.getClass().getMethod("dispatchDragEvent",
                            int.class, int.class, int.class, ClipDescription.class, ClipData.class,
                            boolean.class, String.class);
                }
                dispatchDragEvent.invoke(manager, action, x, y, description, data, useWindowTitle, windowTitle);
            } catch (Exception e) {
                EasyLog.e(TAG, "dispatchDragEvent error", e);
            }
        }
    }

    public void freezeRotation(int rotation) {
        try {
            // The rotation is boxed and passed to freezeRotation(int); reflection failures are
            // only logged.
            getFreezeRotationMethod().invoke(manager, rotation);
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
            EasyLog.d(TAG, "Could not invoke freeze method:" + e.getMessage());
        }
    }

    /**
     * Falls back to getDefaultDisplayRotation when getRotation is not available.
     */
    public int getRotation() {
        EasyLog.a(TAG, "getRotation");
        try {
            Class clazz = manager.getClass();
            // getRotation is tried first, and getDefaultDisplayRotation only when getRotation does
            // not exist on the manager.
            try {
                return (Integer) manager.getClass().getMethod("getRotation").invoke(manager);
            } catch (NoSuchMethodException e) {
                return (Integer) clazz.getMethod("getDefaultDisplayRotation").invoke(manager);
            }
        } catch (Exception e) {
            // Any other failure, including a missing fallback method, becomes an unchecked
            // AssertionError that reaches callers such as rotateDevice.
            throw new AssertionError(e);
        }
    }

    public String getTouchableWindowTitleAtPoint(int x, int y) {
        try {
            if (getTouchableWindowTitleAtPoint == null) {
                // The lookup is cached after the first success; any failure, including a result
                // that fails the String cast, is logged and null is returned.
                getTouchableWindowTitleAtPoint = manager.getClass().getMethod(
                        "getTouchableWindowTitleAtPoint", new Class[]{int.class, int.class});
            }
            String ret = (String) getTouchableWindowTitleAtPoint.invoke(manager, x, y);
            EasyLog.a(TAG, "getTouchableWindowTitleAtPoint x:" + x + ",y:" + y + ",ret:" + ret);
            return ret;
        } catch (Exception e) {
            EasyLog.b(TAG, "getTouchableWindowTitleAtPoint error", e);
            return null;
        }
    }

    public boolean isRotationFrozen() {
        try {
            // A reflection failure reports false, so rotateDevice treats rotation as not frozen
            // and thaws after freezing.
            return (Boolean) getIsRotationFrozenMethod().invoke(manager);
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
            EasyLog.d(TAG, "Could not invoke frozen method:" + e.getMessage());
            return false;
        }
    }

    public void lockNow() {
        try {
            if (lockNow == null) {
                lockNow = manager.getClass().getMethod("lockNow", Bundle.class);
            }

            // The null Bundle is wrapped in an array so it is passed as the one argument; passing
            // null directly would be read as an empty argument list and fail the one-parameter
            // call.
            lockNow.invoke(manager, new Object[]{null});
            EasyLog.a(TAG, "lockNow excute");
        } catch (Exception e) {
            EasyLog.b(TAG, "lockNow error", e);
        }
    }

    public int registerRotationWatcher(IRotationWatcher watcher, int displayId) {
        EasyLog.c(TAG, "registerRotationWatcher displayId: ", displayId);
        // Stays -1 unless the invoked method returns an Integer, so a null result or any failure
        // both give -1.
        int registerResult = -1;
        try {
            Object result = null;
            Class clazz = manager.getClass();
            try {
                // Display 0 uses the one-argument watchRotation and other displays use the
                // two-argument form with the display id.
                if (displayId == 0) {
                    Method method =
                            clazz.getMethod("watchRotation", IRotationWatcher.class);
                    result = method.invoke(manager, watcher);
                } else {
                    Method method =
                            clazz.getMethod("watchRotation", IRotationWatcher.class,
                                    int.class);
                    result = method.invoke(manager, watcher, displayId);
                }
            } catch (NoSuchMethodException e) {
                Method method =
                        clazz.getMethod("watchRotation", IRotationWatcher.class,
                                int.class);
                result = method.invoke(manager, watcher, displayId);
            }
            if (result instanceof Integer) {
                registerResult = (Integer) result;
                EasyLog.j(TAG, "registration success registerResult:", registerResult);
            }
        } catch (Exception e) {
            EasyLog.b(TAG, "registerRotationWatcher exception：", e);
        }
        return  registerResult;
    }

    public void removeRotationWatcher(IRotationWatcher watcher) {
        // A null watcher is ignored before any reflection is done.
        if (watcher == null) {
            EasyLog.a(TAG, "removeRotationWatcher watcher is null.");
            return;
        }
        EasyLog.c(TAG, "removeRotationWatcher watcher ", watcher);
        try {
            // Looked up on every call rather than cached; failures are only logged.
            Method method = manager.getClass().getMethod("removeRotationWatcher",
                    IRotationWatcher.class);
            method.invoke(manager, watcher);
        } catch (Exception e) {
            EasyLog.b(TAG, "removeRotationWatcher exception：", e);
        }
    }

    public void rotateDevice() {
        // Read before freezing so the earlier state is known; when rotation was not frozen,
        // thawRotation runs after the freeze.
        boolean accelerometerRotation = !isRotationFrozen();
        // The & binds tighter than ^, so this is (rotation & 1) ^ 1: ROTATION_0 (0) and
        // ROTATION_180 (2) give 1, while ROTATION_90 (1) and ROTATION_270 (3) give 0, which
        // switches between portrait and landscape.
        int newRotation = getRotation() & 0x01 ^ 0x01;
        EasyLog.h(TAG, "rotation requested: " + (newRotation == Surface.ROTATION_0 ?
                "portrait" : "landscape"));
        freezeRotation(newRotation);
        if (accelerometerRotation) {
            thawRotation();
        }
    }

    public void setShouldShowIme(int displayId, boolean flag) {
        EasyLog.c(TAG, "setShouldShowIme displayId ", displayId, ", flag ", flag);
        try {
            Class clazz = manager.getClass();
            // Looked up on every call; failures are only logged.
            Method method = clazz.getMethod("setShouldShowIme", int.class, boolean.class);
            method.invoke(manager, displayId, flag);
        } catch (Exception e) {
            EasyLog.b(TAG, "setShouldShowIme exception：", e);
        }
    }

    public void thawRotation() {
        try {
            // Failures are only logged, so rotateDevice does not learn whether the thaw happened.
            getThawRotationMethod().invoke(manager);
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
            EasyLog.d(TAG, "Could not invoke thaw method:" + e.getMessage());
        }
    }

}
