/*
 * Adds a VToolbar to the base screen and reacts to scroll alpha by fading either the toolbar blur
 * or its title divider. onCreate applies updateStatusBarStyle before toggleNavigationBarLight
 * because the first overwrites all visibility flags. Subclasses must assign toolbar before scroll
 * callbacks or updateTitleDivider run, since those use it without a null check; bindToolbarHeight
 * and setupToolbarBackground act on the toolbar passed in.
 */
package com.vivo.upnpserver.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.VToolBarTitleCallBack;

import com.torviria.core.utils.VBlurUtils;
import com.torviria.widget.toolbar.VToolbar;

import scroll.ScrollAlphaCallback;
import scroll.TitleHelper;

public class ToolbarActivity extends BaseActivity implements ScrollAlphaCallback {
    protected VToolbar toolbar;
    protected TitleHelper titleHelper = new TitleHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateStatusBarStyle();
        toggleNavigationBarLight();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A release of key code 542 with a toolbar present is consumed here, and toolbar.C() picks
        // which of two toolbar calls runs; every other event takes the default dispatch.
        if (toolbar != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == 542) {
            if (toolbar.C()) {
                toolbar.U();
            } else {
                toolbar.V();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Secondary alpha is ignored; only the toolbar alpha is acted on.
     */
    @Override
    public void onSecondaryAlphaChanged(float f) {

    }

    @Override
    public void onToolbarAlphaChanged(float f) {
        // toolbar.z() chooses whether the scroll alpha drives the blur layer or the title divider.
        if (toolbar.z()) {
            toolbar.setVToolbarBlureAlpha(f);
        } else {
            toolbar.setTitleDividerAlpha(f);
        }
    }

    protected void updateTitleDivider(ScrollView scrollView) {
        // Divider shows when the view is shifted up or scrollY exceeds minus the toolbar height;
        // for a height of 200, scrollY 0 shows it and scrollY -250 hides it.
        toolbar.setTitleDividerVisibility(scrollView.getTranslationY() < 0 || scrollView.getScrollY() > -toolbar.getVToolbarMeasureHeight());
    }

    protected void bindToolbarHeight(VToolbar toolbar, View target) {
        if (toolbar == null || target == null) {
            return;
        }
        // Each toolbar height change sets the target's top padding to the new height and keeps the
        // other three paddings.
        toolbar.n(new VToolBarTitleCallBack() {
            @Override
            public void callbackVToolbarHeightChange(int offset, int height) {
                target.setPadding(target.getPaddingLeft(), height, target.getPaddingRight(), target.getPaddingBottom());
            }
        }, true);
    }

    protected void setupToolbarBackground(VToolbar toolbar) {
        // With system blur the blur starts fully transparent (alpha 0) so scrolling can fade it
        // in; otherwise a custom drawable replaces the OS background.
        if (VBlurUtils.isSystemSupportBlur(this)) {
            toolbar.setVToolbarBlureAlpha(0.0f);
        } else {
            toolbar.setUseVToolbarOSBackground(false);
            toolbar.setSuportCustomBackgroundBlur(true);
            toolbar.setCustomVToolBarBackground(getDrawable(2131231084));
        }
    }
}
