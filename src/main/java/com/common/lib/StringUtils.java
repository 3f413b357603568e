package com.common.lib;

import android.util.Base64;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String helpers: digests, Base64, phone numbers and prices.
 */
public class StringUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String base64Encode(String text) {
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * Mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && text.matches("1\\d{10}");
    }

    /**
     * Price text with two decimals, e.g. 12.5 gives "12.50".
     */
    public static String formatDouble(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
