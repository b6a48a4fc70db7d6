/*
 * Singleton that classifies the cast video stream into small, medium or large screen types from
 * its dimensions. setVideoStreamSize stores the sides and orientation and keeps the prior
 * orientation for change detection. Every classification query reads that stored state, so the
 * answers reflect the last size set. getScreenWidth instead reads the default display directly.
 */
package com.vivo.castmodule;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.easy.logger.EasyLog;

/**
 * 窗口形态变化工具类
 */
public class WindowFeatureUtil {
    /**
     * 内容短边与长边之比的阈值
     */
    private float ratioThreshold = 0.85F;
    private int orientation;
    private int videoWidth;
    private int videoHeight;
    private int longSide;
    private int shortSide;
    private int previousOrientation;

    private WindowFeatureUtil() {

    }

    public static WindowFeatureUtil getInstance() {
        return WindowFeatureUtil.InstanceHolder.instance;
    }

    /**
     * 屏幕类型
     */
    private static @interface SCREEN {
        int SMALL = 1;
        int MEDIUM = 2;
        int LARGE_SINGLE_PORT = 3; // 大单屏，竖屏
        int LARGE_SINGLE_LAND = 4; // 大单屏，横屏
    }

    private int getScreenType() {
        // The ratio is short over long. For example, 1600x1800 gives 0.889, above 0.85, so it is
        // large and portrait; 1920x1080 gives 0.5625, so it is medium. Before any size is set,
        // 0/0.0 is NaN, the test is false, and orientation 0 yields type 0.
        if (shortSide / (longSide * 1.0F) > this.ratioThreshold) {
            return orientation == Configuration.ORIENTATION_PORTRAIT ? SCREEN.LARGE_SINGLE_PORT : SCREEN.LARGE_SINGLE_LAND;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return SCREEN.SMALL;
        } else {
            // 方向尚未设置时返回 0
            return orientation == Configuration.ORIENTATION_LANDSCAPE ? SCREEN.MEDIUM : 0;
        }
    }

    public int getScreenWidth() {
        // Reads the real width of the default display, including system decorations, independent
        // of the stored video size.
        WindowManager windowManager = (WindowManager) CastContextProvider.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        int padWidth;
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        padWidth = metrics.widthPixels;
        EasyLog.debug("SinkWindowFeatureUtil", "getPadWidth: ", padWidth);
        return padWidth;
    }

    public boolean isLargeScreen() {
        return getScreenType() == SCREEN.LARGE_SINGLE_PORT || getScreenType() == SCREEN.LARGE_SINGLE_LAND;
    }

    public boolean isExtraLargeScreen() {
        // True only for the large landscape type.
        return getScreenType() == SCREEN.LARGE_SINGLE_LAND;
    }

    public boolean isLandscapeLargeScreen() {
        // True only for the large portrait type.
        return getScreenType() == SCREEN.LARGE_SINGLE_PORT;
    }

    public boolean isMediumScreen() {
        return getScreenType() == SCREEN.MEDIUM;
    }

    public boolean isSmallScreen() {
        return getScreenType() == SCREEN.SMALL;
    }

    public boolean isLandscape() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isOrientationChanged() {
        // The first setVideoStreamSize call always counts as a change, since orientation moves
        // from 0 to 1 or 2; setting a second size with the same orientation makes this false.
        return previousOrientation != orientation;
    }

    public boolean isPortrait() {
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 设置视频内容尺寸，获取竖屏或横屏、长短边
     *
     * @param videoSize 视频内容尺寸
     */
    public void setVideoStreamSize(Size videoSize) {
        EasyLog.debug("SinkWindowFeatureUtil", "setVideoStreamSize: size ", videoSize);
        this.videoWidth = videoSize.getWidth();
        this.videoHeight = videoSize.getHeight();
        // Sorting the sides keeps the ratio at 1 or below, whatever the rotation.
        this.shortSide = Math.min(videoWidth, videoHeight);
        this.longSide = Math.max(videoWidth, videoHeight);
        this.previousOrientation = orientation;
        // Equal sides, such as 1080x1080, count as portrait.
        this.orientation = videoWidth > videoHeight ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    private abstract static class InstanceHolder {
        private static final WindowFeatureUtil instance = new WindowFeatureUtil();
    }
}
