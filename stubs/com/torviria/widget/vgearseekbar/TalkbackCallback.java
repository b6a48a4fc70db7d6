// Stand-in for the vendor seek bar's screen-reader callback type com.torviria.widget.vgearseekbar.TalkbackCallback
// (vendor UI library, not served): the seek bars here take it and read their progress themselves.
package com.torviria.widget.vgearseekbar;

public interface TalkbackCallback {
}
