package car.cast;

/**
 * Listener for car media events that CarMediaInteractor hands its callbacks to; it has none yet.
 */
public interface CarMediaListener {
}
