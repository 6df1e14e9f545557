/*
 * Checks the format of an ID card number: a 15-digit number passes on format alone, while an
 * 18-character number must also carry the matching check character.
 */
package com.lorletor.doctor.common.util;

/**
 * 身份证号校验: 15 digits, or 17 digits plus the check character (digit or X) of GB 11643.
 */
public class IdCardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean isValid(String idCard) {
        if (idCard == null) {
            return false;
        }
        // No check character exists in this form, so any 15 digits pass.
        if (idCard.matches("\\d{15}")) {
            return true;
        }
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum modulo 11 picks the expected character, so a remainder of 2 requires
        // "X". The last character is upper-cased, so "x" is accepted too.
        return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }
}
