package listener;

import callback.GrowableBuffer;

/**
 * A screen that follows the current cast device. The application's play-state observers are told
 * on every connect and disconnect (UpnpDeviceManager), which hands on to onDeviceConnected; the
 * listener reads the current device itself.
 */
public interface DeviceSelectionListener extends GrowableBuffer {
    void onDeviceConnected();

    @Override
    default void onPlayStateChanged() {
        onDeviceConnected();
    }
}
