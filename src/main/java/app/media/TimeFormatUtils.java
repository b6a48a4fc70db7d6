/*
 * Formats durations as zero-padded HH:MM:SS text; formatMillis drops the sub-second part, so
 * 3725999 ms gives "01:02:05".
 */
package app.media;

public class TimeFormatUtils {

    public static String formatMillis(long millis) {
        long seconds = millis / 1000L;
        return formatSeconds(seconds);
    }

    public static String formatSeconds(long seconds) {
        long hh = seconds / 3600L;
        long mm = seconds % 3600L / 60L;
        long ss = seconds % 60L;
        return (hh < 10L ? "0" : "") + hh + ":" + (mm < 10L ? "0" : "") + mm + ":" + (ss < 10L ? "0" : "") + ss;
    }
}
