package search;

/**
 * Told of device-search events (the event code) by the search that it is handed to; the same
 * instance is handed to removeListener to detach it. It is the search's browse listener too: the
 * scan-state call hands on to onSearchEvent.
 */
public interface DeviceSearchListener extends browse.DeviceSearchListener {
    void onSearchEvent(int event);

    @Override
    default void onScanStateChanged(int state) {
        onSearchEvent(state);
    }
}
