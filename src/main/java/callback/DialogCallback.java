package callback;

import android.content.DialogInterface;

/**
 * A dialog's answer. The dialogs call onPositiveClick()/onNegativeClick(dialog) (or onConfirm()/
 * onCancel(dialog)); implementers write either pair, and the first pair hands on to the second.
 */
public interface DialogCallback {
    default void onConfirm() {
    }

    default void onCancel(DialogInterface dialog) {
    }

    default void onResult(boolean result) {
    }

    default void onPositiveClick() {
        onConfirm();
    }

    default void onNegativeClick(DialogInterface dialog) {
        onCancel(dialog);
    }

    /** The device picked is the one already connected: nothing more to do. */
    default void onSameDevice() {
    }
}
