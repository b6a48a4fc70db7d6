package utils;

import android.graphics.Typeface;

/**
 * Typefaces of the clock guide: the system font at a weight (the vendor's variable fonts are absent here, so the
 * flip-clock font asset is not used).
 */
public final class CastConnector {
    private CastConnector() {
    }

    /** Whether the vendor clock font can be used: not on this system. */
    public static boolean isFontSupported() {
        return false;
    }

    /**
     * The system typeface at this weight (a vendor weight code: 10 times the CSS weight, e.g. 75 is 750, bold),
     * upright; the two flags (follow the system font, limit the size) need the vendor fonts and are kept only.
     */
    public static Typeface getTypeface(int weight, int italic, boolean followSystem, boolean limit) {
        int css = Math.max(1, Math.min(1000, weight * 10));
        return Typeface.create(Typeface.DEFAULT, css, italic != 0);
    }
}
