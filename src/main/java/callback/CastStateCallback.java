package callback;

/**
 * Told when the network comes and goes. UpnpApplication calls onNetStateChanged(online); observers
 * write the answer under one of the names below, each handing on to the next.
 */
public interface CastStateCallback {
    default void onNetStateChanged(boolean online) {
        onNetworkStateChanged(online);
    }

    default void onNetworkStateChanged(boolean online) {
        onShareStatusChanged(online);
    }

    default void onShareStatusChanged(boolean online) {
        onMediaShareStateChanged(online);
    }

    default void onMediaShareStateChanged(boolean online) {
        onPanelVisibilityChanged(online);
    }

    default void onPanelVisibilityChanged(boolean online) {
    }
}
