/*
 * Hashes strings or bytes with MD5 and returns the digest as 32 lowercase hex characters, or null
 * when hashing fails.
 */
package cn.almenex.common.utils;

import java.security.MessageDigest;

public final class Md5Utils {

  private static final char hexDigits[] = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


  public static String md5(String str){
    String string = null;
    try {
      // getBytes uses the platform default charset. A null str throws, is caught, and yields null.
      string = md5Hex(str.getBytes());
    }catch (Exception e){
      e.printStackTrace();
    }
    return string;
  }

  public static String md5Hex(byte[] bytes) {
    String string = null;
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(bytes);
      byte[] temp = md.digest();
      char[] chars = new char[32];
      int k = 0;
      for (int i = 0; i < 16; i++) {
        byte _byte = temp[i];
        // >>> runs before &, and the byte is sign-extended, so the mask keeps only the high
        // nibble. For example, -85 (0xAB) gives 'a' then 'b'.
        chars[k++] = hexDigits[_byte >>> 4 & 0b1111];
        chars[k++] = hexDigits[_byte & 0b1111];
      }
      string = new String(chars);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return string;
  }

}
