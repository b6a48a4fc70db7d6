// Stand-in for androidx.core.view.AccessibilityDelegateCompat under its minified name (androidx core AAR, not served):
// the base fills the node as the platform does; subclasses add to it.
package androidx.core.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import j0.o_2;

public class a_2 {
    /** The platform's own filling (the host's delegate is this object, so the host itself can't be asked). */
    static final View.AccessibilityDelegate PLATFORM = new View.AccessibilityDelegate();

    public void onInitializeAccessibilityNodeInfo(View host, o_2 info) {
        PLATFORM.onInitializeAccessibilityNodeInfo(host, info.unwrap());
    }

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        PLATFORM.onInitializeAccessibilityEvent(host, event);
    }
}
