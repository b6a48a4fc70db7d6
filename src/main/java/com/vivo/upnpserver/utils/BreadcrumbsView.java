/*
 * Keeps a row of clickable path crumbs after a fixed root label in step with the directory being
 * browsed. initPath must run first: it styles the root label, stores the current path and adds one
 * crumb per segment below the storage root. updatePath compares each new path with the stored one
 * and then removes trailing crumbs, appends new ones, or clears the row and rebuilds it through
 * initPath. Each crumb reports its full path to the listener on click. The last crumb, or the root
 * when there are none, keeps the summary color.
 */
package com.vivo.upnpserver.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.upnpserver.R;

import java.io.File;

public class BreadcrumbsView {

    private static final String TAG = "BreadcrumbsViewUtils";

    private static final String FONT_FAMILY = "sans-serif-medium";

    /**
     * Used as the text size in sp for the root label and every crumb.
     */
    private static final int DESIGN_DP14 = 12;

    private Context context;

    private HorizontalScrollView scrollView;

    private LinearLayout crumbContainer;

    /**
     * Label for the storage root; it is never removed, and initPath styles it and wires its click.
     */
    private TextView rootView;

    private OnCrumbClickListener listener;

    private String rootPath;

    /**
     * The path the row currently shows; updatePath diffs against it, so it stays null until
     * initPath gets a non-empty path.
     */
    private String currentPath;


    /**
     * interface OnCrumbClickListener
     */
    public interface OnCrumbClickListener {
        void onCrumbClick(String path);
    }

    public BreadcrumbsView(Context context,
                           LinearLayout crumbContainer,
                           HorizontalScrollView scrollView,
                           TextView rootView,
                           OnCrumbClickListener listener) {
        this.context = context;
        this.crumbContainer = crumbContainer;
        this.scrollView = scrollView;
        this.rootView = rootView;
        this.listener = listener;
    }

    /**
     * Before building the new crumb, recolors the current last crumb, or the root label when the
     * row is empty, to the base color, because the new crumb takes over the summary color. The
     * arrow icon goes on the right in RTL layouts and on the left otherwise. A click reports the
     * crumb's full path, not just its name. The caller adds the returned view.
     */
    private TextView createCrumb(String name, final String path) {
        if (crumbContainer.getChildCount() > 0) {
            TextView crum = ((TextView) crumbContainer.
                    getChildAt(crumbContainer.getChildCount() - 1));
            crum.setTextColor(context.getColor(R.color.vigour_ui_a1_base_color));
        } else {
            rootView.setTextColor(context.getColor(R.color.vigour_ui_a1_base_color));
        }
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView v = new TextView(context);
        v.setTypeface(Typeface.create(FONT_FAMILY, Typeface.NORMAL));
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, DESIGN_DP14);
        v.setTextColor(context.getColor(R.color.upnp_category_summary_color));
        v.setMaxEms(6);
        v.setSingleLine(true);
        v.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        v.setGravity(Gravity.CENTER);
        v.setLayoutParams(params);
        v.setText(name);
        if (CommonUtils.isRtlLayout()) {
            v.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    context.getResources().getDrawable(com.torviria.core.R.drawable.torviria_scroll_left_arrows_not_rtl_rom14_5), null);
        } else {
            v.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(com.torviria.core.R.drawable.torviria_scroll_right_arrows_not_rtl_rom14_5),
                    null, null, null);
        }
        v.setTag(path);
        CommonUtils.setViewNightMode(v, View.SCROLL_AXIS_NONE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCrumbClick(path);
                }
            }
        });
        return v;
    }

    /**
     * 删除区域
     */
    private void popCrumbs(String path) {
        LogUtils2.logInfo(TAG, "=====doBack===" + path);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Removes one crumb per segment: "/b/c" loses its first separator to give "b/c", which
        // splits into two parts, so the last two crumbs go. The suffix must not name more segments
        // than the row holds.
        String newPath = path.replaceFirst(File.separator, "");
        String[] strings = newPath.split(File.separator);
        for (int i = 0; i < strings.length; i++) {
            crumbContainer.removeViewAt(crumbContainer.getChildCount() - 1);
        }
        // The new last crumb, or the root when none remain, gets the summary color back.
        if (crumbContainer.getChildCount() > 0) {
            TextView crum = ((TextView) crumbContainer.
                    getChildAt(crumbContainer.getChildCount() - 1));
            crum.setTextColor(context.getColor(R.color.upnp_category_summary_color));
        } else {
            rootView.setTextColor(context.getColor(R.color.upnp_category_summary_color));
        }
    }

    /**
     * 新增区域
     */
    private void pushCrumbs(String path, String rootPath) {
        LogUtils2.logInfo(TAG, "=====doPre===" + path);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // With suffix "/d/e", split yields "", "d" and "e"; the empty part is skipped, and crumbs
        // d and e get paths rootPath + "/d" and rootPath + "/d/e".
        StringBuilder dirPath = new StringBuilder(rootPath);
        String[] strings = path.split(File.separator);
        for (int i = 0; i < strings.length; i++) {
            if (!TextUtils.isEmpty(strings[i])) {
                dirPath.append(File.separator + strings[i]);
                TextView crumb = createCrumb(strings[i], dirPath.toString());
                crumbContainer.addView(crumb);
            }
        }
        // Scrolls to the newest crumb's end of the row, which is the left edge in RTL layouts.
        if (CommonUtils.isRtlLayout()) {
            scrollView.fullScroll(View.FOCUS_LEFT);
        } else {
            scrollView.fullScroll(View.FOCUS_RIGHT);
        }
    }

    /**
     * 初始化路径
     */
    public void initPath(String path) {
        LogUtils2.logInfo(TAG, "=====initPath===" + path);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        currentPath = path;
        rootView.setTextColor(context.getColor(R.color.upnp_category_summary_color));
        rootView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DESIGN_DP14);
        rootView.setTypeface(Typeface.create(FONT_FAMILY, Typeface.NORMAL));
        CommonUtils.setViewNightMode(rootView, View.SCROLL_AXIS_NONE);
        rootPath = AppConstants.EXTERNAL_STORAGE_PATH;
        // Assumes path starts with the storage root: for root R and path R + "/DCIM/Camera" the
        // remainder is "/DCIM/Camera". A path shorter than the root makes substring throw.
        String dirPath = path.substring(rootPath.length());
        // The root label depends on isEmulatedStorage, not on the path.
        rootView.setText(context.getString(
                CommonUtils.isEmulatedStorage()
                        ? R.string.primary_storage : R.string.usb_storage));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCrumbClick(rootPath);
                }
            }

        });
        // A path equal to the root shows only the root label.
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }
        String[] strings = dirPath.split(File.separator);
        StringBuilder rootPathTemp = new StringBuilder(rootPath);
        for (int i = 0; i < strings.length; i++) {
            if (!TextUtils.isEmpty(strings[i])) {
                rootPathTemp.append(File.separator + strings[i]);
                TextView crumb = createCrumb(strings[i], rootPathTemp.toString());
                crumbContainer.addView(crumb);
            }
        }
        if (CommonUtils.isRtlLayout()) {
            scrollView.fullScroll(View.FOCUS_LEFT);
        } else {
            scrollView.fullScroll(View.FOCUS_RIGHT);
        }
    }

    /**
     * 更新路径
     */
    public void updatePath(String path) {
        LogUtils2.logInfo(TAG, "=====updatePath===" + path);
        // Does nothing until initPath has stored a current path.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(currentPath)) {
            return;
        }
        // When one path is a string prefix of the other, only the difference is applied, and
        // segment counts decide the direction. For example, current "/r/a/b" splits into four
        // parts and "/r/a" into three, so suffix "/b" is popped. Equal counts leave the row
        // unchanged.
        if (path.startsWith(currentPath) || currentPath.startsWith(path)) {
            int current = currentPath.split(File.separator).length;
            int recycler = path.split(File.separator).length;
            if (current > recycler) {
                String back = currentPath.substring(path.length());
                popCrumbs(back);
            } else if (current < recycler) {
                String pre = path.substring(currentPath.length());
                pushCrumbs(pre, currentPath);
            }
        } else {
            // The views are removed first because initPath only appends.
            crumbContainer.removeAllViews();
            initPath(path);
        }
        currentPath = path;
    }
}
