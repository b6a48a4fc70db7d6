// Stand-in for androidx.core.view.WindowInsetsCompat (androidx core AAR, not served): wraps the platform insets.
package androidx.core.view;

import android.graphics.Insets;
import android.view.WindowInsets;

import b0.c_2;

public class WindowInsetsCompat {
    private final WindowInsets insets;

    public WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }

    /** getInsets(type mask) */
    public c_2 f(int typeMask) {
        Insets i = insets.getInsets(typeMask);
        return new c_2(i.left, i.top, i.right, i.bottom);
    }

    public static final class Type {
        /** systemBars */
        public static int c() {
            return WindowInsets.Type.systemBars();
        }
    }
}
