/*
 * Holds a locale-fixed day format and an MD5 helper that turns text into a lowercase hex digest; a
 * null text throws NullPointerException from getBytes.
 */
package com.obmevio.android.utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class StringUtils {

    // Days are compared as formatted strings, so the format must not depend on the locale.
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private StringUtils() {
    }

    public static String md5(String text) {
        try {
            // Hashing the UTF-8 bytes gives the same digest whatever the device's default charset
            // is.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask stops negative bytes from sign-extending, and %02x pads each byte to
                // two digits, so 16 digest bytes always give 32 characters; for example, 0x0a
                // becomes "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every JVM and Android has MD5 and UTF-8.
            throw new IllegalStateException(e);
        }
    }
}
