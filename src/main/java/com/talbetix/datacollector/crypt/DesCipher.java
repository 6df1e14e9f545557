/*
 * Encrypts and decrypts strings with a DES key built from the key string, and carries the
 * ciphertext as upper-case hex. Encrypting goes from text to UTF-8 bytes, through the cipher, then
 * to hex with toHex. Decrypting reverses this through hexStr2Bytes and hex2dec, then the cipher
 * and a UTF-8 decode. Both public methods check the key and fill in an empty algorithm name before
 * calling the byte-level helpers. Those helpers wrap any cipher failure in IllegalStateException.
 */
package com.talbetix.datacollector.crypt;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher implements StringCrypter{
    private String key ; //加密key
    private String algorithm;  //加密算法

    public DesCipher(String key, String algorithm) {
        this.key = key;
        this.algorithm = algorithm;
    }

    /**
     * Turns one ASCII hex digit into its value: '0'-'9' give 0-9, and upper-case letters subtract
     * 0x37, so 'B' (0x42) gives 11. toHex produces upper case, so its output reads back correctly.
     */
    private int hex2dec(byte c) {
        if (c >= 0x30 && c <= 0x39) {
            return (c - 0x30);
        } else {
            return (c - 0x37);// A 0x41   65-10=55=0x37
        }
    }

    private String toHex(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0 ; i < src.length ; i ++){
            // Masking with 0xff makes negative bytes positive, so -1 becomes 255 and "ff". A
            // one-digit result such as 5 is padded to "05", so every byte takes exactly two
            // characters.
            String hex = Integer.toHexString(src[i] & 0xff) ;
            if (hex.length() == 1){
                stringBuilder.append("0").append(hex) ;
            } else {
                stringBuilder.append(hex) ;
            }
        }
        return stringBuilder.toString().toUpperCase() ;
    }

    private byte[] encrypt(byte[] src, byte[] key) {
        byte[] result = null;
        try {
            SecureRandom sr = new SecureRandom(); // 产生一个可靠的随机数源。
            SecretKey byKey;
            // DESKeySpec uses the first 8 key bytes and rejects shorter keys with an exception,
            // which the catch below rethrows as IllegalStateException.
            DESKeySpec dk = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
            byKey = keyFactory.generateSecret(dk);
            Cipher ecipher = Cipher.getInstance(algorithm);
            ecipher.init(Cipher.ENCRYPT_MODE, byKey, sr);
            result = ecipher.doFinal(src);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private byte[] hexStr2Bytes(byte[] src) {

        if ((src.length % 2) != 0)
            throw new IllegalArgumentException("长度不是偶数");

        byte[] bytes = new byte[src.length / 2];

        for (int n = 0; n < src.length; n += 2) {
            // 每两个字节做一次转换。
            bytes[n / 2] = (byte) (hex2dec(src[n]) * 16 + hex2dec(src[n + 1]));
        }

        return bytes;
    }

    private byte[] decrypt(byte[] src, byte[] key) {
        byte[] result = null;
        try {

            SecureRandom sr = new SecureRandom(); // 产生一个可靠的随机数源。

            SecretKey byKey;
            DESKeySpec dk = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
            byKey = keyFactory.generateSecret(dk);
            Cipher ecipher = Cipher.getInstance(algorithm);
            ecipher.init(Cipher.DECRYPT_MODE, byKey, sr);
            result = ecipher.doFinal(src);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
    /**
     * 加密
     */
    @Override
    public String encrypt(String str) {

        String strok = "";
        try {
            // This NullPointerException is not caught here, so a missing key reaches the caller.
            // Only an encoding failure yields the empty result.
            if (TextUtils.isEmpty(key)){
                throw new NullPointerException("the crypt_key is null or empty,did you set it correctly?") ;
            }
            if (TextUtils.isEmpty(algorithm)){
                // Writes the default into the field, so later calls also use DES.
                algorithm = "DES" ;
            }
            strok = toHex(encrypt(str.getBytes("utf-8"), key.getBytes()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strok;
    }
    /**
     * 解密
     */
    @Override
    public String decrypt(String str) {
        String strok = "";
        try {
            if (TextUtils.isEmpty(key)){
                throw new NullPointerException("the crypt_key is null or empty,did you set it correctly?") ;
            }

            if (TextUtils.isEmpty(algorithm)){
                algorithm = "DES" ;
            }

            // An odd-length input makes hexStr2Bytes throw IllegalArgumentException, which is not
            // caught here.
            byte[] btstr = decrypt(hexStr2Bytes(str.getBytes("utf-8")), key.getBytes());
            if (btstr != null) {
                strok = new String(btstr, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return strok;
    }
}
