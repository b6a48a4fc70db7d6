/*
 * Covers the activity's content area with a mask that shows a clock and a line of text, painted in
 * a mask color or, with blur on, left to the blur helper. The Builder creates the view and must
 * attach an activity before show, because show posts adding the view to that activity's content
 * frame. setBlurEnabled creates the helper, so setMaskBitmap only has an effect after it. show
 * inflates the mask layout into this view and pushes the styled colors, sizes and date format into
 * the VClockWidget and the text view. onDraw paints the mask, and onDetachedFromWindow releases
 * the helper.
 */
package com.torviria.widget.guide;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import utils.ActivityUtils;
import utils.BaseActivity;
import utils.CastConnector;
import utils.LatencyReporter;

import java.lang.ref.WeakReference;

public class VClockGuideView extends FrameLayout{
    private Context context;
    private Activity activity;
    private View maskView;
    private VClockWidget clockWidget;
    private TextView maskTextView;
    private ViewGroup parentView;
    private int maskColor;
    private Rect visibleRect;
    private boolean blurEnabled = false;
    private ActivityUtils blurHelper = null;

    private int clockViewId;
    private int maskTextViewId;
    private  CharSequence maskText;
    private int maskLayoutId;
    private int maskBackgroundColor;
    private int maskTextColor;
    private float maskTextSize;
    private int timeColor;
    private int dateColor;
    private int lunarDateColor;
    private float timeSize;
    private float dateSize;
    private String dateFormat;
    private float lunarDateSize;

    public VClockGuideView(@NonNull Context context) {
        this(context, null);
    }

    public VClockGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Scales the alpha channel and keeps the RGB bits. For a base with alpha 128 and a factor of
     * 0.5, a becomes 64 and red, green and blue stay the same.
     */
    private int withAlpha(int baseColor, float alpha) {
        int a = (int)((float)Color.alpha(baseColor) * alpha);
        int rgb = 0xffffff & baseColor;
        return a << 24 | rgb;
    }

    public VClockGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.context = context;
        this.initView();
        // Missing attributes fall back to the default style, and every value read here is only
        // stored; they reach the child views in show.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VClockGuideView, defStyleAttr, R.style.Vigour_Widget_VClockGuideView);

        this.clockViewId = a.getResourceId(R.styleable.VClockGuideView_clockGuideViewMaskImageViewId, R.id.clockGuide_clock);
        this.maskTextViewId = a.getResourceId(R.styleable.VClockGuideView_clockGuideViewMaskTextViewId, R.id.clockGuide_textview);
        this.maskText = a.getString(R.styleable.VClockGuideView_clockGuideViewMaskTextViewText);
        this.maskLayoutId = a.getResourceId(R.styleable.VClockGuideView_clockGuideViewMaskLayout, R.layout.torviria_guideview_vigour_default_clock_mask_layout_rom13_5);
        this.maskBackgroundColor = a.getColor(R.styleable.VClockGuideView_clockGuideViewMaskBackgroundColor, -1728053248);
        this.maskTextColor = a.getColor(R.styleable.VClockGuideView_clockGuideViewMaskTextViewColor, -1);
        this.maskTextSize = (float)a.getDimensionPixelSize(R.styleable.VClockGuideView_clockGuideViewMaskTextViewSize, getResources().getDimensionPixelSize(R.dimen.clockguide_textview_text_size));
        // The clock colors default to -1, opaque white. VClockWidget's color setters skip a value
        // of 0, which leaves the layout's own color in place.
        this.timeColor = a.getColor(R.styleable.VClockGuideView_clockGuideViewTimeViewColor, -1);
        this.dateColor = a.getColor(R.styleable.VClockGuideView_clockGuideViewDateViewColor, -1);
        this.lunarDateColor = a.getColor(R.styleable.VClockGuideView_clockGuideViewLunarDateViewColor, -1);
        this.timeSize = (float)a.getDimensionPixelSize(R.styleable.VClockGuideView_clockGuideViewTimeViewSize, getResources().getDimensionPixelSize(R.dimen.clockwidget_time_text_size));
        this.dateSize = (float)a.getDimensionPixelSize(R.styleable.VClockGuideView_clockGuideViewDateViewSize, getResources().getDimensionPixelSize(R.dimen.clockwidget_date_text_size));
        // This is null when the attribute is absent; setDateViewFormat ignores null or empty, so
        // the widget keeps its default pattern.
        this.dateFormat = a.getString(R.styleable.VClockGuideView_clockGuideViewDateViewFormat);
        this.lunarDateSize = (float)a.getDimensionPixelSize(R.styleable.VClockGuideView_clockGuideViewLunarDateViewSize, getResources().getDimensionPixelSize(R.dimen.clockwidget_lunardate_text_size));
        a.recycle();
    }

    private void initView() {
        // FrameLayout skips onDraw unless this flag is cleared, and onDraw is where the mask is
        // painted.
        this.setWillNotDraw(false);
        this.visibleRect = new Rect();
    }

    public void show() {
        LatencyReporter.log("[Enter show], Information: "+this.toString());
        // With attachToRoot true, inflate returns this view itself, so maskView is this view and
        // the lookups below search the inflated children.
        this.maskView = LayoutInflater.from(this.context).inflate(this.maskLayoutId, this, true);
        // The add is posted to the parent's queue, so the children are configured below before
        // this view joins the parent. parentView must already be set by attachActivity, and -1, -1
        // are MATCH_PARENT.
        this.parentView.post(new Runnable() {
            public void run() {
                VClockGuideView.this.parentView.addView(VClockGuideView.this, new LayoutParams(-1, -1));
            }
        });


        // The view under clockViewId must be a VClockWidget, because the assignment casts it.
        clockWidget = maskView.findViewById(clockViewId);
        clockWidget.setTimeViewTextColor(timeColor);
        clockWidget.setTimeViewTextSize(timeSize);
        clockWidget.setDateViewTextColor(dateColor);
        clockWidget.setDateViewTextSize(dateSize);
        clockWidget.setDateViewFormat(dateFormat);
        clockWidget.setLunarDateViewTextColor(lunarDateColor);
        clockWidget.setLunarDateViewTextSize(lunarDateSize);

        this.maskTextView = (TextView)this.maskView.findViewById(this.maskTextViewId);
        this.maskTextView.setTypeface(CastConnector.getTypeface(75, 0, true, true));
        this.maskTextView.setTextColor(this.maskTextColor);
        // Unit 0 is pixels, matching the pixel size read in the constructor.
        this.maskTextView.setTextSize(0, this.maskTextSize);
        BaseActivity.adjustTextSize(context, maskTextView, 5);
        this.maskTextView.setText(this.maskText);

        // A factor of 1.0 returns the background color unchanged.
        this.maskColor = this.withAlpha(this.maskBackgroundColor, 1.0F);

        if (this.blurEnabled) {
            blurHelper.start();
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.blurEnabled) {
            this.blurHelper.release();
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.blurEnabled) {
            // Without blur the mask is a solid fill. maskColor is 0 until show runs, so nothing is
            // painted before then.
            canvas.drawColor(this.maskColor);
        }

        // Records the parent's on-screen visible area on every draw.
        this.parentView.getGlobalVisibleRect(this.visibleRect);
    }

    public static class Builder {
        /**
         * Weak references keep the builder from holding the context or activity in memory.
         */
        private WeakReference<Context> contextRef;
        private WeakReference<Activity> activityRef;
        private VClockGuideView guideView;

        public Builder(Context context) {
            this.contextRef = new WeakReference(context);
            if (this.contextRef.get() != null) {
                this.guideView = new VClockGuideView(context);
            }
        }

        public VClockGuideView getGuideView() {
            return this.guideView;
        }

        public VClockGuideView.Builder setMaskBitmap(Bitmap maskBitmap) {
            // This is ignored until setBlurEnabled has created the helper.
            if (maskBitmap != null && this.guideView.blurHelper != null) {
                this.guideView.blurHelper.setBitmap(maskBitmap);
            }

            return this;
        }

        public VClockGuideView.Builder attachActivity(Activity activity) {
            this.activityRef = new WeakReference(activity);
            if (this.activityRef.get() != null && this.guideView != null) {
                this.guideView.activity = (Activity)this.activityRef.get();
                // The parent is the activity's android.R.id.content frame, which show adds the
                // guide to.
                this.guideView.parentView = (ViewGroup)((Activity)this.activityRef.get()).findViewById(android.R.id.content);
            }

            return this;
        }

        public VClockGuideView.Builder setMaskText(CharSequence maskText) {
            if (this.guideView != null) {
                // Replaces the text read from attributes; show applies it.
                this.guideView.maskText = maskText;
            }

            return this;
        }

        public VClockGuideView.Builder setBlurEnabled(boolean enabled) {
            this.guideView.blurEnabled = enabled;
            // A helper is created even when enabled is false, but show and onDetachedFromWindow
            // only use it when enabled is true.
            this.guideView.blurHelper = new ActivityUtils(this.guideView, this.guideView.context);
            return this;
        }
    }
}
