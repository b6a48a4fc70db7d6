package callback;

/** Told when a radio adapter (NFC, Bluetooth) turns on or off; implementers write either pair of names. */
public interface AdapterStateCallback {
    default void onAdapterOn() {
        onAdapterEnabled();
    }

    default void onAdapterOff() {
        onAdapterDisabled();
    }

    default void onAdapterEnabled() {
    }

    default void onAdapterDisabled() {
    }
}
