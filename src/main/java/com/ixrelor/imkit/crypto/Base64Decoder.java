/*
 * Decodes with Android's default flags; malformed input throws IllegalArgumentException.
 */
package com.ixrelor.imkit.crypto;

import android.util.Base64;

/**
 * Bytes of Base64 text.
 */
public class Base64Decoder {

    public static byte[] decodeToBytes(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
