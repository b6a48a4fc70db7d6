/*
 * Holds the shared, mutable public static prefix string "display:".
 */
package app.reflect;

public class DisplayConstants {

    public static String displayPrefix = "display:";
}
