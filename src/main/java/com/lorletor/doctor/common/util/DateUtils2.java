/*
 * Converts between timestamps, Date objects and date strings, most of which are expected in the
 * fixed "yyyy-MM-dd HH:mm:ss" layout. Each call builds its own SimpleDateFormat, so no formatter
 * is shared between callers. Parsing helpers catch their failures and return "", or null from
 * parseToMillis, so callers must check the result rather than catch. formatRelativeDateTime and
 * formatRelativeDate both end in formatRelative, which with formatChatTime chooses time only, "昨天"
 * plus time, month and day, or the full date by comparing year and day of year with now.
 */
package com.lorletor.doctor.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期辅助类
 */
public class DateUtils2 {

    /**
     * 以“yyyy-MM-dd HH:mm:ss”格式返回当前时间
     *
     * @return the current time(系统当前时间)
     */
    public static String now() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 不足两位前面补0
     */
    public static String padTwoDigits(int value) {
        // Only 0 to 9 get a leading zero: 7 gives "07", 12 gives "12", and -5 stays "-5".
        if (value >= 0 && value < 10)
            return "0" + Integer.toString(value);
        else
            return value + "";
    }

    /**
     * 根据传入的时间戳格式化时间返回形如"yyyy-MM-dd"格式的时间
     */
    public static String formatDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // format(Object) takes the boxed long as milliseconds since the epoch, rendered in the
        // default time zone.
        return sdf.format(time);
    }

    /**
     * 时间‘yyyy-MM-dd HH:mm:ss’转换为 “MM-dd”
     */
    public static String toMonthDay(String date) {

        String sDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date d = sdf.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);

            // Calendar.MONTH is zero-based, hence the +1: "2015-01-16 21:02:05" yields month 1 and
            // day 16, padded to "01-16".
            String monthString = calendar.get(Calendar.MONTH) + 1 + "";
            String dayString = calendar.get(Calendar.DAY_OF_MONTH) + "";

            if (calendar.get(Calendar.MONTH) + 1 < 10)
                monthString = "0" + (calendar.get(Calendar.MONTH) + 1);
            if (calendar.get(Calendar.DAY_OF_MONTH) < 10)
                dayString = "0" + calendar.get(Calendar.DAY_OF_MONTH);

            sDate = monthString + "-" + dayString;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Stays "" when the text does not parse.
        return sDate;
    }

    public static String formatWithPattern(String date, String pattern) {

        try {
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Input must be in the fixed full layout; only the output pattern is chosen by the
            // caller, e.g. "MM/dd" turns "2015-01-16 21:02:05" into "01/16".
            Date d = sdf.parse(date);
            sdf = new SimpleDateFormat(pattern);
            return sdf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 时间格式化
     * 同一年不显示年份：当天 16:19，昨天 昨天 16:19，其他 02月16日 02:19
     * 不同年份显示全部时间：2013年02月16日 02:19
     * 获取描述性时间字符串
     */
    public static String formatRelative(java.util.Date date) {

        // A null date gives "" rather than throwing.
        if (date == null)
            return "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());

        Calendar now = Calendar.getInstance();

        int currentYear = now.get(Calendar.YEAR);
        int currentDayOfYear = now.get(Calendar.DAY_OF_YEAR);

        int year = calendar.get(Calendar.YEAR);
        // Day of year is compared only within the same year, so 31 December viewed on 1 January
        // gets the full-year format instead of "昨天".
        int day = calendar.get(Calendar.DAY_OF_YEAR);

        // 同一年则不显示年份
        if (year == currentYear) {
            // 显示时间
            if (currentDayOfYear == day)
                return new SimpleDateFormat("HH:mm").format(date);
            // 显示日期
            else if (day == currentDayOfYear - 1)
                return new SimpleDateFormat("昨天 HH:mm").format(date);
            else
                return new SimpleDateFormat("MM月dd日 HH:mm").format(date);

        } else {
            return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date);
        }
    }

    /**
     * 根据传入的时间戳格式化时间返回形如"yyyy-MM-dd HH:mm:ss"格式的时间
     */
    public static String formatDateTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(time);
    }

    /**
     * 时间日期转换为中文格式
     */
    public static String toChineseDateTime(String date) {

        String sDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = sdf.parse(date);
            sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            sDate = sdf.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sDate;
    }

    /**
     * 时间格式化
     * 同一年不显示年份：当天 02:19，昨天 昨天 02:19，其他 02月16日 02:19
     * 不同年份显示全部时间：2013年02月16日 02:19
     */
    public static String formatChatTime(long msgTime) {

        String time = "";

        try {

            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

            // The current year and day are read before setTimeInMillis reuses the same Calendar
            // for the message time; swapping the order would compare the message with itself.
            calendar.setTimeInMillis(msgTime);
            int year = calendar.get(Calendar.YEAR);
            int day = calendar.get(Calendar.DAY_OF_YEAR);

            if (year == currentYear) {
                if (day == currentDayOfYear) {
                    return time = new SimpleDateFormat("HH:mm").format(msgTime);
                } else if (currentDayOfYear - 1 == day) {
                    return time = new SimpleDateFormat("昨天 HH:mm").format(msgTime);
                } else {
                    return time = new SimpleDateFormat("MM月dd日 HH:mm").format(msgTime);
                }
            } else {
                return time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(msgTime);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return time;

    }

    /**
     * 取yyyy-MM-dd HH:mm:ss格式的日期部分
     * 输入：2015-01-16 21:02:05
     * 输出：2015-01-16
     */
    public static String datePart(String date) {
        String sdate = "";
        try {
            // Text shorter than 10 characters gives ""; a null date throws inside the try and also
            // gives "".
            if (date.length() > 9)
                sdate = date.substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdate;
    }

    public static String formatDuration(long duration) {
        // Zero or negative durations show as "00:00".
        if (duration <= 0) {
            return "00:00";
        } else {
            // Milliseconds are truncated to whole seconds.
            int time = (int) (duration / 1000);
            int minute = time / 60;
            // Under an hour shows mm:ss, e.g. 125000 ms is 125 s, 2 minutes and 5 seconds,
            // "02:05".
            if (minute < 60) {
                int second = time % 60;
                return padTwoDigits(minute) + ":" + padTwoDigits(second);
            } else {
                // From an hour up shows hh:mm:ss, e.g. 3725000 ms is 3725 s and 62 minutes, so
                // "01:02:05"; hours above 99 just get more digits.
                int hour = minute / 60;
                return padTwoDigits(hour) + ":" + padTwoDigits(minute % 60) + ":" + padTwoDigits(time % 60);
            }
        }
    }

    /**
     * yyyy-MM-dd HH:mm:ss  ->  yyyy-MM-dd HH:mm
     */
    public static String toMinuteText(String dateText) {

        SimpleDateFormat driveDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String sDate = "";

        try {
            // Any exception is caught here, so a null input also yields "".
            Date d = driveDateFormat.parse(dateText);
            driveDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            sDate = driveDateFormat.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sDate;
    }

    public static String toMinuteTextQuiet(String dateTime) {
        String s = "";
        try {
            // Same conversion as toMinuteText, but only ParseException is caught, so other
            // exceptions reach the caller.
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
            s = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * yyyy-MM-dd HH:mm:ss  ->  毫秒时间戳，解析失败返回null
     */
    public static Long parseToMillis(String dateTime) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Boxed so a parse failure can be returned as null instead of a real timestamp.
        Long sDate = null;
        try {
            Date date = format.parse(dateTime);
            sDate = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return sDate;
    }

    /**
     * 支持 yyyy-MM-dd HH:mm:ss  和  yyyy-MM-dd 两种格式时间的时间相对格式化
     */
    public static String formatRelativeDateTime(String dateTime) {

        // The text before the first space is kept as the date-only fallback.
        String date = dateTime.split(" ")[0];

        String relativeTime = "";
        try {
            // Text without the full time part, e.g. "2015-01-16" or "2015-01-16 21:02", fails here
            // and is formatted from its date part instead.
            java.util.Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
            relativeTime = formatRelative(d);
        } catch (ParseException e) {
            e.printStackTrace();
            relativeTime = formatRelativeDate(date);
        }

        return relativeTime;
    }

    /**
     * 将yyyy-MM-dd格式的日期按formatRelative的规则相对格式化
     */
    public static String formatRelativeDate(String dateText) {

        String relative = "";
        try {
            // Date-only text parses to midnight, so the relative text shows 00:00 as its time.
            java.util.Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateText);
            relative = formatRelative(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return relative;
    }

}
