package videoutil;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

/**
 * Rotation facts for the player: the navigation bar's size and whether the screen turns with the
 * phone.
 */
public class RotationUtils {
    public static int getNavigationBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isAutoRotateEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}
