package com.vivo.castmodule;

import com.vivo.castmodule.sink.DisplayService;

/** What the cast module does before the sink opens one of its own screens over the cast window. */
public final class CastModuleHook {
    private CastModuleHook() {
    }

    /** Before an app's details page opens: the cast window steps aside as it does for a file. */
    public static void onStartAppDetails() {
        DisplayService service = DisplayService.getInstance();
        if (service != null) {
            service.prepareOpenFile();
        }
    }
}
