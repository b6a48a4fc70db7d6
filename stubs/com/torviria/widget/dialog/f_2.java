// Stand-in for a torviria dialog under its minified name com.torviria.widget.dialog.f_2 (vendor UI library, not
// served): the dialog its builder g_2 makes, an h_2 with h() (cancel on touch outside).
package com.torviria.widget.dialog;

import android.content.Context;

public class f_2 extends h_2 {
    public f_2(Context context) {
        super(context);
    }

    public void h(boolean cancelOnTouchOutside) {
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }
}
