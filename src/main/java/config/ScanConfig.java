package config;

/**
 * Where file queries look. The path clause reads "NotInit" until a scan path is set, and the
 * queries then take no path restriction.
 */
public final class ScanConfig {
    private static String pathSelection = "NotInit";

    private ScanConfig() {
    }

    public static String getPathSelection() {
        return pathSelection;
    }
}
