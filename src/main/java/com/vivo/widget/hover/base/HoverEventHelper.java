/*
 * Base class for hover and touch effect helpers. It keeps the views that react to a pointer,
 * converts their dp settings to pixels, and recomputes their positions when layout changes. It
 * keeps two registries. mTargets is a flat list built from a parent container by the parent-style
 * constructor or by setEffectTargets. mTargetInformation maps a container or key view to its group
 * of TargetViews and is filled by the add methods. Parent-style helpers watch mParent's layout and
 * re-run CoordinateUtils.unitedTargetAxis; decor-style helpers, built without a parent, need
 * setDecor, which watches the decor's layout and re-runs the per-group position math. Every
 * recompute ends in updateHoverEffectRegion and checkPosition, which subclasses supply along with
 * the pointer event handlers.
 */
package com.vivo.widget.hover.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewTreeObserver;

import com.vivo.widget.hover.scene.SegmentScene;
import com.vivo.widget.hover.target.FollowHelper;
import com.vivo.widget.hover.target.MultiFollowHelper;
import com.vivo.widget.hover.utils.CoordinateUtils;
import com.vivo.widget.hover.utils.LogUtils;
import com.vivo.widget.hover.utils.ObjectUtils;
import com.vivo.widget.hover.utils.ReflectionUtils;
import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hover事件处理基类
 */
public abstract class HoverEventHelper {
    /**
     * Values for mHoverState; this class never switches between them itself, only setHoverState
     * writes the field.
     */
    public static final int HOVER_STATE_OUTSIDE = 0;
    public static final int HOVER_STATE_INSIDE = 1;

    /**
     * Selectors for computePosition: MSG_TARGETS recomputes one group, while MSG_ALL_TARGETS and
     * any other value recompute every group in mTargetInformation.
     */
    private static final int MSG_TARGETS = 1;
    private static final int MSG_ALL_TARGETS = 2;

    protected Context mContext;
    protected ViewGroup mParent;
    protected ViewGroup mDecor;
    protected ViewGroupOverlay mOverlay;
    protected ViewGroupOverlay mDecorOverlay;
    protected AbsHoverView mHoverView;
    protected TargetEventHelper mTargetHelper;

    protected TargetView mCurrentTarget;
    protected TargetView mInTarget;
    protected TargetView mOutTarget;

    /**
     * Flat target list used in parent style; order matters because the array setters apply value i
     * to entry i.
     */
    protected final List<TargetView> mTargets = new ArrayList<>();

    /**
     * Copy of the last value passed to the single-value scale setter, which also pushes it to the
     * TargetViews already in mTargets.
     */
    protected float mScaleCoefficient = 1.0f;

    /**
     * Copies of the last values passed to setTargetMoveCoefficientX/Y; setMoveCoefficient and the
     * array setter do not update them.
     */
    protected float mMoveCoefficientX = 0;
    protected float mMoveCoefficientY = 0;

    protected int mCurrentX;
    protected int mCurrentY;

    @HoverState
    private int mHoverState = HOVER_STATE_OUTSIDE;

    /**
     * Optional explicit effect views from the constructor; when empty, initView uses every child
     * of mParent instead.
     */
    protected List<View> mEffectView = new ArrayList<>();

    /**
     * Effect size in pixels, converted from dp by setEffectDimension.
     */
    protected int mWidth;
    protected int mHeight;
    /**
     * Corner radius in pixels, set by setEffectRadius.
     */
    protected int radius;
    /**
     * Default move duration; setMoveDuration replaces it only with a positive value.
     */
    protected long mMoveDuration = 150;

    /**
     * Groups of targets keyed by the container or key view they were registered under. Each add
     * method refuses a key that is already present, so a group is replaced only through
     * updateTargetsByGroup or after removing it. As a ConcurrentHashMap it rejects null keys and
     * values.
     */
    protected final Map<View, List<TargetView>> mTargetInformation = new ConcurrentHashMap<>();

    /**
     * Effect padding in pixels, written only by the two setEffectPadding overloads.
     */
    protected int paddingStart;
    protected int paddingTop;
    protected int paddingEnd;
    protected int paddingBottom;

    /**
     * True only for the context-and-hover constructor; destroy uses it to pick which layout
     * listener to remove.
     */
    private final boolean isDecorStyle;
    /**
     * Shadow size in pixels, passed to unitedTargetAxis on every re-layout of mTargets; a new
     * value has no effect until the next such pass.
     */
    protected int mShadowWidth;
    protected int mShadowHeight;
    // 小图标宽高
    private int mIconSize;
    // 方框圆角半径
    private int mIconRadius;

    /**
     * Bound to the main looper, so the debounced runnables below run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Decor-style layout work: recomputes the positions of every registered group, then refreshes
     * the effect region and runs checkPosition through computePosition.
     */
    private Runnable doComputePosition = new Runnable() {
        @Override
        public void run() {
            LogUtils.d("doComputePosition");
            computePosition(MSG_ALL_TARGETS, null, false);
        }
    };

    /**
     * Registered on the decor by setDecor.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mPositionChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            LogUtils.d("Global layout changed");
            // Removing the pending run before posting again folds a burst of layout passes into
            // one recompute, 17 ms after the last pass.
            mainHandler.removeCallbacks(doComputePosition);
            mainHandler.postDelayed(doComputePosition, 17);
        }
    };

    /**
     * Parent-style layout work: re-lays out mTargets against mParent using the shadow size, then
     * asks the subclass to refresh the effect region.
     */
    private Runnable doUpdateHoverEffectRegion = new Runnable() {
        @Override
        public void run() {
            LogUtils.d("doUpdateHoverEffectRegion");
            CoordinateUtils.unitedTargetAxis(mParent, mTargets, mShadowWidth, mShadowHeight);
            updateHoverEffectRegion();
        }
    };

    /**
     * Registered on mParent by initView and debounced the same way as mPositionChangeListener.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            mainHandler.removeCallbacks(doUpdateHoverEffectRegion);
            mainHandler.postDelayed(doUpdateHoverEffectRegion, 17);
        }
    };

    /**
     * 添加某个区域的target， V标题栏
     *
     * @param parent 要添加的某个区域的父容器
     */
    public void addBbkTitleView(ViewGroup parent) {
        // Rejects a container that fails the type check or is already registered; the error log
        // repeats both checks so the failing one can be read off.
        if (!ObjectUtils.isBbkTitleView(parent) || mTargetInformation.containsKey(parent)) {
            LogUtils.e("add BbkTitleView failed, illegal params, "
                    + "isBbkTitleView = " + ObjectUtils.isBbkTitleView(parent)
                    + ", containsKey = " + mTargetInformation.containsKey(parent));
            return;
        }
        // The reflection helper runs on the container before any targets are collected.
        ReflectionUtils.disableBbkTitleViewHover(parent);
        List<TargetView> targets = new ArrayList<>();

        // Children at index 1 and 2 are taken as the left and right button groups and cast to
        // ViewGroup. getChildAt returns null for an out-of-range index, which the null checks
        // below cover, so a container with fewer children yields fewer or no targets.
        ViewGroup leftView = (ViewGroup) parent.getChildAt(1);
        ViewGroup rightView = (ViewGroup) parent.getChildAt(2);
        // One SegmentScene instance is shared by every target of this container. Each target gets
        // the icon size as both width and height plus the icon corner radius, all already in
        // pixels.
        SegmentScene scene = new SegmentScene();
        if (leftView != null) {
            for (int i = 0; i < leftView.getChildCount(); i++) {
                View target = leftView.getChildAt(i);
                targets.add(new TargetView(target, mIconSize, mIconSize, mIconRadius, scene, parent));
            }
        }
        if (rightView != null) {
            for (int i = 0; i < rightView.getChildCount(); i++) {
                View target = rightView.getChildAt(i);
                targets.add(new TargetView(target, mIconSize, mIconSize, mIconRadius, scene, parent));

            }
        }
        // 以标题栏本身作为这组targets的key
        mTargetInformation.put(parent, targets);
        LogUtils.d("add BbkTitleView = " + parent + ", size = " + targets.size());
    }

    /**
     * 添加某个区域的target
     *
     * @param parent 要添加的某个区域的父容器
     */
    public void addNavigationTitle(ViewGroup parent) {
        // Same gate as the other title-bar adders: a wrong type or an existing key logs and
        // returns without touching the map.
        if (!ObjectUtils.isNavigationTitle(parent) || mTargetInformation.containsKey(parent)) {
            LogUtils.e("add targets failed, params error, isVivoTitleView="
                    + ObjectUtils.isNavigationTitle(parent)
                    + ", containsKey=" + mTargetInformation.containsKey(parent));
            return;
        }
        List<TargetView> targets = new ArrayList<>();

        View backIcon = null;
        View moreOptionsView = null;

        // Scans direct children only; if several children pass the same check, the last one wins.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (ObjectUtils.isAppCompatImageButton(child)) {
                backIcon = child;
            }

            if (ObjectUtils.isNavigationMenu(child)) {
                moreOptionsView = child;
            }
        }
        SegmentScene scene = new SegmentScene();

        if (backIcon != null) {
            targets.add(new TargetView(backIcon, mIconSize, mIconSize, mIconRadius, scene, parent));
        }

        if (moreOptionsView != null) {
            // The matched menu child is cast to ViewGroup, and its children become targets after
            // the back button in child index order.
            ViewGroup viewGroup = (ViewGroup) moreOptionsView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View target = viewGroup.getChildAt(i);
                targets.add(new TargetView(target, mIconSize, mIconSize, mIconRadius, scene, parent));
            }
        }
        // The container itself is the key, and the same container is handed to every TargetView as
        // its last argument; updateCurrentScene later finds a group through a target's
        // getParent().
        mTargetInformation.put(parent, targets);
        LogUtils.d("add Navigation title = " + parent + ", size = " + targets.size());
    }

    /**
     * 添加某个区域的target， V标题栏
     *
     * @param parent 要添加的某个区域的父容器
     */
    public void addVToolbar(ViewGroup parent) {
        // Same flow as the navigation-title adder; only the menu-type check differs.
        if (!ObjectUtils.isVToolbar(parent) || mTargetInformation.containsKey(parent)) {
            LogUtils.e("add targets failed, illegal params, isVivoTitleView = "
                    + ObjectUtils.isVToolbar(parent)
                    + ", containsKey = " + mTargetInformation.containsKey(parent));
            return;
        }
        List<TargetView> targets = new ArrayList<>();

        View backIcon = null;
        View moreOptionsView = null;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (ObjectUtils.isAppCompatImageButton(child)) {
                backIcon = child;
            }

            if (ObjectUtils.isVActionMenuInternal(child)) {
                moreOptionsView = child;
            }
        }
        SegmentScene scene = new SegmentScene();

        if (backIcon != null) {
            targets.add(new TargetView(backIcon, mIconSize, mIconSize, mIconRadius, scene, parent));
        }

        if (moreOptionsView != null) {
            ViewGroup viewGroup = (ViewGroup) moreOptionsView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View target = viewGroup.getChildAt(i);
                targets.add(new TargetView(target, mIconSize, mIconSize, mIconRadius, scene, parent));
            }
        }
        mTargetInformation.put(parent, targets);
        LogUtils.d("add VToolbar = " + parent + ", size = " + targets.size());
    }

    /**
     * 添加某个区域的target
     *
     * @param parent 要添加的某个区域的父容器
     */
    public void addVivoTitleView(ViewGroup parent) {
        // Same flow as the navigation-title adder, using its own type and menu checks.
        if (!ObjectUtils.isVivoTitleView(parent) || mTargetInformation.containsKey(parent)) {
            LogUtils.e("add targets failed, illegal params, isVivoTitleView = "
                    + ObjectUtils.isVivoTitleView(parent)
                    + ", containsKey = " + mTargetInformation.containsKey(parent));
            return;
        }
        List<TargetView> targets = new ArrayList<>();

        View backIcon = null;
        View moreOptionsView = null;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (ObjectUtils.isAppCompatImageButton(child)) {
                backIcon = child;
            }

            if (ObjectUtils.isActionMenuInternal(child)) {
                moreOptionsView = child;
            }
        }
        SegmentScene scene = new SegmentScene();

        if (backIcon != null) {
            targets.add(new TargetView(backIcon, mIconSize, mIconSize, mIconRadius, scene, parent));
        }

        if (moreOptionsView != null) {
            ViewGroup viewGroup = (ViewGroup) moreOptionsView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View target = viewGroup.getChildAt(i);
                targets.add(new TargetView(target, mIconSize, mIconSize, mIconRadius, scene, parent));
            }
        }
        mTargetInformation.put(parent, targets);
        LogUtils.d("add VivoTitleView = " + parent + ", size = " + targets.size());
    }

    /**
     * 添加某个区域的target
     *
     * @param parent 要添加的某个区域的父容器
     */
    public boolean addVivoTitleViewByUser(ViewGroup parent) {
        // Unlike the other title-bar adders, this takes any container and searches its direct
        // children for the first title view. That child, not the given container, becomes the key
        // and the last TargetView argument.
        if (parent == null) {
            LogUtils.e("add targets failed, illegal params!");
            return false;
        }
        ViewGroup displayView = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (ObjectUtils.isVivoTitleView(view)) {
                displayView = (ViewGroup) view;
                break;
            }
        }
        // Returns false without logging when no title view child exists or it is already
        // registered; returns true only after a new group is stored.
        if (displayView == null || mTargetInformation.containsKey(displayView)) {
            return false;
        }
        List<TargetView> targets = new ArrayList<>();

        View backIcon = null;
        View moreOptionsView = null;

        for (int i = 0; i < displayView.getChildCount(); i++) {
            View child = displayView.getChildAt(i);
            if (ObjectUtils.isAppCompatImageButton(child)) {
                backIcon = child;
            }

            if (ObjectUtils.isActionMenuInternal(child)) {
                moreOptionsView = child;
            }
        }
        SegmentScene scene = new SegmentScene();

        if (backIcon != null) {
            targets.add(new TargetView(backIcon, mIconSize, mIconSize, mIconRadius, scene, displayView));
        }

        if (moreOptionsView != null) {
            ViewGroup viewGroup = (ViewGroup) moreOptionsView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View target = viewGroup.getChildAt(i);
                targets.add(new TargetView(target, mIconSize, mIconSize, mIconRadius, scene, displayView));
            }
        }
        mTargetInformation.put(displayView, targets);
        LogUtils.d("addVivoTitleViewByUser = " + parent + ", size = " + targets.size());
        return true;
    }

    /**
     * 添加某个区域的target
     *
     * @param target 要添加的view对象
     * @param scene  view对象区域
     * @param scaleX 目标宽度(dp)
     * @param scaleY 目标高度(dp)
     * @param moveX  圆角半径(dp)
     */
    public void addTarget(View target, Scene scene, final int scaleX, final int scaleY, int moveX) {
        // Passes 1.08f as the final coefficient; use the six-argument overload to choose another.
        this.addTarget(target, scene, scaleX, scaleY, moveX, 1.08f);
    }

    /**
     * 添加某个区域的target
     *
     * @param target 要添加的view对象
     * @param scene  view对象区域
     * @param scaleX 目标宽度(dp)
     * @param scaleY 目标高度(dp)
     * @param moveX  圆角半径(dp)
     * @param moveY  传给target的系数
     */
    public void addTarget(View target, Scene scene, final int scaleX, final int scaleY, int moveX, float moveY) {
        // Registers a single view as its own group: the view is both the map key and the
        // TargetView's last argument.
        if (target == null || scene == null || mTargetInformation.containsKey(target)) {
            LogUtils.e("add targets failed, illegal params!");
            return;
        }
        List<TargetView> targets = new ArrayList<>();
        // The three dp values are converted to pixels here; the fifth goes in the slot where the
        // title-bar adders pass a corner radius, and moveY is forwarded unchanged.
        TargetView targetView = new TargetView(target, dpToPx(scaleX), dpToPx(scaleY), dpToPx(moveX), scene, target, moveY);
        targets.add(targetView);
        mTargetInformation.put(target, targets);
        LogUtils.d("add target = " + target + ", scene = " + scene);
    }

    /**
     * 添加某个区域的target
     *
     * @param parent 要添加的某个区域的父容器
     * @param scene  view对象区域
     * @param scaleX 目标宽度(dp)
     * @param scaleY 目标高度(dp)
     * @param moveX  圆角半径(dp)
     */
    public void addTargetsByGroup(ViewGroup parent, Scene scene, int scaleX, int scaleY, int moveX) {
        // Null children are skipped, so the group can be shorter than getChildCount. Every child
        // gets the same sizes, converted from dp once per child.
        if (parent == null || scene == null || mTargetInformation.containsKey(parent)) {
            LogUtils.e("add targets failed, illegal params!");
            return;
        }
        List<TargetView> targets = new ArrayList<>();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View target = parent.getChildAt(i);
            if (target != null) {
                targets.add(new TargetView(target, dpToPx(scaleX), dpToPx(scaleY), dpToPx(moveX), scene, parent));
            }
        }
        mTargetInformation.put(parent, targets);
        LogUtils.d("add targets = " + parent + ", size = " + targets.size() + ", scene = " + scene);
    }

    /**
     * 添加某个区域的target
     *
     * @param parent  要添加的某个区域的父容器
     * @param scene   view对象区域
     * @param widths  目标宽度值
     * @param heights 目标高度值
     * @param moveX   圆角半径(dp)
     */
    public void addTargetsByGroup(ViewGroup parent, Scene scene, List<Integer> widths, List<Integer> heights, int moveX) {
        // Empty size lists are only logged like other invalid arguments, whereas lists of
        // mismatched length throw.
        if (parent == null || scene == null || widths == null || widths.isEmpty() || heights == null || heights.isEmpty()
                || mTargetInformation.containsKey(parent)) {
            LogUtils.e("add targets failed, illegal params!");
            return;
        }
        int size = parent.getChildCount();
        // Both lists need exactly one entry per child: with 3 children, widths of size 3 and
        // heights of size 2 throw IllegalArgumentException before anything is stored.
        if (widths.size() != heights.size() || widths.size() != size) {
            throw new IllegalArgumentException("the size of width must equals to the size of height");
        }
        List<TargetView> targets = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            View target = parent.getChildAt(i);
            if (target != null) {
                // Entry i of widths and heights sizes child i; a null child skips its entry, so
                // the stored list can end up shorter than the size lists.
                targets.add(new TargetView(target, dpToPx(widths.get(i)), dpToPx(heights.get(i)), dpToPx(moveX), scene, parent));
            }
        }
        mTargetInformation.put(parent, targets);
        LogUtils.d("add targets = " + parent + ", size = " + targets.size() + ", scene = " + scene);
    }


    /**
     * 更新某个区域的target
     *
     * @param parent 要更新的某个区域的父容器
     * @param scene  view对象区域
     * @param scaleX 目标宽度(dp)
     * @param scaleY 目标高度(dp)
     * @param moveX  圆角半径(dp)
     */
    public void updateTargetsByGroup(ViewGroup parent, Scene scene, int scaleX, int scaleY, int moveX) {
        // Mirror of addTargetsByGroup with the opposite precondition: the container must already
        // be registered. A fresh list of new TargetViews replaces the old one, and clearTarget is
        // not called on the old TargetViews.
        if (parent == null || scene == null || !mTargetInformation.containsKey(parent)) {
            LogUtils.e("update targets failed, illegal params!");
            return;
        }
        List<TargetView> targets = new ArrayList<>();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View target = parent.getChildAt(i);
            if (target != null) {
                targets.add(new TargetView(target, dpToPx(scaleX), dpToPx(scaleY), dpToPx(moveX), scene, parent));
            }
        }
        mTargetInformation.put(parent, targets);
        LogUtils.d("update targets = " + parent + ", size = " + targets.size());
    }

    /**
     * 更新某个区域的target
     *
     * @param parent  要更新的某个区域的父容器
     * @param scene   view对象区域
     * @param widths  目标宽度值
     * @param heights 目标高度值
     * @param moveX   圆角半径(dp)
     */
    public void updateTargetsByGroup(ViewGroup parent, Scene scene, List<Integer> widths, List<Integer> heights, int moveX) {
        // Same size rule as the list-based add overload: a length mismatch throws, while empty
        // lists only log.
        if (parent == null || scene == null || widths == null || widths.isEmpty() || heights == null || heights.isEmpty()
                || !mTargetInformation.containsKey(parent)) {
            LogUtils.e("update targets failed, illegal params!");
            return;
        }
        int size = parent.getChildCount();
        if (widths.size() != heights.size() || widths.size() != size) {
            throw new IllegalArgumentException("the size of width must equals to the size of height");
        }
        List<TargetView> targets = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            View target = parent.getChildAt(i);
            if (target != null) {
                targets.add(new TargetView(target, dpToPx(widths.get(i)), dpToPx(heights.get(i)), dpToPx(moveX), scene, parent));
            }
        }
        mTargetInformation.put(parent, targets);
        LogUtils.d("update targets = " + parent + ", size = " + targets.size());
    }

    /**
     * 添加多个子view
     *
     * @param parent 要添加的view集合
     * @param target 这组targets对应的key
     * @param scene  view对象区域
     * @param width  目标宽度值
     * @param height 目标高度值
     * @param moveX  圆角半径(dp)
     */
    public void addTargetsByList(List<View> parent, View target, Scene scene,
                                 List<Integer> width, List<Integer> height, int moveX) {
        // Here the key is a separate view rather than a container, and the views come from the
        // list. Widths and heights must match the list's length, null entries included.
        if (parent == null || parent.isEmpty() || scene == null || target == null || width == null || width.isEmpty() || height == null || height.isEmpty()
                || mTargetInformation.containsKey(target)) {
            LogUtils.e("add targets failed, illegal params!");
            return;
        }
        int size = parent.size();
        if (width.size() != height.size() || width.size() != size) {
            throw new IllegalArgumentException("the size of width must equals to the size of height");
        }
        List<TargetView> targets = new ArrayList<>();

        for (int i = 0; i < parent.size(); i++) {
            View targetView = parent.get(i);
            if (targetView != null) {
                targets.add(new TargetView(targetView, dpToPx(width.get(i)), dpToPx(height.get(i)), dpToPx(moveX), scene, target));
            }
        }
        mTargetInformation.put(target, targets);
        // The logged size counts null entries too, so it can exceed the size of the stored group.
        LogUtils.d("add targets = " + target + ", size = " + parent.size() + ", scene = " + scene);
    }

    /**
     * 添加多个子view
     *
     * @param parent 要添加的view集合
     * @param target 这组targets对应的key
     * @param scene  view对象区域
     * @param scaleX 目标宽度(dp)
     * @param scaleY 目标高度(dp)
     * @param moveX  圆角半径(dp)
     */
    public void addTargetsByList(List<View> parent, View target, Scene scene, int scaleX, int scaleY, int moveX) {
        // Uniform-size variant of the list registration; null entries are skipped and there are no
        // size lists to match.
        if (parent == null || parent.isEmpty() || scene == null || target == null
                || mTargetInformation.containsKey(target)) {
            LogUtils.e("add targets failed, illegal params!");
            return;
        }
        List<TargetView> targets = new ArrayList<>();

        for (View targetView : parent) {
            if (targetView == null) {
                continue;
            }
            targets.add(new TargetView(targetView, dpToPx(scaleX), dpToPx(scaleY), dpToPx(moveX), scene, target));
        }
        mTargetInformation.put(target, targets);
        LogUtils.d("add targets = " + target + ", size = " + parent.size() + ", scene = " + scene);
    }

    /**
     * 移除某个区域的targets
     *
     * @param parent 要移除的某个区域的父容器
     */
    public void clearTargetsByParent(View parent) {
        // Defaults all three flags to true.
        clearTargetsByParent(parent, true, true, true);
    }

    /**
     * 移除某个区域的targets
     *
     * @param parent 要移除的某个区域的父容器
     */
    public void clearTargetsByParent(View parent, boolean hide, boolean useAnim, boolean allowLongPress) {
        // Each TargetView of the group receives clearTarget with the three flags, and then the
        // group is removed; a null or unknown key only logs.
        if (parent == null || !mTargetInformation.containsKey(parent)) {
            LogUtils.e("remove targets failed, illegal params!");
            return;
        }
        List<TargetView> list = mTargetInformation.get(parent);
        if (list != null && list.size() > 0) {
            for (TargetView targetView : list) {
                targetView.clearTarget(hide, useAnim, allowLongPress);
            }
        }
        mTargetInformation.remove(parent);
        LogUtils.i("remove target = " + parent);
    }

    /**
     * 移除某个区域的target， V标题栏
     *
     * @param parent 需要移除的某个区域的父容器
     */
    public void removeVToolBar(ViewGroup parent) {
        // Removes the group only when the type check passes and the key exists. Unlike
        // clearTargetsByParent, it does not call clearTarget on the group's targets.
        if (ObjectUtils.isVToolbar(parent) && mTargetInformation.containsKey(parent)) {
            mTargetInformation.remove(parent);
            LogUtils.d("remove removeVToolBar = " + parent);
        }

    }

    /**
     * 移除某个区域的target， V标题栏
     *
     * @param parent 需要移除的某个区域的父容器
     */
    public void removeBbkTitleView(ViewGroup parent) {
        if (ObjectUtils.isBbkTitleView(parent) && mTargetInformation.containsKey(parent)) {
            mTargetInformation.remove(parent);
            LogUtils.d("remove BbkTitleView = " + parent);
        }
    }

    /**
     * 移除某个区域的target
     *
     * @param parent 需要移除的某个区域的父容器
     */

    public void removeNavigationTitle(ViewGroup parent) {
        if (ObjectUtils.isNavigationTitle(parent) && mTargetInformation.containsKey(parent)) {
            mTargetInformation.remove(parent);
            LogUtils.d("remove removeNavigationTitle = " + parent);
        }

    }

    /**
     * 禁止或恢复某个区域targets的动画效果
     *
     * @param parent 某个区域的父容器
     * @param forbid true.禁止;false.恢复
     */
    public void forbidTargetAnim(View parent, boolean forbid) {
        // Applies the flag to every target of the group; no position recompute follows.
        if (parent == null || !mTargetInformation.containsKey(parent)) {
            LogUtils.e("forbidTargetAnim update targets origin transX failed, illegal params!");
            return;
        }
        LogUtils.d("forbidTargetAnim update target origin translationX = " + parent);
        List<TargetView> list = mTargetInformation.get(parent);
        if (list == null || list.isEmpty()) {
            LogUtils.i("forbidTargetAnim The collection of " + mTargetInformation + " is empty!");
            return;
        }
        for (TargetView targetView : list) {
            targetView.setForbidAnim(forbid);
        }
    }

    /**
     * 以父容器当前的平移量更新该区域targets的初始偏移位置
     *
     * @param parent 某个区域的父容器
     */
    public void updateTargetOriginTranslation(View parent) {
        if (parent == null || !mTargetInformation.containsKey(parent)) {
            LogUtils.e("updateTargetOriginTranslation update targets origin transX failed, illegal params!");
            return;
        }
        LogUtils.d("updateTargetOriginTranslation update target origin translationX = " + parent);
        List<TargetView> list = mTargetInformation.get(parent);
        if (list == null || list.isEmpty()) {
            LogUtils.d("updateTargetOriginTranslation The collection of " + mTargetInformation + " is empty!");
            return;
        }
        for (TargetView targetView : list) {
            // Every target of the group records the container's current translationX and
            // translationY as its origin translation; positions are not recomputed.
            targetView.setOriginTranslationX(parent.getTranslationX());
            targetView.setOriginTranslationY(parent.getTranslationY());
            LogUtils.d(targetView.getTargetView() + "updateTargetOriginTranslation shouldn't show, reset position!");
        }
    }

    /**
     * 更新某个区域的targets
     *
     * @param parent 某个区域的父容器
     */
    public void updateTargetsPosition(View parent) {
        // Recomputes only this group, forwarding true as computePosition's flag.
        if (parent == null || !mTargetInformation.containsKey(parent)) {
            LogUtils.e("update targets position failed, illegal params!");
            return;
        }
        LogUtils.i("update target = " + parent);
        computePosition(MSG_TARGETS, parent, true);
    }

    /**
     * 更新某个区域的targets
     *
     * @param parent 某个区域的父容器
     * @param hide   是否隐藏
     */
    public void updateTargetsPosition(View parent, boolean hide) {
        if (parent == null || !mTargetInformation.containsKey(parent)) {
            LogUtils.e("update targets position failed, illegal params!");
            return;
        }
        LogUtils.i("update targets position = " + parent + ", hide = " + hide);
        // The flag is inverted here: hide = true forwards false, and hide = false forwards true,
        // the same as the one-argument overload.
        computePosition(MSG_TARGETS, parent, !hide);
    }

    /**
     * 更新V标题栏
     *
     * @param parent 某个区域的父容器
     */
    public void updateVivoTitleView(View parent) {
        // There is no null or registration check here. The CoordinateUtils update runs on the
        // whole map first, then this group's positions are recomputed with true.
        CoordinateUtils.updateVivoTitleView(parent, mTargetInformation);
        computePosition(MSG_TARGETS, parent, true);
    }

    /**
     * 更新V标题栏
     *
     * @param parent 某个区域的父容器
     */
    public void updateVToolbar(View parent) {
        CoordinateUtils.updateVToolbar(parent, mTargetInformation);
        computePosition(MSG_TARGETS, parent, true);
    }

    /**
     * 更新Navigation Title
     *
     * @param parent 某个区域的父容器
     */
    public void updateNavigationTitle(View parent) {
        CoordinateUtils.updateNavigationTitle(parent, mTargetInformation);
        computePosition(MSG_TARGETS, parent, true);
    }

    /**
     * 更新当前target所在区域的状态
     */
    private void updateCurrentScene() {
        // Refreshes the group holding the current target, looked up through the target's
        // getParent(). The action-up animation end listener installed by setDecor calls this
        // method.
        if (mCurrentTarget == null) {
            return;
        }
        View parent = mCurrentTarget.getParent();
        if (parent != null && mTargetInformation.containsKey(parent)) {
            List<TargetView> targetViews = mTargetInformation.get(parent);
            if (targetViews == null) {
                return;
            }
            computePosition(MSG_TARGETS, parent, true);
        }

    }


    /**
     * 主动更新所有区域target的位置
     */
    public void updateAllTargetsPosition() {
        // Runs at once what the decor layout listener does after its delay.
        LogUtils.d("update all target's position");
        computePosition(MSG_ALL_TARGETS, null, false);
    }


    /**
     * 按父容器重新计算targets坐标并更新效果区域
     */
    public void updateAllTargetsPositionDefault() {
        // Runs the parent-style re-layout synchronously, without the 17 ms debounce used by the
        // layout listener.
        CoordinateUtils.unitedTargetAxis(mParent, mTargets, mShadowWidth, mShadowHeight);
        updateHoverEffectRegion();
    }

    /**
     * 计算位置
     *
     * @param msg    要更新的位置类型
     * @param parent 某个区域的父容器
     * @param hide   是否隐藏
     */
    private void computePosition(int msg, View parent, boolean hide) {
        // MSG_TARGETS recomputes only the given container's group and forwards the flag;
        // MSG_ALL_TARGETS and any unknown value recompute every group, ignoring both parent and
        // flag.
        switch (msg) {
            case MSG_TARGETS:
                CoordinateUtils.computeTargetsPosition(mDecor, parent, mTargetInformation, hide);
                break;
            case MSG_ALL_TARGETS:
            default:
                CoordinateUtils.computeAllTargetsPosition(mDecor, mTargetInformation);
                break;
        }
        // Every recompute path ends with the region refresh and then checkPosition, in that order,
        // so an override of checkPosition sees the updated region.
        updateHoverEffectRegion();
        checkPosition();
    }

    /**
     * 设置缩放系数
     *
     * @param coefficient 缩放系数
     */
    public void setTargetScaleCoefficient(float coefficient) {
        // Stores the value and applies it to the targets currently in mTargets; groups in
        // mTargetInformation are not touched.
        this.mScaleCoefficient = coefficient;
        for (TargetView target : mTargets) {
            target.setScaleCoefficient(coefficient);
        }
    }

    /**
     * 按顺序分别设置targets的缩放系数
     *
     * @param coefficient 缩放系数
     */
    public void setTargetScaleCoefficient(float[] coefficient) {
        // Pairs targets and values by index up to the shorter length: 5 targets and 3 values
        // update targets 0 to 2 and leave 3 and 4 unchanged. mScaleCoefficient is not changed.
        int length = Math.min(mTargets.size(), coefficient.length);
        for (int i = 0; i < length; i++) {
            mTargets.get(i).setScaleCoefficient(coefficient[i]);
        }
    }

    /**
     * 设置移动系数
     *
     * @param coefficient 移动系数
     */
    public void setTargetMoveCoefficient(float coefficient) {
        // Sets X and Y to the same value through their setters, so both stored fields and all
        // current targets update.
        this.setTargetMoveCoefficientX(coefficient);
        this.setTargetMoveCoefficientY(coefficient);
    }

    /**
     * 设置移动系数
     *
     * @param coefficient 移动系数
     */
    public void setTargetMoveCoefficientX(float coefficient) {
        this.mMoveCoefficientX = coefficient;
        for (TargetView target : mTargets) {
            target.setMoveCoefficientX(coefficient);
        }
    }

    /**
     * 设置移动系数
     *
     * @param coefficient 移动系数
     */
    public void setTargetMoveCoefficientY(float coefficient) {
        this.mMoveCoefficientY = coefficient;
        for (TargetView target : mTargets) {
            target.setMoveCoefficientY(coefficient);
        }
    }

    /**
     * 按顺序分别设置targets的移动系数
     *
     * @param coefficient 移动系数
     */
    public void setTargetMoveCoefficient(float[] coefficient) {
        // Same index pairing as the array scale setter, writing each value to both axes.
        int length = Math.min(mTargets.size(), coefficient.length);
        for (int i = 0; i < length; i++) {
            mTargets.get(i).setMoveCoefficientX(coefficient[i]);
            mTargets.get(i).setMoveCoefficientY(coefficient[i]);
        }
    }

    /**
     * 设置效果宽高
     *
     * @param width  宽度
     * @param height 高度
     */
    public void setEffectDimension(int width, int height) {
        // Converted to pixels at call time using the current display density.
        this.mWidth = dpToPx(width);
        this.mHeight = dpToPx(height);
    }

    /**
     * @param hoverView HoverView
     */
    public void setHoverView(AbsHoverView hoverView) {
        this.mHoverView = hoverView;
    }

    /**
     * @param alpha        透明度
     * @param scaleSide    缩放幅度
     * @param moveCoeffici 移动幅度
     * @param radiusSide   半径缩放幅度
     */
    public void setHoverViewAlpha(final float alpha, final float scaleSide, final float moveCoeffici, final float radiusSide) {
        // Does nothing when no hover view is set.
        if (mHoverView != null) {
            mHoverView.setAlpha(alpha, scaleSide, moveCoeffici, radiusSide);
        }
    }

    /**
     * TargetView 透明度，缩放幅度，移动幅度，半径等修改
     *
     * @param alpha        透明度
     * @param scaleSide    缩放幅度
     * @param moveCoeffici 移动幅度
     * @param radiusSide   半径缩放幅度
     */
    public void setHoverViewAlpha(View parent, final float alpha, final float scaleSide, final float moveCoeffici, final float radiusSide) {
        // Applies to one registered group; an unknown key or an empty group does nothing.
        List<TargetView> list = mTargetInformation.get(parent);
        if (list == null || list.isEmpty()) {
            return;
        }
        for (TargetView targetView : list) {
            targetView.setHoverViewAlpha(alpha, scaleSide, moveCoeffici, radiusSide);
        }
    }

    /**
     * 四边设置相同的padding
     *
     * @param strokeWidth padding(dp)
     */
    public void setEffectPadding(int strokeWidth) {
        // The same dp value is used on all four sides, each converted to pixels separately.
        this.paddingStart = dpToPx(strokeWidth);
        this.paddingTop = dpToPx(strokeWidth);
        this.paddingEnd = dpToPx(strokeWidth);
        this.paddingBottom = dpToPx(strokeWidth);
    }

    /**
     * 分别设置四边的padding
     *
     * @param start  起始边padding(dp)
     * @param top    上边padding(dp)
     * @param end    结束边padding(dp)
     * @param bottom 下边padding(dp)
     */
    public void setEffectPadding(int start, int top, int end, int bottom) {
        this.paddingStart = dpToPx(start);
        this.paddingTop = dpToPx(top);
        this.paddingEnd = dpToPx(end);
        this.paddingBottom = dpToPx(bottom);
    }

    /**
     * 以父容器的全部子view设置effect targets
     *
     * @param parent 获取的父布局
     */
    public void setEffectTargets(ViewGroup parent) {
        // Acts only on the exact ViewGroup passed to the constructor; any other container is
        // silently ignored.
        if (parent != mParent) {
            return;
        }
        List<View> targets = new ArrayList<>();
        int size = parent.getChildCount();
        // Every child is included, with no null or visibility filter.
        for (int i = 0; i < size; i++) {
            View child = parent.getChildAt(i);
            targets.add(child);
        }
        setEffectTargets(targets);
    }

    /**
     * 设置effect targets
     *
     * @param targets 效果集合
     */
    public void setEffectTargets(List<View> targets) {
        // Old targets get back their original alpha and translation before the list is cleared,
        // because no TargetView remains afterwards to remember those originals.
        resetTargetsState();
        mTargets.clear();
        // A null or empty list leaves mTargets empty and skips the re-layout and region refresh.
        if (targets != null && !targets.isEmpty()) {
            for (View view : targets) {
                mTargets.add(new TargetView(view));
            }
            LogUtils.d("add target size = " + mTargets.size());

            // New targets are laid out against mParent at once instead of waiting for the next
            // layout callback.
            CoordinateUtils.unitedTargetAxis(mParent, mTargets, mShadowWidth, mShadowHeight);
            updateHoverEffectRegion();
            checkPosition();
        }
    }

    /**
     * 设置effect阴影宽高
     *
     * @param width  阴影宽度
     * @param height 阴影高度
     */
    public void setShadowDimension(int width, int height) {
        // Stored in pixels. It takes effect on the next unitedTargetAxis pass: setEffectTargets, a
        // layout change of mParent, or updateAllTargetsPositionDefault.
        this.mShadowWidth = dpToPx(width);
        this.mShadowHeight = dpToPx(height);
    }

    /**
     * 设置宽度，高度
     *
     * @param parent 某个区域的父容器
     * @param widths 边框宽度
     * @param height 边框高度
     */
    public void setTargetsDimension(View parent, int widths, int height) {
        // Every target of the group gets the same converted width and height; positions are not
        // recomputed.
        if (!mTargetInformation.containsKey(parent)) {
            return;
        }
        List<TargetView> targetViews = mTargetInformation.get(parent);
        if (targetViews == null) {
            return;
        }
        for (TargetView targetView : targetViews) {
            targetView.setWidth(dpToPx(widths));
            targetView.setHeight(dpToPx(height));
        }
    }


    /**
     * 设置宽度，高度
     *
     * @param parent 某个区域的父容器
     * @param widths 边框宽度
     * @param height 边框高度
     */
    public void setTargetsDimension(View parent, List<Integer> widths, List<Integer> height) {
        // Empty lists or an unknown key return quietly. Lists whose length differs from the
        // group's target count throw, so a group of 4 targets needs 4 entries in each list.
        if (parent == null || widths == null || widths.isEmpty() || height == null || height.isEmpty()
                || !mTargetInformation.containsKey(parent)) {
            return;
        }
        List<TargetView> targetViews = mTargetInformation.get(parent);
        if (targetViews == null || targetViews.isEmpty()) {
            return;
        }
        int size = targetViews.size();
        if (widths.size() != height.size() || widths.size() != size) {
            throw new IllegalArgumentException("the size of width must equals to the size of height");
        }
        for (int i = 0; i < size; i++) {
            TargetView targetView = targetViews.get(i);
            if (targetView != null) {
                targetView.setWidth(dpToPx(widths.get(i)));
                targetView.setHeight(dpToPx(height.get(i)));
            }
        }
    }

    /**
     * 设置radius
     *
     * @param radius 圆角半径
     */
    public void setEffectRadius(int radius) {
        this.radius = dpToPx(radius);
    }

    /**
     * 重置targets位置
     */
    private void resetTargetsState() {
        // Restores each target view's alpha and translation to the origin values held by its
        // TargetView.
        for (TargetView targetView : mTargets) {
            View view = targetView.getTargetView();
            view.setAlpha(targetView.getOriginAlpha());
            view.setTranslationX(targetView.getOriginTranslationX());
            view.setTranslationY(targetView.getOriginTranslationY());
        }
    }

    /**
     * 设置move一段所需的时间
     *
     * @param duration 移动时间
     */
    public void setMoveDuration(long duration) {
        // Zero or negative durations are ignored, which keeps the previous value (150 by default).
        if (duration > 0) {
            this.mMoveDuration = duration;
        }
    }

    /**
     * 设置移动系数，小于等于0的值不生效
     *
     * @param targetMoveX targets的X方向移动系数
     * @param targetMoveY targets的Y方向移动系数
     * @param hoverMoveX  HoverView的X方向移动系数
     * @param hoverMoveY  HoverView的Y方向移动系数
     */
    public void setMoveCoefficient(float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        // Each of the four values is applied on its own and only when greater than 0, so passing 0
        // leaves that coefficient as it was. Target values go to the current mTargets but are not
        // stored in the coefficient fields.
        if (hoverMoveX > 0) {
            mHoverView.setMoveCoefficientX(hoverMoveX);
        }
        if (hoverMoveY > 0) {
            mHoverView.setMoveCoefficientY(hoverMoveY);
        }
        if (targetMoveX > 0) {
            for (TargetView target : mTargets) {
                target.setMoveCoefficientX(targetMoveX);
            }
        }
        if (targetMoveY > 0) {
            for (TargetView target : mTargets) {
                target.setMoveCoefficientY(targetMoveY);
            }
        }
    }

    /**
     * 设置背景色
     *
     * @param backgroundColor 背景色
     */
    public void setBackgroundColor(int backgroundColor) {
        mHoverView.setBackgroundColor(backgroundColor);
    }

    /**
     * 设置 Target View
     *
     * @param targetView Target View
     */
    public void setTargetView(TargetEventHelper targetView) {
        // In decor style, setDecor replaces this again with its own MultiFollowHelper.
        this.mTargetHelper = targetView;
    }

    /**
     * 获取 hover状态
     *
     * @return hover状态
     */
    @HoverState
    public int getHoverState() {
        return mHoverState;
    }

    /**
     * 设置 hover状态
     *
     * @param hoverState hover状态
     */
    public void setHoverState(@HoverState int hoverState) {
        // Stored without a range check; the annotation declares no allowed values, so any int is
        // accepted.
        this.mHoverState = hoverState;
    }

    /**
     * 设置深色模式
     *
     * @param useDarkMode 是否需要启动深色模式
     */
    public void setUseDarkMode(boolean useDarkMode) {
        // Does nothing when no hover view is set.
        if (mHoverView != null) {
            mHoverView.setUseDarkMode(useDarkMode);
        }
    }

    /**
     * 设置浅色模式
     *
     * @param useLightMode 是否需要启动浅色模式
     */
    public void setUseLightMode(boolean useLightMode) {
        if (mHoverView != null) {
            mHoverView.setUseLightMode(useLightMode);
        }
    }


    /**
     * 设置需要效果的view
     *
     * @param view 需要效果的view
     */
    public void setDecor(ViewGroup view) {
        // Call after the decor-style constructor, with mHoverView already set. It registers the
        // position listener on the decor, hands the decor to the hover view, and replaces
        // mTargetHelper with a MultiFollowHelper whose action-up end callback refreshes the
        // current target's group and then runs checkPosition.
        this.mDecor = view;

        if (mDecor != null) {
            mDecor.getViewTreeObserver().addOnGlobalLayoutListener(mPositionChangeListener);
            mDecorOverlay = mDecor.getOverlay();
            mHoverView.setDecor(mDecor);
            mTargetHelper = new MultiFollowHelper();
            mTargetHelper.setOnAnimationEndListener(new TargetEventHelper.OnTargetAnimationEndListener() {
                @Override
                public void onActionUpEnd() {
                    // Refreshes the group first, so checkPosition then sees the recomputed
                    // positions.
                    updateCurrentScene();
                    checkPosition();
                }

                @Override
                public void onActionDownEnd() {

                }
            });
        }
    }

    /**
     * 检查位置，默认不做处理，子类可重写
     */
    public void checkPosition() {

    }

    /**
     * 处理 Hover Enter
     *
     * @param x float类型的 x轴坐标
     * @param y float类型的 y轴坐标
     */
    public abstract void handleHoverEnter(float x, float y);

    /**
     * 处理 Hover Move
     *
     * @param x float类型的 x轴坐标
     * @param y float类型的 y轴坐标
     */
    public abstract void handleHoverMove(float x, float y, float transX, float transY);

    /**
     * 处理 Hover Exit
     *
     * @param x float类型的 x轴坐标
     * @param y float类型的 y轴坐标
     */
    public abstract void handleHoverExit(float x, float y);

    /**
     * 处理 Action Down
     *
     * @param x float类型的 x轴坐标
     * @param y float类型的 y轴坐标
     */
    public abstract void handleActionDown(float x, float y);

    /**
     * 处理 Action Move
     *
     * @param x float类型的 x轴坐标
     * @param y float类型的 y轴坐标
     */
    public abstract void handleActionMove(float x, float y, float transX, float transY);

    /**
     * 处理 Action Up
     *
     * @param x float类型的 x轴坐标
     * @param y float类型的 y轴坐标
     */
    public abstract void handleActionUp(float x, float y);

    /**
     * 更新 HoverEffect 区域，view / layer 等
     */
    protected abstract void updateHoverEffectRegion();

    /**
     * Hover状态，取值为 {@link #HOVER_STATE_OUTSIDE} 或 {@link #HOVER_STATE_INSIDE}
     */
    public @interface HoverState {
    }

    /**
     * 构造函数1
     *
     * @param context Context对象
     * @param parent  父容器
     * @param hover   {@link #mHoverView}
     */
    public HoverEventHelper(Context context, ViewGroup parent, AbsHoverView hover) {
        // Parent style with no explicit effect views, so every child of parent becomes a target.
        this(context, parent, hover, null);
    }

    /**
     * 构造函数2
     *
     * @param context Context对象
     * @param parent  父容器
     * @param hover   {@link #mHoverView}
     */
    public HoverEventHelper(Context context, ViewGroup parent, AbsHoverView hover, List<View> list) {
        // Parent style: a non-null list decides the targets instead of parent's children, and
        // initView then builds mTargets and registers the layout listener.
        isDecorStyle = false;
        this.mContext = context;
        this.mParent = parent;
        this.mHoverView = hover;
        if (list != null) {
            mEffectView.addAll(list);
        }
        initView();
    }

    /**
     * 构造函数3
     *
     * @param context Context对象
     * @param hover   {@link #mHoverView}
     */
    public HoverEventHelper(Context context, AbsHoverView hover) {
        // Decor style: no parent, no initView and no layout listener until setDecor is called.
        // Only this constructor sets the title-bar icon size and radius (36 dp and 8 dp in
        // pixels); in parent style both stay 0.
        isDecorStyle = true;
        this.mContext = context;
        this.mHoverView = hover;
        mIconSize = dpToPx(36);
        mIconRadius = dpToPx(8);
    }

    /**
     * View初始化
     */
    protected void initView() {
        // Without a parent nothing is built, leaving mTargets empty and mTargetHelper unset. The
        // constructor calls this method, so an override runs before a subclass's own field
        // initializers.
        if (mParent == null) {
            return;
        }
        mOverlay = mParent.getOverlay();

        // When explicit effect views are given, they replace the parent's children as the target
        // list.
        if (mEffectView.size() == 0) {
            for (int i = 0; i < mParent.getChildCount(); i++) {
                View child = mParent.getChildAt(i);
                TargetView targetView = new TargetView(child);
                mTargets.add(targetView);
                LogUtils.d("add target = " + child);
            }
        } else {
            for (int i = 0; i < mEffectView.size(); i++) {
                View child = mEffectView.get(i);
                TargetView targetView = new TargetView(child);
                mTargets.add(targetView);
            }
        }
        LogUtils.d("target size = " + mTargets.size());
        this.mTargetHelper = new FollowHelper();
        mParent.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * 销毁释放资源
     */
    public void destroy() {
        // Removes only the layout listener that belongs to this helper's style.
        if (isDecorStyle) {
            if (mDecor != null) {
                mDecor.getViewTreeObserver().removeOnGlobalLayoutListener(mPositionChangeListener);
            }
        } else {
            if (mParent != null) {
                mParent.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            }
        }
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void resetPointer(boolean hide) {

    }

    private int dpToPx(int dp) {
        // Rounds dp times density: at density 2.75, 36 dp gives 99 px and 8 dp gives 22 px.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    /**
     * 移除父布局
     *
     * @param parent 父布局
     */
    public void removeParentGroup(ViewGroup parent) {
        // Drops the group without calling clearTarget on its targets; an unknown key does nothing.
        if (mTargetInformation.containsKey(parent)) {
            mTargetInformation.remove(parent);
        }
    }

}
