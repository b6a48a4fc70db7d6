package s9;

import android.content.res.Configuration;

/**
 * Told by UpnpApplication of each configuration change while a floating view is up.
 */
public interface OrientationListener {
    void onOrientationChanged(Configuration newConfig);
}
