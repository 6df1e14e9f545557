/*
 * Turns the first dataLength bytes into 0–255 ints, e.g. byte -1 becomes 255; dataLength beyond
 * data.length throws.
 */
package com.lorletor.doctor.bluetooth.until;

public class HexUtils {

    private static String HEX_DIGITS = "0123456789ABCDEF";

    public static final int[] toUnsignedIntArray(byte[] data, int dataLength) {
        int[] translated = new int[dataLength];

        for (int index = 0; index < dataLength; index++) {
            translated[index] = 0x000000FF & data[index];
        }

        return translated;
    }
}
