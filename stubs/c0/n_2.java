// Stand-in for androidx.core.view.accessibility.AccessibilityNodeInfoCompat under the minified name c0.n_2 that the
// vendor preference files use (androidx core, not served): j0.o_2 plus w0 (state description).
package c0;

import android.view.accessibility.AccessibilityNodeInfo;

import j0.o_2;

public class n_2 extends o_2 {
    public n_2(AccessibilityNodeInfo info) {
        super(info);
    }

    /** setStateDescription */
    public void w0(CharSequence description) {
        unwrap().setStateDescription(description);
    }
}
