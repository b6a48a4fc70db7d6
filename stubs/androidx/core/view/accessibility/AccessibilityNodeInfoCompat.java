// Stand-in for androidx.core.view.accessibility.AccessibilityNodeInfoCompat (androidx core AAR, not served): the named
// form of j0.o_2.
package androidx.core.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import j0.o_2;

public class AccessibilityNodeInfoCompat extends o_2 {
    public AccessibilityNodeInfoCompat(AccessibilityNodeInfo info) {
        super(info);
    }

    public static class AccessibilityActionCompat extends o_2.a_2 {
        public static final AccessibilityActionCompat i =
                new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLICK, null);

        public AccessibilityActionCompat(int actionId, CharSequence label) {
            super(actionId, label);
        }
    }
}
