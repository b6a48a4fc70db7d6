/*
 * Both methods log an error and then throw it only when ApiVersionInfo reports debug mode. In any
 * other mode they return normally after logging, so callers must handle continuing past the error.
 */
package app.brinotix;

import vivo.cast.api.ApiVersionInfo;

public class DebugThrower {
    public static void logIllegalArgument(String tag, String errorMsg) {
        BrinoTixLog.error(tag, errorMsg);
        if (ApiVersionInfo.isDebugEnabled()) {
            throw new IllegalArgumentException(errorMsg);
        }
    }

    public static void logAndThrow(String tag, String errorMsg) {
        BrinoTixLog.error(tag, errorMsg);
        if (ApiVersionInfo.isDebugEnabled()) {
            throw new RuntimeException(errorMsg);
        }
    }
}
