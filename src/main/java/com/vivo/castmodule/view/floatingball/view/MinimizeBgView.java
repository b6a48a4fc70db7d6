/*
 * Draws the floating window's rounded background in two passes. It first draws a white rounded
 * rectangle that casts a shadow, then fills the same rectangle with a day or night colour chosen
 * from the system UI mode on every draw. Corner radius, shadow range, offsets and shadow colour
 * come from FreeFormShadowViewStyle attributes, and each defaults to 0 when absent. createProperty
 * returns a FloatProperty named left, right, NL_OR or NR_OL that animators can drive to move the
 * margins of this view and the sibling icon container together.
 */
package com.vivo.castmodule.view.floatingball.view;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.castmodule.R;
import com.vivo.easy.logger.EasyLog;

@SuppressLint({"AppCompatCustomView"})
public class MinimizeBgView extends ImageView {
    private int backgroundColor;
    private int shadowColor;
    private int roundAngle;
    private int shadowRange;
    private int shadowOffsetX;
    private int shadowOffsetY;
    private Paint shadowPaint;
    private Paint backgroundPaint;
    private UiModeManager uiModeManager;
    private boolean shadowEnabled = true;

    public MinimizeBgView(@NonNull Context context) {
        this(context, null);
    }

    public MinimizeBgView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinimizeBgView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clears the will-not-draw flag so that onDraw is called for this view.
        setWillNotDraw(false);
        this.initAttributes(context, attrs);
    }

    public FloatProperty createProperty(String name) {
        return new MinimizeBgView.MarginProperty(name);
    }

    private void initAttributes(Context context, AttributeSet set) {
        // "uimode" is the value of Context.UI_MODE_SERVICE. onDraw queries this manager for night
        // mode.
        this.uiModeManager = (UiModeManager)this.getContext().getSystemService("uimode");
        TypedArray ta = context.obtainStyledAttributes(set, R.styleable.FreeFormShadowViewStyle);
        // Each attribute falls back to the current field value, which is still 0 at this point.
        this.roundAngle = ta.getDimensionPixelSize(R.styleable.FreeFormShadowViewStyle_shadow_round_angle, this.roundAngle);
        this.shadowRange = ta.getDimensionPixelSize(R.styleable.FreeFormShadowViewStyle_shadow_round_range, this.shadowRange);
        this.shadowOffsetX = ta.getDimensionPixelSize(R.styleable.FreeFormShadowViewStyle_shadow_offset_x, this.shadowOffsetX);
        this.shadowOffsetY = ta.getDimensionPixelSize(R.styleable.FreeFormShadowViewStyle_shadow_offset_y, this.shadowOffsetY);
        this.shadowColor = ta.getColor(R.styleable.FreeFormShadowViewStyle_shadow_color, this.shadowColor);
        this.backgroundColor = ta.getColor(R.styleable.FreeFormShadowViewStyle_background_color, this.backgroundColor);
        EasyLog.debug("MinimizeBgView", "initViews:" + this.backgroundColor);
        this.shadowPaint = new Paint();
        // -1 is opaque white. This paint casts an 8-pixel blur in shadowColor with no offset
        // around the shape.
        this.shadowPaint.setColor(-1);
        this.shadowPaint.setStyle(Paint.Style.FILL);
        this.shadowPaint.setAntiAlias(true);
        this.shadowPaint.setShadowLayer(8.0F, 0.0F, 0.0F, this.shadowColor);
        this.backgroundPaint = new Paint();
        ta.recycle();
    }

    public void onDraw(Canvas canvas) {
        // Worked example: with range 10, offsetX 4, offsetY 2 and a 200x100 view, the bounds are
        // left 14, top 8, right 186 and bottom 88. The vertical inset is range minus offsetY at
        // the top and range plus offsetY at the bottom.
        float left = (float)(this.shadowRange + this.shadowOffsetX);
        float top = (float)(this.shadowRange - this.shadowOffsetY);
        float right = (float)(this.getWidth() - (this.shadowRange + this.shadowOffsetX));
        float bottom = (float)(this.getHeight() - (this.shadowRange + this.shadowOffsetY));
        RectF bound = new RectF(left, top, right, bottom);
        canvas.drawRoundRect(bound, (float)this.roundAngle, (float)this.roundAngle, this.shadowPaint);
        // 2 is UiModeManager.MODE_NIGHT_YES, and every other mode uses the day colour. Either way,
        // the colour attribute read at construction is overwritten here.
        int nightMode = this.uiModeManager.getNightMode();
        if (nightMode == 2) {
            this.backgroundColor = this.getResources().getColor(R.color.freeform_drag_common_bg_color_night);
        } else {
            this.backgroundColor = this.getResources().getColor(R.color.freeform_drag_common_bg_color);
        }

        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setColor(this.backgroundColor);
        canvas.drawRoundRect(bound, (float)this.roundAngle, (float)this.roundAngle, this.backgroundPaint);
    }



    // The property name selects which margins move. "left" drives marginStart and "right" drives
    // marginEnd. "NL_OR" and "NR_OL" set one edge from the value and the other to 75 minus it, so
    // those two margins always total 75.
    static class MarginProperty extends FloatProperty<MinimizeBgView> {
        public MarginProperty(String name) {
            super(name);
        }

        public Float get(MinimizeBgView view) {
            float margin = 0.0F;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)view.getLayoutParams();
            // get reports marginStart for left and NL_OR, marginEnd for right and NR_OL, and 0 for
            // any other name.
            if (TextUtils.equals(this.getName(), "left")) {
                margin = (float)lp.getMarginStart();
            } else if (!TextUtils.equals(this.getName(), "right") && !TextUtils.equals(this.getName(), "NR_OL")) {
                if (TextUtils.equals(this.getName(), "NL_OR")) {
                    margin = (float)lp.getMarginStart();
                }
            } else {
                margin = (float)lp.getMarginEnd();
            }

            return margin;
        }

        public void setValue(MinimizeBgView view, float value) {
            android.widget.FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)view.getLayoutParams();
            // The parent must be a MinimizeWindowView, or the cast throws. The icon container's
            // params receive the same margins so that it tracks the background.
            FrameLayout.LayoutParams cLp = (FrameLayout.LayoutParams)((MinimizeWindowView)view.getParent()).getAppIconContainerViewContainer().getLayoutParams();
            int start;
            if (TextUtils.equals(this.getName(), "left")) {
                start = (int)value;
                lp.setMarginStart(start);
                cLp.setMarginStart(start);
            } else if (TextUtils.equals(this.getName(), "right")) {
                start = (int)value;
                lp.setMarginEnd(start);
                cLp.setMarginEnd(start);
            } else if (TextUtils.equals(this.getName(), "NL_OR")) {
                // Example: a value of 30 gives a start of 30 and an end of 45.
                start = (int)value;
                lp.setMarginStart(start);
                cLp.setMarginStart(start);
                int end = 75 - start;
                lp.setMarginEnd(end);
                cLp.setMarginEnd(end);
            } else if (TextUtils.equals(this.getName(), "NR_OL")) {
                // Example: a value of 20 gives an end of 20 and a start of 55.
                int end = (int)value;
                start = 75 - end;
                lp.setMarginStart(start);
                lp.setMarginEnd(end);
                cLp.setMarginStart(start);
                cLp.setMarginEnd(end);
            }

            // Reapplying the params requests a new layout pass for this view.
            view.setLayoutParams(lp);
        }
    }
}
