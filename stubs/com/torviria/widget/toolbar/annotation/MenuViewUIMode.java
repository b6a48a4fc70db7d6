// Stand-in for the vendor toolbar's annotation com.torviria.widget.toolbar.annotation.MenuViewUIMode (vendor UI
// library, not served): a menu item's look. Icon 0, icon on a stroked shape 1, icon on a solid shape 2; text 4,
// text on a stroked shape 5, text on a solid shape 6.
package com.torviria.widget.toolbar.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({0, 1, 2, 4, 5, 6})
@Retention(RetentionPolicy.SOURCE)
public @interface MenuViewUIMode {
}
