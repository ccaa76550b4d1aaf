/*
 * Hashes text to an MD5 hex string; a null input or a missing MD5 provider gives an empty string
 * instead of an exception.
 */
package com.solrotra.sdk.library.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EncryptUtils {
    private EncryptUtils() {
    }

    /** Upper-case hex MD5 of the UTF-8 text. */
    public static String encryptMD5ToString(String data) {
        if (data == null) return "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // %02X pads each byte to two upper-case digits and prints a negative byte unsigned (-1
            // becomes FF), so a 16-byte digest always gives 32 characters.
            for (byte b : digest) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
