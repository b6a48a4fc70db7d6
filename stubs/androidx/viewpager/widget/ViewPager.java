// Stand-in for androidx.viewpager.widget.ViewPager (androidx viewpager AAR, not served): shows its adapter's
// current page full size; a horizontal swipe goes to the next or previous page. Minified names the callers use:
// c addOnPageChangeListener, J removeOnPageChangeListener, N setCurrentItem(item, smooth). Field y is the
// Scroller (callers swap it by reflection).
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the current page: each change destroys the old item and instantiates the new one at
 * the origin, with no neighbouring pages, scroll animation or onPageScrolled calls, unlike
 * ViewPager, which keeps offscreen pages and scrolls between them.
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private Scroller y;
    private PagerAdapter adapter;
    private int current;
    private Object currentItem;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private float downX;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        y = new Scroller(context);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null && currentItem != null) {
            this.adapter.destroyItem(this, current, currentItem);
        }
        currentItem = null;
        this.adapter = adapter;
        if (adapter != null) {
            adapter.pager = this;
        }
        current = 0;
        populate();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void c(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void J(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        N(item, true);
    }

    /**
     * The smooth flag is ignored and the jump is immediate, whereas ViewPager animates a smooth
     * change.
     */
    public void N(int item, boolean smooth) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != current;
        if (currentItem != null) {
            adapter.destroyItem(this, current, currentItem);
            currentItem = null;
        }
        current = item;
        populate();
        if (changed) {
            for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                l.onPageSelected(item);
            }
        }
    }

    void populate() {
        if (currentItem != null) {
            adapter.destroyItem(this, current, currentItem);
            currentItem = null;
        }
        removeAllViews();
        if (adapter != null && current < adapter.getCount()) {
            currentItem = adapter.instantiateItem(this, current);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            c.layout(0, 0, c.getMeasuredWidth(), c.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > getWidth() / 10f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                    l.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // Only the distance decides here, a quarter of the width; ViewPager also weighs
                // fling velocity.
                if (Math.abs(dx) > getWidth() / 4f) {
                    N(current + (dx < 0 ? 1 : -1), true);
                }
                for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                    l.onPageScrollStateChanged(SCROLL_STATE_IDLE);
                }
                return true;
            default:
                return true;
        }
    }
}
