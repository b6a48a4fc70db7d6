/*
 * Preference base for two-state rows, holding switch buttons, text and flags as protected fields.
 * refreshAccessState decides whether the whole row takes clicks: true when H is set or d_2.c(A0)
 * returns true. It passes that result to Y0 for the view y, and when r is set and g() is -1 it
 * also gives y a background resolved through the global theme. v1 does nothing at this level.
 */
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;

public class TwoStateCompat extends Preference {
    protected boolean s1;
    /**
     * r1 starts at -1 and y1 and z1 start true; the other fields keep Java defaults.
     */
    protected int r1 = -1;
    protected VLoadingMoveBoolButton q1;
    protected View A1;
    protected boolean tempItemClick;
    protected StringBuilder w1;
    protected VMoveBoolButton x1;
    protected boolean y1 = true;
    protected boolean z1 = true;
    protected CharSequence t1;
    protected CharSequence u1;

    /**
     * Chains to the four-argument constructor with 0 for both the style attribute and the style
     * resource.
     */
    public TwoStateCompat(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoStateCompat(@NonNull Context context, @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TwoStateCompat(@NonNull Context context, @Nullable AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Recomputed on every call; when y is null, nothing but the flag changes.
     */
    public void refreshAccessState() {
        /*在TalkBack播放时，控件是否响应点击的判断条件*/
        tempItemClick = H || d_2.c(A0);
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("vandroidxpreference_6.0.0.3_VTwoStatePreference",
                    (getTitle() + ",refreshAccessState mTempItemClick="
                            + tempItemClick + ",mIsItemClick=" + H +
                            ",readAccessibilityServicesStatus=" + d_2.c(A0)));
        }
        if (!tempItemClick && y != null) {
            Y0(y, false);
        } else if (tempItemClick && y != null) {
            Y0(y, true);
            // This applies only when the click path is enabled; the disabled branch leaves the
            // background as it was.
            if (r && g() == -1) {
                y.setBackground(VResUtils.getDrawable(A0, VGlobalThemeUtils.getGlobalIdentifier(A0,
                        com.torviria.widget.vclickdrawable.R.color.torviria_vclickdrawable_background_rom13_5, true,
                        "vigour_preference_unround_light", "drawable", "vivo")));
            }
        }
    }

    /**
     * The body is empty, so calling v1 on this class has no effect.
     */
    public void v1(View view) {
    }
}
