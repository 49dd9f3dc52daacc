/*
 * Small static string helpers: blank checks, and random strings drawn with SecureRandom from 62
 * letters and digits.
 */
package com.valmeza.livingdetection.util;

import java.security.SecureRandom;

public class StringUtil {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    public static boolean isBlank(String str) {
        // Trimming first makes a whitespace-only string count as blank, just like null or "".
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static String getRandomString(int length) {
        // A length of 0 returns "", while a negative length makes the StringBuilder constructor
        // throw.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each position picks one of the 62 characters uniformly at random.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
