/*
 * A floating tool bar for on-screen annotation that switches between a laser pointer mode and a
 * fountain pen mode, with an expandable pen sub-panel (colours, reset, undo, redo) and a close
 * button. Every touch goes through onTouchEvent, which drives window dragging through
 * slideAnimator and then feeds a GestureDetector; its TapGestureListener hit-tests the icon bounds
 * and passes the matching view to onClick, which dispatches to the mode handlers. The handlers
 * share state through activePanel, the visibility of subPanelView and penManager.isPenMode().
 * Animation helpers only add animators to an AnimatorSet supplied by the caller, and the caller
 * starts it. onFinishInflate caches every child view and enters laser mode, so it must run before
 * any click handling.
 */
package com.vivo.upnpserver.view.callout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Size;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.report.bean.CalloutToolsItemClickBean;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.SharedPrefUtils;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.DebugLogger;
import com.vivo.upnpserver.utils.LogUtils2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.report.EventTracker;

import screen.OrientationUtil;

import callout.CalloutItem;
import callout.CalloutItemFactory;
import callout.CalloutManager;
import callout.DocumentManager;

import event.ToolsVisibilityEvent;

import displayutil.SystemServicesProxy;

import app.tips.TipsPopupView;

import screenshot.ScreenshotUtils;

public class CalloutToolsView extends WaterSlideAnimLinearLayout {

    private static final String TAG = "CalloutToolsView";
    private static final String LOG_TAG = "CalloutToolsView";
    /**
     * Tracking event sent for each tool click; one of the three values below goes with it: _LP for
     * a laser pointer click, _FP for a fountain pen click, _CLOSE for the close button.
     */
    private static final String EVENT_ID_CALLOUT_TOOLS_CLICK = "A108|30|1|10";
    private static final String PARAM_CALLOUT_TOOLS_CLICK_LP = "0";
    private static final String PARAM_CALLOUT_TOOLS_CLICK_FP = "1";
    private static final String PARAM_CALLOUT_TOOLS_CLICK_CLOSE = "2";
    /**
     * Tracking event sent once from onFinishInflate, with no parameter bean.
     */
    private static final String EVENT_ID_START_CALLOUT = "A108|30|1|7";
    /**
     * Delay between posting ToolsVisibilityEvent and entering a mode when pen mode is not yet
     * active; both mode handlers use it through handler.postDelayed.
     */
    private static final int POPUP_TIMEOUT_MS = 150;
    /**
     * Duration of panel slides, sub-panel scale and fade, the close animation and whole-view
     * fades; ANIM_DURATION_MS_2 is the fade-out of the outgoing mode icon and ANIM_DURATION_MS_3
     * the fade-in of the incoming one, which starts 50 ms late so the two overlap.
     */
    private static final int ANIM_DURATION_MS = 250;
    private static final int ANIM_DURATION_MS_2 =  83;
    private static final int ANIM_DURATION_MS_3 = 200;
    private CalloutManager calloutManager;
    private DocumentManager penManager;
    private ImageView laserPointerView;
    private ImageView fountainPenView;
    private ImageView blackPenView;
    private ImageView bluePenView;
    private ImageView yellowPenView;
    private ImageView undoView;
    private ImageView redoView;
    private ImageView closeView;
    private ImageView resetView;
    private View anchorView;
    private View optionsView;
    private View subPanelView;
    /**
     * Whichever of laser_pointer_panel and fountain_pen_panel was shown last. It stays null until
     * a delayed mode-entry runnable has run, and several paths call getId() or setVisibility() on
     * it without a null check.
     */
    private View activePanel;

    /**
     * Alpha animator for the whole view, shared by fadeOutAt and fadeInToolsView so that a fade-in
     * can cancel a running fade-out and a second fade-out is not started on top of one in
     * progress.
     */
    private ObjectAnimator fadeAnimator = null;

    /**
     * Reused on every single tap: it is cleared and refilled with the currently tappable icons, in
     * hit-test priority order.
     */
    private List<CalloutItem> tappedViews = new ArrayList<CalloutItem>();
    private GestureDetector gestureDetector;
    /**
     * View-local position of the last ACTION_DOWN; ACTION_MOVE measures travel from it against
     * touchSlop to decide when a drag starts.
     */
    private int touchDownX;
    private int touchDownY;
    private int touchSlop;
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Whether the current gesture began on the tool bar itself; while false, ACTION_MOVE never
     * starts a slide. It is reset to true on every up or cancel.
     */
    private boolean touchInsideTools = true;
    private boolean touchArmed = true;
    private Handler handler;
    private TipsPopupView tipsPopup;
    private int topInset = getResources().getDimensionPixelSize(R.dimen.callout_tools_radius) + getResources().getDimensionPixelSize(R.dimen.callout_tools_shadow);
    private Context context;
    /**
     * Horizontal distance in pixels that a mode panel slides when modes change, equal to the speed
     * radius plus the shadow dimension. For example, a 24 px radius and a 4 px shadow give 28 px.
     */
    private int slideDistance = getResources().getDimensionPixelSize(R.dimen.callout_speed_radius) + getResources().getDimensionPixelSize(R.dimen.callout_tools_shadow);
    /**
     * Gap kept between the window and the screen edge when playSlideAnimation pulls the window
     * back inside the screen.
     */
    private int edgeMargin = UpnpApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.callout_tools_margin);

    /**
     * Sets up what the touch and click paths need: the scaled touch slop for drag detection, the
     * two manager singletons, a gesture detector wired to TapGestureListener, and a main-looper
     * handler that runs the delayed mode entry.
     */
    public CalloutToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        calloutManager = CalloutManager.getInstance(context);
        penManager = DocumentManager.getInstance(context);
        gestureDetector = new GestureDetector(context, new TapGestureListener());
        handler = new Handler(Looper.getMainLooper());

        CommonUtils.setViewNightMode(this, 0);
    }

    public CalloutToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Returns the pen sub-panel to its default look and sets the pen colour to pen_white. Every
     * swatch is shown unselected, reset is shown pressed, and the fountain icon shows the default
     * selected image. It runs on a reset tap and at the start of every fountain pen click, so
     * re-tapping the pen always drops the chosen colour.
     */
    private void resetPenToDefault() {
        resetView.setImageResource(R.drawable.tools_reset_btn_pressed);
        yellowPenView.setImageResource(R.drawable.pen_yellow_normal);
        bluePenView.setImageResource(R.drawable.pen_blue_normal);
        blackPenView.setImageResource(R.drawable.pen_black_normal);
        fountainPenView.setImageResource(R.drawable.fountain_pen_selected);
        penManager.setPenColor(getContext().getColor(R.color.pen_white));
    }

    /**
     * Clears an end offset left by the slide animations. The laser panel rests at +slideDistance
     * (LTR) or -slideDistance (RTL) after playActivePanelSlide, and the fountain panel rests at
     * -slideDistance (LTR) or +slideDistance (RTL) after playPanelHideAnimation. Only these exact
     * float values are reset to 0; an intermediate offset from an interrupted animation is left as
     * is.
     */
    private void resetPanelTranslation() {
        View laserPanel = findViewById(R.id.laser_pointer_panel);
        View fountainPanel = findViewById(R.id.fountain_pen_panel);
        if (CommonUtils.isRtlLayout()) {
            if (activePanel == laserPanel && activePanel.getTranslationX() == -slideDistance) {
                activePanel.setTranslationX(0f);
            }
            if (activePanel == fountainPanel && activePanel.getTranslationX() == slideDistance) {
                activePanel.setTranslationX(0f);
            }
        } else {
            if (activePanel == laserPanel && activePanel.getTranslationX() == slideDistance) {
                activePanel.setTranslationX(0f);
            }
            if (activePanel == fountainPanel && activePanel.getTranslationX() == -slideDistance) {
                activePanel.setTranslationX(0f);
            }
        }
    }

    // Reaches the popup's window layout params through its superclass via reflection.
    private void setWindowTitle(String title) {
        LogUtils2.debug("CalloutToolsView", "setWindowTitle");
        Class superclass = tipsPopup.getClass().getSuperclass();
        try {
            // getDeclaredMethod searches only the direct superclass of the popup's runtime class,
            // not classes further up. setAccessible is needed because the method is invoked from
            // outside its class.
            Method method = superclass.getDeclaredMethod("getDecorViewLayoutParams");
            LogUtils2.debug(TAG, " method : " + method);
            method.setAccessible(true);
            Object layoutParams = method.invoke(tipsPopup);
            LogUtils2.debug(TAG, " layoutParams : " + layoutParams);
            if (layoutParams != null) {
                // From API level 34 (UPSIDE_DOWN_CAKE) the layout params get private flags through
                // ScreenshotUtils and the title argument is ignored; on earlier levels only the
                // title is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    ScreenshotUtils.setPrivateFlags((WindowManager.LayoutParams) layoutParams);
                } else {
                    ((WindowManager.LayoutParams) layoutParams).setTitle(title);
                }
            }
            LogUtils2.debug(LOG_TAG, "setWindowTitle success");
        } catch (NoSuchMethodException e) {
            LogUtils2.error(LOG_TAG, "setWindowTitle NoSuchMethodException e : " + e.getMessage());
        } catch (InvocationTargetException e) {
            LogUtils2.error(LOG_TAG, "setWindowTitle InvocationTargetException e : " + e.getMessage() + "  " + e.getCause());
        } catch (IllegalAccessException e) {
            LogUtils2.error(LOG_TAG, "setWindowTitle IllegalAccessException e : " + e.getMessage());
        }
    }

    /**
     * Adds the collapse of the pen sub-panel to the caller's set. The panel scales from 1 to 0.8
     * about its bottom centre while fading out. With hasOffset it also slides activePanel: the
     * laser panel moves from ±slideDistance back to 0, and the fountain panel moves from 0 out to
     * -slideDistance (LTR) or +slideDistance (RTL). activePanel must be non-null because getId()
     * is called first.
     */
    private void playPanelHideAnimation(AnimatorSet set, boolean hasOffset) {

        ObjectAnimator offsetAnimator = null;
        if (activePanel.getId() == R.id.laser_pointer_panel) {
            if (CommonUtils.isRtlLayout()) {
                offsetAnimator = AnimationUtils2.createTranslateXAnimator(
                        activePanel,
                         -slideDistance, 0,
                        ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.37f, 0.75f, 0.46f, 1f));
            } else {
                offsetAnimator = AnimationUtils2.createTranslateXAnimator(
                        activePanel,
                         slideDistance, 0,
                        ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.37f, 0.75f, 0.46f, 1f));
            }
        } else {
            if (CommonUtils.isRtlLayout()) {
                offsetAnimator = AnimationUtils2.createTranslateXAnimator(
                        activePanel,
                         0, slideDistance,
                        ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.37f, 0.75f, 0.46f, 1f));
            } else {
                offsetAnimator = AnimationUtils2.createTranslateXAnimator(
                        activePanel,
                         0, -slideDistance,
                        ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.37f, 0.75f, 0.46f, 1f));
            }
        }

        subPanelView.setPivotX(subPanelView.getMeasuredWidth() / 2);
        subPanelView.setPivotY(subPanelView.getMeasuredHeight());
        ObjectAnimator scaleXanimator = AnimationUtils2.createScaleXAnimator(
                subPanelView, 1f, 0.8f,
                ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));

        ObjectAnimator scaleYanimator = AnimationUtils2.createScaleYAnimator(
                subPanelView, 1f, 0.8f,
                ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));
        ObjectAnimator alphaAnimator = AnimationUtils2.createAlphaAnimator(
                subPanelView,
                1f, 0f,
                ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));

        // The listener is attached to the whole set, so subPanelView becomes GONE only after every
        // animator in it has ended, including any the caller added.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                subPanelView.setVisibility(View.GONE);
            }
        });

        // The offset animator is always built, but it joins the set only when hasOffset is true.
        if (hasOffset) {

            set.playTogether(offsetAnimator, scaleXanimator, scaleYanimator,
                    alphaAnimator);
        } else {
            set.playTogether(scaleXanimator, scaleYanimator,
                    alphaAnimator);
        }

    }

    // Shows the pen options panel and moves the tools window back inside the screen if it sticks out.
    private void playSlideAnimation(AnimatorSet set) {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        int layoutParamsY = layoutParams.y;
        int layoutParamsX = layoutParams.x;
        // The rotation is read once. ROTATION_90 and ROTATION_270 get extra terms below because
        // the navigation bar then sits on a side of the screen and shifts the usable horizontal
        // range.
        int displayRotation = SystemServicesProxy.getInstance(UpnpApplication.getInstance()).getDisplayRotation(0);
        // A sub-panel that has never been measured reports width 0, for example on its first show.
        // In that case the pivot is taken from the whole view: centred horizontally, and
        // vertically just above the anchor bar and its shadow.
        if (subPanelView.getMeasuredWidth() == 0) {
            subPanelView.setPivotX(getMeasuredWidth() / 2);
            subPanelView.setPivotY(getMeasuredHeight() - anchorView.getMeasuredHeight() - getResources().getDimensionPixelSize(R.dimen.callout_tools_shadow));
        } else {
            subPanelView.setPivotX(subPanelView.getMeasuredWidth() / 2);
            subPanelView.setPivotY(subPanelView.getMeasuredHeight());
        }
        ObjectAnimator scaleXanimator = AnimationUtils2.createScaleXAnimator(
                subPanelView, 0.8f, 1f,
                ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));

        ObjectAnimator scaleYanimator = AnimationUtils2.createScaleYAnimator(
                subPanelView, 0.8f, 1f,
                ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));
        ObjectAnimator alphaAnimator = AnimationUtils2.createAlphaAnimator(
                subPanelView,
                0f, 1f,
                ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));
        // Negative shift that puts the window's right edge edgeMargin inside the real screen
        // width. For example, with real width 1080, view width 600, x 560 and margin 16, the shift
        // is -(600+560-1080)-16 = -96, so x ends at 464 and the right edge at 1064.
        int distance = -(getMeasuredWidth() + layoutParamsX - CommonUtils.getRealWidth()) - edgeMargin;
        if (displayRotation == Surface.ROTATION_90) {
            distance = distance - CommonUtils.getNavigationBarHeight();
        }
        if (displayRotation == Surface.ROTATION_270) {
            distance = distance - (CommonUtils.getRealWidth() - CommonUtils.getAvailableWidth(UpnpApplication.getInstance()) - CommonUtils.getNavigationBarHeight());
        }

        ValueAnimator offsetAnimator = AnimationUtils2.createIntAnimator(
                0, distance,
                ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));

        // Shift that brings the window's top to edgeMargin below the status bar in portrait, or to
        // edgeMargin in landscape. For example, with y -40, status bar 80 and margin 16, the shift
        // is 80+40+16 = 136, so y ends at 96.
        int distance2 = (OrientationUtil.isPortrait(context) ?  CommonUtils.getStatusBarHeight(context) : 0) + (-layoutParamsY) + edgeMargin;
        ValueAnimator offsetAnimator2 = AnimationUtils2.createIntAnimator(
                0, distance2,
                ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));

        // Shift that brings the window's left edge to edgeMargin, for example x -30 with margin 16
        // gives +46. Under rotation 90 or 270 it adds the navigation bar or the side inset so the
        // window clears that inset.
        int distance3 = -layoutParamsX + edgeMargin;
        if (displayRotation == Surface.ROTATION_90) {
            distance3 = distance3 + CommonUtils.getRealWidth() - CommonUtils.getAvailableWidth(UpnpApplication.getInstance()) - CommonUtils.getNavigationBarHeight();
        }
        if (displayRotation == Surface.ROTATION_270) {
            distance3 = distance3 + CommonUtils.getNavigationBarHeight();
        }

        ValueAnimator offsetAnimator3 = AnimationUtils2.createIntAnimator(
                0, distance3,
                ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));
        // The two-axis branches read params.x or params.y at each update, not the start values, so
        // each axis takes whatever value the layout params hold at that moment while its partner
        // animator runs.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        final int startX = params.x;
        final int startY = params.y;
        // Despite its name, this holds the real width minus the available width minus the
        // navigation bar height. It is used as the left bound under rotation 90.
        int screenWidth = CommonUtils.getRealWidth() - CommonUtils.getAvailableWidth(UpnpApplication.getInstance()) - CommonUtils.getNavigationBarHeight();
        // Only the first matching branch adds offset animators, in this order: top-left overflow,
        // top-right overflow, top only, left only, right only. If none match, the window does not
        // move and only the sub-panel animation below plays.
        if ((displayRotation == Surface.ROTATION_90 && layoutParamsX < screenWidth && layoutParamsY < 0)
                || (displayRotation == Surface.ROTATION_270 && layoutParamsX < CommonUtils.getNavigationBarHeight() && layoutParamsY < 0) ||
                (layoutParamsX < 0 && layoutParamsY < CommonUtils.getStatusBarHeight(context))) {
            offsetAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    calloutManager.moveTo(startX + (Integer) animation.getAnimatedValue(), params.y);
                }
            });
            offsetAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    calloutManager.moveTo(params.x, startY + (Integer) animation.getAnimatedValue());
                }
            });
            set.playTogether(offsetAnimator3, offsetAnimator2);
        } else if (((displayRotation == Surface.ROTATION_90 && getMeasuredWidth() + layoutParamsX > CommonUtils.getAvailableWidth(UpnpApplication.getInstance()) + screenWidth && layoutParamsY < 0)
                || (displayRotation == Surface.ROTATION_270 && getMeasuredWidth() + layoutParamsX > CommonUtils.getAvailableWidth(UpnpApplication.getInstance()) + CommonUtils.getNavigationBarHeight() && layoutParamsY < 0)
                || (getMeasuredWidth() + layoutParamsX > CommonUtils.getAvailableWidth(UpnpApplication.getInstance()) && layoutParamsY < CommonUtils.getStatusBarHeight(context)))) {
            offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    calloutManager.moveTo(startX + (Integer) animation.getAnimatedValue(), params.y);
                }
            });
            offsetAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    calloutManager.moveTo(params.x, startY + (Integer) animation.getAnimatedValue());
                }
            });
            set.playTogether(offsetAnimator, offsetAnimator2);
        } else if ((displayRotation == Surface.ROTATION_90 && layoutParamsY < 0)
                || (displayRotation == Surface.ROTATION_270 && layoutParamsY < 0)
                || layoutParamsY < CommonUtils.getStatusBarHeight(context)) {
            offsetAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    calloutManager.moveTo(startX, startY + (Integer) animation.getAnimatedValue());
                }
            });
            set.playTogether(offsetAnimator2);
        } else if ((displayRotation == Surface.ROTATION_90 && layoutParamsX < screenWidth)
                || (displayRotation == Surface.ROTATION_270 && layoutParamsX < CommonUtils.getNavigationBarHeight())
                || layoutParamsX < 0) {
            offsetAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    calloutManager.moveTo(startX + (Integer) animation.getAnimatedValue(), startY);
                }
            });
            set.playTogether(offsetAnimator3);
        } else if ((displayRotation == Surface.ROTATION_90 && getMeasuredWidth() + layoutParamsX > CommonUtils.getAvailableWidth(UpnpApplication.getInstance()) + screenWidth)
                || (displayRotation == Surface.ROTATION_270 && getMeasuredWidth() + layoutParamsX > CommonUtils.getAvailableWidth(UpnpApplication.getInstance()) + CommonUtils.getNavigationBarHeight())
                ||( layoutParamsX + getMeasuredWidth() > CommonUtils.getAvailableWidth(UpnpApplication.getInstance()))) {
            offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    calloutManager.moveTo(startX + (Integer) animation.getAnimatedValue(), startY);
                }
            });
            set.playTogether(offsetAnimator);
        }

        // The sub-panel scale and fade are added in every case. All animators in the set start
        // together when the caller starts it.
        set.playTogether(scaleXanimator, scaleYanimator,
                alphaAnimator);

    }

    /**
     * A fountain pen tap has three outcomes. Outside pen mode, it enters fountain mode after
     * POPUP_TIMEOUT_MS with the sub-panel expanded. In pen mode with the sub-panel shown, it
     * collapses the panel and leaves pen mode. In pen mode with the sub-panel hidden, the laser is
     * active, so it swaps the icons, slides the panel and expands the sub-panel.
     */
    private void handleFountainPenClick() {
        LogUtils2.debug("CalloutToolsView", "clickFountainPen");
        resetPenToDefault();

        AnimatorSet set = new AnimatorSet();

        // Visibility is announced first, and the panel work waits POPUP_TIMEOUT_MS. set2 exists
        // only so the runnable can capture the set as a final variable.
        if (!penManager.isPenMode()) {
            EventBus.getInstance().post(new ToolsVisibilityEvent(true));
            final AnimatorSet set2 = set;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activePanel = findViewById(R.id.fountain_pen_panel);
                    activePanel.setVisibility(View.VISIBLE);
                    laserPointerView.setImageResource(R.drawable.laser_pen_unselected);
                    fountainPenView.setImageResource(R.drawable.fountain_pen_selected);

                    penManager.prepare();

                    subPanelView.setVisibility(View.VISIBLE);

                    playSlideAnimation(set2);
                    set2.start();

                    // The fountain pen paths pass false to setPenEnabled and the laser paths pass
                    // true; that flag is what tells the two modes apart in penManager.
                    penManager.setPenEnabled(false);

                    // The tips popup appears only the first time; the preference is cleared right
                    // after, so later entries skip it.
                    if (SharedPrefUtils.isFirstShowPen()) {
                        showFountainTipsPopup();
                        SharedPrefUtils.setFirstShowPen(false);
                    }

                    EventTracker.trackTraceEvent(EVENT_ID_CALLOUT_TOOLS_CLICK, new CalloutToolsItemClickBean(PARAM_CALLOUT_TOOLS_CLICK_FP));
                }
            }, POPUP_TIMEOUT_MS);

            // Returns early because the delayed runnable sends the click tracking event itself;
            // this keeps it to one event per tap.
            return;
        } else if (subPanelView != null && subPanelView.getVisibility() == View.VISIBLE) {
            // The collapse runs without an offset slide, and the panel is hidden and translation
            // reset at once, while the sub-panel fade is still playing.
            playPanelHideAnimation(set, false);
            set.start();
            fountainPenView.setImageResource(R.drawable.fountain_pen_unselected);
            activePanel.setVisibility(View.GONE);
            penManager.exit();
            resetPanelTranslation();
        } else {
            playPenIconSwapIn(set);

            playActivePanelSlide(set);

            subPanelView.setVisibility(View.VISIBLE);

            playSlideAnimation(set);
            set.start();

            penManager.setPenEnabled(false);

            if (SharedPrefUtils.isFirstShowPen()) {
                showFountainTipsPopup();
                SharedPrefUtils.setFirstShowPen(false);
            }

            EventTracker.trackTraceEvent(EVENT_ID_CALLOUT_TOOLS_CLICK, new CalloutToolsItemClickBean(PARAM_CALLOUT_TOOLS_CLICK_FP));
        }
    }

    /**
     * Outside pen mode, a laser tap enters laser mode after POPUP_TIMEOUT_MS. In pen mode with the
     * sub-panel GONE, laser is already active, so the tap leaves pen mode. Otherwise fountain mode
     * is expanded, and the tap swaps the icons and collapses the sub-panel while sliding the panel
     * back.
     */
    private void handleLaserPointerClick() {
        LogUtils2.debug("CalloutToolsView", "clickLaserPointer");

        if (!penManager.isPenMode()) {
            EventBus.getInstance().post(new ToolsVisibilityEvent(true));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activePanel = findViewById(R.id.laser_pointer_panel);
                    activePanel.setVisibility(View.VISIBLE);
                    laserPointerView.setImageResource(R.drawable.laser_pen_selected);
                    fountainPenView.setImageResource(R.drawable.fountain_pen_unselected);

                    penManager.prepare();
                    penManager.setPenEnabled(true);

                    if (SharedPrefUtils.isFirstShowLaser()) {
                        showLaserTipsPopup();
                        SharedPrefUtils.setFirstShowLaser(false);
                    }

                    EventTracker.trackTraceEvent(EVENT_ID_CALLOUT_TOOLS_CLICK, new CalloutToolsItemClickBean(PARAM_CALLOUT_TOOLS_CLICK_LP));
                }
            }, POPUP_TIMEOUT_MS);
        } else {
            AnimatorSet set = new AnimatorSet();
            // A null subPanelView also leads to the else branch, the one that switches from
            // fountain to laser.
            if (subPanelView != null && subPanelView.getVisibility() == View.GONE) {
                laserPointerView.setImageResource(R.drawable.laser_pen_unselected);
                activePanel.setVisibility(View.GONE);
                penManager.exit();
                resetPanelTranslation();
            } else {
                playLaserIconSwap(set);

                playPanelHideAnimation(set, true);
                set.start();

                penManager.setPenEnabled(true);

                if (SharedPrefUtils.isFirstShowLaser()) {
                    showLaserTipsPopup();
                    SharedPrefUtils.setFirstShowLaser(false);
                }

                EventTracker.trackTraceEvent(EVENT_ID_CALLOUT_TOOLS_CLICK, new CalloutToolsItemClickBean(PARAM_CALLOUT_TOOLS_CLICK_LP));
            }
        }
    }

    /**
     * Adds the icon swap for entering fountain mode to the set. The laser icon fades out over 83
     * ms, then its alpha goes back to 1 with the unselected image, so it reappears in its
     * unselected look. The fountain icon already shows its selected image and fades in over 200 ms
     * from 50 ms in.
     */
    private void playPenIconSwapIn(AnimatorSet set) {
        ObjectAnimator fadeOut = AnimationUtils2.createAlphaAnimator(
                laserPointerView,
                1.0f, 0.0f,
                ANIM_DURATION_MS_2, AnimationUtils2.createBezierInterpolator(0.25f, 0.45f, 0.3f, 1f));

        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                laserPointerView.setAlpha(1.0f);
                laserPointerView.setImageResource(R.drawable.laser_pen_unselected);
            }
        });

        fountainPenView.setImageResource(R.drawable.fountain_pen_selected);
        ObjectAnimator fadeIn = AnimationUtils2.createAlphaAnimator(
                fountainPenView,
                0.0f, 1.0f,
                ANIM_DURATION_MS_3, AnimationUtils2.createBezierInterpolator(0.25f, 0.45f, 0.3f, 1f));
        fadeIn.setStartDelay(50);

        set.playTogether(fadeOut, fadeIn);
    }

    /**
     * Adds the panel slide used when expanding fountain mode from laser mode; the offsets are the
     * reverse of those in playPanelHideAnimation. If activePanel is null, nothing is added and
     * only the other animators in the set play.
     */
    private void playActivePanelSlide(AnimatorSet set) {
        if (activePanel == null) {
            return;
        }

        ObjectAnimator offsetAnimator = null;
        if (activePanel.getId() == R.id.laser_pointer_panel) {
            if (CommonUtils.isRtlLayout()) {
                offsetAnimator = AnimationUtils2.createTranslateXAnimator(
                        activePanel,
                        0, -slideDistance,
                        ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.37f, 0.75f, 0.46f, 1f));
            } else {
                offsetAnimator = AnimationUtils2.createTranslateXAnimator(
                        activePanel,
                        0, slideDistance,
                        ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.37f, 0.75f, 0.46f, 1f));
            }
        } else {
            if (CommonUtils.isRtlLayout()) {
                offsetAnimator = AnimationUtils2.createTranslateXAnimator(
                        activePanel,
                        slideDistance, 0,
                        ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.37f, 0.75f, 0.46f, 1f));
            } else {
                offsetAnimator = AnimationUtils2.createTranslateXAnimator(
                        activePanel,
                        -slideDistance, 0,
                        ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.37f, 0.75f, 0.46f, 1f));
            }

        }

        set.playTogether(offsetAnimator);
    }

    /**
     * Mirror of playPenIconSwapIn for returning to laser mode. The laser icon switches to its
     * selected image and fades in from 50 ms, while the fountain icon fades out and comes back
     * opaque with its unselected image.
     */
    private void playLaserIconSwap(AnimatorSet set) {
        laserPointerView.setImageResource(R.drawable.laser_pen_selected);
        ObjectAnimator fadeIn = AnimationUtils2.createAlphaAnimator(
                laserPointerView,
                0.0f, 1.0f,
                ANIM_DURATION_MS_3, AnimationUtils2.createBezierInterpolator(0.25f, 0.45f, 0.3f, 1f));

        ObjectAnimator fadeOut = AnimationUtils2.createAlphaAnimator(
                fountainPenView,
                1.0f, 0.0f,
                ANIM_DURATION_MS_2, AnimationUtils2.createBezierInterpolator(0.25f, 0.45f, 0.3f, 1f));

        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                fountainPenView.setAlpha(1.0f);
                fountainPenView.setImageResource(R.drawable.fountain_pen_unselected);
            }
        });
        fadeIn.setStartDelay(50);

        set.playTogether(fadeIn, fadeOut);
    }

    /**
     * Fades the whole tool view out when a screen point falls on it. The raw coordinates are
     * compared with the window's layout x and y plus its measured size, inclusively. For example,
     * with the window at (100,200) and a size of 300x120, the point (150,250) hits and (150,330)
     * misses because the bottom is 320.
     */
    public void fadeOutAt(float rawX, float rawY) {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        int toolsViewY = layoutParams.y;
        int toolsViewX = layoutParams.x;
        int right = toolsViewX + getMeasuredWidth();
        int bottom = toolsViewY + getMeasuredHeight();

        if (rawY < toolsViewY || rawY > bottom) {
            return;
        }
        if (rawX < toolsViewX || rawX > right) {
            return;
        }
        // Skips the fade when the view is already fully transparent or a fade is already running,
        // so repeated calls during one gesture start at most one animator.
        if (getAlpha() == 0f) {
            return;
        }
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            return;
        }
        fadeAnimator = AnimationUtils2.createAlphaAnimator(
                this,
                1.0f, 0.0f,
                ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));
        fadeAnimator.start();
    }

    /**
     * Any running fade is cancelled first. A view that is not fully opaque is then faded from 0,
     * not from its current alpha, so a half-faded view jumps to transparent before fading in.
     */
    public void fadeInToolsView() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        if (getAlpha() == 1.0f) {
            return;
        }
        fadeAnimator = AnimationUtils2.createAlphaAnimator(
                this,
                0.0f, 1.0f,
                ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));
        fadeAnimator.start();
    }

    /**
     * Each call creates a new popup and replaces the tipsPopup reference. The negative y offset of
     * anchor height plus arrow height plus content height lifts the popup above the anchor. The x
     * offset centres it on the anchor in LTR: content 400 and anchor 200 give -(400-200)/2 = -100.
     * The offset sign flips for RTL.
     */
    public void showLaserTipsPopup() {
        tipsPopup = new TipsPopupView(context);
        tipsPopup.setContentView(R.layout.callout_laser_tips_popup);
        tipsPopup.setGravity(Gravity.BOTTOM);
        Size size = tipsPopup.getContentSize();
        if (CommonUtils.isRtlLayout()) {
            tipsPopup.setOffset(CommonUtils.dpToPx(40.0f));
            tipsPopup.showAsDropDown(anchorView,
                    -(size.getWidth() + anchorView.getMeasuredWidth()) / 2,
                    -(anchorView.getMeasuredHeight() + tipsPopup.getArrowHeight() + size.getHeight()));
        } else {
            tipsPopup.setOffset(CommonUtils.dpToPx(40.0f) * -1);
            tipsPopup.showAsDropDown(anchorView,
                    -(size.getWidth() - anchorView.getMeasuredWidth()) / 2,
                    -(anchorView.getMeasuredHeight() + tipsPopup.getArrowHeight() + size.getHeight()));
        }

        // Applied after showAsDropDown, to the popup just created, because setWindowTitle reads
        // from tipsPopup.
        setWindowTitle("VTipsPopupWindowVie");

    }

    /**
     * Same construction as showLaserTipsPopup, but with TOP gravity, a 6 dp offset and a y offset
     * of 0, so the popup is shown without lifting it above the anchor.
     */
    public void showFountainTipsPopup() {
        tipsPopup = new TipsPopupView(context);
        tipsPopup.setContentView(R.layout.callout_fountain_tips_popup);
        tipsPopup.setGravity(Gravity.TOP);

        Size size = tipsPopup.getContentSize();
        if (CommonUtils.isRtlLayout()) {
            tipsPopup.setOffset(CommonUtils.dpToPx(6.0f));
            tipsPopup.showAsDropDown(anchorView,
                    -(size.getWidth() + anchorView.getMeasuredWidth()) / 2,
                    0);
        } else {
            tipsPopup.setOffset(CommonUtils.dpToPx(6.0f) * -1);
            tipsPopup.showAsDropDown(anchorView,
                    -(size.getWidth() - anchorView.getMeasuredWidth()) / 2,
                    0);
        }
        setWindowTitle("VTipsPopupWindowVie");

    }

    /**
     * Runs for the view matched by TapGestureListener and dispatches on its id. Ids that match no
     * case are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.laser_pointer:
                DebugLogger.logWithTag(TAG, "clickLaserPointer");
                handleLaserPointerClick();
                break;
            case R.id.fountain_pen:
                DebugLogger.logWithTag(TAG, "clickFountainPen");
                handleFountainPenClick();
                break;
            case R.id.callout_close:
                DebugLogger.logWithTag(TAG, "close callout tools");
                AnimatorSet animatorSet = new AnimatorSet();
                View targetView = null;
                // When the pen sub-panel is expanded, the whole options view shrinks and fades;
                // otherwise only the anchor bar does.
                if (subPanelView != null && subPanelView.getVisibility() == View.VISIBLE) {
                    targetView = optionsView;
                } else {
                    targetView = anchorView;
                }
                targetView.setPivotX(targetView.getMeasuredWidth() / 2);
                targetView.setPivotY(targetView.getMeasuredHeight() / 2);
                ObjectAnimator scaleXanimator = AnimationUtils2.createScaleXAnimator(
                        targetView, 1f, 0.8f,
                        ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));

                ObjectAnimator scaleYanimator = AnimationUtils2.createScaleYAnimator(
                        targetView, 1f, 0.8f,
                        ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));
                ObjectAnimator alphaAnimator = AnimationUtils2.createAlphaAnimator(
                        targetView,
                        1f, 0f,
                        ANIM_DURATION_MS, AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));

                // The callout is cleared and pen mode exited only when the close animation ends,
                // so the shrink remains visible until then.
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation, boolean isReverse) {
                        calloutManager.clear();
                        penManager.exit();
                    }
                });
                animatorSet.playTogether(alphaAnimator, scaleXanimator, scaleYanimator);
                animatorSet.start();

                EventTracker.trackTraceEvent(EVENT_ID_CALLOUT_TOOLS_CLICK, new CalloutToolsItemClickBean(PARAM_CALLOUT_TOOLS_CLICK_CLOSE));
                break;
            case R.id.reset_fountain_pen:
                DebugLogger.logWithTag(TAG, "resetFountainPen");
                resetPenToDefault();
                break;
            // Each colour case follows the same pattern: select its own swatch, unselect the
            // others, show reset as unpressed, tint the fountain icon to match, and push the
            // colour to penManager.
            case R.id.black_pen:
                DebugLogger.logWithTag(TAG, "change to black pen");
                resetView.setImageResource(R.drawable.tools_reset_btn);
                yellowPenView.setImageResource(R.drawable.pen_yellow_normal);
                bluePenView.setImageResource(R.drawable.pen_blue_normal);
                blackPenView.setImageResource(R.drawable.pen_black_selected);
                fountainPenView.setImageResource(R.drawable.fountain_pen_selected_black);
                penManager.setPenColor(getContext().getColor(R.color.pen_black));
                break;
            case R.id.blue_pen:
                DebugLogger.logWithTag(TAG, "change to blue pen");
                resetView.setImageResource(R.drawable.tools_reset_btn);
                yellowPenView.setImageResource(R.drawable.pen_yellow_normal);
                bluePenView.setImageResource(R.drawable.pen_blue_selected);
                blackPenView.setImageResource(R.drawable.pen_black_normal);
                fountainPenView.setImageResource(R.drawable.fountain_pen_selected_blue);
                penManager.setPenColor(getContext().getColor(R.color.pen_blue));
                break;
            case R.id.yellow_pen:
                DebugLogger.logWithTag(TAG, "change to yellow pen");
                yellowPenView.setImageResource(R.drawable.pen_yellow_selected);
                resetView.setImageResource(R.drawable.tools_reset_btn);
                bluePenView.setImageResource(R.drawable.pen_blue_normal);
                blackPenView.setImageResource(R.drawable.pen_black_normal);
                fountainPenView.setImageResource(R.drawable.fountain_pen_selected_yellow);
                penManager.setPenColor(getContext().getColor(R.color.pen_yellow));
                break;
            // Undo and redo only forward to penManager. Their button images change only through
            // setUndoButtonState and setRedoButtonState.
            case R.id.about_to_undo:
                DebugLogger.logWithTag(TAG, "undo()");
                penManager.undo();
                break;
            case R.id.about_to_redo:
                DebugLogger.logWithTag(TAG, "redo()");
                penManager.redo();
                break;
            default:
                break;
        }
    }

    /**
     * On a configuration change, the callout and pen mode are torn down, then rebuilt only when no
     * note is waiting and the keyguard is unlocked. If the callout was showing while locked, the
     * wake-check flag is set instead.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils2.debug(TAG, " CalloutToolsView onConfigurationChanged ");
        // Read before clear() so the flag reflects whether the callout was shown before teardown.
        boolean isShown = calloutManager.isShown();
        calloutManager.clear();
        penManager.exit();
        boolean isLocked = SystemServicesProxy.getInstance(context).isKeyguardLocked();
        if (isLocked && isShown) {
            UpnpApplication.getInstance().setNeedsWakeCheckFlag(true);
        }

        if (!UpnpApplication.getInstance().isNoteWaiting() && !isLocked) {
            CalloutManager.getInstance(context).refresh();
            DocumentManager.getInstance(context).prepare();
        }
    }

    /**
     * Caches every child view that the click, touch and animation code dereferences, sends the
     * start tracking event, and then opens in laser mode. The mode entry itself is deferred by
     * handleLaserPointerClick, but the pen is enabled immediately.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        laserPointerView = (ImageView) findViewById(R.id.laser_pointer);
        fountainPenView = (ImageView) findViewById(R.id.fountain_pen);
        closeView = (ImageView) findViewById(R.id.callout_close);
        resetView = (ImageView) findViewById(R.id.reset_fountain_pen);

        bluePenView = (ImageView) findViewById(R.id.blue_pen);
        yellowPenView = (ImageView) findViewById(R.id.yellow_pen);
        blackPenView = (ImageView) findViewById(R.id.black_pen);

        undoView = (ImageView) findViewById(R.id.about_to_undo);
        redoView = (ImageView) findViewById(R.id.about_to_redo);
        anchorView = findViewById(R.id.fountain_pen_anchor);
        subPanelView = findViewById(R.id.fountain_pen_options_panel);
        optionsView = findViewById(R.id.fountain_pen_options);

        EventTracker.trackTraceEvent(EVENT_ID_START_CALLOUT, null);

        handleLaserPointerClick();
        DocumentManager.getInstance(context).setPenEnabled(true);
    }

    /**
     * With touch exploration on, a touch arrives as a hover. Enter, move and exit are mapped to
     * down, move and up so onTouchEvent can drag and tap as usual. The original action is put back
     * before the superclass sees the event.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        LogUtils2.debug(TAG, "onHoverEvent action = " + event.getAction());

        final AccessibilityManager accessibilityManager = (AccessibilityManager)
                getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled()) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    event.setAction(MotionEvent.ACTION_DOWN);
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    event.setAction(MotionEvent.ACTION_MOVE);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    event.setAction(MotionEvent.ACTION_UP);
                    break;
                default:
                    break;
            }

            onTouchEvent(event);
            // Put the event back to normal.
            event.setAction(action);
        }
        return super.onHoverEvent(event);
    }

    /**
     * Consumes every event by returning true, so the gesture detector and slideAnimator see the
     * whole gesture. Every event is added to slideAnimator before the switch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        slideAnimator.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!touchInsideTools) {
                    break;
                }
                // A drag starts once travel on either axis exceeds the slop. For example, with
                // slop 24, moving from (100,40) to (110,70) gives dy 30, which starts the slide.
                if (Math.abs(x - touchDownX) > touchSlop
                        || Math.abs(y - touchDownY) > touchSlop) {
                    slideAnimator.startSlide();
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // The touch offset from the window's layout origin is measured in raw screen
                // coordinates, so the slide can keep the finger at the same point of the window.
                float windowTouchX = Math.abs(event.getRawX() - windowParams.x);
                float windowTouchY = Math.abs(event.getRawY() - windowParams.y);
                slideAnimator.setTouchOffset(windowTouchX, windowTouchY);

                touchDownX = x;
                touchDownY = y;

                int viewLeft[] = new int[2];
                this.getLocationInWindow(viewLeft);
                final int rootViewLeft = viewLeft[0];

                int viewTop[] = new int[2];
                anchorView.getLocationInWindow(viewTop);
                final int contentViewTop = viewTop[1];

                // When the sub-panel is expanded, the bar-bounds check is skipped and
                // touchInsideTools keeps its last value, which is true after any finished gesture.
                if (subPanelView.getVisibility() == View.VISIBLE) {
                    onExpandedTouchDown();
                    break;
                }

                // Only a press on the tools bar itself may drag the window.
                if (touchDownX >= rootViewLeft
                        && touchDownX <= rootViewLeft + getMeasuredWidth()
                        && touchDownY >= contentViewTop
                        && touchDownY <= contentViewTop + anchorView.getMeasuredHeight()) {
                    touchInsideTools = true;
                } else {
                    touchInsideTools = false;
                }
                onCollapsedTouchDown();
                break;
            // Up and cancel both end the slide and rearm the flags for the next gesture.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                slideAnimator.stopSlide();
                touchInsideTools = true;
                touchArmed = true;
                break;

            default:
                break;
        }

        lastTouchX = x;
        lastTouchY = y;

        // Runs after the switch, so taps are detected on every event, including ones that began
        // outside the bar.
        gestureDetector.onTouchEvent(event);

        return true;
    }

    /**
     * The null check covers calls made before onFinishInflate has cached the redo view.
     */
    public void setRedoButtonState(boolean enabled) {
        if (redoView != null) {
            redoView.setImageResource(enabled ? R.drawable.about_to_redo_btn : R.drawable.about_to_redo_btn_unenable);
        }
    }

    /**
     * Alpha goes back to 1 on show, so a view left transparent by fadeOutAt is not made visible
     * but invisible.
     */
    public void setToolsViewVisible(int visibility) {
        if (visibility == View.VISIBLE) {
            setAlpha(1.0f);
        }
        setVisibility(visibility);
    }

    public void setUndoButtonState(boolean enabled) {
        if (undoView != null) {
            undoView.setImageResource(enabled ? R.drawable.about_to_undo_btn : R.drawable.about_to_undo_btn_unenable);
        }
    }

    // Dispatches taps to the tool icons by hit-testing their bounds.
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Rebuilds the tappable list on each tap. Close, laser and fountain come first, and the
         * sub-panel icons are added only while the sub-panel is visible, so hidden icons never
         * match. The loop stops at the first item whose bounds contain the tap, inclusively, so
         * one tap calls onClick at most once.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LogUtils2.debug(LOG_TAG, "onSingleTapUp " + e.getX() + " y " + e.getY());

            tappedViews.clear();

            tappedViews.add(CalloutItemFactory.createItem(closeView));
            tappedViews.add(CalloutItemFactory.createItem(laserPointerView));
            tappedViews.add(CalloutItemFactory.createItem(fountainPenView));

            if (subPanelView != null && subPanelView.getVisibility() == View.VISIBLE) {
                tappedViews.add(CalloutItemFactory.createItem(resetView));
                tappedViews.add(CalloutItemFactory.createItem(bluePenView));
                tappedViews.add(CalloutItemFactory.createItem(yellowPenView));
                tappedViews.add(CalloutItemFactory.createItem(blackPenView));
                tappedViews.add(CalloutItemFactory.createItem(undoView));
                tappedViews.add(CalloutItemFactory.createItem(redoView));
            }

            for (CalloutItem item :tappedViews) {
                LogUtils2.debug(LOG_TAG, "onSingleTapUp " + item.toString());
                if (e.getY() < item.getTop() || e.getY() > item.getBottom()) {
                    continue;
                }
                if (e.getX() < item.getLeft() || e.getX() > item.getRight()) {
                    continue;
                }
                LogUtils2.debug(LOG_TAG, "onClick :" + item);
                onClick(item.getView());
                break;
            }
            return super.onSingleTapUp(e);
        }
    }
}
