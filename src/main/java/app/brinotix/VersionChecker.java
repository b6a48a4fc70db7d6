/*
 * Checks whether the device's Android SDK level and cast API version reach a method's minimums. It
 * returns 0 for supported, 1 for an API version that is too low and 2 for an Android version that
 * is too low. The result is cached per pair of targets in a concurrent map, and the first stored
 * result for a pair is kept. In debug mode both current versions come from ApiVersionInfo instead,
 * and if its extra flag is also set a failed check throws instead of returning.
 */
package app.brinotix;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.car.annotations.AndroidVersion;
import com.vivo.car.annotations.ApiVersion;

import vivo.cast.api.ApiFactory;
import vivo.cast.api.ApiVersionInfo;
import callback3.CallErrorListener;
import app.reflect.ValueHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VersionChecker {
    /**
     * Key is the API target, then "and", then the Android target: targets 5 and 29 give "5and29".
     * Values are the result codes 0, 1 or 2.
     */
    private static final Map<String, Integer> versionCache = new ConcurrentHashMap();

    /**
     * Stores a result only for a non-empty key that has no entry yet, then logs the whole map as
     * JSON. A Gson failure during that log is caught so it cannot affect the check.
     */
    private static void cacheVersion(String cacheKey, int checkResult) {
        if (!TextUtils.isEmpty(cacheKey) && !versionCache.containsKey(cacheKey)) {
            versionCache.put(cacheKey, checkResult);
        }

        try {
            BrinoTixLog.verbose("CheckUtil", "cache version " + new Gson().toJson(versionCache));
        } catch (Exception e) {
            BrinoTixLog.errorWithThrowable("CheckUtil", "cache version error", e);
        }

    }

    /**
     * The Android level is checked before the API version, so when both are too low the result is
     * 2. Only listener[0] is notified. Because cached results return early, the listener and the
     * error log fire only on the first failing check for a target pair.
     */
    public static final int checkVersion(int targetApiVersion, int targetAndroidVersion, String methodName, CallErrorListener... listener) {
        BrinoTixLog.debug("CheckUtil", methodName + " start checkVersion ");
        String cacheKey = targetApiVersion + "and" + targetAndroidVersion;
        int result = getCachedResult(cacheKey);
        // 3 is getCachedResult's marker for "no entry". Any other value is returned without
        // reading the versions again.
        if (result != 3) {
            BrinoTixLog.verbose("CheckUtil", " return cache result:" + result);
            return result;
        } else {
            int curAndroidSdkV = Build.VERSION.SDK_INT;
            // The real cast API version is fetched even in debug mode, before the override below
            // replaces it.
            int curApiV = ApiFactory.getCastManager().getSDKVersion();
            boolean isDebug = ApiVersionInfo.isDebugEnabled();
            boolean throwException = ApiVersionInfo.isDebugExtra();
            if (isDebug) {
                curAndroidSdkV = ApiVersionInfo.getSdkVersion();
                curApiV = ApiVersionInfo.getApiVersion();
            }

            BrinoTixLog.verbose("CheckUtil", methodName + " check curApiV = " + curApiV + ",targetApiV = " + targetApiVersion + ",curAndroidV =" + curAndroidSdkV + ",targetAndroidV =" + targetAndroidVersion);
            BrinoTixLog.debug("CheckUtil", "isDebug = " + isDebug + ",throwException = " + throwException);
            String tips;
            if (curAndroidSdkV < targetAndroidVersion) {
                tips = String.format("call %s() error :The current android_SDK_version:%s is less than the min supported android_SDK_version:%s", methodName, curAndroidSdkV, targetAndroidVersion);
                BrinoTixLog.error("CheckUtil", tips);
                if (listener != null && listener.length > 0 && listener[0] != null) {
                    BrinoTixLog.verbose("CheckUtil", "return by listener");
                    listener[0].onCallError(new ValueHolder(2, tips));
                }

                // When it throws, nothing is cached, so every later call with the same targets
                // checks again and throws again.
                if (isDebug && throwException) {
                    throw new RuntimeException(tips);
                } else {
                    cacheVersion(cacheKey, 2);
                    BrinoTixLog.verbose("CheckUtil", methodName + " need call on android version:" + targetAndroidVersion);
                    return 2;
                }
            } else if (curApiV < targetApiVersion) {
                tips = String.format("call %s() error :The current api_version:%s is less than the min supported api_version:%s", methodName, curApiV, targetApiVersion);
                BrinoTixLog.error("CheckUtil", tips);
                if (listener != null && listener.length > 0 && listener[0] != null) {
                    listener[0].onCallError(new ValueHolder(1, tips));
                    BrinoTixLog.verbose("CheckUtil", "checkVersion return by listener");
                }

                if (isDebug && throwException) {
                    throw new RuntimeException(tips);
                } else {
                    cacheVersion(cacheKey, 1);
                    BrinoTixLog.verbose("CheckUtil", methodName + " need call on api version:" + targetApiVersion);
                    return 1;
                }
            } else {
                cacheVersion(cacheKey, 0);
                BrinoTixLog.verbose("CheckUtil", methodName + " is OK");
                return 0;
            }
        }
    }

    /**
     * Passes a null method name and no listener, so the log lines and tips show "null" as the
     * method name. It is true only for result 0.
     */
    public static final boolean isSupported(ApiVersion latestVersion, AndroidVersion androidVersion) {
        return checkVersion(latestVersion.getApiVersion(), androidVersion.getSdkInt(), (String) null) == 0;
    }

    /**
     * Returns 3 for an absent key; otherwise it unboxes the stored code.
     */
    private static int getCachedResult(String cacheKey) {
        return !versionCache.containsKey(cacheKey) ? 3 : (Integer) versionCache.get(cacheKey);
    }
}
