/*
 * Shows the current time, the date and, for Chinese-language locales, a lunar date in three text
 * views inflated from a fixed layout. init() inflates the views and decides whether the lunar line
 * is visible. It then sets fonts, renders once and registers a receiver on the construction
 * context for the per-minute ACTION_TIME_TICK broadcast. Each tick re-renders through
 * updateTimeAndDate. onDetachedFromWindow unregisters the receiver. The public setters adjust
 * colours and pixel sizes at once. A new date format only takes effect at the next render, because
 * rendering reads DEFAULT_DATE_FORMAT each time.
 */
package com.vivo.common.widget.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import utils.CastConnector;
import utils.LunarCalendar;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class VClockWidget extends FrameLayout {

    private static final String FORMAT_TIME_24 = "HH:mm";
    /**
     * "hh" gives hours 01 to 12, so the AM/PM marker is added to the date text instead.
     */
    private static final String FORMAT_TIME_12 = "hh:mm";
    private Context mContext;
    private LunarCalendar.Result mLunarDate;
    private LunarCalendar mLunarUtils;
    private TextView mTimeView;
    private TextView mDateView;
    private TextView mLunarDateView;
    /**
     * Rechosen from the system 12/24-hour setting on every render.
     */
    private String DEFAULT_TIME_FORMAT;
    /**
     * Starts as the no-year format string resource and can be replaced by setDateViewFormat.
     */
    private String DEFAULT_DATE_FORMAT;
    private String TAG = "VClockWidget";
    private String mLunarWord;

    public VClockWidget(Context context) {
        this(context, null);
    }

    public VClockWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public VClockWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        DEFAULT_DATE_FORMAT = getResources().getString(R.string.clockGuide_date_format_no_year);
        // Only a starting value; updateTimeAndDate overwrites it before formatting.
        DEFAULT_TIME_FORMAT = FORMAT_TIME_24;

        View v = LayoutInflater.from(context).inflate(R.layout.vigour_clock_view, this);

        mTimeView = (TextView) v.findViewById(R.id.times);
        mDateView = (TextView) v.findViewById(R.id.dates);
        mLunarDateView = (TextView) v.findViewById(R.id.lunars);

        mLunarUtils = new LunarCalendar(context);

        // The lunar date is only shown for Chinese locales
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            mLunarDateView.setVisibility(View.VISIBLE);
            mLunarWord = context.getResources().getString(R.string.lunarWord);
        } else {
            mLunarDateView.setVisibility(View.GONE);
            mLunarWord = "";
        }
        // Must follow the visibility choice, because setupFonts skips the lunar view when it is
        // GONE.
        setupFonts();

        // Renders immediately so the views show the time before the first tick arrives.
        updateTimeAndDate();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        context.registerReceiver(mTimeReceiver, intentFilter);
    }

    private void setupFonts() {
        Typeface timeFace = Typeface.DEFAULT;
        if (CastConnector.isFontSupported()) {
            timeFace = Typeface.createFromAsset(getResources().getAssets(),
                    "fonts/fliptime_stardart_bold.ttf");
        }

        mTimeView.setTypeface(timeFace);
        mDateView.setTypeface(CastConnector.getTypeface(75, 0, true, true));
        if (View.GONE != mLunarDateView.getVisibility()) {
            mLunarDateView.setTypeface(CastConnector.getTypeface(75, 0, true, true));
        }
    }

    private void updateTimeAndDate() {
        Calendar c = Calendar.getInstance();

        Boolean is24HourFormat = DateFormat.is24HourFormat(mContext);
        DEFAULT_TIME_FORMAT = is24HourFormat ? FORMAT_TIME_24 : FORMAT_TIME_12;

        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_TIME_FORMAT);
        String timeString = sdf.format(c.getTime());

        mTimeView.setText(timeString);

        sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        String dateString = sdf.format(c.getTime());

        // In 12-hour mode the marker goes on the date line. For example, at 14:05 the time reads
        // "02:05" and the date gets " " plus the PM string for the locale.
        if (!is24HourFormat) {
            DateFormatSymbols dfs = new DateFormatSymbols();
            String amSymbol = dfs.getAmPmStrings()[0];
            String pmSymbol = dfs.getAmPmStrings()[1];

            amSymbol = " " + amSymbol;
            pmSymbol = " " + pmSymbol;

            dateString = dateString + ((c.get(Calendar.AM_PM) == Calendar.AM) ? amSymbol : pmSymbol);
        }
        mDateView.setText(dateString);

        // Only computed when the lunar view is visible, which init sets only for the "zh"
        // language.
        if (View.VISIBLE == mLunarDateView.getVisibility()) {
            int day = c.get(Calendar.DATE);
            // Calendar.MONTH is zero-based (January is 0) and is passed to toLunar as-is.
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);

            if (mLunarUtils != null) {
                mLunarDate = mLunarUtils.toLunar(
                        year, month, day);
                // The result text is prefixed with the localized lunar word resource.
                mLunarDateView.setText(mLunarWord + mLunarDate.text);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters from mContext, the same context the receiver was registered on in init().
        if (null != mContext && null != mTimeReceiver) {
            mContext.unregisterReceiver(mTimeReceiver);
        }
    }

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                updateTimeAndDate();
            }
        }
    };

    /**
     * Changes only the stored format; the date text is unchanged until the next tick calls
     * updateTimeAndDate.
     */
    public void setDateViewFormat(String format) {
        if (null != mDateView && format != null && !format.isEmpty()) {
            DEFAULT_DATE_FORMAT = format;
        }
    }

    public void setDateViewTextColor(int color) {
        // A colour of 0 is treated as "not set" and ignored, so fully transparent black cannot be
        // applied; the same holds for the other colour setters.
        if (null != mDateView && 0 != color) {
            mDateView.setTextColor(color);
        }
    }

    public void setDateViewTextSize(float size) {
        if (null != mDateView) {
            mDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setLunarDateViewTextColor(int color) {
        if (null != mLunarDateView && 0 != color) {
            mLunarDateView.setTextColor(color);
        }
    }

    public void setLunarDateViewTextSize(float size) {
        if (null != mLunarDateView) {
            mLunarDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setTimeViewTextColor(int color) {
        if (null != mTimeView && 0 != color) {
            mTimeView.setTextColor(color);
        }
    }

    public void setTimeViewTextSize(float size) {
        if (null != mTimeView) {
            mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
