/*
 * Holds one process-wide Application reference set through setApplication. getApplication returns
 * whatever is stored; when it is still null it logs an error but does not throw.
 */
package app.brinotix;

import android.app.Application;

public class ContextUtil {
    private static Application application;

    public static Application getApplication() {
        if (application == null) {
            BrinoTixLog.error("ContextUtil", String.format("%s is null,should call VivoCastSDK.init(application) first,Otherwise it will trigger a NullPointerException", "Application"));
        }

        return application;
    }

    public static void setApplication(Application application) {
        ContextUtil.application = application;
    }
}
