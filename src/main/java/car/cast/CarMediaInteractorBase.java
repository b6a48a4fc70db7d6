package car.cast;

/**
 * Base of the app-side car media interactors; CarMediaInteractor is the one the car link kit
 * hands out.
 */
public abstract class CarMediaInteractorBase {
}
