/*
 * A bottom date picker built from three NumberPicker wheels for year, month and day. Each wheel
 * shows five slots centred on the current choice and is rebuilt and recentred after every scroll,
 * so it behaves like an endless wheel. The year, month and day fields hold the selection, and the
 * years, months and days arrays map a wheel's slot index to its value. After any change,
 * selectedTime is recomputed by parsing the date at midnight in the default time zone. The
 * constructor must set the fields before calling init, because initPickers reads them.
 */
package com.lorletor.doctor.record.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorletor.doctor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

public class DatePickerWindow extends PickerWindow implements NumberPicker.OnValueChangeListener {
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    /**
     * Slot count per wheel. The centre slot index is count / 2, which is 2.
     */
    private final int count = 5;
    /**
     * These slot-to-value maps are rewritten by the update methods and indexed by picker value in
     * onValueChange.
     */
    private int[] years = new int[count];
    private int[] months = new int[count];
    private int[] days = new int[count];
    private int year;
    private int month;
    private int day;

    /**
     * 日期选择pw
     *
     * @param context
     * @param year    中间值的年
     * @param month   中间值的月
     * @param day     中间值的日
     */
    public DatePickerWindow(Context context, int year, int month, int day) {
        super(context);
        this.year = year;
        this.month = month;
        this.day = day;
        init(context);
    }

    /**
     * The default branch shares February's rule, so any month outside 1..12 gets 28 or 29 days.
     * Leap years follow the Gregorian rule: 2024 gives 29, 1900 gives 28, 2000 gives 29.
     */
    private int daysInMonth(int year, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
            default:
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    return 29;
                } else {
                    return 28;
                }
        }
    }

    private void initPickers() {
        yearPicker.setMinValue(0);
        yearPicker.setMaxValue(count - 1);
        updateYears(this.year);

        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(count - 1);
        updateMonths(this.month);

        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(count - 1);
        updateDays(this.day);
        // The string is unpadded, for example "2024-3-5". When parsing, SimpleDateFormat accepts
        // single digits for MM and dd. If parsing fails, selectedTime keeps its earlier value.
        String dateStr = year + "-" + this.month + "-" + day;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            selectedTime = sdf.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void updateYears(int centerYear) {
        String[] displayedValues = new String[count];
        for (int i = 0; i < count; i++) {
            // Years never wrap. A centre of 2024 gives 2022, 2023, 2024, 2025, 2026.
            years[i] = centerYear - (count / 2 - i);
            displayedValues[i] = (years[i] + "");
        }
        Log.e(TAG, "year:" + Arrays.toString(years));
        yearPicker.setDisplayedValues(displayedValues);
        // Recentring keeps the chosen value in the middle, so the user can always scroll two steps
        // either way.
        yearPicker.setValue(count / 2);
        yearPicker.postInvalidate();
    }

    private void updateMonths(int centerMonth) {
        String[] displayedValues = new String[count];
        for (int i = 0; i < count; i++) {
            // One correction of 12 is enough because offsets are at most 2. A centre of 1 gives
            // -1..3, which becomes 11, 12, 1, 2, 3.
            months[i] = centerMonth - (count / 2 - i);
            if (months[i] < 1) {
                months[i] += 12;
            }
            if (months[i] > 12) {
                months[i] -= 12;
            }
            displayedValues[i] = (months[i] + "");
        }
        Log.e(TAG, "month:" + Arrays.toString(months));
        monthPicker.setDisplayedValues(displayedValues);
        monthPicker.setValue(count / 2);
        monthPicker.postInvalidate();
    }

    private void updateDays(int centerDay) {
        // This reads the year and month fields, not parameters, so callers must update those
        // fields first.
        int monthCount = daysInMonth(year, month);
        Log.e(TAG, "monthDay:" + monthCount);
        String[] displayedValues = new String[count];
        for (int i = 0; i < count; i++) {
            days[i] = centerDay - (count / 2 - i);
            // Wraps around the month end. A centre of 1 in a 30-day month gives 29, 30, 1, 2, 3.
            if (days[i] < 1) {
                days[i] += monthCount;
            }
            if (days[i] > monthCount) {
                days[i] -= monthCount;
            }
            displayedValues[i] = (days[i] + "");
        }
        Log.e(TAG, "day:" + Arrays.toString(days));
        dayPicker.setDisplayedValues(displayedValues);
        dayPicker.setValue(count / 2);
        dayPicker.postInvalidate();
        // Writes the centre slot back to the day field, so the field always matches what the wheel
        // shows.
        day = days[(count / 2)];
    }

    private boolean isLeapYear(int year) {
        return ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0);
    }

    @Override
    public void init(Context context) {
        // The base init runs createContentView first, which makes the pickers exist before
        // initPickers uses them.
        super.init(context);
        initPickers();
    }

    @Override
    public void createContentView(Context context) {
        contentView = View.inflate(context, R.layout.view_pick_date, null);
        cancelView = (TextView) contentView.findViewById(R.id.PickTimeView_tvCancel);
        titleView = (TextView) contentView.findViewById(R.id.PickTimeView_tvTitle);
        saveView = (TextView) contentView.findViewById(R.id.PickTimeView_tvSave);
        yearPicker = (NumberPicker) contentView.findViewById(R.id.PickDateView_npYear);
        monthPicker = (NumberPicker) contentView.findViewById(R.id.PickDateView_npMonth);
        dayPicker = (NumberPicker) contentView.findViewById(R.id.PickDateView_npDay);
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker == yearPicker) {
            // The old year must be read before updateYears overwrites the years array.
            int oldYear = years[oldVal];
            year = years[newVal];
            updateYears(year);
            // Entering a leap year changes February's day window only when it wraps across the
            // month end. For example, day 28 shows 26, 27, 28, 1, 2 in a common year but 26, 27,
            // 28, 29, 1 in a leap year.
            if (isLeapYear(year) && !isLeapYear(oldYear) && month == 2 && (day == 1 || day == 2 || day == 27 || day == 28)) {
                updateDays(day);
            }
            Log.e(TAG, "old:" + oldYear + "  current:" + year);
            // Leaving a leap year removes February 29, so a selected 29 moves to 28. Days near
            // either end are rebuilt because their wrap point changes.
            if (isLeapYear(oldYear) && !isLeapYear(year) && month == 2) {
                if (day == 1 || day == 2 || day == 27 || day == 28) {
                    updateDays(day);
                } else if (day == 29) {
                    updateDays(28);
                }
            }
        } else if (picker == monthPicker) {
            month = months[newVal];
            // months[oldVal] is read before updateMonths rewrites the array.
            int oldMonth = months[oldVal];
            updateMonths(month);
            int currentMonthDay = daysInMonth(year, month);
            int oldMonthDay = daysInMonth(year, oldMonth);
            // The day wheel changes only when the two months have different lengths, for example
            // January (31) to February (28).
            if (currentMonthDay != oldMonthDay) {
                if (currentMonthDay > oldMonthDay) {
                    // In a longer month, only windows that wrapped at the old end need rebuilding:
                    // days 1 and 2 and the last few days.
                    if (day == 1 || day == 2 || day == oldMonthDay || day == oldMonthDay - 1) {
                        updateDays(day);
                    } else if (day == oldMonthDay - 2) {
                        updateDays(day);
                    }
                } else {
                    // In a shorter month, days past the new end are clamped. Moving from 30
                    // January to a non-leap February gives min(30, 28) = 28. Moving from 31 March
                    // to April matches day == oldMonthDay, which gives 30.
                    if (day == 1 || day == 2) {
                        updateDays(day);
                    } else if (day >= currentMonthDay - 1 && day < oldMonthDay) {
                        if (month == 2) {
                            if (isLeapYear(year)) {
                                updateDays(Math.min(day, 29));
                            } else {
                                updateDays(Math.min(day, 28));
                            }
                        } else {
                            updateDays(day);
                        }
                    } else if (day == oldMonthDay) {
                        updateDays(currentMonthDay);
                    }
                }
            }
        } else {
            // Day scrolls never affect the year or month wheels.
            day = days[newVal];
            updateDays(day);
        }
        String dateStr = year + "-" + month + "-" + day;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            selectedTime = sdf.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
