// Stand-in for the vendor seek bar's custom-logic hook com.torviria.widget.vgearseekbar.CustomLogicListener (vendor
// UI library, not served): the seek bars here run their own logic only, so they take it and call nothing on it.
package com.torviria.widget.vgearseekbar;

public interface CustomLogicListener {
}
