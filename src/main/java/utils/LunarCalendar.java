package utils;

import android.content.Context;
import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;

/**
 * Chinese lunar date of a day, through the platform's ICU Chinese calendar: toLunar(2024, 1 (February), 10) is the
 * first day of the first month, "正月初一"; a leap month gets "闰" before it.
 */
public class LunarCalendar {
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** A lunar date: month (1-12), day (1-30), leap month, and its text. */
    public static final class Result {
        public final int month;
        public final int day;
        public final boolean leap;
        public final String text;

        Result(int month, int day, boolean leap, String text) {
            this.month = month;
            this.day = day;
            this.leap = leap;
            this.text = text;
        }
    }

    public LunarCalendar(Context context) {
    }

    /** The lunar date of a solar day; month is 0-based as in java.util.Calendar. */
    public Result toLunar(int year, int month, int day) {
        ChineseCalendar chinese = new ChineseCalendar();
        chinese.setTime(new GregorianCalendar(year, month, day).getTime());
        int lunarMonth = chinese.get(ChineseCalendar.MONTH) + 1;
        int lunarDay = chinese.get(ChineseCalendar.DAY_OF_MONTH);
        boolean leap = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        String text = (leap ? "闰" : "") + MONTHS[lunarMonth - 1] + "月" + dayText(lunarDay);
        return new Result(lunarMonth, lunarDay, leap, text);
    }

    static String dayText(int day) {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return TENS[day / 10] + DIGITS[day % 10 - 1];
    }
}
