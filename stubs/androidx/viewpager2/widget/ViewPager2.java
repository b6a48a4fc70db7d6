// Stand-in for androidx.viewpager2.widget.ViewPager2 (androidx viewpager2 AAR, not served): pages from a
// RecyclerView adapter, one full-size page at a time, laid out side by side in an inner RecyclerView (field y,
// which callers reach by reflection; pages are match_parent); a swipe settles on the nearest page. Minified names: j register page
// callback, m setCurrentItem(item, smooth); callback i_2: a scroll state, b scrolled, c selected.
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ViewPager2 extends FrameLayout {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    public abstract static class i_2 {
        public void a(int state) {
        }

        public void b(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void c(int position) {
        }
    }

    private final RecyclerView y;
    private final List<i_2> callbacks = new ArrayList<>();
    private int current;

    public ViewPager2(Context context) {
        this(context, null);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        y = new RecyclerView(context);
        y.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addView(y, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        y.setAdapter(adapter);
        current = 0;
    }

    public RecyclerView.Adapter getAdapter() {
        return y.getAdapter();
    }

    public void j(i_2 callback) {
        callbacks.add(callback);
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        m(item, true);
    }

    public void m(int item, boolean smooth) {
        RecyclerView.Adapter a = y.getAdapter();
        if (a == null || a.getItemCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, a.getItemCount() - 1));
        int old = current;
        current = item;
        y.s1(item);
        if (old != item) {
            for (i_2 c : new ArrayList<>(callbacks)) {
                c.c(item);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            for (i_2 c : new ArrayList<>(callbacks)) {
                c.a(SCROLL_STATE_DRAGGING);
            }
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int width = Math.max(1, y.getWidth());
            m(Math.round(y.computeHorizontalScrollOffset() / (float) width), false);
            for (i_2 c : new ArrayList<>(callbacks)) {
                c.a(SCROLL_STATE_IDLE);
            }
        }
        return handled;
    }
}
