/*
 * Builds a full-screen mask overlay on an activity's content frame that shows a clock widget and a
 * line of guide text. The constructor loads default colors, sizes, ids, text and layout from
 * styled attributes. Builder setters then write over those fields directly. show() inflates the
 * mask layout into this view and posts adding the view to the content frame. It then applies the
 * stored settings to the clock widget and text view it finds, and fixes the background color that
 * onDraw paints. dismiss() posts removal from the same frame. setMaskActivity supplies the
 * activity and frame that show, dismiss and onDraw use, so it has to run before them.
 */
package com.vivo.common.widget.guide;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torviria.core.utils.VFontSizeLimitUtils;

import utils.CastConnector;

import java.lang.ref.WeakReference;

public class VClockGuideView extends FrameLayout {

    private int mGuideTextView_Color;
    private int mGuideBackgroundColor;
    private float mGuideTextView_Size;
    private float mClockWidget_TimeView_Size;
    private float mClockWidget_DateView_Size;
    private float mClockWidget_LunarDateView_Size;
    private int mClockWidget_TimeView_Color;
    private int mClockWidget_DateView_Color;
    private int mClockWidget_LunarDateView_Color;
    private String mClockWidget_DateView_Format;
    private TextView mGuideTextView;
    private CharSequence mGuideTextViewText;
    private int mGuideTextViewId;
    /**
     * Filled in onDraw with the content frame's global visible bounds.
     */
    private Rect mContentRect;
    private OnMaskDismissListener mOnDismissListener;
    /**
     * Set only through Builder.setMaskActivity; show() inflates the mask layout through it.
     */
    private Activity mMaskActivity;
    /**
     * The activity's android.R.id.content frame that this overlay is added to and removed from.
     */
    private FrameLayout mContentParent;
    /**
     * Colour painted by onDraw; it stays 0 until show() derives it from mGuideBackgroundColor.
     */
    private int mBgColor;
    private VClockWidget mClockWidget;
    private int mClockGuideViewId;
    private int mMaskLayout;
    private View mMaskLayoutView;
    private Context mContext;


    /**
     * Fluent configurator that creates the view once in its constructor and writes settings
     * straight into its private fields. If the context passed in is null, no view is created,
     * every setter does nothing and build() returns null.
     */
    public static class Builder {
        private WeakReference<Activity> activityReference;
        private WeakReference<Context> contextWeakReference;
        private VClockGuideView mClockGuideView;

        public Builder(Context context) {
            contextWeakReference = new WeakReference<Context>(context);
            if (contextWeakReference.get() != null) {
                mClockGuideView = new VClockGuideView(context);
            }
        }

        public VClockGuideView build() {
            return mClockGuideView;
        }

        /**
         * Takes the activity by weak reference, but stores a strong reference and the content
         * frame in the view. The cast assumes the content view is a FrameLayout.
         */
        public Builder setMaskActivity(Activity activity) {
            activityReference = new WeakReference<Activity>(activity);
            if (activityReference.get() != null && null != mClockGuideView) {
                mClockGuideView.mMaskActivity = activityReference.get();
                mClockGuideView.mContentParent = (FrameLayout) activityReference.get().findViewById(android.R.id.content);
            }
            return this;
        }

        public Builder setMaskBgColor(int mMaskBgColor) {
            if (null != mClockGuideView) {
                mClockGuideView.mGuideBackgroundColor = mMaskBgColor;
            }
            return this;
        }

        /**
         * VClockWidget ignores a colour of 0, so passing 0 leaves the widget's own colour in
         * place.
         */
        public Builder setMaskClockWidgetDateColor(int mClockWidgetDateColor) {
            if (null != mClockGuideView) {
                mClockGuideView.mClockWidget_DateView_Color = mClockWidgetDateColor;
            }
            return this;
        }

        /**
         * A null or empty format leaves the widget's default date format unchanged.
         */
        public Builder setMaskClockWidgetDateFormat(String mClockWidgetDateviewFormat) {
            if (null != mClockGuideView) {
                mClockGuideView.mClockWidget_DateView_Format = mClockWidgetDateviewFormat;
            }
            return this;
        }

        /**
         * Size is applied in pixels (COMPLEX_UNIT_PX); the same applies to the other size setters.
         */
        public Builder setMaskClockWidgetDateSize(float mClockWidgetDateSize) {
            if (null != mClockGuideView) {
                mClockGuideView.mClockWidget_DateView_Size = mClockWidgetDateSize;
            }
            return this;
        }

        public Builder setMaskClockWidgetLunarDateColor(int mClockWidgetLunarDateColor) {
            if (null != mClockGuideView) {
                mClockGuideView.mClockWidget_LunarDateView_Color = mClockWidgetLunarDateColor;
            }
            return this;
        }

        public Builder setMaskClockWidgetLunarDateSize(float mClockWidgetLunarDateSize) {
            if (null != mClockGuideView) {
                mClockGuideView.mClockWidget_LunarDateView_Size = mClockWidgetLunarDateSize;
            }
            return this;
        }

        public Builder setMaskClockWidgetTimeColor(int mClockWidgetTimeColor) {
            if (null != mClockGuideView) {
                mClockGuideView.mClockWidget_TimeView_Color = mClockWidgetTimeColor;
            }
            return this;
        }

        public Builder setMaskClockWidgetTimeSize(float mClockWidgetTimeSize) {
            if (null != mClockGuideView) {
                mClockGuideView.mClockWidget_TimeView_Size = mClockWidgetTimeSize;
            }
            return this;
        }

        public Builder setMaskLayout(int mMaskLayoutResId) {
            if (null != mClockGuideView) {
                mClockGuideView.mMaskLayout = mMaskLayoutResId;
            }
            return this;
        }

        /**
         * Index 0 is the clock widget's id and index 1 is the guide text view's id; the array
         * needs at least two entries. Both ids are looked up inside the mask layout in show().
         */
        public Builder setMaskLayoutViewIds(int[] maskLayoutViewsIds) {
            if (null != mClockGuideView) {
                mClockGuideView.mClockGuideViewId = maskLayoutViewsIds[0];
                mClockGuideView.mGuideTextViewId = maskLayoutViewsIds[1];
            }
            return this;
        }

        public Builder setMaskText(CharSequence mMaskTextViewText) {
            if (null != mClockGuideView) {
                mClockGuideView.mGuideTextViewText = mMaskTextViewText;
            }
            return this;
        }

        public Builder setMaskTextColor(int mMaskTextViewColor) {
            if (null != mClockGuideView) {
                mClockGuideView.mGuideTextView_Color = mMaskTextViewColor;
            }
            return this;
        }

        public Builder setMaskTextSize(float mMaskTextViewSize) {
            if (null != mClockGuideView) {
                mClockGuideView.mGuideTextView_Size = mMaskTextViewSize;
            }
            return this;
        }

        /**
         * Delegates to the view, so the listener can also be replaced after build().
         */
        public Builder setOnDismissListener(OnMaskDismissListener onDismissListener) {
            if (null != mClockGuideView) {
                mClockGuideView.setOnDismissListener(onDismissListener);
            }
            return this;
        }
    }

    public VClockGuideView(Context context) {
        this(context, null);
    }

    public VClockGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public VClockGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        // init() runs before the attributes are read, so mContentRect exists before any draw.
        super(context, attrs);
        mContext = context;
        init();

        // The values read here are only defaults. Builder setters run after construction and
        // replace them. Text and date format come back null when their attributes are absent; a
        // null date format leaves the widget's default in place.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VClockGuideView,
                defStyleAttr, R.style.Vigour_Widget_VClockGuideView);
        mClockGuideViewId = typedArray.getResourceId(R.styleable.VClockGuideView_clockGuideViewMaskImageViewId,R.id.clockGuide_clock);
        mGuideTextViewId = typedArray.getResourceId(R.styleable.VClockGuideView_clockGuideViewMaskTextViewId, R.id.clockGuide_textview);
        mGuideTextViewText = typedArray.getString(R.styleable.VClockGuideView_clockGuideViewMaskTextViewText);
        mMaskLayout = typedArray.getResourceId(R.styleable.VClockGuideView_clockGuideViewMaskLayout, R.layout.vigour_default_clock_mask_layout);
        mGuideBackgroundColor = typedArray.getColor(R.styleable.VClockGuideView_clockGuideViewMaskBackgroundColor, 0x99000000);
        mGuideTextView_Color = typedArray.getColor(R.styleable.VClockGuideView_clockGuideViewMaskTextViewColor, 0xFFFFFFFF);
        // Dimensions are read as whole pixel sizes and stored as floats, later applied with
        // COMPLEX_UNIT_PX.
        mGuideTextView_Size = typedArray.getDimensionPixelSize(R.styleable.VClockGuideView_clockGuideViewMaskTextViewSize, getResources().getDimensionPixelSize(R.dimen.clockguide_textview_text_size));

        mClockWidget_TimeView_Color = typedArray.getColor(R.styleable.VClockGuideView_clockGuideViewTimeViewColor, 0xFFFFFFFF);
        mClockWidget_DateView_Color = typedArray.getColor(R.styleable.VClockGuideView_clockGuideViewDateViewColor, 0xFFFFFFFF);
        mClockWidget_LunarDateView_Color = typedArray.getColor(R.styleable.VClockGuideView_clockGuideViewLunarDateViewColor, 0xFFFFFFFF);
        mClockWidget_TimeView_Size = typedArray.getDimensionPixelSize(R.styleable.VClockGuideView_clockGuideViewTimeViewSize, getResources().getDimensionPixelSize(R.dimen.clockwidget_time_text_size));
        mClockWidget_DateView_Size = typedArray.getDimensionPixelSize(R.styleable.VClockGuideView_clockGuideViewDateViewSize, getResources().getDimensionPixelSize(R.dimen.clockwidget_date_text_size));
        mClockWidget_DateView_Format = typedArray.getString(R.styleable.VClockGuideView_clockGuideViewDateViewFormat);
        mClockWidget_LunarDateView_Size = typedArray.getDimensionPixelSize(R.styleable.VClockGuideView_clockGuideViewLunarDateViewSize, getResources().getDimensionPixelSize(R.dimen.clockwidget_lunardate_text_size));

        typedArray.recycle();

    }

    /**
     * Scales the colour's alpha byte by the factor and keeps its RGB bits. For example, 0x80FF0000
     * with alpha 0.5 gives 128 * 0.5 = 64, so the result is 0x40FF0000. The cast truncates toward
     * zero.
     */
    private int getDisableColor(int color, float alpha) {
        int disableColor;
        int alphaColor = Color.alpha(color);
        alphaColor = (int) (alphaColor * alpha);
        int rgb = 0x00ffffff & color;
        disableColor = alphaColor << 24 | rgb;
        return disableColor;
    }

    private void init() {
        // A ViewGroup skips onDraw by default, so the background fill below would never be painted
        // without this.
        setWillNotDraw(false);
        mContentRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Painted before the children are dispatched, so the fill sits behind the clock and the
        // text.
        canvas.drawColor(mBgColor);
        mContentParent.getGlobalVisibleRect(mContentRect);
    }

    public void dismiss() {
        // Removal is queued on the frame's message queue, while the listener below fires at once,
        // before the view is actually gone.
        mContentParent.post(new Runnable() {
            @Override
            public void run() {
                mContentParent.removeView(VClockGuideView.this);
            }
        });

        if (null != mOnDismissListener) {
            mOnDismissListener.onMaskDismiss();
        }
    }

    public interface OnMaskDismissListener {
        void onMaskDismiss();
    }


    public VClockGuideView setOnDismissListener(OnMaskDismissListener dismissListener) {
        mOnDismissListener = dismissListener;
        return this;
    }


    public void show() {
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the whole overlay.
        mMaskLayoutView = LayoutInflater.from(mMaskActivity).inflate(mMaskLayout, this, true);
        // Adding is posted, so the widget and text setup below runs first, before the overlay is
        // attached.
        mContentParent.post(new Runnable() {
            @Override
            public void run() {
                mContentParent.addView(VClockGuideView.this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        });

        mClockWidget = (VClockWidget) mMaskLayoutView.findViewById(mClockGuideViewId);
        mClockWidget.setTimeViewTextColor(mClockWidget_TimeView_Color);
        mClockWidget.setTimeViewTextSize(mClockWidget_TimeView_Size);
        mClockWidget.setDateViewTextColor(mClockWidget_DateView_Color);
        mClockWidget.setDateViewTextSize(mClockWidget_DateView_Size);
        mClockWidget.setDateViewFormat(mClockWidget_DateView_Format);
        mClockWidget.setLunarDateViewTextColor(mClockWidget_LunarDateView_Color);
        mClockWidget.setLunarDateViewTextSize(mClockWidget_LunarDateView_Size);


        mGuideTextView = (TextView) mMaskLayoutView.findViewById(mGuideTextViewId);
        // Uses the same typeface call VClockWidget uses for its date text.
        mGuideTextView.setTypeface(CastConnector.getTypeface(75, 0, true, true));
        mGuideTextView.setTextColor(mGuideTextView_Color);
        mGuideTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mGuideTextView_Size);
        // Runs after the pixel size is set, so any limit it applies is not overwritten by that
        // call.
        VFontSizeLimitUtils.resetFontsizeIfneeded(mContext, mGuideTextView, 5);
        mGuideTextView.setText(mGuideTextViewText);

        // A factor of 1f leaves the colour unchanged; e.g. 0x99000000 stays 0x99000000.
        mBgColor = getDisableColor(mGuideBackgroundColor, 1f);
    }
}
