// Stand-in for the Tips SDK's device helper app.ui.DeviceUtils (vendor Tips SDK, not served): the vendor's online
// customer service exists on none of this machine's devices.
package app.ui;

import android.content.Context;

public class DeviceUtils {
    public static boolean isServiceSupported(Context context) {
        return false;
    }
}
