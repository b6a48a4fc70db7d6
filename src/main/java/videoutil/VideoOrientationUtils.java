package videoutil;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Orientation of the screen and of a video.
 */
public class VideoOrientationUtils {
    /** Landscape with the top of the phone to the left, so the navigation bar is on the right. */
    public static boolean isLandscapeRight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm != null && wm.getDefaultDisplay().getRotation() == Surface.ROTATION_90;
    }

    /**
     * A "WIDTHxHEIGHT" resolution is upright when it is taller than wide; a rotation of 90 or 270
     * degrees turns it. An unreadable resolution counts as landscape.
     */
    public static boolean isVideoVertical(String resolution, int rotation) {
        if (resolution == null) {
            return false;
        }
        String[] parts = resolution.toLowerCase().split("[x*×]");
        if (parts.length != 2) {
            return false;
        }
        try {
            int width = Integer.parseInt(parts[0].trim());
            int height = Integer.parseInt(parts[1].trim());
            boolean turned = rotation == 90 || rotation == 270;
            return turned ? width > height : height > width;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
