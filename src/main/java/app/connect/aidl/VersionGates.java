/*
 * Static version thresholds; both levels start at -1, so both checks return false until a value is
 * stored.
 */
package app.connect.aidl;

public final class VersionGates {
    public static long levelA = -1;
    public static long levelB = -1;

    public static boolean isLevelBAtLeastSeven() {
        return levelB >= 7;
    }

    public static boolean isLevelAAtLeastEighteen() {
        return levelA >= 18;
    }
}
