/*
 * Builds the animation that returns a minimized floating window to the screen edge beside the
 * floating ball. It reads the ball's target position and side, then chains an optional vertical
 * move, a horizontal move 24 px past the target, and a settle to the exact x. Alongside these the
 * side strip widens when the window changes side and then collapses to zero. onEnd forwards
 * completion to the listener held in the params.
 */
package com.vivo.castmodule;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.util.IntProperty;
import android.view.animation.PathInterpolator;

import com.vivo.castmodule.view.floatingball.view.MinimizeBgView;
import com.vivo.castmodule.view.floatingball.view.MinimizeWindowView;
import com.vivo.easy.logger.EasyLog;

import java.util.Optional;

public class DropAnimCreator extends BaseTransitionAnimator {
    private static final String TAG = "DropAnimCreator";
    
    @Override
    public void onEnd(MinimizeAnimationSet.AnimationParams params) {
        // Passes null as the Animator, so the listener must not rely on its argument; a null
        // params or listener is skipped.
        Optional.ofNullable(params).map(item -> item.listener).ifPresent(listener -> listener.onAnimationEnd(null));
    }
    
    @Override
    public void onCancel(MinimizeAnimationSet.AnimationParams params) {
        EasyLog.debug(TAG, "onAnimatorStart is called.");
    }
    
    /**
     * Requires params and params.view to be non-null. Without a floating ball view, position stays
     * at (0, 0) and toSide keeps its incoming value.
     */
    @Override
    protected Animator createAnimator(MinimizeAnimationSet.AnimationParams params) {
        MinimizeWindowView mMinimizeWindowView = params.view;
        MinimizeBgView mMinimizeBgView = mMinimizeWindowView.getMinimizeBgView();
        
        Point position = new Point();
        // Fills position from the ball view and overwrites params.toSide with the ball's current
        // side.
        Optional.ofNullable(FloatingBallManager.getInstance().getFloatingBallView()).ifPresent(win -> {
            win.computePosition(position);
            MinimizeAnimationSet.AnimationParams.Side fromSide = win.isLeftSide() ?  // toSide
                                   MinimizeAnimationSet.AnimationParams.Side.LEFT :
                                   MinimizeAnimationSet.AnimationParams.Side.RIGHT;
            params.toSide = fromSide;
        });
        
        // Vertical travel is only animated when the window's current y differs from the target y.
        boolean needMoveV = mMinimizeWindowView.getWindowParams().y != position.y;
        EasyLog.debug(TAG, "info.mMinimizeWindowView.generateWindowLp().y: " + mMinimizeWindowView.getWindowParams().y + ", position.y: " + position.y);
    
    
        // 侧边的防误触条
        ObjectAnimator anim1 = null;
        // The strip animation to 75 only exists when the window crosses to the other side;
        // getDirectionName comes from the base class.
        if (params.toSide != params.fromSide) {
            anim1 = ObjectAnimator.ofFloat(mMinimizeBgView,
                                           mMinimizeBgView.createProperty(getDirectionName(params)),
                                           75.0f);
            anim1.setInterpolator(new PathInterpolator(0.2f, 0.21f, 0.57f, 0.99f));
            anim1.setDuration(300);
        }
    
        IntProperty propertyX = mMinimizeWindowView.createPositionProperty("x");
        // Overshoots 24 px toward the target edge: with position.x = 100 on the left side the
        // window first goes to 76, and anim4 then settles it back to 100.
        int toX = params.toSide == MinimizeAnimationSet.AnimationParams.Side.LEFT ?
                          position.x - 24 :
                          position.x + 24;
        ObjectAnimator anim2 = ObjectAnimator.ofInt(mMinimizeWindowView, propertyX, toX);
        anim2.setInterpolator(new PathInterpolator(0.2f, 0.21f, 0.57f, 0.99f));
        anim2.setDuration(300);
        
        ObjectAnimator anim3 = null;
        if (needMoveV) {
            IntProperty propertyY = mMinimizeWindowView.createPositionProperty("y");
            anim3 = ObjectAnimator.ofInt(mMinimizeWindowView, propertyY, position.y);
            anim3.setDuration(150);
        }
    
        ObjectAnimator anim4 = ObjectAnimator.ofInt(mMinimizeWindowView, mMinimizeWindowView.createPositionProperty("x"), position.x);
        anim4.setDuration(350);
        anim4.setInterpolator(new PathInterpolator(0.33f, 0.01f, 0.25f, 1));
        
        
        EasyLog.debug(TAG, "info.mDirection: " + params.toSide);
        int toWidth = 0;
        MinimizeAnimationSet.AnimationParams.Side toSide = params.toSide;
        final String direction = toSide == MinimizeAnimationSet.AnimationParams.Side.LEFT ?
                                         "left" : "right";
        // 防误触条从白色区域消失
        ObjectAnimator anim5 = ObjectAnimator.ofFloat(mMinimizeBgView,
                                                      mMinimizeBgView.createProperty(direction),
                                                      toWidth);
        anim5.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
        anim5.setDuration(150);
        
        // anim3, if present, runs first, then anim2; anim1, if present, runs together with anim2,
        // because Builder calls refer to the animator given to play. anim5 and anim4 both start
        // after anim2. Example with all five: 150 + 300 + max(150, 350) = 800 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        if (anim3 != null) {
            animatorSet.play(anim2).after(anim3);
        }
        AnimatorSet.Builder builder = animatorSet.play(anim2).before(anim5);
        if (anim1 != null) {
            builder.before(anim4).with(anim1);
        } else {
            builder.before(anim4);
        }
        return animatorSet;
    }
}
