/*
 * Extends AudioImpl without overriding anything, adding only a verbose log entry when an instance
 * is built.
 */
package belrovik;

import app.brinotix.BrinoTixLog;
import app.vivo.shim.AudioImpl;

public class LegacyAudioImpl extends AudioImpl {

    private static final String TAG = "android_old_VivoAudioImpl";

    public LegacyAudioImpl() {
        BrinoTixLog.verbose(TAG,  "init");
    }
}
