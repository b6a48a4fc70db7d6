package com.vivo.castmodule;

import android.graphics.Bitmap;

import java.util.List;

/**
 * The minimized cast window as MinimizeUiHandler drives it (MinimizeViewImpl): add, show, idle and
 * remove it, and update its icons and side.
 */
public abstract interface FrameRenderCallback {
    void addView();

    void showIdle();

    void showView();

    void removeView();

    int getMinimizeWindowType();

    void updateLayout();

    void makeIdle();

    void collapseAppIconBg(int id, int iconCount);

    void setAppIcon(Bitmap icon);

    void showAppIconBg(List list, boolean refresh);

    void setLayoutDirection(MinimizeAnimationSet.AnimationParams.Side side);

    void setMsgAppIcon(Bitmap icon, int unRead);

    void setMusicVisibility(int visibility);
}
