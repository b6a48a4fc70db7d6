package app.vivo.shim;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.ResultReceiver;

import com.vivo.car.annotations.AndroidVersion;
import com.vivo.car.annotations.ApiVersion;
import com.vivo.car.annotations.VersionCheck;

import vivo.cast.api.ApiFactory;
import callback3.CallErrorListener;
import app.brinotix.BrinoTixLog;
import app.brinotix.VersionChecker;
import vivo.app.vivocast.VivoCastManager;

/**
 * Thin wrappers over the cast manager. Every method runs VersionChecker.checkVersion first and
 * forwards only when it returns 0. On any other result, a void method drops the call. A
 * value-returning method then returns a fixed default: 0, null or false. The listeners are used
 * only by the checker.
 */
public class CommonImpl {

    public CommonImpl() {
        BrinoTixLog.verbose("VivoCommonImpl", "init");
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public void commitInputText2(String text, int newCursorPosition,
                                 CallErrorListener... listener) {
        // The name handed to the checker is the cast manager method name, without this method's
        // trailing 2.
        int check_result = VersionChecker.checkVersion(
                0x1, -1, "commitInputText", listener);
        // This line logs only which check ran, not its result. A non-zero result shows up only
        // through the early return.
        BrinoTixLog.debug("VivoCommonImpl", "check_result:commitInputText");
        if (check_result != 0) {
            return;
        }
        ApiFactory.getCastManager().commitInputText(text, newCursorPosition);
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public void deleteSurroundingText2(int beforeLength, int afterLength,
                                       CallErrorListener... listener) {
        int check_result = VersionChecker.checkVersion(0x1,
                -1, "deleteSurroundingText", listener);
        BrinoTixLog.debug("VivoCommonImpl", "check_result:deleteSurroundingText");
        if (check_result != 0) {
            return;
        }
        ApiFactory.getCastManager().deleteSurroundingText(beforeLength,
                afterLength);
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public void dispatchDragEvent2(int eventId, int x, int y,
                                   ClipDescription description,
                                   ClipData clipData, String extra,
                                   CallErrorListener... listener) {
        int check_result = VersionChecker.checkVersion(
                0x1, -1, "dispatchDragEvent", listener);
        BrinoTixLog.debug("VivoCommonImpl", "check_result:dispatchDragEvent");
        if (check_result != 0) {
            return;
        }
        ApiFactory.getCastManager().dispatchDragEvent(eventId, x, y,
                description, clipData, extra);
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public int getFrameworkApiVersion(CallErrorListener... listener) {
        int check_result = VersionChecker.checkVersion(0x1,
                -1, "getFrameworkApiVersion", listener);
        BrinoTixLog.debug("VivoCommonImpl", "check_result:getFrameworkApiVersion");
        if (check_result != 0) {
            // A failed check returns 0, which a caller cannot tell apart from a reported version
            // of 0.
            return 0;
        }
        return ApiFactory.getCastManager().getSDKVersion();
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public String getRemoteWindowAtPoint2(int x, int y,
                                          CallErrorListener... listener) {
        int check_result = VersionChecker.checkVersion(0x1,
                -1, "getRemoteWindowAtPoint", listener);
        BrinoTixLog.debug("VivoCommonImpl", "check_result:getRemoteWindowAtPoint");
        if (check_result != 0) {
            // Null here means the check failed.
            return null;
        }
        return ApiFactory.getCastManager().getRemoteWindowAtPoint(x, y);
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public boolean hideSoftInputFromCast2(int flags,
                                          ResultReceiver resultReceiver,
                                          CallErrorListener... listener) {
        int check_result = VersionChecker.checkVersion(
                0x1, -1, "hideSoftInputFromCast", listener);
        BrinoTixLog.debug("VivoCommonImpl", "check_result:hideSoftInputFromCast");
        if (check_result != 0) {
            // False here comes from a failed check and looks the same as a false answer from the
            // cast manager.
            return false;
        }
        return ApiFactory.getCastManager().hideSoftInputFromCast(flags,
                resultReceiver);
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public boolean isFakePowerMode2(CallErrorListener... listener) {
        int check_result = VersionChecker.checkVersion(
                0x1, -1, "isFakePowerMode", listener);
        BrinoTixLog.debug("VivoCommonImpl", "check_result:isFakePowerMode");
        if (check_result != 0) {
            return false;
        }
        return ApiFactory.getCastManager().isFakePowerMode();
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public boolean isFeatureSupport2(String featureName,
                                     CallErrorListener... listener) {
        int check_result = VersionChecker.checkVersion(0x1,
                -1, "isFeatureSupport", listener);
        BrinoTixLog.debug("VivoCommonImpl", "check_result:isFeatureSupport");
        if (check_result != 0) {
            // A failed check reports the feature as unsupported.
            return false;
        }
        return ApiFactory.getCastManager().
                isFeatureSupport(featureName);
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public boolean isPasswordWindow2(int windowId,
                                     CallErrorListener... listener) {
        int check_result = VersionChecker.checkVersion(
                0x1, -1, "isPasswordWindow", listener);
        BrinoTixLog.debug("VivoCommonImpl", "check_result:isPasswordWindow");
        if (check_result != 0) {
            // A failed check reports the window as not a password window.
            return false;
        }
        return ApiFactory.getCastManager().
                isPasswordWindow(windowId);
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public boolean isSecureWindow2(int windowId,
                                   CallErrorListener... listener) {
        int check_result = VersionChecker.checkVersion(
                0x1, -1, "isSecureWindow", listener);
        BrinoTixLog.debug("VivoCommonImpl", "check_result:isSecureWindow");
        if (check_result != 0) {
            // A failed check reports the window as not secure.
            return false;
        }
        return ApiFactory.getCastManager().isSecureWindow(windowId);
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public boolean isSysSupportScreenShare(CallErrorListener... listener) {
        int check_result = VersionChecker.checkVersion(
                0x1, -1, "isSysSupportScreenShare", listener);
        BrinoTixLog.debug("VivoCommonImpl", "check_result:isSysSupportScreenShare");
        if (check_result != 0) {
            return false;
        }

        BrinoTixLog.debug("VivoCommonImpl", "isSysSupportScreenShare==========");

        // The returned manager is not used. The answer is the cast manager class's static
        // display-support field.
        ApiFactory.getCastManager();
        return VivoCastManager.SUPPORT_VIVO_DISPLAY;
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public void removeAllTask2(int taskId, boolean isResetFocus,
                               CallErrorListener... listener) {
        int check_result = VersionChecker.checkVersion(
                0x1, -1, "removeAllTask", listener);
        BrinoTixLog.debug("VivoCommonImpl", "check_result:removeAllTask");
        if (check_result != 0) {
            return;
        }
        ApiFactory.getCastManager().removeAllTask(taskId, isResetFocus);
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public void setComposingText2(String text, int newCursorPosition,
                                  CallErrorListener... listener) {
        int check_result = VersionChecker.checkVersion(
                0x1, -1, "setComposingText", listener);
        BrinoTixLog.debug("VivoCommonImpl", "check_result:setComposingText");
        if (check_result != 0) {
            return;
        }
        ApiFactory.getCastManager().setComposingText(text, newCursorPosition);
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public void setFakePowerMode2(boolean isFakePowerMode,
                                  String szTopAppName,
                                  CallErrorListener... listener) {
        int check_result = VersionChecker.checkVersion(
                0x1, -1, "setFakePowerMode", listener);
        BrinoTixLog.debug("VivoCommonImpl", "check_result:setFakePowerMode");
        if (check_result != 0) {
            return;
        }
        ApiFactory.getCastManager().setFakePowerMode(isFakePowerMode,
                szTopAppName);
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public void setFreezingScreen2(boolean enable, int x, int y,
                                   CallErrorListener... listener) {
        int check_result = VersionChecker.checkVersion(
                0x1, -1, "setFreezingScreen", listener);
        BrinoTixLog.debug("VivoCommonImpl", "check_result:setFreezingScreen");
        if (check_result != 0) {
            return;
        }
        ApiFactory.getCastManager().setFreezingScreen(enable, x, y);
    }
}
