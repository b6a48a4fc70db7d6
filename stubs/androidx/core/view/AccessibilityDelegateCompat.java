// Stand-in for androidx.core.view.AccessibilityDelegateCompat (androidx core AAR, not served): the named form of a_2,
// whose node callback takes AccessibilityNodeInfoCompat.
package androidx.core.view;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import j0.o_2;

public class AccessibilityDelegateCompat extends a_2 {
    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, o_2 info) {
        onInitializeAccessibilityNodeInfo(host, new AccessibilityNodeInfoCompat(info.unwrap()));
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        PLATFORM.onInitializeAccessibilityNodeInfo(host, info.unwrap());
    }
}
