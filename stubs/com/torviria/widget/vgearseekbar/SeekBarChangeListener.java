// Stand-in for the vendor seek bar's listener com.torviria.widget.vgearseekbar.SeekBarChangeListener (vendor UI
// library, not served): told of drags and progress changes.
package com.torviria.widget.vgearseekbar;

import android.widget.ProgressBar;

public interface SeekBarChangeListener {
    void onProgressChanged(ProgressBar seekBar, int progress, boolean fromUser);

    default void onStartTrackingTouch(ProgressBar seekBar) {
    }

    default void onStopTrackingTouch(ProgressBar seekBar) {
    }
}
