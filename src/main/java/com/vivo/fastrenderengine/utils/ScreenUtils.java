/*
 * Provides static screen helpers: dp-to-pixel conversion, the real display size, and a
 * classification of the current screen as normal, folded-portrait or folded-landscape.
 * getScreenState first asks isFoldableDevice, then isInnerScreen, then reads the orientation. The
 * device type is read from FtDeviceInfo only once and cached in a static field. Failures are
 * caught and logged, and the helpers then return NORMAL or false.
 */
package com.vivo.fastrenderengine.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.FtDeviceInfo;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.vivo.upnpserver.utils.Logger2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ScreenUtils {

  private static final String TAG = "ScreenUtils";
  /**
   * Cache for the device type: empty means not yet read, and "-1" records a failed read so later
   * calls stop retrying.
   */
  private static String foldableType = "";
  private static final String FOLDABLE = "foldable";

  @Retention(RetentionPolicy.SOURCE)
  public @interface SCREEN_STATE {

    int NORMAL = 0;
    int FOLD_PORT = 1;
    int FOLD_LAND = 2;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface DEVICE_TYPE {

    int PHONE = 1;
    int FOLD = 2;
    int FLIP = 3;
  }

  /**
   * TypedValue scales by the display density and the cast truncates, so 10 dp at a density of 2.75
   * gives 27.5, which becomes 27 px.
   */
  public static int dpToPx(Context context, float dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        context.getResources().getDisplayMetrics());
  }

  /**
   * Uses getRealSize, which reports the full display size rather than the app-usable area.
   */
  public static Point getRealScreenSize(Context context) {
    WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = mWindowManager.getDefaultDisplay();
    Point outPoint = new Point();
    // real size includes the window decor
    display.getRealSize(outPoint);
    return outPoint;
  }

  /**
   * Returns FOLD_LAND or FOLD_PORT only for a foldable device on its inner screen, chosen by
   * orientation; a device that is not foldable, the outer screen or any exception all give NORMAL.
   */
  @SCREEN_STATE
  public static int getScreenState(Context context) {
    try {
      boolean isFold = isFoldableDevice();
      if (!isFold) {
        Logger2.log(TAG, "getScreenState: not foldable device, return NORMAL");
        return SCREEN_STATE.NORMAL;
      }
      boolean isInnerScreen = isInnerScreen(context.getResources().getConfiguration());
      Logger2.log(TAG, "getScreenState: isInnerScreen = " + isInnerScreen);
      if (!isInnerScreen) {
        Logger2.log(TAG, "getScreenState: using outer screen, return NORMAL");
        return SCREEN_STATE.NORMAL;
      }
      int orientation = context.getResources().getConfiguration().orientation;
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        Logger2.log(TAG, "getScreenState: foldable device in landscape, return FOLD_LAND");
        return SCREEN_STATE.FOLD_LAND;
      }

      Logger2.log(TAG, "getScreenState: foldable device in portrait, return FOLD_PORT");
      return SCREEN_STATE.FOLD_PORT;
    } catch (Exception e) {
      Logger2.log(TAG, "getScreenState: exception occurred = " + e);
    }
    return SCREEN_STATE.NORMAL;
  }

  /**
   * Once foldableType is non-empty the cached value is compared directly, so the device type is
   * fetched at most once unless it comes back empty.
   */
  public static boolean isFoldableDevice() {
    Logger2.log(TAG, "isFoldableDevice: " + foldableType);
    if (!TextUtils.isEmpty(foldableType)) {
      return TextUtils.equals(foldableType, FOLDABLE);
    }
    try {
      foldableType = FtDeviceInfo.getDeviceType();
    } catch (Exception e) {
      Logger2.log(TAG, "isFoldableDevice: e = " + e);
      foldableType = "-1";
    } catch (Error e) {
      Logger2.log(TAG, "isFoldableDevice: error = " + e);
      foldableType = "-1";
    }
    return TextUtils.equals(foldableType, FOLDABLE);
  }

  /**
   * On a foldable device, a configuration marked as a long screen counts as the outer screen and
   * any other value as the inner screen; a device that is not foldable always returns false.
   */
  public static boolean isInnerScreen(Configuration configuration) {
    try {
      if (isFoldableDevice()) {
        // Masks out the long-screen bits, which hold SCREENLAYOUT_LONG_YES, SCREENLAYOUT_LONG_NO
        // or undefined; only YES is treated as the outer screen.
        int screenLayoutLongMask = configuration.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
        boolean isInnerScreen = true;
        if (screenLayoutLongMask == Configuration.SCREENLAYOUT_LONG_YES) {
          isInnerScreen = false;
        }
        Logger2.log(TAG, "isInnerScreenByFoldable: screenLayoutLongMask = "
            + screenLayoutLongMask);
        return isInnerScreen;
      }
    } catch (Exception e) {
      Logger2.log(TAG, "isInnerScreenByFoldable: e = " + e);
      return false;
    }
    return false;
  }
}
