package com.lorletor.doctor.common.util;

public class LuhnUtils {
    public static boolean isLuhnValid(String value) {
        if (value.isEmpty()) {
            return false;
        }
        char checksumA = computeLuhnCheckDigit(value.substring(0, value.length() - 1));
        char checksumB = value.charAt(value.length() - 1);

        return checksumA != 'N' && checksumB == checksumA;
    }

    /**
     * Computes the Luhn check digit of the specified digit sequence.
     * Function returns the correct checksum digit as a numeric char '0'-'9' or 'N' if the input
     * parameter is empty or contains anything else except '0' .. '9'
     *
     * @param digits String represented code without its check digit
     * @return Numeric checksum char ('0' .. '9') or 'N' if error.
     */
    public static char computeLuhnCheckDigit(String digits) {

        if ((digits == null) || (digits.trim().length() == 0)) {

            return 'N';
        }

        if (!digits.matches("\\d+")) {
            return 'N';
        }

        char[] digitsArray = digits.trim().toCharArray();

        int sum = 0;
        int digit = 0;
        boolean alternateFactor = true;

        for (int i = digitsArray.length - 1; i >= 0; --i) {
            digit = (int) digitsArray[i] - '0';

            if (alternateFactor) {
                digit *= 2;

                digit = digit / 10 + digit % 10;
            }

            sum += digit;

            alternateFactor = !alternateFactor;
        }

        sum %= 10;

        if (sum == 0)
            return '0';
        else
            return (char) (10 - sum + '0');
    }

}
