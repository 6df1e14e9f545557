/*
 * Converts between binary digit strings and numbers: the parsers read digits right to left,
 * weighting each by a rising power of two, and byteToBinaryString returns a byte's eight bits
 * zero-padded.
 */
package com.lorletor.doctor.bluetooth.until;

public class BinaryUtils {

    /**
     * 把二进制字符串解析成Byte
     */
    public static byte binaryStringToByte(String binary) {
        byte value = 0;
        int pow = 0;
        for (int i = binary.length() - 1; i >= 0; i--) {
            byte b = Byte.parseByte(binary.charAt(i) + "");
            // The compound assignment narrows to byte, so "11111111" accumulates 255 and returns
            // -1.
            value += ((b) * Math.pow(2, pow));
            pow++;
        }
        return value;
    }

    /**
     * 把字节转换成二进制字符串
     */
    public static String byteToBinaryString(byte b) {
        // Setting bit 8 keeps leading zeros, e.g. 5 gives "100000101", trimmed to "00000101"; a
        // negative byte's 32-char string also ends in its eight bits.
        String binaryStr = Integer.toBinaryString(b | 0x100);
        int length = binaryStr.length();
        return binaryStr.substring(length - 8, length);
    }

    /**
     * 把二进制字符串解析成Int
     */
    public static int binaryStringToInt(String binary) {
        int value = 0;
        int pow = 0;
        for (int i = binary.length() - 1; i >= 0; i--) {
            int b = Integer.parseInt(binary.charAt(i) + "");
            value += ((b) * Math.pow(2, pow));
            pow++;
        }
        return value;
    }
}
