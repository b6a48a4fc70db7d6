// Stand-in for the listener type of the vendor's older seek bar com.torviria.widget.vgearseekbar.VigourSeekbar
// (vendor UI library, not served); the seek bars here take SeekBarChangeListener.
package com.torviria.widget.vgearseekbar;

public final class VigourSeekbar {
    public interface OnSeekBarChangeListener extends SeekBarChangeListener {
    }

    private VigourSeekbar() {
    }
}
