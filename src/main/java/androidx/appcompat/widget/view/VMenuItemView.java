/*
 * A toolbar action item view that paints its own icon and an optional mode background straight
 * onto the canvas, then lets the text superclass draw the title over them. The uiMode field
 * selects the branches used for measuring, padding, background choice and coloring. onMeasure
 * sizes the item from the icon or text width plus padding and margins, caps it with
 * computeMaxItemWidth, then fills iconBounds and uiModeBounds, which draw translates into. For
 * collapsing, applyCollapseState fills the shared CollapsingState and onCollapseProgress turns its
 * interpolated values into iconMatrix and backgroundMatrix. draw applies those matrices only while
 * that state reports it is animating. Colors come from VToolbarUtils.K, from the system-color
 * callbacks through the apply*Tint methods, or from the update* defaults.
 */
package androidx.appcompat.widget.view;

import android.annotation.SuppressLint;
import android.compat.annotation.UnsupportedAppUsage;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.widget.Button;

import androidx.annotation.ColorRes;
import androidx.annotation.RestrictTo;
import androidx.appcompat.widget.VToolbarInternal;

import com.torviria.core.utils.TorviRiaDebugUtils;
import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.VToolBarDefaultIcon;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.VToolbarUtils;
import com.torviria.widget.toolbar.annotation.MenuViewUIMode;
import com.torviria.widget.toolbar.o_2;

import java.util.Arrays;

import collapsing.CollapsingHelper;
import collapsing.CollapsingLayoutHost;
import collapsing.CollapsingState;
import collapsing.CollapsingTextLayout;

import icon.IconDrawableHelper;

import widget.toolbar.ToolbarMenuItem;

/**
 * The icon and mode background are held in fields rather than as compound drawables, so this view
 * does the callback, state, hotspot, layout-direction and visibility wiring for both itself in the
 * overrides further down.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class VMenuItemView extends VFontLimitedTextView implements VThemeIconUtils.ISystemColorRom14, CollapsingLayoutHost {
    /**
     * Log tag for the collapse debug trace and the dynamic-color log line.
     */
    private final static String TAG = "VMenuItemView";

    /**
     * Kept for resource, color and style lookups long after construction.
     */
    private final Context context;
    
    // 数据
    private ToolbarMenuItem itemData;
    /**
     * Filled lazily by getVToolBar. Several calls read this field directly, so they see null until
     * getVToolBar has found a VToolbar parent once.
     */
    private VToolbar toolbar;
    /**
     * Source of romVersion at construction and of mResponsiveState when text colors are chosen.
     */
    private VToolbarInternal toolbarInternal;
    /**
     * Read once from the internal toolbar and never refreshed afterwards.
     */
    private final float romVersion;
    /**
     * Sampled once at construction. initCollapsingItem and onConfigurationChanged query the global
     * theme again instead of using this value.
     */
    private final boolean globalThemeApplied;
    
    /**
     * When true, applyTextTint applies the system colors even if the item carries its own text
     * tint list.
     */
    private boolean customTintEnabled; // 自定义文字颜色是否也跟随系统色
    
    // 菜单项的UI模式
    @MenuViewUIMode
    private int uiMode = 0;
    
    // 自定义属性
    private int iconTintColor; // 图标着色颜色资源
    /**
     * Plain-mode text color resource, resolved in loadStyledColors through VToolbarUtils.A0.
     */
    @ColorRes
    private int textColorRes = 0; // 字体颜色
    /**
     * Text color resource used when VToolbarUtils.D accepts uiMode and no solid primary color is
     * supplied.
     */
    @ColorRes
    private int textColorSolidRes = 0; // 字体颜色:实心背景模式
    /**
     * Falls back to the same solid text color resource when the style does not define an icon
     * color.
     */
    private int iconColorSolidRes = 0; // 图标颜色:实心背景模式
    /**
     * Night bits of the configuration, compared in onConfigurationChanged to detect a day/night
     * switch.
     */
    private int uiModeFlags; // 夜间模式标志:UI_MODE_NIGHT_MASK
    
    // 默认尺寸
    private int minWidth, minHeight;
    /**
     * Filled from VToolbarUtils.l0 in initAttributes. getEffectiveIconWidth picks one of them when
     * no custom size is set.
     */
    private int defaultIconSize, expandedIconSize, compactIconSize; // 默认icon大小，展开icon大小，紧凑icon大小
    /**
     * Equal to the larger of minWidth and minHeight. setMenuCustomIconSize clamps to it.
     */
    private int maxIconSize; // 最大尺寸:用来限定自定义大小
    /**
     * Integer.MAX_VALUE works as the "not set" sentinel tested by hasCustomIconSize.
     */
    private int customIconSize = Integer.MAX_VALUE; // 自定义 icon大小：默认iconSize 不作限定
    
    // 操作矩阵
    private Matrix iconMatrix = null; // icon
    /**
     * Both matrices are created on first use in the update*Matrix methods. draw ignores them
     * unless collapsingItem is animating.
     */
    private Matrix backgroundMatrix = null; // UI模式background
    
    // 绘制时使用的 画布矩形区域
    private Rect iconBounds = new Rect(); // icon的绘制区域
    /**
     * Rebuilt at the end of every onMeasure. It holds view coordinates of the background's
     * top-left corner and its size.
     */
    private Rect uiModeBounds = new Rect(); // UI模式背景的绘制区域
    
    // 内边距、外边距
    private final Rect marginRect = new Rect(); // 外边距
    /**
     * Inner spacing between the content and the mode background. marginRect is the outer spacing.
     * Both feed the view padding and the measured width.
     */
    private final Rect paddingRect = new Rect(); // 内边距

    /**
     * Starts as GONE, so updateVisibilityState reports inactive until a visibility callback stores
     * VISIBLE.
     */
    private int visibility = View.GONE;
    /**
     * Last value handled by updateAnimationState. It lets repeated calls with the same value
     * return early.
     */
    private boolean animationActive = false;
    // 是否要动画
    private boolean animateIcon = false;
    
    /**
     * Set and cleared by the attach and detach callbacks. It is one half of the animation-active
     * condition.
     */
    private boolean attachedToWindow = false;
    
    /**
     * Shared state for the collapse animation. It is handed to the VToolbarUtils collapse helpers
     * and to CollapsingTextLayout, returned from applyCollapseState, and read when matrices and
     * icon sizes are computed.
     */
    private CollapsingState collapsingItem = new CollapsingState(); // 动画数据，保存折叠/展开过程的中间状态
    
    // 图标(手动持有,不使用compoundDrawables来控制)
    private Drawable iconDrawable;
    /**
     * iconWidth and iconHeight are the unscaled bounds size recorded by updateIconBounds. draw
     * skips the icon while either is zero.
     */
    @UnsupportedAppUsage
    private int iconHeight;
    @UnsupportedAppUsage
    private int iconWidth;
    // UI模式背景
    private Drawable uiModeBackground;
    /**
     * Built lazily from the VToolbarUtils.s color. It is the starting tint for fillBackground and
     * strokeBackground.
     */
    private ColorStateList defaultTintList; // 背景默认着色颜色
    /**
     * The fill and stroke backgrounds are created on the first switch into their mode and then
     * reused by later switches and by the tint methods.
     */
    private GradientDrawable fillBackground;
    private GradientDrawable strokeBackground;
    
    /**
     * Constructor.
     */
    public VMenuItemView(Context context,
                          VToolbarInternal parent,
                          ToolbarMenuItem itemData) {
        // Convenience path: no XML attributes, vActionButtonStyle as the default style, and no
        // default style resource.
        this(context, null, R.attr.vActionButtonStyle, 0, parent, itemData);
    }
    
    public VMenuItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes,
                         VToolbarInternal parent,
                         ToolbarMenuItem itemData) {
        super(context, attrs, defStyleAttr, defStyleRes);
        
        // These fields must be set before initAttributes runs. It reads romVersion, and
        // loadStyledColors reads globalThemeApplied and calls getVToolBar through toolbarInternal.
        this.itemData = itemData;
        this.context = context;
        this.toolbarInternal = parent;
        this.romVersion = toolbarInternal.getRomVersion();
        this.globalThemeApplied = VGlobalThemeUtils.isApplyGlobalTheme(context);
        // Keeps only the night bits, so onConfigurationChanged can react to a day/night change
        // separately from other configuration changes.
        this.uiModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        
        // 初始化属性
        initAttributes(attrs, defStyleAttr, defStyleRes);
        
        // 动画
        initCollapsingItem();
        
        TorviRiaDebugUtils.setTorviRiaDebugUtils(this, "6.0.1.8");
        
        // 初始化菜单项
        initMenuItem();
        
        VReflectionUtils.setNightMode(this, 0);
    }

    /**
     * Returns true when no VToolbar parent can be found. Otherwise it returns whatever H reports
     * for that toolbar. onConfigurationChanged reapplies the style after a night switch only when
     * this is true.
     */
    private boolean isToolbarInactive() {
        if (getVToolBar() == null) {
            return true;
        }
        return getVToolBar().H();
    }
    
    /**
     * 判断是否为：自定义Icon Size状态
     */
    private boolean hasCustomIconSize() {
        return customIconSize != Integer.MAX_VALUE;
    }
    
    /**
     * 是否拥有默认Icon
     */
    @SuppressLint("WrongConstant")
    private boolean hasDefaultIcon() {
        // With no item data this is false, so the tint methods treat the item as having no default
        // icon. Otherwise a nonzero result from VToolBarDefaultIcon.a for the item's icon resource
        // counts as having one.
        if(itemData == null) {
            return false;
        } else {
            return VToolBarDefaultIcon.a(itemData.getIconResId(), context, romVersion) != 0;
        }
    }
    
    /**
     * 解除资源强引用
     */
    private void clearIconDrawable() {
        // Clearing the callback first means a dropped drawable can no longer invalidate this view
        // or be scheduled through it.
        if (iconDrawable == null) {
            return;
        }

        iconDrawable.setCallback(null);
        iconDrawable = null;
    }
    
    /**
     * 解除资源强引用UIMode背景
     */
    private void clearUIModeBackground() {
        // Same detach sequence as clearIconDrawable, applied to the mode background.
        if (uiModeBackground == null) {
            return;
        }
        
        uiModeBackground.setCallback(null);
        uiModeBackground = null;
    }
    
    /**
     * 应用图标着色
     */
    private void applyIconTint(int primaryN40Color, int neutralN10Color, int solidBgPrimaryColor, int revision) {
        // Without a default icon, the icon is only reloaded from its resource, and only when the
        // item has no tint list and the resource id is valid. The method then returns, so system
        // colors are never applied to such icons.
        if(!hasDefaultIcon()) {
            // 无默认图标时重新加载图标
            if(itemData.getIconTintList() == null && VResUtils.isAvailableResId(itemData.getIconResId())) {
                setIcon(o_2.f().a(context, itemData.getIconResId(), true));
            }
            return;
        }

        // System tinting runs only when the item sets neither a tint list nor a tint mode. Any
        // custom tint set on the item is kept as is.
        boolean flag = this.itemData.getIconTintList() == null;
        boolean flagNull = flag && this.itemData.getIconTintMode() == null;
        if(flag && flagNull) {
            if(VToolbarUtils.y(uiMode)) {
                // A zero primary color leaves the current tint untouched in this mode.
                if(primaryN40Color != 0) {
                    this.tintIcon(VToolbarUtils.d(primaryN40Color, revision), PorterDuff.Mode.SRC_IN);
                }
            } else if(VToolbarUtils.D(uiMode)) {
                ColorStateList tintList;
                // Callers that pass 0, such as the day-mode callbacks, fall back to the
                // iconColorSolidRes resource here.
                if(solidBgPrimaryColor == 0) {
                    int color = VResUtils.getColor(this.context, this.iconColorSolidRes);
                    tintList = VToolbarUtils.d(color, revision);
                } else {
                    tintList = VToolbarUtils.d(solidBgPrimaryColor, revision);
                }
                this.tintIcon(tintList, PorterDuff.Mode.SRC_IN);
            } else if(VToolbarUtils.x(uiMode)) {
                // A zero neutral color, as passed by every caller except setMyDynamicColor, falls
                // back to the default tint from updateIconTint.
                if(neutralN10Color == 0) {
                    this.updateIconTint();
                } else {
                    this.tintIcon(VViewUtils.generateStateListColorsByColor(neutralN10Color), PorterDuff.Mode.SRC_IN);
                }
            }
        }

    }
    
    /**
     * 重新设置图标的边界
     */
    private void refreshIconBounds() {
        // Recomputes bounds for the current size settings only when an icon exists and
        // VToolbarUtils.z accepts uiMode.
        if (this.iconDrawable != null && VToolbarUtils.z(uiMode)) {
            updateIconBounds(this.iconDrawable);
        }
    }
    
    /**
     * 计算图标的边界（绘制区域）
     *
     * return true ： 无需后续更新（图标未变化或已清除）；false：需要后续更新。
     */
    private boolean updateIconBounds(Drawable replaceDrawable) {
        // Returns true when there is nothing more to do: either the same drawable already has the
        // same size and bounds, or the drawable is null and the old icon was cleared. Otherwise it
        // sets bounds on the new drawable and records their size, but does not attach it.
        // Attaching is left to setIcon.
        int[] newWH = VToolbarUtils.h(replaceDrawable);
        Rect newBounds = this.computeIconBounds(replaceDrawable);
        int[] oldWH = VToolbarUtils.h(this.iconDrawable);
        Rect oldBounds = VToolbarUtils.g(this.iconDrawable);
        // Comparing against the current drawable's size and bounds lets setIcon skip requestLayout
        // and invalidate when only an identical icon is passed again.
        if (replaceDrawable == this.iconDrawable && newWH[0] == oldWH[0] && newWH[1] == oldWH[1] && newBounds.equals(oldBounds)) {
            return true;
        }
        if (replaceDrawable == null) {
            this.clearIconDrawable();
            invalidate();
            return true;
        }
        // 创建iconBounds
        replaceDrawable.setBounds(newBounds);
        // For example, a 48x24 drawable at icon size 24 gets bounds (0,0,48,24) from
        // computeIconBounds, so iconWidth becomes 48 and iconHeight 24.
        this.iconWidth = newBounds.width();
        this.iconHeight = newBounds.height();

        return false;
    }
    
    /**
     * 关联图标Drawable
     */
    private void attachIconDrawable(Drawable drawable) {
        // The old drawable is cleared before the new one takes its place, so only one drawable
        // holds this view as its callback.
        clearIconDrawable();
        iconDrawable = drawable;
        drawable.setCallback(this);
        iconDrawable.setLayoutDirection(getLayoutDirection());
        // Initial visibility follows the window. Later changes arrive through
        // onVisibilityAggregated.
        boolean visible = isAttachedToWindow() && getWindowVisibility() == VISIBLE && isShown();
        iconDrawable.setVisible(visible, true);
        // Mutating before any tint or state is applied keeps those changes off other users of the
        // same drawable resource.
        mutateIconDrawable();
        onIconDrawableChanged();
    }
    
    /**
     * 重新赋值icon转换矩阵
     */
    private void updateIconMatrix() {
        // Does nothing until initCollapsingItem has set this view as the state's host, nor without
        // an icon, nor when VToolbarUtils.z rejects uiMode.
        if (collapsingItem != null && collapsingItem.getHost() != null) {
            if (iconDrawable == null || !VToolbarUtils.z(uiMode)) {
                return;
            }

            if (iconMatrix == null) {
                this.iconMatrix = new Matrix();
            }
            
            // 字体图标不支持矩阵缩放，直接设置symbol字体大小
            float symbolFontSize;
            // Symbol drawables are not scaled by the matrix, so their interpolated font size is
            // applied directly, rounded. A size that rounds to 0 is skipped. This step is skipped
            // entirely when VToolbarUtils.C accepts uiMode.
            if (IconDrawableHelper.getInstance().isSymbolDrawable(iconDrawable) && !VToolbarUtils.C(uiMode)) {
                symbolFontSize = this.collapsingItem.getLerpSymbolFontSize();
                int radio = Math.round(symbolFontSize);
                if (radio != 0) {
                    IconDrawableHelper.getInstance().setSymbolFontSize(iconDrawable, radio);
                }
            }

            // Bounds are refreshed before the pivot is taken, so iconWidth and iconHeight reflect
            // the current effective icon size.
            updateIconBounds(iconDrawable);
            
            // 缩放矩阵值
            symbolFontSize = this.collapsingItem.getLerpIconScale();
            // Symbol drawables keep an identity scale. Their size change came from the font size
            // set above.
            float[] scaleMatrix = new float[]{1.0F, 1.0F};
            if (!IconDrawableHelper.getInstance().isSymbolDrawable(iconDrawable)) {
                scaleMatrix[0] = symbolFontSize;
                scaleMatrix[1] = symbolFontSize;
            }

            // 缩放中心点
            float centerX = 1.0F * this.iconWidth / 2.0F;
            float centerY = 1.0F * this.iconHeight / 2.0F;

            this.iconMatrix.setScale(scaleMatrix[0], scaleMatrix[1], centerX, centerY);
            invalidate();
        }

    }
    
    /**
     * 根据itemData刷新：标题/描述.
     */
    private void updateTitleAndDescription() {
        // Text is shown only for a non-empty title with no icon. An icon item gets null text and
        // is drawn by this view instead.
        CharSequence title = itemData.getTitle(); // 标题
        boolean showText = !TextUtils.isEmpty(title) & itemData.getIcon() == null;
        setText(!showText ? null : title);
        
        // 描述 设置
        CharSequence description = itemData.getContentDescription();
        // Without an explicit description, an icon-only item uses its title, so accessibility
        // still gets a label. When the title is already visible as text, the description is
        // cleared.
        if (TextUtils.isEmpty(description)) { // 标题
            setContentDescription(!showText ? itemData.getTitle() : null);
        } else {
            setContentDescription(description);
        }
    }
    
    /**
     * 重新赋值背景转换矩阵
     */
    private void updateBackgroundMatrix() {
        // Like updateIconMatrix, this waits for the state's host and for an attached mode
        // background.
        if (collapsingItem != null && collapsingItem.getHost() != null) {
            if (uiModeBackground == null) {
                return;
            }
            if (backgroundMatrix == null) {
                backgroundMatrix = new Matrix();
            }

            // The text-size ratio is the default scale. When VToolbarUtils.A accepts uiMode, the
            // icon scale is used instead.
            float newScale = collapsingItem.getLerpTextSizeScaleRadio();
            if (VToolbarUtils.G(uiMode)) {
                newScale = collapsingItem.getLerpTextSizeScaleRadio(); // 文字缩放
            } else if (VToolbarUtils.A(uiMode)) {
                newScale = collapsingItem.getLerpIconScale(); // Icon缩放
            }

            // 缩放矩阵值
            float[] scaleMatrix = new float[]{1.0F, 1.0F};
            scaleMatrix[0] = newScale;
            scaleMatrix[1] = newScale;

            // 缩放中心点
            float[] pivXY = this.collapsingItem.getPivotXY();
            // When VToolbarUtils.F accepts uiMode, the stored pivot is shifted by the current
            // horizontal scroll.
            if (VToolbarUtils.F(uiMode)) {
                pivXY[0] -= (float) this.getScrollX();
            } else {
                // Layout direction 1 is View.LAYOUT_DIRECTION_RTL. The x pivot goes to the icon's
                // left edge in RTL and to its right edge in LTR.
                if (this.getLayoutDirection() == 1) {
                    // rtl
                    pivXY[0] = iconBounds.left;
                } else {
                    // ltr
                    pivXY[0] = iconBounds.right;
                }
            }
            this.backgroundMatrix.setScale(scaleMatrix[0], scaleMatrix[1], pivXY[0], pivXY[1]);
            invalidate();
        }
    }

    /**
     * 关联UI模式背景Drawable
     */
    private void attachUIModeBackground(Drawable background) {
        // Same sequence as attachIconDrawable: clear the old one, set the callback, direction and
        // visibility, then mutate and sync state.
        clearUIModeBackground();
        this.uiModeBackground = background;
        background.setCallback(this);
        this.uiModeBackground.setLayoutDirection(getLayoutDirection());
        boolean visible = isAttachedToWindow() && getWindowVisibility() == VISIBLE && isShown();
        this.uiModeBackground.setVisible(visible, true);
        this.mutateUIModeBackground();
        this.onUIModeBackgroundChanged();
    }
    
    /**
     * Icon 绘制边界：图标居中
     */
    private void getIcon_canvasRect() {
        // Centers the recorded icon size in the measured size. For example, a 48x40 view with a
        // 24x24 icon gives left 12 and top 8, so bounds are (12,8,36,32). An icon wider than the
        // view gives a negative left.
        if (VToolbarUtils.z(uiMode)) { // 存在图标
            int radiusPixelW = this.getMeasuredWidth();
            int radiusPixelH = getMeasuredHeight();
            int iconWidth = this.iconWidth;
            int iconHeight = this.iconHeight;
            int left = (radiusPixelW - iconWidth) / 2; // 可能为负数
            int top = (radiusPixelH - iconHeight) / 2;
            
            // 绘制区域
            iconBounds.set(left, top, left + iconWidth, top + iconHeight);
        } else {
            // An empty rect when VToolbarUtils.z rejects uiMode, so later offsets derived from it
            // start at 0.
            iconBounds.set(0, 0, 0, 0);
        }
    }
    
    /**
     * 获取 icon宽、高
     */
    private int[] getMatrixIconSizeWH() {
        // icon宽、高
        int iconWidth = this.iconWidth;
        int iconHeight = this.iconHeight;
        return new int[]{iconWidth, iconHeight};
    }
    
    /**
     * uiModeBg 绘制边界
     */
    private void getUIModeBg_canvasRect() {
        // The background's own bounds always start at (0,0). Its on-view position is kept in
        // uiModeBounds and applied by the translate in draw.
        if (VToolbarUtils.C(uiMode)) {
            // UI模式下：存在背景区域
            int offsetX;
            int offsetY;
            int totalW;
            int totalH;
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            // Icon content: the background wraps the icon plus padding. With the icon at (12,8),
            // size 24x24 and 6px padding on every side, it becomes 36x36 at (6,2).
            if (VToolbarUtils.z(uiMode)) {
                // 内容区域=图标宽高+内边距
                Rect bounds = new Rect();
                totalW = this.iconWidth + paddingRect.left + paddingRect.right;
                totalH = this.iconHeight + paddingRect.top + paddingRect.bottom;
                bounds.set(0, 0, totalW, totalH);
                uiModeBackground.setBounds(bounds);
                
                // 对齐方式
                offsetX = iconBounds.left - paddingRect.left;
                offsetY = iconBounds.top - paddingRect.top;
            } else {
                // 仅文字
                Rect bounds = new Rect();
                // Text content: full width minus the margins, and text height plus vertical
                // padding. It relies on getLayout being available, which holds because onMeasure
                // calls super.onMeasure first.
                totalW = width - marginRect.left - marginRect.right;
                int layoutH = getLayout().getHeight();
                totalH = layoutH + paddingRect.top + paddingRect.bottom;
                bounds.set(0, 0, totalW, totalH);
                uiModeBackground.setBounds(bounds);

                offsetX = marginRect.left;
                // Centers on the text height. For example, a view height of 40, layout height 20
                // and top padding 4 give offsetY = (40 - 20) / 2 - 4 = 6.
                offsetY = (height - getLayout().getHeight()) / 2 - paddingRect.top;
            }
            
            // 绘制区域
            this.uiModeBounds.set(offsetX, offsetY, offsetX + totalW, offsetY + totalH);
        } else {
            // 无背景
            this.uiModeBounds.set(0, 0, 0, 0);
        }
    }
    
    /**
     * 获取 MenuView 所属的 VToolBar
     */
    private VToolbar getVToolBar() {
        // The first VToolbar found is cached and returned from then on, even if the hierarchy
        // changes later.
        if (toolbar != null) {
            return toolbar;
        }
        
        if (toolbarInternal != null && toolbarInternal.getParent() instanceof VToolbar) {
            toolbar = (VToolbar) toolbarInternal.getParent();
        }
        
        return this.toolbar;
    }
    
    /**
     * Empty hook, run at the end of attachIconDrawable.
     */
    private void onIconDrawableChanged()
    {}
    
    /**
     * mutate图标并同步状态
     */
    private void mutateIconDrawable() {
        // mutate can return a new instance, so the result is stored back. A stateful drawable then
        // gets this view's current drawable state.
        if (this.iconDrawable == null) {
            return;
        }

        // mutate this IconDrawable
        this.iconDrawable = this.iconDrawable.mutate();

        if (iconDrawable.isStateful()) {
            iconDrawable.setState(this.getDrawableState());
        }
    }

    /**
     * Empty hook, run at the end of attachUIModeBackground.
     */
    private void onUIModeBackgroundChanged() {
        
    }
    
    /**
     * mutate UI模式背景并同步状态
     */
    private void mutateUIModeBackground() {
        // Background counterpart of mutateIconDrawable.
        if (uiModeBackground == null) {
            return;
        }
        
        uiModeBackground = uiModeBackground.mutate();
        
        if (uiModeBackground.isStateful()) {
            uiModeBackground.setState(this.getDrawableState());
        }
    }

    /**
     * 计算图标的边界（绘制区域）
     */
    private Rect computeIconBounds(Drawable toolbarMenuDrawable) {
        // The base is a square of the effective icon size. Square drawables, symbol drawables, and
        // drawables with a non-positive dimension end up square. Any other drawable is fitted so
        // that its height equals the icon size and its width follows the aspect ratio. Requires
        // itemData to be non-null.
        int[] iconWH = VToolbarUtils.h(toolbarMenuDrawable);
        int iconSize = getEffectiveIconWidth(itemData.useExpandedIconSize());
        Rect newBounds = new Rect(0, 0, iconSize, iconSize);
        int iconWidth = iconWH[0];
        int iconHeight = iconWH[1];
        if (iconWidth == iconHeight) {
            // ico的宽高比为1:1
            return newBounds;
        }
        // An invalid size such as -1x24 is replaced by iconSize x iconSize, so the fitting steps
        // below leave it square.
        if(iconWidth <= 0 || iconHeight <= 0) {
            // 无效大小时，先处理为默认大小
            iconWH[0] = iconSize;
            iconWH[1] = iconSize;
        }
        if(IconDrawableHelper.getInstance().isSymbolDrawable(toolbarMenuDrawable)) {
            return newBounds;
        }
        // First pass: fit the width. With icon size 24 and a 48x24 drawable, the ratio is 0.5,
        // giving 24x12.
        if(iconWH[0] != iconSize || hasCustomIconSize()) {
            // 宽设定为iconSize, 高等比例缩放
            float ratio = 1.0F * iconSize / iconWH[0];
            iconWH[0] = iconSize;
            iconWH[1] = (int)(iconWH[1] * ratio);
        }
        // Second pass: fit the height. Continuing the example, 12 != 24 gives ratio 2.0 and a
        // final 48x24. A 24x48 drawable skips the first pass and ends as 12x24.
        if(iconWH[1] != iconSize || hasCustomIconSize()) {
            // 高设定为iconSize, 宽等比例缩放
            float ratio = 1.0F * iconSize / iconWH[1];
            iconWH[1] = iconSize;
            iconWH[0] = (int)(iconWH[0] * ratio);
        }

        newBounds.set(0, 0, iconWH[0], iconWH[1]);
        return newBounds;
    }
    
    /**
     * Init some data based on the menu item.
     */
    private void initMenuItem() {
        // Disables saving and restoring of this view's instance state. VToolbarUtils.K is the same
        // call used later to reapply style and colors.
        setSaveEnabled(false);
        VToolbarUtils.K(context, this.getVToolBar(), this);
    }
    
    /**
     * 计算itemView的最大宽度.
     */
    private int computeMaxItemWidth(int measuredWidth) {
        // 获取item所处的 view的width
        int containerWidthPixel = toolbar.getWidth();
        containerWidthPixel = containerWidthPixel <= 0 ? toolbar.getMeasuredWidth() : containerWidthPixel;
        if (containerWidthPixel <= 0) {
            // 尚未测量时直接返回参数值，但仍限定maxWidth
            VViewUtils.setMaxWidth(this, measuredWidth);
            
            return measuredWidth;
        }
        
        final int[] paddingStartEnd = VViewUtils.getPaddingStartEnd(toolbar.getVToolbarInternal());
        final int[] marginStartEnd = VViewUtils.getMarginStartEnd(toolbar.getVToolbarInternal());
        // Example: toolbar 1080, internal end padding 16 (counted twice), internal margins 0 and
        // item margins 8+8 give 1080 - 48 = 1032. 40% of that rounds to 413. Adding start and end
        // padding of 8 each gives a cap of 429.
        final int contentWidthPixel = containerWidthPixel - (paddingStartEnd[1] * 2 + (marginStartEnd[0] + marginStartEnd[1]) + (marginRect.left + marginRect.right));
        final int averageWidthPixel = Math.round(contentWidthPixel * 0.4F);
        final int maxItemWidthPixel = averageWidthPixel + getPaddingStart() + getPaddingEnd();
        int maxItemWidthPixelTarget = maxItemWidthPixel;
        boolean flagTextNotEmpty = getText() != null;
        if(flagTextNotEmpty) {
            String titleText = getText().toString();
            // For empty text, measureText gives 0 and 0/0 in float is NaN, which casts to 0. So
            // maxCharWidth is 0 and the exception below never applies.
            int lastCharWidth = titleText.length() > 1 ? // 末尾字符宽度
                    (int) getPaint().measureText(titleText, titleText.length() - 1, titleText.length()) : 0;
            int averageCharWidth = (int) (getPaint().measureText(titleText) / titleText.length()); // 平均
            int maxCharWidth = Math.max(lastCharWidth, averageCharWidth);

            // 超出不足一个字符时，使用测量宽度
            if (maxItemWidthPixelTarget < measuredWidth && (measuredWidth - maxItemWidthPixelTarget) < maxCharWidth) {
                maxItemWidthPixelTarget = measuredWidth;
            }
        }

        VViewUtils.setMaxWidth(this, maxItemWidthPixelTarget);
        // The cap is also set as the view's max width, so text layout respects it. The returned
        // width is never larger than the input.
        return Math.min(measuredWidth, maxItemWidthPixelTarget);
    }
    
    /**
     * 测量文字宽度.
     */
    private int measureTextWidth(Layout layout) {
        // The first line's width is used only when getText returns null. Otherwise the whole text
        // is measured with the paint, and the result is rounded. For example, 37.3 becomes 37.
        float textWidth = layout.getLineWidth(0) + 0.4999f;
        boolean flagTextNotEmpty = getText() != null;
        
        if(flagTextNotEmpty) {
            textWidth = getPaint().measureText(getText().toString());
        }
        return Math.round(textWidth);
    }
    
    /**
     * 初始化自定义属性.
     */
    private void initAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Calling loadStyledColors first also runs getVToolBar, which fills the toolbar field that
        // the later direct reads here depend on.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VActionMenuItemView, defStyleAttr, defStyleRes);
        // 初始化加载属性值
        loadStyledColors(typedArray, false);
        // minimum item width and height
        int[] iconWH = VToolbarUtils.k0(romVersion, context);
        // These minimum sizes are applied as the view's minimum size, and their maximum becomes
        // the ceiling for custom icon sizes.
        minWidth = iconWH[0];
        minHeight = iconWH[1];
        setMinWidth(minWidth);
        setMinHeight(minHeight);
        maxIconSize = Math.max(minWidth, minHeight); // 设置图标尺寸的最大值
        
        // 图标尺寸
        int[] iconRes = VToolbarUtils.l0(toolbar);
        // The default, expanded and compact sizes are ordered as the array returned by
        // VToolbarUtils.l0.
        defaultIconSize = iconRes[0];
        expandedIconSize = iconRes[1];
        compactIconSize = iconRes[2];
        
        // uiMode is still its initial 0 here. setCurMenuViewUIMode refreshes both rects' uses when
        // the mode changes.
        paddingRect.set(VToolbarUtils.o0(getVToolBar(), uiMode));
        marginRect.set(VToolbarUtils.m0(getVToolBar()));
        // 回收
        typedArray.recycle();
        // 行间距
        setLineSpacing(VToolbarUtils.r0(getVToolBar()), 1.0f);
        // Without font padding, the layout height used for the text-only background matches the
        // glyph box more closely.
        setIncludeFontPadding(false);
        
        VToolbarUtils.F0(this, toolbar);
        VToolbarUtils.p0(this.toolbar, this, VToolbarUtils.b);
        setFontLimitedLevel(VToolbarUtils.b0(toolbar));
        
        VToolbarUtils.G0(this);
        // Vertical scroll bars are turned off for this item.
        setVerticalScrollBarEnabled(false); //隐藏滚动条
    }
    
    /**
     * 初始化动画item
     */
    private void initCollapsingItem() {
        // The host must be set first. updateIconMatrix and updateBackgroundMatrix return early
        // while it is null.
        collapsingItem.setHost(this);
        
        VToolbarUtils.U(toolbar, collapsingItem);
        
        // This extra setup runs only for domestic style 16 without a global theme.
        // onConfigurationChanged repeats it under the same condition.
        if(VRomVersionUtils.isDomesticStyle16(context) && !VGlobalThemeUtils.isApplyGlobalTheme(context)) {
            VToolbarUtils.V(toolbar, collapsingItem);
        }

        VToolbarUtils.W(toolbar, collapsingItem);
    }
    
    /**
     * 加载属性值
     *
     * @param typedArray 为空时自行读取默认样式属性
     * @param refreshMode 是否刷新着色
     */
    public void loadStyledColors(TypedArray typedArray, boolean refreshMode) {
        // With a null array, the default vActionButtonStyle attributes are read, and the array is
        // recycled here. An array passed in by the caller is left for the caller to recycle, as
        // initAttributes does.
        boolean building = typedArray == null;
        if (building) {
            typedArray = context.obtainStyledAttributes(null, R.styleable.VActionMenuItemView, R.attr.vActionButtonStyle, 0);
        }
        // 记录ActionItem着色的默认颜色
        int color = typedArray.getResourceId(R.styleable.VActionMenuItemView_android_tint, R.color.torviria_vtoolbar_menu_icon_color_rom13_5);
        color = VToolbarUtils.t0(getVToolBar(), color);
        iconTintColor = color;
        // The tint resource may be replaced by VGlobalThemeUtils.getGlobalIdentifier when
        // globalThemeApplied is set.
        iconTintColor = VGlobalThemeUtils.getGlobalIdentifier(context, iconTintColor, globalThemeApplied,  "window_Title_Color_light", "color", "vivo");
        
        int defaultTextColor = R.color.torviria_vtoolbar_menu_text_color_rom13_5;
        int solidTextColor = R.color.torviria_vtoolbar_menu_text_color_white_style_bgsolid_rom13_5;
        textColorRes = VToolbarUtils.A0(getVToolBar(), typedArray.getResourceId(R.styleable.VActionMenuItemView_vtextColorViewModeBgNo, defaultTextColor));
        textColorSolidRes = typedArray.getResourceId(R.styleable.VActionMenuItemView_vtextColorViewModeBgSolid, solidTextColor);

        // The solid-mode icon color defaults to the solid text color resource.
        iconColorSolidRes = typedArray.getResourceId(R.styleable.VActionMenuItemView_viconColorViewModeBgSolid, solidTextColor);
        if (building) {
            typedArray.recycle();
        }
        
        // With refreshMode, the new resources are pushed out immediately through VToolbarUtils.K.
        if (refreshMode) {
            VToolbarUtils.K(context, this.getVToolBar(), this);
        }
    }
    
    /**
     * 刷新着色.
     */
    public void refreshToolbarStyle() {
        // Reapplies style and colors through the same VToolbarUtils.K path used at creation.
        VToolbarUtils.K(context, this.getVToolBar(), this);
    }
    
    /**
     * 着色UI mode 背景
     */
    public void applyBackgroundTint(int color, int revision) {
        // Outside the modes accepted by VToolbarUtils.C, the view's standard background is
        // cleared. Inside them, both the stroke and fill drawables are retinted, whichever one is
        // attached.
        if(!VToolbarUtils.C(uiMode)) {
            VViewUtils.setBackground(this, null);
        } else {
            ColorStateList tintList = VToolbarUtils.d(color, revision);
            VToolbarUtils.b1(this.context, this.strokeBackground, this.uiMode, tintList);
            VToolbarUtils.b1(this.context, this.fillBackground, this.uiMode, tintList);
        }
    }

    /**
     * 更新背景（处理模式场景下）
     */
    public void updateBackgroundColor() {
        if(!VToolbarUtils.C(uiMode)) {
            VViewUtils.setBackground(this, null);
        } else {
            // The default tint list is built once and then reused, so later theme changes only
            // take effect through the tint callbacks.
            if(defaultTintList == null) {
                int color = VToolbarUtils.s(context, globalThemeApplied);
                defaultTintList = VViewUtils.generateStateListColorsByColor(color);
            }

            if(VToolbarUtils.E(uiMode)) {
                VToolbarUtils.b1(this.context, this.fillBackground, uiMode, this.defaultTintList);
            } else if(VToolbarUtils.D(uiMode)) {
                VToolbarUtils.b1(this.context, strokeBackground, uiMode, this.defaultTintList);
            }
        }
    }
    
    /**
     * 更新Icon着色 初始化着色
     */
    public void updateIconTint() {
        // Default icon tint, chosen in priority order: the item's tint list, then the
        // VToolbarUtils.s color in y mode, then iconColorSolidRes in D mode, then iconTintColor.
        if(this.itemData == null) {
            return;
        }

        // Same reload-only path as applyIconTint for items without a default icon.
        if( !hasDefaultIcon()) {
            // 无默认图标时重新加载图标
            if(this.itemData.getIconTintList() == null && VResUtils.isAvailableResId(itemData.getIconResId())) {
                this.setIcon(o_2.f().a(context, itemData.getIconResId(), true));
            }

            return;
        }

        ColorStateList colorStateList = this.itemData.getIconTintList();
        if(colorStateList == null) {
            if(VToolbarUtils.y(uiMode)) {
                int iconTintColorN60 = VToolbarUtils.s(context, globalThemeApplied);
                colorStateList = VViewUtils.generateStateListColorsByColor(iconTintColorN60);
            } else if(VToolbarUtils.D(uiMode)) {
                colorStateList = VViewUtils.generateStateListColorsByColorResId(context, iconColorSolidRes);
            } else {
                colorStateList = VViewUtils.generateStateListColorsByColorResId(context, iconTintColor);
            }
        }

        tintIcon(colorStateList, PorterDuff.Mode.SRC_IN);
    }

    /**
     * 更新文字颜色
     */
    public void updateTextColor() {
        if(this.itemData == null) {
            return;
        }

        // The item's own text tint list always wins over the mode defaults here.
        ColorStateList textTintList = this.itemData.getTextTintList();
        if(textTintList != null) {
            VViewUtils.setTextColor(this, textTintList);
            return;
        }

        if(VToolbarUtils.E(this.uiMode)) {
            int color = VToolbarUtils.s(this.context, this.globalThemeApplied);
            textTintList = VViewUtils.generateStateListColorsByColor(color);
        } else if(VToolbarUtils.D(this.uiMode)) {
            int color = VResUtils.getColor(context, textColorSolidRes);
            textTintList = VViewUtils.generateStateListColorsByColor(color);
        } else if( !VToolbarUtils.C(this.uiMode)) {
            int color = VToolbarUtils.z0(context, romVersion, globalThemeApplied, toolbarInternal.mResponsiveState, textColorRes);
            textTintList = VViewUtils.generateStateListColorsByColor(color);
        }

        VViewUtils.setTextColor(this, textTintList);
    }

    /**
     * 着色Icon
     */
    public void tintIcon(ColorStateList tintList, PorterDuff.Mode tintMode) {
        // Tints the drawable returned by the item data, not the iconDrawable field. When the item
        // has no icon this is a no-op.
        Drawable wrappedDrawable = itemData.getIcon();
        if(wrappedDrawable == null) {
            return;
        }
        // For a specific item id on domestic-style systems, the tint list is passed to
        // setStateColorConsistentWithDefaultColor for the pressed state before it is used.
        boolean tintApply = VRomVersionUtils.isDomesticStyle(this.getContext()) && this.itemData.getItemId() == 3873;
        if(tintApply) {
            VViewUtils.setStateColorConsistentWithDefaultColor(tintList, android.R.attr.state_pressed);
        }

        // Symbol drawables are tinted on layer 0, and a null list leaves them unchanged. Other
        // drawables go through tintDrawableColor with the given mode.
        if(IconDrawableHelper.getInstance().isSymbolDrawable(wrappedDrawable)) {
            if(tintList != null) {
                IconDrawableHelper.getInstance().setLayerTintList(wrappedDrawable, 0, tintList);
                wrappedDrawable.invalidateSelf();
            }
        } else {
            VViewUtils.tintDrawableColor(wrappedDrawable, tintList, tintMode);
        }

        VViewUtils.refresDrawableState(this, wrappedDrawable);
    }

    /**
     * 应用文字着色
     */
    public void applyTextTint(int primaryColor, int solidPrimaryColor, int revision) {
        if(this.itemData == null) {
            return;
        }

        // The item's text tint list is used only when customTintEnabled is off. Otherwise the
        // system colors override it.
        if(customTintEnabled || this.itemData.getTextTintList() == null) {
            if(VToolbarUtils.E(uiMode)) {
                VViewUtils.setTextColor(this, VToolbarUtils.d(primaryColor, revision));
            } else if(VToolbarUtils.D(uiMode)) {
                ColorStateList tintList;
                // A zero solid color, which every day-mode caller passes, falls back to the
                // textColorSolidRes resource.
                if(solidPrimaryColor == 0) {
                    int color = VResUtils.getColor(context, textColorSolidRes);
                    tintList = VToolbarUtils.d(color, revision);
                } else {
                    tintList = VToolbarUtils.d(solidPrimaryColor, revision);
                }

                VViewUtils.setTextColor(this, tintList);
            } else if(!VToolbarUtils.C(uiMode)) {
                // VToolbarUtils.w, given the rom version and responsive state, decides between the
                // system primary color and the static textColorRes.
                if(VToolbarUtils.w(this.romVersion, toolbarInternal.mResponsiveState)) {
                    VViewUtils.setTextColor(this, VToolbarUtils.d(primaryColor, revision));
                } else {
                    int color = VResUtils.getColor(context, textColorRes);
                    VViewUtils.setTextColor(this, VViewUtils.generateStateListColorsByColor(color));
                }
            }
        } else {
            VViewUtils.setTextColor(this, this.itemData.getTextTintList());
        }
    }
    
    /**
     * 停止Icon动画
     */
    public void stopIconAnimation() {
        // Clearing animateIcon also stops updateAnimationState from starting the icon on later
        // visibility changes.
        animateIcon = false;
        if (!(iconDrawable instanceof Animatable)) {
            return;
        }
        
        final Animatable animIcon = (Animatable) iconDrawable;
        if (!animIcon.isRunning()) {
            return;
        }
        
        animIcon.stop();
    }
    
    @Override
    public void onCollapseProgress(float percentF0, int collapseState) {
        // The state dump is built only when CollapsingHelper.DEBUG is on, so normal frames skip
        // the string work.
        if (CollapsingHelper.DEBUG) {
            StringBuffer sb = new StringBuffer();
            sb.append("collapseState  = " + collapseState + ";");
            sb.append("view  = " + VStringUtils.getObjectSimpleName(this) + "@" + this.hashCode() + ";");
            sb.append("curIcon.hashCode  = " + VStringUtils.getObjectSimpleName(getIcon()) + "@id=" + VResUtils.getIdResNameByValue(context, itemData.getIconResId()) + ";");
            sb.append("percentF0  = " + percentF0 + ";");
            sb.append("getLerpIconWidthHeight  = " + Arrays.toString(collapsingItem.getLerpIconWidthHeight()) + ";");
            if (VCollectionUtils.getItem(getCompoundDrawablesRelative(), 0, null) != null) {
                Drawable drawable = VCollectionUtils.getItem(getCompoundDrawablesRelative(), 0, null);
                sb.append("bounds  = " + drawable.getBounds() + ";");
                sb.append("minimumWH = (" + drawable.getMinimumWidth() + "," + drawable.getMinimumHeight() + ");");
                sb.append("intrinsicWH = (" + drawable.getIntrinsicWidth() + "," + drawable.getIntrinsicHeight() + ");");
            }
            sb.append("getLerpTextSizeScaleRadio  = " + collapsingItem.getLerpTextSizeScaleRadio() + ";");
            sb.append("getPivotXY  = " + Arrays.toString(collapsingItem.getPivotXY()) + ";");
            sb.append("getLerpSymbolFontSize  = " + collapsingItem.getLerpSymbolFontSize() + ";");
            VLogUtils.d(TAG, "collapsingOthers: sb = " + sb);
        }
        
        // 赋值矩阵值
        updateIconMatrix();
        // The matrices are rebuilt from whatever collapsingItem currently holds.
        updateBackgroundMatrix();
    }
    
    @Override
    public CollapsingState applyCollapseState(float percentF0, int collapseState) {
        // 宽度、缩放
        VToolbarUtils.X(this.toolbar, uiMode, collapsingItem);

        // 间距
        if(VToolbarUtils.F(uiMode)) {
            // When VToolbarUtils.F accepts uiMode, items with a mode background are offset by the
            // background offset, and others by the content offset. Both use the gravity stored
            // before this call.
            if(VToolbarUtils.C(uiMode)) {
                float[] offset = collapsingItem.getUIModeBgOffset();
                int gravityHv = collapsingItem.getGravity();
                CollapsingHelper.applyOffset(this.collapsingItem, offset, gravityHv);
            } else {
                float[] offset = collapsingItem.getContentOffset();
                int gravityHv = collapsingItem.getGravity();
                CollapsingHelper.applyOffset(this.collapsingItem, offset, gravityHv);
            }
        }

        // Tells the shared state whether this item has a mode background in the current mode.
        if(VToolbarUtils.C(uiMode)) {
            collapsingItem.setNoUIModeBackground(false);
        } else {
            collapsingItem.setNoUIModeBackground(true);
        }
        
        // Gravity is set to 2 only after the offsets above were applied with the previous gravity.
        collapsingItem.setGravity(2);
        collapsingItem.setCollapseState(collapseState);

        // The expanded state is true only when collapseState is 2.
        setExpandedState(collapseState == 2);
        return collapsingItem;
    }

    @Override
    protected CollapsingTextLayout createTextLayoutHelper(Layout originalLayout) {
        // The text layout wrapper shares collapsingItem, so text scaling follows the same
        // animation state as the icon and background.
        return new CollapsingTextLayout(originalLayout, this, this.collapsingItem);
    }
    
    @Override
    public void draw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        
        // 获取滚动值
        final int scrollX = getScrollX();
        
        // 绘制UI模式背景
        int save;
        // Drawing order is background, then icon, then super.draw for the text. Each later layer
        // paints over the earlier ones.
        if (uiModeBackground != null) {
            save = canvas.getSaveCount();
            canvas.save();
        
            // 应用模式背景转换矩阵 大小+位移
            final int backTranslateX = uiModeBounds.left + scrollX;// 随动
            final int backTranslateY = uiModeBounds.top;// 固定值
            canvas.translate(backTranslateX, backTranslateY);

            // 缩放矩阵值
            if (backgroundMatrix != null && collapsingItem.isAnimating()) {
                canvas.concat(backgroundMatrix);
            }
            
            // 绘制背景Background
            uiModeBackground.draw(canvas);
            canvas.translate(-backTranslateX, -backTranslateY);
            canvas.restoreToCount(save);
        }
        
        // 绘制Icon
        if (iconDrawable != null && iconWidth != 0 && iconHeight != 0) {
            save = canvas.getSaveCount();
            canvas.save();
        
            final int translateX = iconBounds.left + scrollX; // 随动
            final int translateY = iconBounds.top; // 固定值
            canvas.translate(translateX, translateY);

            // Symbol icons are re-centered in their current bounds at their own size instead of
            // being matrix-scaled. For example, bounds (0,0,24,24) with a 20x20 symbol become
            // (2,2,22,22).
            if(IconDrawableHelper.getInstance().isSymbolDrawable(iconDrawable))  {
                // 字体图标：按自身宽高居中设置边界
                Rect rect = iconDrawable.getBounds();
                int[] wh = VToolbarUtils.h(iconDrawable);
                rect.left =  rect.centerX() - wh[0] / 2;
                rect.top = rect.centerY() - wh[1] / 2;
                rect.right = rect.left  + wh[0];
                rect.bottom = rect.top  + wh[1];

                iconDrawable.setBounds(rect);
            } else if (iconMatrix != null && collapsingItem.isAnimating()) {
                canvas.concat(iconMatrix);
            }
            iconDrawable.draw(canvas);

            canvas.translate(-translateX, -translateY);
            canvas.restoreToCount(save);
        }
        
        // 绘制文字
        super.draw(canvas);
    }
    
    /**
     * 将热点位置转发到图标和UI模式背景.
     */
    @Override
    public void drawableHotspotChanged(float x, float y) {
        // Forwards the touch hotspot to both manually held drawables, so effects such as ripples
        // track the touch point.
        super.drawableHotspotChanged(x, y);
        if (iconDrawable != null) {
            iconDrawable.setHotspot(x, y);
        }
        
        if (uiModeBackground != null) {
            uiModeBackground.setHotspot(x, y);
        }
    }
    
    /**
     * 同步图标和UI模式背景的状态.
     */
    @Override
    protected void drawableStateChanged() {
        // Each drawable is invalidated only when setState reports a change, which avoids redraws
        // for state changes that don't affect it.
        super.drawableStateChanged();
        if (iconDrawable != null && iconDrawable.isStateful()) {
            boolean changed = iconDrawable.setState(this.getDrawableState());
            if (changed) {
                invalidateDrawable(iconDrawable);
            }
        }
        if (this.uiModeBackground != null && this.uiModeBackground.isStateful()) {
            boolean changed = this.uiModeBackground.setState(this.getDrawableState());
            if (changed) {
                invalidateDrawable(this.uiModeBackground);
            }
        }
    }
    
    @Override
    public CharSequence getAccessibilityClassName() {
        // Accessibility services treat this item as a Button.
        return Button.class.getName();
    }
    
    /**
     * @return 折叠动画数据.
     */
    public CollapsingState getCollapsingItem() {
        return this.collapsingItem;
    }
    
    @MenuViewUIMode
    public int getCurMenuViewUIMode() {
        return this.uiMode;
    }
    
    /**
     * @return the real drawable of the icon in this menuItem.
     * @see #setIcon(Drawable)
     */
    public Drawable getIcon() {
        return this.iconDrawable;
    }
    
    /**
     * @return 菜单项数据.
     */
    public ToolbarMenuItem getItemData() {
        return this.itemData;
    }
    
    /**
     * @return the real icon size of the icon in {@link #setIcon(Drawable)}.
     */
    @Deprecated
    public int getRealIconSize() {
        // For symbol drawables without a custom size, the drawable's own width is used instead of
        // the bounds width. While animating, the width is multiplied by the matrix x scale, so 24
        // at scale 0.75 gives 18.
        int iconSize = iconWidth;

        if (IconDrawableHelper.getInstance().isSymbolDrawable(iconDrawable) && !hasCustomIconSize()) {
            int[] iconWH = VToolbarUtils.h(iconDrawable);
            iconSize = iconWH[0];
        }
        // 如果被作过缩放,则需要特殊处理
        int actualIconSize = iconSize;
        if(iconMatrix != null && collapsingItem.isAnimating()) {
            float[] values = new float[9];
            iconMatrix.getValues(values);
            iconSize = Math.round(actualIconSize * values[Matrix.MSCALE_X]);
        }
        return iconSize;
    }
    
    /**
     * @return the real icon size of the icon in {@link #setIcon(Drawable)}.
     */
    public int[] getRealIconWidthHeight() {
        // Same rules as getRealIconSize for both axes. Matrix indices 0 and 4 are MSCALE_X and
        // MSCALE_Y.
        int iconWidth = this.iconWidth;
        int iconHeight = this.iconHeight;
        if(IconDrawableHelper.getInstance().isSymbolDrawable(iconDrawable) && !hasCustomIconSize()) {
            int[] iconWH = VToolbarUtils.h(iconDrawable);
            iconWidth = iconWH[0];
            iconHeight = iconWH[1];
        }

        int actualIconWidth = iconWidth;
        int actualIconHeight = iconHeight;
        if(iconMatrix != null && collapsingItem.isAnimating()) {
            float[] values = new float[9];
            iconMatrix.getValues(values);
            actualIconWidth = Math.round(actualIconWidth * values[0]);
            actualIconHeight = Math.round(actualIconHeight * values[4]);
        }

        return new int[]{actualIconWidth, actualIconHeight};
    }
    
    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Both drawables are drawn at translated positions instead of at their bounds, so the
        // whole view is invalidated after they are re-mutated.
        super.invalidateDrawable(drawable);
        if (drawable == iconDrawable) {
            mutateIconDrawable();
            invalidate();
        }
    
        if (drawable == uiModeBackground) {
            mutateUIModeBackground();
            invalidate();
        }
    }
    
    /**
     * 图标或UI模式背景自身带有焦点状态时，不需要默认焦点高亮.
     */
    @Override
    public boolean isDefaultFocusHighlightNeeded(Drawable parentDraw, Drawable who) {
        // Each flag is true when its drawable is missing or not stateful. On API 31 and above, a
        // stateful drawable without a focus state also counts as needing the default highlight.
        boolean iconDrawableStateful = iconDrawable == null || !iconDrawable.isStateful();
        boolean uiModeBackgroundStateful = uiModeBackground == null || !uiModeBackground.isStateful();
        if (Build.VERSION.SDK_INT >= 31) {
            if (!iconDrawableStateful) {
                iconDrawableStateful = !iconDrawable.hasFocusStateSpecified();
            }
            if (!uiModeBackgroundStateful) {
                uiModeBackgroundStateful = !uiModeBackground.hasFocusStateSpecified();
            }
        }

        // The result of the reflective superclass check must also agree. Boolean.TRUE is the
        // default argument given to invokeMethod.
        boolean superDefaultFocus = (boolean) VReflectionUtils.invokeMethod(VMenuItemView.this,
                "superIsDefaultFocusHighlightNeeded", new Class<?>[]{Drawable.class, Drawable.class},
                new Object[]{parentDraw, who}, Boolean.TRUE);
        return superDefaultFocus && iconDrawableStateful && uiModeBackgroundStateful;
    }
    
    @Override
    public void jumpDrawablesToCurrentState() {
        // Skips running state transitions on both manually held drawables.
        super.jumpDrawablesToCurrentState();
        if (iconDrawable != null) iconDrawable.jumpToCurrentState();
        if (uiModeBackground != null) uiModeBackground.jumpToCurrentState();
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        // Setting the flag before updateVisibilityState lets the icon animation resume when the
        // view is also visible.
        attachedToWindow = true;
        updateVisibilityState();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The title is refreshed first, so resource-dependent text follows the new configuration.
        updateTitleAndDescription();

        int nightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // On a day/night switch, the style is reapplied only when isToolbarInactive is true. Any
        // other configuration change always reapplies it.
        if(uiModeFlags != nightMode) {
            // 夜间模式变化
            uiModeFlags = nightMode;
            if(isToolbarInactive()) {
                VToolbarUtils.K(context, this.getVToolBar(), this);
            }
        } else {
            VToolbarUtils.K(this.context, this.getVToolBar(), this);
        }

        if(VRomVersionUtils.isDomesticStyle16(context) && !VGlobalThemeUtils.isApplyGlobalTheme(context)) {
            VToolbarUtils.V(this.getVToolBar(), this.collapsingItem);
        }
    }
    
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        return super.onCreateDrawableState(extraSpace);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        // Clearing the flag makes updateVisibilityState stop a running icon animation.
        attachedToWindow = false;
        updateVisibilityState();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    
    @Override
    protected void onMeasure(int measureSpecW, int measureSpecH) {
        // super.onMeasure runs first, so getLayout is available to measureTextWidth and to the
        // text-only background bounds.
        super.onMeasure(measureSpecW, measureSpecH);
        final int origWidthMode = MeasureSpec.getMode(measureSpecW);
        final int origWidthSize = MeasureSpec.getSize(measureSpecW);
        final int origHeightSize = MeasureSpec.getSize(measureSpecH);
        final int origHeightMode = MeasureSpec.getMode(measureSpecH);
        
        if (origWidthMode == MeasureSpec.AT_MOST) {
            Math.min(origWidthSize, minWidth);
        }
        if (origHeightMode == MeasureSpec.AT_MOST) {
            Math.min(origHeightSize, minHeight);
        }
        
        final int[] iconWHAfterMatrix = getMatrixIconSizeWH();
        int currentWidth;
        
        // Width is the icon or text width, plus inner padding when VToolbarUtils.C accepts uiMode.
        // For example, a 24px icon with 6+6 padding is 36, and adding margins 8+8 gives 52.
        if (VToolbarUtils.C(uiMode)) {
            // with background：包含内边距
            if (VToolbarUtils.z(uiMode)) {
                currentWidth = iconWHAfterMatrix[0] + (paddingRect.left + paddingRect.right);
            } else {
                currentWidth = measureTextWidth(getLayout()) + (paddingRect.left + paddingRect.right);
            }
        } else if (VToolbarUtils.z(uiMode)) {
            currentWidth = iconWHAfterMatrix[0];
        } else {
            currentWidth = measureTextWidth(getLayout());
        }

        currentWidth += marginRect.left + marginRect.right;
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(currentWidth, MeasureSpec.AT_MOST);
        
        // The width is capped by computeMaxItemWidth, while the height is resolved from the
        // incoming spec size.
        setMeasuredDimension(View.resolveSizeAndState(computeMaxItemWidth(currentWidth), widthMeasureSpec, 0),
                View.resolveSizeAndState(origHeightSize, measureSpecH, 0));
        
        // 绘制区域
        getIcon_canvasRect();
        getUIModeBg_canvasRect();
    }
    
    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        // Propagates the new direction to both manually held drawables, as the attach methods do
        // at creation.
        super.onRtlPropertiesChanged(layoutDirection);
        if (iconDrawable != null) {
            iconDrawable.setLayoutDirection(layoutDirection);
        }
        
        if (this.uiModeBackground != null) {
            this.uiModeBackground.setLayoutDirection(layoutDirection);
        }
    }
    
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        // The drawable is shown or hidden without restarting, whereas the attach methods pass
        // restart true.
        super.onVisibilityAggregated(isVisible);
        updateVisibilityState();
        
        if (iconDrawable != null) {
            iconDrawable.setVisible(isVisible, false);
        }
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The visibility of whichever view changed is recorded, so a hidden ancestor also
        // deactivates the icon animation.
        this.visibility = visibility;
        updateVisibilityState();
    }
    
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Window visibility shares the same field, so the most recent callback decides.
        this.visibility = visibility;
        updateVisibilityState();
    }
    
    /**
     * 根据附着和可见状态刷新动画状态.
     */
    protected void updateVisibilityState() {
        // The animation is active only while the view is attached and the last recorded visibility
        // is VISIBLE.
        updateAnimationState(attachedToWindow && visibility == View.VISIBLE);
    }
    
    /**
     * 设置UI模式，并更新内边距、背景和着色.
     *
     * @param uiMode
     */
    public void setCurMenuViewUIMode(@MenuViewUIMode int uiMode) {
        // Setting the current mode again is a no-op, and modes for which VToolbarUtils.H returns
        // true are ignored.
        if(this.uiMode == uiMode) {
            return;
        }

        if(VToolbarUtils.H(uiMode)) {
            return;
        }

        this.uiMode = uiMode;
        if(VToolbarUtils.C(uiMode)) {
            // 默认着色颜色
            if(defaultTintList == null) {
                int color = VToolbarUtils.s(this.context, this.globalThemeApplied);
                defaultTintList = VViewUtils.generateStateListColorsByColor(color);
            }

            // With a mode background, the view padding is margin plus inner padding, so the text
            // sits inside the background. Otherwise only the margins apply.
            VViewUtils.setPaddingRelative(this,
                    this.marginRect.left + this.paddingRect.left,
                    this.marginRect.top + this.paddingRect.top,
                    this.marginRect.right + this.paddingRect.right,
                    this.marginRect.bottom + this.paddingRect.bottom);
        } else {
            VViewUtils.setPaddingRelative(this, this.marginRect.left, this.marginRect.top, this.marginRect.right, this.marginRect.bottom);
        }

        // The fill or stroke drawable is created once, on its first use, and then reused. A mode
        // that VToolbarUtils.E and D both reject drops the background.
        if(VToolbarUtils.E(this.uiMode)) {
            if(this.fillBackground == null) {
                this.fillBackground = VToolbarUtils.r(this.context, this.uiMode, this.defaultTintList);
            }

            this.setUIModeBackground(this.fillBackground);
        } else if(VToolbarUtils.D(this.uiMode)) {
            if(this.strokeBackground == null) {
                this.strokeBackground = VToolbarUtils.r(this.context, this.uiMode, this.defaultTintList);
            }

            this.setUIModeBackground(this.strokeBackground);
        } else {
            this.setUIModeBackground((Drawable)null);
        }

        // The icon bounds are refreshed and paddingRect is recomputed for the new mode after the
        // view padding above has been set, and the style is then reapplied.
        refreshIconBounds();
        this.paddingRect.set(VToolbarUtils.o0(this.getVToolBar(), this.uiMode));
        VToolbarUtils.K(this.context, this.getVToolBar(), this);
    }
    
    /**
     * 设置自定义文字颜色是否跟随系统色.
     *
     * @param enable
     */
    public void setCustomMenuTintFolllowSystemColor(boolean enable) {
        // Storing the flag and then reapplying style lets applyTextTint see the new setting.
        customTintEnabled = enable;
        VToolbarUtils.K(context, getVToolBar(), this);
    }
    
    /**
     * 设置Icon.
     */
    public void setIcon(Drawable drawable) {
        // 若不相同则更新,不作无效的requestLayout和invalidate
        if (updateIconBounds(drawable)) {
            return;
        }

        attachIconDrawable(drawable);
        requestLayout();// 需要重新布局
        invalidate(); // Invalidates whole the area occupied by this view in the screen.
    }
    
    /**
     * 设置跑马灯重复次数.
     */
    public void setMarqueeCount(int count) {
        // Sets the marquee repeat limit for the title text.
        VViewUtils.setMarqueeRepeatLimit(this, count);
    }
    
    /**
     * 设定自定义的图标大小.
     *
     * @param iconSize
     */
    public void setMenuCustomIconSize(int iconSize) {
        // Negative sizes are ignored, while 0 is accepted. Sizes above maxIconSize are clamped to
        // it.
        if (iconSize < 0) {
            return;
        }

        customIconSize = Math.min(iconSize, maxIconSize);
        // Margins are reset from VToolbarUtils.m0 and then widened on each side by half the size
        // reduction. Default 24 with custom 16 adds 4 per side, and a custom size above the
        // default shrinks the margins.
        int offset = (defaultIconSize - customIconSize) / 2;
        marginRect.set(VToolbarUtils.m0(getVToolBar()));
        Rect margin = this.marginRect;// 计算外边距
        margin.left = margin.left + offset;
        margin.right = margin.right + offset;
        // Re-setting the same drawable recomputes bounds with the custom size. If nothing changed,
        // updateIconBounds stops it early.
        setIcon(iconDrawable);
    }
    
    @Override
    public void setMyDynamicColor() {
        // 白天模式下,M系统色着色
        int primaryN40 = VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40);
        int neutralN10 = VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_10);
        // Day mode passes revision 0 and no solid color, so D-mode icons and text fall back to
        // their solid resources. The neutral color feeds only the x-mode icon branch.
        applyIconTint(primaryN40, neutralN10, 0, 0);
        applyTextTint(primaryN40, 0, 0);
        applyBackgroundTint(primaryN40, 0);
        StringBuilder sb = new StringBuilder();
        sb.append("neutral_N10  = " + Integer.toHexString(neutralN10) + ";");
        sb.append("primary_N40  = " + Integer.toHexString(primaryN40) + ";");
        // The two colors are logged in hex at error level on every call.
        VLogUtils.e(TAG, "setMyDynamicColor: sb = " + sb);
    }
    
    @Override
    public void setMyDynamicColorNightMode() {
        int primaryN80 = VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_80);
        int primaryN20 = VThemeIconUtils.getMyDynamicColorByType(context, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_20);
        // The night path uses revision -1 and passes N20 as the solid color. The neutral argument
        // is 0, so x-mode icons fall back to updateIconTint.
        applyIconTint(primaryN80, 0, primaryN20, -1);
        applyTextTint(primaryN80, primaryN20, -1);
        applyBackgroundTint(primaryN80, -1);
    }
    
    @Override
    public void setSystemColorByDayModeRom14(int[] systemColor) {
        // Takes the color at index 2, with 0 for a short or missing array. A zero color leaves all
        // tints unchanged.
        int mer14PN40Color = VCollectionUtils.getItem(systemColor, 2, 0);
        if (mer14PN40Color == 0) {
            return;
        }

        applyIconTint(mer14PN40Color, 0, 0, 0);
        applyTextTint(mer14PN40Color, 0, 0);
        applyBackgroundTint(mer14PN40Color, 0);
    }
    
    @Override
    public void setSystemColorNightModeRom14(int[] systemColor) {
        int mer14PN30Color = VCollectionUtils.getItem(systemColor, 2, 0);
        if (mer14PN30Color == 0) {
            return;
        }

        // The night color is derived with overlayColorWhite and then applied like a day color,
        // with revision 0.
        int nightPN40Color = VThemeIconUtils.overlayColorWhite(mer14PN30Color);
        applyIconTint(nightPN40Color, 0, 0, 0);
        applyTextTint(nightPN40Color, 0, 0);
        applyBackgroundTint(nightPN40Color, 0);
    }
    
    /**
     * @param systemColorRom13AndLess Rom13.0及以下的主色
     */
    @Override
    public void setSystemColorRom13AndLess(float systemColorRom13AndLess) {
        // The tint comes from getSystemPrimaryColor. When it returns 0, nothing is retinted.
        int primaryColor = VThemeIconUtils.getSystemPrimaryColor();
        if (primaryColor == 0) {
            return;
        }

        applyIconTint(primaryColor, 0, 0, 0);
        applyTextTint(primaryColor, 0, 0);
        applyBackgroundTint(primaryColor, 0);
    }
    
    /**
     * Sets the UI mode background for this menu item button.
     *
     * @param background The background to set.
     */
    public void setUIModeBackground(Drawable background) {
        // The same drawable is a no-op. null clears the background and only invalidates, without
        // requesting a new layout.
        if (this.uiModeBackground == background) {
            return;
        }
        
        if(background == null) {
            clearUIModeBackground();
            invalidate();
            return;
        }
        
        attachUIModeBackground(background);
        requestLayout();// 需要重新布局
        invalidate(); // Invalidates whole the area occupied by this view in the screen.
    }
    
    /**
     * 视图恢复默认颜色
     */
    @Override
    public void setViewDefaultColor() {
        // Resets icon, text and background to their default colors, ignoring any system colors
        // applied earlier.
        updateIconTint();
        updateTextColor();
        updateBackgroundColor();
    }
    
    @Override
    @RemotableViewMethod
    public void setVisibility(int visibility) {
        // Also records the new value for the animation gate, like the visibility callbacks do.
        super.setVisibility(visibility);
        this.visibility = visibility;
        updateVisibilityState();
    }
    
    /**
     * 除父类校验外，图标和UI模式背景也视为本View的Drawable.
     */
    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        // Marking both manually held drawables as owned lets invalidation and scheduling from them
        // reach this view.
        boolean verifyParent = super.verifyDrawable(drawable);
        if (!verifyParent && iconDrawable != null) {
            if (drawable == iconDrawable) {
                verifyParent = true;
            }
        }
        
        if (!verifyParent && uiModeBackground != null) {
            if (drawable == uiModeBackground) {
                verifyParent = true;
            }
        }
        return verifyParent;
    }
    
    /**
     * 获取有效的Icon图标宽度.
     *
     * @param checkHeightTypeByNavigation 是否使用展开尺寸
     * @return
     */
    public int getEffectiveIconWidth(boolean checkHeightTypeByNavigation) {
        // Priority order: custom size, then the compact size when VToolbarUtils.A accepts uiMode,
        // then the rounded interpolated size while animating, then the expanded or default size
        // chosen by the flag. For example, with no custom size, not animating and a true flag, the
        // result is expandedIconSize.
        return hasCustomIconSize()
                        ? customIconSize : (VToolbarUtils.A(uiMode) ? compactIconSize : collapsingItem.isAnimating()
                        ? Math.round(collapsingItem.getIconSize()[0]) : (checkHeightTypeByNavigation ? expandedIconSize : defaultIconSize));
    }
    
    /**
     * Update the animation state of the Drawable.
     */
    protected synchronized void updateAnimationState(boolean visible) {
        // Synchronized, and a no-op when the state hasn't changed. The new state is recorded even
        // when animateIcon is false, so enabling icon animation later has no effect until the
        // state changes again.
        if (animationActive == visible) {
            return;
        }

        animationActive = visible;
        
        if (!animateIcon) {
            return;
        }
        
        // 图标
        if (!(iconDrawable instanceof Animatable)) {
            return;
        }
        
        final Animatable animIcon = (Animatable) iconDrawable;
        // The animatable icon starts only if it isn't already running and stops only if it is, so
        // repeated transitions never restart it.
        if (visible) {
            if (animIcon.isRunning()) {
                return;
            }
            
            animIcon.start();
        } else {
            if (!animIcon.isRunning()) {
                return;
            }
            
            animIcon.stop();
        }
    }
}
