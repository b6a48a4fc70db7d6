package reflect;

import android.os.SystemProperties;

/**
 * Whether the system effects' debug overrides (the persist.debug.systemeffect.* properties) are read.
 */
public final class DebugSwitch {
    private DebugSwitch() {
    }

    public static boolean isEnabled() {
        return SystemProperties.getBoolean("persist.debug.systemeffect", false);
    }
}
