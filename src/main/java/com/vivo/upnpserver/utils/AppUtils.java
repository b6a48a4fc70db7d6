package com.vivo.upnpserver.utils;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.widget.toolbar.VToolbar;

import span.ClickSpanAction;

/**
 * The help pages' helpers: CommonUtils under the names those pages call, plus the few checks only
 * they make.
 */
public class AppUtils extends CommonUtils {

    /** The ROM 11 pages (new toolbar, scroll-to-top on title tap). */
    public static boolean isNewUiVersion() {
        return isRomVersionAtLeast11();
    }

    public static boolean hasScrollTopBack() {
        return isRomVersionAtLeast11();
    }

    public static boolean isTitleClickEnabled() {
        return isTitleClickScrollEnabled();
    }

    public static boolean isPadConnectSupported() {
        return isSupportPadConnect();
    }

    public static boolean isCustomThemeEnabled() {
        return isSystemColorMode();
    }

    /** Wireless display (Miracast) is there to cast the screen with. */
    public static boolean isScreenCastSupported(Context context) {
        return isWfdEnabled();
    }

    /** Media can be moved to a computer when the phone offers PC sharing. */
    public static boolean isPcMediaSupported() {
        Context context = com.vivo.upnpserver.application.UpnpApplication.getInstance();
        return context != null && isCommShareEnabled(context);
    }

    /** The media server (media sharing) can run on this phone. */
    public static boolean isMediaServerSupported() {
        Context context = com.vivo.upnpserver.application.UpnpApplication.getInstance();
        return context != null && isMediaShareAvailable(context);
    }

    /** Phones that use the other WLAN tip also get the other computer hint. */
    public static boolean useAlternativeHint() {
        return useAlternateWlanTip();
    }

    public static void applyImageStyle(View view, int nightMode) {
        setViewNightMode(view, nightMode);
    }

    public static void setClickableText(SpannableString text, String link, TextView view, ClickSpanAction action) {
        applyClickableSpanByRegex(text, link, view, action);
    }

    public static void setClickableSpan(SpannableString text, String link, TextView view, ClickSpanAction action) {
        applyClickableSpanByRegex(text, link, view, action);
    }

    public static void adjustContentPadding(Activity activity, View view, int toolbarHeight) {
        setMinimumHeightForScreen(activity, view, toolbarHeight);
    }

    /** The page's content starts below the toolbar, and the toolbar's divider shows once it scrolls. */
    public static void bindScrollViewToToolbar(final ScrollView scrollView, final VToolbar toolbar) {
        if (scrollView == null || toolbar == null || scrollView.getChildCount() == 0) {
            return;
        }
        View content = scrollView.getChildAt(0);
        content.setPadding(content.getPaddingLeft(), toolbar.getVToolbarMeasureHeight(), content.getPaddingRight(), content.getPaddingBottom());
        scrollView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> toolbar.setTitleDividerVisibility(y > 0));
    }
}
