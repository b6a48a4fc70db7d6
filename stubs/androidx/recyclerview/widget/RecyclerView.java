// Stand-in for androidx.recyclerview.widget.RecyclerView (androidx recyclerview AAR, not served on Maven Central):
// a ViewGroup that asks its adapter for item views, binds them and lets its LayoutManager place them, with item
// decorations' offsets and drawing and a plain drag to scroll. Every item is laid out (no view recycling beyond
// reuse of holders between layout passes): the app's lists are short.
// Minified names kept where the callers use them (g/k addItemDecoration, s1 scrollToPosition, k1 smoothScrollToPosition).
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private Adapter adapter;
    private LayoutManager layout;
    private final Recycler recycler = new Recycler();
    private final State state = new State();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final AdapterDataObserver observer = new AdapterDataObserver();
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private int scrolledDy;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.observers.remove(observer);
        }
        this.adapter = adapter;
        recycler.clear();
        removeAllViews();
        // The new adapter's onAttachedToRecyclerView is never called, nor the old adapter's
        // onDetachedFromRecyclerView; the library's setAdapter calls both.
        if (adapter != null) {
            adapter.observers.add(observer);
        }
        requestLayout();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        if (layout != null) {
            layout.recyclerView = null;
        }
        layout = layoutManager;
        if (layoutManager != null) {
            // A layout manager that is already attached to another list is simply taken over; the
            // library throws IllegalArgumentException in that case.
            layoutManager.recyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    /** addItemDecoration (both minified forms) */
    public void g(ItemDecoration decoration) {
        addItemDecoration(decoration);
    }

    public void k(ItemDecoration decoration) {
        addItemDecoration(decoration);
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
        invalidate();
    }

    /** Item change animations are not run here. */
    public void setItemAnimator(ItemAnimator animator) {
    }

    /** Vertical distance scrolled so far. */
    public int getScrolledDy() {
        return scrolledDy;
    }

    /** scrollToPosition */
    public void s1(int position) {
        if (layout != null) {
            layout.scrollToPosition(position);
        }
    }

    public void scrollToPosition(int position) {
        s1(position);
    }

    /** smoothScrollToPosition (jumps: no animation) */
    public void k1(int position) {
        s1(position);
    }

    public void smoothScrollToPosition(int position) {
        s1(position);
    }

    public ViewHolder getChildViewHolder(View child) {
        // Any view is accepted, and its holder is read from its layout params; the library throws
        // IllegalArgumentException for a view that has a different parent.
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return lp == null ? null : lp.holder;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? NO_POSITION : holder.position;
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder h = getChildViewHolder(getChildAt(i));
            if (h != null && h.position == position) {
                return h;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int wMode = MeasureSpec.getMode(widthSpec);
        int hMode = MeasureSpec.getMode(heightSpec);
        int w = MeasureSpec.getSize(widthSpec);
        int h = MeasureSpec.getSize(heightSpec);
        if (layout == null || adapter == null || !layout.autoMeasure || (wMode == MeasureSpec.EXACTLY && hMode == MeasureSpec.EXACTLY)) {
            setMeasuredDimension(wMode == MeasureSpec.UNSPECIFIED ? getSuggestedMinimumWidth() : w,
                    hMode == MeasureSpec.UNSPECIFIED ? getSuggestedMinimumHeight() : h);
            return;
        }
        // Lay the items out once at the given width (or height) to find the content's size.
        layout.measuring = true;
        layout.width = wMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE / 4 : w;
        layout.height = hMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE / 4 : h;
        runLayout();
        layout.measuring = false;
        int right = 0;
        int bottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            Rect insets = ((LayoutParams) c.getLayoutParams()).decorInsets;
            right = Math.max(right, c.getRight() + insets.right + layout.scrollX);
            bottom = Math.max(bottom, c.getBottom() + insets.bottom + layout.scrollY);
        }
        int cw = right + getPaddingRight();
        int ch = bottom + getPaddingBottom();
        setMeasuredDimension(wMode == MeasureSpec.EXACTLY ? w : wMode == MeasureSpec.AT_MOST ? Math.min(w, cw) : cw,
                hMode == MeasureSpec.EXACTLY ? h : hMode == MeasureSpec.AT_MOST ? Math.min(h, ch) : ch);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout == null || adapter == null) {
            return;
        }
        layout.width = r - l;
        layout.height = b - t;
        runLayout();
    }

    private void runLayout() {
        state.itemCount = adapter.getItemCount();
        layout.onLayoutChildren(recycler, state);
        recycler.endPass();
        layout.clampScroll();
    }

    void addItem(View child, int index) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        Rect insets = lp.decorInsets;
        insets.setEmpty();
        Rect tmp = new Rect();
        for (ItemDecoration d : decorations) {
            tmp.setEmpty();
            d.getItemOffsets(tmp, child, this, state);
            insets.left += tmp.left;
            insets.top += tmp.top;
            insets.right += tmp.right;
            insets.bottom += tmp.bottom;
        }
        if (child.getParent() == null) {
            addViewInLayout(child, index, lp, true);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return layout != null ? layout.generateDefaultLayoutParams()
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration d : decorations) {
            d.onDraw(c, this, state);
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration d : decorations) {
            d.onDrawOver(c, this, state);
        }
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return layout == null ? 0 : layout.scrollX;
    }

    @Override
    public int computeVerticalScrollOffset() {
        return layout == null ? 0 : layout.scrollY;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return layout != null && layout.canScrollVertically() && layout.canScrollBy(0, direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return layout != null && layout.canScrollHorizontally() && layout.canScrollBy(direction, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return handleTouch(e) && dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        handleTouch(e);
        return layout != null && (layout.canScrollVertically() || layout.canScrollHorizontally());
    }

    private boolean handleTouch(MotionEvent e) {
        if (layout == null) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = layout.canScrollHorizontally() ? (int) (lastX - e.getX()) : 0;
                int dy = layout.canScrollVertically() ? (int) (lastY - e.getY()) : 0;
                if (!dragging && Math.abs(dx) + Math.abs(dy) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    scrollBy(dx, dy);
                    lastX = e.getX();
                    lastY = e.getY();
                }
                return true;
            // Up and cancel only end the drag, with no fling; the library flings on release using
            // the tracked velocity.
            default:
                dragging = false;
                return true;
        }
    }

    @Override
    public void scrollBy(int dx, int dy) {
        if (layout == null) {
            return;
        }
        int oldX = layout.scrollX;
        int oldY = layout.scrollY;
        layout.scrollX += dx;
        layout.scrollY += dy;
        layout.clampScroll();
        int mx = layout.scrollX - oldX;
        int my = layout.scrollY - oldY;
        if (mx != 0 || my != 0) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(-mx);
                getChildAt(i).offsetTopAndBottom(-my);
            }
            scrolledDy += my;
            onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY()); // as RecyclerView.dispatchOnScrolled
            invalidate();
        }
    }

    private class AdapterDataObserver {
        void onChanged() {
            recycler.invalidateAll();
            requestLayout();
            invalidate();
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_POSITION;
        }

        public void onViewRecycled(VH holder) {
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        /** notifyDataSetChanged, minified */
        public final void k() {
            notifyDataSetChanged();
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(observers)) {
                o.onChanged();
            }
        }

        /**
         * Each targeted notification here falls back to a full data set change, so every shown
         * holder is rebound; the library updates only the named item and can animate the change.
         */
        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        /**
         * The payload is dropped, and the rebind gets an empty payload list; the library passes
         * the payload on to onBindViewHolder.
         */
        public final void notifyItemChanged(int position, Object payload) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int viewType;
        long itemId = NO_POSITION;
        boolean bound;
        RecyclerView owner;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return owner == null ? NO_POSITION : position;
        }

        /** getBindingAdapterPosition */
        public final int j() {
            return getAdapterPosition();
        }

        public final int getItemViewType() {
            return viewType;
        }

        public final long getItemId() {
            return itemId;
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        ViewHolder holder;
        final Rect decorInsets = new Rect();

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public static class State {
        int itemCount;

        public int getItemCount() {
            return itemCount;
        }
    }

    /** Gives the layout manager a bound view for each position, reusing the holders of the last pass. */
    public final class Recycler {
        private final List<ViewHolder> scrap = new ArrayList<>();
        private final SparseArray<List<ViewHolder>> pool = new SparseArray<>();

        @SuppressWarnings("unchecked")
        public View getViewForPosition(int position) {
            // The position is not checked against the item count and goes straight to the adapter;
            // the library throws IndexOutOfBoundsException for an invalid position.
            int type = adapter.getItemViewType(position);
            ViewHolder holder = null;
            for (ViewHolder h : scrap) {
                if (h.position == position && h.viewType == type && h.bound) {
                    holder = h;
                    break;
                }
            }
            if (holder == null) {
                for (ViewHolder h : scrap) {
                    if (h.viewType == type) {
                        holder = h;
                        holder.bound = false;
                        break;
                    }
                }
            }
            if (holder != null) {
                scrap.remove(holder);
            } else {
                List<ViewHolder> free = pool.get(type);
                holder = free != null && !free.isEmpty() ? free.remove(free.size() - 1)
                        : adapter.onCreateViewHolder(RecyclerView.this, type);
                holder.viewType = type;
                holder.bound = false;
            }
            holder.owner = RecyclerView.this;
            if (!holder.bound || holder.position != position) {
                holder.position = position;
                holder.itemId = adapter.getItemId(position);
                ViewGroup.LayoutParams p = holder.itemView.getLayoutParams();
                LayoutParams lp = p == null ? (LayoutParams) generateDefaultLayoutParams()
                        : p instanceof LayoutParams ? (LayoutParams) p : new LayoutParams(p);
                lp.holder = holder;
                holder.itemView.setLayoutParams(lp);
                adapter.onBindViewHolder(holder, position, new ArrayList<>());
                holder.bound = true;
            }
            return holder.itemView;
        }

        void scrapAll() {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                ViewHolder h = getChildViewHolder(getChildAt(i));
                if (h != null) {
                    scrap.add(h);
                }
            }
            removeAllViewsInLayout();
        }

        void endPass() {
            for (ViewHolder h : scrap) {
                adapter.onViewRecycled(h);
                h.owner = null;
                h.bound = false;
                // The pool for each view type has no size limit; the library's RecycledViewPool
                // keeps at most five holders per type by default.
                List<ViewHolder> free = pool.get(h.viewType);
                if (free == null) {
                    free = new ArrayList<>();
                    pool.put(h.viewType, free);
                }
                free.add(h);
            }
            scrap.clear();
        }

        void invalidateAll() {
            for (int i = 0; i < getChildCount(); i++) {
                ViewHolder h = getChildViewHolder(getChildAt(i));
                if (h != null) {
                    h.bound = false;
                }
            }
        }

        void clear() {
            scrap.clear();
            pool.clear();
        }
    }

    /**
     * Places the item views. Subclasses lay out in onLayoutChildren with the helpers below (minified names as the
     * callers use them: G detachAndScrapAttachedViews, n addView, I0 measureChildWithMargins, c0/b0 decorated
     * measured width/height, G0 layoutDecorated, i0 getItemCount, u0 getWidth).
     */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;
        int width;
        int height;
        int scrollX;
        int scrollY;
        boolean measuring;
        boolean autoMeasure = true;
        int pendingPosition = NO_POSITION;

        public abstract LayoutParams generateDefaultLayoutParams();

        public void onLayoutChildren(Recycler recycler, State state) {
        }

        public boolean canScrollVertically() {
            return false;
        }

        public boolean canScrollHorizontally() {
            return false;
        }

        public void scrollToPosition(int position) {
            // Stores the position and requests a layout for a subclass to apply; the library's
            // base LayoutManager implementation of scrollToPosition does nothing.
            pendingPosition = position;
            if (recyclerView != null) {
                recyclerView.requestLayout();
            }
        }

        /** setAutoMeasureEnabled: an unsized list measures by laying its items out */
        public void I1(boolean enabled) {
            autoMeasure = enabled;
        }

        /** detachAndScrapAttachedViews */
        public void G(Recycler recycler) {
            recycler.scrapAll();
        }

        /** addView */
        public void n(View child) {
            recyclerView.addItem(child, -1);
        }

        /** measureChildWithMargins */
        public void I0(View child, int widthUsed, int heightUsed) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect in = lp.decorInsets;
            RecyclerView rv = recyclerView;
            int wSpec = childSpec(width, rv.getPaddingLeft() + rv.getPaddingRight() + lp.leftMargin + lp.rightMargin
                    + in.left + in.right + widthUsed, lp.width, canScrollHorizontally());
            int hSpec = childSpec(height, rv.getPaddingTop() + rv.getPaddingBottom() + lp.topMargin + lp.bottomMargin
                    + in.top + in.bottom + heightUsed, lp.height, canScrollVertically());
            child.measure(wSpec, hSpec);
        }

        /**
         * The parent's measure mode is not consulted here, unlike the library's
         * getChildMeasureSpec, which also takes that mode into account, for example to pass
         * UNSPECIFIED on to wrap-content children.
         */
        static int childSpec(int parentSize, int used, int childDimension, boolean scrolls) {
            int size = Math.max(0, parentSize - used);
            if (childDimension >= 0) {
                return View.MeasureSpec.makeMeasureSpec(childDimension, View.MeasureSpec.EXACTLY);
            }
            if (scrolls && childDimension != LayoutParams.MATCH_PARENT) {
                return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            return View.MeasureSpec.makeMeasureSpec(size, childDimension == LayoutParams.MATCH_PARENT
                    ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
        }

        /** getDecoratedMeasuredWidth, margins included */
        public int c0(View child) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            return child.getMeasuredWidth() + lp.decorInsets.left + lp.decorInsets.right + lp.leftMargin + lp.rightMargin;
        }

        /** getDecoratedMeasuredHeight, margins included */
        public int b0(View child) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            return child.getMeasuredHeight() + lp.decorInsets.top + lp.decorInsets.bottom + lp.topMargin + lp.bottomMargin;
        }

        /** layoutDecorated (with margins): the box is given in content coordinates */
        public void G0(View child, int left, int top, int right, int bottom) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect in = lp.decorInsets;
            int ox = recyclerView.getPaddingLeft() - scrollX;
            int oy = recyclerView.getPaddingTop() - scrollY;
            child.layout(ox + left + in.left + lp.leftMargin, oy + top + in.top + lp.topMargin,
                    ox + right - in.right - lp.rightMargin, oy + bottom - in.bottom - lp.bottomMargin);
        }

        /** getItemCount */
        public int i0() {
            Adapter a = recyclerView == null ? null : recyclerView.getAdapter();
            return a == null ? 0 : a.getItemCount();
        }

        /** width of the list, less its padding */
        public int u0() {
            return width - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getChildCount() {
            return recyclerView == null ? 0 : recyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return recyclerView.getChildAt(index);
        }

        public int getPosition(View child) {
            return recyclerView.getChildAdapterPosition(child);
        }

        void clampScroll() {
            if (recyclerView == null || measuring) {
                return;
            }
            int right = 0;
            int bottom = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View c = getChildAt(i);
                LayoutParams lp = (LayoutParams) c.getLayoutParams();
                right = Math.max(right, c.getRight() + lp.decorInsets.right + lp.rightMargin + scrollX);
                bottom = Math.max(bottom, c.getBottom() + lp.decorInsets.bottom + lp.bottomMargin + scrollY);
            }
            int maxX = Math.max(0, right + recyclerView.getPaddingRight() - width);
            int maxY = Math.max(0, bottom + recyclerView.getPaddingBottom() - height);
            scrollX = Math.max(0, Math.min(scrollX, maxX));
            scrollY = Math.max(0, Math.min(scrollY, maxY));
        }

        boolean canScrollBy(int dx, int dy) {
            int oldX = scrollX;
            int oldY = scrollY;
            scrollX += dx;
            scrollY += dy;
            clampScroll();
            boolean moved = scrollX != oldX || scrollY != oldY;
            scrollX = oldX;
            scrollY = oldY;
            return moved;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }
    }

    /** Item change animations: none are run. */
    public abstract static class ItemAnimator {
    }
}
