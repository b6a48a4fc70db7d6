/*
 * Caches one extra-area drag implementation, created by the factory on the first init call.
 */
package vivo.cast.api;

import app.vivo.shim.DragImpl;

public class ExtraApiHolder {
    private static DragImpl extraApi;

    protected static synchronized void initExtraApi() {
        if (extraApi == null) {
            extraApi = ApiFactory.createExtraApi();
        }
    }
}
