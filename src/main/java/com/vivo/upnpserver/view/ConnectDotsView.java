/*
 * Draws four dots in a horizontal row, centered vertically: large, small, small, large. Animators
 * feed the fields that onDraw reads, alpha and offset. offset shifts the left pair right and the
 * right pair left. startAnimations picks which animators run from state, which starts at -1 and is
 * moved by setStateConnecting and setStateConnected. The started flag stops any later call once a
 * connecting or connected run has begun.
 */
package com.vivo.upnpserver.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.AnimationUtils2;

public class ConnectDotsView extends View {

    /**
     * gap is the line length in pixels and also the upper bound of lineAnimator. alpha and offset
     * are package-visible so the update listeners, which receive this view, can reach them.
     */
    int gap, colorPrimary, colorSecondary, currentColor, alpha = 0, offset = 0;
    private float[] dotX, dotRadius;
    int state = -1;
    private boolean started = false;
    private ValueAnimator fadeInAnimator, fadeOutAnimator, lineAnimator, blendAnimator;
    private Handler handler;
    Paint dotPaint;

    public ConnectDotsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
        initAnimators();
        handler = new Handler();
    }

    /**
     * This runs after initAttributes in the constructor, so lineAnimator's range 0 to gap uses the
     * resolved gap rather than 0.
     */
    private void initAnimators() {//初始化时生成三个animator,其中blendAnimator还是推迟方案来生成
        fadeInAnimator = ValueAnimator.ofInt(0, 255);
        fadeInAnimator.setDuration(350);
        fadeInAnimator.setInterpolator(new LinearInterpolator());
        fadeInAnimator.addUpdateListener(new FadeInUpdateListener(this));

        fadeOutAnimator = ValueAnimator.ofInt(255, 0);
        fadeOutAnimator.setDuration(200);
        fadeOutAnimator.setInterpolator(AnimationUtils2.createBezierInterpolator(0.17f, 0.17f, 0.67f,
                1f));
        fadeOutAnimator.setStartDelay(850);

        fadeOutAnimator.addUpdateListener(new FadeOutUpdateListener(this));

        lineAnimator = ValueAnimator.ofInt(0, gap);
        lineAnimator.setDuration(600);
        lineAnimator.setInterpolator(AnimationUtils2.createBezierInterpolator(0.25f, 0.10f, 0.25f,
                1f));
        lineAnimator.addUpdateListener(new LineUpdateListener(this));
        //使用LineUpdateListener内实现的方法
    }

    /**
     * The range 0 to 20 matches the 20-step scale that blendColor uses for its ratio.
     */
    private void startBlendAnimator() {
        blendAnimator = ValueAnimator.ofInt(0, 20);
        blendAnimator.setDuration(300);
        blendAnimator.setStartDelay(350);
        blendAnimator.setInterpolator(new LinearInterpolator());
        blendAnimator.addUpdateListener(new BlendUpdateListener(this));
        blendAnimator.start();
    }

    public void startAnimations() {
        if (started) return;
        // A first call in state -1 only moves to 0 and starts nothing. State 0 does not set
        // started, so it can be replayed, and its fade-out begins after 850 ms. States 1 and 2 run
        // once; state 2 also starts the blend.
        switch (this.state) {
            case 0:
                if (fadeInAnimator != null) {
                    fadeInAnimator.start();
                }
                if (fadeOutAnimator != null) {
                    fadeOutAnimator.start();
                }
                if (lineAnimator != null) {
                    lineAnimator.start();
                }
                break;
            case 1:
                started = true;
                if (fadeInAnimator != null) {
                    fadeInAnimator.start();
                }
                if (lineAnimator != null) {
                    lineAnimator.start();
                }
                break;
            case 2:
                started = true;
                if (fadeInAnimator != null) {
                    fadeInAnimator.start();
                }
                if (lineAnimator != null) {
                    lineAnimator.start();
                }
                startBlendAnimator();
                break;
            case -1:
                state = 0;
                break;
            default:
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dotY = (float) getHeight() / 2;
        int i = 0;
        // offsetScale is 1 for dots 0 and 1, and -1 for dots 2 and 3, where the loop increment
        // leaves it. With offset 10, the left pair moves 10 px right and the right pair 10 px
        // left.
        for (int offsetScale = 1; i < 4; i++, offsetScale = -1) {
            canvas.save();
            if (i > 1) {
            } else {
                offsetScale = 1;
            }
            canvas.translate(this.dotX[i] + ((float) (this.offset * offsetScale)), dotY);
            dotPaint.setAlpha(this.alpha);
            canvas.drawCircle(0, 0, this.dotRadius[i], this.dotPaint);
            canvas.restore();
        }
    }

    /**
     * Takes effect only at the next startAnimations, and only if no connecting or connected run
     * has started.
     */
    public void setStateConnecting() {
        this.state = 1;
    }

    private void initAttributes(AttributeSet attrs) {
//        AttributeSet里存的属性是初始值，也就是未经过更正的原始属性。

        float dotSizeLarge = getResources().getDimensionPixelSize(
                R.dimen.upnp_connect_dots_size_large);
        float dotSizeSmall = getResources().getDimensionPixelSize(
                R.dimen.upnp_connect_dots_size_small);
        float dotMarginLarge = getResources().getDimensionPixelSize(
                R.dimen.upnp_connect_dots_margin_large);
        float dotMarginSmall = getResources().getDimensionPixelSize(
                R.dimen.upnp_connect_dots_margin_small);
        this.gap = getResources().getDimensionPixelSize(
                R.dimen.connect_dots_line_length);
        this.colorPrimary = getResources()
                .getColor(R.color.drawable_closed_color);
        this.colorSecondary = getResources().getColor(R.color.primaryAccent);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ConnectDotsView);
            // Each styled value falls back to the resource value read above when the attribute is
            // absent.
            dotSizeLarge = typedArray.getDimension(3, dotSizeLarge);
//            如果能获取到那么就使用这个，比原来的更好
            dotSizeSmall = typedArray.getDimension(2, dotSizeSmall);
            dotMarginLarge = typedArray.getDimension(5, dotMarginLarge);
            dotMarginSmall = typedArray.getDimension(4, dotMarginSmall);
            this.colorPrimary = typedArray.getColor(1,
                    this.colorPrimary);
            this.colorSecondary = typedArray.getColor(0,
                    this.colorSecondary);
            typedArray.recycle();
//            从缓存中回收
        }
        this.dotX = new float[4];
        // Adjacent dots sit at radius plus radius plus margin from each other. With large 10,
        // small 6, marginLarge 8, marginSmall 4 and gap 20: dotX is 10, 34, 90 and 114. The middle
        // edge gap is 90 − 34 − 12 = 44, which is marginSmall plus twice gap.
        this.dotX[0] = (float) dotSizeLarge;
        this.dotX[1] = (((float) (this.dotX[0] + dotSizeLarge)) + dotSizeSmall) + dotMarginLarge;
        this.dotX[2] = (((float) (this.dotX[1] + (2.0f * dotSizeSmall))) + dotMarginSmall) + (this.gap * 2);
        this.dotX[3] = (((float) (this.dotX[2] + dotSizeLarge)) + dotSizeSmall) + dotMarginLarge;
        this.dotRadius = new float[4];
        this.dotRadius[3] = (float) dotSizeLarge;
        this.dotRadius[0] = this.dotRadius[3];
        this.dotRadius[2] = (float) dotSizeSmall;
        this.dotRadius[1] = this.dotRadius[2];
        this.dotPaint = new Paint();
        this.dotPaint.setColor(this.colorPrimary);
        this.dotPaint.setStyle(Paint.Style.FILL);
        this.dotPaint.setAntiAlias(true);
    }

    /**
     * Linear blend per channel on a 0 to 20 scale: ratio 0 gives cSrc and 20 gives cDest. For
     * example, red 0 to 200 at ratio 10 gives 100. The result is always opaque, because alpha is
     * dropped.
     */
    final int blendColor(int cSrc, int cDest, int ratio) {
        return Color.rgb(
                Color.red(cSrc) + (Color.red(cDest) - Color.red(cSrc)) * ratio / 20,
                Color.green(cSrc) + (Color.green(cDest) - Color.green(cSrc)) * ratio / 20,
                Color.blue(cSrc) + (Color.blue(cDest) - Color.blue(cSrc)) * ratio / 20);
    }

    public void setStateConnected() {
        this.state = 2;
    }
}
