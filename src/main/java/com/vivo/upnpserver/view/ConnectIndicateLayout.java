/*
 * Drives a connection indicator built from inflated child views: two arrows, two dots, a status
 * icon and a check icon, all moved with property animators. After inflation the views are bound
 * and the reusable arrow animators are built, so all play methods depend on that having happened.
 * A Timer fires a TickTask every 1260 ms, and each task posts a TickRunnable to a Handler. The
 * Handler is created during inflation, so the runnable runs on that thread. Ticking runs until
 * stopTicking, which only takes effect while a connect state of zero or more is set and ticking
 * has not already been stopped.
 */
package com.vivo.upnpserver.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eftimoff.androipathview.PathView;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectIndicateLayout extends RelativeLayout {

    LinearLayout container;
    ImageView leftArrow;
    ImageView rightArrow;
    ImageView topDot;
    ImageView bottomDot;
    ImageView checkIcon;
    ImageView statusIcon;
    PathView topPath;
    PathView bottomPath;
    ConnectDotsView dotsView;

    /**
     * Horizontal travel used by every arrow animation, resolved once from 7dp when the view is
     * constructed.
     */
    final float offsetPx = CommonUtils.dpToPx(7.0f);
    private AnimatorSet leftArrowSet;
    private AnimatorSet rightArrowSet;
    private ObjectAnimator leftLoopAnimator;
    private ObjectAnimator rightLoopAnimator;

    private TickTask tickTask;
    Timer timer;
    Handler handler;
    /**
     * Stays -1 until setConnectState is called. isActive treats any negative value as not
     * connected.
     */
    int connectState = -1;
    /**
     * Set only by stopTicking and never cleared, so once true, startTicking can no longer schedule
     * work on this instance.
     */
    boolean stopped = false;
    ConnectStateListener connectListener;

    public ConnectIndicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        initAnimators();
    }

    public void setConnectListener(ConnectStateListener connectListener) {
        this.connectListener = connectListener;
    }

    public void setConnectState(int state) {
        this.connectState = state;
    }

    private void initAnimators() {
        // Non-daemon timer thread. TickTask runs on it, which is why ticks are posted through
        // handler instead of touching views directly.
        timer = new Timer(false);
        // Bound to the looper of the thread running onFinishInflate, so posted TickRunnables run
        // there.
        handler = new Handler();
        leftArrowSet = createArrowSet(leftArrow, 0, -offsetPx);
        rightArrowSet = createArrowSet(rightArrow, 0, offsetPx);

        // Shared by both 850 ms loop animators.
        Interpolator linear = AnimationUtils2.createBezierInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
        leftLoopAnimator = AnimationUtils2.createTranslateXAnimator(leftArrow, -offsetPx, 0.0f, 850L, null);
        leftLoopAnimator.setInterpolator(linear);
        rightLoopAnimator = AnimationUtils2.createTranslateXAnimator(rightArrow, offsetPx, 0.0f, 850L, null);
        rightLoopAnimator.setInterpolator(linear);
    }

    private void bindViews() {
        leftArrow = (ImageView) findViewById(R.id.left_arrow);
        rightArrow = (ImageView) findViewById(R.id.right_arrow);
        checkIcon = (ImageView) findViewById(R.id.check_icon);
        topDot = (ImageView) findViewById(R.id.top_dot);
        bottomDot = (ImageView) findViewById(R.id.bottom_dot);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        container = (LinearLayout) findViewById(R.id.container);
        topPath = (PathView) findViewById(R.id.top_path);
        bottomPath = (PathView) findViewById(R.id.bottom_path);
        dotsView = (ConnectDotsView) findViewById(R.id.connect_dots_view);
    }

    private void cancelArrowSets() {
        // The isRunning checks limit cancel to sets still in progress, so playArrowAnimation can
        // restart them cleanly each time.
        if (leftArrowSet.isRunning()) leftArrowSet.cancel();
        if (rightArrowSet.isRunning()) rightArrowSet.cancel();
    }

    /**
     * Timeline in ms: both arrows move for 700. The status icon fades in from 600 to 900. It then
     * wobbles 0 to 15 to -15 to 0 degrees in three 100 ms steps from 700 to 1000.
     */
    public void playShakeAnimation() {
        long duration = 700;
        ObjectAnimator leftAnim =
                AnimationUtils2.createTranslateXAnimator(leftArrow, -offsetPx, 0, duration, null);
        leftAnim.setInterpolator(AnimationUtils2.createBezierInterpolator(0.25f, 0.33f, 0.67f, 1.0f));
        ObjectAnimator rightAnim =
                AnimationUtils2.createTranslateXAnimator(rightArrow, offsetPx, 0, duration, null);
        rightAnim.setInterpolator(AnimationUtils2.createBezierInterpolator(0.25f, 0.33f, 0.67f, 1.0f));

        // Alpha is zeroed before making the icon visible so it does not show at full opacity
        // during the 600 ms fade delay.
        statusIcon.setAlpha(0.0f);
        statusIcon.setVisibility(View.VISIBLE);
        ObjectAnimator statusIconFadeAnim =
                AnimationUtils2.createAlphaAnimator(statusIcon, 0.0f, 1.0f, 300L, null);
        statusIconFadeAnim.setStartDelay(600L);

        float dotsOffset = CommonUtils.dpToPx(4.5f);
        Interpolator interpolator = AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
        // The dot animators are not started here. They are only handed to the listener on the last
        // rotation step, together with their interpolator.
        ObjectAnimator topDotMoveAnim =
                AnimationUtils2.createTranslateYAnimator(topDot, 0.0f, -dotsOffset, 250L, null);
        topDotMoveAnim.setInterpolator(interpolator);
        ObjectAnimator bottomDotMoveAnim =
                AnimationUtils2.createTranslateYAnimator(bottomDot, 0.0f, dotsOffset, 250L, null);
        bottomDotMoveAnim.setInterpolator(interpolator);
        bottomDotMoveAnim.addListener(new DotsEndListener(this));

        Interpolator rotateInterpolator = AnimationUtils2.createBezierInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
        long durationForEachStep = 100L;
        ObjectAnimator rotateFirstStepAnim = ObjectAnimator.ofFloat(statusIcon, "rotation", 0, 15.0f).setDuration(durationForEachStep);
        ObjectAnimator rotateSecondStepAnim = ObjectAnimator.ofFloat(statusIcon, "rotation", 15.0f, -15.0f).setDuration(durationForEachStep);
        ObjectAnimator rotateThirdStepAnim = ObjectAnimator.ofFloat(statusIcon, "rotation", -15.0f, 0.0f).setDuration(durationForEachStep);
        rotateFirstStepAnim.setInterpolator(rotateInterpolator);
        rotateSecondStepAnim.setInterpolator(rotateInterpolator);
        rotateThirdStepAnim.setInterpolator(rotateInterpolator);
        rotateFirstStepAnim.addListener(new ShakeStartListener(this));
        // Attached to the third step so it fires at the end of the wobble rather than when the set
        // starts.
        rotateThirdStepAnim.addListener(new ShakeChainListener(this,
                topDotMoveAnim, bottomDotMoveAnim, interpolator));
        AnimatorSet rotateAnims = new AnimatorSet();
        rotateAnims.playSequentially(rotateFirstStepAnim,
                rotateSecondStepAnim, rotateThirdStepAnim);
        rotateAnims.setStartDelay(700L);

        leftAnim.start();
        rightAnim.start();
        statusIconFadeAnim.start();
        rotateAnims.start();
    }

    /**
     * Both arrows travel from their offset positions past centre by 1.6dp, so each crosses 1.6dp
     * onto the other side in 250 ms. The check icon fades in from 700 to 1000 ms, and both
     * listeners hang on that fade.
     */
    public void playCheckAnimation() {
        long duration = 250L;
        float arrowMoveV = CommonUtils.dpToPx(1.6f);
        Interpolator interpolator = AnimationUtils2.createBezierInterpolator(0.57f, 0.0f, 1.0f, 1.0f);
        ObjectAnimator leftAnim = AnimationUtils2.createTranslateXAnimator(leftArrow, -offsetPx, arrowMoveV, duration, null);
        leftAnim.setInterpolator(interpolator);
        ObjectAnimator rightAnim = AnimationUtils2.createTranslateXAnimator(rightArrow, offsetPx, -arrowMoveV, duration, null);
        rightAnim.setInterpolator(interpolator);

        ObjectAnimator checkAnim = AnimationUtils2.createAlphaAnimator(checkIcon, 0.0f, 1.0f, 300L, null);
        checkAnim.setInterpolator(AnimationUtils2.createBezierInterpolator(0.17f, 0.17f, 0.67f, 1.0f));
        checkAnim.setStartDelay(700L);
        checkAnim.addListener(new ArrowsFadeListener(this));
        checkAnim.addListener(new FinishListener(this));

        leftAnim.start();
        rightAnim.start();
        checkAnim.start();

    }

    /**
     * The loop animators run 0 to 850 ms. Each arrow set waits 550 ms and then spends 3 × 100 ms
     * rotating, so its 400 ms slide starts at 850 ms, just as the loop ends. The whole run
     * finishes at 1250 ms, inside one 1260 ms tick period.
     */
    public void playArrowAnimation() {
        cancelArrowSets();
        leftLoopAnimator.start();
        rightLoopAnimator.start();
        leftArrowSet.start();
        rightArrowSet.start();
    }

    public void fadeInArrows() {
        long duration = 150L;
        ObjectAnimator leftArrowAnim = AnimationUtils2.createAlphaAnimator(leftArrow, 0.0f, 1.0f, duration, null);
        ObjectAnimator rightArrowAnim = AnimationUtils2.createAlphaAnimator(rightArrow, 0.0f, 1.0f, duration, null);
        leftArrowAnim.start();
        rightArrowAnim.start();
    }

    /**
     * Any previous task is cancelled first so only one repeating task is scheduled. The first run
     * has delay 0 and the next runs every 1260 ms. The timer null check also keeps schedule from
     * running on a timer that stopTicking cancelled and cleared.
     */
    public void startTicking() {
        if (!stopped && timer != null) {
            if (tickTask != null) {
                tickTask.cancel();
            }
            tickTask = new TickTask();
            timer.schedule(tickTask, 0, 1260L);
        }
    }

    public void stopTicking() {
        // With connectState still -1 this does nothing: the timer is left running and stopped
        // stays false.
        if (isActive()) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            stopped = true;
        }
    }

    /**
     * Builds a set that plays, in order, three 100 ms rotation steps (0 to 8, 8 to -8, -8 to 0
     * degrees) and then a 400 ms slide. It is called with 0 and ±offsetPx, so the slide moves the
     * arrow outward. The 550 ms start delay applies before the first rotation.
     */
    private AnimatorSet createArrowSet(View v, float startLeft, float endLeft) {
        AnimatorSet arrowSet = new AnimatorSet();
        ObjectAnimator moveAnim = AnimationUtils2.createTranslateXAnimator(v, startLeft, endLeft, 400L, null);
        moveAnim.setInterpolator(AnimationUtils2.createBezierInterpolator(0.1f, 0.59f, 0.25f, 1.0f));

        long duration = 100L;
        ObjectAnimator rotate1 = ObjectAnimator.ofFloat(v, "rotation", 0.0f, 8.0f).setDuration(duration);
        ObjectAnimator rotate2 = ObjectAnimator.ofFloat(v, "rotation", 8.0f, -8.0f).setDuration(duration);
        ObjectAnimator rotate3 = ObjectAnimator.ofFloat(v, "rotation", -8.0f, 0.0f).setDuration(duration);

        arrowSet.playSequentially(rotate1, rotate2, rotate3, moveAnim);
        arrowSet.setStartDelay(550L);
        return arrowSet;
    }

    /**
     * For example, state 0 with stopped false is active, while state -1 is never active.
     */
    public boolean isActive() {
        return connectState >= 0 && !stopped;
    }

    //-----Inner classes.
    public interface ConnectStateListener {
        void onConnectStart();

        void onConnectStop();
    }

    /**
     * Runs on the Timer thread. It only posts to handler, so all tick work happens on the
     * handler's thread.
     */
    class TickTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new TickRunnable(ConnectIndicateLayout.this));
        }
    }

}
