/*
 * Dismisses the dialog it was given when run; ChoiceDialog posts it with a 200 ms delay after a
 * selection.
 */
package app.ui2;

import android.content.DialogInterface;

class DismissRunnable implements Runnable {
    final DialogInterface dialog;
    final ChoiceDialog owner;

    DismissRunnable(ChoiceDialog owner, DialogInterface dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    public void run() {
        this.dialog.dismiss();
    }
}
