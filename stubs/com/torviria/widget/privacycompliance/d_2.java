// Stand-in for the privacy-compliance dialog's listener (com.torviria.widget.privacycompliance.d_2, vendor UI
// library, not served): d() agreed, f() refused, e() a key (false: not handled), and show/dismiss/link events.
package com.torviria.widget.privacycompliance;

import android.content.DialogInterface;
import android.view.KeyEvent;

public interface d_2 {
    void onShow();

    void onDismiss();

    /** a link in the text was tapped */
    void a(String url, boolean fromDescription);

    /** agree */
    void d();

    /** refuse */
    void f();

    default boolean e(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
