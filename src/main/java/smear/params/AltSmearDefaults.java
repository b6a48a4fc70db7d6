/*
 * Holds one mutable, shared frame rate of 60.
 */
package smear.params;

public class AltSmearDefaults {
    public static int frameRate = 60;
}
