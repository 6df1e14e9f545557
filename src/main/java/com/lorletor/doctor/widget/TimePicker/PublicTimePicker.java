/*
 * A three-wheel picker view with cancel and submit buttons that lets the user choose a point in
 * time between a lower and an upper bound. In the default mode the wheels hold year, month and
 * day; in day mode the first wheel holds whole dates and the other two hold hour and minute.
 * Bounds and selections are kept both as separate fields and as a yyyyMMdd integer key, and every
 * list builder reads those shared fields, so each wheel listener first updates the selection and
 * then rebuilds the finer lists in coarse-to-fine order. Submit reads all three wheels again and
 * passes the resulting Date to the registered PickerTimer listener.
 */
package com.lorletor.doctor.widget.TimePicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellevan.wheelview.KeyValue;
import com.sellevan.wheelview.WheelView;
import com.sellevan.wheelview.OnWheelViewListener;
import com.sellevan.wheelview.timer.PickerTimer;
import com.lorletor.doctor.R;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时间 日期选择
 */
public class PublicTimePicker extends LinearLayout {

    /**
     * Chooses which set of lists the three wheels show; only setDate assigns it, and
     * resetSelection, the three wheel listeners and the submit button all branch on it.
     */
    private boolean dayMode;

    private int selectedYear;            //选中的 年
    private int selectedMonth;           //选中的 月
    private int selectedDay;             //选中的 日
    private int selectedHour;            //选中的 时
    private int selectedMinute;          //选中的 分
    /**
     * Built as year * 10000 + month * 100 + day, so comparing two keys as numbers orders them by
     * calendar day.
     */
    private long selectedDateKey;        //选中的 日期 (格式yyyyMMdd)

    // Initial selection, used to locate the selected positions in the lists
    private int initialYear;
    /**
     * The builders only search for the selected value while the coarser selections still equal
     * these initial ones; after a coarser change the listeners reset the finer positions to 0
     * instead.
     */
    private int initialMonth;
    private int initialDay;
    private int initialHour;
    private int initialMinute;
    private long initialDateKey;

    /**
     * Refreshed by computeTodayFields on each resetSelection and setDate, so the date list labels
     * the current day correctly.
     */
    private long todayDateKey;           // 今天 的 日期 (格式yyyyMMdd)
    private int todayYear;               // 今天 的 年
    private int todayMonth;              // 今天 的 月
    private int todayDay;                // 今天 的 日
    private int todayHour;               // 今天 的 时
    private int todayMinute;             // 今天 的 分

    /**
     * When null, computeMinFields substitutes a fixed early default and writes it back here, so
     * readers such as getMinCalendar see that stored value afterwards.
     */
    private Date minDate;                //最小时间 日期
    private int minYear;                 //最小时间 年
    private int minMonth;                //最小时间 月
    private int minDay;                  //最小时间 日
    private int minHour;                 //最小时间 时
    private int minMinute;               //最小时间 分
    /**
     * Held as an int while the selected and today keys are long; the comparisons widen it, so
     * mixed comparisons work.
     */
    private int minDateKey;              //最小时间 （格式yyyyMMdd）
    /**
     * When null, computeMaxFields writes back a default at the last second of the year one hundred
     * years after the current one.
     */
    private Date maxDate;                //最大时间 日期
    private int maxYear;                 //最大时间 年
    private int maxMonth;                //最大时间 月
    private int maxDay;                  //最大时间 日
    private int maxHour;                 //最大时间 时
    private int maxMinute;               //最大时间 分
    private int maxDateKey;              //最大时间 （格式yyyyMMdd）

    /**
     * Reused lists, cleared and refilled by the build methods; keys are Integer for year, month,
     * day, hour and minute, and the listeners cast them back to Integer.
     */
    private List<KeyValue> yearItems   = new ArrayList<>();         //年
    private List<KeyValue> monthItems  = new ArrayList<>();         //月
    private List<KeyValue> dayItems    = new ArrayList<>();         //日
    /**
     * Keys here are the long yyyyMMdd date keys, boxed as Long, which is why the listeners cast
     * this wheel's key to Long.
     */
    private List<KeyValue> dateItems   = new ArrayList<>();         //年月日
    private List<KeyValue> hourItems   = new ArrayList<>();         //时
    private List<KeyValue> minuteItems = new ArrayList<>();         //分

    /**
     * Indexes into the item lists handed to each wheel as its initial position; every builder
     * resets a position to 0 when it is not smaller than the new list size.
     */
    private int yearPosition;            //年      选中位置
    private int monthPosition;           //月      选中位置
    private int dayPosition;             //日      选中位置
    private int datePosition;            //年月日  选中位置
    private int hourPosition;            //时      选中位置
    private int minutePosition;          //分      选中位置

    /**
     * Each pattern is passed to String.format with the int value, e.g. 5 with "%02d月" gives "05月";
     * changes only show in lists built afterwards.
     */
    private String yearFormat         = "%02d年";     //显示 年 的 格式
    private String monthFormat        = "%02d月";     //显示 月 的 格式
    private String dayFormat          = "%02d日";     //显示 日 的 格式
    private String hourFormat         = "%02d时";     //显示 时 的 格式
    private String minuteFormat       = "%02d分";     //显示 分 的 格式

    /**
     * Also used by getDaysInMonth to parse "year-month" text, so a pattern set through
     * setFormatYearMonth must still parse that text or the day count becomes 0.
     */
    private SimpleDateFormat yearMonthFormat  = new SimpleDateFormat("yyyy-MM");                //年月
    private SimpleDateFormat oneDayFormat     = new SimpleDateFormat("MM月dd日 EEEE");          //月日 星期
    private SimpleDateFormat dateTimeFormat   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   //年月日时分秒    yyyy-MM-dd HH:mm:ss
    /**
     * Pads to at least two digits: month 3 becomes "03", while a four-digit year is left as it is.
     */
    private DecimalFormat twoDigitFormat      = new DecimalFormat("00");

    private String[] weekNames = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Every constructor ends in init, so the layout is inflated and the lists are built before the
     * view is used.
     */
    public PublicTimePicker(Context context) {
        super(context);
        init(context);
    }

    public PublicTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The three-argument LinearLayout constructor exists from Honeycomb on, which the annotation
     * records for lint.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PublicTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private WheelView yearWheel;        //年  与 日期  view
    private WheelView monthWheel;       //月  与 时  view
    private WheelView dayWheel;         //日  与 分  view
    private TextView cancelView;        //取消
    private TextView submitView;        //提交
    private TextView titleView;         //标题

    ////////////////////////////////////获取月 包含的 天数////////////////////////////////////////////////////////////////////
    private int getDaysInMonth(int year, int month) {
        // Builds "year-month" text, parses it to the first day of that month and asks Calendar for
        // the month's real last day, so month 2 of a leap year gives 29; on a parse failure the
        // result stays 0.
        Date oneDay;
        int daysInMonth = 0;
        StringBuffer sbOneDay = new StringBuffer();
        sbOneDay.append(twoDigitFormat.format(year)).append("-").append(twoDigitFormat.format(month));
        try {
            oneDay = yearMonthFormat.parse(sbOneDay.toString());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(oneDay);
            daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//获取月 包含的 天数
        } catch (ParseException e) {
        }
        return daysInMonth;
    }

    private void init(Context context) {
        // Views must be bound first, because resetSelection ends in the builders that push data
        // into the wheels.
        bindViews(context);
        resetSelection();
    }

    ////////////////////////////////////重设 选择日期////////////////////////////////////////////////////////////////////
    private void resetSelection() {

        // Today must be known before the clamp below, and the min and max fields before the list
        // builders that read them.
        computeTodayFields();
        computeMinFields();
        computeMaxFields();
        // Starts from the current moment as the candidate selection.
        int year = todayYear;
        int month = todayMonth;
        int day = todayDay;
        int hour = todayHour;
        int minute = todayMinute;
        long dateKey = todayDateKey;

        // Starts from now and raises it to the minimum when the minimum is not earlier. Each finer
        // field is raised when today's coarser fields are before the minimum's, or equal to them
        // and the field is not later, e.g. a minimum of 10:40 on today's date at 10:15 gives 10:40.
        if (minYear >= year) {
            year = minYear;
            if (todayYear < minYear || minMonth >= month) {
                month = minMonth;
                if (todayYear < minYear || todayMonth < minMonth || minDay >= day) {
                    day = minDay;
                    if (todayYear < minYear || todayMonth < minMonth || todayDay < minDay || minHour >= hour) {
                        hour = minHour;
                        if (todayYear < minYear || todayMonth < minMonth || todayDay < minDay || todayHour < minHour || minMinute >= minute) {
                            minute = minMinute;
                        }
                    }
                }
            }
        }
        // The whole-day key is clamped on its own by numeric comparison, since the field chain
        // above leaves dateKey untouched; a minimum on a later day moves the start to that day.
        if (minDateKey >= dateKey) {
            dateKey = minDateKey;
        }
        // Initial and selected values are set equal, so each builder can find the position of
        // these values in its new list.
        initialYear = year;
        selectedYear = year;
        initialMonth = month;
        selectedMonth = month;
        initialDay = day;
        selectedDay = day;
        initialHour = hour;
        selectedHour = hour;
        initialMinute = minute;
        selectedMinute = minute;
        initialDateKey = dateKey;
        selectedDateKey = dateKey;

        if (dayMode) {
            loadDayLists();
        } else {
            loadTimeLists();
        }

    }

    /**
     * Order matters: the month range depends on selectedYear and the day range on selectedYear and
     * selectedMonth.
     */
    private void loadTimeLists() {
        buildYearList();
        buildMonthList();
        buildDayList();
    }

    private void bindViews(Context context) {
        // Inflates into this LinearLayout itself; the ids looked up next must exist in that layout
        // or the casts below yield null views.
        LayoutInflater.from(context).inflate(R.layout.view_timepicker, this);
        yearWheel = (WheelView) findViewById(R.id.ViewPickerTimer_wvYear);
        monthWheel = (WheelView) findViewById(R.id.ViewPickerTimer_wvMonth);
        dayWheel = (WheelView) findViewById(R.id.ViewPickerTimer_wvDay);
        cancelView = (TextView) findViewById(R.id.ViewPickerTimer_tvCancel);
        submitView = (TextView) findViewById(R.id.ViewPickerTimer_tvSubmit);
        titleView = (TextView) findViewById(R.id.ViewPickerTimer_tvTitle);

        // Prepares each wheel before its paints are changed and its listener is attached.
        yearWheel.setupWheel();
        monthWheel.setupWheel();
        dayWheel.setupWheel();

        //滚轮选择器 都设置起字体样式
        for (Field field : WheelView.class.getDeclaredFields()) {
            // Needed for every field, since get and set on a non-public field throw
            // IllegalAccessException otherwise.
            field.setAccessible(true);
            switch (field.getName()) {
                case "paintA":
                    try {
                        // The same Paint object is read, changed in place and written back to the
                        // same field.
                        Paint paint = (Paint) field.get(yearWheel);
                        paint.setTextSize(18);
                        field.set(yearWheel, paint);

                        paint = (Paint) field.get(monthWheel);
                        paint.setTextSize(18);
                        field.set(monthWheel, paint);

                        paint = (Paint) field.get(dayWheel);
                        paint.setTextSize(18);
                        field.set(dayWheel, paint);

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                case "paintB":
                    try {
                        Paint paint = (Paint) field.get(yearWheel);
                        paint.setTextSize(16);
                        field.set(yearWheel, paint);

                        paint = (Paint) field.get(monthWheel);
                        paint.setTextSize(16);
                        field.set(monthWheel, paint);

                        paint = (Paint) field.get(dayWheel);
                        paint.setTextSize(16);
                        field.set(dayWheel, paint);

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        /** 年 / 日期 滚轮
         (1)日期模式下 记录所选日期, 日期改变时 重建 时、分 列表
         (2)否则 记录所选年, 年改变时 重建 月、日 列表
         */
        yearWheel.setOnWheelViewListener(new OnWheelViewListener() {
            @Override
            public void onItemSelected(int selectedPosition, KeyValue item) {
                // Day mode: keeps the current hour and minute when the date is unchanged; when it
                // changes both wheels jump to their first entry before the lists are rebuilt.
                if (dayMode) {
                    datePosition = selectedPosition;
                    long dateKey = (Long) item.getKey();
                    // The hour and minute wheels are read before their lists are replaced, so
                    // these are the user's current choices.
                    hourPosition = monthWheel.getSelectedPosition();
                    selectedHour = (Integer) monthWheel.getSelectKeyValue().getKey();
                    minutePosition = dayWheel.getSelectedPosition();
                    selectedMinute = (Integer) dayWheel.getSelectKeyValue().getKey();
                    if (dateKey != selectedDateKey) {
                        hourPosition = 0;
                        minutePosition = 0;
                        // The reset hour matches the first entry the new hour list will start
                        // with: 0 on a later day, minHour on the minimum day, e.g. minHour 9 gives
                        // 9.
                        selectedHour = dateKey > minDateKey ? 0 : minHour;
                    }
                    // Must be stored before building, because buildHourList and buildMinuteList
                    // choose their ranges from selectedDateKey.
                    selectedDateKey = dateKey;
                    buildHourList();
                    buildMinuteList();
                } else {
                    // Default mode: the same pattern for year, month and day, with the month reset
                    // to 1 or minMonth to match the first entry of the rebuilt month list.
                    yearPosition = selectedPosition;
                    int year = (Integer) item.getKey();
                    monthPosition = monthWheel.getSelectedPosition();
                    selectedMonth = (Integer) monthWheel.getSelectKeyValue().getKey();
                    dayPosition = dayWheel.getSelectedPosition();
                    selectedDay = (Integer) dayWheel.getSelectKeyValue().getKey();
                    // A different year sends the month and day wheels to their first entries,
                    // since the old positions may not exist in the new ranges.
                    if (year != selectedYear) {
                        monthPosition = 0;
                        dayPosition = 0;
                        selectedMonth = year > minYear ? 1 : minMonth;
                    }
                    selectedYear = year;
                    buildMonthList();
                    buildDayList();
                }
            }
        });

        /** 月 / 时 滚轮
         (1)日期模式下 记录所选时, 重建 分 列表
         (2)否则 记录所选月, 重建 日 列表
         */
        monthWheel.setOnWheelViewListener(new OnWheelViewListener() {
            @Override
            public void onItemSelected(int selectedPosition, KeyValue item) {
                // Hour changed in day mode: the minute wheel goes back to its first entry, because
                // the minute range may differ at a boundary hour.
                if (dayMode) {
                    hourPosition = selectedPosition;
                    int hour = (Integer) item.getKey();
                    minutePosition = dayWheel.getSelectedPosition();
                    selectedMinute = (Integer) dayWheel.getSelectKeyValue().getKey();
                    if (hour != selectedHour) {
                        minutePosition = 0;
                    }
                    selectedHour = hour;
                    buildMinuteList();
                } else {
                    // Month changed: the day wheel goes back to its first entry, since the new
                    // month may be shorter, and only the day list is rebuilt.
                    monthPosition = selectedPosition;
                    int month = (Integer) item.getKey();
                    dayPosition = dayWheel.getSelectedPosition();
                    selectedDay = (Integer) dayWheel.getSelectKeyValue().getKey();
                    if (month != selectedMonth) {
                        dayPosition = 0;
                    }
                    selectedMonth = month;
                    buildDayList();
                }
            }
        });

        /** 日 / 分 滚轮
         (1)日期模式下 记录当前所选分、日期、时
         (2)否则 记录当前所选日、年、月
         */
        dayWheel.setOnWheelViewListener(new OnWheelViewListener() {
            @Override
            public void onItemSelected(int selectedPosition, KeyValue item) {
                // The finest wheel rebuilds nothing; it only copies all three wheels' current
                // values into the selection fields.
                if (dayMode) {
                    minutePosition = selectedPosition;
                    selectedMinute = (Integer) item.getKey();
                    datePosition = yearWheel.getSelectedPosition();
                    selectedDateKey = (Long) yearWheel.getSelectKeyValue().getKey();
                    hourPosition = monthWheel.getSelectedPosition();
                    selectedHour = (Integer) monthWheel.getSelectKeyValue().getKey();
                } else {
                    dayPosition = selectedPosition;
                    selectedDay = (Integer) item.getKey();
                    yearPosition = yearWheel.getSelectedPosition();
                    selectedYear = (Integer) yearWheel.getSelectKeyValue().getKey();
                    monthPosition = monthWheel.getSelectedPosition();
                    selectedMonth = (Integer) monthWheel.getSelectKeyValue().getKey();
                }
            }
        });

        /** 底部按钮  取消
         */
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a registered listener a click on either button does nothing.
                if (timerListener != null) {
                    timerListener.onCancel();
                }
            }
        });

        /** 底部按钮  提交
         */
        submitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timerListener != null) {

                    // Starts from the current time; set overwrites the fields named, so in day
                    // mode the milliseconds keep their value from now, while the other branch
                    // clears them.
                    Calendar calendar = Calendar.getInstance();
                    if (dayMode) {
                        datePosition = yearWheel.getSelectedPosition();
                        selectedDateKey = (Long) yearWheel.getSelectKeyValue().getKey();
                        hourPosition = monthWheel.getSelectedPosition();
                        selectedHour = (Integer) monthWheel.getSelectKeyValue().getKey();
                        minutePosition = dayWheel.getSelectedPosition();
                        selectedMinute = (Integer) dayWheel.getSelectKeyValue().getKey();
                        // The key is decoded by division: a key ending in 1231 yields month 12 and
                        // day 31 after removing year * 10000 and month * 100.
                        int year = (int) (selectedDateKey / 10000);
                        int month = (int) ((selectedDateKey - year * 10000) / 100);
                        //set(int year, int month, int date, int hourOfDay, int minute, int second)。月份从0开始, 需减1
                        calendar.set(year, month - 1, (int) (selectedDateKey - year * 10000 - month * 100),
                                selectedHour, selectedMinute, 0);
                    } else {
                        // Default mode yields the chosen day at midnight with seconds and
                        // milliseconds set to 0.
                        yearPosition = yearWheel.getSelectedPosition();
                        selectedYear = (Integer) yearWheel.getSelectKeyValue().getKey();
                        monthPosition = monthWheel.getSelectedPosition();
                        selectedMonth = (Integer) monthWheel.getSelectKeyValue().getKey();
                        dayPosition = dayWheel.getSelectedPosition();
                        selectedDay = (Integer) dayWheel.getSelectKeyValue().getKey();
                        //set(int year, int month, int date, int hourOfDay, int minute, int second)。月份从0开始, 需减1
                        calendar.set(selectedYear, selectedMonth - 1, selectedDay, 0, 0, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                    }
                    // Only the Date is passed out; the selection fields stay as they are for a
                    // later submit.
                    timerListener.onSubmit(calendar.getTime());

                }
            }
        });

    }

    /**
     * The date list goes first, since the hour list reads selectedDateKey and the minute list
     * reads selectedHour.
     */
    private void loadDayLists() {
        buildDateList();
        buildHourList();
        buildMinuteList();
    }

    /** 设置滚轮选择器 时的 日期列表(格式yyyyMMdd)
     */
    private void buildDateList() {
        // Adds one entry per day from the lower to the upper bound, each bound first pulled inside
        // one year before and after now.
        dateItems.clear();

        //不能设置超过一年的日期
        Calendar beforeOneYear = Calendar.getInstance();
        beforeOneYear.add(Calendar.YEAR, -1);
        Calendar afterOneYear = Calendar.getInstance();
        afterOneYear.add(Calendar.YEAR, 1);

        // Fresh Calendars built from minDate and maxDate, so moving them below does not change the
        // stored bounds.
        Calendar minCalendar = getMinCalendar();
        Calendar maxCalendar = getMaxCalendar();

        // A bound earlier than one year ago is replaced field by field down to the second with
        // that point in time.
        if (minCalendar.before(beforeOneYear)) {
            minCalendar.set(Calendar.YEAR, beforeOneYear.get(Calendar.YEAR));
            minCalendar.set(Calendar.MONTH, beforeOneYear.get(Calendar.MONTH));
            minCalendar.set(Calendar.DAY_OF_MONTH, beforeOneYear.get(Calendar.DAY_OF_MONTH));
            minCalendar.set(Calendar.HOUR_OF_DAY, beforeOneYear.get(Calendar.HOUR_OF_DAY));
            minCalendar.set(Calendar.MINUTE, beforeOneYear.get(Calendar.MINUTE));
            minCalendar.set(Calendar.SECOND, beforeOneYear.get(Calendar.SECOND));
        }
        if (maxCalendar.after(afterOneYear)) {
            maxCalendar.set(Calendar.YEAR, afterOneYear.get(Calendar.YEAR));
            maxCalendar.set(Calendar.MONTH, afterOneYear.get(Calendar.MONTH));
            maxCalendar.set(Calendar.DAY_OF_MONTH, afterOneYear.get(Calendar.DAY_OF_MONTH));
            maxCalendar.set(Calendar.HOUR_OF_DAY, afterOneYear.get(Calendar.HOUR_OF_DAY));
            maxCalendar.set(Calendar.MINUTE, afterOneYear.get(Calendar.MINUTE));
            maxCalendar.set(Calendar.SECOND, afterOneYear.get(Calendar.SECOND));
        }

        // The walk keeps the lower bound's time of day, so the last day is added only when that
        // time is before the upper bound on that day: a lower bound at 10:00 and an upper bound at
        // 09:00 leaves the upper day out.
        int position = 0;
        boolean loop = true;
        while (loop) {
            if (minCalendar.before(maxCalendar)) {
                final long key = toDateKey(minCalendar);//得到日期关键字 格式yyyyMMdd
                // Today gets its own label and the selected date's index becomes the date position.
                // If the selected date is outside the range, datePosition keeps its previous value.
                if (todayDateKey == key) {
                    //today
                    dateItems.add(new KeyValue(key, "        " + "今天"));
                } else {
                    //none-today
                    dateItems.add(new KeyValue(key, oneDayFormat.format(minCalendar.getTime())));
                }
                if (selectedDateKey == key) {
                    datePosition = position;
                }
            } else {
                loop = false;
                break;
            }
            position++;
            minCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // If the list is shorter than the kept position, the wheel starts at the first date.
        if (datePosition >= position) {
            datePosition = 0;
        }
        // As in every builder, the start position is handed over before the list data.
        yearWheel.setInitPosition(datePosition);
        yearWheel.setListData(dateItems);

    }

    private void buildHourList() {
        hourItems.clear();
        // Hours run from minHour to maxHour, widened to 0 after the minimum day and to 23 before
        // the maximum day: a minimum at 09:30 with the minimum day selected gives 9 to 23, 15
        // entries.
        int minValue = minHour;
        int maxValue = maxHour;
        if (selectedDateKey > minDateKey) {
            minValue = 0;
        }
        if (selectedDateKey < maxDateKey) {
            maxValue = 23;
        }

        int position = 0;

        for (int i = minValue; i <= maxValue; i++) {
            // The position is searched only on the initial date; on another day hourPosition keeps
            // the value the listener set.
            if (selectedDateKey == initialDateKey && i == selectedHour) {
                hourPosition = position;
            }
            position++;
            hourItems.add(new KeyValue(i, String.format(hourFormat, i)));
        }
        // Falls back to the first hour when the kept position lies past the end of the new list.
        if (hourPosition >= position) {
            hourPosition = 0;
        }
        monthWheel.setInitPosition(hourPosition);
        monthWheel.setListData(hourItems);
    }

    private void buildMinuteList() {
        minuteItems.clear();

        // Minutes are only narrowed at a boundary hour of a boundary day: with a minimum at 09:30
        // on the minimum day, hour 9 gives 30 to 59 and hour 10 gives 0 to 59.
        int minValue = minMinute;
        int maxValue = maxMinute;

        if (selectedDateKey > minDateKey) {
            minValue = 0;
        }
        if (selectedDateKey == minDateKey && selectedHour > minHour) {
            minValue = 0;
        }
        if (selectedDateKey < maxDateKey) {
            maxValue = 59;
        }
        if (selectedDateKey == maxDateKey && selectedHour < maxHour) {
            maxValue = 59;
        }

        int position = 0;

        for (int i = minValue; i <= maxValue; i++) {
            // Matched only when both the date and the hour are the initial ones, so a changed hour
            // keeps the listener's position.
            if (selectedDateKey == initialDateKey && selectedHour == initialHour && i == selectedMinute) {
                minutePosition = position;
            }
            position++;
            minuteItems.add(new KeyValue(i, String.format(minuteFormat, i)));
        }
        // Falls back to the first minute when the kept position is past the end.
        if (minutePosition >= position) {
            minutePosition = 0;
        }
        dayWheel.setInitPosition(minutePosition);
        dayWheel.setListData(minuteItems);
    }

    ////////////////////////////////////设置最小边界值////////////////////////////////////////////////////////////////////
    private void computeMinFields() {
        // Calendar months start at 0, hence the + 1 for the month stored below.
        Calendar minDateCalendar = Calendar.getInstance();
        if (minDate != null) {
            minDateCalendar.setTime(minDate);
        } else {
            // No lower bound given: a fixed early default is set and stored back into minDate.
            minDateCalendar.set(1900, 0, 1, 0, 0, 0);
            minDate = minDateCalendar.getTime();
        }
        minYear = minDateCalendar.get(Calendar.YEAR);
        minMonth = minDateCalendar.get(Calendar.MONTH) + 1;
        minDay = minDateCalendar.get(Calendar.DAY_OF_MONTH);
        minHour = minDateCalendar.get(Calendar.HOUR_OF_DAY);
        minMinute = minDateCalendar.get(Calendar.MINUTE);
        minDateKey = minYear * 10000 + minMonth * 100 + minDay;
    }

    ////////////////////////////////////最大值 日历box////////////////////////////////////////////////////////////////////
    private Calendar getMaxCalendar() {
        // Returns a new Calendar at maxDate, or 100 days from now when maxDate is null.
        Calendar maxCalendar = Calendar.getInstance();
        if (maxDate != null) {
            maxCalendar.setTime(maxDate);
        } else {
            maxCalendar.add(Calendar.DAY_OF_YEAR, 100);
        }
        return maxCalendar;
    }

    ////////////////////////////////////最小值 日历box////////////////////////////////////////////////////////////////////
    private Calendar getMinCalendar() {
        // Returns a new Calendar at minDate, or 100 days before now when minDate is null.
        Calendar minCalendar = Calendar.getInstance();
        if (minDate != null) {
            minCalendar.setTime(minDate);
        } else {
            minCalendar.add(Calendar.DAY_OF_YEAR, -100);
        }
        return minCalendar;
    }

    ////////////////////////////////////获取今天的 开始日历////////////////////////////////////////////////////////////////////
    private Calendar getTodayStartCalendar() {
        // Midnight of the current day; the milliseconds field is not reset and keeps its value
        // from now.
        Calendar today = Calendar.getInstance();
        Calendar ret   = Calendar.getInstance();
        ret.set(Calendar.YEAR, today.get(Calendar.YEAR));
        ret.set(Calendar.MONTH, today.get(Calendar.MONTH));
        ret.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));
        ret.set(Calendar.HOUR_OF_DAY, 0);        //时
        ret.set(Calendar.MINUTE, 0);            //分
        ret.set(Calendar.SECOND, 0);            //秒
        return ret;
    }

    ////////////////////////////////////获取明天的 开始日历////////////////////////////////////////////////////////////////////
    private Calendar getTomorrowStartCalendar() {
        // Built from today's start, so it is midnight of the next day with the same milliseconds.
        Calendar ret = getTodayStartCalendar();
        ret.add(Calendar.DAY_OF_YEAR, 1);
        return ret;
    }

    private void computeMaxFields() {
        // Breaks maxDate into fields and a yyyyMMdd key; when it is null the default end is stored
        // back into maxDate first.
        Calendar maxDateCalendar = Calendar.getInstance();
        if (maxDate != null) {
            maxDateCalendar.setTime(maxDate);
        } else {
            maxDateCalendar.set(maxDateCalendar.get(Calendar.YEAR) + 100, Calendar.DECEMBER, 31, 23, 59, 59);
            maxDate = maxDateCalendar.getTime();
        }
        maxYear = maxDateCalendar.get(Calendar.YEAR);
        maxMonth = maxDateCalendar.get(Calendar.MONTH) + 1;
        maxDay = maxDateCalendar.get(Calendar.DAY_OF_MONTH);
        maxHour = maxDateCalendar.get(Calendar.HOUR_OF_DAY);
        maxMinute = maxDateCalendar.get(Calendar.MINUTE);
        maxDateKey = maxYear * 10000 + maxMonth * 100 + maxDay;
    }

    ////////////////////////////////////计算今日时间////////////////////////////////////////////////////////////////////
    private void computeTodayFields() {
        // The current moment split into fields, with todayDateKey built like the other keys.
        Calendar todayCalendar = Calendar.getInstance();
        todayYear = todayCalendar.get(Calendar.YEAR);
        todayMonth = todayCalendar.get(Calendar.MONTH) + 1;
        todayDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
        todayHour = todayCalendar.get(Calendar.HOUR_OF_DAY);
        todayMinute = todayCalendar.get(Calendar.MINUTE);
        todayDateKey = todayYear * 10000 + todayMonth * 100 + todayDay;
    }

    /**
     * Lists every year from minYear to maxYear; with the default bounds that is more than two
     * hundred entries.
     */
    private void buildYearList() {
        yearItems.clear();
        int minValue = minYear;
        int maxValue = maxYear;
        int position = 0;
        for (int i = minValue; i <= maxValue; i++) {
            // Positions by selectedYear alone, since the year has no coarser field.
            if (i == selectedYear) {
                yearPosition = position;
            }
            position++;
            yearItems.add(new KeyValue(i, String.format(yearFormat, i)));
        }
        // A selectedYear outside the range leaves yearPosition unchanged unless it is too large,
        // in which case the first year is shown.
        if (yearPosition >= position) {
            yearPosition = 0;
        }
        yearWheel.setInitPosition(yearPosition);
        yearWheel.setListData(yearItems);
    }

    private void buildMonthList() {
        monthItems.clear();
        // Months are 1 to 12 except in a boundary year, where minMonth or maxMonth limits the
        // range.
        int minValue = minMonth;
        int maxValue = maxMonth;
        if (selectedYear > minYear) {
            minValue = 1;
        }
        if (selectedYear < maxYear) {
            maxValue = 12;
        }
        int position = 0;
        for (int i = minValue; i <= maxValue; i++) {
            // The month is searched only while the initial year is selected; otherwise
            // monthPosition keeps the listener's value.
            if (selectedYear == initialYear && i == selectedMonth) {
                monthPosition = position;
            }
            position++;
            monthItems.add(new KeyValue(i, String.format(monthFormat, i)));
        }
        if (monthPosition >= position) {
            monthPosition = 0;
        }
        monthWheel.setInitPosition(monthPosition);
        monthWheel.setListData(monthItems);
    }

    private void buildDayList() {
        dayItems.clear();

        // Days are narrowed only in a boundary month; elsewhere the last day comes from
        // getDaysInMonth, e.g. a February in a leap year gives 1 to 29.
        int minValue = minDay;
        int maxValue = maxDay;

        if (selectedYear > minYear) {
            minValue = 1;
        }
        if (selectedYear == minYear && selectedMonth > minMonth) {
            minValue = 1;
        }
        if (selectedYear < maxYear) {
            // If getDaysInMonth returns 0, no day is added and dayPosition falls back to 0.
            maxValue = getDaysInMonth(selectedYear, selectedMonth);
        }
        if (selectedYear == maxYear && selectedMonth < maxMonth) {
            maxValue = getDaysInMonth(selectedYear, selectedMonth);
        }

        int position = 0;
        for (int i = minValue; i <= maxValue; i++) {
            // The day is searched only while both the initial year and month are selected.
            if (selectedYear == initialYear && selectedMonth == initialMonth && i == selectedDay) {
                dayPosition = position;
            }
            position++;
            dayItems.add(new KeyValue(i, String.format(dayFormat, i)));
        }
        if (dayPosition >= position) {
            dayPosition = 0;
        }
        dayWheel.setInitPosition(dayPosition);
        dayWheel.setListData(dayItems);
    }

    /** 取消 / 提交 监听
     */
    private PickerTimer.OnPickerTimerListener timerListener;


    /**
     * Stored for the cancel and submit clicks, which check it for null.
     */
    public void setOnPickerTimerListener(PickerTimer.OnPickerTimerListener timerListener) {
        this.timerListener = timerListener;
    }

    /** 1、设置自定义日期显示格式
     2、设置最大 日期
     3、设置最小 日期
     4、设置自定义按钮样式
     5、设置按钮背景样式
     6、设置 表头
     */

    public void setFormatYear(String format) {
        // Stored only; existing wheel labels stay until the matching list is rebuilt, e.g. by
        // setDate.
        this.yearFormat = format;
    }

    public void setFormatMonth(String format) {
        this.monthFormat = format;
    }

    public void setFormatDay(String format) {
        this.dayFormat = format;
    }

    public void setFormatHour(String format) {
        this.hourFormat = format;
    }

    public void setFormatMinute(String format) {
        this.minuteFormat = format;
    }

    public void setFormatYearMonth(String format) {
        // Changes both future labels and the parse in getDaysInMonth.
        yearMonthFormat.applyPattern(format);
    }

    public void setFormatOneDay(String format) {
        // Used for the labels of all dates except today in the next buildDateList.
        oneDayFormat.applyPattern(format);
    }

    public void setMaxDate(Date maxDate) {
        // resetSelection recomputes the bounds and rebuilds the lists from the current time, so a
        // selection made earlier by setDate is replaced; null restores the default upper bound.
        this.maxDate = maxDate;
        resetSelection();
        computeMaxFields();
    }

    public void setMinDate(Date minDate) {
        // Same as setMaxDate for the lower bound; the selection restarts from now raised to the
        // new minimum.
        this.minDate = minDate;
        resetSelection();
        computeMinFields();
    }

    public void setButtonColor(int color) {
        this.cancelView.setTextColor(color);
        this.submitView.setTextColor(color);
    }

    public void setButtonBackground(Drawable background) {
        // Both buttons receive the same Drawable instance.
        this.cancelView.setBackgroundDrawable(background);
        this.submitView.setBackgroundDrawable(background);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * A null date leaves mode, selection and lists untouched.
     */
    public void setDate(boolean dayMode, Date date) {
        if (date == null) {
            return;
        }
        this.dayMode = dayMode;
        // Refreshes today's key so the date list labels the current day.
        computeTodayFields();
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(date);
        int year = selectedCalendar.get(Calendar.YEAR);
        int month = selectedCalendar.get(Calendar.MONTH) + 1;
        int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = selectedCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = selectedCalendar.get(Calendar.MINUTE);
        // The date's fields become both initial and selected values without being checked against
        // the bounds; the builders then keep old or first positions for values outside the lists.
        int dateKey = year * 10000 + month * 100 + day;
        initialYear = year;
        selectedYear = year;
        initialMonth = month;
        selectedMonth = month;
        initialDay = day;
        selectedDay = day;
        initialHour = hour;
        selectedHour = hour;
        initialMinute = minute;
        selectedMinute = minute;
        initialDateKey = dateKey;
        selectedDateKey = dateKey;
        if (this.dayMode) {
            loadDayLists();
        } else {
            loadTimeLists();
        }

    }

    /** 以今天为准, 前后各 yearCount 年 作为可选范围
     */
    public void setBeforeAfterYear(int yearCount) {
        // Sets the bounds to yearCount years on each side of now, keeping the current time of day;
        // e.g. yearCount 2 covers four years.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, yearCount);
        maxDate = calendar.getTime();
        calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -yearCount);
        minDate = calendar.getTime();
        // Only the fields are recomputed; the wheels show the new range after a later setDate or
        // other rebuild.
        computeMaxFields();
        computeMinFields();
    }

    private long toDateKey(Calendar cal) {
        // Same key layout as the other keys, with the 0-based Calendar month raised by 1.
        return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
    }


}
