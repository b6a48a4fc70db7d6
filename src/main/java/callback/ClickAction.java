package callback;

/**
 * A click on a link or menu choice. Callers invoke onClick(); implementers write onClick() or onAction().
 */
public interface ClickAction {
    default void onAction() {
    }

    default void onClick() {
        onAction();
    }
}
