/*
 * Floating-ball icon slot that switches between three presentations of one inflated layout: a
 * plain circular app icon, a message app icon with an unread-count badge, and a music cover with a
 * Lottie animation. Child views are looked up in onFinishInflate, so the setters work only after
 * inflation, and their early null checks on appIcon or appIconCover return before that. The three
 * touch overrides only log and then defer to FrameLayout. showAppIconBg and collapseAppIconBg
 * reach the minimize background through the MinimizeViewImpl given to setMinimizeView, so that
 * must be called first.
 */
package com.vivo.castmodule.view.floatingball.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.vivo.castmodule.MinimizeViewImpl;
import com.vivo.castmodule.R;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.utils.ImageUtils;
import com.vivo.easy.logger.EasyLog;

import java.util.List;

/**
 * 包含应用图标、消息图标与音乐动画的容器布局
 */
public class AppIconContainerView extends FrameLayout {

    private static final String TAG = "AppIconContainerView";
    // 图标容器背景
    private ImageView appIconContainerBg;

    //显示app图标 或 音乐播放
    private ImageView appIcon;
    private ImageView appIconCover;
    private LottieAnimationView musicAnimation;

    //显示消息应用的图标
    private ImageView msgAppIconContainerBg;
    private ImageView msgAppIcon;

    //显示应用未读消息数量
    private TextView msgCountText;

    /**
     * Owner used to reach the minimize window's background view. It stays null until
     * setMinimizeView is called.
     */
    private MinimizeViewImpl minimizeView;

    public AppIconContainerView(@NonNull Context context) {
        super(context);
    }

    public AppIconContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AppIconContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMinimizeView(MinimizeViewImpl view) {
        this.minimizeView = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        EasyLog.debug(TAG, "dispatchTouchEvent:" + ev + ", " + this);

        return super.dispatchTouchEvent(ev);
    }

    public ImageView getAppIconContainerBg() {
        return appIconContainerBg;

    }

    public MinimizeViewImpl getMinimizeView() {
        return minimizeView;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Each id must exist in the inflated layout, because findViewById returns null for a
        // missing one.
        appIconContainerBg = findViewById(R.id.app_icon_container_bg);
        appIconCover = findViewById(R.id.app_icon_cover);
        appIcon = findViewById(R.id.app_icon);
        msgCountText = findViewById(R.id.tv_msg_right);

        msgAppIconContainerBg = findViewById(R.id.msg_app_icon_container_bg);
        msgAppIcon = findViewById(R.id.msg_app_icon);
        musicAnimation = findViewById(R.id.lottie_animation_music);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        EasyLog.debug(TAG, "onInterceptTouchEvent:" + ev + ", " + this);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        EasyLog.debug(TAG, "onTouchEvent:" + event + ", " + this);

        return super.onTouchEvent(event);
    }

    /**
     * Plain-icon mode. A null bitmap only hides the icon. Otherwise the bitmap is passed through
     * ImageUtils.covertCircleBitmap, shown, and every message-badge view is hidden.
     */
    public void setAppIcon(Bitmap bitmap) {
        if (appIcon == null) {
            EasyLog.debug(TAG, "setAppIcon mAppIcon is null.");
            return;
        }
        if (bitmap == null) {
            EasyLog.debug(TAG, "setAppIcon bitmap is null.");
            appIcon.setVisibility(GONE);
            return;
        }
        EasyLog.debug(TAG, "setAppIcon bitmap Width-Height:", bitmap.getWidth(), "-", bitmap.getHeight());
        bitmap = ImageUtils.covertCircleBitmap(bitmap);
        appIcon.setImageBitmap(bitmap);
        appIcon.setVisibility(View.VISIBLE);
        msgAppIconContainerBg.setVisibility(GONE);
        msgCountText.setVisibility(GONE);
        msgAppIcon.setVisibility(GONE);
    }

    /**
     * Sets the minimize background's layout height to 169 pixels and shows the container
     * background. The getter chain is dereferenced directly, so minimizeView must already be set.
     */
    public void showAppIconBg(List list, boolean animation) {

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getMinimizeView().getMinimizeWindowView().getMinimizeBgView().getLayoutParams();
        lp.height = 169;
        appIconContainerBg.setVisibility(View.VISIBLE);
    }

    public void collapseAppIconBg(int removeIndex, int removeAppCount) {
        // Acts only when the container background is showing and exactly one app is being removed.
        // For example, removing two apps returns immediately.
        if (appIconContainerBg.getVisibility() != View.VISIBLE || removeAppCount != 1) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getMinimizeView().getMinimizeWindowView().getMinimizeBgView().getLayoutParams();

        lp.height = 169;
        appIconContainerBg.setVisibility(View.GONE);
    }

    /**
     * The cover and the animation always receive the same visibility. VISIBLE and every other
     * value lead to different calls on the animation view.
     */
    public void setMusicVisibility(int visibility) {
        if (appIconCover == null) {
            return;
        }
        appIconCover.setVisibility(visibility);
        musicAnimation.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            musicAnimation.u();
        } else {
            musicAnimation.i();
        }
    }

    /*
     * 显示消息应用图标以及未读消息数量
     *  unreadCount 需要显示的数字
     */
    public void setMsgAppIcon(Bitmap bitmap, int unreadCount) {
        if (appIcon == null) {
            EasyLog.debug(TAG, "setAppIcon mAppIcon is null.");
            return;
        }
        // Without a bitmap, the container background gets the default floating-ball drawable and
        // the count is shown as raw digits. In this case the width is not sized and the value is
        // not capped at 99+.
        if (bitmap == null) {

            EasyLog.debug(TAG, "setAppIcon bitmap is null.");
            appIconContainerBg.setImageDrawable(CastContextProvider.getInstance().getContext().getDrawable(R.drawable.ic_floationball_icon));
            appIcon.setVisibility(GONE);
            msgCountText.setVisibility(View.VISIBLE);
            msgCountText.setText(unreadCount + "");
            return;
        }
        EasyLog.debug(TAG, "setMsgAppIcon bitmap Width-Height:", bitmap.getWidth(), "-", bitmap.getHeight(), "  unReadCount:", unreadCount);

        // The message app's bitmap goes into msgAppIconContainerBg, while msgAppIcon is only made
        // visible further down.
        msgAppIconContainerBg.setImageBitmap(bitmap);
        String text = unreadCount + "";

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) msgCountText.getLayoutParams();

        // Badge width follows the length of the text. For example, 7 shows "7" at 35 px, 42 shows
        // "42" at 47 px, and 150 shows "99+" at 60 px. A negative count such as -5 has two
        // characters and takes the 47 px branch.
        if (text.length() == 1) {
            layoutParams.width = 35;
        } else if (text.length() == 2) {
            layoutParams.width = 47;
        } else {
            layoutParams.width = 60;
            text = "99+";
        }
        msgCountText.setText(text);

        // Hides the plain-icon views so that only the message group stays visible.
        appIconContainerBg.setVisibility(GONE);
        appIcon.setVisibility(GONE);

        msgAppIconContainerBg.setVisibility(View.VISIBLE);
        msgAppIcon.setVisibility(View.VISIBLE);
        msgCountText.setVisibility(View.VISIBLE);
    }
}
