// Stand-in for com.torviria.core.utils.VViewUtils (vendor UI library, not served): null-safe view helpers.
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class VViewUtils {
    public static Object getTag(View view, int key) {
        return view == null ? null : view.getTag(key);
    }

    public static void setTag(View view, int key, Object tag) {
        if (view != null) {
            view.setTag(key, tag);
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static boolean isVisibility(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setViewAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public static float getAlpha(View view) {
        return view == null ? 1f : view.getAlpha();
    }

    public static void setEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public static boolean isViewEnableClick(View view) {
        return view != null && view.isEnabled() && view.isClickable();
    }

    public static void setFocusable(View view, boolean focusable) {
        if (view != null) {
            view.setFocusable(focusable);
        }
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setContentDescription(View view, CharSequence description) {
        if (view != null) {
            view.setContentDescription(description);
        }
    }

    /** what a screen reader says for the view: its description, else its text */
    public static CharSequence getTalkbackContentDes(View view) {
        if (view == null) {
            return null;
        }
        CharSequence d = view.getContentDescription();
        if ((d == null || d.length() == 0) && view instanceof TextView) {
            d = ((TextView) view).getText();
        }
        return d;
    }

    public static void setImportantForAccessibility(View view, int mode) {
        if (view != null) {
            view.setImportantForAccessibility(mode);
        }
    }

    public static void setAccessibilityTraversalBefore(View view, View before) {
        if (view != null && before != null) {
            if (before.getId() == View.NO_ID) {
                before.setId(View.generateViewId());
            }
            view.setAccessibilityTraversalBefore(before.getId());
        }
    }

    public static void setAccessibilityTraversalAfter(View view, View after) {
        if (view != null && after != null) {
            if (after.getId() == View.NO_ID) {
                after.setId(View.generateViewId());
            }
            view.setAccessibilityTraversalAfter(after.getId());
        }
    }

    public static void setBackground(View view, Drawable background) {
        if (view != null) {
            view.setBackground(background);
        }
    }

    public static void setPaddingRelative(View view, int start, int top, int end, int bottom) {
        if (view != null) {
            view.setPaddingRelative(start, top, end, bottom);
        }
    }

    public static int[] getPaddingStartEnd(View view) {
        return view == null ? new int[2] : new int[]{view.getPaddingStart(), view.getPaddingEnd()};
    }

    public static int[] getPaddingTopBottom(View view) {
        return view == null ? new int[2] : new int[]{view.getPaddingTop(), view.getPaddingBottom()};
    }

    public static int getMarginStart(View view) {
        return getMarginStartEnd(view)[0];
    }

    public static int[] getMarginStartEnd(View view) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            return new int[]{lp.getMarginStart(), lp.getMarginEnd()};
        }
        return new int[2];
    }

    public static int[] getViewWidthHeight(View view) {
        if (view == null || view.getVisibility() == View.GONE) {
            return new int[2];
        }
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    public static View findViewById(View view, int id) {
        return view == null ? null : view.findViewById(id);
    }

    public static void addView(ViewGroup parent, View child) {
        if (parent != null && child != null && child.getParent() == null) {
            parent.addView(child);
        }
    }

    public static void setClipChildrenClipToPadding(View view, boolean clip) {
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipChildren(clip);
            ((ViewGroup) view).setClipToPadding(clip);
        }
    }

    public static void setMaxWidth(View view, int maxWidth) {
        if (view instanceof TextView) {
            ((TextView) view).setMaxWidth(maxWidth);
        }
    }

    public static void setMarqueeRepeatLimit(TextView view, int count) {
        if (view != null) {
            view.setMarqueeRepeatLimit(count);
        }
    }

    public static void setTextColor(TextView view, ColorStateList colors) {
        if (view != null && colors != null) {
            view.setTextColor(colors);
        }
    }

    public static void setTextSizeR(TextView view, int unit, float size) {
        if (view != null) {
            view.setTextSize(unit, size);
        }
    }

    /** a colour list with one colour in every state */
    public static ColorStateList generateStateListColorsByColor(int color) {
        return ColorStateList.valueOf(color);
    }

    public static ColorStateList generateStateListColorsByColorResId(Context context, int colorRes) {
        return colorRes == 0 ? null : context.getColorStateList(colorRes);
    }

    /** makes the given state's colour the default colour (a list made here keeps one colour in every state) */
    public static ColorStateList setStateColorConsistentWithDefaultColor(ColorStateList colors, int state) {
        return colors == null ? null : ColorStateList.valueOf(colors.getDefaultColor());
    }

    public static Drawable tintDrawableColor(Drawable drawable, ColorStateList tint, PorterDuff.Mode mode) {
        if (drawable != null) {
            drawable.setTintList(tint);
            if (mode != null) {
                drawable.setTintMode(mode);
            }
        }
        return drawable;
    }

    /** gives the drawable the view's current state */
    public static void refresDrawableState(View view, Drawable drawable) {
        if (view != null && drawable != null && drawable.isStateful()) {
            drawable.setState(view.getDrawableState());
        }
        if (view != null) {
            view.invalidate();
        }
    }
    public static void setTextColor(TextView view, int color) {
        if (view != null) {
            view.setTextColor(color);
        }
    }

    public static void setTextColorResId(TextView view, int colorRes) {
        if (view != null && colorRes != 0) {
            view.setTextColor(view.getContext().getColorStateList(colorRes));
        }
    }

    public static void setGravity(TextView view, int gravity) {
        if (view != null) {
            view.setGravity(gravity);
        }
    }

    public static CharSequence getText(TextView view) {
        return view == null ? null : view.getText();
    }

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void removeView(ViewGroup parent, View child) {
        if (parent != null && child != null && child.getParent() == parent) {
            parent.removeView(child);
        }
    }
    /** the colour with its alpha multiplied by the share */
    public static int colorPlusAlpha(int color, float share) {
        int a = Math.round(((color >>> 24) & 0xFF) * share);
        return (a << 24) | (color & 0x00FFFFFF);
    }

    public static void setMinimumWidth(TextView view, int width) {
        if (view != null) {
            view.setMinWidth(width);
        }
    }

    /** sizes a start/end view of a seek bar; a text in it keeps to the font-scale level */
    public static void viewAutoSize(View view, int width, int height, int fontLevel) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
        }
        if (view instanceof TextView) {
            VFontSizeLimitUtils.resetFontsizeIfneeded(view.getContext(), (TextView) view, fontLevel);
        }
    }
}
