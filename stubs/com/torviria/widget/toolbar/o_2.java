// Stand-in for the vendor toolbar's icon loader under its minified name com.torviria.widget.toolbar.o_2 (vendor UI
// library, not served): f() the instance, a() an icon drawable from its resource, mutated when asked.
package com.torviria.widget.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class o_2 {
    private static final o_2 INSTANCE = new o_2();

    public static o_2 f() {
        return INSTANCE;
    }

    public Drawable a(Context context, int resId, boolean mutate) {
        if (context == null || resId == 0 || resId == -1) {
            return null;
        }
        Drawable d = context.getDrawable(resId);
        return d != null && mutate ? d.mutate() : d;
    }
}
