package media;

/**
 * A cast target as a device controller shows it: its name and a line describing it. RemoteDevice2
 * is one.
 */
public interface MediaPusher {
    String getName();

    String getDescription();
}
