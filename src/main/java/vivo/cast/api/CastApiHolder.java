/*
 * Caches one main audio API instance, created on the first init call.
 */
package vivo.cast.api;

import app.vivo.shim.AudioImpl;

public class CastApiHolder {
    private static AudioImpl api;

    /**
     * Synchronized with a null check, so repeated or concurrent init keeps the first instance.
     */
    protected static synchronized void initApi() {
        if (api == null)
            api = ApiFactory.createMainApi();
    }
}
