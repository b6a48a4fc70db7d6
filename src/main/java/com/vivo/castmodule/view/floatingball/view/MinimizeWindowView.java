/*
 * Shows the minimized floating window as a FrameLayout placed through the WindowManager. Inflation
 * binds the background view and the app-icon child views, and the first layout pass aligns the
 * icon container to the side where the floating ball sits. getWindowParams builds the window
 * parameters lazily and then shares them with PositionProperty, which writes x or y values into
 * them and pushes each change with updateLayout. getWindowParams must therefore run before any
 * position property is read or set. Configuration changes are passed on to DisplayService.
 */
package com.vivo.castmodule.view.floatingball.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.IntProperty;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.castmodule.FloatingBallManager;
import com.vivo.castmodule.MinimizeViewImpl;
import com.vivo.castmodule.R;
import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castmodule.sink.DisplayService;
import com.vivo.easy.logger.EasyLog;

import java.util.Optional;

public class MinimizeWindowView extends FrameLayout {

    private AppIconContainerView appIconContainerView;

    private AppIconContainerViewContainer appIconContainerViewContainer;

    private Context context;

    /**
     * Stays true until the first layout pass that finds an AppIconContainerView; after that,
     * onLayout no longer touches that child's gravity or margins.
     */
    private boolean initialLayoutPending = true;

    private MinimizeBgView minimizeBgView;

    /**
     * Null until setMinimizeView is called; this class only stores and returns it.
     */
    private MinimizeViewImpl minimizeView;

    private WindowManager windowManager;

    /**
     * Created once by getWindowParams and reused after that; it stays null until that call, and
     * PositionProperty and updateLayout read it without a null check.
     */
    private WindowManager.LayoutParams windowParams;

    public MinimizeWindowView(@NonNull Context context) {
        this(context, null);
    }

    public MinimizeWindowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinimizeWindowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Used only by updateLayout to push changed window parameters.
        this.windowManager = (WindowManager) context.getSystemService("window");
    }

    /**
     * Only the names "x" and "y" move the window; for example, an ObjectAnimator on "x" from 0 to
     * 300 writes each frame's value into windowParams.x and relays out the window.
     */
    public IntProperty<MinimizeWindowView> createPositionProperty(String name) {
        return new PositionProperty(name);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public AppIconContainerView getAppIconContainerView() {
        return this.appIconContainerView;
    }

    public AppIconContainerViewContainer getAppIconContainerViewContainer() {
        return this.appIconContainerViewContainer;
    }

    public MinimizeBgView getMinimizeBgView() {
        return this.minimizeBgView;
    }

    public MinimizeViewImpl getMinimizeView() {
        return this.minimizeView;
    }

    /**
     * Lazily creates the overlay window parameters for the minimized window.
     */
    public WindowManager.LayoutParams getWindowParams() {
        // Later calls return the cached object, so the fill step below runs only once and
        // positions set later through PositionProperty are kept.
        if (Optional.ofNullable(this.windowParams).isPresent()) {
            return this.windowParams;
        }
        // Only the width comes from a dimension resource; the other arguments are fixed values.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(this.context.getResources().getDimensionPixelSize(R.dimen.freeform_minimized_float_icon_window_width), -2, 2038, 25428776, -2);
        this.windowParams = layoutParams;
        // setFitInsetsTypes exists from API 30; passing 0 means the window is not adjusted for any
        // system inset types.
        if (Build.VERSION.SDK_INT >= 30) {
            layoutParams.setFitInsetsTypes(0);
        }
        this.windowParams.gravity = 51;
        // The floating ball view completes the parameters, so FloatingBallManager must already
        // hold a floating ball view when this first runs.
        FloatingBallManager.getInstance().getFloatingBallView().fillLayoutParams(this.windowParams);
        return this.windowParams;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EasyLog.debug("MinimizeWindowView", "onConfigurationChanged: newConfig ", newConfig);
        // Passed on only on OS2 and above and only when the DisplayService singleton exists;
        // otherwise the change is just logged.
        if (CastUtils.isOs2Above() && DisplayService.getInstance() != null) {
            DisplayService.getInstance().onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        // Binds the children by id once inflation is done; the getters return null before this
        // runs.
        this.minimizeBgView = (MinimizeBgView) findViewById(R.id.minimize_window_bg);
        this.appIconContainerView = (AppIconContainerView) findViewById(R.id.app_icon_container);
        this.appIconContainerViewContainer = (AppIconContainerViewContainer) findViewById(R.id.app_icon_container_container);
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            // The flag is cleared on the first match, so this adjustment runs once per view even
            // though onLayout runs many times.
            if ((childAt instanceof AppIconContainerView) && this.initialLayoutPending) {
                this.initialLayoutPending = false;
                LayoutParams layoutParams = (LayoutParams) childAt.getLayoutParams();
                // Chooses one gravity value when the floating ball is on the right and another
                // when it is on the left, and zeroes the margin on the matching edge.
                if (!FloatingBallManager.getInstance().getFloatingBallView().isLeftSide()) {
                    layoutParams.gravity = 5;
                    EasyLog.verbose("MinimizeWindowView", "onLayout, setMarginEnd 0" + layoutParams.gravity);
                    layoutParams.setMarginEnd(0);
                } else {
                    EasyLog.verbose("MinimizeWindowView", "onLayout, setMarginStart 0");
                    layoutParams.gravity = -1;
                    layoutParams.setMarginStart(0);
                }
            }
        }
        // Called after the params are changed in place, so the FrameLayout positions the children
        // in this same pass with the new gravity.
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setMinimizeView(MinimizeViewImpl minimizeView2) {
        this.minimizeView = minimizeView2;
    }

    public void updateLayout() {
        // updateViewLayout needs the view to be added to the window manager; while detached, new
        // values are only kept in windowParams.
        if (isAttachedToWindow()) {
            this.windowManager.updateViewLayout(this, this.windowParams);
        }
    }

    class PositionProperty extends IntProperty<MinimizeWindowView> {
        PositionProperty(String name) {
            super(name);
        }

        public void setValue(MinimizeWindowView object, int value) {
            // The name is compared on every call; a name other than "x" or "y" changes nothing
            // here.
            if (TextUtils.equals(getName(), "x")) {
                MinimizeWindowView.this.windowParams.x = value;
            } else if (TextUtils.equals(getName(), "y")) {
                MinimizeWindowView.this.windowParams.y = value;
            }
            // The layout is pushed even when the name matched neither "x" nor "y".
            MinimizeWindowView.this.updateLayout();
        }

        public Integer get(MinimizeWindowView object) {
            if (TextUtils.equals(getName(), "x")) {
                return Integer.valueOf(MinimizeWindowView.this.windowParams.x);
            }
            if (TextUtils.equals(getName(), "y")) {
                return Integer.valueOf(MinimizeWindowView.this.windowParams.y);
            }
            // Any other property name reads as 0.
            return 0;
        }
    }
}
