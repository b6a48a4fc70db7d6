// Stand-in for androidx.core.view.accessibility.AccessibilityNodeInfoCompat under its minified name j0.o_2 (androidx core
// AAR, not served): wraps the platform node and hands each call on to it.
package j0;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

public class o_2 {
    private final AccessibilityNodeInfo info;

    public o_2(AccessibilityNodeInfo info) {
        this.info = info;
    }

    public AccessibilityNodeInfo unwrap() {
        return info;
    }

    /** An accessibility action (id and label); i is the click action. */
    public static class a_2 {
        public static final a_2 i = new a_2(AccessibilityNodeInfo.ACTION_CLICK, null);
        final AccessibilityNodeInfo.AccessibilityAction action;

        public a_2(int actionId, CharSequence label) {
            action = new AccessibilityNodeInfo.AccessibilityAction(actionId, label);
        }
    }

    /** addAction */
    public void b(a_2 action) {
        info.addAction(action.action);
    }

    /** removeAction */
    public void N(a_2 action) {
        info.removeAction(action.action);
    }

    /** setCheckable */
    public void T(boolean checkable) {
        info.setCheckable(checkable);
    }

    /** setChecked */
    public void U(boolean checked) {
        info.setChecked(checked);
    }

    /** setClassName */
    public void V(CharSequence className) {
        info.setClassName(className);
    }

    /** setClickable */
    public void W(boolean clickable) {
        info.setClickable(clickable);
    }

    /** setContentDescription */
    public void Z(CharSequence description) {
        info.setContentDescription(description);
    }

    /** setRoleDescription (kept in the node's extras, as the compat library does) */
    public void q0(CharSequence role) {
        info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", role);
    }

    public Bundle getExtras() {
        return info.getExtras();
    }
}
