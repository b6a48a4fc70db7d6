// Stand-in for the Tips SDK's colour helper compat.ColorHelper (vendor Tips SDK, not served): a colour resource.
package compat;

import android.content.Context;

public class ColorHelper {
    public static int getColor(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
