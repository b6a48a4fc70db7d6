package carlink.kit;

import android.content.Context;

import car.cast.CarMediaInteractor;
import carlink.CarLinkListener;
import carlink.CarLinkProxy;

/**
 * Public entry point of the car link kit.
 * Obtain an instance via the static factory {@link #create(Context)}.
 */
public abstract class CarLinkKit {

    /**
     * Creates a new kit instance.
     *
     * @param context host context
     * @return a new {@link CarLinkKit} instance
     */
    public static CarLinkKit create(Context context) {
        // Every call builds a new CarLinkProxy around the given context; nothing is cached, so two
        // calls give two separate kit objects.
        return new CarLinkProxy(context);
    }

    /**
     * Registers a listener.
     *
     * @param callback listener implementation to receive callbacks
     */
    public abstract void registerCallback(CarLinkListener callback);

    /**
     * Retrieves the media interactor.
     *
     * @return a {@link CarMediaInteractor} instance
     */
    public abstract CarMediaInteractor getController();
}
