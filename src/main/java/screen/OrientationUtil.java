/*
 * Decides whether the screen is portrait in one of two ways. When split screen is supported or
 * multi-window is on, it uses the default display's rotation. Otherwise it uses the orientation in
 * the resource configuration.
 */
package screen;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import com.vivo.upnpserver.utils.UpnpUtils;

public class OrientationUtil {
    /**
     * 是否处于竖屏
     */
    public static boolean isPortrait(Context context) {
        if (UpnpUtils.isSplitScreenSupported() || UpnpUtils.isInMultiWindowSetting(context)) {
            // 分屏模式
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int rotation = windowManager.getDefaultDisplay().getRotation();
            // Rotations 0 and 180 count as portrait, so a display whose natural orientation is
            // landscape reports portrait at rotation 0.
            return !(rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90);
        } else {
            // Both LANDSCAPE and UNDEFINED configurations give false.
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }
    }
}
