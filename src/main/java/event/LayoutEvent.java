package event;

/**
 * The floating ball's layout changed.
 */
public class LayoutEvent {
}
