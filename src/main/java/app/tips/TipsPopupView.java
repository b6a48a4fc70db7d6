/*
 * Subclass of BaseActivity with no behaviour of its own; each constructor passes the context, and
 * the style if given, to the superclass.
 */
package app.tips;

import android.content.Context;

public class TipsPopupView extends BaseActivity {
    public TipsPopupView(Context context) {
        super(context);
    }

    public TipsPopupView(Context context, int style) {
        super(context, style);
    }
}
