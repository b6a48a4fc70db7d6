// Stand-in for the vendor toolbar's helpers com.torviria.widget.toolbar.VToolbarUtils (vendor UI library, not
// served), under the minified names its views call. Menu item looks (MenuViewUIMode): icon 0, icon on a stroked
// shape 1, icon on a solid shape 2, text 4, text on a stroked shape 5, text on a solid shape 6. Sizes are the
// toolbar's plain defaults in dp; colours come from the theme's primary colour.
package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torviria.core.utils.VThemeIconUtils;

import collapsing.CollapsingState;
import responsive.ResponsiveState;

public class VToolbarUtils {
    /** menu text size, sp */
    public static final int b = 16;

    private static int dp(View view, Context context, float dp) {
        Context c = context != null ? context : view != null ? view.getContext() : null;
        return c == null ? Math.round(dp) : Math.round(dp * c.getResources().getDisplayMetrics().density);
    }

    /** icon looks */
    public static boolean z(int mode) {
        return mode == 0 || mode == 1 || mode == 2;
    }

    /** plain icon */
    public static boolean x(int mode) {
        return mode == 0;
    }

    /** icon on a stroked shape */
    public static boolean y(int mode) {
        return mode == 1;
    }

    /** icon on a shape (compact icon size) */
    public static boolean A(int mode) {
        return mode == 1 || mode == 2;
    }

    /** text looks */
    public static boolean F(int mode) {
        return mode == 4 || mode == 5 || mode == 6;
    }

    /** text on a shape */
    public static boolean G(int mode) {
        return mode == 5 || mode == 6;
    }

    /** on a shape */
    public static boolean C(int mode) {
        return A(mode) || G(mode);
    }

    /** on a solid shape */
    public static boolean D(int mode) {
        return mode == 2 || mode == 6;
    }

    /** on a stroked shape */
    public static boolean E(int mode) {
        return mode == 1 || mode == 5;
    }

    /** not a look */
    public static boolean H(int mode) {
        return !z(mode) && !F(mode);
    }

    /** a colour with its pressed (70%) and disabled (30%) states; revision -1 is the night look */
    public static ColorStateList d(int color, int revision) {
        int pressed = Color.argb(Color.alpha(color) * 7 / 10, Color.red(color), Color.green(color), Color.blue(color));
        int disabled = Color.argb(Color.alpha(color) * 3 / 10, Color.red(color), Color.green(color), Color.blue(color));
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_pressed}, {}},
                new int[]{disabled, pressed, color});
    }

    /** a drawable's own width and height, 0 for none */
    public static int[] h(Drawable drawable) {
        return drawable == null ? new int[]{0, 0}
                : new int[]{Math.max(0, drawable.getIntrinsicWidth()), Math.max(0, drawable.getIntrinsicHeight())};
    }

    /** a drawable's bounds, empty for none */
    public static Rect g(Drawable drawable) {
        return drawable == null ? new Rect() : new Rect(drawable.getBounds());
    }

    /** tells a view its colours: without a system palette it takes its defaults */
    public static void K(Context context, VToolbar toolbar, VThemeIconUtils.ISystemColorRom14 view) {
        VThemeIconUtils.setSystemColorOS4(context, VThemeIconUtils.getFollowSystemColor(), view);
    }

    /** the theme's primary colour */
    public static int s(Context context, boolean globalTheme) {
        return VThemeIconUtils.getThemeMainColor(context);
    }

    /** the colour of a menu text resource */
    public static int z0(Context context, float romVersion, boolean globalTheme, ResponsiveState state, int colorRes) {
        return colorRes == 0 ? s(context, globalTheme) : context.getColor(colorRes);
    }

    /** whether a plain menu text follows the primary colour (from ROM 14) */
    public static boolean w(float romVersion, ResponsiveState state) {
        return romVersion >= 14f;
    }

    /** the icon tint resource the toolbar gives its menus */
    public static int t0(VToolbar toolbar, int colorRes) {
        return colorRes;
    }

    /** the text colour resource the toolbar gives its menus */
    public static int A0(VToolbar toolbar, int colorRes) {
        return colorRes;
    }

    /** the shape behind a menu item: solid in the solid looks, stroked in the others */
    public static GradientDrawable r(Context context, int mode, ColorStateList tint) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(dp(null, context, 99));
        b1(context, shape, mode, tint);
        return shape;
    }

    /** colours a menu item's shape */
    public static void b1(Context context, GradientDrawable shape, int mode, ColorStateList tint) {
        if (shape == null || tint == null) {
            return;
        }
        if (D(mode)) {
            shape.setColor(tint);
            shape.setStroke(0, Color.TRANSPARENT);
        } else {
            shape.setColor(Color.TRANSPARENT);
            shape.setStroke(dp(null, context, 1), tint);
        }
    }

    /** smallest menu item: width and height */
    public static int[] k0(float romVersion, Context context) {
        int size = dp(null, context, 40);
        return new int[]{size, size};
    }

    /** icon sizes: default, expanded, compact */
    public static int[] l0(VToolbar toolbar) {
        return new int[]{dp(toolbar, null, 24), dp(toolbar, null, 28), dp(toolbar, null, 20)};
    }

    /** padding inside a menu item's shape */
    public static Rect o0(VToolbar toolbar, int mode) {
        if (A(mode)) {
            int p = dp(toolbar, null, 6);
            return new Rect(p, p, p, p);
        }
        if (G(mode)) {
            return new Rect(dp(toolbar, null, 12), dp(toolbar, null, 4), dp(toolbar, null, 12), dp(toolbar, null, 4));
        }
        return new Rect();
    }

    /** margin around a menu item */
    public static Rect m0(VToolbar toolbar) {
        int m = dp(toolbar, null, 6);
        return new Rect(m, 0, m, 0);
    }

    /** extra line spacing of menu texts */
    public static float r0(VToolbar toolbar) {
        return 0f;
    }

    /** menu texts are medium weight */
    public static void F0(TextView view, VToolbar toolbar) {
        view.setTypeface(Typeface.create(view.getTypeface(), 500, false));
    }

    /** menu text size in sp */
    public static void p0(VToolbar toolbar, TextView view, int sizeSp) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    /** font-scale level menu texts follow up to */
    public static int b0(VToolbar toolbar) {
        return 5;
    }

    /** menu texts: one line, cut at the end */
    public static void G0(TextView view) {
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
    }

    /** the collapse sizes of a menu item: the icon from its expanded to its default size */
    public static void U(VToolbar toolbar, CollapsingState state) {
        int[] sizes = l0(toolbar);
        state.setIconSizes(sizes[1], sizes[0]);
    }

    /** the domestic look: texts grow by an eighth when expanded */
    public static void V(VToolbar toolbar, CollapsingState state) {
        state.setTextScaleExpanded(1.125f);
    }

    /** no extra offsets while collapsing */
    public static void W(VToolbar toolbar, CollapsingState state) {
        state.setOffsets(new float[2], new float[2]);
    }

    /** the item follows the toolbar's collapse */
    public static void X(VToolbar toolbar, int mode, CollapsingState state) {
        if (toolbar != null) {
            state.setPercent(toolbar.getToolbalCollapsingPercent());
        }
        View host = state.getHost();
        if (host != null) {
            state.setPivotXY(host.getWidth() / 2f, host.getHeight() / 2f);
        }
    }
    /** text looks: an empty text hides an edit button */
    public static boolean J(int mode) {
        return F(mode);
    }

    /** the edit mode's title sits centred */
    public static boolean Q0(Context context) {
        return true;
    }

    /** the edit layout's sides follow the bar's padding */
    public static void c0(VToolbar toolbar, ViewGroup editLayout) {
        if (toolbar == null || editLayout == null) {
            return;
        }
        View bar = toolbar.getVToolbarInternal();
        editLayout.setPaddingRelative(bar.getPaddingStart(), editLayout.getPaddingTop(), bar.getPaddingEnd(),
                editLayout.getPaddingBottom());
    }

    /** whether a view takes part in a layout: a shown child of it */
    public static boolean a1(ViewGroup layout, View child) {
        return layout != null && child != null && child.getParent() == layout && child.getVisibility() != View.GONE;
    }

    /** the edit mode's title: large and medium weight */
    public static void E0(VToolbar toolbar, TextView title) {
        if (title != null) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTypeface(Typeface.create(title.getTypeface(), 600, false));
        }
    }

    /** a title's style, given once when it is first shown */
    public static void K0(TextView title, VToolbar toolbar) {
        if (title != null) {
            title.setTypeface(Typeface.create(title.getTypeface(), 600, false));
        }
    }

    /** the subtitle's size */
    public static void C0(VToolbar toolbar, TextView subTitle) {
        if (subTitle != null) {
            subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

    /** the subtitle's weight */
    public static void I0(TextView subTitle, VToolbar toolbar) {
        if (subTitle != null) {
            subTitle.setTypeface(Typeface.create(subTitle.getTypeface(), 400, false));
        }
    }

    /** gap between title and subtitle */
    public static int M0(VToolbar toolbar, boolean subTitle) {
        return subTitle ? dp(toolbar, null, 2) : 0;
    }

    /** the title block's vertical offset */
    public static int O0(VToolbar toolbar, boolean subTitle) {
        return 0;
    }

    /** a title's text size, 0 for another view */
    public static float j(VToolbar toolbar, View view) {
        return view instanceof TextView ? ((TextView) view).getTextSize() : 0f;
    }

    /** the title colour resource the toolbar gives its edit mode */
    public static int W0(VToolbar toolbar, int colorRes) {
        return colorRes;
    }

    /** the subtitle colour resource the toolbar gives its edit mode */
    public static int y0(VToolbar toolbar, int colorRes) {
        return colorRes;
    }
}
