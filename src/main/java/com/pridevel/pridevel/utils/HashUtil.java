/*
 * Computes the MD5 digest of a string as lower-case hex, which TtsPlayer uses for utterance ids
 * and audio file names.
 */
package com.pridevel.pridevel.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    public static String md5Hex(String msg) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text is hashed as that
            // charset encodes it.
            m.update(msg.getBytes());
            byte[] messageDigest = m.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads each byte to two digits, for example 0x0a gives "a" and then "0a", so a
                // successful result has 32 characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // An empty string is returned if MD5 is unavailable.
            return "";
        }
    }
}
