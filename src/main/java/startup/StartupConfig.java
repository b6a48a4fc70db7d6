package startup;

/**
 * Marks that the application's start-up set-up has run to its end.
 */
public class StartupConfig {
    private static volatile boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
