/*
 * Tracks where the minimized cast window sits on screen and snaps it to the left or right edge.
 * init places the bounds from a point, computePosition clamps the top between the status bar and
 * the navigation bar and picks an edge x, and onConfigurationChanged swaps width and height on
 * rotation and rescales y. Position updates go through updateBoundPosition, which tells
 * DisplayService which side the window is on. isLeftSide also notifies DisplayService whenever the
 * side flips.
 */
package com.vivo.castmodule;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.WindowManager;

import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castmodule.sink.DisplayService;
import com.vivo.easy.logger.EasyLog;

public class MinimizeWindowPositionManager {
    
    private static final String TAG = "MinimizeWindowPositionManager";

    /**
     * After init only the offset changes; the size stays windowWidth by windowHeight.
     */
    private final Rect iconBounds = new Rect();// 缩小后小图标的位置
    public int screenWidth;
    public int screenHeight;

    /**
     * Top-left set by init or by the last rotation, used to work out how far y moved.
     */
    private Point lastPoint = new Point(0, 0);
    private int windowWidth;
    private int windowHeight;
    private boolean isLeft;
    private int sideOffset;
    private Context context;


    /**
     * The window size is fixed at 261 x 189 and the edge overhang at 84 px, whatever the screen
     * size.
     */
    public MinimizeWindowPositionManager(Context ctx, Point realScreenSize) {
        context = ctx;
        screenWidth = realScreenSize.x;
        screenHeight = realScreenSize.y;
        sideOffset = 28 * 3;
        windowWidth  = 261;
        windowHeight = 189;

    }
    
    /**
     * Copies only the top-left of the stored bounds; width, height and gravity are left to the
     * caller.
     */
    public void fillLayoutParams(WindowManager.LayoutParams params) {
        params.x = iconBounds.left;
        params.y = iconBounds.top;
        EasyLog.debug(TAG, "fillInLayoutParams:", params.x, " - ", params.y);
    }
    
    public void fillScreenSize(Point point) {
        point.set(screenWidth, screenWidth);
    }
    
    /**
     * Moves the bounds without resizing them and reports the side to DisplayService when one
     * exists; the isLeftSide call may also fire a side-change callback.
     */
    public void updateBoundPosition(Point point) {
        iconBounds.offsetTo(point.x, point.y);
        if (DisplayService.getInstance() != null) {
            boolean left = isLeftSide();
            DisplayService.getInstance().setMinimizeOnRight(!left);
        }
        EasyLog.debug(TAG, "updateMinimizeWindowPosition:", iconBounds.toString());
    }
    
    /**
     * Example with screenWidth 1080: the left side gives x = -84, so part of the window hangs off
     * screen, and the right side gives 1080 - 261 + 84 + 15 = 918. The result is also written back
     * into the bounds.
     */
    public void computePosition(Point outPos) {
        int statusBarH = CastUtils.getStatusBarHeight(context);
        int navigationBarH = CastUtils.getNavigationHeight(context);
        int top = iconBounds.top;
        // A top above the status bar is pushed down to it; only otherwise is it checked against
        // the bottom limit, screenHeight minus the navigation bar minus the window height.
        if (top < statusBarH) {
            top = statusBarH;
        } else {
            int maxTop = screenHeight - navigationBarH - windowHeight;
            if (top > maxTop) {
                top = maxTop;
            }
        }
        boolean isLeft = isLeftSide();
        int left;
        if (isLeft) {
            left = -sideOffset;
        } else {
            left = screenWidth - windowWidth + sideOffset + 15;
        }

        EasyLog.debug(TAG, "statusBarH: " + statusBarH + ", navigationBarH: " + navigationBarH
                + ", mMinimizeIconBound: " + iconBounds + ", mScreenW: " + screenWidth
                + ", mScreenH: " + screenHeight + ", mMinimizeWindowH: " + windowHeight
                + ", top + mMinimizeWindowH: " + (top + windowHeight)
                + ", mScreenH - navigationBarH: " + (screenHeight - navigationBarH));
        
        outPos.set(left, top);
        EasyLog.debug(TAG, "outPos: " + outPos);

        updateBoundPosition(outPos);
    }
    
    
    /**
     * 根据中心小球的位置，判断最小化后的悬浮窗口是否在左侧
     */
    public boolean isLeftSide() {
        // The window counts as left when its centre is at or left of the middle; a change from the
        // last result notifies DisplayService before the field is updated.
        boolean isLeft = iconBounds.centerX() <= screenWidth / 2;
        EasyLog.debug(TAG, "isLeft: ", isLeft, " changeDirection ", (this.isLeft != isLeft)); 
        if (this.isLeft != isLeft) {
            if (DisplayService.getInstance() != null) {
                DisplayService.getInstance().onMinimizeSideChanged(isLeft);
            }
        }
        this.isLeft = isLeft;
        EasyLog.info(TAG, "mMinimizeIconBound.centerX ", iconBounds.centerX(), " mScreenW ", screenWidth);
        return isLeft;
    }

    public Rect getIconBounds() {
        return iconBounds;
    }

    /**
     * Example: point (300, 500) gives bounds (279, 485, 540, 674). Sets the initial side without
     * notifying DisplayService.
     */
    public void init(Point point, Rect size) {
        int w = windowWidth;
        int h = windowHeight;
        int left = point.x - 21;
        int top = point.y - 15;
        int right = left + w;
        int bottom = top + h;
        iconBounds.set(left, top, right, bottom);
        lastPoint.x = left;
        lastPoint.y = top;
        isLeft = iconBounds.centerX() <= screenWidth / 2;
        EasyLog.debug(TAG, "init:", iconBounds.toString(), " mScreenW ", screenWidth, " mLastIsLeft ", isLeft);
    }
    
    /**
     * Treats every call as a 90-degree rotation and swaps width and height. Only fromState 1 or 2
     * moves the window; other values are only logged.
     */
    public void onConfigurationChanged(int fromState) {
        int temp = screenWidth;
        screenWidth = screenHeight;
        screenHeight = temp;
        EasyLog.info(TAG, "updateConfigurationChange mScreenW-mScreenH:", screenWidth, " - ", screenHeight,
                "      x-y", iconBounds.top, "-", iconBounds.left);
        
        if (fromState == 1 || fromState == 2) {
            int size = Math.min(screenWidth, screenHeight);
            final float rate;
            final int screen;
            int currentY = iconBounds.top;
            // With orientation 2, y scales the old top from the long side onto the short side;
            // otherwise from the short side onto the long one. Example: top 540, sides 1080 and
            // 2400, orientation not 2: rate 0.5, so y = 1200.
            if (DisplayService.getInstance() != null && DisplayService.getInstance().orientation == 2) {
                size = Math.max(screenWidth, screenHeight);
                rate =  currentY / (float) Math.max(screenWidth, screenHeight);
                screen = Math.min(screenWidth, screenHeight);
            } else {
                rate =  currentY / (float) Math.min(screenWidth, screenHeight);
                screen = Math.max(screenWidth, screenHeight);
            }
    
            int y = (int) (screen * rate);
            int x;
            boolean isLeft = isLeftSide();
            if (isLeft) {
                x = iconBounds.left;
            } else {
                // On the right side x is measured from size, the short side or, with orientation
                // 2, the long side, minus a state-dependent margin: 81 for state 2 and 141 for
                // state 1.
                if (fromState == 2) {
                    x = size - 60 - 21;
                } else {
                    x = size - 120 - 21;
                }
            }
            Point outPos = new Point(x, y);
            if (DisplayService.getInstance() != null) {
                // DisplayService receives the y change measured from the last recorded point,
                // before lastPoint is replaced.
                DisplayService.getInstance().offsetMinimizeWindowY(outPos.y - lastPoint.y);
            }
            EasyLog.info(TAG, "updateConfigurationChange point:", outPos, " mLastPoint ", lastPoint);
            lastPoint = outPos;
            updateBoundPosition(outPos);
        } else {
            EasyLog.debug(TAG, "updateConfigurationChange windowType ", fromState);
        }
    }
}
