/*
 * Adds glow, border-light and thumb-material effects on top of the base seek bar, and drives them
 * from touch, layout, color and configuration events. Three LightEffectDrawable instances are
 * created lazily: a progress glow, a thumb glow and a border light. Touch input starts a show or
 * hide ValueAnimator, and each frame calls updateEffectLayout, which repositions the drawables
 * from the shared bar and thumb geometry inherited from VBaseSeekbar. onDraw sends every frame
 * through drawEffectLayer, which mirrors the canvas for RTL, clips out the thumb when material is
 * active and draws the layers in a fixed order. isHardwareLayerAllowed gates almost all of this,
 * so when it is false the effects are neither built, drawn nor animated.
 */
package com.torviria.widget.vgearseekbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;

import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VLightEffectUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VNightModeUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;

import drawable.LightEffectDrawable;
import reflect.ReflectUtils;

abstract class VSeekbarColorEffect extends VBaseSeekbar {

    private final String logTag = VSeekbarColorEffect.class.getName();

    /**
     * When false, isHardwareLayerAllowed fails, which turns off every effect, the color updates
     * and the touch animation handling at once.
     */
    protected boolean showEffectColor = true;
    private boolean showBorderLight = true;
    private boolean needThumbMaterial;
    private int lastUiMode;
    /**
     * Both slots of each color pair are filled with the same color by onColorApplied; only the
     * stop arrays below differ between states.
     */
    private final int[] progressEffectColors = new int[2];
    private final int[] thumbEffectColors = new int[2];
    /**
     * Defaults equal the day-mode values that updateNightModeState writes; night mode overwrites
     * these arrays in place, and the drawables are handed the same array references on their next
     * setGlowColors call.
     */
    private final float[] progressEffectStops = new float[]{0.4f, 0.34f};
    private final float[] thumbEffectStops = new float[]{1f, 0.65f};
    private final float[] thumbActiveEffectStops = new float[]{0.7f, 0.3f};
    /**
     * Gradient positions shared by all glows: the first stop sits at 0 and the second at 1.
     */
    private final float[] effectPositions = new float[]{0, 1};
    private LightEffectDrawable progressEffectDrawable;
    private LightEffectDrawable thumbEffectDrawable;
    private LightEffectDrawable borderLightDrawable;
    /**
     * Written by the show and hide animators: it moves from barHeight toward maxBarHeight while
     * showing and from its current value down to 0 while hiding.
     */
    private int animatedEffectOffset;
    /**
     * Allocated in initProgressEffect and refreshed by updateTouchCenter, which dereferences both
     * without a null check.
     */
    protected PointF effectCenter;
    protected PointF touchCenter;
    private Path clipPath2;
    private Paint clipPaint;
    /**
     * Used as a plain multiplier of 1 in the width and scale arithmetic of updateEffectDrawables.
     */
    private final float fullAlpha = 1f;
    private final float thumbScale = 0.8f;
    private final float activeThumbScale = 0.8f;
    private final float maxEffectScale = 1f;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private final long animDuration2 = 200;
    /**
     * Limits the show animation to one run per gesture; it is cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    private boolean showAnimationStarted;
    private boolean isBlurSupported;
    private boolean isLightEffectEnabled;
    private boolean isMaterialEnabled;
    private boolean isNightMode;
    /**
     * Style codes passed to drawEffectDrawable: 0 is used for the progress glow and 1 for the
     * border light.
     */
    private final int effectStyleNone = 0;
    private final int effectStyleLight = 1;
    private final int effectStyleDark = 2;
    /**
     * Replaced on every updateBorderLightPosition call by positions computed from the current
     * border size; its nine slots line up with the nine borderLightColors.
     */
    private float[] borderLightPositions = new float[9];
    /**
     * Set to false during a drag in which the thumb has shrunk below thumbSize; in gradient mode
     * this hides the thumb glow unless the bar is stretching in RTL.
     */
    private boolean isEffectFullyVisible = true;
    private boolean isTouchPressed = false;
    private boolean isAmbientLightSupported;
    /**
     * Nine colors, bright-side resources first and then dark-side ones, with some entries
     * repeated, paired index by index with borderLightPositions.
     */
    private final int[] borderLightColors;
    private int borderLightStrokeWidth;
    private final float effectBlurRadius;
    private final float thumbEffectBlurRadius;
    private final float thumbActiveEffectBlurRadius;
    private final int effectOffsetY;
    private final int effectOffsetX;
    private final int thumbEffectOffsetY;
    private final int thumbEffectOffsetX;
    private final int thumbActiveEffectOffsetY;
    private final int thumbActiveEffectOffsetX;
    private final int touchSlop;
    private final int progressEffectId;
    private final int thumbEffectId;

    /**
     * Subclasses draw the track and thumb here; both are called from drawEffects inside the
     * mirrored, clipped effect layer rather than through super.onDraw.
     */
    protected abstract void drawTrackBackground(Canvas canvas);
    protected abstract void drawThumbBody(Canvas canvas);

    /**
     * 清除材质效果
     */
    private void clearMaterialEffect() {
        // Material calls are made by name through reflection, so a platform without the method
        // throws and the failure is only logged.
        try {
            ReflectUtils.invoke(this, "clearMaterial");
        } catch (Exception e) {
            VLogUtils.d(logTag, " clearMaterial fail");
        }
    }

    /**
     * 绘制效果层
     * 包括高斯模糊效果和材质效果的绘制
     */
    private void drawEffectLayer(Canvas canvas) {
        // The outer save undoes the RTL mirror; the inner save at layerId confines the thumb clip
        // to drawEffects, so the vibrancy circle can then be drawn outside the clip.
        int countPadding = canvas.save();
        // Mirroring maps x to width minus x, so every layer below can be laid out in left-to-right
        // coordinates.
        if (isLayoutRtl() && rtlStretchEnabled) {
            // RTL 布局下镜像绘制
            canvas.translate(getWidth(), 0);
            canvas.scale(-1f, 1f);
        } else {
            canvas.translate(0, 0);
        }
        // The circle is centered on the thumb: padding plus the effect width for the thumb, which
        // is minus stretchLeftDistance during an RTL stretch. The extra half pixel of radius
        // covers the anti-aliased edge.
        float centerX = getPaddingStart() + getEffectWidth(true);
        float centerY = getHeight() / 2f;
        float radius = getThumbInnerRadius() + 0.5f;
        int layerId = canvas.save();
        // 裁剪掉滑块所在的圆形区域
        if (isThumbMaterialEnabled() && isMaterialEnabled) {
            if (clipPath2 != null) {
                clipPath2.reset();
                clipPath2.addCircle(centerX, centerY, radius, Path.Direction.CW);
                // DIFFERENCE keeps everything except the thumb disk, so glows and track do not
                // show through the material thumb drawn afterwards.
                canvas.clipPath(clipPath2, Region.Op.DIFFERENCE);
            }
        }

        drawEffects(canvas);
        canvas.restoreToCount(layerId);

        // The material circle is painted over the hole left by the clip, after the layer restore
        // so that the clip does not remove it.
        if (isThumbMaterialEnabled() && isMaterialEnabled && clipPaint != null) {
            applyPaintVibrancy();
            canvas.drawCircle(centerX, centerY, radius, clipPaint);
        }

        canvas.restoreToCount(countPadding);
    }

    /**
     * Translates the canvas to the bar's drawing origin, draws the drawable there and restores the
     * canvas; nothing is drawn when effects are disallowed.
     */
    private void drawEffectDrawable(Canvas canvas, LightEffectDrawable drawable, int type) {
        if (canvas == null || drawable == null || !isHardwareLayerAllowed()) {
            return;
        }
        // Top edge of a vertically centered bar: with a height of 40 and barHeight 10 this is 15,
        // the origin used for the border light.
        float centerY = (getHeight() - barHeight) / 2.0f;
        float offsetX = 0;
        // Only the progress glow (type 0) takes this branch: it is shifted right by a quarter
        // thumb width and keeps the view's top edge, because its own vertical position is computed
        // in updateEffectDrawables.
        if (type != effectStyleDark && type != effectStyleLight) {
            offsetX = thumbWidth / 4.0f;
            centerY = centerY - centerY;
        }
        int saveCount = canvas.save();
        canvas.translate(getPaddingStart() + offsetX, centerY);
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * 开始隐藏动画
     * 停止进度条效果和描边光
     */
    private void startHideAnimation() {
        // 如果隐藏动画正在运行，不重复启动
        if (hideAnimator != null && hideAnimator.isRunning()) {
            return;
        }
        // 如果显示动画正在运行，停止它
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofFloat(0f, 1f);
            hideAnimator.setDuration(animDuration2);
            hideAnimator.setInterpolator(new PathInterpolator(0.25f, 0.45f, 0.3f, 1f));
        }
        if (hideAnimator == null) {
            return;
        }
        // Listeners are cleared before new ones are added, so repeated gestures do not stack
        // callbacks on the shared animator.
        hideAnimator.removeAllUpdateListeners();
        hideAnimator.removeAllListeners();
        // Captured once, so each frame interpolates linearly from the offset at the moment of
        // release down to 0; with a start of 12, fraction 0.5 gives 6.
        final int startOffset = animatedEffectOffset;

        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                animatedEffectOffset = (int) (startOffset - fraction * startOffset);
                updateEffectLayout();
            }
        });

        // The border light stops as soon as hiding begins, while the progress glow keeps running
        // until the end of the fade.
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setProgressEffectRunning(false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setBorderLightRunning(false);
            }
        });

        hideAnimator.start();
    }

    /**
     * Returns the base offset for the initial placement, the active offset while a non-gradient
     * thumb is pressed, and otherwise the base offset scaled by how far the thumb has shrunk. For
     * example, thumbWidth 20, thumbSize 40 and an offset of 6 give 3.
     */
    private float getThumbEffectOffsetY(boolean isReset) {
        if (isReset) {
            return thumbEffectOffsetY;
        }
        if (!usesGradient() && isTouchPressed) {
            return thumbActiveEffectOffsetY;
        }
        return (float) thumbWidth / thumbSize * thumbEffectOffsetY;
    }

    /**
     * 初始化进度条效果
     * 创建光晕效果的 Drawable 和坐标
     */
    private void initProgressEffect() {
        if (!isHardwareLayerAllowed()) {
            return;
        }
        updateLayerType();
        // Initial rectangle sized to the filled width and bar height, with its corners rounded to
        // half of the largest bar height.
        float radius = getRealEffectWidth();
        float height = barHeight;
        if (progressEffectDrawable == null) {
            progressEffectDrawable = LightEffectDrawable.create(this, 0).asGlow()
                    .addRoundRectGlow(progressEffectId, radius, height, radius / 2.0f, height / 2.0f + effectOffsetY,
                            radius / 2.0f, height / 2.0f, maxBarHeight / 2.0f, maxBarHeight / 2.0f)
                    .setGlowColors(progressEffectId, progressEffectColors, progressEffectStops, effectPositions)
                    .setBlurRadius(progressEffectId, effectBlurRadius).setMode(false, 1).setDuration(progressEffectId, 300);
        }
        effectCenter = new PointF();
        touchCenter = new PointF();
        if (borderLightDrawable == null) {
            borderLightDrawable = LightEffectDrawable.create(this, 1).asBorderLight()
                    .setBorderStyle(2, 1, 0, 0).setStrokeWidth(borderLightStrokeWidth).setBorderEnabled(true).stopBorderLight();
        }
    }

    /**
     * 初始化滑块效果
     * 创建滑块光晕效果的 Drawable
     */
    private void initThumbEffect() {
        if (!isHardwareLayerAllowed()) {
            return;
        }
        if (thumbEffectDrawable != null) {
            return;
        }
        updateLayerType();
        float centerX = thumbEffectOffsetX + getPaddingStart() + getEffectWidth(true);
        float centerY = getHeight() / 2f + getThumbEffectOffsetY(true);
        // Idle radius is 0.8 of half the thumb size: a thumbSize of 40 gives 16.
        float radius = thumbSize / 2.0f * thumbScale;
        thumbEffectDrawable = LightEffectDrawable.create(this, 0).asGlow()
                .addCircleGlow(thumbEffectId, thumbSize, thumbSize, radius, centerX, centerY)
                .setGlowColors(thumbEffectId, thumbEffectColors, thumbEffectStops, effectPositions)
                .setBlurRadius(thumbEffectId, thumbEffectBlurRadius).setMode(false, 1)
                .startGlow(thumbEffectId);
    }

    /**
     * Turns on vibrancy on the circle paint through reflection, only while thumb material is
     * active; a failure leaves the paint unchanged and is logged.
     */
    private void applyPaintVibrancy() {
        if (!isThumbMaterialEnabled() || clipPaint == null || !isMaterialEnabled) {
            return;
        }
        try {
            ReflectUtils.invoke(clipPaint, "setVibrancyEffect", true);
        } catch (Exception e) {
            VLogUtils.e(logTag, "setPaintVibrancyEffect fail");
        }
    }

    /**
     * 开始显示动画
     * 启动进度条效果和描边光
     */
    private void startShowAnimation() {
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        if (showAnimationStarted) {
            return;
        }
        if (showAnimator != null && showAnimator.isRunning()) {
            return;
        }
        if (!isHardwareLayerAllowed()) {
            return;
        }
        showAnimationStarted = true;
        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofFloat(0f, 1f);
            showAnimator.setDuration(animDuration2);
            showAnimator.setInterpolator(new PathInterpolator(0.25f, 0.45f, 0.3f, 1f));
        }
        if (showAnimator == null) {
            return;
        }
        // Each frame interpolates from the current bar height up to maxBarHeight: with a barHeight
        // of 4, a maxBarHeight of 12 and fraction 0.25, the offset becomes 6.
        final int startHeight = barHeight;
        showAnimator.removeAllListeners();
        showAnimator.removeAllUpdateListeners();
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                animatedEffectOffset = (int) (startHeight + fraction * (maxBarHeight - startHeight));
                updateEffectLayout();
            }
        });
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setProgressEffectRunning(true);
                setBorderLightRunning(true);
            }
        });
        showAnimator.start();
    }

    /**
     * Scales effectOffsetY linearly by where barHeight falls between minBarHeight and
     * maxBarHeight: min 4, max 12, bar 8 and offset 6 give 3, so the glow drops further as the bar
     * thickens.
     */
    private float getProgressEffectOffsetY() {
        return (barHeight - minBarHeight) * 1f / (maxBarHeight - minBarHeight) * effectOffsetY;
    }
    /**
     * Clamps to zero because getEffectWidth returns minus stretchLeftDistance for the thumb during
     * an RTL stretch, and callers use this as a size.
     */
    private int getRealEffectWidth() {
        return Math.max(getEffectWidth(false), 0);
    }

    /**
     * 更新所有效果的颜色
     */
    private void updateEffectColors() {
        if (progressEffectDrawable != null) {
            progressEffectDrawable.setGlowColors(progressEffectId, progressEffectColors, progressEffectStops, effectPositions);
        }
        if (thumbEffectDrawable != null) {
            thumbEffectDrawable.setGlowColors(thumbEffectId, thumbEffectColors, thumbEffectStops, effectPositions);
        }
    }

    /**
     * 更新效果布局
     */
    private void updateEffectLayout() {
        updateEffectDrawables();
        updateBorderLightPosition();
    }

    /**
     * 更新效果 Drawable 的位置和颜色
     */
    private void updateEffectDrawables() {
        // Returns without touching the drawables while effects are hidden; they keep their last
        // geometry until effects are shown again.
        if (!showEffectColor) {
            return;
        }

        if (progressEffectDrawable != null) {
            // The rectangle is centered on the midpoint of the filled part, shifted by
            // effectOffsetX; note that getHeight() / 2 uses integer division.
            float left = getEffectWidth(false) / 2.0f + effectOffsetX;
            float top = getHeight() / 2 + getProgressEffectOffsetY();
            // A zero filled width collapses the glow. Otherwise it extends half a thumb past the
            // fill: a fill of 100 and a thumbWidth of 20 give 110. Its height is 0.8 of barHeight.
            float width = getRealEffectWidth() == 0 ? 0 : (getRealEffectWidth() + thumbWidth / 2.0f) * fullAlpha;
            progressEffectDrawable.setCornerRadius(progressEffectId, barHeight / 2.0f, barHeight / 2.0f)
                    .setBlurRadius(progressEffectId, effectBlurRadius).updateRoundRectGlow(progressEffectId, width,
                            barHeight * thumbScale, left, top);
        }

        if (thumbEffectDrawable != null) {
            float scaledWidth = thumbWidth * fullAlpha;
            float centerY = (float) getHeight() / 2 + getThumbEffectOffsetY(false);

            float offsetX;
            float effectiveScale;

            // Example with a thumbWidth of 40: idle or gradient radius is 20 times 0.8, which is
            // 16; while a non-gradient thumb is pressed it is 20, with the active offset.
            if (usesGradient() || !isTouchPressed) {
                // 渐变模式或未拖动时，使用普通偏移和缩放
                offsetX = thumbEffectOffsetX;
                effectiveScale = thumbScale;
            } else {
                // 非渐变模式且拖动时，使用激活偏移和 1.0 缩放
                offsetX = thumbActiveEffectOffsetX;
                effectiveScale = fullAlpha;
            }

            // Follows the thumb's drag position and subtracts the left stretch, so the glow stays
            // under the thumb while the bar stretches.
            float centerX = dragPosition + getPaddingStart() + offsetX - stretchLeftDistance;
            float radius = scaledWidth / 2.0f * effectiveScale;

            // Only non-gradient mode swaps between the pressed and idle stops; gradient mode keeps
            // whatever stops were last set.
            if (!usesGradient()) {
                float[] stops = (isTouchPressed) ? thumbActiveEffectStops : thumbEffectStops;
                thumbEffectDrawable.setGlowColors(thumbEffectId, thumbEffectColors, stops, effectPositions);
            }
            // 根据情况选择模糊半径
            float blurRadius = (usesGradient() || !isTouchPressed) ? thumbEffectBlurRadius : thumbActiveEffectBlurRadius;
            thumbEffectDrawable.setBlurRadius(thumbEffectId, blurRadius)
                    .updateCircleGlow(thumbEffectId, scaledWidth, scaledWidth, radius, centerX, centerY);
        }
    }

    /**
     * 处理 UI 模式变化
     */
    private void handleUiModeChange(Configuration newConfig) {
        // Only an actual uiMode change rebuilds the material, so it re-reads the theme color and
        // refraction for night or day.
        if (newConfig != null && lastUiMode != newConfig.uiMode) {
            lastUiMode = newConfig.uiMode;
            if (isThumbMaterialEnabled()) {
                initBlurMaterial();
            }
        }
    }

    /**
     * 刷新效果状态
     */
    private void refreshEffectState() {
        updateNightModeState();
        initThumbEffect();
        initProgressEffect();
        onColorApplied();
    }

    /**
     * 更新夜间模式相关状态
     */
    private void updateNightModeState() {
        // With no context or no effect support the flags keep their earlier values, which start as
        // false, so isHardwareLayerAllowed stays false.
        if (themedContext == null || !MaterialSupportUtils.isEffectSupported(themedContext)) {
            return;
        }
        isNightMode = VNightModeUtils.isNightMode(themedContext);
        isAmbientLightSupported = VLightEffectUtils.isSupportNewAmbientLight();
        isLightEffectEnabled = VLightEffectUtils.getGlobalLightEffectEnabled(themedContext);
        // Blur counts as supported only when the system supports it and the global light effect is
        // on.
        isBlurSupported = VBlurUtils.isSystemSupportBlur(themedContext) && isLightEffectEnabled;

        // Only these stop entries change with the mode; thumbEffectStops[0] stays 1 in both modes.
        if (isNightMode) {
            // 夜间模式下的效果参数
            progressEffectStops[0] = 0.5f;
            progressEffectStops[1] = 0.44f;
            thumbEffectStops[1] = 0.85f;
            thumbActiveEffectStops[0] = 0.8f;
            thumbActiveEffectStops[1] = 0.5f;
        } else {
            // 日间模式下的效果参数
            progressEffectStops[0] = 0.4f;
            progressEffectStops[1] = 0.34f;
            thumbEffectStops[1] = 0.65f;
            thumbActiveEffectStops[0] = 0.7f;
            thumbActiveEffectStops[1] = 0.3f;
        }
    }

    /**
     * Starts or stops the border light animation; a missing drawable is ignored.
     */
    private void setBorderLightRunning(boolean start) {
        if (start) {
            if (borderLightDrawable != null) {
                borderLightDrawable.startBorderLight();
            }
        } else {
            if (borderLightDrawable != null) {
                borderLightDrawable.stopBorderLight();
            }
        }
    }

    /**
     * Starts or stops the progress glow by its id; a missing drawable is ignored.
     */
    private void setProgressEffectRunning(boolean start) {
        if (start) {
            if (progressEffectDrawable != null) {
                progressEffectDrawable.startGlow(progressEffectId);
            }
        } else {
            if (progressEffectDrawable != null) {
                progressEffectDrawable.stopGlow(progressEffectId);
            }
        }
    }

    /**
     * 更新描边光位置
     */
    private void updateBorderLightPosition() {
        if (!showBorderLight) {
            return;
        }
        // The border covers the filled part plus half a thumb and spans the bar height. If that
        // width is below the height, as with 5 against 8, both become 0 so no border is drawn.
        int right = getRealEffectWidth() + thumbWidth / 2;
        int bottom = barHeight;
        if (right < bottom) {
            right = 0;
            bottom = 0;
        }
        if (borderLightDrawable != null) {
            // Corner radius is half the bar height, which gives the bar fully rounded ends.
            float halfX = barHeight / 2.0f;
            float halfY = barHeight / 2.0f;
            borderLightPositions = VLightEffectUtils.calculatePositions(right, bottom);
            borderLightDrawable.setBorderColors(borderLightColors, borderLightPositions).setBorderCornerRadius(halfX, halfY).setBorderSize(right, bottom);
        }
    }

    /**
     * Places both centers at the midpoint of the filled part and the vertical middle of the view;
     * they must have been created by initProgressEffect first.
     */
    private void updateTouchCenter() {
        touchCenter.x = getEffectWidth(false) / 2.0f;
        touchCenter.y = (float) getHeight() / 2;
        effectCenter.x = touchCenter.x;
        effectCenter.y = touchCenter.y;
    }


    /**
     * Copies the current progress and thumb colors into both slots of each pair, then updates the
     * drawables; it does nothing when effects are disallowed.
     */
    @Override
    protected void onColorApplied() {
        if (!isHardwareLayerAllowed()) {
            return;
        }
        progressEffectColors[0] = progressEffectColors[1] = progressPaintColor;
        thumbEffectColors[0] = thumbEffectColors[1] = thumbColorCurrent;
        updateEffectColors();
    }


    /**
     * The progress glow is drawn only in gradient mode.
     */
    protected void drawProgressEffect(Canvas canvas) {
        if (!usesGradient()) return;
        drawEffectDrawable(canvas, progressEffectDrawable, 0);
    }

    /**
     * Back-to-front order: glows first, then the track. When the bar is at least as tall as the
     * thumb, the border light is drawn over the thumb; otherwise the thumb is drawn over it.
     */
    protected void drawEffects(Canvas canvas) {
        drawThumbEffect(canvas);
        drawProgressEffect(canvas);
        drawTrackBackground(canvas);
        if (barHeight >= thumbWidth) {
            drawThumbBody(canvas);
            drawBorderLight(canvas);
        } else {
            drawBorderLight(canvas);
            drawThumbBody(canvas);
        }
    }

    /**
     * 绘制描边光
     */
    protected void drawBorderLight(Canvas canvas) {
        // Needs gradient mode and the border-light flag; the drawable itself is drawn at the top
        // of the bar, translated by the padding.
        if (!usesGradient() || !showBorderLight) return;
        drawEffectDrawable(canvas, borderLightDrawable, 1);
    }

    /**
     * Every condition must hold: a themed context, no custom or user progress drawable, the vigour
     * style, progress centered in the thumb, effect support, the global light effect, the effect
     * flag and ambient-light support.
     */
    protected boolean isHardwareLayerAllowed() {
        return themedContext != null && !customDrawableMode &&
                !(hasUserProgressDrawable && userProgressDrawable != null) && vigourStyle
                && progressInThumbCenter &&
                MaterialSupportUtils.isEffectSupported(themedContext) && isLightEffectEnabled &&
                showEffectColor && isAmbientLightSupported;
    }

    protected void drawThumbEffect(Canvas canvas) {
        if (canvas == null || !isHardwareLayerAllowed()) return;
        // In gradient mode, a thumb that has shrunk during a drag hides its glow, except while
        // stretching in RTL.
        if (usesGradient() && !isEffectFullyVisible && !(stretching && stretchRtl)) {
            return;
        }

        if (thumbEffectDrawable != null) {
            thumbEffectDrawable.draw(canvas);
        }
    }

    /**
     * Width of the filled part: the track width plus the stretch, times the scale, rounded. For
     * example, (300 - 20 - 20 + 0) * 0.5 + 0.5 truncates to 130. During an RTL stretch it is 0, or
     * minus the left stretch for the thumb.
     */
    protected int getEffectWidth(boolean isThumb) {
        if (stretching && stretchRtl) {
            return isThumb ? -stretchLeftDistance : 0;
        }
        return (int) ((getWidth() - getPaddingStart() - getPaddingEnd() + getStretchWidth())
                * getScale() + 0.5f);
    }

    /**
     * Material is set up through reflection. The Paint and Path are created once, but the color
     * and parameters are re-applied on each call. A false or failed setMaterial leaves material
     * off, and any later reflective failure clears the material and turns it off.
     */
    protected void initBlurMaterial() {
        if (!isThumbMaterialEnabled()) {
            return;
        }
        try {
            isMaterialEnabled = (boolean) ReflectUtils.invoke(this, "setMaterial", 0, 3);
        } catch (Exception e) {
            isMaterialEnabled = false;
        }
        if (!isMaterialEnabled) {
            return;
        }
        if (clipPaint == null) {
            clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            clipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            clipPaint.setStrokeWidth(VResUtils.getDimensionPixelSize(themedContext, R.dimen.torviria_seekbar_clip_circle_stroke_width));
        }
        if (clipPath2 == null) {
            clipPath2 = new Path();
        }
        int colorOuter = VResUtils.getColor(themedContext, R.color.torviria_seekbar_color_seekbar_thumb_rom13_5);
        clipPaint.setColor(colorOuter);
        float percent = 0.1f;
        float radius = 0.0f;
        // Night mode uses a lower refraction value than day mode.
        float refraction = isNightMode ? 0.2f : 0.3f;
        int depth = 0;
        int dispersionPercent = 0;
        float luminousRenderingParam = 0.0f;
        int luminousType = 0;
        float effectAlpha = 1.0f;
        int newOrOld = 0;
        try {
            ReflectUtils.invoke(this, "setVibrancyEffect", 0, 1);
            ReflectUtils.invoke(this, "setMaterialCustomized", percent, radius, colorOuter, refraction, depth, dispersionPercent, luminousRenderingParam, luminousType, effectAlpha, newOrOld);
            ReflectUtils.invoke(this, "setVibrancyEffectOptLevel", 4);
        } catch (Exception e) {
            clearMaterialEffect();
            isMaterialEnabled = false;
            VLogUtils.e(logTag, " initBlurMaterial fail");
        }
        VLogUtils.d(logTag, "是否支持材质模糊 isSupport = " + isMaterialEnabled);
    }

    /**
     * Material comes first, then the thumb glow and then the progress glow. Each step checks its
     * own gate, so this can be called again safely after flags change.
     */
    protected void initEffects() {
        initBlurMaterial();
        initThumbEffect();
        initProgressEffect();
    }

    /**
     * Requires the caller's request plus blur support, ambient-light support and effect support on
     * the current context.
     */
    protected boolean isThumbMaterialEnabled() {
        return needThumbMaterial && isBlurSupported && isAmbientLightSupported &&
                MaterialSupportUtils.isEffectSupported(themedContext);
    }

    protected void onDrawableStateChanged(int width, Drawable drawable, float positionX, int mode) {
        updateEffectLayout();
    }

    /**
     * The effect state is refreshed before the uiMode check, so the night flag that
     * initBlurMaterial reads is already current.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshEffectState();
        handleUiModeChange(newConfig);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Applied before anything is drawn.
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        // The base drawing runs only when effects are disallowed and the base class asks for a
        // software layer; otherwise the track and thumb come from the abstract draw methods inside
        // the effect layer.
        if (!isHardwareLayerAllowed() && needsSoftwareLayer()) {
            super.onDraw(canvas);
        }
        drawEffectLayer(canvas);
    }

    /**
     * Returns true in every case without calling super, so this method consumes all events. With
     * effects disallowed it returns before any effect handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isHardwareLayerAllowed()) {
            return true;
        }
        int actionType = event.getActionMasked();
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                updateTouchCenter();
                int effectiveTrackWidth = getWidth() - getPaddingStart() - getPaddingEnd();
                if (isLayoutRtl() && rtlStretchEnabled) {
                    // Distance between the touch and the thumb, measured from the right edge in
                    // mirrored RTL; within one thumb width counts as grabbing the thumb.
                    if (Math.abs(lastTouchOffset - getPaddingRight() - effectiveTrackWidth + dragPosition) <= thumbWidth) {
                        startShowAnimation();
                    }
                } else {
                    // For example, padding 20, a dragPosition of 100 and a touch at 125 give 5,
                    // which is within a thumbWidth of 30, so the effect appears.
                    if (Math.abs(lastTouchOffset - getPaddingLeft() - dragPosition) <= thumbWidth) {
                        startShowAnimation();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                isTouchPressed = true;
                updateTouchCenter();
                // A drag that starts away from the thumb still shows the effect once it moves
                // beyond the system touch slop; repeated calls are absorbed by
                // showAnimationStarted.
                if (Math.abs(event.getX() - lastTouchOffset) > touchSlop) {
                    startShowAnimation();
                }
                isEffectFullyVisible = thumbWidth >= thumbSize;

                updateEffectLayout();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouchPressed = false;
                isEffectFullyVisible = true;
                startHideAnimation();
                // Cleared after the hide animation starts, so the next gesture can show the effect
                // again.
                showAnimationStarted = false;
                break;
        }
        return true;
    }

    public VSeekbarColorEffect(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSeekbarColorEffect(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * All dimensions and colors are read once here. The night and support flags are set before
     * initEffects, because every init step checks them. themedContext is read here, so the base
     * constructor must already have set it.
     */
    public VSeekbarColorEffect(Context context, AttributeSet attrs, int defStyle, int style) {
        super(context, attrs, defStyle, style);
        borderLightColors = new int[]{VResUtils.getColor(context, R.color.torviria_seekbar_border_inner_stroke_color_bright_side1),
                VResUtils.getColor(context, R.color.torviria_seekbar_border_inner_stroke_color_bright_side2),
                VResUtils.getColor(context, R.color.torviria_seekbar_border_inner_stroke_color_bright_side2),
                VResUtils.getColor(context, R.color.torviria_seekbar_border_inner_stroke_color_bright_side3),
                VResUtils.getColor(context, R.color.torviria_seekbar_border_inner_stroke_color_dark_side1),
                VResUtils.getColor(context, R.color.torviria_seekbar_border_inner_stroke_color_dark_side1),
                VResUtils.getColor(context, R.color.torviria_seekbar_border_inner_stroke_color_dark_side2),
                VResUtils.getColor(context, R.color.torviria_seekbar_border_inner_stroke_color_dark_side2),
                VResUtils.getColor(context, R.color.torviria_seekbar_border_inner_stroke_color_dark_side3),};
        borderLightStrokeWidth = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_seekbar_border_inner_stroke_width);
        effectBlurRadius = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_seekbar_effect_blur_radius);
        thumbEffectBlurRadius = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_seekbar_thumb_effect_blur_radius);
        thumbActiveEffectBlurRadius = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_seekbar_thumb_active_effect_blur_radius);
        effectOffsetY = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_seekbar_effect_offset_y);
        effectOffsetX = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_seekbar_effect_offset_x);
        thumbEffectOffsetY = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_seekbar_thumb_effect_offset_y);
        thumbEffectOffsetX = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_seekbar_thumb_effect_offset_x);
        thumbActiveEffectOffsetY = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_seekbar_thumb_active_effect_offset_y);
        thumbActiveEffectOffsetX = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_seekbar_thumb_active_effect_offset_x);
        touchSlop = ViewConfiguration.get(themedContext).getScaledTouchSlop();
        lastUiMode = themedContext.getResources().getConfiguration().uiMode;
        updateNightModeState();
        // Effect ids are taken from the view id at construction time; the thumb id is twice that
        // value, so a later setId does not change them.
        progressEffectId = getId();
        thumbEffectId = getId() + getId();

        VLogUtils.d(logTag, " VSeekbarColorEffect isSupportAmbientLight:" + isLightEffectEnabled + " isSupportVibrancy:" + isBlurSupported);
        // 初始化效果
        initEffects();
    }

    /**
     * Rebuilds state on any visibility change, so support flags and colors can pick up changes
     * made while the view was hidden.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        refreshEffectState();
    }

    /**
     * Only sets the flag; it is read on the next layout update and the next draw.
     */
    public void setShowBorderLight(boolean isShowBorderLight) {
        this.showBorderLight = isShowBorderLight;
    }

    /**
     * Turning effects on builds any missing drawables; turning them off only sets the flag, which
     * makes isHardwareLayerAllowed false everywhere.
     */
    public void setShowEffectColor(boolean isShowEffectColor) {
        if (this.showEffectColor == isShowEffectColor) {
            return;
        }
        this.showEffectColor = isShowEffectColor;
        VLogUtils.d(logTag, " setShowEffectColor isShowEffectColor:" + isShowEffectColor);
        if (showEffectColor) {
            initEffects();
        }
    }

    /**
     * Turning material off makes isThumbMaterialEnabled false, so drawing stops clipping the thumb
     * even though isMaterialEnabled keeps its value.
     */
    public void setShowThumbMaterial(boolean needThumbMaterial) {
        if (this.needThumbMaterial == needThumbMaterial) {
            return;
        }
        this.needThumbMaterial = needThumbMaterial;
        VLogUtils.d(logTag, " setNeedThumbMaterial isSupportVibrancy:" + isBlurSupported);
        initBlurMaterial();
    }

    /**
     * Moves the effects after the base class has updated the thumb position they read.
     */
    @Override
    protected void updateThumbPosition(int width, Drawable drawable, float positionX, int mode) {
        super.updateThumbPosition(width, drawable, positionX, mode);
        updateEffectLayout();
    }

    /**
     * The base class stores the colors first, so onColorApplied reads the new current thumb color.
     */
    @Override
    public void setThumbColorsFull(int colorNormal, int colorLight, int colorCurrent) {
        super.setThumbColorsFull(colorNormal, colorLight, colorCurrent);
        onColorApplied();
    }
}
