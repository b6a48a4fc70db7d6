/*
 * Draggable, accessible view for the idle floating ball, which hands touches and configuration
 * changes to a FloatingBallManager. The manager is set through setFloatingBallManager and must be
 * in place before any touch or configuration change arrives. Touch handling follows raw screen
 * coordinates, turns moves past the touch slop into nudges and ends each gesture with
 * upOrCancelIdleView. A GestureDetector fed with each processed event turns taps into clicks on
 * the ClickListener. Orientation and fold state live in orientation and foldScreenState, which are
 * shared by the view's onConfigurationChanged and by the orientationListener installed on the
 * application.
 */
package com.vivo.upnpserver.view.floatingball.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.AccessibilityUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.UpnpUtils;

import screen.OrientationUtil;

import app.floatball.FloatingBallManager;

import displayutil.DisplayInfo2;

import s9.OrientationListener;

public class FloatingBallIdleView extends FrameLayout {
    private static final String TAG = "FloatingBallIdleView";
    private float alpha;
    private ClickListener clickListener;
    /**
     * Raw position of the last ACTION_DOWN; the drag threshold is measured from this point, not
     * from the previous event.
     */
    private int downX;
    private int downY;
    private GestureDetector gestureDetector;
    private boolean hasDragged;
    private FloatingBallManager floatingBallManager;
    /**
     * Raw position of the previous processed event, used for per-move deltas; updated at the end
     * of each touch event that is not swallowed during animation.
     */
    private int lastRawX;
    private int lastRawY;
    /**
     * Time in ms of the previous tap made while accessibility is on; -1 until the first such tap.
     */
    private long lastTapTime;
    private int touchSlop;
    /**
     * -1 means unknown, and both change handlers skip onConfigurationChanged while it is -1.
     */
    private int orientation;
    /**
     * 1 when isNexFoldAsPad is true, otherwise 0; a change between the two triggers
     * onFoldScreenFlip.
     */
    private int foldScreenState;
    /**
     * Cleared on ACTION_DOWN by the position check, reset to true on UP and CANCEL, and passed
     * into each nudge and each upOrCancelIdleView call.
     */
    private boolean isDragAllowed;
    /**
     * Starts at 0, so the first accessibility click passes the 500 ms debounce.
     */
    private long lastAccessibilityClickTime;


    private boolean isPendingTap;

    /**
     * Message 2 is scheduled from ACTION_UP and reads the content description aloud through
     * AccessibilityUtils.
     */
    private Handler hintHandler = new Handler(Looper.getMainLooper()) {
        @Override // android.os.Handler
        public void handleMessage(Message message) {
            if (message.what == 2) {
                String string = UpnpApplication.getInstance().getString(R.string.floating_ball_content_description);
                AccessibilityUtils.sendAnnouncement(FloatingBallIdleView.this, string);
            }
        }
    };
    private OrientationListener orientationListener = new OrientationListener() {
        @Override // s9.OrientationListener
        public void onOrientationChanged(Configuration configuration) {
            Logger2.i(FloatingBallIdleView.TAG, " FloatingBallIdleView IFloatingBallDirectionChanged mOrientation:" + FloatingBallIdleView.this.orientation + ",newConfig.orientation:" + configuration.orientation);
            // On a folded flip device the callback returns before orientation is updated, so the
            // next unfolded callback compares against the last value seen before folding.
            if (UpnpUtils.isFlipDevice() && UpnpApplication.getInstance().isFoldedState()) {
                return;
            }
            int nexFoldScreenState = UpnpUtils.isNexFoldAsPad() ? 1 : 0;
            // For example, orientation 1 with an incoming 2 calls onConfigurationChanged; if both
            // are 1 but foldScreenState goes from 0 to 1, onFoldScreenFlip is called instead. Only
            // one of the two ever runs per callback.
            if (FloatingBallIdleView.this.orientation != -1 && FloatingBallIdleView.this.orientation != configuration.orientation) {
                Logger2.i(FloatingBallIdleView.TAG, " FloatingBallIdleView onConfigurationChanged");
                FloatingBallIdleView.this.foldScreenState = nexFoldScreenState;
                FloatingBallIdleView.this.floatingBallManager.onConfigurationChanged();
            } else if (nexFoldScreenState != FloatingBallIdleView.this.foldScreenState) {
                Logger2.i(FloatingBallIdleView.TAG, " FloatingBallIdleView onConfigurationChanged IsNexFoldScreen change:" + nexFoldScreenState);
                FloatingBallIdleView.this.foldScreenState = nexFoldScreenState;
                FloatingBallIdleView.this.floatingBallManager.onFoldScreenFlip();
            }
            FloatingBallIdleView.this.orientation = configuration.orientation;
        }
    };

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        GestureListener() {
        }

        @Override // android.view.GestureDetector.OnGestureListener
        public void onLongPress(MotionEvent motionEvent) {
            Logger2.i(FloatingBallIdleView.TAG, "onLongPress");
            super.onLongPress(motionEvent);
        }

        @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            Logger2.i(FloatingBallIdleView.TAG, "onSingleTapUp");
            // With accessibility off, the click fires on single tap up; with it on, only
            // onDoubleTap fires it, so each mode has exactly one tap gesture that clicks.
            if (!AccessibilityUtils.isAccessibilityEnabled() && FloatingBallIdleView.this.clickListener != null) {
                FloatingBallIdleView.this.clickListener.onClick();
            }
            return super.onSingleTapUp(motionEvent);
        }

        @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
        public boolean onDoubleTap(MotionEvent motionEvent) {
            Logger2.i(FloatingBallIdleView.TAG, "onDoubleTap");
            if (AccessibilityUtils.isAccessibilityEnabled() && FloatingBallIdleView.this.clickListener != null) {
                FloatingBallIdleView.this.clickListener.onClick();
            }
            // Returning true consumes the double tap, so the detector does not handle it any
            // further.
            return true;
        }

        @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            Logger2.i(FloatingBallIdleView.TAG, "onSingleTapConfirmed");
            return true;
        }
    }

    public interface ClickListener {
        void onClick();
    }

    public FloatingBallIdleView(Context context, ClickListener clickListener) {
        super(context);
        this.isPendingTap = false;
        this.alpha = 1.0f;
        this.lastTapTime = -1L;
        this.orientation = -1;
        this.foldScreenState = 0;
        this.isDragAllowed = true;
        this.lastAccessibilityClickTime = 0L;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.gestureDetector = new GestureDetector(context, new GestureListener());
        this.clickListener = clickListener;
        this.foldScreenState = UpnpUtils.isNexFoldAsPad() ? 1 : 0;
        this.orientation = context.getResources().getConfiguration().orientation;
        // The service's onDestroy clears this listener by passing null.
        UpnpApplication.getInstance().setConfigChangeListener(this.orientationListener);
    }

    @Override // android.view.View
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Logger2.i(TAG, " FloatingBallIdleView onConfigurationChanged mOrientation:" + this.orientation + ",newConfig.orientation:" + configuration.orientation);
        // Only pad-like fold states and tablets handle configuration here; on other devices the
        // override just calls super.
        if (UpnpUtils.isNexFoldAsPad() || UpnpUtils.isTabletDevice()) {
            Logger2.debug(TAG, "onConfigurationChanged isSplitSupported");
            int rotation = ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay().getRotation();
            // Rotations 1 and 3 are 90° and 270°, so for example a tablet turned to 90° gets
            // orientation 2 (landscape) written into the passed configuration, whatever it held
            // before, and 0° or 180° gives 1 (portrait).
            boolean z = rotation == 3 || rotation == 1;
            Logger2.debug(TAG, "onConfigurationChanged rotationLandScape : " + z);
            // Derive the orientation from the display rotation
            if (z) {
                configuration.orientation = 2;
            } else {
                configuration.orientation = 1;
            }
            int nexFoldScreenState = UpnpUtils.isNexFoldAsPad() ? 1 : 0;
            Logger2.debug(TAG, "onConfigurationChanged tmpNexScreen : " + nexFoldScreenState + " mIsNexFoldScreenAsPad : " + this.foldScreenState);
            // The orientation path runs only while the fold state is unchanged and orientation is
            // known, so it cannot run in the same call as the fold-flip path below.
            if (nexFoldScreenState == this.foldScreenState && this.orientation != -1 && this.orientation != configuration.orientation) {
                this.floatingBallManager.onConfigurationChanged();
            }
            if (nexFoldScreenState != this.foldScreenState) {
                this.foldScreenState = nexFoldScreenState;
                DisplayInfo2.getInstance(UpnpApplication.getInstance()).refresh(UpnpApplication.getInstance());
                this.floatingBallManager.onFoldScreenFlip();
            }
            this.orientation = configuration.orientation;
            Logger2.debug(TAG, "onConfigurationChanged over mOrientation : " + this.orientation);
        }
    }

    @Override // android.view.View
    public boolean onHoverEvent(MotionEvent motionEvent) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService("accessibility");
        // With touch exploration on, hover events are handled as touch events
        if (accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled()) {
            int action = motionEvent.getAction();
            // Hover move (7) becomes MOVE (2), hover enter (9) becomes DOWN (0) and hover exit
            // (10) becomes UP (1); any other action reaches onTouchEvent unchanged.
            if (action != 7) {
                if (action != 9) {
                    if (action == 10) {
                        motionEvent.setAction(1);
                    }
                } else {
                    motionEvent.setAction(0);
                }
            } else {
                motionEvent.setAction(2);
            }
            onTouchEvent(motionEvent);
            // The original action is restored, so super.onHoverEvent still sees a hover event.
            motionEvent.setAction(action);
        }
        return super.onHoverEvent(motionEvent);
    }

    @Override // android.view.View
    public void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(accessibilityEvent);
        accessibilityEvent.setContentDescription(UpnpApplication.getInstance().getString(R.string.floating_ball_content_description));
    }

    @Override // android.view.View
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
        // Advertising ACTION_CLICK lets accessibility services offer a click, which arrives in
        // performAccessibilityAction.
        accessibilityNodeInfo.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
        accessibilityNodeInfo.setClickable(true);
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // While the manager animates, every event is consumed and ignored; lastRawX, lastRawY and
        // the gesture detector are not updated.
        if (this.floatingBallManager.isAnimating()) {
            return true;
        }
        int rawX = (int) motionEvent.getRawX();
        int rawY = (int) motionEvent.getRawY();
        int actionMasked = motionEvent.getActionMasked();
        // Masked actions 0 to 3 are DOWN, UP, MOVE and CANCEL; any other action only updates
        // lastRawX, lastRawY and the detector.
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked != 2) {
                    if (actionMasked == 3) {
                        Logger2.debug(TAG, "onTouchEvent ACTION_CANCEL mHasDragged : " + this.hasDragged);
                        // Only CANCEL unlocks the position and snaps to the screen edge, and only
                        // after a drag; UP does neither in this method.
                        this.floatingBallManager.upOrCancelIdleView(this.isDragAllowed);
                        if (this.hasDragged) {
                            this.floatingBallManager.unlockPosition();
                            this.floatingBallManager.adjustToScreenEdge(true, -1);
                        }
                        this.isDragAllowed = true;
                    }
                } else {
                    // For example, with touchSlop 8 and DOWN at (100,200), a move to (105,210)
                    // passes because |210−200| = 10 > 8, and the nudge gets the delta from the
                    // previous event, not from DOWN.
                    int i = rawX - this.lastRawX;
                    int i2 = rawY - this.lastRawY;
                    if (Math.abs(rawX - this.downX) > this.touchSlop || Math.abs(rawY - this.downY) > this.touchSlop) {
                        // lastRawX still holds the previous event's x here, because it is updated
                        // only after the switch.
                        this.floatingBallManager.nudgeIdleView(i, i2, this.lastRawX, this.isDragAllowed);
                        this.hasDragged = true;
                    }
                }
            } else {
                this.floatingBallManager.upOrCancelIdleView(this.isDragAllowed);
                if (AccessibilityUtils.isAccessibilityEnabled()) {
                    AccessibilityUtils.requestFocus(this);
                    // For example, taps at 0 and 800 ms: the first schedules an announcement for
                    // 1200 ms, and the second is within 1170 ms, so removeMessages cancels both
                    // pending announcements and neither is spoken.
                    this.hintHandler.sendEmptyMessageDelayed(2, 1200L);
                    long currentTimeMillis = System.currentTimeMillis();
                    // A quick repeated tap cancels the pending announcement
                    if (currentTimeMillis - this.lastTapTime < 1170) {
                        this.hintHandler.removeMessages(2);
                    }
                    this.lastTapTime = currentTimeMillis;
                }
                this.isDragAllowed = true;
            }
        } else {
            this.downX = rawX;
            this.downY = rawY;
            this.hasDragged = false;
            int[] iArr = new int[2];
            getLocationOnScreen(iArr);
            int i3 = iArr[1];
            // When the view's on-screen y equals its window y, dragging is disabled for this
            // gesture. Without earphone or hole-screen support this check applies in any
            // orientation, otherwise only when not in portrait.
            int i4 = ((WindowManager.LayoutParams) getLayoutParams()).y;
            if (!UpnpUtils.isEarPhoneSupported() && !UpnpUtils.isHoleScreen()) {
                if (i3 == i4) {
                    this.isDragAllowed = false;
                }
            } else if (!OrientationUtil.isPortrait(getContext()) && i3 == i4) {
                this.isDragAllowed = false;
            }
        }
        this.lastRawX = rawX;
        this.lastRawY = rawY;
        // Each processed event, including moves that nudge, reaches the detector so that taps are
        // recognised; returning true keeps the rest of the gesture coming to this view.
        this.gestureDetector.onTouchEvent(motionEvent);
        return true;
    }

    @Override // android.view.View
    public boolean performAccessibilityAction(int i, Bundle bundle) {
        if (i == AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId()) {
            long currentTimeMillis = System.currentTimeMillis();
            long j = currentTimeMillis - this.lastAccessibilityClickTime;
            // Debounced by the last accepted click: clicks at 1000, 1300 and 1600 ms fire at 1000
            // and 1600 only. Unlike the gesture path, clickListener is not null-checked here.
            if (j > 500) {
                Logger2.i(TAG, "talkback FloatingBall clicked.");
                this.clickListener.onClick();
                this.lastAccessibilityClickTime = currentTimeMillis;
            }
        }
        // super runs whether or not the click fired, so standard action handling still takes
        // place.
        return super.performAccessibilityAction(i, bundle);
    }

    public void setFloatingBallManager(FloatingBallManager floatingBallManager) {
        // Must be called before any touch or configuration change, because onTouchEvent and
        // onConfigurationChanged use this field without a null check.
        this.floatingBallManager = floatingBallManager;
    }
}
