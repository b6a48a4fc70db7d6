package logutil;

/**
 * Masks peer details before the connect SDK's objects are written to the log.
 */
public final class LogUtils2 {
    private LogUtils2() {
    }

    /** Keeps the first two parts of an IPv4 address: "192.168.1.23" gives "192.168.*.*". */
    public static String maskIp(String ip) {
        if (ip == null || ip.isEmpty()) {
            return ip;
        }
        String[] parts = ip.split("\\.");
        if (parts.length != 4) {
            return "*";
        }
        return parts[0] + "." + parts[1] + ".*.*";
    }

    /** Keeps the first character of a name: "Living room TV" gives "L***". */
    public static String maskName(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        return name.charAt(0) + "***";
    }
}
