// Stand-in for the vendor seek bar's older toast listener com.torviria.widget.vgearseekbar.ToastListener (vendor UI
// library, not served): the seek bars here show no progress toast, so they take it and tell it nothing.
package com.torviria.widget.vgearseekbar;

public interface ToastListener {
}
