/*
 * Formats message timestamps relative to now, and doGetFormatDateTime takes now from
 * SystemTimeUtil. A time on the same day shows only the clock time, with a localized part-of-day
 * label in front under zh_CN. An older time gets a yesterday label, a weekday name or a date, with
 * or without the clock time depending on which public method is called. isToday stands apart and
 * compares against the device clock instead.
 */
package cn.evralin.wugb.utils;

import android.content.Context;
import android.text.format.Time;

import cn.evralin.wugb.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 有关于时间的工具类
 */
public class TimeUtil {

    /**
     * 必须是24小时格式
     */
    private static final SimpleDateFormat sChatterTimeFormat24 = new SimpleDateFormat("HH:mm");
    /**
     * 必须是12小时格式
     */
    private static final SimpleDateFormat sChatterTimeFormat12 = new SimpleDateFormat("h:mm aaa");

    /**
     * 判断是否是今天
     */
    public static boolean isToday(long t) {
        // Compares calendar year and day of year in the default time zone. Each field is read from
        // the single Calendar before it is moved to the current time.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(t);
        int year1 = cal.get(Calendar.YEAR);
        int day1 = cal.get(Calendar.DAY_OF_YEAR);
        long currentTime = System.currentTimeMillis();
        cal.setTimeInMillis(currentTime);
        int year2 = cal.get(Calendar.YEAR);
        int day2 = cal.get(Calendar.DAY_OF_YEAR);
        return year1 == year2 && day1 == day2;
    }

    /**
     * 将日期转换为指定的格式
     */
    public static String getFormatDateTimeStr(long t, Context context) {
        // Type 0: for any other day the clock time is dropped, leaving only the day or date.
        return doGetFormatDateTime(t, context, 0);
    }

    public static String getFormatDateTimeForChatList(long t, Context context) {
        // Type 1: for any other day the clock time is kept after the day or date, separated by a
        // space.
        return doGetFormatDateTime(t, context, 1);
    }

    private static String doGetFormatDateTime(long t, Context context, int type) {
        final String country = context.getResources().getConfiguration().locale.toString();
        // Only the exact locale string "zh_CN" gives the 24-hour, part-of-day form; "zh_TW" or
        // plain "zh" get the 12-hour form.
        final boolean isChineseLanguage = country.equals("zh_CN");
        TimeZone tz = TimeZone.getDefault();

        // Julian day numbers use the raw zone offset in seconds, which leaves out daylight saving.
        // dayGap is 0 for today, 1 for yesterday and negative for future times.
        int currJulianDay = Time.getJulianDay(SystemTimeUtil.getCurrentTimeMillis(),
                tz.getRawOffset() / 1000);

        final int julianDay = Time.getJulianDay(t, tz.getRawOffset() / 1000);
        int dayGap = currJulianDay - julianDay;

        Calendar c = Calendar.getInstance();
        // With weeks starting on Monday, a Sunday message shares its week number with the Monday
        // to Saturday before it.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTimeZone(tz);
        c.setTimeInMillis(t);
        int weekNumberOfMsg = c.get(Calendar.WEEK_OF_YEAR);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        int yearOfMsg = c.get(Calendar.YEAR);
        int hourOfMsg = c.get(Calendar.HOUR_OF_DAY);

        // 中文用24小时制，其他语言用12小时制
        StringBuilder timeString = new StringBuilder(isChineseLanguage ? sChatterTimeFormat24
                .format(t) : sChatterTimeFormat12.format(t));
        /* 只有中文才需要上午下午标识 */
        if (isChineseLanguage) {
            // The label goes in front, so "14:05" becomes the afternoon label followed by "14:05".
            timeString.insert(0, getTimeScope(context, hourOfMsg));
        }

        if (dayGap != 0) {
            // The same Calendar is moved to now only after every field of the message has been
            // read.
            c.setTimeInMillis(SystemTimeUtil.getCurrentTimeMillis());
            int weekNumberOfToday = c.get(Calendar.WEEK_OF_YEAR);
            int yearOfToday = c.get(Calendar.YEAR);
            // 如果不是当天的时间，就拼接上日期字符串
            if (type == 0) {
                timeString.delete(0, timeString.length());
            } else {
                timeString.insert(0, " ");
            }

            // In the same calendar year, a gap of exactly one day shows the yesterday label. A
            // message in the same Monday-based week shows its weekday name, so a Tuesday message
            // read on Thursday shows Tuesday. Anything else shows a date pattern from resources,
            // with the year only outside Chinese. Different years always use the pattern with the
            // year.
            if (yearOfToday == yearOfMsg) {
                // 当前时间的年份和当前消息的年份一致
                if (dayGap == 1) {
                    timeString.insert(0, context.getString(R.string.list_yesterday));
                } else if (weekNumberOfMsg == weekNumberOfToday) {
                    timeString.insert(0, getWeekName(context, dayOfWeek));
                } else {
                    if (isChineseLanguage) {
                        timeString.insert(0,
                                new SimpleDateFormat(context.getString(R.string.list_date_format))
                                        .format(t));
                    } else {
                        timeString.insert(0,
                                new SimpleDateFormat(
                                        context.getString(R.string.list_date_format_with_year))
                                        .format(t));
                    }
                }
            } else {
                // 当前时间的年份和消息的年份不一致
                timeString.insert(0,
                        new SimpleDateFormat(context.getString(R.string.list_date_format_with_year))
                                .format(t));
            }
        }
        return timeString.toString();
    }

    private static String getTimeScope(Context context, int hourOfMsg) {
        String name;
        // Hours 0–5, 6–11, 12, 13–17 and 18–23 map to five localized labels, so 12:30 gets the
        // noon label.
        if (hourOfMsg >= 0 && hourOfMsg < 6) {
            name = context.getString(R.string.list_time_before_dawn);
        } else if (hourOfMsg >= 6 && hourOfMsg < 12) {
            name = context.getString(R.string.list_time_morning);
        } else if (hourOfMsg >= 12 && hourOfMsg < 13) {
            name = context.getString(R.string.list_time_noon);
        } else if (hourOfMsg >= 13 && hourOfMsg < 18) {
            name = context.getString(R.string.list_time_afternoon);
        } else {
            name = context.getString(R.string.list_time_evening);
        }
        return name;
    }

    private static String getWeekName(Context context, int dayOfWeek) {
        String name = null;
        // Maps Calendar.DAY_OF_WEEK constants to localized names; any other value returns null.
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                name = context.getString(R.string.list_monday);
                break;
            case Calendar.TUESDAY:
                name = context.getString(R.string.list_tuesday);
                break;
            case Calendar.WEDNESDAY:
                name = context.getString(R.string.list_wednesday);
                break;
            case Calendar.THURSDAY:
                name = context.getString(R.string.list_thursday);
                break;
            case Calendar.FRIDAY:
                name = context.getString(R.string.list_friday);
                break;
            case Calendar.SATURDAY:
                name = context.getString(R.string.list_saturday);
                break;
            case Calendar.SUNDAY:
                name = context.getString(R.string.list_sunday);
                break;

            default:
                break;
        }
        return name;
    }

}
