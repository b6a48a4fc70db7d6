/*
 * Calls hidden window-manager operations on a binder interface object by reflection: drag
 * dispatch, touchable-window lookup at a point, screen lock, rotation watching and IME display
 * settings. Each method looks up its target by name and parameter types on the object's runtime
 * class, then invokes it. Every exception is caught and logged rather than thrown, so failures
 * show only as logs or default results (null, -1). The drag, window-title and lock lookups are
 * cached in fields after their first success; the others are looked up on every call.
 */
package com.vivo.castmodule;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Bundle;
import android.os.IInterface;
import android.view.Display;
import android.view.DragEvent;
import android.view.IRotationWatcher;

import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;

public final class WindowManagerProxy {
    /**
     * The object every reflective call is invoked on, fixed at construction.
     */
    private final IInterface windowManager;
    /**
     * Null until the first successful getMethod; a failed lookup leaves it null, so the next call
     * retries.
     */
    private Method dispatchDragMethod;
    private Method touchableWindowTitleMethod;
    private Method lockNowMethod;
    public WindowManagerProxy(IInterface windowManager) {
        this.windowManager = windowManager;
    }

    /**
     * Used only to make drag logs readable; unlisted action codes log as "unknown".
     */
    private String getDragActionName(int action) {
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED: return "ACTION_DRAG_STARTED";
            case DragEvent.ACTION_DRAG_LOCATION: return "ACTION_DRAG_LOCATION";
            case DragEvent.ACTION_DROP: return "ACTION_DROP";
            case DragEvent.ACTION_DRAG_ENDED: return "ACTION_DRAG_ENDED";
            case DragEvent.ACTION_DRAG_ENTERED: return "ACTION_DRAG_ENTERED";
            case DragEvent.ACTION_DRAG_EXITED: return "ACTION_DRAG_EXITED";
        }
        return "unknown";
    }

    public void setDisplayImePolicy(int displayId) {
        EasyLog.info("WindowManagerEx", "setDisplayImePolicy displayId ", displayId);
        try {
            Method method = windowManager.getClass().getMethod("setDisplayImePolicy", int.class, int.class);
            // The second argument is always 0; the display id is passed through unchanged.
            method.invoke(windowManager, displayId, 0);
        } catch (Exception e) {
            EasyLog.error("WindowManagerEx", "setDisplayImePolicy exception：", e);
        }
    }

    public void dispatchDragEvent(int action, int x, int y,
                                  ClipDescription description, ClipData data, boolean t, String windowTitle) {
        EasyLog.debug("WindowManagerEx", "dispatchDragEvent action:" + getDragActionName(action) + ",x:"
                + x + ",y:" + y);
        EasyLog.debug("WindowManagerEx", "dispatchDragEvent ClipDescription:" + description);
        EasyLog.debug("WindowManagerEx", "dispatchDragEvent ClipData:" + data);
        EasyLog.debug("WindowManagerEx", "dispatchDragEvent useWindowTitle:" + t + ",windowTitle:" + windowTitle);

        // When t is true and windowTitle is null, the method returns before any call. The null
        // that getTouchableWindowTitleAtPoint returns on failure ends the dispatch here.
        if (t && null == windowTitle) {
            EasyLog.debug("WindowManagerEx", "dispatchDragEvent useWindowTitle but got null window title!");
            return;
        }
        // When this GlobalSettings check is on, the event goes to VivoCommonApiUtil.commitContent
        // and the reflective window-manager path is never used.
        if (GlobalSettings.isUseScreenCoreSdkAndroidT()) {
            EasyLog.debug("WindowManagerEx", "dispatchDragEvent isUseScreenCoreSdkAndroidT");
            VivoCommonApiUtil.commitContent(action, x, y, description, data, windowTitle);
            return;
        }
        try {
            if (dispatchDragMethod == null) {
                // Matches the exact seven-parameter signature with primitive int and boolean
                // types; invoke unwraps the boxed arguments to those types.
                dispatchDragMethod = windowManager.getClass().getMethod("dispatchDragEvent",
                        int.class, int.class, int.class, ClipDescription.class,
                        ClipData.class, boolean.class, String.class);
            }
            dispatchDragMethod.invoke(windowManager, action, x, y, description,
                    data, t, windowTitle);
        } catch (Exception e) {
            EasyLog.error("WindowManagerEx", "dispatchDragEvent error", e);
        }
    }

    public String getTouchableWindowTitleAtPoint(int x, int y) {
        try {
            if (touchableWindowTitleMethod == null) {
                touchableWindowTitleMethod = windowManager.getClass().getMethod("getTouchableWindowTitleAtPoint",
                        int.class, int.class);
            }
            String ret = (String) touchableWindowTitleMethod.invoke(windowManager, x, y);
            EasyLog.debug("WindowManagerEx", "getTouchableWindowTitleAtPoint x:" + x + ",y:"
                    + y + ",ret:" + ret);
            // The title can also be null if the window manager returns null, which looks the same
            // to callers as a failure.
            return ret;
        } catch (Exception e) {
            EasyLog.error("WindowManagerEx", "getTouchableWindowTitleAtPoint error", e);
        }
        return null;
    }

    public void lockNow() {
        try {
            if (lockNowMethod == null) {
                lockNowMethod = windowManager.getClass().getMethod("lockNow", Bundle.class);
            }
            // The single null is wrapped in an Object array because passing null directly as the
            // varargs argument would mean no arguments, and invoke would reject a call to a
            // one-parameter method.
            lockNowMethod.invoke(windowManager, new Object[]{null});
            EasyLog.debug("WindowManagerEx", "lockNow excute");
        } catch (Exception e) {
            EasyLog.error("WindowManagerEx", "lockNow error", e);
        }
    }

    public int registerRotationWatcher(IRotationWatcher watcher, int displayId) {
        EasyLog.info("WindowManagerEx", "registerRotationWatcher displayId: ", displayId);
        int result = -1;
        try {
            Class wmClass = windowManager.getClass();
            Object o = null;
            // The default display first tries the one-argument watchRotation and falls back to the
            // two-argument form only on NoSuchMethodException; other displays go straight to the
            // two-argument form.
            if (displayId == Display.DEFAULT_DISPLAY) {
                try {
                    Method watchRotationMethod = wmClass.getMethod("watchRotation", IRotationWatcher.class);
                    o = watchRotationMethod.invoke(windowManager, watcher);
                } catch (NoSuchMethodException e) {
                    // Fall back to the display-aware signature
                    Method watchRotationMethod = wmClass.getMethod("watchRotation", IRotationWatcher.class, int.class);
                    o = watchRotationMethod.invoke(windowManager, watcher, displayId);
                }
            } else {
                Method watchRotationMethod = wmClass.getMethod("watchRotation",
                        IRotationWatcher.class, int.class);
                o = watchRotationMethod.invoke(windowManager, watcher, displayId);
            }
            // A null or non-Integer return leaves result at -1, the same as a failure, so callers
            // cannot tell the two apart; an Integer 1 returns 1.
            if (o instanceof Integer) {
                Integer registerResult = (Integer) o;
                result = (int) registerResult;
                EasyLog.debug("WindowManagerEx", "registration success registerResult:", registerResult);
            }
        } catch (Exception e) {
            EasyLog.error("WindowManagerEx", "registerRotationWatcher exception：", e);
        }
        return result;
    }

    /**
     * Alias that delegates unchanged to registerRotationWatcher.
     */
    public int watchRotation(IRotationWatcher watcher, int displayId) {
        return registerRotationWatcher(watcher, displayId);
    }

    public void removeRotationWatcher(IRotationWatcher watcher) {
        // A null watcher is logged and skipped without any reflective call.
        if (watcher == null) {
            EasyLog.debug("WindowManagerEx", "removeRotationWatcher watcher is null.");
            return;
        }
        EasyLog.info("WindowManagerEx", "removeRotationWatcher watcher ", watcher);
        try {
            // Looked up anew on every call, unlike the cached drag, title and lock lookups.
            Method method = windowManager.getClass().getMethod("removeRotationWatcher",
                    IRotationWatcher.class);
            method.invoke(windowManager, watcher);
        } catch (Exception e) {
            EasyLog.error("WindowManagerEx", "removeRotationWatcher exception：", e);
        }
    }

    public void setShouldShowIme(int displayId, boolean flag) {
        EasyLog.info("WindowManagerEx", "setShouldShowIme displayId ", displayId, ", flag ", flag);
        try {
            // Also looked up on every call; displayId and flag pass through as given.
            Method method = windowManager.getClass().getMethod("setShouldShowIme", int.class, boolean.class);
            method.invoke(windowManager, displayId, flag);
        } catch (Exception e) {
            EasyLog.error("WindowManagerEx", "setShouldShowIme exception：", e);
        }
    }
}
