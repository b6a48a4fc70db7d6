package listener;

/**
 * The Wi-Fi prompt's answer: the user chose to turn Wi-Fi on (or open its settings).
 */
public interface WifiSettingsCallback {
    void onConfirm();
}
