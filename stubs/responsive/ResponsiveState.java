// Stand-in for the vendor responsive-layout state responsive.ResponsiveState (vendor UI library, not served): the
// window's rotation and the layout's status (a View visibility; GONE when the responsive layout is off).
package responsive;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class ResponsiveState {
    public int rotation;
    public int status = View.VISIBLE;

    /** reads the rotation of the context's display */
    public ResponsiveState update(Context context) {
        WindowManager wm = context == null ? null : context.getSystemService(WindowManager.class);
        if (wm != null && wm.getDefaultDisplay() != null) {
            rotation = wm.getDefaultDisplay().getRotation();
        }
        return this;
    }
}
