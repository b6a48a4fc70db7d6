/*
 * For each API area, chooses between the current implementation and a legacy subtype, depending on
 * whether the version checker reports API 1 support. It also supplies the cast manager. Each
 * creator returns a new object, and the holder classes call them once during SDK init and cache
 * the result. The cast manager is looked up from the stored application's system services and
 * cached. If that lookup gives nothing, a new manager is built from the application on each call.
 */
package vivo.cast.api;

import android.annotation.SuppressLint;

import com.vivo.car.annotations.AndroidVersion;
import com.vivo.car.annotations.ApiVersion;

import app.brinotix.ContextUtil;
import app.brinotix.DebugThrower;
import app.brinotix.BrinoTixLog;
import app.brinotix.VersionChecker;
import app.vivo.shim.AudioImpl;
import app.vivo.shim.CommonImpl;
import app.vivo.shim.DisplayImpl;
import app.vivo.shim.DragImpl;
import belrovik.LegacyAudioImpl;
import belrovik.LegacyCommonImpl;
import belrovik.LegacyDisplayImpl;
import belrovik.LegacyPlatformImpl;

import vivo.app.vivocast.VivoCastManager;

public class ApiFactory {
    private static VivoCastManager castManager;

    public static AudioImpl createMainApi() {
        // ANDROID_NULL is passed as the Android-version requirement, so the choice here rests on
        // the API-version argument given to the version checker.
        if (VersionChecker.isSupported(ApiVersion.API_1, AndroidVersion.ANDROID_NULL)) {
            return new AudioImpl();
        } else {
            return new LegacyAudioImpl();
        }
    }

    public static CommonImpl createCommonApi() {
        if (VersionChecker.isSupported(ApiVersion.API_1, AndroidVersion.ANDROID_NULL)) {
            return new CommonImpl();
        } else {
            return new LegacyCommonImpl();
        }
    }

    public static DisplayImpl createDisplayApi() {
        if (VersionChecker.isSupported(ApiVersion.API_1, AndroidVersion.ANDROID_NULL)) {
            return new DisplayImpl();
        } else {
            return new LegacyDisplayImpl();
        }
    }

    /**
     * When unsupported, the legacy platform implementation is returned through the drag
     * implementation type.
     */
    public static DragImpl createExtraApi() {
        if (VersionChecker.isSupported(ApiVersion.API_1,
                AndroidVersion.ANDROID_NULL)) {
            return new DragImpl();
        } else {
            return new LegacyPlatformImpl();
        }
    }

    @SuppressLint({"WrongConstant"})
    public static VivoCastManager getCastManager() {
        // Requires SDK init to have stored the application, because both the service lookup and
        // the fallback construction read it.
        if (ContextUtil.getApplication() == null) {
            DebugThrower.logAndThrow("ApiFactory", "NullPointerException:" + "SDK not init");
        }

        if (castManager == null) {
            castManager =
                    (VivoCastManager) ContextUtil.getApplication()
                            .getSystemService("vivo_cast_service");
            BrinoTixLog.verbose("ApiFactory", "castManager = " + castManager);
        }
        VivoCastManager tmp = castManager;
        // The fallback is not stored in castManager, so while the service is missing, each call
        // retries the lookup and builds a new manager.
        if (tmp == null) {
            BrinoTixLog.verbose("ApiFactory", "getCastManager = null");
            tmp = new VivoCastManager(ContextUtil.getApplication());
        }
        return tmp;
    }
}
