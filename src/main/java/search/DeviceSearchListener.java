package search;

/**
 * Told of device-search events (the event code) by the search that it is handed to; the same
 * instance is handed to removeListener to detach it.
 */
public interface DeviceSearchListener {
    void onSearchEvent(int event);
}
