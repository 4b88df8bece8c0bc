/*
 * Wraps the JDK digest, MAC and cipher calls so that callers pass and receive strings. Hashes come
 * back as lower-case hex; encrypt and decrypt share one key derivation, so text encrypted with a
 * password decrypts only with that same password.
 */
package com.evneren.lib.core.crypto;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashes and symmetric encryption used for the device id: SHA-256 / HMAC-SHA256 as lower-case hex,
 * AES with a key derived from the password, Base64 text.
 */
public final class Crypto {
  /**
   * Every string is turned into bytes as UTF-8, both for keys and for data.
   */
  private static final Charset UTF8 = Charset.forName("UTF-8");

  private Crypto() {
  }

  public static String hash(byte[] data) {
    try {
      // SHA-256 gives 32 bytes, so the result is 64 hex characters.
      return toHex(MessageDigest.getInstance("SHA-256").digest(data));
    } catch (Exception e) {
      // Checked exceptions from the provider are rethrown unchecked rather than returned as null,
      // unlike encrypt and decrypt.
      throw new IllegalStateException(e);
    }
  }

  public static String hashWithKey(String key, String data) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key.getBytes(UTF8), "HmacSHA256"));
      return toHex(mac.doFinal(data.getBytes(UTF8)));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Returns null when encryption fails.
   */
  public static String encrypt(String password, String text) {
    try {
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, aesKey(password));
      // ECB mode with a key fixed by the password means the same password and text give the same
      // output each time; NO_WRAP keeps the Base64 on one line.
      return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns null when the text was not made by encrypt with the same password.
   */
  public static String decrypt(String password, String text) {
    try {
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, aesKey(password));
      return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), UTF8);
    } catch (Exception e) {
      return null;
    }
  }

  private static SecretKeySpec aesKey(String password) throws Exception {
    // The AES-128 key is the first 16 bytes of the password's SHA-256 digest.
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(UTF8));
    byte[] key = new byte[16];
    System.arraycopy(digest, 0, key, 0, 16);
    return new SecretKeySpec(key, "AES");
  }

  private static String toHex(byte[] bytes) {
    StringBuilder builder = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) {
      // Masking with 0xff turns a negative byte into 0 to 255, so -1 prints as "ff" with two
      // digits.
      builder.append(String.format("%02x", b & 0xff));
    }
    return builder.toString();
  }
}
