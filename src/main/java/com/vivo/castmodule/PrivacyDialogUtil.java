/*
 * Holds a snapshot of a floating window's geometry: the WindowManager position and size, the frame
 * RelativeLayout's size, padding and margins, the overlay ImageView's size, padding and margins,
 * and a parent width. The four-argument constructor reads these values from live views. Each
 * create method derives a fresh instance for a new size from the current one, always with windowX
 * 0 and windowY -187. Callers read the result through getters and adjust it with swapMargin,
 * updateMarginOnConfigurationChanged and the window setters. Vertical offsets can be summed with
 * accumulateDelta and then written into windowY by applyAccumulatedDelta.
 */
package com.vivo.castmodule;

import android.graphics.Rect;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castmodule.sink.DisplayService;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.easy.logger.EasyLog;

/**
 * 存放悬浮窗所需参数
 *
 */
public class PrivacyDialogUtil {
    private static final String TAG = "FloatingWindowInfo";
    private Rect frameMargin;
    private Rect framePadding;
    private int frameWidth;
    private int frameHeight;

    private int overlayWidth;
    private int overlayHeight;
    private Rect overlayMargin;
    private Rect overlayPadding;
    private int windowWidth;
    private int windowHeight;
    private int windowX;
    private int windowY;
    private int parentWidth;
    /**
     * Running sum from accumulateDelta; applyAccumulatedDelta consumes it and resets it to 0.
     */
    private int accumulatedDelta = 0;

    /**
     * Used by the create methods, which set every field they need; the rest stay 0 or null.
     */
    public PrivacyDialogUtil() {
    }

    /**
     * The order of the calls matters. Window params come first because an unmeasured frame falls
     * back to the window size, and the frame comes before the overlay because the overlay fallback
     * subtracts framePadding. Both views must have RelativeLayout.LayoutParams, or the casts below
     * throw.
     */
    public PrivacyDialogUtil(WindowManager.LayoutParams layoutParams,
            RelativeLayout frameLayout,
            ImageView imageView, RelativeLayout parent) {
        // 设置窗口位置信息
        captureWindowParams(layoutParams);
        // 设置悬浮窗的位置信息
        captureFrameLayout(frameLayout);
        // 设置悬浮图标的位置信息
        captureOverlay(imageView);
        // 设置容器父布局的宽度
        captureParentWidth(parent);
    }

    private void captureParentWidth(RelativeLayout parent) {
        int parentWidth = parent.getWidth();
        this.parentWidth = parentWidth;
    }

    /**
     * Sizes the window and frame around an overlay of exactly the given size. The window width
     * adds both ball widths. The window height is at least newOverlayHeight + 187, and can be
     * larger when the current frameHeight is larger in the non-landscape wide case. For example, a
     * 600-high overlay gives a window height of 787.
     */
    public PrivacyDialogUtil createInfoForOverlaySize(int newOverlayWidth, int newOverlayHeight) {
        PrivacyDialogUtil privacyDialogUtil = new PrivacyDialogUtil();
        privacyDialogUtil.windowX = 0;
        privacyDialogUtil.windowY = -187;
        privacyDialogUtil.windowWidth = DimensionConfig.portraitBallWidth + newOverlayWidth + DimensionConfig.landscapeBallWidth;
        if (newOverlayWidth > newOverlayHeight) {
            if (WindowFeatureUtil.getInstance().isLandscape()) {
                privacyDialogUtil.windowHeight = newOverlayHeight - privacyDialogUtil.windowY;
            } else {
                privacyDialogUtil.windowHeight = frameHeight;
                if (privacyDialogUtil.windowHeight < newOverlayHeight - privacyDialogUtil.windowY) {
                    privacyDialogUtil.windowHeight = newOverlayHeight - privacyDialogUtil.windowY;
                }
            }
        } else {
            privacyDialogUtil.windowHeight = newOverlayHeight + Math.abs(privacyDialogUtil.windowY);
        }
        privacyDialogUtil.overlayWidth = newOverlayWidth;
        privacyDialogUtil.overlayHeight = newOverlayHeight;
        privacyDialogUtil.overlayMargin = new Rect(0, 0, 0, 0);
        privacyDialogUtil.overlayPadding = new Rect(0, 0, 0, 0);
        privacyDialogUtil.frameWidth = privacyDialogUtil.overlayWidth + DimensionConfig.portraitBallWidth + DimensionConfig.landscapeBallWidth;
        // overlayHeight was just set to newOverlayHeight, so centerOffset is always 0 and
        // topMargin reduces to 187 - portraitBallHeight.
        int centerOffset = (newOverlayHeight - privacyDialogUtil.overlayHeight) / 2;
        int topMargin = centerOffset - DimensionConfig.portraitBallHeight - -187;
        int bottomMargin = centerOffset - DimensionConfig.landscapeBallHeight;
        // The comparison reads this instance's current windowHeight, not the new one.
        if (windowHeight - 187 > newOverlayHeight) {
            bottomMargin = bottomMargin + 17;
        }
        privacyDialogUtil.frameHeight = privacyDialogUtil.overlayHeight + DimensionConfig.portraitBallHeight + DimensionConfig.landscapeBallHeight;
        privacyDialogUtil.frameMargin = new Rect(-DimensionConfig.portraitBallWidth, topMargin, -DimensionConfig.landscapeBallWidth, bottomMargin);
        // The padding Rect object is shared, not copied, so changing its fields affects both
        // instances.
        privacyDialogUtil.framePadding = this.framePadding;
        privacyDialogUtil.parentWidth = privacyDialogUtil.overlayWidth;
        return privacyDialogUtil;
    }

    /**
     * Derives a window of the requested size and fits the overlay into it. With
     * keepSearchWindowSize the overlay takes the whole new size. Otherwise it keeps the current
     * aspect ratio, fitted either to the height minus bottomInset or to the full width, depending
     * on the screen checks.
     */
    public PrivacyDialogUtil createScaledInfo(int newWindowWidth, int newWindowHeight, boolean keepSearchWindowSize, int bottomInset) {
        PrivacyDialogUtil privacyDialogUtil = new PrivacyDialogUtil();
        privacyDialogUtil.windowX = 0;
        privacyDialogUtil.windowY = -187;
        privacyDialogUtil.windowWidth = newWindowWidth;
        if (newWindowWidth > newWindowHeight) {
            if (WindowFeatureUtil.getInstance().isLandscape()) {
                privacyDialogUtil.windowHeight = newWindowHeight - privacyDialogUtil.windowY;
            } else {
                privacyDialogUtil.windowHeight = frameHeight;
                if (privacyDialogUtil.windowHeight < newWindowHeight - privacyDialogUtil.windowY) {
                    privacyDialogUtil.windowHeight = newWindowHeight - privacyDialogUtil.windowY;
                }
            }
        } else {
            privacyDialogUtil.windowHeight = newWindowHeight + Math.abs(privacyDialogUtil.windowY);
        }
        if (keepSearchWindowSize) {
            privacyDialogUtil.overlayWidth = newWindowWidth;
            privacyDialogUtil.overlayHeight = newWindowHeight;
        } else {
            if (WindowFeatureUtil.getInstance().isExtraLargeScreen() || WindowFeatureUtil.getInstance().isLandscapeLargeScreen()) {
                if (newWindowWidth > newWindowHeight) {
                    // Height fit. For a current 400x800 overlay with newWindowHeight 1000 and
                    // bottomInset 100, the ratio is 900 / 800 = 1.125, which gives 450x900.
                    privacyDialogUtil.overlayWidth = (int) (overlayWidth * ((float) (newWindowHeight - bottomInset) / overlayHeight));
                    privacyDialogUtil.overlayHeight = newWindowHeight - bottomInset;
                } else {
                    privacyDialogUtil.overlayWidth = newWindowWidth;
                    privacyDialogUtil.overlayHeight = (int) (overlayHeight * ((float) newWindowWidth / overlayWidth));
                }
            } else if (!WindowFeatureUtil.getInstance().isLandscape()) {
                privacyDialogUtil.overlayWidth = (int) (overlayWidth * ((float) (newWindowHeight - bottomInset) / overlayHeight));
                privacyDialogUtil.overlayHeight = newWindowHeight - bottomInset;
            } else {
                privacyDialogUtil.overlayWidth = newWindowWidth;
                privacyDialogUtil.overlayHeight = (int) (overlayHeight * ((float) newWindowWidth / overlayWidth));
            }
        }
        privacyDialogUtil.overlayMargin = new Rect(0, 0, 0, 0);
        privacyDialogUtil.overlayPadding = new Rect(0, 0, 0, 0);
        privacyDialogUtil.frameWidth = privacyDialogUtil.overlayWidth + DimensionConfig.portraitBallWidth + DimensionConfig.landscapeBallWidth;
        // Centers the overlay horizontally and then subtracts the ball width on each side. For
        // newWindowWidth 1000 and an overlay width of 450, each side starts from 275.
        int fromInsetMargin = -DimensionConfig.portraitBallWidth + ((newWindowWidth - privacyDialogUtil.overlayWidth) / 2);
        int toControlCenterMargin = -DimensionConfig.landscapeBallWidth
                + ((newWindowWidth - privacyDialogUtil.overlayWidth) / 2);
        int bottomMargin;
        int topMargin;
        // This is true for the height-fit case, where the overlay fills everything above the
        // inset; the frame's top margin then includes the inset. Other heights are centered
        // vertically.
        if (newWindowHeight == bottomInset + privacyDialogUtil.overlayHeight) {
            topMargin = bottomInset + (187 - DimensionConfig.portraitBallHeight);
            bottomMargin = -DimensionConfig.landscapeBallHeight;
        } else {
            topMargin = -DimensionConfig.portraitBallHeight + (newWindowHeight - privacyDialogUtil.overlayHeight) / 2 - -187;
            bottomMargin = -DimensionConfig.landscapeBallHeight + (newWindowHeight - privacyDialogUtil.overlayHeight) / 2;
        }
        if (windowHeight - 187 > newWindowHeight){
            bottomMargin = bottomMargin + 17;
        }
        privacyDialogUtil.frameHeight = privacyDialogUtil.overlayHeight + DimensionConfig.portraitBallHeight + DimensionConfig.landscapeBallHeight;
        privacyDialogUtil.frameMargin = new Rect(fromInsetMargin, topMargin, toControlCenterMargin, bottomMargin);
        privacyDialogUtil.framePadding = this.framePadding;
        privacyDialogUtil.parentWidth = privacyDialogUtil.overlayWidth;
        return privacyDialogUtil;
    }

    /**
     * Keeps the current frame and overlay sizes and places the frame inside a window of the new
     * size. The left margin is windowX, the right margin is whatever width remains, the top slot
     * gets windowY + 187, and the bottom slot gets the rest of the new window height. For example,
     * windowY -187 with a window height of 787 and a frameHeight of 700 gives a top of 0 and a
     * bottom of 87.
     */
    public PrivacyDialogUtil createOverlayInfo(int newWindowWidth, int newWindowHeight) {
        PrivacyDialogUtil privacyDialogUtil2 = new PrivacyDialogUtil();
        privacyDialogUtil2.windowX = 0;
        privacyDialogUtil2.windowY = -187;
        privacyDialogUtil2.windowWidth = newWindowWidth;
        if (newWindowWidth > newWindowHeight) {
            if (WindowFeatureUtil.getInstance().isLandscape()) {
                privacyDialogUtil2.windowHeight = newWindowHeight - privacyDialogUtil2.windowY;
            } else {
                privacyDialogUtil2.windowHeight = frameHeight;
                if (privacyDialogUtil2.windowHeight < newWindowHeight - privacyDialogUtil2.windowY) {
                    privacyDialogUtil2.windowHeight = newWindowHeight - privacyDialogUtil2.windowY;
                }
            }
        } else {
            privacyDialogUtil2.windowHeight = newWindowHeight + Math.abs(privacyDialogUtil2.windowY);
        }
        privacyDialogUtil2.frameWidth = frameWidth;
        privacyDialogUtil2.frameHeight = frameHeight;
        int fromInsetMargin = windowX;
        int toControlCenterMargin = newWindowWidth - fromInsetMargin - windowWidth;
        int bottomMargin = windowY - -187;
        int topMargin = privacyDialogUtil2.windowHeight - bottomMargin - frameHeight;
        privacyDialogUtil2.frameMargin = new Rect(fromInsetMargin, bottomMargin, toControlCenterMargin, topMargin);
        privacyDialogUtil2.framePadding = framePadding;
        privacyDialogUtil2.overlayWidth = overlayWidth;
        privacyDialogUtil2.overlayHeight = overlayHeight;
        // Margin and padding Rects are shared with this instance rather than copied.
        privacyDialogUtil2.overlayMargin = overlayMargin;
        privacyDialogUtil2.overlayPadding = overlayPadding;
        privacyDialogUtil2.parentWidth = privacyDialogUtil2.overlayWidth + privacyDialogUtil2.overlayMargin.left + privacyDialogUtil2.overlayMargin.right;
        return privacyDialogUtil2;
    }

    public Rect getFrameMargin() {
        return frameMargin;
    }

    public Rect getFramePadding() {
        return framePadding;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getParentWidth() {
        return parentWidth;
    }

    public int getOverlayHeight() {
        return overlayHeight;
    }

    public Rect getOverlayMargin() {
        return overlayMargin;
    }

    public int getOverlayWidth() {
        return overlayWidth;
    }

    public int getWindowHeight() {
        return windowHeight;
    }

    public int getWindowWidth() {
        return windowWidth;
    }

    public int getWindowX() {
        return windowX;
    }

    public int getWindowY() {
        return windowY;
    }

    /**
     * Mirrors the frame horizontally by exchanging the left and right margins in a new Rect; top
     * and bottom are kept.
     */
    public void swapMargin() {
        Rect margin = new Rect(frameMargin.right, frameMargin.top, frameMargin.left, frameMargin.bottom);
        this.frameMargin = margin;
        EasyLog.info(TAG, "swapMargin: frameMargin ", this.frameMargin);
    }

    public String toString() {
        return "FloatingWindowInfo{ windowWidth=" + windowWidth + " windowHeight="
                + windowHeight + " windowX=" + windowX + " windowY=" + windowY
                + " frameWidth=" + frameWidth + " frameHeight=" + frameHeight
                + " frameMargin=" + frameMargin + " framePadding=" + framePadding
                + " overlayWidth=" + overlayWidth + " overlayHeight=" + overlayHeight
                + " overlayMargin=" + overlayMargin
                + " overlayPadding=" + overlayPadding + "}";
    }

    private void captureFrameLayout(RelativeLayout frameLayout) {
        this.frameWidth = frameLayout.getWidth();
        this.frameHeight = frameLayout.getHeight();
        // Width and height both 0 means the frame has not been laid out yet, so the window size
        // captured earlier is used instead.
        if (frameWidth == 0 && frameHeight == 0){
            this.frameWidth = windowWidth;
            this.frameHeight = windowHeight;
        }
        framePadding = new Rect(
                frameLayout.getPaddingLeft(),
                frameLayout.getPaddingTop(),
                frameLayout.getPaddingRight(),
                frameLayout.getPaddingBottom());
        RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        frameMargin = new Rect(
                layoutParams.leftMargin,
                layoutParams.topMargin,
                layoutParams.rightMargin,
                layoutParams.bottomMargin);
    }

    private void captureOverlay(ImageView imageView) {
        overlayPadding = new Rect(
                imageView.getPaddingLeft(),
                imageView.getPaddingTop(),
                imageView.getPaddingRight(),
                imageView.getPaddingBottom());
        RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) imageView.getLayoutParams();
        overlayMargin = new Rect(
                layoutParams.leftMargin,
                layoutParams.topMargin,
                layoutParams.rightMargin,
                layoutParams.bottomMargin);
        this.overlayWidth = imageView.getWidth();
        this.overlayHeight = imageView.getHeight();
        // An unmeasured overlay is derived from the window size minus the frame padding, its own
        // margins and, vertically, an offset of portraitBallHeight + CastUtils.getStatusBarHeight
        // - 187.
        if (overlayWidth == 0 && overlayHeight == 0){
            overlayWidth = windowWidth -(framePadding.left+framePadding.right)-(overlayMargin.left+overlayMargin.right);
            int offsetY = DimensionConfig.portraitBallHeight+CastUtils.getStatusBarHeight(CastContextProvider.getInstance().getContext())-187;
            overlayHeight = windowHeight -(framePadding.top+framePadding.bottom)-(overlayMargin.top+overlayMargin.bottom) - offsetY;
        }
    }

    private void captureWindowParams(WindowManager.LayoutParams layoutParams) {
        this.windowWidth = layoutParams.width;
        this.windowHeight = layoutParams.height;
        this.windowX = layoutParams.x;
        this.windowY = layoutParams.y;

    }

    /**
     * Replaces only the horizontal frame margins. One side gets a fixed value (-600 in the wide
     * layout, -235 otherwise) and the other gets screen width - 347; the sides swap with
     * isLandscape. For example, width 1080, not wide, landscape gives left -235 and right 733.
     */
    public void updateMarginOnConfigurationChanged(boolean isLandscape){
        int width = WindowFeatureUtil.getInstance().getScreenWidth();
        if (DisplayService.getInstance().isWideLayout) {
            if (isLandscape) {
                frameMargin = new Rect(-600,
                        frameMargin.top, width - 347, frameMargin.bottom);
            } else {
                frameMargin = new Rect(width-347,
                        frameMargin.top, -600, frameMargin.bottom);
            }
        } else {
            if (isLandscape) {
                frameMargin = new Rect(-235,
                        frameMargin.top, width - 347, frameMargin.bottom);
            } else {
                frameMargin = new Rect(width-347,
                        frameMargin.top, -235, frameMargin.bottom);
            }
        }
        EasyLog.info(TAG, "updateMarginOnConfigurationChanged:  isLeft ", isLandscape, " frameMargin ", frameMargin);
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setWindowY(int windowY) {
        this.windowY = windowY;
    }

    /**
     * Replaces windowY rather than adding to it. For example, accumulateDelta(10), then
     * accumulateDelta(5), then applyAccumulatedDelta(20) gives windowY 35 and resets the sum to 0.
     */
    public void applyAccumulatedDelta(int delta) {
        setWindowY(delta + accumulatedDelta);
        accumulatedDelta =0;
    }

    public int getAccumulatedDelta() {
        return accumulatedDelta;
    }

    /**
     * Changes only the overlay size; margins, frame size and parent width keep their previous
     * values.
     */
    public void setOverlaySize(int overlayWidth, int overlayHeight) {
        this.overlayWidth = overlayWidth;
        this.overlayHeight = overlayHeight;
    }

    public void accumulateDelta(int delta) {
        accumulatedDelta = accumulatedDelta+ delta;
    }

    public void setWindowX(int windowX) {
        this.windowX = windowX;
    }

    /**
     * Stores the given Rect itself, so later changes to it by the caller show up here.
     */
    public void setFrameMargin(Rect frameMargin) {
        this.frameMargin = frameMargin;
    }
}
