/*
 * Turns millisecond timestamps into display strings and back: chat timestamps, relative "time ago"
 * labels, custom patterns, and second counts shown as clock-style durations. Formatting uses the
 * device's default locale and zone. parseDate instead reads text in a fixed GMT+08 zone, so a
 * string formatted and then parsed can shift by the zone difference. Every method builds a fresh
 * SimpleDateFormat through one of the two factory methods, so no formatter is shared between
 * calls. Localized labels come from string resources via the application context.
 */
package com.obvetro.socialgram.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.ui.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Builds "<day> <period><time>". The day part is empty for today, a yesterday label for the
     * previous calendar day, and yyyy/MM/dd otherwise. For example, yesterday at 09:05 gives
     * "<yesterday> <am>9:05", and any time today gives a string starting with a space.
     */
    public static String formatChatTime(long targetTime) {
        SimpleDateFormat simpleDateFormat = createLocalDateFormat("yyyy/MM/dd");
        long curTime = System.currentTimeMillis();
        String curDateStr = simpleDateFormat.format(new Date(curTime));
        // Yesterday is the calendar day of now minus exactly 24 hours, and matching is done on
        // formatted day strings rather than on elapsed time.
        String yestodayStr = simpleDateFormat.format(new Date(curTime - 24 * 60 * 60 * 1000));
        String targetDateStr = simpleDateFormat.format(new Date(targetTime));
        String dateStr = null;
        if (targetDateStr.equals(curDateStr)) {
            dateStr = "";
        } else if (targetDateStr.equals(yestodayStr)) {
            dateStr = MyApplication.getAppContext().getString(R.string.chatdetail_yestoday);
        } else {
            dateStr = targetDateStr;
        }

        SimpleDateFormat simpleHourFormat = createLocalDateFormat("HH:mm");
        String timeStr = simpleHourFormat.format(new Date(targetTime));
        String ampmStr = null;
        // Zero-padded HH:mm strings compare lexically in time order. So "12:01" onward gets the
        // afternoon label, exactly "12:00" gets its own label, and earlier times get the morning
        // label. The digits themselves stay on the 24-hour clock.
        if (timeStr.compareTo("12:00") > 0) {
            ampmStr = MyApplication.getAppContext().getString(R.string.chatdetail_pm);
        } else if (timeStr.compareTo("12:00") == 0) {
            ampmStr = MyApplication.getAppContext().getString(R.string.chatdetail_mm);
        } else {
            ampmStr = MyApplication.getAppContext().getString(R.string.chatdetail_am);
        }
        timeStr = simpleHourFormat.format(new Date(targetTime));
        // Only the hour's leading zero is dropped, so "09:05" becomes "9:05" and "00:30" becomes
        // "0:30".
        if (timeStr.startsWith("0")) {
            timeStr = timeStr.substring(1);
        }
        String tContactTimeView = dateStr + " " + ampmStr + timeStr;
        return tContactTimeView;
    }

    /**
     * Chooses a label by elapsed time from now: up to 60 s, up to 60 min, up to 24 h, under 8
     * days, and otherwise a yyyy-MM-dd date. Counts are truncated, so 150 s is 2.5 min and shows
     * as 2 plus the minutes suffix. A future time gives a negative difference and therefore the
     * just-now label.
     */
    public static String formatTimeAgo(long time) {
        String resultTimeStr = "";
        Context context = MyApplication.getAppContext();
        long curtime = System.currentTimeMillis();
        float seconds = (curtime - time) * 1.0f / 1000;
        if (seconds <= 60) {
            resultTimeStr = context.getResources().getString(R.string.dateutil_justnow);
        } else {
            float minutes = seconds / 60;
            if (minutes <= 60) {
                resultTimeStr = (int) minutes + context.getResources().getString(R.string.dateutil_minutesago);
            } else {
                float hours = minutes / 60;
                if (hours <= 24) {
                    resultTimeStr = (int) hours + context.getResources().getString(R.string.dateutil_hoursago);
                } else {
                    float days = hours / 24;
                    if (days < 8) {
                        try {
                            SimpleDateFormat simpleDateFormat = createLocalDateFormat("yyyy/MM/dd");
                            String curDateStr = simpleDateFormat.format(new Date(curtime));
                            String targetDateStr = simpleDateFormat.format(new Date(time));
                            // Parsing the day strings back gives local midnights, so their gap
                            // counts calendar days. For example, 30 h ago on the previous date
                            // gives 1.0 and the yesterday label. On a parse failure the result
                            // stays empty.
                            float deltaDays = (simpleDateFormat.parse(curDateStr).getTime() - simpleDateFormat.parse(targetDateStr).getTime())
                                    * 1.0f / 1000 / 3600 / 24;
                            if (deltaDays == 1.0f) {
                                resultTimeStr = context.getResources().getString(R.string.dateutil_yestoday);
                            } else {
                                resultTimeStr = (int) days + context.getResources().getString(R.string.dateutil_daysago);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        resultTimeStr = createLocalDateFormat("yyyy-MM-dd").format(time);
                    }
                }
            }
        }
        return resultTimeStr;
    }

    /**
     * Formats in the default zone. Any exception, such as an invalid pattern, yields an empty
     * string instead of propagating.
     */
    public static String formatDate(long timestamp, String format) {
        SimpleDateFormat simpleDateFormat = createLocalDateFormat(format);
        String dateStr = "";
        try {
            dateStr = simpleDateFormat.format(new Date(timestamp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Returns 0 both for null or empty input and for text that fails to parse, so 0 cannot be told
     * apart from the epoch itself.
     */
    public static long parseDate(String str, String format) {
        long timestamp = 0;
        if (!TextUtils.isEmpty(str)) {
            SimpleDateFormat simpleDateFormat = createChinaDateFormat(format);
            try {
                timestamp = simpleDateFormat.parse(str).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timestamp;
    }

    /**
     * Each call returns a new formatter fixed to GMT+08 and Locale.CHINA, independent of the
     * device settings.
     */
    public static SimpleDateFormat createChinaDateFormat(String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return simpleDateFormat;
    }

    public static SimpleDateFormat createLocalDateFormat(String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat;
    }

    /**
     * Renders seconds as mm:ss below one hour and hh:mm:ss from one hour up. For example, 125
     * gives "02:05". For 3725, hours is 1, minutes is 62 % 60 = 2, and seconds is 3725 − 3600 −
     * 120 = 5, giving "01:02:05". Zero or negative input gives "00:00", and 100 hours or more is
     * capped.
     */
    public static String formatDuration(int duration) {
        String durationStr = "";
        if (duration <= 0) {
            durationStr = "00:00";
        } else {
            int minutes = duration / 60;
            if (minutes < 60) {
                int seconds = duration % 60;
                durationStr = padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
            } else {
                int hours = minutes / 60;
                if (hours > 99) {
                    durationStr = "99:59:59"; // 最长显示99小时59分59秒
                } else {
                    minutes %= 60;
                    int seconds = duration - hours * 3600 - minutes * 60;
                    durationStr = padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
                }
            }
        }
        return durationStr;
    }

    public static String padTwoDigits(int number) {
        // Pads only values 0 to 9; negatives and values of 10 or more are returned unchanged, so
        // -5 gives "-5".
        return (number >= 0 && number < 10 ? "0" + Integer.toString(number) : "" + number);
    }

}
