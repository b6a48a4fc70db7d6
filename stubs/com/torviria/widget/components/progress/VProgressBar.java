// Stand-in for com.torviria.widget.components.progress.VProgressBar (vendor UI library, not served): a ProgressBar.
package com.torviria.widget.components.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VProgressBar extends ProgressBar {
    public VProgressBar(Context context) {
        super(context);
    }

    public VProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Colours follow the system theme in the library; kept as set. */
    public void setFollowSystemColor(boolean follow) {
    }

    /** Tints the bar's track, progress and secondary progress. */
    public void setProgressDrawableAlternative(int trackColor, int progressColor, int secondaryColor) {
        setProgressBackgroundTintList(android.content.res.ColorStateList.valueOf(trackColor));
        setProgressTintList(android.content.res.ColorStateList.valueOf(progressColor));
        setSecondaryProgressTintList(android.content.res.ColorStateList.valueOf(secondaryColor));
    }
}
