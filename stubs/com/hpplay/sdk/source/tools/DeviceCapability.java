// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): what the SDK may do on this device. The stand-in captures
// no audio (no capture, internal, mirror or recorded audio) and skips no permission step.
package com.hpplay.sdk.source.tools;

public class DeviceCapability {
    public static boolean supportsAudioCapture() {
        return false;
    }

    public static boolean supportsInternalAudio() {
        return false;
    }

    public static boolean supportsAudioMirror() {
        return false;
    }

    public static boolean supportsAudioRecord() {
        return false;
    }

    public static boolean skipsPhoneStateCheck() {
        return false;
    }

    public static boolean skipsPermissionRequest() {
        return false;
    }

    public static boolean disablesLegacyNotification() {
        return false;
    }
}
