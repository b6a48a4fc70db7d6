// Stand-in for androidx.core.content.res.TypedArrayUtils.getAttr under the minified name androidx.preference.v_2
// (vendor androidx, not served): the attribute if the theme defines it, else the fallback.
package androidx.preference;

import android.content.Context;
import android.util.TypedValue;

public class v_2 {
    public static int a(Context context, int attr, int fallbackAttr) {
        TypedValue value = new TypedValue();
        return attr != 0 && context.getTheme().resolveAttribute(attr, value, true) ? attr : fallbackAttr;
    }
}
