/*
 * Once inflation finishes, builds a two-page guide inside the child with id container by inflating
 * the same page layout twice. Each copy gets its own title, description and icon. Page, text and
 * title sizes depend on whether the application configuration reports landscape at that moment,
 * and they are not rebuilt afterwards. Configuration changes go to the Action set through
 * setNightModeChangeListener, and the first back key event goes to the Cancelable set through
 * setOnBackPressListener.
 */
package com.vivo.upnpserver.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.LogUtils2;

import listeners.Action;
import listeners.Cancelable;

public class DocumentCastGuideScrollView extends LinearLayout {

    private LinearLayout container;
    private Action nightModeListener;
    private Cancelable backPressListener;
    /**
     * Set once the back listener has fired and never cleared, so cancel runs at most once per
     * view.
     */
    private boolean backPressHandled = false;


    public DocumentCastGuideScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentCastGuideScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 添加引导页
     */
    private void addGuidePages() {
        // The order of these calls is the page order inside container. container must already have
        // been found in onFinishInflate.
        container.addView(createFirstPage());
        container.addView(createSecondPage());
    }

    /**
     * 创建第一页
     */
    private LinearLayout createFirstPage() {
        LinearLayout.LayoutParams layoutParams;
        // Landscape uses downloaded_layout_width for the page and portrait uses guide_width; the
        // height wraps its content.
        if (isLandscape()) {
            layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.downloaded_layout_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.guide_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Converts dp values to pixels, e.g. density 3.0 turns 24 into 72px. Casts truncate, so 17
        // at density 2.75 gives 46.75 and becomes 46.
        float density = getResources().getDisplayMetrics().density;
        // Inflated without a parent, so the root layout params from the layout file are dropped;
        // page.setLayoutParams at the end supplies them instead.
        LinearLayout page = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.document_cast_guide_page, null);
        ImageView iconView = page.findViewById(R.id.iv_icon);
        TextView textView = page.findViewById(R.id.tv_describe);
        // The cast assumes tv_describe sits directly inside a LinearLayout in the page layout.
        LayoutParams textLayoutParams = (LayoutParams) textView.getLayoutParams();
        if (isLandscape()) {
            // In landscape the description box takes the lottie file size, with 24dp side margins,
            // 1dp top and 17dp bottom.
            textLayoutParams.height = (int) getResources().getDimension(R.dimen.guide_lottie_file_height);
            textLayoutParams.width = (int) getResources().getDimension(R.dimen.guide_lottie_file_width);
            int margin = (int) (24 * density);
            int marginTop = (int) (density);
            int marginBottom = (int) (17 * density);
            textLayoutParams.setMargins(margin, marginTop, margin, marginBottom);
        } else {
            textLayoutParams.height = (int) getResources().getDimension(R.dimen.guide_lottie_file_height_port);
            textLayoutParams.width = (int) getResources().getDimension(R.dimen.guide_lottie_file_width_port);
            int margin = (int) (24 * density);
            int marginTop = (int) (16 * density);
            int marginBottom = (int) (48 * density);
            textLayoutParams.setMargins(margin, marginTop, margin, marginBottom);
        }
        textView.setLayoutParams(textLayoutParams);
        TextView titleView = page.findViewById(R.id.tv_title);
        LayoutParams titleLayoutParams = (LayoutParams) titleView.getLayoutParams();
        if (isLandscape()) {
            int marginTop = (int) (20 * density);
            int marginBottom = (int) (density * 4);
            titleLayoutParams.setMargins(0, marginTop, 0, marginBottom);
        } else {
            int marginTop = (int) (48 * density);
            int marginBottom = (int) (density * 22);
            titleLayoutParams.setMargins(0, marginTop, 0, marginBottom);
        }
        titleView.setLayoutParams(titleLayoutParams);
        // This is the same view as textView above, looked up again by the same id.
        TextView describeView = page.findViewById(R.id.tv_describe);
        titleView.setText(getContext().getString(R.string.guide_title_one));
        // Tablets get a separate first-page description; the second page uses one text for all
        // devices.
        if (CommonUtils.isTabletDevice()) {
            describeView.setText(getContext().getString(R.string.document_cast_guide_content_one_portraint_pad));
        } else {
            describeView.setText(getContext().getString(R.string.document_cast_guide_content_one_portraint));
        }
        // Passes an empty source string with R.drawable.cast as the resource to show.
        CommonUtils.loadImageInto(iconView.getContext(), iconView, "", R.drawable.cast);
        page.setLayoutParams(layoutParams);
        return page;
    }

    /**
     * 创建第二页
     */
    private LinearLayout createSecondPage() {
        LinearLayout.LayoutParams layoutParams;
        if (isLandscape()) {
            layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.downloaded_layout_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.guide_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        LinearLayout page = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.document_cast_guide_page, null);
        float density = getResources().getDisplayMetrics().density;
        ImageView iconView = page.findViewById(R.id.iv_icon);
        TextView textView = page.findViewById(R.id.tv_describe);
        LayoutParams textLayoutParams = (LayoutParams) textView.getLayoutParams();
        if (isLandscape()) {
            textLayoutParams.height = (int) getResources().getDimension(R.dimen.guide_lottie_file_height);
            textLayoutParams.width = (int) getResources().getDimension(R.dimen.guide_lottie_file_width);
            // The second page uses 16dp side margins instead of the first page's 24dp.
            int margin = (int) (16 * density);
            int marginTop = (int) (density);
            int marginBottom = (int) (17 * density);
            textLayoutParams.setMargins(margin, marginTop, margin, marginBottom);
        } else {
            textLayoutParams.height = (int) getResources().getDimension(R.dimen.guide_lottie_file_height_port);
            textLayoutParams.width = (int) getResources().getDimension(R.dimen.guide_lottie_file_width_port);
            int margin = (int) (16 * density);

            int marginBottom = (int) (38 * density);
            // In portrait the top margin reuses the 16dp side value, and the bottom margin is
            // 38dp.
            textLayoutParams.setMargins(margin, margin, margin, marginBottom);
        }
        textView.setLayoutParams(textLayoutParams);
        TextView titleView = page.findViewById(R.id.tv_title);
        LayoutParams titleLayoutParams = (LayoutParams) titleView.getLayoutParams();
        if (isLandscape()) {
            int marginTop = (int) (20 * density);
            int marginBottom = (int) (density * 4);
            titleLayoutParams.setMargins(0, marginTop, 0, marginBottom);
        } else {
            int marginTop = (int) (48 * density);
            int marginBottom = (int) (density * 22);
            titleLayoutParams.setMargins(0, marginTop, 0, marginBottom);
        }
        titleView.setLayoutParams(titleLayoutParams);
        TextView describeView = page.findViewById(R.id.tv_describe);
        titleView.setText(getContext().getString(R.string.guide_title_two));
        describeView.setText(getContext().getString(R.string.document_cast_guide_content_two_portraint));
        CommonUtils.loadImageInto(iconView.getContext(), iconView, "", R.drawable.setting_cast);
        page.setLayoutParams(layoutParams);
        return page;
    }

    private boolean isLandscape() {
        // Reads the application's configuration rather than this view's, so the result follows the
        // app resources at the time of the call.
        Configuration mConfiguration = UpnpApplication.getInstance().getResources().getConfiguration(); //获取设置的配置信息
        int orientation = mConfiguration.orientation; //获取屏幕方向
        return orientation == Configuration.ORIENTATION_LANDSCAPE;//横屏
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtils2.debug("DocumentCastGuideView", "   dispatchKeyEvent = " + event.getKeyCode());
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            // KEYCODE_BACK arrives for both key down and key up, and the flag lets only the first
            // event call cancel. The event is passed to super either way.
            if (null != backPressListener && !backPressHandled) {
                backPressHandled = true;
                backPressListener.cancel();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called without a null check, so setNightModeChangeListener needs to have run before any
        // configuration change reaches this view. Every configuration change triggers it, not only
        // night mode changes.
        nightModeListener.execute();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = this.findViewById(R.id.container);
        // Pages are added here because the children declared in XML only exist after inflation
        // finishes.
        addGuidePages();
    }

    public void setNightModeChangeListener(Action listener) {
        nightModeListener = listener;
    }

    public void setOnBackPressListener(Cancelable listener) {
        backPressListener = listener;
    }

}
