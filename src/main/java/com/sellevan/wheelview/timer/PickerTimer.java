/*
 * Builds a picker panel with three wheels, cancel and submit buttons and a title, for choosing a
 * date, or a day plus hour and minute, between a minimum and a maximum bound. Construction
 * inflates the views and attaches the wheel listeners, then calls initSelection, which reads today
 * and the bounds, picks a start point and fills the wheels. In the default mode the wheels hold
 * year, month and day. In oneDayMode they hold a day list keyed by yyyyMMdd numbers, then hours,
 * then minutes. Picking a higher wheel rebuilds the lower ones so their ranges follow the bounds,
 * and submit turns the current wheel keys into a Date for the listener.
 */
package com.sellevan.wheelview.timer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellevan.wheelview.KeyValue;
import com.sellevan.wheelview.OnWheelViewListener;
import com.sellevan.wheelview.ResourceIds;
import com.sellevan.wheelview.WheelView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PickerTimer extends LinearLayout {

    /**
     * Lower-bound fields split from minDate by updateMinFields; month is 1-based.
     */
    private int minYear;
    private int minMonth;
    private int minDay;
    private int minHour;
    private int minMinute;
    /**
     * yyyyMMdd as one number, so that comparing keys orders days by date. For example, 1900-01-01
     * gives 19000101.
     */
    private int minDateKey;
    private int maxYear;
    private int maxMonth;
    private int maxDay;
    private int maxHour;
    private int maxMinute;
    private int maxDateKey;
    /**
     * The start fields keep the value the picker was opened with. The populate methods only match
     * a wheel position against them while the higher wheels still show that start value.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int startHour;
    private int startMinute;
    private int todayYear;
    private int todayMonth;
    private int todayDay;
    private int todayHour;
    private int todayMinute;
    /**
     * Wheel indexes. Listeners reset them to 0 when a higher wheel changes, and each populate
     * method falls back to 0 when an index lies past its list.
     */
    private int yearPosition;
    private int monthPosition;
    private int datePosition;
    private int dayPosition;
    private int hourPosition;
    private int minutePosition;
    /**
     * Values last read from the wheels; listeners and submit refresh them before use.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int selectedHour;
    private int selectedMinute;
    /**
     * Key of the start day in oneDayMode; hours and minutes only re-match their positions while
     * the selected day equals it.
     */
    private long initialDateKey;
    private long selectedDateKey;
    private long todayDateKey;
    /**
     * Decides what the three wheels hold: year, month and day when false; day list, hour and
     * minute when true.
     */
    private boolean oneDayMode = false;
    /**
     * Each is passed to String.format with a single Integer; a new format shows at the next
     * rebuild of its wheel.
     */
    private String yearFormat = "%02d年";
    private String monthFormat = "%02d月";
    private String dayFormat = "%02d日";
    private String hourFormat = "%02d时";
    private String minuteFormat = "%02d分";
    private Date minDate;
    private Date maxDate;
    /**
     * Parses the string built in getDaysInMonth to find a month's length.
     */
    private SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM");
    private SimpleDateFormat oneDayFormat = new SimpleDateFormat("MM月dd日 EEEE");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Pads numbers to at least two digits; four-digit years are unchanged.
     */
    private DecimalFormat twoDigitFormat = new DecimalFormat("00");
    private OnPickerTimerListener listener;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private TextView cancelButton;
    private TextView submitButton;
    private TextView titleView;

    private String[] weekdayNames;

    /**
     * Backing lists that are cleared and refilled on each rebuild, then handed to the wheels.
     */
    private List<KeyValue> yearItems = new ArrayList();
    private List<KeyValue> monthItems = new ArrayList();
    private List<KeyValue> dayItems = new ArrayList();
    private List<KeyValue> oneDayItems = new ArrayList();
    private List<KeyValue> hourItems = new ArrayList();
    private List<KeyValue> minuteItems = new ArrayList();

    public PickerTimer(Context context) {
        super(context);
        weekdayNames = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        init(context);
    }

    public PickerTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        weekdayNames = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PickerTimer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        weekdayNames = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        init(context);
    }

    /**
     * Parses the year and month through yearMonthFormat and asks Calendar for the month's maximum
     * day, so leap years come out right: month 2 of 1900 gives 28. A parse failure leaves 0, which
     * empties the day list in populateDays.
     */
    private int getDaysInMonth(int year, int month) {
        int days = 0;

        StringBuffer buffer = new StringBuffer();

        buffer.append(twoDigitFormat.format(year));
        buffer.append("-");
        buffer.append(twoDigitFormat.format(month));

        try {
            Date date = yearMonthFormat.parse(buffer.toString());

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
        }

        return days;
    }

    /**
     * Same yyyyMMdd scheme as the key fields, taken from a Calendar's current fields.
     */
    private long toDateKey(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DATE);
    }

    /**
     * Called on construction and by setMinDate and setMaxDate, so it re-reads today and both
     * bounds before choosing the start point.
     */
    private void initSelection() {
        updateTodayFields();
        updateMinFields();
        updateMaxFields();

        // Start at today, or at the minimum date if that lies later
        int year = todayYear;
        int month = todayMonth;
        int day = todayDay;
        int hour = todayHour;
        int minute = todayMinute;
        long dateKey = todayDateKey;

        // A lower field moves to the minimum when today's higher fields are before the
        // minimum's, or equal to them and the field itself is not later.
        if (minYear >= year) {
            year = minYear;

            // Example: if today shares minYear but its month is earlier than minMonth, then month
            // takes minMonth. The todayMonth < minMonth test then forces day, hour and minute to
            // the minimum too.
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

        // The day key follows the same rule at day granularity, so in oneDayMode the list starts
        // no earlier than the minimum day.
        if (minDateKey >= dateKey) {
            dateKey = minDateKey;
        }

        // Start and selected values begin equal, so the populate methods below find the matching
        // wheel positions.
        startYear = year;
        selectedYear = year;
        startMonth = month;
        selectedMonth = month;
        startDay = day;
        selectedDay = day;
        startHour = hour;
        selectedHour = hour;
        startMinute = minute;
        selectedMinute = minute;
        initialDateKey = dateKey;
        selectedDateKey = dateKey;

        if (oneDayMode) {
            populateOneDayWheels();
        } else {
            populateDateWheels();
        }
    }

    private void init(Context context) {
        inflateViews(context);
        initSelection();
    }

    private void populateDateWheels() {
        populateYears();
        populateMonths();
        populateDays();
    }

    private void inflateViews(Context context) {
        // The inflated layout must provide all six ids looked up here; the wheels must exist
        // before initSelection fills them.
        LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.view_picker_timer, this);

        yearWheel = findViewById(ResourceIds.IdRes2.ViewPickerTimer_wvYear);
        monthWheel = findViewById(ResourceIds.IdRes2.ViewPickerTimer_wvMonth);
        dayWheel = findViewById(ResourceIds.IdRes2.ViewPickerTimer_wvDay);

        cancelButton = findViewById(ResourceIds.IdRes2.ViewPickerTimer_tvCancel);
        submitButton = findViewById(ResourceIds.IdRes2.ViewPickerTimer_tvSubmit);
        titleView = findViewById(ResourceIds.IdRes2.ViewPickerTimer_tvTitle);

        yearWheel.setupWheel();
        monthWheel.setupWheel();
        dayWheel.setupWheel();

        yearWheel.setOnWheelViewListener(new OnWheelViewListener() {
            @Override
            public void onItemSelected(int position, KeyValue item) {
                int year;

                // In this mode the first wheel holds days keyed by Long, so the casts differ from
                // the date branch, which uses Integer.
                if (oneDayMode) {
                    datePosition = position;
                    long dateKey = ((Long) item.getKey()).longValue();

                    hourPosition = monthWheel.getSelectedPosition();
                    selectedHour = ((Integer) monthWheel.getSelectKeyValue().getKey()).intValue();

                    minutePosition = dayWheel.getSelectedPosition();
                    selectedMinute = ((Integer) dayWheel.getSelectKeyValue().getKey()).intValue();

                    // A new day resets hour and minute to the top of their lists. The same day
                    // keeps the indexes just read from the wheels.
                    if (dateKey != selectedDateKey) {
                        hourPosition = 0;
                        minutePosition = 0;
                    }

                    selectedDateKey = dateKey;
                    // Hours must be rebuilt before minutes because populateMinutes compares
                    // selectedHour with the bounds.
                    populateHours();
                    populateMinutes();
                } else {
                    yearPosition = position;
                    year = ((Integer) item.getKey()).intValue();

                    monthPosition = monthWheel.getSelectedPosition();
                    selectedMonth = ((Integer) monthWheel.getSelectKeyValue().getKey()).intValue();

                    dayPosition = dayWheel.getSelectedPosition();
                    selectedDay = ((Integer) dayWheel.getSelectKeyValue().getKey()).intValue();

                    // The same year keeps the month and day indexes; a different year starts them
                    // at 0.
                    if (year != selectedYear) {
                        monthPosition = 0;
                        dayPosition = 0;
                    }

                    selectedYear = year;
                    populateMonths();
                    // The month list can shrink at the bounds. Reading selectedMonth back from the
                    // rebuilt list makes the days get computed for the month the wheel actually
                    // shows.
                    selectedMonth = ((Integer) monthItems.get(monthPosition).getKey()).intValue();
                    populateDays();
                }
            }
        });

        monthWheel.setOnWheelViewListener(new OnWheelViewListener() {
            @Override
            public void onItemSelected(int position, KeyValue item) {
                int value;

                if (oneDayMode) {
                    hourPosition = position;
                    value = ((Integer) item.getKey()).intValue();

                    minutePosition = dayWheel.getSelectedPosition();
                    selectedMinute = ((Integer) dayWheel.getSelectKeyValue().getKey()).intValue();

                    // Only a changed hour resets the minute index; selectedHour is updated before
                    // the rebuild so the minute range uses the new hour.
                    if (value != selectedHour) {
                        minutePosition = 0;
                    }

                    selectedHour = value;
                    populateMinutes();
                } else {
                    monthPosition = position;
                    value = ((Integer) item.getKey()).intValue();
                    dayPosition = dayWheel.getSelectedPosition();
                    selectedDay = ((Integer) dayWheel.getSelectKeyValue().getKey()).intValue();

                    // Only a changed month resets the day index before the days are rebuilt for
                    // it.
                    if (value != selectedMonth) {
                        dayPosition = 0;
                    }

                    selectedMonth = value;
                    populateDays();
                }
            }
        });
        dayWheel.setOnWheelViewListener(new OnWheelViewListener() {
            @Override
            public void onItemSelected(int position, KeyValue item) {
                // The lowest wheel affects no other wheel, so this listener only records all three
                // current selections.
                if (oneDayMode) {
                    minutePosition = position;
                    selectedMinute = ((Integer) item.getKey()).intValue();

                    datePosition = yearWheel.getSelectedPosition();
                    selectedDateKey = ((Long) yearWheel.getSelectKeyValue().getKey()).longValue();

                    hourPosition = monthWheel.getSelectedPosition();
                    selectedHour = ((Integer) monthWheel.getSelectKeyValue().getKey()).intValue();
                } else {
                    dayPosition = position;
                    selectedDay = ((Integer) item.getKey()).intValue();

                    yearPosition = yearWheel.getSelectedPosition();
                    selectedYear = ((Integer) yearWheel.getSelectKeyValue().getKey()).intValue();

                    monthPosition = monthWheel.getSelectedPosition();
                    selectedMonth = ((Integer) monthWheel.getSelectKeyValue().getKey()).intValue();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing while no listener is set.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    Calendar calendar = Calendar.getInstance();
                    // Reads all three wheels again, so the result reflects them even if no
                    // selection callback ran after the last scroll.
                    if (oneDayMode) {
                        datePosition = yearWheel.getSelectedPosition();
                        selectedDateKey = ((Long) yearWheel.getSelectKeyValue().getKey()).longValue();
                        hourPosition = monthWheel.getSelectedPosition();
                        selectedHour = ((Integer) monthWheel.getSelectKeyValue().getKey()).intValue();
                        minutePosition = dayWheel.getSelectedPosition();
                        selectedMinute = ((Integer) dayWheel.getSelectKeyValue().getKey()).intValue();

                        // Split the yyyyMMdd key into its parts
                        int year = (int) (selectedDateKey / 10000L);
                        // Splits the key with integer division: 19000101 / 10000 gives 1900,
                        // (19000101 − 19000000) / 100 gives 1, and the remainder gives day 1.
                        int month = (int) ((selectedDateKey - year * 10000) / 100L);
                        int day = (int) (selectedDateKey - year * 10000 - month * 100);
                        calendar.set(year, month - 1, day, selectedHour, selectedMinute, 0);
                    } else {
                        yearPosition = yearWheel.getSelectedPosition();
                        selectedYear = ((Integer) yearWheel.getSelectKeyValue().getKey()).intValue();
                        monthPosition = monthWheel.getSelectedPosition();
                        selectedMonth = ((Integer) monthWheel.getSelectKeyValue().getKey()).intValue();
                        dayPosition = dayWheel.getSelectedPosition();
                        selectedDay = ((Integer) dayWheel.getSelectKeyValue().getKey()).intValue();

                        // Date mode has no time wheels, so hour, minute and second are set to 0.
                        calendar.set(selectedYear, selectedMonth - 1, selectedDay, 0, 0, 0);
                    }

                    listener.onSubmit(calendar.getTime());
                }
            }
        });
    }

    private void populateOneDayWheels() {
        populateOneDayList();
        populateHours();
        populateMinutes();
    }

    private void populateOneDayList() {
        // The day list runs from the minimum to the maximum calendar, each limited to one year
        // before or after now.
        oneDayItems.clear();
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.add(Calendar.YEAR, -1);

        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.add(Calendar.YEAR, 1);

        Calendar startCalendar = getMinCalendar();
        Calendar endCalendar = getMaxCalendar();

        // The list covers at most one year before and after now
        if (startCalendar.before(nowCalendar)) {
            // Copies now's fields into the start, down to the second, so the list begins at the
            // time one year ago.
            startCalendar.set(Calendar.YEAR, nowCalendar.get(Calendar.YEAR));
            startCalendar.set(Calendar.MONTH, nowCalendar.get(Calendar.MONTH));
            startCalendar.set(Calendar.DATE, nowCalendar.get(Calendar.DATE));
            startCalendar.set(Calendar.HOUR_OF_DAY, nowCalendar.get(Calendar.HOUR_OF_DAY));
            startCalendar.set(Calendar.MINUTE, nowCalendar.get(Calendar.MINUTE));
            startCalendar.set(Calendar.SECOND, nowCalendar.get(Calendar.SECOND));
        }

        if (endCalendar.after(maxCalendar)) {
            endCalendar.set(Calendar.YEAR, maxCalendar.get(Calendar.YEAR));
            endCalendar.set(Calendar.MONTH, maxCalendar.get(Calendar.MONTH));
            endCalendar.set(Calendar.DATE, maxCalendar.get(Calendar.DATE));
            endCalendar.set(Calendar.HOUR_OF_DAY, maxCalendar.get(Calendar.HOUR_OF_DAY));
            endCalendar.set(Calendar.MINUTE, maxCalendar.get(Calendar.MINUTE));
            endCalendar.set(Calendar.SECOND, maxCalendar.get(Calendar.SECOND));
        }

        // Adds one entry per day while the start is strictly before the end, so time of day
        // matters. With a start at 10:00 and an end at 09:00 three days later, three days are
        // listed and the end day is left out.
        int running = 1;
        int position = 0;
        while (running != 0) {
            if (startCalendar.before(endCalendar)) {
                long dateKey = toDateKey(startCalendar);
                // Today gets a fixed label. The selected date becomes the selected position;
                // without it datePosition keeps its earlier value.
                if (todayDateKey == dateKey) {
                    oneDayItems.add(new KeyValue(dateKey, "        今天"));
                } else {
                    oneDayItems.add(new KeyValue(dateKey, oneDayFormat.format(startCalendar.getTime())));
                }
                if (selectedDateKey == dateKey) {
                    datePosition = position;
                }
                position += 1;
                startCalendar.add(Calendar.DAY_OF_YEAR, 1);
            } else {
                running = 0;
            }
        }

        // A leftover position at or beyond the item count falls back to 0.
        if (datePosition >= position) {
            // Also covers an empty list, where position stays 0 and the index becomes 0.
            datePosition = 0;
        }

        yearWheel.setInitPosition(datePosition);
        yearWheel.setListData(oneDayItems);
    }

    private void populateHours() {
        hourItems.clear();

        // Hours start at minHour only on the minimum day and end at maxHour only on the maximum
        // day; every other day gets 0 to 23.
        int first = minHour;
        int last = maxHour;

        if (selectedDateKey > minDateKey) {
            first = 0;
        }

        if (selectedDateKey < maxDateKey) {
            last = 23;
        }

        int position;
        int hour = first;

        for (position = 0; hour <= last; ) {
            // The hour position is matched only while the start day is shown; on another day
            // hourPosition keeps the value the listener set.
            if (selectedDateKey == initialDateKey && hour == selectedHour) {
                hourPosition = position;
            }

            position += 1;
            hourItems.add(new KeyValue(Integer.valueOf(hour), String.format(hourFormat, Integer.valueOf(hour))));
            hour += 1;
        }

        if (hourPosition >= position) {
            hourPosition = 0;
        }
        monthWheel.setInitPosition(hourPosition);
        monthWheel.setListData(hourItems);
    }

    private void populateMinutes() {
        minuteItems.clear();
        // Example: with a minimum at 14:30, the minimum day at hour 14 lists minutes 30 to 59, and
        // hour 15 lists 0 to 59.
        int first = minMinute;
        int last = maxMinute;

        if (selectedDateKey > minDateKey) {
            first = 0;
        }

        if (selectedDateKey == minDateKey && selectedHour > minHour) {
            first = 0;
        }

        if (selectedDateKey < maxDateKey) {
            last = 59;
        }

        if (selectedDateKey == maxDateKey && selectedHour < maxHour) {
            last = 59;
        }

        int position;
        int minute = first;

        for (position = 0; minute <= last; ) {
            // Minutes are re-matched only when both the day and the hour are still at their start
            // values.
            if (selectedDateKey == initialDateKey && selectedHour == startHour && minute == selectedMinute) {
                minutePosition = position;
            }

            position += 1;
            minuteItems.add(new KeyValue(Integer.valueOf(minute), String.format(minuteFormat, Integer.valueOf(minute))));
            minute += 1;
        }

        if (minutePosition >= position) {
            minutePosition = 0;
        }

        dayWheel.setInitPosition(minutePosition);
        dayWheel.setListData(minuteItems);
    }

    private void updateMinFields() {
        Calendar minCalendar = Calendar.getInstance();
        if (minDate != null) {
            minCalendar.setTime(minDate);
        } else {
            // With no minimum set, this uses 1900-01-01 00:00:00 and stores it back into minDate,
            // so later reads see the same bound.
            minCalendar.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
            minDate = minCalendar.getTime();
        }

        minYear = minCalendar.get(Calendar.YEAR);
        minMonth = minCalendar.get(Calendar.MONTH) + 1;
        minDay = minCalendar.get(Calendar.DATE);
        minHour = minCalendar.get(Calendar.HOUR_OF_DAY);
        minMinute = minCalendar.get(Calendar.MINUTE);
        // Matches toDateKey's yyyyMMdd scheme so keys from both can be compared.
        minDateKey = minYear * 10000 + minMonth * 100 + minDay;
    }

    private Calendar getMaxCalendar() {
        // Returns a new Calendar, so populateOneDayList can move it without touching maxDate.
        Calendar maxCalendar = Calendar.getInstance();
        if (maxDate != null) {
            maxCalendar.setTime(maxDate);
        } else {
            // Falls back to 100 days ahead when maxDate is null.
            maxCalendar.add(Calendar.DAY_OF_YEAR, 100);
        }
        return maxCalendar;
    }

    private Calendar getMinCalendar() {
        Calendar minCalendar = Calendar.getInstance();
        if (minDate != null) {
            minCalendar.setTime(minDate);
        } else {
            // Falls back to 100 days back when minDate is null.
            minCalendar.add(Calendar.DAY_OF_YEAR, -100);
        }
        return minCalendar;
    }

    private Calendar getTodayStartCalendar() {
        Calendar nowCalendar = Calendar.getInstance();
        Calendar todayStartCalendar = Calendar.getInstance();

        // Keeps today's date but sets hour, minute and second to 0.
        todayStartCalendar.set(Calendar.YEAR, nowCalendar.get(Calendar.YEAR));
        todayStartCalendar.set(Calendar.MONTH, nowCalendar.get(Calendar.MONTH));
        todayStartCalendar.set(Calendar.DATE, nowCalendar.get(Calendar.DATE));
        todayStartCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayStartCalendar.set(Calendar.MINUTE, 0);
        todayStartCalendar.set(Calendar.SECOND, 0);
        return todayStartCalendar;
    }

    private Calendar getTomorrowStartCalendar() {
        // Midnight of today plus one day, which rolls over month and year ends.
        Calendar todayStartCalendar = getTodayStartCalendar();
        todayStartCalendar.add(Calendar.DAY_OF_YEAR, 1);
        return todayStartCalendar;
    }

    private void updateMaxFields() {
        Calendar maxCalendar = Calendar.getInstance();
        if (maxDate != null) {
            maxCalendar.setTime(maxDate);
        } else {
            // With no maximum set, this uses December 31, 23:59:59, a hundred years after the
            // current year, and stores it into maxDate.
            maxCalendar.set(maxCalendar.get(Calendar.YEAR) + 100, Calendar.DECEMBER, 31, 23, 59, 59);
            maxDate = maxCalendar.getTime();
        }

        maxYear = maxCalendar.get(Calendar.YEAR);
        maxMonth = maxCalendar.get(Calendar.MONTH) + 1;
        maxDay = maxCalendar.get(Calendar.DATE);
        maxHour = maxCalendar.get(Calendar.HOUR_OF_DAY);
        maxMinute = maxCalendar.get(Calendar.MINUTE);
        maxDateKey = maxYear * 10000 + maxMonth * 100 + maxDay;
    }

    private void updateTodayFields() {
        // Snapshot of the current time; the "today" label and the start point in initSelection
        // compare against it.
        Calendar todayCalendar = Calendar.getInstance();
        todayYear = todayCalendar.get(Calendar.YEAR);
        todayMonth = todayCalendar.get(Calendar.MONTH) + 1;
        todayDay = todayCalendar.get(Calendar.DATE);
        todayHour = todayCalendar.get(Calendar.HOUR_OF_DAY);
        todayMinute = todayCalendar.get(Calendar.MINUTE);
        todayDateKey = todayYear * 10000 + todayMonth * 100 + todayDay;
    }

    private void populateYears() {
        yearItems.clear();

        // Years always run from minYear to maxYear inclusive; with both defaults that is 1900 up
        // to the current year plus 100.
        int first = minYear;
        int last = maxYear;

        int position;
        int year = first;
        for (position = 0; year <= last; ) {
            // Matches on selectedYear rather than startYear, so the selected year is always found
            // when it is inside the range.
            if (year == selectedYear) {
                yearPosition = position;
            }

            position += 1;
            yearItems.add(new KeyValue(Integer.valueOf(year), String.format(yearFormat, Integer.valueOf(year))));
            year += 1;
        }

        if (yearPosition >= position) {
            yearPosition = 0;
        }

        yearWheel.setInitPosition(yearPosition);
        yearWheel.setListData(yearItems);
    }

    private void populateMonths() {
        monthItems.clear();

        // Months are cut at minMonth only in minYear and at maxMonth only in maxYear; other years
        // list 1 to 12.
        int first = minMonth;
        int last = maxMonth;

        if (selectedYear > minYear) {
            first = 1;
        }

        if (selectedYear < maxYear) {
            last = 12;
        }

        int position;
        int month = first;
        for (position = 0; month <= last; ) {
            // Outside the start year, monthPosition keeps the value the year listener left, which
            // is 0 after a year change.
            if (selectedYear == startYear && month == selectedMonth) {
                monthPosition = position;
            }

            position += 1;
            monthItems.add(new KeyValue(Integer.valueOf(month), String.format(monthFormat, Integer.valueOf(month))));
            month += 1;
        }

        if (monthPosition >= position) {
            monthPosition = 0;
        }

        monthWheel.setInitPosition(monthPosition);
        monthWheel.setListData(monthItems);
    }

    private void populateDays() {
        dayItems.clear();

        // The first day is minDay only when the selected year and month are both the minimum's;
        // otherwise the list starts at 1.
        int first = minDay;
        int last = maxDay;

        if (selectedYear > minYear) {
            first = 1;
        }

        if ((selectedYear == minYear) && (selectedMonth > minMonth)) {
            first = 1;
        }

        // Outside the maximum month, the list ends at the month's real length from getDaysInMonth;
        // in the maximum month it ends at maxDay.
        if (selectedYear < maxYear) {
            last = getDaysInMonth(selectedYear, selectedMonth);
        }

        if ((selectedYear == maxYear) && (selectedMonth < maxMonth)) {
            last = getDaysInMonth(selectedYear, selectedMonth);
        }

        int position;
        int day = first;
        for (position = 0; day <= last; ) {
            // The day position is matched only in the start year and month; elsewhere dayPosition
            // keeps its earlier value.
            if (selectedYear == startYear && selectedMonth == startMonth && day == selectedDay) {
                dayPosition = position;
            }

            position += 1;
            dayItems.add(new KeyValue(Integer.valueOf(day), String.format(dayFormat, Integer.valueOf(day))));
            day += 1;
        }

        if (dayPosition >= position) {
            dayPosition = 0;
        }

        dayWheel.setInitPosition(dayPosition);
        dayWheel.setListData(dayItems);
    }

    public void setDateTimeNow(boolean oneDayMode) {
        // Opens the picker at the current moment in the chosen mode.
        setDateTime(oneDayMode, Calendar.getInstance().getTime());
    }

    public void setDateTime(boolean oneDayMode, Date date) {
        // Does not re-read the bounds; the min and max fields keep their last computed values.
        this.oneDayMode = oneDayMode;

        updateTodayFields();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int startYear = calendar.get(Calendar.YEAR);
        int startMonth = calendar.get(Calendar.MONTH) + 1;
        int startDay = calendar.get(Calendar.DATE);
        int startHour = calendar.get(Calendar.HOUR_OF_DAY);
        int startMinute = calendar.get(Calendar.MINUTE);
        // Start and selected values are set equal, so every populate method re-matches its wheel
        // position to this date.
        long initialDateKey = startYear * 10000 + startMonth * 100 + startDay;

        this.startYear = startYear;
        selectedYear = startYear;
        this.startMonth = startMonth;
        selectedMonth = startMonth;
        this.startDay = startDay;
        selectedDay = startDay;
        this.startHour = startHour;
        selectedHour = startHour;
        this.startMinute = startMinute;
        selectedMinute = startMinute;
        this.selectedDateKey = initialDateKey;
        this.initialDateKey = initialDateKey;

        // The wheels are rebuilt for the new mode, because the mode decides what each of the three
        // wheels holds.
        if (this.oneDayMode) {
            populateOneDayWheels();
        } else {
            populateDateWheels();
        }
    }

    public void setBeforeAfterYear(int years) {
        // Sets the bounds to now plus and minus the given number of years and refreshes the bound
        // fields. The wheels keep their current items until a later rebuild, such as one from
        // setDateTime.
        Calendar tmpCalendar = Calendar.getInstance();
        tmpCalendar.add(Calendar.YEAR, years);
        maxDate = tmpCalendar.getTime();

        tmpCalendar = Calendar.getInstance();
        tmpCalendar.add(Calendar.YEAR, -years);
        minDate = tmpCalendar.getTime();

        updateMaxFields();
        updateMinFields();
    }

    public void setButtonBackground(Drawable drawable) {
        // Both buttons are given the same Drawable instance.
        cancelButton.setBackgroundDrawable(drawable);
        submitButton.setBackgroundDrawable(drawable);
    }

    public void setButtonColor(int color) {
        cancelButton.setTextColor(color);
        submitButton.setTextColor(color);
    }

    /**
     * The time, month and year format setters all behave alike: each keeps a String.format pattern
     * that applies from the next rebuild of its wheel.
     */
    public void setFormatDay(String format) {
        dayFormat = format;
    }

    public void setFormatHour(String format) {
        hourFormat = format;
    }

    public void setFormatMinute(String format) {
        minuteFormat = format;
    }

    public void setFormatMonth(String format) {
        monthFormat = format;
    }

    /**
     * Changes the label pattern for day-list entries other than today's, from the next
     * populateOneDayList.
     */
    public void setFormatOneDay(String pattern) {
        oneDayFormat.applyPattern(pattern);
    }

    public void setFormatYear(String format) {
        yearFormat = format;
    }

    /**
     * getDaysInMonth always parses a string of the form year-MM, so a pattern that rejects it
     * makes month lengths come out as 0.
     */
    public void setFormatYearMonth(String pattern) {
        yearMonthFormat.applyPattern(pattern);
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
        // initSelection already reads the new bound and resets the selection to today or the
        // minimum before rebuilding the wheels.
        initSelection();
        updateMaxFields();
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
        initSelection();
        updateMinFields();
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void setOnPickerTimerListener(OnPickerTimerListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Callbacks from the cancel and submit buttons.
     */
    public interface OnPickerTimerListener {
        void onCancel();

        /**
         * Receives a Date built from the wheels: midnight of the chosen day in date mode, or the
         * chosen day, hour and minute with second 0 in oneDayMode.
         */
        void onSubmit(Date date);
    }
}
