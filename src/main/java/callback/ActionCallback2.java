package callback;

/**
 * A follow-up action. Callers run it as onContinue(); implementers write it as onAction(), onConfirm()
 * or onCallback(); each name hands on to the next, so the one written is the one that runs.
 */
public interface ActionCallback2 {
    default void onAction() {
    }

    default void onConfirm() {
        onAction();
    }

    default void onCallback() {
        onConfirm();
    }

    default void onContinue() {
        onCallback();
    }
}
