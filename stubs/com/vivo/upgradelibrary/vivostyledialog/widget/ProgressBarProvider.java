package com.vivo.upgradelibrary.vivostyledialog.widget;

import android.widget.ProgressBar;

import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;

/** Stand-in for the vendor upgrade SDK's progress-bar interface (not served): the download bar of its dialog. */
public interface ProgressBarProvider {
    void applyThemeColor(VivoUpgradeActivityDialog activity, int themeColor);

    ProgressBar getProgressBar();

    void setFollowSystemColor(boolean follow);
}
