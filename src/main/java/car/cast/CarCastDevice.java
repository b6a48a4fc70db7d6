/*
 * Plain holder for one car entry that CarMediaInteractor parses from a media-info bundle, with a
 * toString for logging.
 */
package car.cast;

public class CarCastDevice {
    public String carId;
    public String carName;
    public String protocol;

    @Override
    public String toString() {
        return "CarCastDevices{" +
                "carId='" + carId + '\'' +
                ", carName='" + carName + '\'' +
                ", protocol='" + protocol + '\'' +
                '}';
    }
}
