/*
 * Bridges drag-and-drop, clipboard and related cross-device events from the system into one
 * DragMonitorCallback. startNew/stopNew register the prebuilt IVivoDragEventListener stub with the
 * cast manager from ApiFactory. startOld/stopOld install an IEasyShareController stub through a
 * reflectively found setEasyShareController on the activity manager, and clear it by installing
 * null. The old stub maps its events onto the listener methods; for example, a drag started from
 * the PC becomes notifyDragState with action 1. Every handler copies the callback field into a
 * local first, so events with no callback are dropped or answered false, and setCallback needs no
 * re-registration.
 */
package com.vivo.sdk.vivocastsdk.monitor;

import android.app.IDragController;
import android.app.IEasyShareController;
import android.content.ClipData;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.inputmethod.CursorAnchorInfo;

import java.lang.reflect.Method;

import vivo.cast.api.ApiFactory;
import callback.DragMonitorCallback;
import app.brinotix.ReflectionUtils2;
import app.brinotix.BrinoTixLog;
import vivo.app.vivocast.IVivoDragEventListener;

public class DragMonitor<T> extends AbsMonitor<T, DragMonitorCallback> {

    private static final String TAG = "DragMonitor";
    /**
     * Stub installed by startOld. It is built once and reused on later starts until stopOld clears
     * it, after which the next startOld builds a new one.
     */
    private IEasyShareController oldStub = null;
    /**
     * Cached reflective handle, shared by the install and clear calls; it stays null until a
     * lookup succeeds.
     */
    private Method setEasyShareController;
    /**
     * Event receiver, written by setCallback. Handlers assign it to an IVivoDragEventListener
     * local, which compiles only because DragMonitorCallback is a subtype of that interface.
     * Methods such as notifyTaskSecure or notifyPwdMode need the DragMonitorCallback type.
     */
    DragMonitorCallback callback;
    /**
     * These action codes have the same values as the android.view.DragEvent constants of the same
     * names.
     */
    private static final int  ACTION_DRAG_STARTED = 1;

    private static final int  ACTION_DRAG_LOCATION = 2;

    private static final int  ACTION_DRAG_ENDED = 4;

    /**
     * Action: drag pointer has entered a view
     */
    private static final int ACTION_DRAG_ENTERED = 5;

    /**
     * Action: drag pointer has exited a view
     */
    private static final int ACTION_DRAG_EXITED = 6;

    /**
     * Built with the monitor, so it is never null and stopNew can unregister it unconditionally.
     * Each method copies callback into a local so the null check and the call see the same
     * reference even if setCallback runs on another thread in between.
     */
    IVivoDragEventListener.Stub newStub = new IVivoDragEventListener.Stub() {

        @Override
        public void customAction(Bundle extras) throws RemoteException {
            IVivoDragEventListener callback1 = callback;
            if (callback1 != null) {
                callback1.customAction(extras);
            }
        }

        @Override
        public void notifyClientReady(boolean isClientReady) throws RemoteException {
            BrinoTixLog.debug(TAG, "notifyClientReady:" + isClientReady);
            IVivoDragEventListener callback1 = callback;
            if (callback1 != null) {
                callback1.notifyClientReady(isClientReady);
            }
        }

        @Override
        public void notifyCursorAnchorInfo(CursorAnchorInfo info) throws RemoteException {
            BrinoTixLog.debug(TAG, "notifyCursorAnchorInfo:" + info);
            IVivoDragEventListener callback1 = callback;
            if (callback1 != null) {
                callback1.notifyCursorAnchorInfo(info);
            }
        }

        @Override
        public void notifyDragResult(int action, boolean result, String lastWindow) throws RemoteException {
            BrinoTixLog.debug(TAG, "notifyDragResult: what=" + action + ", result=" + result + ", packageName=" + lastWindow);
            IVivoDragEventListener callback1 = callback;
            if (callback1 != null) {
                callback1.notifyDragResult(action, result, lastWindow);
            }
        }

        @Override
        public void notifyDragStartedFromRemote(float x, float y, ClipData data) throws RemoteException {
            IVivoDragEventListener callback1 = callback;
            if (callback1 != null) {
                callback1.notifyDragStartedFromRemote(x, y, data);
            }
        }

        @Override
        public void notifyDragState(int event, int x, int y, ClipData data) throws RemoteException {
            BrinoTixLog.debug(TAG, "notifyDragState what:" + event + " x=" + x + ", y=" + y + ", data=" + data);
            IVivoDragEventListener callback1 = callback;
            if (callback1 != null) {
                callback1.notifyDragState(event, x, y, data);
            }
        }

        @Override
        public void notifyDropStartedFromRemote(int x, int y, ClipData data) throws RemoteException {
            IVivoDragEventListener callback1 = callback;
            if (callback1 != null) {
                callback1.notifyDropStartedFromRemote(x, y, data);
            }
        }

        @Override
        public void notifyPrimaryClip(ClipData data) throws RemoteException {
            BrinoTixLog.debug(TAG, "notifyPrimaryClip: data=" + data);
            IVivoDragEventListener callback1 = callback;
            if (callback1 != null) {
                callback1.notifyPrimaryClip(data);
            }
        }

        // This interface supplies no target window, so null is both logged and passed as
        // lastWindow while secure passes through; the old stub's version does the reverse.
        @Override
        public void notifyShouldHandleDrop(int x, int y, ClipData data, boolean secure) {
            BrinoTixLog.debug(TAG, "notifyShouldHandleDrop x:" + x + " y:" + y + " data:" + data + " lastwindow:" + null);
            DragMonitorCallback callback1 = callback;
            if (callback1 != null) {
                callback1.notifyShouldHandleDrop(x, y, data, secure, null);
            }
        }
    };

    public DragMonitor(DragMonitorCallback callback) {
        super(callback);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Installs stub, or clears the controller when given null, on the activity manager object from
     * ReflectionUtils2. With no manager it returns after a verbose log. Any reflective failure,
     * such as a missing method, is logged and swallowed, so callers get no signal that
     * installation failed.
     */
    public void setEasyShareController(IEasyShareController stub) {
        try {
            IInterface activityManagerObject = ReflectionUtils2.getActivityManager();
            if (activityManagerObject == null) {
                BrinoTixLog.verbose(TAG, "activityManager == null");
                return;
            }
            // The lookup runs only while the cache is empty; a NoSuchMethodException leaves it
            // empty, so the next call tries the lookup again.
            if (setEasyShareController == null) {
                setEasyShareController = activityManagerObject.getClass().getMethod("setEasyShareController", IEasyShareController.class);
            }
            if (setEasyShareController == null) {
                BrinoTixLog.verbose(TAG, "setEasyShareController == null");
                return;
            }
            setEasyShareController.invoke(activityManagerObject, stub);
        } catch (Exception e) {
            BrinoTixLog.errorWithThrowable(TAG, "setEasyShareController error", e);
        }
    }

    @Override
    protected void startNew() {
        // Exceptions from the cast manager reach the caller; nothing here catches them.
        ApiFactory.getCastManager().registerVivoDragEventListener(newStub);
    }

    @Override
    protected void startOld() {
        if (oldStub == null) {
            // When startOld runs again without a stopOld in between, this check keeps the existing
            // stub, so the activity manager receives the same binder object again.
            oldStub = new IEasyShareController.Stub() {
                @Override
                public void notifyClientReady(boolean isClientReady) throws RemoteException {
                    BrinoTixLog.debug(TAG, "notifyClientReady:" + isClientReady);
                    IVivoDragEventListener callback1 = callback;
                    if (callback1 != null) {
                        callback1.notifyClientReady(isClientReady);
                    }
                }

                @Override
                public void notifyCursorAnchorInfo(CursorAnchorInfo info) throws RemoteException {
                    BrinoTixLog.debug(TAG, "notifyCursorAnchorInfo:" + info);
                    IVivoDragEventListener callback1 = callback;
                    if (callback1 != null) {
                        callback1.notifyCursorAnchorInfo(info);
                    }
                }

                @Override
                public void notifyDragResult(int action, boolean result, String lastWindow) throws RemoteException {
                    BrinoTixLog.debug(TAG, "notifyDragResult: action=" + action + ", result=" + result + ", packageName=" + lastWindow);
                    IVivoDragEventListener callback1 = callback;
                    if (callback1 != null) {
                        callback1.notifyDragResult(action, result, lastWindow);
                    }
                }

                // The listener has no separate drag-start method, so a PC drag start is reported
                // as a drag state change with ACTION_DRAG_STARTED (1) at the given coordinates.
                @Override
                public void notifyDragStartedFromPC(int x, int y, ClipData data) throws RemoteException {
                    BrinoTixLog.debug(TAG, "notifyDragStartedFromPC: x=" + x + ", y=" + y + ", data=" + data);
                    IVivoDragEventListener callback1 = callback;
                    if (callback1 != null) {
                        callback1.notifyDragState(ACTION_DRAG_STARTED, x, y, data);
                    }
                }

                // Forwarded as a remote drop start; lastWindow is only logged because the listener
                // method has no parameter for it.
                @Override
                public void notifyDropStartedFromPC(int x, int y, ClipData data, String lastWindow) throws RemoteException {
                    BrinoTixLog.debug(TAG, "notifyDropStartedFromPC x:" + x + " y:" + y + " data:" + data + " lastwindow:" + lastWindow);
                    IVivoDragEventListener callback1 = callback;
                    if (callback1 != null) {
                        callback1.notifyDropStartedFromRemote(x, y, data);
                    }
                }

                @Override
                public void notifyForceBrightnessOffStateChanged(boolean isOff) {
                    BrinoTixLog.debug(TAG, "notifyForceBrightnessOffStateChanged: isOff=" + isOff);
                    DragMonitorCallback callback1 = callback;
                    if (callback1 != null) {
                        callback1.notifyForceBrightnessOffStateChanged(isOff);
                    }
                }

                @Override
                public void notifyInterceptMotionEventInForceBrightnessOffState(MotionEvent event) {
                    BrinoTixLog.debug(TAG, "notifyInterceptMotionEventInForceBrightnessOffState: event=" + event);
                    DragMonitorCallback callback1 = callback;
                    if (callback1 != null) {
                        callback1.notifyInterceptMotionEventInForceBrightnessOffState(event);
                    }
                }

                @Override
                public void notifyPrimaryClip(ClipData data) throws RemoteException {
                    BrinoTixLog.debug(TAG, "notifyPrimaryClip: data=" + data);
                    IVivoDragEventListener callback1 = callback;
                    if (callback1 != null) {
                        callback1.notifyPrimaryClip(data);
                    }
                }

                @Override
                public void notifyPwdMode(boolean isPwdMode) {
                    DragMonitorCallback callback1 = callback;
                    if (callback1 != null) {
                        callback1.notifyPwdMode(isPwdMode);
                    }
                }

                // Returns the callback's decision, with secure fixed to false and the caller's
                // lastWindow passed through; with no callback the answer is false.
                @Override
                public boolean notifyShouldHandleDrop(int x, int y, ClipData data, String lastWindow) {
                    BrinoTixLog.debug(TAG, "notifyShouldHandleDrop x:" + x + " y:" + y + " data:" + data + " lastwindow:" + lastWindow);
                    DragMonitorCallback callback1 = callback;
                    if (callback1 != null) {
                        return callback1.notifyShouldHandleDrop(x, y, data, false, lastWindow);
                    }
                    return false;
                }

                @Override
                public void notifyTaskSecure(boolean isSecure) {
                    BrinoTixLog.debug(TAG, "notifyTaskSecure: isSecure=" + isSecure);
                    DragMonitorCallback callback1 = callback;
                    if (callback1 != null) {
                        callback1.notifyTaskSecure(isSecure);
                    }
                }

                // The controller is only logged, neither stored nor forwarded.
                @Override
                public void setDragController(IDragController drag) {
                    BrinoTixLog.debug(TAG, "setDragController:" + drag);
                }
            };
        }
        setEasyShareController(oldStub);
    }

    @Override
    protected void stopNew() {
        // newStub is never null, so this unregister call is made even if startNew never ran.
        ApiFactory.getCastManager().unregisterVivoDragEventListener(newStub);
    }

    @Override
    protected void stopOld() {
        // Dropping the cached stub makes the next startOld build a fresh one. The manager is then
        // cleared by installing null, and any failure is only logged.
        oldStub = null;
        setEasyShareController(null);
    }

    @Override
    public DragMonitorCallback geteCallback() {
        // Returns what setCallback stored, possibly null.
        return callback;
    }

    @Override
    public void setCallback(DragMonitorCallback callback) {
        this.callback = callback;
    }
}
