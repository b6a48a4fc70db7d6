/*
 * Finds the display id of the context's default display. It returns 0 for a null context and
 * Display.DEFAULT_DISPLAY when the window manager or its default display is missing. The two color
 * constants are not read here.
 */
package screen;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.WindowManager;

public class DisplayHelper {
    private static final int lightColor = Color.parseColor("#e8e8e8");
    private static final int shadowColor = Color.parseColor("#66000000");

    /**
     * @return 获取当前屏幕对应的displayId
     */
    public static int getDisplayId(Context context) {
        // A null context gives 0, the same value as Display.DEFAULT_DISPLAY.
        if (context == null) {
            return 0;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return Display.DEFAULT_DISPLAY;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return Display.DEFAULT_DISPLAY;
        }
        return display.getDisplayId();
    }
}
