/*
 * Owns the floating minimize window. It inflates the layout, attaches touch and click listeners,
 * adds the window to the WindowManager at alpha 0 and runs its transitions. A state code records
 * the last transition: 1 from showView or the drop animation, 2 from makeIdle, 3 from removeView;
 * getMinimizeWindowType reports it. makeIdle and showIdle share idleStartTime, so the drop
 * animation waits until the 500 ms idle animation is over. Icon, badge and music calls are
 * forwarded to the app icon container view.
 */
package com.vivo.castmodule;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.vivo.castmodule.MinimizeAnimationSet.AnimationParams;
import com.vivo.castmodule.MinimizeAnimationSet.AnimationParams.Side;
import com.vivo.castmodule.common.VivoNightModeUtils;
import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castmodule.sink.DisplayService;
import com.vivo.castmodule.view.floatingball.view.AppIconContainerView;
import com.vivo.castmodule.view.floatingball.view.AppIconContainerViewContainer;
import com.vivo.castmodule.view.floatingball.view.MinimizeBgView;
import com.vivo.castmodule.view.floatingball.view.MinimizeWindowView;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.easy.logger.EasyLog;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public class MinimizeViewImpl implements FrameRenderCallback {
    /**
     * Set to false when showView starts its fade and to true when the fade ends; read through
     * isAnimationFinished.
     */
    public boolean animationFinished = false;
    /**
     * Elapsed-realtime stamp of the last makeIdle, or -1 when none is pending. makeIdle sets it;
     * it is cleared 500 ms later or consumed by showIdle.
     */
    private final AtomicLong idleStartTime = new AtomicLong(-1);
    private final Context context;
    private final AppIconLauncher windowState;
    private MinimizeWindowView minimizeWindowView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private AppIconContainerView appIconContainerView;
    private MinimizeBgView minimizeBgView;
    private AppIconContainerViewContainer appIconContainerContainer;
    /**
     * Holds 1, 2 or 3 as set by the transitions; it is 0 before any of them runs.
     */
    private int state;
    @SuppressLint("InflateParams")
    public MinimizeViewImpl(Context context, AppIconLauncher windowState) {
        this.context = context;
        this.windowState = windowState;
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(context).inflate(R.layout.freeform_min_icon_container, null);
        // The rest of the constructor dereferences minimizeWindowView, so the layout root must be
        // a MinimizeWindowView.
        if (view instanceof MinimizeWindowView) {
            minimizeWindowView = (MinimizeWindowView) view;
        }
        VivoNightModeUtils.setNightMode(minimizeWindowView, 0);
        minimizeWindowView.setMinimizeView(this);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // This same layoutParams instance is passed to addView and to both listeners.
        layoutParams = minimizeWindowView.getWindowParams();
        layoutParams.type = 2008;
        appIconContainerView = view.findViewById(R.id.app_icon_container);
        appIconContainerView.setMinimizeView(this);
        minimizeBgView = view.findViewById(R.id.minimize_window_bg);
        appIconContainerContainer = view.findViewById(R.id.app_icon_container_container);
        minimizeWindowView.setOnTouchListener(
                new MinimizeOnTouchListener(
                        this,
                        windowManager,
                        layoutParams
                )
        );
        minimizeWindowView.setOnClickListener(
                new MinimizeClickListener(
                        this,
                        windowManager,
                        layoutParams
                )
        );
    }

    /**
     * The AtomicLong makes this background-thread write and showIdle's getAndSet atomic with
     * respect to each other.
     */
    private void resetIdleTime() {
        idleStartTime.set(-1);
    }

    private void showDropAnimation() {
        // addView leaves the window at alpha 0, so alpha is raised before the drop animation runs.
        minimizeWindowView.setAlpha(1);
        setState(1);
        Side side = Side.LEFT;
        FloatingBallManager floatingBallManager = FloatingBallManager.getInstance();
        MinimizeWindowPositionManager floatingBallView = floatingBallManager.getFloatingBallView();
        if (floatingBallView != null && !floatingBallView.isLeftSide()) {
            side = Side.RIGHT;
        }
        // The start side and end side are the same, so the drop does not cross the screen.
        AnimationParams.Side fromSide = side;
        AnimationParams dropAnimationParams = new AnimationParams(
                MinimizeAnimationSet.AnimationStateType.DROP, minimizeWindowView, fromSide, side, null
        );
        //执行入场动画
        MinimizeAnimationSet.dispatchAnimation(dropAnimationParams);
    }

    @Override
    public void addView() {
        // Added invisible; showView or the drop animation makes it visible.
        minimizeWindowView.setAlpha(0);
        windowManager.addView(minimizeWindowView, layoutParams);
    }

    @Override
    public void showIdle() {
        EasyLog.debug("MinimizeView", "showMinimizeWindowIdle");
        // getAndSet consumes the stamp, so only the first showIdle after a makeIdle waits.
        long idleStartTime = this.idleStartTime.getAndSet(-1);
        long currentTime = SystemClock.elapsedRealtime();
        //等待makeIdle中的动画执行完毕（500ms）后再执行入场动画
        long delayTime = 0;
        if (idleStartTime > 0 && currentTime > idleStartTime) {
            // Example: makeIdle at 1000 ms and showIdle at 1200 ms give a 300 ms delay; at 1600 ms
            // or later the delay is 0. A stamp of -1 means no wait.
            delayTime = Math.max(0, 500 - (currentTime - idleStartTime));
        }
        // The drop animation is posted to the main thread even when the delay is 0.
        ThreadPoolUtils.postOnMainThread(() -> showDropAnimation(), delayTime);
    }

    @Override
    public void showView() {
        EasyLog.debug("MinimizeView", "showMinimizeViewWindow");
        minimizeWindowView.setVisibility(View.VISIBLE);
        // Visibility and alpha are reset together so the fade always starts from fully
        // transparent.
        minimizeWindowView.setAlpha(0);
        setState(1);
        animationFinished = false;
        ValueAnimator alphaAnimator = new ValueAnimator();
        alphaAnimator.setFloatValues(0f, 1f);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        // updateAlpha applies each animated value, moving linearly from 0 to 1 over 250 ms.
        alphaAnimator.setDuration(250L);
        alphaAnimator.addUpdateListener(this::updateAlpha);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                DisplayService displayService = DisplayService.getInstance();
                if (displayService != null) {
                    displayService.onMinimizeWindowShown();
                }
                // The display-state call runs only when CastUtils reports this method applies. Any
                // exception is logged, and animationFinished is still set.
                if (CastUtils.isSuchFreezingScreenMethod()) {
                    try {
                        VivoCommonApiUtil.setDisplayState(false, 0, 0);
                    } catch (Exception e) {
                        EasyLog.info("MinimizeView","setFreezingScreen true fail!");
                    }
                }
                animationFinished = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        alphaAnimator.start();
    }

    @Override
    public void removeView() {
        // getInstance creates the shared timer if needed, so this cancels any pending auto-hide
        // countdown.
        Optional.ofNullable(AutoHideTimer.getInstance())
                .ifPresent(new Consumer<AutoHideTimer>() {
                               @Override
                               public void accept(AutoHideTimer autoHideTimer) {
                                   autoHideTimer.cancel();
                               }
                           }
                );
        // Alpha is reset to 0 before removal, the same value addView sets.
        minimizeWindowView.setAlpha(0);
        windowManager.removeView(minimizeWindowView);
        setState(3);
    }

    public AppIconLauncher getWindowState() {
        return windowState;
    }

    public MinimizeWindowView getMinimizeWindowView() {
        return minimizeWindowView;
    }

    public boolean isAnimationFinished() {
        return animationFinished;
    }

    public void foldAppIconContainer(boolean fold) {
        EasyLog.debug("MinimizeView", "foldAppIconContainer fold", fold);
    }

    @Override
    public int getMinimizeWindowType() {
        return state;
    }

    @Override
    public void updateLayout() {
        EasyLog.info("MinimizeView","updateMinimizeWindowLp");
        // The position manager fills the view's window params before the view applies them.
        FloatingBallManager.getInstance().getFloatingBallView()
                .fillLayoutParams(minimizeWindowView.getWindowParams());
        minimizeWindowView.updateLayout();
    }


    private void updateAlpha(ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();
        minimizeWindowView.setAlpha(animatedValue);
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void makeIdle() {
        EasyLog.debug("MinimizeView", "makeMinimizeWindowIdle");
        // Stamped before the animation is dispatched, so showIdle can measure how much of the 500
        // ms remains.
        idleStartTime.set(SystemClock.elapsedRealtime());
        setState(2);
        Side side = Side.LEFT;
        FloatingBallManager floatingBallManager = FloatingBallManager.getInstance();
        MinimizeWindowPositionManager floatingBallView = floatingBallManager
                .getFloatingBallView();
        if (floatingBallView != null && !floatingBallView.isLeftSide()) {
            side = Side.RIGHT;
        }
        AnimationParams.Side fromSide = side;
        //执行mini的icon控件显示动画
        AnimationParams appIconBgDropAnimationParams = new AnimationParams(
                MinimizeAnimationSet.AnimationStateType.IDLE, minimizeWindowView, fromSide, side, null
        );
        MinimizeAnimationSet.dispatchAnimation(appIconBgDropAnimationParams);
        // After 500 ms the stamp is cleared, so a showIdle that arrives later runs the drop with
        // no delay.
        ThreadPoolUtils.postOnBackgroundThread(() -> resetIdleTime(), 500L);
    }

    @Override
    public void collapseAppIconBg(int id, int iconCount) {
        appIconContainerView.collapseAppIconBg(id, iconCount);
    }

    @Override
    public void setAppIcon(Bitmap decodeByteArray) {
        EasyLog.debug("MinimizeView","setAppIcon");
        appIconContainerView.setAppIcon(decodeByteArray);
    }

    @Override
    public void showAppIconBg(List list, boolean refresh) {
        appIconContainerView.showAppIconBg(list, refresh);
    }

    @Override
    public void setLayoutDirection(Side side) {
        View view = minimizeWindowView.getAppIconContainerView();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view
                .getLayoutParams();
        // LEFT puts the icon container at RIGHT gravity with right-to-left layout. Any other side
        // uses gravity -1, as it stands, with left-to-right layout.
        if (side == Side.LEFT) {
            EasyLog.debug("MinimizeView", "setLayoutDirection  Gravity.RIGHT ");
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.setMarginEnd(0);
            minimizeWindowView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            EasyLog.debug("MinimizeView", "setLayoutDirection  -1 ");
            layoutParams.gravity = -1;
            layoutParams.setMarginStart(0);
            minimizeWindowView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // Setting the params again makes the view request a new layout with the changed gravity
        // and margins.
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void setMsgAppIcon(Bitmap byteArrayToBitmap, int unRead) {
        appIconContainerView.setMsgAppIcon(byteArrayToBitmap, unRead);
    }

    @Override
    public void setMusicVisibility(int visibility) {
        appIconContainerView.setMusicVisibility(visibility);
    }
}
