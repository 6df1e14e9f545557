/*
 * Contract for reversible string encryption, implemented by DesCipher.
 */
package com.talbetix.datacollector.crypt;

public interface StringCrypter {
     String encrypt(String str) ;  //加密字符串

     String decrypt(String str) ; //解密字符串

}
