// Stand-in for the vendor seek bar's factory com.torviria.widget.vgearseekbar.VSeekbarFactory (vendor UI library,
// not served): makes the bar that VSeekbarBaseCompat wraps. The library's own bar is the new-style geared bar
// (there is no ROM style here, so the default style is that one); the system bar is the platform SeekBar.
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.widget.SeekBar;

public class VSeekbarFactory {
    public VBaseSeekbar createSeekbar(Context context, boolean allVigour, boolean defaultStyle) {
        return create(context, false, allVigour);
    }

    public VBaseSeekbar createCompatSeekbar(Context context, boolean allVigour, boolean defaultStyle) {
        return create(context, true, allVigour);
    }

    public VBaseSeekbar createDefaultSeekbar(Context context, boolean allVigour) {
        return create(context, true, allVigour);
    }

    public SeekBar createSystemSeekbar(Context context) {
        return new SeekBar(context);
    }

    private VBaseSeekbar create(Context context, boolean compatible, boolean allVigour) {
        VAbsSeekbarNewStyle seekbar = new VAbsSeekbarNewStyle(context);
        seekbar.setCompatible(compatible);
        seekbar.setVigourStyle(allVigour);
        return seekbar;
    }
}
