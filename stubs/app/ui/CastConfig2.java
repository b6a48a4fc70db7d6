// Stand-in for the Tips SDK's screen helper app.ui.CastConfig2 (vendor Tips SDK, not served): the status bar's
// height, the inset at the top of the screen.
package app.ui;

import android.content.Context;

public class CastConfig2 {
    public static int getTopInset(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
