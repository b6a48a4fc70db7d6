// Stand-in for the vendor seek bar's progress hook com.torviria.widget.vgearseekbar.LatencyReporter (vendor UI
// library, not served): handleProgress tells whether a new progress is taken; by default every one is.
package com.torviria.widget.vgearseekbar;

public interface LatencyReporter {
    default boolean handleProgress(int progress, boolean fromUser, boolean animate) {
        return true;
    }
}
