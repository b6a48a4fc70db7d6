// Stand-in for androidx.core.view.AccessibilityDelegateCompat under its minified name (androidx core AAR, not served):
// the base fills the node as the platform does; subclasses add to it.
package androidx.core.view;

import android.view.View;

import j0.o_2;

public class a_2 {
    public void onInitializeAccessibilityNodeInfo(View host, o_2 info) {
        host.onInitializeAccessibilityNodeInfo(info.unwrap());
    }
}
