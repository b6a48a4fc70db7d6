package listeners;

import callback.GrowableBuffer;

/**
 * A view that follows the selected cast device. It registers with the application's play-state
 * observers, which are told on every connect and disconnect (UpnpDeviceManager); that hands on to
 * onSelectDeviceChanged.
 */
public interface DeviceSelectionListener extends GrowableBuffer {
    void onSelectDeviceChanged();

    void onDeviceListChanged();

    @Override
    default void onPlayStateChanged() {
        onSelectDeviceChanged();
    }
}
