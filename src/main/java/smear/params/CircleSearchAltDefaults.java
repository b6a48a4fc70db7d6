package smear.params;

/**
 * The circle search's alternative defaults, static and mutable like the other defaults classes.
 */
public class CircleSearchAltDefaults {
    public static int frameRate = 60;
}
