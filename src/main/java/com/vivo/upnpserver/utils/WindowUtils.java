package com.vivo.upnpserver.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Window fitting of the pages: content views keep the navigation bar's height as bottom padding
 * (on top of their own), so their end is never under the bar; release/restore take that back.
 * Pages started from a page in a split or free-form window open beside it.
 */
public class WindowUtils {
    private static final WeakHashMap<Activity, List<View>> FITTED = new WeakHashMap<>();
    private static final WeakHashMap<View, Integer> BASE_PADDING = new WeakHashMap<>();

    public static void adaptScrollView(Activity activity, View view) {
        fitNavigationBar(activity, view);
    }

    public static void setupScrollView(Activity activity, View view) {
        fitNavigationBar(activity, view);
    }

    public static void adjustContentView(Activity activity, View view) {
        fitNavigationBar(activity, view);
    }

    public static void applyWindowInsets(Activity activity, View view) {
        fitNavigationBar(activity, view);
    }

    public static void adaptRootView(Activity activity, View view) {
        fitNavigationBar(activity, view);
    }

    private static void fitNavigationBar(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        final int basePadding = view.getPaddingBottom();
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            int bar = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), basePadding + bar);
            return insets;
        });
        BASE_PADDING.put(view, basePadding);
        view.requestApplyInsets();
        List<View> views = FITTED.get(activity);
        if (views == null) {
            views = new ArrayList<>();
            FITTED.put(activity, views);
        }
        views.add(view);
    }

    /** Takes the fitting of this page's views back: no listener, their own bottom padding. */
    public static void release(Activity activity) {
        List<View> views = FITTED.remove(activity);
        if (views == null) {
            return;
        }
        for (View view : views) {
            view.setOnApplyWindowInsetsListener(null);
            Integer base = BASE_PADDING.remove(view);
            if (base != null) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), base);
            }
        }
    }

    public static void restoreWindowState(Activity activity) {
        release(activity);
    }

    /** Longer texts (other languages) wrap instead of being cut. */
    public static void applyTextStyle(Activity activity, TextView textView) {
        if (textView != null) {
            textView.setSingleLine(false);
            textView.setEllipsize(null);
        }
    }

    /** From a page in a split or free-form window, the next page opens beside it. */
    public static void prepareFreeFormIntent(Intent intent, Activity activity) {
        prepareLaunchIntent(intent, activity);
    }

    public static void prepareLaunchIntent(Intent intent, Activity activity) {
        if (intent != null && activity != null && activity.isInMultiWindowMode()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        }
    }
}
