/*
 * Hashes a byte array with MessageDigest and renders the result as lowercase hex, two digits per
 * byte. digestHex returns null when the message is empty or the algorithm lookup fails.
 */
package com.fenvezo.player.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil {

    public static String digestHex(byte[] message) {
        return toHex(digest("", message));
    }

    private static byte[] digest(String algorithm, byte[] message) {
        try {
            if (message.length > 0) {
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                messageDigest.update(message);
                return messageDigest.digest();
            }
        } catch (NoSuchAlgorithmException e) {
            AppLog.init();
        }
        return null;
    }

    private static String toHex(byte[] digest) {
        if (digest != null && digest.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending: byte -1 becomes 255
                // and gives "ff" rather than "ffffffff".
                int i = b & 0xff;
                String pad = Integer.toHexString(i);
                // Single-digit values get a leading zero, so byte 10 gives "0a".
                if (pad.length() < 2) {
                    sb.append(0);
                }
                sb.append(pad);
            }
            return sb.toString();
        }
        return null;
    }
}
