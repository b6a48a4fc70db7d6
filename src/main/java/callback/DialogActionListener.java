package callback;

/** The answer to the disclaimer dialog; implementers write onAgree/onDisagree or onAccept/onReject. */
public interface DialogActionListener {
    default void onAgree() {
        onAccept();
    }

    default void onDisagree() {
        onReject();
    }

    default void onAccept() {
    }

    default void onReject() {
    }

    default void onDisclaimerClick() {
        onDisclaimer();
    }

    default void onDisclaimer() {
    }

    /** the privacy statement link of the dialog: the same as onDisclaimerClick */
    default void onDismiss() {
        onDisclaimerClick();
    }
}
