/*
 * Declares what a screen-cast presentation controller offers. That covers watching system events
 * and reading or setting the cast display's surface. It also covers privacy layer filtering,
 * registering virtual display ids, fake power mode, screen-lock and flip-tip state, display size
 * and capture of the cast display.
 */
package app.presentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;

public interface PresentationController {

    void registerSystemEventMonitor();

    boolean isPackageAllowed(String packageName);

    Surface getDisplaySurface();

    boolean isDisplayOn();

    void onPrivacySwitchChanged(boolean isOpen);

    void onFlipTipChanged(Context context, boolean isOpen);

    void refreshPrivacyFilter(int displayID);

    String getPresentationInfo();

    void setForcedDisplaySize(boolean forcedFocus);

    void init();

    void setDisplaySurface(Surface surface);

    int preRegisterVirtualDisplayId(int castType);

    boolean isPackageExcluded(String packageName);

    void resetDisplayState();

    void setFakePowerMode(boolean isFakePower);

    void setScreenLockState(Context context, boolean isScreenLock);

    /**
     * Fills the Point and DisplayMetrics the caller passes in instead of returning new objects.
     */
    void getDisplaySize(Point size, DisplayMetrics metrics);

    Bitmap captureBackgroundScreenShot(Context context, Rect sourceBounds);
}
