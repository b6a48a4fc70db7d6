/*
 * Shows a single guide page. Its layout is sized in onFinishInflate, and showGuide later fills in
 * the title, the description and an icon, which is either a static image or a Lottie animation.
 * onConfigurationChanged compares a system night mode setting and the orientation against the
 * values recorded at inflation, and runs the night mode action when either has changed. Re-layout
 * is left to that action. The first back key event calls the Cancelable set through
 * setOnBackPressListener.
 */
package com.vivo.upnpserver.view;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torviria.core.utils.G2CornerUtil;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.LogUtils2;

import listeners.Action;
import listeners.Cancelable;

/**
 * 文档投屏引导单页
 */
public class DocumentCastGuideView extends LinearLayout {

    private LinearLayout container;
    private Action nightModeListener;

    /**
     * Last seen value of the system setting vivo_nightmode_used; it is null when the setting is
     * absent.
     */
    private String nightMode;

    /**
     * Stays -1 until onFinishInflate records the real orientation.
     */
    private int orientation = -1;
    private Cancelable backPressListener;


    private boolean backPressHandled = false;

    private Context context;

    public DocumentCastGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DocumentCastGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    /**
     * 设置大小
     */
    private void applyLayoutParams() {
        LinearLayout.LayoutParams layoutParams;
        // Only non-tablet devices in landscape get the landscape sizes; tablets always take the
        // portrait branch.
        if (isLandscape() && !CommonUtils.isTabletDevice()) {
            layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.downloaded_layout_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.guide_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        container.setLayoutParams(layoutParams);
        float density = getResources().getDisplayMetrics().density;
        TextView textView = (TextView) container.findViewById(R.id.tv_describe);
        LayoutParams textLayoutParams = (LayoutParams) textView.getLayoutParams();
        if (isLandscape() && !CommonUtils.isTabletDevice()) {
            textLayoutParams.height = (int) getResources().getDimension(R.dimen.guide_lottie_file_height);
            textLayoutParams.width = (int) getResources().getDimension(R.dimen.guide_lottie_file_width);
            int margin = (int) (24 * density);
            int marginTop = (int) (8 * density);
            int marginBottom = (int) (1 * density);
            textLayoutParams.setMargins(margin, marginTop, margin, marginBottom);
        } else {
            textLayoutParams.height = (int) getResources().getDimension(R.dimen.guide_lottie_file_height_port);
            textLayoutParams.width = (int) getResources().getDimension(R.dimen.guide_lottie_file_width_port);
            int margin = (int) (24 * density);
            int marginTop = (int) (16 * density);
            int marginBottom = (int) (28 * density);
            // In portrait the description gets 24dp on the left but 20dp on the right.
            int margin2 = (int) (20 * density);
            textLayoutParams.setMargins(margin, marginTop, margin2, marginBottom);
        }
        textView.setLayoutParams(textLayoutParams);
        TextView titleView = container.findViewById(R.id.tv_title);
        LayoutParams titleLayoutParams = (LayoutParams) titleView.getLayoutParams();
        if (isLandscape() && !CommonUtils.isTabletDevice()) {
            int marginTop = (int) (30 * density);
            int marginBottom = (int) (density * 20);
            titleLayoutParams.setMargins(0, marginTop, 0, marginBottom);
        } else {
            int marginTop = (int) (46 * density);
            int marginBottom = (int) (density * 21);
            titleLayoutParams.setMargins(0, marginTop, 0, marginBottom);
        }
        titleView.setLayoutParams(titleLayoutParams);
        LottieAnimationView iconView = container.findViewById(R.id.iv_icon);
        LayoutParams iconParams = (LayoutParams) iconView.getLayoutParams();
        if (isLandscape() && !CommonUtils.isTabletDevice()) {
            // In landscape the icon height comes from downloaded_layout_height and its width from
            // the lottie file width.
            iconParams.height = (int) getResources().getDimension(R.dimen.downloaded_layout_height);
            iconParams.width = (int) getResources().getDimension(R.dimen.guide_lottie_file_width);
        } else {
            iconParams.height = (int) getResources().getDimension(R.dimen.guide_icon_size);
            iconParams.width = (int) getResources().getDimension(R.dimen.guide_icon_size_width);
        }
        iconView.setLayoutParams(iconParams);
    }

    private boolean isLandscape() {
        // Reads the application's configuration, not the one delivered to this view.
        Configuration mConfiguration = UpnpApplication.getInstance().getResources().getConfiguration(); //获取设置的配置信息
        int orientation = mConfiguration.orientation; //获取屏幕方向
        return orientation == Configuration.ORIENTATION_LANDSCAPE;//横屏
    }

    /**
     * Needs onFinishInflate to have run first, since container is found there.
     */
    public void showGuide(String title, String describe, int iconResValue, String lottieFile) {
        TextView titleTextView = container.findViewById(R.id.tv_title);
        titleTextView.setText(title);
        TextView textView = container.findViewById(R.id.tv_describe);
        textView.setText(describe);
        LottieAnimationView iconView = container.findViewById(R.id.iv_icon);
        // Rounds the icon outline using the radius from CommonUtils.getFilletRadius before any
        // content is set.
        G2CornerUtil.setViewOutLineG2RoundRect(iconView, CommonUtils.getFilletRadius(context));
        CommonUtils.setViewNightMode(iconView, 0);
        // A null lottieFile shows iconResValue as a static image. Any other value plays the
        // animation, and iconResValue is then unused.
        if (lottieFile == null) {
            CommonUtils.loadImageInto(iconView.getContext(), iconView, "", iconResValue);
        } else {
            AnimationUtils2.playLottieAnimationSafe(UpnpApplication.getInstance(), iconView, lottieFile);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtils2.debug("DocumentCastGuideView", "   dispatchKeyEvent = " + event.getKeyCode());
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            // The flag is never reset, so cancel fires once per view even though both key down and
            // key up arrive here.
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
        String nightMode1 = Settings.System.getString(context.getContentResolver(), "vivo_nightmode_used");
        LogUtils2.debug("DocumentCastGuideView", "onConfigurationChanged nightMode: " + nightMode1 + " , mNightMode:" + nightMode);
        // A null setting never counts as a change. A non-null value that differs from the recorded
        // one replaces it and runs the action.
        if (nightMode1 != null && !nightMode1.equals(nightMode)) {
            nightMode = nightMode1;
            nightModeListener.execute();
        }

        LogUtils2.debug("DocumentCastGuideView", "onConfigurationChanged orientation: " + newConfig.orientation + " , mOrientation:" + orientation);

        // This is checked separately from night mode, so a change to both in one event runs the
        // action twice. The action must be set before the first configuration change, since it is
        // called without a null check.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            nightModeListener.execute();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = this.findViewById(R.id.container);
        // Records the starting values that onConfigurationChanged compares against.
        nightMode = Settings.System.getString(context.getContentResolver(), "vivo_nightmode_used");
        orientation = getResources().getConfiguration().orientation;
        applyLayoutParams();
    }

    public void setNightModeChangeListener(Action listener) {
        nightModeListener = listener;
    }

    public void setOnBackPressListener(Cancelable listener) {
        backPressListener = listener;
    }

}
