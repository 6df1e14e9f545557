package com.lorletor.doctor.widget;

import com.lorletor.doctor.common.util.DateUtils2;

/**
 * Digit texts for the counters drawn by TimeCountView.
 */
class NumberStrings {
    private static final NumberStrings INSTANCE = new NumberStrings();

    static NumberStrings getInstance() {
        return INSTANCE;
    }

    String getDigit(int digit) {
        return String.valueOf(digit);
    }

    /** value padded to two digits, e.g. 5 gives "05". */
    String getTwoDigit(int value) {
        return DateUtils2.padTwoDigits(value);
    }
}
