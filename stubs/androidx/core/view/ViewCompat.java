// Stand-in for androidx.core.view.ViewCompat (androidx core AAR, not served on Maven Central): the calls the app makes,
// handed on to the platform View.
package androidx.core.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;

import j0.o_2;

public class ViewCompat {
    public static final int IMPORTANT_FOR_ACCESSIBILITY_YES = View.IMPORTANT_FOR_ACCESSIBILITY_YES;
    public static final int IMPORTANT_FOR_ACCESSIBILITY_NO = View.IMPORTANT_FOR_ACCESSIBILITY_NO;

    /** Window insets listener, called with the insets wrapped; its result is handed back to the platform. */
    public interface OnApplyWindowInsetsListener {
        WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
    }

    /** setOnApplyWindowInsetsListener */
    public static void B0(View view, OnApplyWindowInsetsListener listener) {
        if (listener == null) {
            view.setOnApplyWindowInsetsListener(null);
            return;
        }
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            WindowInsetsCompat result = listener.onApplyWindowInsets(v, new WindowInsetsCompat(insets));
            return result == null ? insets : result.toWindowInsets();
        });
    }

    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        B0(view, listener);
    }

    /** setAccessibilityDelegate with the minified delegate */
    public static void o0(View view, a_2 delegate) {
        view.setAccessibilityDelegate(delegate == null ? null : new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                delegate.onInitializeAccessibilityNodeInfo(host, new o_2(info));
            }

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                delegate.onInitializeAccessibilityEvent(host, event);
            }
        });
    }

    public static void setAccessibilityDelegate(View view, AccessibilityDelegateCompat delegate) {
        o0(view, delegate);
    }

    /** setImportantForAccessibility */
    public static void y0(View view, int mode) {
        view.setImportantForAccessibility(mode);
    }
}
