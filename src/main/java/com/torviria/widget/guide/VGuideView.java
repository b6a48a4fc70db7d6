/*
 * Draws a guide mask with a picture, a text line and a Lottie animation over a container.
 * guideUpdateListener fades the picture, the text and the mask color together from a float
 * animator's value. dismissAnimatorListener takes the view out of its container when the dismiss
 * animation ends, and guideAnimatorListener calls r0 600 ms after the guide animation ends. The
 * constructor loads the animation and reads the mask layout, view ids, text and background color
 * from styled attributes. onDraw paints the mask unless blur is on.
 */
package com.torviria.widget.guide;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.airbnb.lottie.q_2;
import com.vivo.common.core.utils.ReflectionUtils;

import interpolator.InterpolatorUtils;

public class VGuideView extends FrameLayout {
    private final Interpolator interpolator = InterpolatorUtils.create(0.25F, 0.1F, 0.25F, 1.0F);
    private Rect visibleRect;
    private int maskColor;
    private LottieDrawable animation;
    private TextView textView;
    private ImageView pictureView;
    private ViewGroup container;
    private Context context;
    private boolean blurEnabled = false;
    private utils.ActivityUtils blurHelper = null;

    // replays the guide animation shortly after it ends
    private Animator.AnimatorListener guideAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Posting on pictureView runs the call on that view's thread, 600 ms after the end.
            pictureView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animation.r0();
                }
            }, 600L);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    // removes the guide from its container once the dismiss animation ends
    private Animator.AnimatorListener dismissAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // The removal is posted, so it runs after this callback returns rather than while the
            // animator is still dispatching it.
            container.post(new Runnable() {
                @Override
                public void run() {
                    container.removeView(VGuideView.this);
                }
            });
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    private ValueAnimator.AnimatorUpdateListener guideUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // The cast requires a float animator. The value serves as alpha, so it is expected to
            // lie between 0 and 1.
            float alpha = (Float) animator.getAnimatedValue();
            Log.e("testBlur", "mGuideUpdateListener:" + alpha);
            pictureView.setAlpha(alpha);
            textView.setAlpha(alpha);
            // A value of 0.5 halves the background's alpha, so 200 becomes 100 while the RGB bits
            // stay.
            maskColor = withAlpha(maskBackgroundColor, alpha);
            // postInvalidate schedules onDraw, which paints the new mask color.
            postInvalidate();
        }
    };

    private int pictureViewId;
    private int textViewId;
    private CharSequence maskText;
    private int maskLayoutId;
    private int maskBackgroundColor;

    public VGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int withAlpha(int baseColor, float alpha) {
        int a = (int)((float)Color.alpha(baseColor) * alpha);
        int rgb = 0xffffff & baseColor;
        return a << 24 | rgb;
    }

    private LottieDrawable loadAnimation(Context ctx, String animationName) {
        LottieDrawable anim = new LottieDrawable();
        q_2.j(ctx, "flip_default.json");
        // The flip_default.json asset loads asynchronously and the composition is set when loading
        // finishes, so the returned drawable has none until then.
        LottieComposition.Factory.fromAssetFileName(ctx, "flip_default.json", new OnCompositionLoadedListener() {
            public void onCompositionLoaded(@Nullable LottieComposition composition) {
                anim.setComposition(composition);
            }
        });
        return anim;
    }

    private void initView() {
        // FrameLayout skips onDraw unless this flag is cleared.
        this.setWillNotDraw(false);
        this.visibleRect = new Rect();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.blurEnabled) {
            this.blurHelper.release();
        }

    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.animation != null && this.animation.isRunning()) {
            this.animation.q0();
            this.animation.u0();
        }

        if (!this.blurEnabled) {
            // maskColor is 0 until the first fade update, so the mask draws nothing before then.
            canvas.drawColor(this.maskColor);
        }

        // Records the container's on-screen visible area on every draw.
        this.container.getGlobalVisibleRect(this.visibleRect);
    }

    @SuppressLint({"ResourceAsColor"})
    public VGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.initView();

        ReflectionUtils.setNightMode(this, 0);

        // The animation is created before the attributes are read, so it exists before any styled
        // value is set.
        this.animation = this.loadAnimation(this.context, "");
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VGuideView, defStyleAttr, R.style.Vigour_Widget_VGuideView);
        this.pictureViewId = a.getResourceId(R.styleable.VGuideView_guideViewMaskImageViewId, R.id.guide_picture);
        this.textViewId = a.getResourceId(R.styleable.VGuideView_guideViewMaskTextViewId, R.id.guide_textview);
        this.maskText = a.getString(R.styleable.VGuideView_guideViewMaskTextViewText);
        this.maskLayoutId = a.getResourceId(R.styleable.VGuideView_guideViewMaskLayout, R.layout.torviria_guideview_vigour_default_mask_layout_rom13_5);
        // Only stored here; the fade listener derives maskColor from it.
        this.maskBackgroundColor = a.getColor(R.styleable.VGuideView_guideViewMaskBackgroundColor, -436207616);
        a.recycle();
    }

    public interface GuideCallback {
    }
}
