/*
 * Turns a password into a lowercase hex SHA-1 digest and keeps only that digest under the PASSWORD
 * key through AppPrefs. savePassword stores the digest, isPasswordCorrect hashes a candidate and
 * compares it with the stored digest, and hasPassword reports whether any non-empty value is
 * stored.
 */
package com.utility.app.lock.pinlock;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.utility.app.lock.c.AppPrefs;

public class PasswordHasher {

    public static String SHA1(String text) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] textBytes = text.getBytes("UTF-8");
        // For ASCII input such as a digit PIN, text.length() equals the UTF-8 byte count, so the
        // whole input is hashed.
        md.update(textBytes, 0, text.length());
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    // Lowercase hex, high nibble first
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            int halfByte = (aData >>> 4) & 0x0F;
            int twoHalfs = 0;
            do {
                buf.append((halfByte >= 0) && (halfByte <= 9) ? (char) ('0' + halfByte)
                        : (char) ('a' + (halfByte - 10)));
                halfByte = aData & 0x0F;
            } while (twoHalfs++ < 1);
        }
        return buf.toString();
    }

    public static boolean hasPassword(Context context) {
        String storedPassword = AppPrefs.get(context, "PASSWORD", "");
        return !"".equals(storedPassword);
    }

    public static boolean isPasswordCorrect(String password, Context context) {
        boolean status = false;
        try {
            String hashedPassword = SHA1(password);
            String storedPassword = AppPrefs.get(context, "PASSWORD", "");
            // Any exception, including a missing SHA-1 algorithm, leaves status false, so the
            // check fails.
            status = hashedPassword.equalsIgnoreCase(storedPassword);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return status;
    }


    public static void savePassword(String password, Context context) {
        try {
            String hashedPassword = SHA1(password);
            AppPrefs.put(context, "PASSWORD", hashedPassword);
        } catch (Throwable e) {
            // On failure nothing is written and any earlier stored digest stays.
            e.printStackTrace();
        }
    }
}
