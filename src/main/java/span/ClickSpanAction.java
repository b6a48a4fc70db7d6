package span;

/**
 * A click on a span of text. The spans invoke onSpanClick(); implementers write onSpanClick() or onClick().
 */
public interface ClickSpanAction {
    default void onClick() {
    }

    default void onSpanClick() {
        onClick();
    }
}
