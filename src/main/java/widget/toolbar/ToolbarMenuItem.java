/*
 * Implements the platform MenuItem for a toolbar entry backed by a VMenuItemView built in
 * initMenuItemView, a caller-supplied action view from initActionView or setActionView, or both.
 * Title, icon resource, tint list and tint mode are kept in fields and written to the menu item
 * view whenever one exists. Enabled, visibility and alpha are read from the menu item view first
 * and from the action view otherwise, while setters write to both views. Setting an icon or a
 * title can switch the view's UI mode through updateMenuViewUIMode, which then clears either the
 * stored icon resource or the title depending on the mode. Submenus, shortcuts, action providers
 * and expand listeners are accepted and ignored.
 */
package widget.toolbar;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.appcompat.widget.VToolbarInternal;
import androidx.appcompat.widget.view.VMenuItemView;

import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.VToolbarUtils;
import com.torviria.widget.toolbar.annotation.MenuViewUIMode;
import com.torviria.widget.toolbar.d_2;
import com.torviria.widget.toolbar.o_2;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class ToolbarMenuItem implements MenuItem {
    /**
     * Used to build the menu item view, inflate layout action views, resolve title strings and
     * load icon drawables.
     */
    private final Context mContext;
    /**
     * Fallback target for enabled, visibility and alpha reads when no menu item view exists.
     */
    private View actionView;
    private ColorStateList iconTintList = null;
    private ColorStateList textTintList = null;
    /**
     * Stays null until a tint is applied; applyIconTintList defaults it to SRC_IN, and resetTints
     * sets it back to null.
     */
    private PorterDuff.Mode iconTintMode;

    private int itemId;
    private CharSequence title;
    private CharSequence contentDescription;
    private boolean checkable;
    private boolean checked;
    private int order;
    private Intent intent = null;
    private boolean customTint; // 是否开启的定制着色
    @DrawableRes
    private int iconResId = -1;
    /**
     * Set back to null whenever an icon id or drawable is applied; applyCustomTint passes it to
     * d_2.c only when no usable resource id is stored.
     */
    private String iconResName = null;
    /**
     * Created once by initMenuItemView; until then most setters only update fields, and getIcon
     * and getUIMode report null and -1.
     */
    private VMenuItemView menuItemView;

    public ToolbarMenuItem(Context context) {
        mContext = context;
    }

    /**
     * Switches the view to UI mode 0 when an icon is supplied and the current mode does not
     * already pass VToolbarUtils.z; null, empty strings and unavailable integer resource ids leave
     * the mode as it is.
     */
    private void validateIcon(Object obj){
        if(VToolbarUtils.z(getUIMode())) {
            return;
        }
        if(obj == null){
            return;
        }

        if(obj instanceof String && VStringUtils.isEmpty((String)obj)){
            return;
        }

        if(obj instanceof Integer && !VResUtils.isAvailableResId(VStringUtils.safeUnboxInteger(obj, -1))){
            return;
        }

        updateMenuViewUIMode(0);
    }

    /**
     * Switches the view to UI mode 4 unless the current mode already passes VToolbarUtils.F or the
     * title text is empty.
     */
    private void validateTitle(CharSequence title){
        if(VToolbarUtils.F(getUIMode())) {
            return;
        }
        if(VStringUtils.isEmpty(String.valueOf(title))){
            return;
        }
        updateMenuViewUIMode(4);
    }

    /**
     * Prefers the menu item view when it has a parent, otherwise tries the action view, and asks
     * that parent to lay out again; does nothing when neither view is attached.
     */
    private void requestParentLayout(){
        View targetView = menuItemView;
        if(targetView != null && targetView.getParent() != null) {

        }else{
            targetView = actionView;
        }
        if(targetView == null || targetView.getParent() == null){
            return;
        }
        targetView.getParent().requestLayout();
    }

    /**
     * A drawable icon replaces any resource-based icon, so the stored id and name are reset, and
     * any running icon animation on the view is stopped before the new drawable is set.
     */
    public MenuItem setIconDrawable(Drawable icon, boolean customTint) {
        this.customTint = customTint;
        validateIcon(icon);
        iconResId = -1;
        iconResName = null;
        if (this.menuItemView != null) {
            this.menuItemView.stopIconAnimation();
            this.menuItemView.setIcon(icon);
        }
        return this;
    }

    /**
     * Keeps an already set tint mode; only when none has been set does it fall back to SRC_IN
     * before applying both to the view.
     */
    public MenuItem applyIconTintList(@Nullable ColorStateList iconTintList) {
        this.iconTintList = iconTintList;
        if(iconTintMode == null) {
            iconTintMode = PorterDuff.Mode.SRC_IN;
        }
        applyIconTint(iconTintList, iconTintMode);
        return this;
    }

    /**
     * Both values are stored even without a menu item view, so getIconTintList and getIconTintMode
     * report them later.
     */
    public MenuItem applyIconTint(@Nullable ColorStateList iconTintList, PorterDuff.Mode iconTintMode) {
        this.iconTintList = iconTintList;
        this.iconTintMode = iconTintMode;
        if(this.menuItemView != null) {
            this.menuItemView.getIcon();
        }
        if(this.menuItemView != null) {
            this.menuItemView.tintIcon(iconTintList, this.iconTintMode);
        }
        return this;
    }

    /**
     * Reapplies the stored tint list together with the new mode.
     */
    public MenuItem applyIconTintMode(PorterDuff.Mode iconTintMode){
        this.iconTintMode = iconTintMode;
        applyIconTint(this.iconTintList, this.iconTintMode);
        return this;
    }

    /**
     * Clears the content the new mode does not use before passing the mode to the view: a mode
     * passing VToolbarUtils.F drops the stored icon resource id and name, otherwise a mode passing
     * VToolbarUtils.z drops the title from the field and the view's text. The field changes happen
     * even when no menu item view exists.
     */
    public void updateMenuViewUIMode(@MenuViewUIMode int curMenuViewUIMode){
        if(VToolbarUtils.F(curMenuViewUIMode)) {
            iconResId = -1;
            iconResName = null;
        }else if(VToolbarUtils.z(curMenuViewUIMode)){
            title = null;
            if(this.menuItemView != null) {
                this.menuItemView.setText(null);
            }
        }
        if(this.menuItemView != null){
            this.menuItemView.setCurMenuViewUIMode(curMenuViewUIMode);
        }
    }

    /**
     * Installs the same listener on the menu item view and on the action view.
     */
    public MenuItem setClickListener(View.OnClickListener listener){
        VViewUtils.setOnClickListener(this.menuItemView, listener);
        VViewUtils.setOnClickListener(actionView, listener);
        return this;
    }

    /**
     * Reloads the current icon so the new tint flag takes effect: with a usable resource id the
     * view's own drawable is set again, otherwise a non-empty stored resource name is passed to
     * d_2.c with the flag. With neither, only the flag changes.
     */
    public MenuItem applyCustomTint(boolean customTint) {
        this.customTint = customTint;
        if(this.menuItemView != null) {
            if(VResUtils.isAvailableResId(this.getIconResId())) {
                this.menuItemView.setIcon(this.menuItemView.getIcon());
            }else if(!VStringUtils.isEmpty(iconResName)){
                d_2.c(this.menuItemView, getIconResName(), isCustomTint());
            }
        }
        return this;
    }

    public float getAlpha(){
        if(this.menuItemView != null){
            return VViewUtils.getAlpha(menuItemView);
        }
        return VViewUtils.getAlpha(actionView);
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    public CharSequence getDescription() {
        return this.contentDescription;
    }

    public int getIconResId(){
        return this.iconResId;
    }

    @Override
    public boolean expandActionView() {
        return false;
    }

    public ColorStateList getIconTintListValue() {
        return iconTintList;
    }

    @Override
    public ColorStateList getIconTintList() {
        return getIconTintListValue();
    }

    public PorterDuff.Mode getIconTintModeValue() {
        return iconTintMode;
    }

    @Override
    public PorterDuff.Mode getIconTintMode() {
        return getIconTintModeValue();
    }

    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    @Override
    public View getActionView() {
        return actionView;
    }

    @Override
    public char getAlphabeticShortcut() {
        return 0;
    }

    @Override
    public CharSequence getContentDescription() {
        return getDescription();
    }

    @Override
    public int getGroupId() {
        return 1;
    }

    @Override
    public Drawable getIcon() {
        if(this.menuItemView == null){
            return null;
        }
        return this.menuItemView.getIcon();
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public char getNumericShortcut() {
        return 0;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        if(menuItemView != null){
            return menuItemView.getText();
        }
        return title;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return null;
    }

    @Override
    public CharSequence getTooltipText() {
        return null;
    }

    public String getIconResName(){
        return iconResName;
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    /**
     * The menu item view takes priority over the action view; null when neither has been set.
     */
    public View getTargetView(){
        if(this.menuItemView != null) {
            return this.menuItemView;
        }
        if(actionView != null) {
            return actionView;
        }
        return null;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public boolean isCheckable() {
        return this.checkable;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean isEnabled() {
        if(this.menuItemView != null) {
            return VViewUtils.isViewEnableClick(menuItemView);
        }
        return VViewUtils.isViewEnableClick(actionView);
    }

    @Override
    public boolean isVisible() {
        if(this.menuItemView != null) {
            return VViewUtils.isVisibility(menuItemView);
        }
        return VViewUtils.isVisibility(actionView);
    }

    @MenuViewUIMode
    public int getUIMode(){
        if(this.menuItemView == null) {
            return -1;
        }
        return menuItemView.getCurMenuViewUIMode();
    }

    /** The view shows the expanded icon size while its toolbar is expanded. */
    public boolean useExpandedIconSize() {
        return menuItemView != null && menuItemView.isExpandedState();
    }

    public ColorStateList getTextTintList(){
        return textTintList;
    }

    public View getMenuItemView(){
        return this.menuItemView;
    }

    public MenuItem initActionView(int itemId,  int order, View view, CharSequence titleStr) {
        return initActionViewWithData(itemId, order, view, titleStr, null);
    }

    /**
     * Runs only once: while an action view is held, further calls return without changing
     * anything. Otherwise it stores the view, order and id, sets the title, and tags the view with
     * this item under the item-data key.
     */
    public MenuItem initActionViewWithData(int itemId,  int order, View view, CharSequence titleStr, VToolbarInternal vtoolbarinternalBg) {
        if(this.actionView != null) {
            return this;
        }

        this.actionView = view;
        this.order = order;
        this.itemId = itemId;
        setTitle(titleStr);
        VViewUtils.setTag(actionView, R.id.torviria_vtoolbar_tagkey_vmenuItemview_itemdata_rom14_0, this);
        // A view without an id takes the item id when that id is positive, e.g. itemId 7 on a
        // NO_ID view gives the view id 7, while itemId 0 leaves it without one.
        if(actionView != null && actionView.getId() == View.NO_ID && itemId > 0) {
            actionView.setId(itemId);
        }
        return this;
    }

    /**
     * Creates the view only once; later calls leave it unchanged. The view is built with this item
     * and vtoolbarinternalBg, tagged like an action view, and setTitle runs after creation so the
     * title reaches the view's text and may switch its UI mode.
     */
    public MenuItem initMenuItemView(int itemId, int order, CharSequence titleStr, VToolbarInternal vtoolbarinternalBg) {
        if(this.menuItemView != null) {
            return this;
        }

        menuItemView = new VMenuItemView(mContext, vtoolbarinternalBg, this);
        this.order = order;
        this.itemId = itemId;
        VViewUtils.setTag(this.menuItemView, R.id.torviria_vtoolbar_tagkey_vmenuItemview_itemdata_rom14_0, this);
        setTitle(titleStr);
        if(this.menuItemView != null && this.menuItemView.getId() == View.NO_ID && this.itemId > 0) {
            this.menuItemView.setId(this.itemId);
        }
        return this;
    }

    public boolean isCustomTint() {
        return customTint;
    }

    public MenuItem resetMenuView() {
        if(this.menuItemView != null) {
            this.menuItemView.refreshToolbarStyle();
        }
        return this;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        if(view != null && view.getId() == View.NO_ID && itemId > 0) {
            view.setId(itemId);
        }
        this.actionView = view;
        return this;
    }

    @Override
    public MenuItem setActionView(@LayoutRes int i) {
        LayoutInflater li = LayoutInflater.from(mContext);
        LinearLayout view = new LinearLayout(mContext);
        actionView = li.inflate(i, view, false);
        setActionView(actionView);
        return this;
    }

    @Override
    public void setShowAsAction(int actionEnum) {

    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        return this;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        return this;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    @Override
    public MenuItem setContentDescription(CharSequence contentDescription) {
        return applyContentDescription(contentDescription);
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        VViewUtils.setEnabled(this.menuItemView, enabled);
        VViewUtils.setEnabled(actionView, enabled);
        return this;
    }

    @Override
    public MenuItem setIcon(@DrawableRes int iconResId) {
        this.iconResId = iconResId;
        applyIconResId(iconResId, this.customTint);
        return this;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        setIconDrawable(icon, this.customTint);
        return this;
    }

    @Override
    public MenuItem setIconTintList(@Nullable ColorStateList iconTintList) {
        return applyIconTintList(iconTintList);
    }

    @Override
    public MenuItem setIconTintMode(PorterDuff.Mode tintMode) {
        return applyIconTintMode(tintMode);
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        return this;
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener onActionExpandListener) {
        return this;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        return this;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        return this;
    }

    /**
     * validateTitle runs first, so if the mode switch it triggers clears the title, the new title
     * written afterwards still survives.
     */
    @Override
    public MenuItem setTitle(CharSequence title) {
        validateTitle(title);
        this.title = title;
        if(menuItemView != null){
            menuItemView.setText(this.title);
        }
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        // Resolves the string resource through the context, then follows the CharSequence path.
        setTitle(VResUtils.getString(this.mContext, title));
        return this;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        return this;
    }

    @Override
    public MenuItem setTooltipText(CharSequence tooltipText) {
        return this;
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        VViewUtils.setVisibility(this.menuItemView, visible ? View.VISIBLE:View.GONE);
        VViewUtils.setVisibility(actionView, visible ? View.VISIBLE:View.GONE);

        requestParentLayout();
        return this;
    }

    /**
     * Clears the stored tints only when a menu item view exists and then lets the view restyle
     * itself; without a view the stored tints are kept.
     */
    public MenuItem resetTints(){
        if(menuItemView != null){
            this.iconTintMode = null;
            this.iconTintList = null;
            textTintList = null;
            menuItemView.refreshToolbarStyle();
        }
        return this;
    }

    /**
     * Clamps to the range 0 to 1 first, e.g. 1.4 becomes 1 and -0.2 becomes 0, then applies the
     * same value to both views.
     */
    public MenuItem applyAlpha(float alpha){
        float realAlpha = Math.min(Math.max(alpha, 0), 1);
        VViewUtils.setViewAlpha(menuItemView, realAlpha);
        VViewUtils.setViewAlpha(actionView, realAlpha);
        return this;
    }

    /**
     * The field is kept for getContentDescription even when neither view exists yet.
     */
    public MenuItem applyContentDescription(CharSequence contentDescription) {
        this.contentDescription = contentDescription;
        VViewUtils.setContentDescription(menuItemView, contentDescription);
        VViewUtils.setContentDescription(actionView, contentDescription);
        return this;
    }

    public MenuItem setFollowSystemColor(boolean followSystemColor) {
        if(this.menuItemView != null) {
            this.menuItemView.setCustomMenuTintFolllowSystemColor(followSystemColor);
        }
        return this;
    }

    public MenuItem setTextGravity(int gravity) {
        if(this.menuItemView != null) {
            this.menuItemView.setGravity(gravity);
        }
        return this;
    }

    /**
     * Stores the tint flag before loading and drops the resource name in favour of the id. With a
     * menu item view, any icon animation is stopped and the drawable is loaded through o_2.f().a
     * with the id and true, then set on the view.
     */
    public MenuItem applyIconResId(@DrawableRes int iconResId, boolean customTint) {
        this.customTint = customTint;
        boolean isResId = VResUtils.isAvailableResId(iconResId);
        validateIcon(isResId);
        this.iconResId = iconResId;
        this.iconResName = null;

        if(this.menuItemView != null) {
            this.menuItemView.stopIconAnimation();
            Drawable icon =  o_2.f().a(mContext, this.iconResId, true);
            this.menuItemView.setIcon(icon);
        }

        return this;
    }
}
