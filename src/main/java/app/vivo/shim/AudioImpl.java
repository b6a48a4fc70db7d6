package app.vivo.shim;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import app.brinotix.ContextUtil;
import app.brinotix.DebugThrower;
import app.brinotix.BrinoTixLog;

/**
 * Holds the AudioManager taken from the application context at construction.
 */
public class AudioImpl {
    AudioDeviceInfo audioDeviceInfo = null;

    public AudioImpl() {

        BrinoTixLog.verbose("VivoAudioImpl", "init");

        Context application = ContextUtil.getApplication();
        if (application == null) {
            DebugThrower.logIllegalArgument("VivoAudioImpl", "application is null when create VivoAudioImpl");
        }

        // The application context must already be available when this is constructed. The manager
        // is fetched from it once.
        audioManager = application.getSystemService(AudioManager.class);
    }
    public AudioManager audioManager;

}
