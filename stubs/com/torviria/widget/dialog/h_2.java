// Stand-in for the torviria dialog (com.torviria.widget.dialog.h_2, vendor UI library, not served): a Dialog whose
// content the builder i_2 put together (title, message, list, custom view, check box, progress, up to three buttons).
package com.torviria.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import android.app.Dialog;

import com.torviria.widget.button.VButton;

public class h_2 extends Dialog {
    View root;
    TextView messageView;
    final VButton[] buttons = new VButton[3];
    private boolean dismissOnBackground;
    private boolean keepOnConfigChange;
    private boolean closeOnNavigation;

    public h_2(Context context) {
        super(context);
    }

    /** Button for DialogInterface.BUTTON_POSITIVE/NEGATIVE/NEUTRAL, or null. */
    public VButton f(int which) {
        int i = -which - 1;
        return i >= 0 && i < buttons.length ? buttons[i] : null;
    }

    /** setButton after show: gives the built button for which a new text and click listener. */
    public void p(int which, CharSequence text, android.content.DialogInterface.OnClickListener listener) {
        VButton button = f(which);
        if (button != null) {
            button.setText(text);
            button.setOnClickListener(v -> listener.onClick(this, which));
        }
    }

    /** The message view. */
    public TextView g() {
        return messageView;
    }

    /** The content root. */
    public View e() {
        return root;
    }

    /** Flags of the library dialog; kept as set. */
    public void q(boolean value) {
        dismissOnBackground = value;
    }

    public void r(boolean value) {
        keepOnConfigChange = value;
    }

    public void s(boolean value) {
        closeOnNavigation = value;
    }
}
