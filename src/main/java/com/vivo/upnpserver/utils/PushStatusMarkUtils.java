/*
 * Tracks floating-ball state in static fields and drives the floating-ball service from status
 * changes. sCurrentStatus records the status passed with the last show request through the status
 * methods, and hide requests act only when they carry that same status, so a hide for an older
 * status leaves a ball shown for a newer one. Showing starts FloatingBallService, falling back to
 * BackgroundFloatingBall if starting throws; once the service is marked live, the status methods
 * show and hide it by posting ToolsVisibilityEvent instead. isMarking, setMarking, getMarkType,
 * markPushStatus and markAudioStatus forward to the floating-ball methods.
 */
package com.vivo.upnpserver.utils;

import android.content.Intent;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.view.floatingball.FloatingBallService;

import app.floatball.BackgroundFloatingBall;
import app.gardalor.GardaLorHelper;
import event.ToolsVisibilityEvent;
import history.HistoryManager;
import callback.ScreenResult;

public class PushStatusMarkUtils {
    private static final String TAG = "PushStatusMarkUtils";
    /**
     * Stays -1 until the first show request through changeFloatingBallStatus or
     * updateFloatingBallStatus; hide requests compare against it.
     */
    private static int sCurrentStatus = -1;
    private static boolean sFloatingBallHidden = false;
    private static boolean sFloatingBallServiceLive = false;

    /**
     * A show request starts the service and returns without recording status. A hide request acts
     * only when status equals sCurrentStatus: it stops the service if marked live, else stops
     * BackgroundFloatingBall. Example: after a show with status 2, a hide with status 1 only logs.
     */
    public static void changeFloatingBallService(boolean isHide, int status) {
        Logger2.i(TAG, " changeFallingBallService " + isHide);
        Intent service = new Intent(UpnpApplication.getInstance().getApplicationContext(),
                FloatingBallService.class);
        if (!isHide) {
            try {
                UpnpApplication.getInstance().getApplicationContext().startService(service);
                return;
            } catch (Exception e) {
                Logger2.logError(TAG, " changeFallingBallService()  e = ", e);
                BackgroundFloatingBall.getInstance().start();
                return;
            }
        }
        if (sCurrentStatus == status) {
            if (sFloatingBallServiceLive) {
                UpnpApplication.getInstance().getApplicationContext().stopService(service);
            } else {
                BackgroundFloatingBall.getInstance().stop();
            }
        } else {
            Logger2.i(TAG, " changeFallingBallService else sCurrentStatus != status");
        }
    }

    /**
     * Hide posts ToolsVisibilityEvent(true) only when the service is live and status matches the
     * recorded one; a service that is not live is left alone.
     */
    public static void changeFloatingBallStatus(boolean isHide, int status) {
        Logger2.i(TAG, "   folatingball  is hide = " + isHide
                + " sFollatingBallServiceLive " + sFloatingBallServiceLive + " status: " + status);
        if (isHide) {
            if (sFloatingBallServiceLive) {
                if (sCurrentStatus == status) {
                    EventBus.c().f(new ToolsVisibilityEvent(true));
                } else {
                    Logger2.i(TAG, " changeFollatingBallStatus sCurrentStatus != status" + sCurrentStatus);
                }
            }
        } else {
            // Status is recorded before the checks below, so even a skipped show updates the
            // status that later hides must match.
            sCurrentStatus = status;
            ScreenResult screenResult = HistoryManager.getInstance(UpnpApplication.getInstance()).getScreenResult();
            // Skip the show while a screen result view is attached, or while GardaLorHelper is
            // running and the ball is hidden.
            if (screenResult == null || screenResult.getView() == null || !screenResult.getView().isAttachedToWindow()) {
                if (!GardaLorHelper.getInstance().isMirroring() || !isFloatingBallHidden()) {
                    // A ball not yet live is started through the service; a live one is asked to
                    // show by posting ToolsVisibilityEvent(false), unless it is marked hidden.
                    if (!sFloatingBallServiceLive) {
                        changeFloatingBallService(false, status);
                    } else if (!sFloatingBallHidden) {
                        EventBus.c().f(new ToolsVisibilityEvent(false));
                    }
                }
            }
        }
    }

    /**
     * Same as changeFloatingBallStatus but without the screen result and GardaLorHelper checks.
     */
    public static void updateFloatingBallStatus(boolean isHide, int status) {
        Logger2.i(TAG, "   folatingball  is hide = " + isHide + " sFollatingBallServiceLive " + sFloatingBallServiceLive);
        // Hide is a no-op unless the service is live and status equals the recorded one.
        if (isHide) {
            if (!sFloatingBallServiceLive || sCurrentStatus != status) {
                return;
            }
            EventBus.c().f(new ToolsVisibilityEvent(true));
            return;
        }
        sCurrentStatus = status;
        if (!sFloatingBallServiceLive) {
            changeFloatingBallService(false, status);
        } else if (!sFloatingBallHidden) {
            EventBus.c().f(new ToolsVisibilityEvent(false));
        }
    }

    public static int getCurrentStatus() {
        return sCurrentStatus;
    }

    public static boolean isFloatingBallServiceLive() {
        return sFloatingBallServiceLive;
    }

    /**
     * Reads the status recorded by the last show request; -1 before any.
     */
    public static boolean isSpecialStatus() {
        return getCurrentStatus() == 3 || getCurrentStatus() == 4;
    }

    public static boolean isFloatingBallHidden() {
        return sFloatingBallHidden;
    }

    public static void setFloatingBallHidden(boolean isHide) {
        sFloatingBallHidden = isHide;
    }

    public static void setFloatingBallServiceLive(boolean serviceLive) {
        sFloatingBallServiceLive = serviceLive;
    }

    // The resolution-change path in UpnpApplication restarts a live floating ball with these:
    // hide the status, stop the ball, mark it not live, then show the status again.

    public static boolean isMarking() {
        return isFloatingBallServiceLive();
    }

    public static void setMarking(boolean marking) {
        setFloatingBallServiceLive(marking);
    }

    public static int getMarkType() {
        return getCurrentStatus();
    }

    public static void markPushStatus(boolean isHide, int status) {
        changeFloatingBallStatus(isHide, status);
    }

    public static void markAudioStatus(boolean isHide, int status) {
        changeFloatingBallService(isHide, status);
    }
}
