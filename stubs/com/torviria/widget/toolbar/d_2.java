// Stand-in for the vendor toolbar's named-icon helper under its minified name com.torviria.widget.toolbar.d_2
// (vendor UI library, not served): c() sets a menu view's icon from a drawable named in the app's resources (the
// custom-tint flag stays with the menu item, which tints on its own).
package com.torviria.widget.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.view.VFontLimitedTextView;

public class d_2 {
    public static void c(VFontLimitedTextView view, String iconName, boolean customTint) {
        if (view == null || iconName == null) {
            return;
        }
        Context context = view.getContext();
        int id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        Drawable icon = o_2.f().a(context, id, true);
        if (icon != null) {
            view.setIcon(icon);
        }
    }
}
