// Stand-in for the vendor responsive-layout helper responsive.OrientationUtils (vendor UI library, not served).
package responsive;

import android.content.res.Configuration;
import android.view.Surface;

public class OrientationUtils {
    /** Surface.ROTATION_* to Configuration.ORIENTATION_PORTRAIT (1) or _LANDSCAPE (2) */
    public static int rotationToOrientation(int rotation) {
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }
}
