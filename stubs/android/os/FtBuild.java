package android.os;

/**
 * Stand-in for the vendor framework's android.os.FtBuild (not in android-all): reads the ROM version
 * and the overseas flag from the system properties; a device without them reads version 0 and domestic.
 */
public final class FtBuild {
    private FtBuild() {
    }

    public static float getRomVersion() {
        try {
            return Float.parseFloat(SystemProperties.get("ro.vivo.os.version", "0"));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static boolean isOverSeas() {
        return "yes".equals(SystemProperties.get("ro.vivo.product.overseas", "no"));
    }
}
