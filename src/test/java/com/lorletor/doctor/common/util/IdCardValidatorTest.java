/*
 * Pins IdCardValidator.isValid to two accepted shapes: eighteen characters whose last one matches
 * a check over the first seventeen digits, with X accepted in either case, and fifteen digits;
 * other lengths, stray letters and null fail.
 */
package com.lorletor.doctor.common.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class IdCardValidatorTest {

    @Test
    public void theCheckCharacterMustMatchTheFirstSeventeenDigits() {
        assertTrue(IdCardValidator.isValid("440304199003072312"));
        assertTrue(IdCardValidator.isValid("11010519491231002X"));
        assertTrue(IdCardValidator.isValid("11010519491231002x"));
        // These are the same seventeen digits as the first card with only the check digit changed,
        // so the check alone makes it fail.
        assertFalse(IdCardValidator.isValid("440304199003072311"));
        assertFalse(IdCardValidator.isValid("11010519491231002Y"));
    }

    @Test
    public void fifteenDigitCardsPassAndOtherShapesFail() {
        assertTrue(IdCardValidator.isValid("110105491231002"));
        assertFalse(IdCardValidator.isValid("11010549123100"));
        assertFalse(IdCardValidator.isValid("4403041990030723120"));
        // The length is eighteen, but a letter other than X in the last place is rejected.
        assertFalse(IdCardValidator.isValid("44030419900307231A"));
        assertFalse(IdCardValidator.isValid(null));
    }
}
