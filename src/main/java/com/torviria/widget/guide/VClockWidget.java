/*
 * Shows the current time, the date and, for Chinese locales, a lunar date, and refreshes them on
 * each system time tick. The constructor inflates the layout, picks fonts, fills the text once and
 * registers a receiver for ACTION_TIME_TICK. That receiver is unregistered in
 * onDetachedFromWindow, and each tick reruns updateTime. The setters let a host such as
 * VClockGuideView override colors, pixel sizes and the date pattern after construction.
 */
package com.torviria.widget.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import utils.CastConnector;
import utils.LunarCalendar;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class VClockWidget extends FrameLayout {
    private String TAG = "VClockWidget";

    private TextView timeView;
    private TextView dateView;
    private TextView lunarView;
    private LunarCalendar lunarCalendar;
    private LunarCalendar.Result lunarDate;
    private Context context;
    private String timePattern;
    private String datePattern;
    private String lunarPrefix;

    public VClockWidget(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VClockWidget(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        datePattern = getResources().getString(R.string.clockGuide_date_format_no_year);
        timePattern = "HH:mm";
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating into this view makes the three text views its children, so the lookups depend
        // on the layout's ids.
        View inflate = layoutInflater.inflate(
                R.layout.torviria_guideview_vigour_clock_view_rom13_5, this);
        this.timeView = (TextView) inflate.findViewById(R.id.times);
        this.dateView = (TextView) inflate.findViewById(R.id.dates);
        this.lunarView = (TextView) inflate.findViewById(R.id.lunars);
        lunarCalendar = new LunarCalendar(context);
        // Only a "zh" language shows the lunar line; elsewhere the line is hidden and the prefix
        // is empty. Later steps test this visibility rather than the locale.
        if (("zh").equals(Locale.getDefault().getLanguage())) {
            lunarView.setVisibility(View.VISIBLE);
            lunarPrefix = context.getResources().getString(R.string.lunarWord);
        } else {
            lunarView.setVisibility(View.GONE);
            lunarPrefix = "";
        }
        // Typefaces are set before the first text, and the lunar view is skipped while hidden.
        updateTypeface();
        updateTime();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // Registered once here on the given context and unregistered when the view is detached.
        context.registerReceiver(timeTickReceiver, intentFilter);
    }

    private void updateTypeface() {
        Typeface typeface = Typeface.DEFAULT;
        // The bundled font is used only when CastConnector reports support; otherwise the time
        // keeps the default typeface.
        if (CastConnector.isFontSupported()) {
            typeface = Typeface.createFromAsset(getResources().getAssets(),
                    "fonts/fliptime_stardart_bold.ttf");
        }
        timeView.setTypeface(typeface);
        dateView.setTypeface(CastConnector.getTypeface(75, 0, true, true));
        if (lunarView.getVisibility() != View.GONE) {
            lunarView.setTypeface(
                    CastConnector.getTypeface(75, 0, true, true));
        }
    }

    private void updateTime() {
        Calendar now = Calendar.getInstance();
        boolean format24Hour = DateFormat.is24HourFormat(context);
        // The 12-hour pattern uses hh, so 14:05 shows as 02:05, and the period goes on the date
        // line instead.
        timePattern = format24Hour ? "HH:mm" : "hh:mm";
        String time = new SimpleDateFormat(timePattern).format(now.getTime());
        timeView.setText(time);
        String date = new SimpleDateFormat(datePattern).format(now.getTime());
        if (!format24Hour) {
            DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
            // Index 0 is the AM text and index 1 the PM text for the default locale. At 14:05 the
            // date gains a space and the PM text.
            String amPm[] = dateFormatSymbols.getAmPmStrings();
            String am = " " + amPm[0];
            String pm = " " + amPm[1];
            date = date + (now.get(Calendar.AM_PM) == Calendar.AM ? am : pm);
        }
        dateView.setText(date);
        if (lunarView.getVisibility() == View.VISIBLE) {
            int day = now.get(Calendar.DAY_OF_MONTH);
            // Calendar months are zero based, and this value is passed to toLunar as it is.
            int month = now.get(Calendar.MONTH);
            int year = now.get(Calendar.YEAR);
            if (lunarCalendar != null) {
                lunarDate = lunarCalendar.toLunar(year, month, day);
                lunarView.setText(lunarPrefix + lunarDate.text);
            }
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (context != null && timeTickReceiver != null) {
            context.unregisterReceiver(timeTickReceiver);
        }
    }

    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only time ticks refresh the text, and the system sends them once a minute.
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                updateTime();
            }
        }
    };


    public void setDateViewFormat(String format) {
        if (null != dateView && !TextUtils.isEmpty(format)) {
            // The pattern is only stored, so the date line changes at the next updateTime, on the
            // next tick.
            this.datePattern = format;
        }
    }

    public void setDateViewTextColor(int color) {
        // A color of 0 is treated as unset and ignored, as in the other color setters.
        if (null != dateView && color != 0) {
            dateView.setTextColor(color);
        }
    }

    public void setDateViewTextSize(float size) {
        if (null != dateView) {
            // Sizes are raw pixels, matching the pixel dimensions VClockGuideView reads.
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * @param color 农历类型字体的颜色
     */
    public void setLunarDateViewTextColor(int color) {
        if (null != lunarView && color != 0) {
            lunarView.setTextColor(color);
        }
    }

    /**
     * @param size 农历类型字体的大小
     */
    public void setLunarDateViewTextSize(float size) {
        if (null != lunarView) {
            lunarView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setTimeViewTextColor(int color) {
        if (null != timeView && color != 0) {
            timeView.setTextColor(color);
        }
    }

    public void setTimeViewTextSize(float size) {
        if (null != timeView) {
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
