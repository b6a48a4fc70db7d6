/*
 * Holds the process-wide presentation flags in static fields that the cast manager's event
 * handlers set and its UI refresh reads. Each flag is -1 until first set, then 2 when on and 1
 * when off. The is-checks therefore treat both -1 and 1 as off.
 */
package app.presentation;

import com.vivo.upnpserver.utils.LogUtils2;

public class PresentationStatus {
    private static int pwdStatus = -1;
    private static int secureStatus = -1;
    private static int screenLockStatus = -1;
    private static int flipTipStatus = -1;
    /**
     * Current overlay code; it starts at 9, which the refresh logs as normal, and changes only
     * through setCurrentStatus.
     */
    private static int currentStatus = 9;

    public static int getCurrentStatus() {
        return currentStatus;
    }

    /**
     * Raw value, so callers can tell never-set (-1) from cleared (1).
     */
    public static int getPwdStatus() {
        return pwdStatus;
    }

    public static int getSecureStatus() {
        return secureStatus;
    }

    public static boolean isFlipTipStatus() {
        return flipTipStatus == 2;
    }

    public static boolean isPwdStatus() {
        return pwdStatus == 2;
    }

    public static boolean isScreenLockStatus() {
        return screenLockStatus == 2;
    }

    public static boolean isSecureStatus() {
        return secureStatus == 2;
    }

    public static void setCurrentStatus(int status) {
        LogUtils2.i("PresentationValueStatus", "setCurrentStatus status:" + status);
        currentStatus = status;
    }

    /**
     * Every setter stores only 1 or 2, so once set, a flag never returns to -1.
     */
    public static void setFlipTipStatus(boolean isFlipTipStatus) {
        LogUtils2.i("PresentationValueStatus", "setFlipTipStatus status:" + isFlipTipStatus);
        if (isFlipTipStatus) {
            flipTipStatus = 2;
        } else {
            flipTipStatus = 1;
        }
    }

    public static void setPwdStatus(boolean isPwdStatus) {
        LogUtils2.i("PresentationValueStatus", "setPwdStatus status:" + isPwdStatus);
        if (isPwdStatus) {
            pwdStatus = 2;
        } else {
            pwdStatus = 1;
        }
    }

    public static void setScreenLockStatus(boolean isScreenLockStatus) {
        LogUtils2.i("PresentationValueStatus", "setScreenLockStatus status:" + isScreenLockStatus);
        if (isScreenLockStatus) {
            screenLockStatus = 2;
        } else {
            screenLockStatus = 1;
        }
    }

    public static void setSecureStatus(boolean isSecureStatus) {
        LogUtils2.i("PresentationValueStatus", "setSecureStatus status:" + isSecureStatus);
        if (isSecureStatus) {
            secureStatus = 2;
        } else {
            secureStatus = 1;
        }
    }
}
