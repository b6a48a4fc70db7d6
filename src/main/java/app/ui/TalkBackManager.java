/*
 * Attaches accessibility metadata to views through AndroidX's AccessibilityDelegateCompat.
 * getInstance returns one lazily created instance. setRoleDescription installs a delegate that
 * adjusts the node info each time the framework builds it for the view.
 */
package app.ui;

import android.database.ContentObserver;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.vivo.tipshelper.util.common.SLog;

public class TalkBackManager {
    private static final String[] accessibilityServices = new String[]{
            "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService",
            "com.android.tback/net.tatans.soundback.SoundBackService",
            "com.nirenr.talkman/com.nirenr.talkman.TalkManAccessibilityService"
    };
    private boolean enabled = false;
    private ContentObserver observer = null;

    private static class SingletonHolder {
        /**
         * The holder class loads only on the first getInstance call, so class initialization
         * creates the instance once and lazily.
         */
        public static final TalkBackManager INSTANCE = new TalkBackManager();
    }

    public static TalkBackManager getInstance() {
        return TalkBackManager.SingletonHolder.INSTANCE;
    }


    /**
     * 给某个view设置无障碍的描述
     */
    public void setRoleDescription(View view, String description, boolean isClick) {
        try {
            // A view keeps one delegate, so this replaces any earlier one, including from a
            // previous call.
            ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
                    // The superclass fills in the default node info first; the calls below then
                    // adjust it.
                    super.onInitializeAccessibilityNodeInfo(v, info);
                    info.W(false);
                    info.T(false);
                    if (isClick) {
                        info.N(AccessibilityNodeInfoCompat.AccessibilityActionCompat.i);
                    }
                    if (!TextUtils.isEmpty(description)) {
                        // The text goes into the node's extras under the role-description key; an
                        // empty or null description adds nothing.
                        info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", description);
                    }
                }
            });
        } catch (Exception e) {
            SLog.e("TalkBackManager", "e = " + e);
        }
    }
}
