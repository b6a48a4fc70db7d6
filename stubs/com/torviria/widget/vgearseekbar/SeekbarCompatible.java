// Stand-in for the vendor seek bar's range interface com.torviria.widget.vgearseekbar.SeekbarCompatible (vendor UI
// library, not served): a view holding a seek bar's range. Without a bar of its own it has the platform bar's
// default range, 0 to 100, and keeps no other.
package com.torviria.widget.vgearseekbar;

public interface SeekbarCompatible {
    default int getMax() {
        return 100;
    }

    default int getMin() {
        return 0;
    }

    default void setMax(int max) {
    }

    default void setMin(int min) {
    }
}
