package com.vivo.castmodule;

/**
 * What the cast module does before the sink opens one of its own screens over the cast window:
 * the running cast window (sink.DisplayService) registers how it steps aside.
 */
public final class CastModuleHook {
    private static volatile Runnable beforeAppDetails;

    private CastModuleHook() {
    }

    public static void setBeforeAppDetails(Runnable action) {
        beforeAppDetails = action;
    }

    /** Before an app's details page opens: the cast window steps aside as it does for a file. */
    public static void onStartAppDetails() {
        Runnable action = beforeAppDetails;
        if (action != null) {
            action.run();
        }
    }
}
