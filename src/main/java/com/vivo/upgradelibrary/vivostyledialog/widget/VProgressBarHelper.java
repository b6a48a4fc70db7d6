/*
 * Wraps a VProgressBar as a ProgressBarProvider. It exposes the bar itself and colors it with
 * values taken from the host activity's theme.
 */
package com.vivo.upgradelibrary.vivostyledialog.widget;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.widget.ProgressBar;

import com.torviria.widget.components.progress.VProgressBar;
import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;

public final class VProgressBarHelper implements ProgressBarProvider {
    public final VProgressBar progressBar;

    public VProgressBarHelper(VProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void applyThemeColor(VivoUpgradeActivityDialog activity, int themeColor) {
        android.content.res.Resources.Theme theme = activity.getTheme();
        TypedArray a = theme.obtainStyledAttributes(R.styleable.upgrade_color);
        int dialogBgColor = a.getColor(
                R.styleable.upgrade_color_vivo_upgrade_os20_download_progress_bg_color,
                activity.getResources().getColor(R.color.vivo_upgrade_white));
        a.recycle();
        progressBar.setProgressDrawableAlternative(
                dialogBgColor,
                Color.WHITE,
                themeColor
        );
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void setFollowSystemColor(boolean follow) {
        progressBar.setFollowSystemColor(follow);
    }
}
