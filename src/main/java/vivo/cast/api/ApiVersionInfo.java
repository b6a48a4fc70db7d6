/*
 * Holds static version and debug settings for the SDK. The two version getters return fields
 * initialised from the null API version and the null Android version. The two debug getters return
 * their stored flag only when bit value 2 is set in the host application's flags; otherwise they
 * return false.
 */
package vivo.cast.api;

import com.vivo.car.annotations.AndroidVersion;
import com.vivo.car.annotations.ApiVersion;

import app.brinotix.ContextUtil;
import callback3.CallErrorListener;

public class ApiVersionInfo {
    private static int apiVersion = ApiVersion.API_NULL.getApiVersion();
    private static boolean debugEnabled = false;
    private static boolean debugExtra = false;

    private static int sdkVersion = AndroidVersion.ANDROID_NULL.getSdkInt();

    public static int getSdkVersion(CallErrorListener... listeners) {
        return sdkVersion;
    }

    public static int getApiVersion(CallErrorListener... listeners) {
        return apiVersion;
    }

    public static boolean isDebugEnabled(CallErrorListener... listeners) {
        // Reads the application stored by SDK init, so init must run first. With the bit clear,
        // the result is false whatever debugEnabled holds.
        boolean b = (ContextUtil.getApplication().getApplicationInfo().flags & 2) != 0;
        if (!b)
            return false;
        return debugEnabled;
    }


    public static boolean isDebugExtra(CallErrorListener... listeners) {
        // Same gate as isDebugEnabled, applied to the extra debug flag.
        boolean b = (ContextUtil.getApplication().getApplicationInfo().flags & 2) != 0;
        if (!b)
            return false;
        return debugExtra;
    }
}
