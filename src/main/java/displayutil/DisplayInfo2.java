/*
 * Caches screen measurements for the default display in a lazily created, process-wide object. The
 * constructor and refresh read pixel offsets and a navigation-bar size from dimension resources,
 * take the default Display, and then call updateDisplaySize. That method measures the real size,
 * keeps its short and long sides, and asks SystemServicesProxy for the rotation of display 0 to
 * orient width and height. getDisplayWidth and getDisplayHeight re-measure on every call, so they
 * follow rotation changes, while the side getters return the last measured values.
 */
package displayutil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public final class DisplayInfo2 {

    /**
     * Shared instance, created by getInstance and cleared by reset.
     */
    private static DisplayInfo2 instance;
    /**
     * Later used to reach SystemServicesProxy and NavigationStateManager; refresh replaces it.
     */
    private Context context;

    private Display display;
    private int shortSide;
    private int longSide;
    private int topOffset;
    private int bottomOffset;
    private int leftOffset;
    private int rightOffset;
    private int edgeOffset;

    private int displayWidth;
    private int displayHeight;

    private int minSize;
    private int maxSize;
    private int navigationBarHeight;

    /**
     * The display must be assigned before updateDisplaySize, because getRealBounds returns an
     * empty rectangle for a null display and both sides would then be zero.
     */
    private DisplayInfo2(Context context) {
        this.context = context;
        Resources resources = context.getResources();
        this.topOffset = resources.getDimensionPixelOffset(2131165598);
        this.bottomOffset = resources.getDimensionPixelOffset(2131165595);
        this.leftOffset = resources.getDimensionPixelOffset(2131165596);
        this.rightOffset = resources.getDimensionPixelOffset(2131165597);
        this.edgeOffset = resources.getDimensionPixelOffset(2131165636);
        this.display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        updateDisplaySize();
        this.minSize = 72;
        // maxSize is the height that getNavigationBarHeight reports in normal navigation mode.
        this.maxSize = 144;
        this.navigationBarHeight = resources.getDimensionPixelSize(2131165632);
    }

    /**
     * Example: a real size of 1080x2400 gives short side 1080 and long side 2400, and ROTATION_90
     * then makes width 2400 and height 1080.
     */
    private void updateDisplaySize() {
        Rect bounds = getRealBounds();
        int w = bounds.width();
        int h = bounds.height();
        shortSide = Math.min(w, h);
        longSide = Math.max(w, h);
        SystemServicesProxy proxy = SystemServicesProxy.getInstance(context);
        int rotation = proxy.getDisplayRotation(0);
        updateOrientation(rotation);
    }


    /**
     * Only the first caller's context is used; contexts passed later are ignored until reset or
     * refresh.
     */
    public static DisplayInfo2 getInstance(Context context) {
        if (instance == null) {
            synchronized (DisplayInfo2.class) {
                if (instance == null) {
                    instance = new DisplayInfo2(context);
                }
            }
        }
        return instance;
    }

    /**
     * Any rotation other than 0 or 180, including 90 and 270, is treated as landscape, with the
     * long side as width.
     */
    private void updateOrientation(int rotation) {
        if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180) {
            displayWidth = Math.max(shortSide, longSide);
            displayHeight = Math.min(shortSide, longSide);
        } else {
            displayWidth = Math.min(shortSide, longSide);
            displayHeight = Math.max(shortSide, longSide);
        }
    }

    /**
     * Only the static reference is cleared; this object keeps its fields, and the next getInstance
     * builds a new one from that call's context.
     */
    public void reset() {
        instance = null;
    }

    public int getLongSide() {
        return this.longSide;
    }

    public int getShortSide() {
        return this.shortSide;
    }

    /**
     * The rectangle starts at 0,0 and uses Display.getRealSize, the full display size without
     * system decorations subtracted.
     */
    public Rect getRealBounds() {
        Rect realBounds = new Rect();
        if (display == null) {
            return realBounds;
        }
        Point displaySize = new Point();
        display.getRealSize(displaySize);
        realBounds.set(0, 0, displaySize.x, displaySize.y);
        return realBounds;
    }

    public int getBottomOffset() {
        return this.bottomOffset;
    }

    public int getLeftOffset() {
        return this.leftOffset;
    }

    public int getRightOffset() {
        return this.rightOffset;
    }

    public int getTopOffset() {
        return this.topOffset;
    }

    /**
     * Returns 0 when no bar is available or the mode is neither normal (0) nor gesture (3).
     */
    public int getNavigationBarHeight() {
        NavigationStateManager navigationStateManager = NavigationStateManager.getInstance(context);
        if (navigationStateManager.isNavBarAvailable()) {
            if (navigationStateManager.isNavModeNormal()) {
                return maxSize;
            } else if (navigationStateManager.isNavModeGesture()) {
                return navigationBarHeight;
            }
        }
        return 0;
    }

    public int getDisplayHeight() {
        updateDisplaySize();
        return displayHeight;
    }

    public int getDisplayWidth() {
        updateDisplaySize();
        return displayWidth;
    }

    /**
     * Repeats the constructor's steps on this same object, so holders of the instance see the new
     * values.
     */
    public void refresh(Context context) {
        this.context = context;
        Resources resources = context.getResources();
        this.topOffset = resources.getDimensionPixelOffset(2131165598);
        this.bottomOffset = resources.getDimensionPixelOffset(2131165595);
        this.leftOffset = resources.getDimensionPixelOffset(2131165596);
        this.rightOffset = resources.getDimensionPixelOffset(2131165597);
        this.edgeOffset = resources.getDimensionPixelOffset(2131165636);
        this.display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        updateDisplaySize();
        this.minSize = 72;
        this.maxSize = 144;
        this.navigationBarHeight = resources.getDimensionPixelSize(2131165632);
    }

}
