// Stand-in for a torviria dialog builder under its minified name com.torviria.widget.dialog.g_2 (vendor UI library,
// not served): i_2 under other names (s title, m message, o positive button) whose a() builds an f_2.
package com.torviria.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

public class g_2 extends i_2 {
    public g_2(Context context, int style) {
        super(context, style);
    }

    public g_2 s(CharSequence title) {
        I(title);
        return this;
    }

    public g_2 m(CharSequence message) {
        v(message);
        return this;
    }

    public g_2 o(CharSequence text, DialogInterface.OnClickListener listener) {
        E(text, listener);
        return this;
    }

    @Override
    h_2 newDialog(Context context) {
        return new f_2(context);
    }

    public f_2 a() {
        return (f_2) c();
    }
}
